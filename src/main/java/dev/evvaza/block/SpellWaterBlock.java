/*
 * A water-like liquid block that clears itself 2.5 seconds after it is placed and cannot be picked
 * up. It always reports the same flowing-water state. Placing it schedules one block tick, and
 * that tick turns the position back into air if this block is still there.
 */
package dev.evvaza.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class SpellWaterBlock extends LiquidBlock {
    public SpellWaterBlock(BlockBehaviour.Properties properties) {
        super(Fluids.FLOWING_WATER, properties);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Every state reports non-falling flowing water of amount 7 rather than a source, whatever
        // the block state holds.
        return Fluids.FLOWING_WATER.getFlowing(7, false);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previousState, boolean isMoving) {
        // Only a fresh placement schedules removal, so changing from one state of this block to
        // another does not add another tick. 50 ticks is 2.5 seconds at the normal 20 ticks per
        // second.
        if (!previousState.is(this)) {
            level.scheduleTick(pos, this, 50);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Re-checks the position so that a tick arriving after something else replaced this block
        // does not erase that block.
        if (level.getBlockState(pos).is(this)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    @Override
    public ItemStack pickupBlock(LivingEntity player, LevelAccessor level, BlockPos pos, BlockState state) {
        // Returns an empty stack and leaves the world unchanged, so a bucket gets nothing and the
        // block stays.
        return ItemStack.EMPTY;
    }
}
