// Stand-in for Minecraft's CrossbowItem: only what evvaza calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

/** Loaded by holding use for the charge duration; the next use fires what is loaded. */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.getItemInHand(hand);
        ChargedProjectiles charged = crossbow.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        if (!charged.isEmpty()) {
            // Fixed at 3.15 here, while Minecraft shoots loaded firework rockets at 1.6.
            performShooting(level, player, hand, crossbow, 3.15F, 1.0F, null);
            return InteractionResult.SUCCESS;
        }
        if (player.getProjectile(crossbow).isEmpty()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        // Minecraft returns CONSUME here, not SUCCESS.
        return InteractionResult.SUCCESS;
    }

    /** Loads when the use lasted at least the charge duration. */
    @Override
    public boolean releaseUsing(ItemStack weapon, Level level, LivingEntity entity, int remainingTime) {
        int held = getUseDuration(weapon, entity) - remainingTime;
        if (held < getChargeDuration(weapon, entity)
                || !weapon.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty()) return false;
        ItemStack ammo = entity instanceof Player player ? player.getProjectile(weapon) : new ItemStack(Items.ARROW);
        List<ItemStack> loaded = draw(weapon, ammo, entity);
        if (loaded.isEmpty()) return false;
        // Minecraft also plays the loading-end sound here, while this stub plays none.
        weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.ofNonEmpty(loaded));
        return true;
    }

    /** Fires and empties the loaded projectiles. */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, float power,
            float uncertainty, LivingEntity target) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ChargedProjectiles charged = weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        if (charged == null || charged.isEmpty()) return;
        shoot(serverLevel, shooter, hand, weapon, charged.itemCopies().toList(), power, uncertainty, shooter instanceof Player, target);
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float power, float uncertainty,
            float angle, LivingEntity target) {
        // The target is ignored here, unlike Minecraft, which aims a crossbow shot at a given
        // target.
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, power, uncertainty);
    }

    /** Ticks of use needed to load. */
    public static int getChargeDuration(ItemStack stack, LivingEntity user) {
        // Fixed here, while Minecraft shortens it with Quick Charge.
        return 25;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return getChargeDuration(stack, entity) + 3; }

    /** What a loaded crossbow shows. */
    public enum ChargeType {
        NONE, ARROW, ROCKET
    }
}
