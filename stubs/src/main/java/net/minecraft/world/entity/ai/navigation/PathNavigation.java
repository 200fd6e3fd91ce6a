// Stand-in for Minecraft's PathNavigation: only what evvaza calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks the mob a step per tick straight toward a point or an entity, stepping up single blocks. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always returns true because nothing is planned; vanilla returns false when no path can be
     * found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        destination = entity.position();
        speedModifier = speed;
        return true;
    }

    public void stop() {
        destination = null;
        targetEntity = null;
    }

    public boolean isDone() { return destination == null; }

    public Vec3 getTargetPos() { return destination; }

    /**
     * Vanilla follows a planned path around obstacles; this tick moves straight, at most movement
     * speed times speedModifier blocks, climbs one block and stalls at a higher wall.
     */
    public void tick() {
        if (destination == null) return;
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            destination = targetEntity.position();
        }
        double dx = destination.x - mob.getX(), dz = destination.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            if (targetEntity == null) stop();
            return;
        }
        double step = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        double nx = mob.getX() + dx / distance * step, nz = mob.getZ() + dz / distance * step, ny = mob.getY();
        BlockPos ahead = BlockPos.containing(nx, ny, nz);
        if (mob.level().getBlockState(ahead).isSolid()) {
            if (mob.level().getBlockState(ahead.above()).isSolid() || mob.level().getBlockState(ahead.above(2)).isSolid()) return;
            ny = ahead.getY() + 1;
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.setPos(nx, ny, nz);
    }
}
