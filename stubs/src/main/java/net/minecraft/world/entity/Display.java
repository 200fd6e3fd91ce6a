// Stand-in for Minecraft's Display: only what evvaza calls.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** An entity that only shows something: it keeps its transformation and does not move. */
public abstract class Display extends Entity {
    private Transformation transformation;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    protected void setTransformation(Transformation transformation) { this.transformation = transformation; }

    public Transformation getTransformation() { return transformation; }

    @Override
    public void tick() {
        baseTick();
    }

    /** Shows a block state. */
    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        protected void setBlockState(BlockState state) { this.blockState = state; }

        public BlockState getBlockState() { return blockState; }
    }
}
