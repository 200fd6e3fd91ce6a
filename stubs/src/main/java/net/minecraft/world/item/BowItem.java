// Stand-in for Minecraft's BowItem: only what evvaza calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** Drawn while used; the release fires with a power that grows with the ticks held. */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (player.getProjectile(bow).isEmpty() && !player.hasInfiniteMaterials()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        // Returns SUCCESS where Minecraft returns CONSUME once drawing starts.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack weapon, Level level, LivingEntity entity, int remainingTime) {
        if (!(entity instanceof Player player)) return false;
        ItemStack projectile = player.getProjectile(weapon);
        if (projectile.isEmpty()) return false;
        float power = getPowerForTime(getUseDuration(weapon, entity) - remainingTime);
        if (power < 0.1F) return false;
        List<ItemStack> projectiles = draw(weapon, projectile, player);
        if (level instanceof ServerLevel serverLevel && !projectiles.isEmpty()) {
            // Unlike Minecraft, this stub plays no shot sound and awards no item-used statistic.
            shoot(serverLevel, player, player.getUsedItemHand(), weapon, projectiles, power * 3.0F, 1.0F, power == 1.0F, null);
        }
        return true;
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float power, float uncertainty,
            float angle, LivingEntity target) {
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, power, uncertainty);
    }

    /** Draw power for the ticks held: rises to 1.0 at 20 ticks. */
    public static float getPowerForTime(int ticks) {
        float seconds = ticks / 20.0F;
        return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
