package dev.evvaza.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ice of the Glacial Prison: breakable, drops nothing, and turns back into air (not water) once
 * its time is up.
 */
public final class TemporaryIceBlock extends Block {
    /**
     * Ten seconds, the prison's duration.
     */
    private static final int LIFETIME = 200;

    public TemporaryIceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previousState, boolean isMoving) {
        // Ice replacing ice keeps the tick already scheduled. Only ice placed over a different
        // block starts a new 200-tick lifetime.
        if (!previousState.is(this)) {
            level.scheduleTick(pos, this, LIFETIME);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only removes itself; a block that replaced the ice in the meantime stays.
        if (level.getBlockState(pos).is(this)) {
            // setBlockAndUpdate notifies neighbours, so blocks resting on the ice react when it
            // vanishes.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }
}
