// Stand-in for Minecraft's BlockTags: only what evvaza calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    /** Blocks a player can climb; none of the stand-in's blocks are. */
    public static final TagKey<Block> CLIMBABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("climbable"));

    private BlockTags() {
    }
}
