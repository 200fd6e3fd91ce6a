/*
 * Blocks every enchantment with a projectile-count effect, Multishot among them, from the ballista
 * crossbow. It does this by forcing both canEnchant and isSupportedItem to return false at their
 * start. Every other item and enchantment pair keeps its normal result.
 */
package dev.evvaza.mixin;

import dev.evvaza.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps projectile-count enchantments such as Multishot off the ballista crossbow. */
@Mixin(Enchantment.class)
public abstract class BallistaEnchantmentMixin {
    @Inject(method = {"canEnchant", "isSupportedItem"}, at = @At("HEAD"), cancellable = true)
    private void evvaza$singleShot(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // A non-empty effect list means the enchantment carries the projectile-count component.
        if (stack.is(ModItems.get("ballista_crossbow")) && !((Enchantment) (Object) this)
                .getEffects(EnchantmentEffectComponents.PROJECTILE_COUNT).isEmpty()) {
            cir.setReturnValue(false);
        }
    }
}
