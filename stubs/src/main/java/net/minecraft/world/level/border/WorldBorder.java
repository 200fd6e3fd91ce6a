// Stand-in for Minecraft's WorldBorder: only what evvaza calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The border of a world, a square around the origin; blocks inside it can be changed. */
public class WorldBorder {
    /**
     * The size and centre are fixed here, while Minecraft's border can move and resize.
     */
    private final double size = 59_999_968;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
