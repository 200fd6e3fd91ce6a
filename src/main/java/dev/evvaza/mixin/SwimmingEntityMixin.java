/*
 * Makes an entity act as if submerged whenever SwimmingEngine.virtualWater is true, by answering
 * its water queries before the methods run. Water checks report true, the water height equals the
 * full bounding-box height, and the swimming state is set directly rather than from real fluid.
 * SwimmingEngine.holdsTrident separately makes the eyes count as in water.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.SwimmingEngine;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class SwimmingEntityMixin {
    @Inject(method = {"isInWater", "isUnderWater"}, at = @At("HEAD"), cancellable = true)
    private void evvaza$water(CallbackInfoReturnable<Boolean> cir) {
        if (SwimmingEngine.virtualWater((Entity) (Object) this)) cir.setReturnValue(true);
    }

    @Inject(method = "isEyeInFluid", at = @At("HEAD"), cancellable = true)
    private void evvaza$eyeInWater(TagKey<Fluid> fluid, CallbackInfoReturnable<Boolean> cir) {
        // Only the water tag is intercepted, matched by identity against the FluidTags constant;
        // lava and other tags are passed through.
        if (fluid == FluidTags.WATER && SwimmingEngine.holdsTrident((Entity) (Object) this)) cir.setReturnValue(true);
    }

    @Inject(method = "getFluidHeight", at = @At("HEAD"), cancellable = true)
    private void evvaza$height(TagKey<Fluid> fluid, CallbackInfoReturnable<Double> cir) {
        // Reporting the whole bounding-box height makes the entity count as fully covered.
        if (fluid == FluidTags.WATER && SwimmingEngine.virtualWater((Entity) (Object) this)) cir.setReturnValue((double) ((Entity) (Object) this).getBbHeight());
    }

    @Inject(method = "updateSwimming", at = @At("HEAD"), cancellable = true)
    private void evvaza$swim(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (SwimmingEngine.virtualWater(self)) {
            // Swimming follows sprinting unless the entity is riding something.
            self.setSwimming(self.isSprinting() && !self.isPassenger());
            // Fall distance is cleared on each call while in virtual water, so dropping through it
            // builds up none.
            self.resetFallDistance();
            ci.cancel();
        }
    }
}
