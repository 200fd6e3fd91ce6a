package dev.evvaza.mixin;

import dev.evvaza.gameplay.CombatEngine;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps mobs from taking an Ender Charm holder as their target during the aggro grace that
 * follows a teleport.
 */
@Mixin(Mob.class)
public abstract class MobTargetMixin {
    /**
     * Runs at HEAD so a cancelled call keeps the previous target; setTarget(null) always passes,
     * since null is never a ServerPlayer.
     */
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void evvaza$enderCharmGrace(LivingEntity target, CallbackInfo ci) {
        if (target instanceof ServerPlayer player && CombatEngine.isEnderCharmAggroImmune(player))
            ci.cancel();
    }
}
