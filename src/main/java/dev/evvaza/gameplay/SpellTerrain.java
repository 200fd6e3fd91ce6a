/*
 * Provides the geometry for spell targeting: a vertical band and horizontal radius test, block
 * line-of-sight ray casts, and a walk over terrain that can replace a direct line. The walk finds
 * a standing surface near the caster, samples points every half block or less toward the target,
 * snaps each to a nearby surface and checks that each hop is clear. All vertical checks use the
 * same HEIGHT limit, with a small tolerance.
 */
package dev.evvaza.gameplay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SpellTerrain {
    /**
     * Largest vertical gap in blocks allowed between caster and target, or between two hops of a
     * walk.
     */
    public static final double HEIGHT = 3.0D;

    private SpellTerrain() {
    }

    public static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return dx * dx + dz * dz;
    }

    /**
     * The band is a cylinder: at radius 4, a target 4 blocks east on the same level gives 16 <=
     * 16.001 and passes, while a target 3.1 blocks above fails.
     */
    public static boolean within(Vec3 caster, Vec3 target, double radius) {
        return Math.abs(caster.y - target.y) <= HEIGHT + 0.01D
                && horizontalDistanceSqr(caster, target) <= radius * radius + 0.001D;
    }

    public static boolean visible(ServerLevel level, Vec3 from, Vec3 to, Entity ignore) {
        // Only block collision shapes stop the ray; fluids are ignored, and a MISS means nothing
        // was hit.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ignore))
                .getType() == HitResult.Type.MISS;
    }

    public static Vec3 surface(ServerLevel level, Vec3 point) {
        BlockPos feet = BlockPos.containing(point);
        // Support blocks are probed nearest first around the block under the point, up to 3 up or
        // down.
        for (int delta : new int[] {0, 1, -1, 2, -2, 3, -3}) {
            BlockPos support = feet.below().offset(0, delta, 0);
            // Unloaded positions, positions outside build height and positions outside the world
            // border are skipped, so no chunk is loaded here.
            if (!level.hasChunkAt(support) || level.isOutsideBuildHeight(support) || !level.getWorldBorder().isWithinBounds(support)) {
                continue;
            }
            VoxelShape shape = level.getBlockState(support).getCollisionShape(level, support);
            if (shape.isEmpty()) {
                continue;
            }
            // The top of the collision shape gives the surface, so a bottom slab at y 63 gives
            // 63.5.
            double surfaceY = support.getY() + shape.max(Direction.Axis.Y);
            Vec3 standing = new Vec3(support.getX() + 0.5D, surfaceY, support.getZ() + 0.5D);
            if (Math.abs(surfaceY - point.y) <= HEIGHT + 0.01D
                    && !level.getBlockCollisions(null, AABB.ofSize(standing.add(0.0D, 0.81D, 0.0D), 0.1D, 1.6D, 0.1D)).iterator().hasNext()) {
                return standing;
            }
        }
        return null;
    }

    public static boolean step(ServerLevel level, Vec3 from, Vec3 to, Entity ignore) {
        if (Math.abs(from.y - to.y) > HEIGHT + 0.01D) {
            return false;
        }
        // A hop is checked as three rays: up from 0.3 above the start to a lane 0.3 above the
        // higher end, across at that lane, then down to 0.3 above the end.
        double lane = Math.max(from.y, to.y) + 0.3D;
        Vec3 start = new Vec3(from.x, lane, from.z);
        Vec3 end = new Vec3(to.x, lane, to.z);
        return visible(level, from.add(0.0D, 0.3D, 0.0D), start, ignore)
                && visible(level, start, end, ignore)
                && visible(level, end, to.add(0.0D, 0.3D, 0.0D), ignore);
    }

    public static boolean reaches(ServerLevel level, Vec3 caster, Vec3 target, Entity ignore) {
        // A clear ray between points 0.7 above caster and target is enough on its own.
        if (visible(level, caster.add(0.0D, 0.7D, 0.0D), target.add(0.0D, 0.7D, 0.0D), ignore)) {
            return true;
        }
        Vec3 current = surface(level, caster);
        if (current == null) {
            return false;
        }
        // Two samples per block of horizontal distance, at least one; a distance of 3.2 gives
        // ceil(6.4) = 7 samples.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(horizontalDistanceSqr(caster, target)) * 2.0D));
        for (int i = 1; i <= steps; i++) {
            Vec3 sample = caster.lerp(target, i / (double) steps);
            // Each sample is snapped to a surface searched from the height of the previous hop, so
            // the walk can climb or descend gradually.
            Vec3 next = surface(level, new Vec3(sample.x, current.y, sample.z));
            if (next == null
                    || Math.abs(next.y - caster.y) > HEIGHT + 0.01D
                    || !step(level, current, next, ignore)) {
                return false;
            }
            current = next;
        }
        return true;
    }
}
