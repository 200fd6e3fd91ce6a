/*
 * Rescales the charge time that CrossbowItem.getChargeDuration has already computed, at its
 * return, for two crossbow items.
 */
package dev.evvaza.mixin;

import dev.evvaza.registry.ModItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lengthens the charge duration of the heavy and ballista crossbows. */
@Mixin(CrossbowItem.class)
public abstract class CrossbowItemMixin {
    @Inject(method = "getChargeDuration", at = @At("RETURN"), cancellable = true)
    private static void evvaza$reloadTime(ItemStack stack, LivingEntity user,
            CallbackInfoReturnable<Integer> cir) {
        if (stack.is(ModItems.get("heavy_crossbow"))) {
            // A 25-tick charge becomes 25 × 1.35 = 33.75, which rounds to 34. Math.max keeps the
            // result at one tick or more.
            cir.setReturnValue(Math.max(1, Math.round(cir.getReturnValue() * 1.35F)));
        } else if (stack.is(ModItems.get("ballista_crossbow"))) {
            // The ballista takes twice the computed time, so 25 ticks become 50.
            cir.setReturnValue(Math.max(1, cir.getReturnValue() * 2));
        }
    }
}
