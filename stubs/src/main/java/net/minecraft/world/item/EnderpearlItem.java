// Stand-in for Minecraft's EnderpearlItem: the throw the Ender Charm changes.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

/** Throws a pearl where the player looks; the pearls then cool down for a second. */
public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // No throw sound or use statistic here, unlike Minecraft.
        if (level instanceof ServerLevel serverLevel) {
            ThrownEnderpearl pearl = new ThrownEnderpearl(serverLevel, player);
            pearl.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            serverLevel.addFreshEntity(pearl);
        }
        player.getCooldowns().addCooldown(stack, 20);
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
