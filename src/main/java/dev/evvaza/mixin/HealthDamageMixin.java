/*
 * Measures how much health actuallyHurt really removed and reports it to
 * CombatEngine.onHealthDamage. Health is recorded at the start of the method, and the drop is
 * computed at its return. Both LivingEntity and Player are targeted so that the Player version of
 * the method reports too.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CombatEngine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({LivingEntity.class, Player.class})
public abstract class HealthDamageMixin {
    // Per-entity scratch value, meaningful only between the HEAD and RETURN hooks of one call.
    @Unique private float evvaza$healthBefore;

    @Inject(method = "actuallyHurt", at = @At("HEAD"))
    private void evvaza$before(ServerLevel level, DamageSource source, float damage, CallbackInfo ci) {
        evvaza$healthBefore = ((LivingEntity) (Object) this).getHealth();
    }

    @Inject(method = "actuallyHurt", at = @At("RETURN"))
    private void evvaza$after(ServerLevel level, DamageSource source, float damage, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The drop is clamped at zero, so a call that leaves health unchanged or higher reports 0,
        // not a negative amount.
        CombatEngine.onHealthDamage(self, source, Math.max(0.0F, evvaza$healthBefore - self.getHealth()));
    }
}
