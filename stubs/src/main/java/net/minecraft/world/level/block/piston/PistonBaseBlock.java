// Stand-in for Minecraft's PistonBaseBlock: only what evvaza calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;

/**
 * Extends when a signal source touches it (any side but its face) and retracts when none does;
 * a sticky piston pulls the block in front back. Blocks move at once, without an animation.
 */
public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;
    public static final Property<Boolean> EXTENDED = BlockStateProperties.EXTENDED;
    /** setBlock flags for moved blocks: tell clients, no neighbour updates, moved by a piston. */
    private static final int MOVE_FLAGS = 2 | 64;

    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky, BlockBehaviour.Properties properties) {
        super(properties);
        this.isSticky = isSticky;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && !level.isClientSide()) checkIfExtend(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide()) checkIfExtend(level, pos, state);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean signal = hasNeighborSignal(level, pos, facing);
        if (signal && !state.getValue(EXTENDED)) {
            if (new PistonStructureResolver(level, pos, facing, true).resolve() && moveBlocks(level, pos, facing, true)) {
                level.setBlock(pos, state.setValue(EXTENDED, true), MOVE_FLAGS);
            }
        } else if (!signal && state.getValue(EXTENDED)) {
            level.setBlock(pos, state.setValue(EXTENDED, false), MOVE_FLAGS);
            BlockPos headPos = pos.relative(facing);
            if (level.getBlockState(headPos).is(Blocks.PISTON_HEAD)) level.setBlock(headPos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
            if (isSticky) {
                BlockPos frontPos = pos.relative(facing, 2);
                BlockState front = level.getBlockState(frontPos);
                if (!front.isAir() && front.getPistonPushReaction() == PushReaction.NORMAL
                        && isPushable(front, level, frontPos, facing.getOpposite(), false, facing)) {
                    moveBlocks(level, pos, facing, false);
                }
            }
        }
    }

    private static boolean hasNeighborSignal(Level level, BlockPos pos, Direction facing) {
        for (Direction side : Direction.values()) {
            // Any neighbouring signal-source block counts here, powered or not, while Minecraft
            // asks for an actual signal on each side and also checks around the block above.
            if (side != facing && level.getBlockState(pos.relative(side)).isSignalSource()) return true;
        }
        return false;
    }

    public static boolean isPushable(BlockState state, Level level, BlockPos pos, Direction moveDirection, boolean allowDestroy, Direction pistonFacing) {
        if (level.isOutsideBuildHeight(pos) || !level.getWorldBorder().isWithinBounds(pos)) return false;
        if (state.isAir()) return true;
        if (state.getBlock() instanceof PistonBaseBlock) return !state.getValue(EXTENDED);
        // Minecraft also refuses obsidian, crying obsidian, respawn anchors and reinforced
        // deepslate by name; here they move unless their hardness or push reaction forbids it.
        if (state.getDestroySpeed(level, pos) < 0 || level.getBlockEntity(pos) != null) return false;
        return switch (state.getPistonPushReaction()) {
            case NORMAL -> true;
            case DESTROY -> allowDestroy;
            case BLOCK, IMMOVEABLE -> false;
        };
    }

    /** Moves the resolved blocks one step (out when extending, back when pulling), breaking those in the way. */
    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) {
        BlockPos headPos = pos.relative(direction);
        if (!extending && level.getBlockState(headPos).is(Blocks.PISTON_HEAD)) level.setBlock(headPos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        if (!resolver.resolve()) return false;
        Direction moveDirection = resolver.getPushDirection();
        List<BlockPos> toPush = resolver.getToPush();
        List<BlockState> states = new ArrayList<>();
        for (BlockPos moved : toPush) states.add(level.getBlockState(moved));
        for (BlockPos broken : resolver.getToDestroy()) {
            Block.dropResources(level.getBlockState(broken), level, broken, level.getBlockEntity(broken), null, ItemStack.EMPTY);
            level.setBlock(broken, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        for (BlockPos moved : toPush) level.setBlock(moved, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        // Blocks land in their new places with no neighbour updates afterwards, unlike Minecraft,
        // where moved blocks update their neighbours once they settle.
        for (int i = 0; i < toPush.size(); i++) level.setBlock(toPush.get(i).relative(moveDirection), states.get(i), MOVE_FLAGS);
        if (extending) level.setBlock(headPos, Blocks.PISTON_HEAD.defaultBlockState().setValue(FACING, direction), MOVE_FLAGS);
        return true;
    }
}
