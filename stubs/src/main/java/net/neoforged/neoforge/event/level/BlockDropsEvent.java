// Stand-in for NeoForge's BlockDropsEvent: only what evvaza calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/** A broken block dropped its loot. */
public class BlockDropsEvent extends Event {
    /**
     * Unlike NeoForge's BlockDropsEvent, which is cancellable and has a changeable drop list, this
     * stub has neither, so listeners cannot stop or change the drops.
     */
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState state;
    private final Entity breaker;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, Entity breaker) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.breaker = breaker;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    public Entity getBreaker() { return breaker; }
}
