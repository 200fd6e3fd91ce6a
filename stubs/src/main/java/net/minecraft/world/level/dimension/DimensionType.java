// Stand-in for Minecraft's DimensionType: only what evvaza calls.
package net.minecraft.world.level.dimension;

/** Build limits and sky of a dimension. */
public record DimensionType(boolean hasSkyLight, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(false, 0, 256);
    public static final DimensionType END = new DimensionType(false, 0, 256);
}
