// Stand-in for Minecraft's ProjectileUtil: only what evvaza calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Finds the nearest entity a line from start to end passes through. */
public final class ProjectileUtil {
    /** For aiming: entities in the box (not the shooter) whose box the line crosses, nearest first, within maxDistanceSqr. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        // Minecraft also widens each box by its pick radius and treats the shooter's own vehicle
        // specially; this stub does neither.
        return nearest(shooter.level(), shooter, start, end, box, filter, maxDistanceSqr, 0.0);
    }

    /** For flying projectiles: entity boxes grow by 0.3. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        return nearest(level, projectile, start, end, box, filter, Double.MAX_VALUE, 0.3);
    }

    private static EntityHitResult nearest(Level level, Entity self, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr, double grow) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = maxDistanceSqr;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, e -> e != self && filter.test(e))) {
            AABB bounds = entity.getBoundingBox().inflate(grow);
            Optional<Vec3> at = bounds.contains(start) ? Optional.of(start) : bounds.clip(start, end);
            if (at.isEmpty()) continue;
            double distance = start.distanceToSqr(at.get());
            if (distance < bestDistance || best == null && distance <= bestDistance) {
                best = entity;
                bestAt = at.get();
                bestDistance = distance;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }

    private ProjectileUtil() {
    }
}
