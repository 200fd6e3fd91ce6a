/*
 * Gives SpellEngine first claim on every large fireball hit on the server. When fireballImpact
 * returns true, onHit is cancelled and its own impact handling is skipped; a false result, or a
 * fireball in a client level, falls through to it.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.SpellEngine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the spell engine take over large fireball impacts; the vanilla impact is skipped when it does.
 */
@Mixin(LargeFireball.class)
public abstract class SpellFireballMixin {
    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void evvaza$impact(HitResult hit, CallbackInfo ci) {
        LargeFireball ball = (LargeFireball) (Object) this;
        // fireballImpact must return true only when it has fully handled the hit, since nothing
        // else runs for that impact.
        if (ball.level() instanceof ServerLevel level && SpellEngine.fireballImpact(level, ball, hit)) ci.cancel();
    }
}
