// Stand-in for Minecraft's PistonStructureResolver: only what evvaza calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/** Finds the line of blocks a piston would move and those it would break (no slime or honey here). */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final Direction pistonDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pistonDirection = pistonDirection;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockState start = level.getBlockState(startPos);
        if (!PistonBaseBlock.isPushable(start, level, startPos, pushDirection, false, pistonDirection)) {
            if (extending && start.getPistonPushReaction() == PushReaction.DESTROY) {
                toDestroy.add(startPos);
                return true;
            }
            return false;
        }
        for (BlockPos pos = startPos; ; pos = pos.relative(pushDirection)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (pos.equals(pistonPos)) return false;
            if (!PistonBaseBlock.isPushable(state, level, pos, pushDirection, false, pistonDirection)) {
                if (!PistonBaseBlock.isPushable(state, level, pos, pushDirection, true, pistonDirection)) return false;
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
        }
    }

    public List<BlockPos> getToPush() { return toPush; }

    public List<BlockPos> getToDestroy() { return toDestroy; }

    public Direction getPushDirection() { return pushDirection; }
}
