// Stand-in for Minecraft's BlockEntity: only what evvaza calls.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data a level keeps at one block position. */
public class BlockEntity {
    protected final BlockPos worldPosition;
    protected Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        // The state is dropped here, while Minecraft's BlockEntity keeps it.
        this.worldPosition = pos;
    }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    /** Adds what the block entity holds to the drops of its broken block. */
    public void addDrops(List<ItemStack> drops) {
    }
}
