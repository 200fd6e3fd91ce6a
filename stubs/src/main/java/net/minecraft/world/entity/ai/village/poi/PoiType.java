// Stand-in for Minecraft's PoiType: only what evvaza calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of point of interest: the block states that are one and how many villagers may claim it. */
public record PoiType(Predicate<BlockState> matches, int maxTickets, int validRange) {
    public boolean is(BlockState state) { return matches.test(state); }
}
