/*
 * Hooks LivingEntity at fixed points to apply mod gameplay: death loot, incoming damage, effect
 * application, ignition, air loss and experience rewards. Damage goes through CombatEngine, while
 * most other hooks look up the player's charm or armor through EquipmentEngine and then rewrite
 * the incoming argument or cancel the method. Non-player entities pass through the player-only
 * hooks unchanged.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CombatEngine;
import dev.evvaza.gameplay.EquipmentEngine;
import dev.evvaza.gameplay.ExpansionMagic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"), cancellable = true)
    private void evvaza$summonDrops(ServerLevel level, DamageSource source, CallbackInfo ci) {
        // Entities carrying the "evvaza:summon" tag drop nothing, since cancelling at the head
        // skips the whole method.
        if (((LivingEntity) (Object) this).entityTags().contains("evvaza:summon")) ci.cancel();
    }

    // Apply damage modifiers to the incoming amount at the start of hurtServer.
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float evvaza$damage(float amount, ServerLevel level, DamageSource source) {
        // Whatever CombatEngine returns replaces the amount for the rest of hurtServer.
        return CombatEngine.modifyDamage((LivingEntity) (Object) this, source, amount);
    }

    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void evvaza$noSummonedWither(final MobEffectInstance effect, final Entity source, final CallbackInfoReturnable<Boolean> cir) {
        // Wither from a source tagged "evvaza:st_anger" is refused, and addEffect reports false.
        if (effect.is(MobEffects.WITHER) && source != null && source.entityTags().contains("evvaza:st_anger")) cir.setReturnValue(false);
    }

    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), argsOnly = true)
    private MobEffectInstance evvaza$shorterDebuffs(final MobEffectInstance effect) {
        // Infinite effects pass through unchanged because their duration is a marker, not a tick
        // count.
        if ((Object) this instanceof Player player && !effect.isInfiniteDuration()) {
            boolean shorten = effect.is(MobEffects.GLOWING) && EquipmentEngine.hasCharm(player, "shadow_charm")
                    || effect.is(MobEffects.WEAKNESS) && EquipmentEngine.hasCharm(player, "light_charm");
            // The effect is rebuilt at three quarters of its length with the same amplifier and
            // flags; 200 ticks become 150, and 1 tick would give 0, so the floor holds it at 1.
            if (shorten) return new MobEffectInstance(effect.getEffect(), Math.max(1, effect.getDuration() * 3 / 4), effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon());
        }
        return effect;
    }

    @ModifyVariable(method = "igniteForTicks", at = @At("HEAD"), argsOnly = true)
    private int evvaza$burnTime(final int ticks) {
        if (ExpansionMagic.preventsIgnition((LivingEntity) (Object) this)) return 0;
        if ((Object) this instanceof Player player) {
            // The chestplate adds 0.75 and the flame charm 0.25, so wearing both reaches a
            // reduction of 1 and no burning.
            double reduction = (EquipmentEngine.is(player.getItemBySlot(EquipmentSlot.CHEST), "ember_chestplate") ? 0.75 : 0) + (EquipmentEngine.hasCharm(player, "flame_charm") ? 0.25 : 0);
            // Ember boots cancel burning outright, whatever the other pieces add.
            if (EquipmentEngine.is(player.getItemBySlot(EquipmentSlot.FEET), "ember_boots")) return 0;
            // 100 ticks with only the chestplate give ceil(25) = 25; with only the charm they give
            // 75.
            return (int) Math.ceil(ticks * Math.max(0, 1 - reduction));
        }
        return ticks;
    }

    @Inject(method = "decreaseAirSupply", at = @At("HEAD"), cancellable = true)
    private void evvaza$oxygen(final int supply, final CallbackInfoReturnable<Integer> cir) {
        // Returning the supply unchanged on even ticks skips the loss every other tick, so an
        // ocean charm roughly halves how fast air runs out.
        if ((Object) this instanceof Player player && (EquipmentEngine.hasCharm(player, "ocean_charm") && player.tickCount % 2 == 0)) cir.setReturnValue(supply);
    }

    @Inject(method = "getExperienceReward", at = @At("RETURN"), cancellable = true)
    private void evvaza$mobExperience(final ServerLevel level, final Entity killer, final CallbackInfoReturnable<Integer> cir) {
        // Only kills by a server player with a positive reward are scaled.
        if (killer instanceof ServerPlayer player && cir.getReturnValue() > 0) {
            float bonus = EquipmentEngine.is(EquipmentEngine.charm(player), "soul_charm") ? .15F : 0;
            // A soul charm adds 15% with rounding: 20 becomes 23, while 1 stays at round(1.15) =
            // 1.
            cir.setReturnValue(Math.round(cir.getReturnValue() * (1F + bonus)));
        }
    }
}
