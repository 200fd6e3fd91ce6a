/*
 * Shortens item cooldowns on the server as they are added, by rewriting the duration argument of
 * addCooldown before the value is stored. The owning player comes through
 * ServerItemCooldownsAccessor, so cooldown objects that are not ServerItemCooldowns pass through
 * untouched. An ender charm cuts ender pearls to 80% and ender tomes to 50%, then any tome's
 * Spellbound level scales the result further.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.EquipmentEngine;
import dev.evvaza.magic.School;
import dev.evvaza.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ServerItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Ender charm and Spellbound cooldown reductions for ender pearls and tomes. */
@Mixin(ItemCooldowns.class)
public abstract class ItemCooldownsMixin {
    @ModifyVariable(method = "addCooldown(Lnet/minecraft/world/item/ItemStack;I)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int evvaza$enderCharmCooldown(int duration, ItemStack stack) {
        if ((Object) this instanceof ServerItemCooldowns cooldowns) {
            ServerPlayer player = ((ServerItemCooldownsAccessor) cooldowns).evvaza$getPlayer();
            if (EquipmentEngine.hasCharm(player, "ender_charm")) {
                // A pearl returns here, so it never reaches the Spellbound step; 20 ticks become
                // round(16.0) = 16, and the floor of 1 keeps a cooldown from reaching zero.
                if (stack.is(Items.ENDER_PEARL)) return Math.max(1, Math.round(duration * 0.8F));
                if (School.fromTome(stack) == School.ENDER) duration = Math.max(1, Math.round(duration * 0.5F));
            }
            // Reductions stack: an ender tome at 100 ticks drops to 50 above, then Spellbound 2
            // gives round(50 × 0.86) = 43.
            if (School.fromTome(stack) != null && player.level() instanceof ServerLevel serverLevel) {
                int spellbound = ModEnchantments.level(serverLevel, stack, "spellbound");
                if (spellbound > 0) {
                    float factor = switch (spellbound) {
                        case 1 -> 0.92F;
                        case 2 -> 0.86F;
                        case 3 -> 0.80F;
                        default -> 1.0F;
                    };
                    duration = Math.max(1, Math.round(duration * factor));
                }
            }
        }
        return duration;
    }
}
