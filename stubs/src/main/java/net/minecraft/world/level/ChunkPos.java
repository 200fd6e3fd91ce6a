// Stand-in for Minecraft's ChunkPos: only what evvaza calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }
}
