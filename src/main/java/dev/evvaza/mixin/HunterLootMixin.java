/*
 * Wraps the loot consumer for passive mobs killed directly by an arrow shot from the hunter bow,
 * so every dropped stack is multiplied by one random factor chosen per kill. Any other death gets
 * the original consumer back unchanged.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CombatEngine;
import dev.evvaza.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Multiplies the loot-table drops of passive mobs killed by a Hunter Bow arrow
 * before they reach the drop consumer.
 */
@Mixin(LivingEntity.class)
public abstract class HunterLootMixin {
    @ModifyVariable(method = "dropFromLootTable(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;ZLnet/minecraft/resources/ResourceKey;Ljava/util/function/Consumer;)V", at = @At("HEAD"), argsOnly = true)
    private Consumer<ItemStack> evvaza$hunterDrops(Consumer<ItemStack> output, ServerLevel level,
            DamageSource source, boolean playerKilled, ResourceKey<LootTable> table) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (CombatEngine.passive(self)
                && source.getDirectEntity() instanceof AbstractArrow arrow
                && arrow.getWeaponItem() != null
                && arrow.getWeaponItem().is(ModItems.get("hunter_bow"))) {
            // Draws the factor once per kill, in the range 1.5 up to but not including 3.0.
            double multiplier = 1.5D + level.getRandom().nextDouble() * 1.5D;
            return stack -> {
                double count = stack.getCount() * multiplier;
                int whole = (int) count;
                // The fraction is rounded up with a matching chance. Three items at 1.8 gives 5.4,
                // which means 5 items, plus a sixth 40% of the time.
                if (level.getRandom().nextDouble() < count - whole) whole++;
                // Splits the total into pieces no larger than the maximum stack size, so 90 of a
                // 64-stack item arrives as 64 and then 26.
                while (whole > 0) {
                    int part = Math.min(whole, stack.getMaxStackSize());
                    output.accept(stack.copyWithCount(part));
                    whole -= part;
                }
            };
        }
        return output;
    }
}
