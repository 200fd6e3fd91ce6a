/*
 * Bow item whose numbers come from its content definition's effect string. createProjectile sets
 * arrow base damage, shootProjectile scales launch power, and releaseUsing shortens the draw for
 * "gale_bow". The vanilla shoot call inside releaseUsing reaches both projectile overrides, so a
 * gale arrow gets its 1.35 speed factor on top of the draw power. Every other effect uses the
 * vanilla release logic, and tooltips go through the shared appendEvvazaTooltip.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EvvazaBowItem extends BowItem implements DefinedItem {
    /**
     * Fixed at construction; its effect() string selects every per-bow number below.
     */
    private final ContentDefinition definition;

    public EvvazaBowItem(ContentDefinition definition, Item.Properties properties) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public ContentDefinition definition() {
        return definition;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack projectile, boolean isCrit) {
        Projectile result = super.createProjectile(level, shooter, weapon, projectile, isCrit);
        // Only arrows carry base damage, so any other projectile type is returned unchanged.
        // Unknown effects get the same 2.2 as the gale bow.
        if (result instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(switch (definition.effect()) {
                case "hunter_bow" -> 2.0D;
                case "gale_bow" -> 2.2D;
                default -> 2.2D;
            });
        }
        return result;
    }

    @Override
    protected void shootProjectile(
            LivingEntity shooter,
            Projectile projectile,
            int index,
            float power,
            float uncertainty,
            float angle,
            @Nullable LivingEntity target
    ) {
        // Multiplies whatever power the caller passed, so a gale bow released at full draw
        // launches at 3 × 1.35 = 4.05 instead of 3.
        float velocity = definition.effect().equals("gale_bow") ? 1.35F : 1.0F;
        super.shootProjectile(shooter, projectile, index, power * velocity, uncertainty, angle, target);
    }

    @Override
    public boolean releaseUsing(ItemStack weapon, Level level, LivingEntity entity, int remainingTime) {
        // The gale bow reaches full draw in two thirds of the usual time.
        float drawFactor = definition.effect().equals("gale_bow") ? 2.0F / 3.0F : 1.0F;
        // Every effect except gale_bow keeps the vanilla release path untouched.
        if (drawFactor == 1.0F) {
            return super.releaseUsing(weapon, level, entity, remainingTime);
        }

        if (entity instanceof Player player) {
            ItemStack projectile = player.getProjectile(weapon);
            if (projectile.isEmpty()) {
                return false;
            }
            // Dividing by 2/3 stretches the held time by 1.5 before the power curve, so 10 ticks
            // held counts as 15. The floor turns the result back into a whole tick count.
            int timeHeld = this.getUseDuration(weapon, entity) - remainingTime;
            float power = BowItem.getPowerForTime((int) Math.floor(timeHeld / drawFactor));
            // Releases too short to reach 0.1 power fire nothing and spend no ammunition, because
            // draw has not run yet.
            if (power < 0.1F) {
                return false;
            }

            // Arrows are spawned only on the server side, while the sound below plays on both
            // sides.
            List<ItemStack> projectiles = draw(weapon, projectile, player);
            if (level instanceof ServerLevel serverLevel && !projectiles.isEmpty()) {
                // Velocity is three times power and spread is 1.0. The arrow is critical only at
                // exactly full power.
                shoot(serverLevel, player, player.getUsedItemHand(), weapon, projectiles, power * 3.0F, 1.0F, power == 1.0F, null);
            }

            // The pitch rises with draw power and adds a random part.
            level.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.ARROW_SHOOT,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + power * 0.5F
            );
            player.awardStat(Stats.ITEM_USED.get(this));
            return true;
        }

        // Non-player users of a gale bow never fire through this path.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        appendEvvazaTooltip(stack, context, display, out, flag);
    }
}
