/*
 * Exposes the player that owns a ServerItemCooldowns, which ItemCooldownsMixin uses to check
 * charms and the level.
 */
package dev.evvaza.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ServerItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerItemCooldowns.class)
public interface ServerItemCooldownsAccessor {
    @Accessor("player")
    ServerPlayer evvaza$getPlayer();
}
