// Stand-in for Minecraft's TridentItem: only what evvaza calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;

/** A melee weapon that is thrown when released after at least 10 ticks of use. */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    public static ItemAttributeModifiers createAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), 8.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_speed"), -2.9,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public static Tool createToolProperties() { return new Tool(java.util.List.of(), 1.0F, 2, false); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack trident = player.getItemInHand(hand);
        if (trident.isDamageableItem() && trident.getDamageValue() >= trident.getMaxDamage() - 1) return InteractionResult.FAIL;
        // The game's trident also fails here when it has riptide and the player is out of water
        // and rain, and this stub skips that check.
        player.startUsingItem(hand);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        if (getUseDuration(stack, entity) - remainingTime < 10 || !(level instanceof ServerLevel serverLevel)) return false;
        stack.hurtAndBreak(1, entity, entity.getUsedItemHand());
        if (stack.isEmpty()) return false;
        // This stub has no riptide spin and no throw sound; in the game, riptide launches the
        // player instead of spawning a trident.
        ThrownTrident thrown = new ThrownTrident(serverLevel, entity, stack.copyWithCount(1));
        thrown.shootFromRotation(entity, entity.getXRot(), entity.getYRot(), 0.0F, 2.5F, 1.0F);
        serverLevel.addFreshEntity(thrown);
        stack.consume(1, entity);
        return true;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
