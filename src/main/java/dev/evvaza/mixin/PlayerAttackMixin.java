/*
 * Brackets each server-side Player.attack call with CombatEngine.beginAttack and endAttack, so the
 * engine knows when this player's attack is under way. RETURN injects at every return, so
 * endAttack also runs on early exits. Client players are skipped by both hooks.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CombatEngine;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerAttackMixin {
    @Inject(method = "attack", at = @At("HEAD"))
    private void evvaza$begin(Entity target, CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer player) CombatEngine.beginAttack(player);
    }

    @Inject(method = "attack", at = @At("RETURN"))
    private void evvaza$end(Entity target, CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer player) CombatEngine.endAttack(player);
    }
}
