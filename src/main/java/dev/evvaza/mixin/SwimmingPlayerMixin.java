/*
 * Adjusts player movement for feather boots and virtual water. Feather boots raise the air speed
 * when not flying, and virtual water is fed into getDestroySpeed and travel so both take the same
 * branches as in real water. travel also gets a small upward pull when the player looks up and
 * moves forward. Both redirects use require = 0, so if their call site is absent the game still
 * loads without them.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.SwimmingEngine;
import dev.evvaza.registry.ModItems;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class SwimmingPlayerMixin {
    @Inject(method = "getFlyingSpeed", at = @At("RETURN"), cancellable = true)
    private void evvaza$airControl(CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        // Scales whatever the method returned: 0.02 becomes 0.0205.
        if (!player.getAbilities().flying && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.get("feather_boots")))
            cir.setReturnValue(cir.getReturnValue() * 1.025F);
    }

    @Redirect(method = "getDestroySpeed", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;isEyeInFluid(Lnet/minecraft/tags/TagKey;)Z"), require = 0)
    private boolean evvaza$miningInWater(Player player, TagKey<Fluid> fluid) {
        // The real check runs first, so players in real water are treated exactly as before.
        return player.isEyeInFluid(fluid) || fluid == FluidTags.WATER && SwimmingEngine.virtualWater(player);
    }

    @Inject(method = "travel", at = @At("HEAD"))
    private void evvaza$upwardVirtualSwim(Vec3 travelVector, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (SwimmingEngine.virtualWater(player) && !player.getAbilities().flying) {
            double pitchY = player.getLookAngle().y;
            // Applies only when looking up by more than 0.05 and moving forward, since z is the
            // forward part of the input vector.
            if (pitchY > .05 && travelVector.z > 0) {
                double drag = .04;
                Vec3 motion = player.getDeltaMovement();
                // Vertical speed moves 4% of the way toward the look height each tick: with pitchY
                // at 0.5 and motion.y at 0 this adds 0.02.
                player.setDeltaMovement(motion.add(0, (pitchY - motion.y) * drag, 0));
            }
        }
    }

    @Redirect(method = "travel", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/material/FluidState;isEmpty()Z"), require = 0)
    private boolean evvaza$virtualWaterNotEmpty(FluidState state) {
        Player player = (Player) (Object) this;
        // Reporting every fluid state as non-empty sends travel down its fluid branch even with no
        // fluid present.
        if (SwimmingEngine.virtualWater(player)) return false;
        return state.isEmpty();
    }
}
