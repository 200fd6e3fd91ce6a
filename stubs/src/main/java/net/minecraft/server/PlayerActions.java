// Stand-in host: what the game does with a player's clicks (use, place, break, hit), handing over to the loader first.
package net.minecraft.server;

import net.minecraft.world.entity.EquipmentSlot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class PlayerActions {
    /** Right-click in the air: the loader's listeners, then the item's own use. */
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = StandInHooks.useItem(player, player.level(), hand);
        if (result != InteractionResult.PASS) return result;
        return stack.getItem().use(player.level(), player, hand);
    }

    /** Right-click on a block face: listeners, then placing a held block, else the item's use. */
    public static InteractionResult useItemOn(ServerPlayer player, BlockPos pos, Direction face) {
        ServerLevel level = player.level();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        // A click on a block face means looking at it, so the held item's own trace finds that face.
        player.lookAt(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5));
        InteractionResult result = StandInHooks.useBlock(player, level, InteractionHand.MAIN_HAND, hit);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = player.getMainHandItem();
        // The block acts on the held item first (a lectern takes a written book).
        InteractionResult byBlock = level.getBlockState(pos).useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
        if (byBlock != InteractionResult.PASS) return byBlock;
        if (stack.getItem() instanceof BlockItem blockItem) {
            BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(face);
            if (!level.getBlockState(target).canBeReplaced()) return InteractionResult.FAIL;
            // Places the default state, unlike Minecraft, which picks the state from the placement
            // context (facing, waterlogging).
            level.setBlockAndUpdate(target, blockItem.getBlock().defaultBlockState());
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return useItem(player, InteractionHand.MAIN_HAND);
    }

    /** How fast the player mines the block with the held item, as the loader computes it. */
    public static float destroySpeed(ServerPlayer player, BlockPos pos) {
        return StandInHooks.destroySpeed(player, player.level().getBlockState(pos), pos);
    }

    /** Left-click then mining a block to the end: listeners may refuse; survival players get the drops. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        return breakBlock(player, pos, Direction.UP);
    }

    /** As above, the left-click landing on the given face of the block. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos, Direction face) {
        // Breaks at once, unlike Minecraft, which breaks a block only after the mining progress
        // completes.
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (StandInHooks.attackBlock(player, level, InteractionHand.MAIN_HAND, pos, face) != InteractionResult.PASS) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!StandInHooks.beforeBreak(level, player, pos, state, blockEntity)) return false;
        ItemStack tool = player.getMainHandItem();
        boolean drops = !player.isCreative() && player.hasCorrectToolForDrops(state);
        level.destroyBlock(pos, drops, player);
        // Only a tool (an item with the tool component) wears down by mining.
        Tool rules = tool.get(DataComponents.TOOL);
        if (!player.isCreative() && rules != null) tool.hurtAndBreak(rules.damagePerBlock(), player, EquipmentSlot.MAINHAND);
        StandInHooks.afterBreak(level, player, pos, state, blockEntity);
        return true;
    }

    public static void attack(ServerPlayer player, Entity target) {
        player.attack(target);
    }

    /** Right-click on an entity: listeners, then the entity's own interaction. */
    public static InteractionResult interact(ServerPlayer player, Entity target) {
        EntityHitResult hit = new EntityHitResult(target);
        InteractionResult result = StandInHooks.useEntity(player, player.level(), InteractionHand.MAIN_HAND, target, hit);
        if (result != InteractionResult.PASS) return result;
        return target.interact(player, InteractionHand.MAIN_HAND);
    }

    private PlayerActions() {
    }
}
