/*
 * Crossbow item tuned by its content definition's effect string. createProjectile tags each
 * projectile with the definition id and sets arrow base damage, and shootProjectile scales launch
 * power. performShooting trims a ballista's load to one projectile before the vanilla firing logic
 * runs. Both projectile overrides are reached from the vanilla shooting code, so they apply to
 * every projectile fired.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EvvazaCrossbowItem extends CrossbowItem implements DefinedItem {
    private final ContentDefinition definition;

    public EvvazaCrossbowItem(ContentDefinition definition, Item.Properties properties) {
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
        // The tag records which defined weapon fired the projectile, as
        // "evvaza:projectile_weapon:" plus the definition id. It is added before the arrow check,
        // so non-arrow projectiles get it too.
        result.addTag("evvaza:projectile_weapon:" + definition.id());
        if (result instanceof AbstractArrow arrow) {
            // storm_crossbow changes damage only; its velocity stays at the default 1.0 below.
            arrow.setBaseDamage(switch (definition.effect()) {
                case "heavy_crossbow" -> 3.0D;
                case "storm_crossbow" -> 2.7D;
                case "ballista" -> 2.9333333333333336D;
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
        // heavy_crossbow gets both more damage and 1.2 speed. ballista gets 1.5, so a power of 3
        // becomes 4.5.
        float velocity = switch (definition.effect()) {
            case "heavy_crossbow" -> 1.2F;
            case "ballista" -> 1.5F;
            default -> 1.0F;
        };
        super.shootProjectile(shooter, projectile, index, power * velocity, uncertainty, angle, target);
    }

    @Override
    public void performShooting(
            Level level,
            LivingEntity shooter,
            InteractionHand hand,
            ItemStack weapon,
            float power,
            float uncertainty,
            @Nullable LivingEntity target
    ) {
        // The ballista fires only the first loaded projectile.
        if (definition.effect().equals("ballista")) {
            ChargedProjectiles charged = weapon.getOrDefault(
                    DataComponents.CHARGED_PROJECTILES,
                    ChargedProjectiles.EMPTY
            );
            // A multishot load of three becomes just its first item, so the other two are not
            // fired. The charged component is replaced on the weapon itself before super reads it.
            // A single load is left untouched.
            if (charged.items().size() > 1) {
                weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.ofNonEmpty(
                        List.of(charged.itemCopies().findFirst().orElseThrow())
                ));
            }
        }
        super.performShooting(level, shooter, hand, weapon, power, uncertainty, target);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        appendEvvazaTooltip(stack, context, display, out, flag);
    }
}
