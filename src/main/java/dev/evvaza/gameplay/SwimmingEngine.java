/*
 * Tells the movement code when a player counts as in water even if they are not, and how much
 * faster they swim. Only alive, non-spectator players who are not flying qualify for the virtual
 * water, which comes from holding the tempest trident in either hand, or from wearing ember boots
 * while in lava. The swim multiplier adds bonuses from a charm and boots, then reduces the total
 * while the trident is held.
 */
package dev.evvaza.gameplay;

import dev.evvaza.registry.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public final class SwimmingEngine {
    private SwimmingEngine() {
    }

    public static boolean virtualWater(Entity entity) {
        if (!(entity instanceof Player player) || !player.isAlive() || player.isSpectator() || player.getAbilities().flying) {
            return false;
        }
        // The ember boots case needs lava contact, whereas the trident applies anywhere.
        return holdsTrident(player)
                || player.isInLava() && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.get("ember_boots"));
    }

    public static boolean holdsTrident(Entity entity) {
        if (!(entity instanceof Player player) || !player.isAlive() || player.isSpectator() || player.getAbilities().flying) {
            return false;
        }
        return player.getMainHandItem().is(ModItems.get("tempest_trident"))
                || player.getOffhandItem().is(ModItems.get("tempest_trident"));
    }

    /**
     * Bonuses add up: the charm and frog boots give 0.4 each and deepwalker boots 0.6, so the most
     * is 2.0 with the charm and deepwalker boots. Holding the trident then scales the whole result by 0.75, for
     * example 1.4 becomes 1.05.
     */
    public static float swimMultiplier(Entity entity) {
        if (entity instanceof Player player) {
            float bonus = EquipmentEngine.hasCharm(player, "ocean_charm") ? 0.4F : 0.0F;
            // Both boot checks read the feet slot, so at most one boot bonus applies at a time.
            if (player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.get("frog_boots"))) {
                bonus += 0.4F;
            }
            if (player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.get("deepwalker_boots"))) {
                bonus += 0.6F;
            }
            float multiplier = 1.0F + bonus;
            if (holdsTrident(player)) {
                multiplier *= 0.75F;
            }
            return multiplier;
        }
        // Non-players keep normal swim speed.
        return 1.0F;
    }
}
