// Stand-in for Minecraft's ProjectileWeaponItem: only what evvaza calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;

/** A weapon that fires arrows: draws ammunition, builds the arrows and launches them. */
public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** Takes one projectile off the ammunition stack (players with infinite materials keep it). */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack projectile, LivingEntity shooter) {
        // Always draws one, unlike vanilla, which adds multishot copies and spares ammo under
        // infinity-type enchantments.
        if (projectile.isEmpty()) return List.of();
        boolean infinite = shooter instanceof Player player && player.hasInfiniteMaterials();
        return List.of(infinite ? projectile.copyWithCount(1) : projectile.split(1));
    }

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack projectile, boolean isCrit) {
        AbstractArrow arrow = new Arrow(level, shooter, projectile.copyWithCount(1), weapon);
        if (isCrit) arrow.setCritArrow(true);
        return arrow;
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float power,
            float uncertainty, float angle, LivingEntity target);

    /** Fans several projectiles over 10 degrees, adds each to the level and wears the weapon by one per shot. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
            float power, float uncertainty, boolean isCrit, LivingEntity target) {
        int count = projectiles.size();
        for (int i = 0; i < count; i++) {
            ItemStack stack = projectiles.get(i);
            if (stack.isEmpty()) continue;
            float angle = count == 1 ? 0.0F : -5.0F + 10.0F * i / (count - 1);
            Projectile projectile = createProjectile(level, shooter, weapon, stack, isCrit);
            shootProjectile(shooter, projectile, i, power, uncertainty, angle, target);
            level.addFreshEntity(projectile);
            // Vanilla wears a crossbow by three for a firework.
            weapon.hurtAndBreak(1, shooter, hand);
            if (weapon.isEmpty()) break;
        }
    }
}
