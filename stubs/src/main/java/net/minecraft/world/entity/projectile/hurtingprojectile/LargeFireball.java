// Stand-in for Minecraft's LargeFireball: only what evvaza calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A ghast-style fireball: flies straight without gravity; on impact deals 6 to a hit entity and explodes with fire. */
public class LargeFireball extends Projectile {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        this(EntityTypes.FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        // The speed stays 0.1 per tick; in Minecraft a fireball keeps accelerating by its
        // acceleration power and loses speed to 0.95 inertia.
        setDeltaMovement(movement.normalize().scale(0.1));
        this.explosionPower = explosionPower;
    }

    @Override
    protected double getGravity() { return 0.0; }

    @Override
    protected double getInertia() { return 1.0; }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (level() instanceof ServerLevel level) {
            // Fire is always on here; Minecraft sets it by the mobGriefing game rule.
            level.explode(this, getX(), getY(), getZ(), explosionPower, true, Level.ExplosionInteraction.MOB);
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        Entity owner = getOwner();
        hit.getEntity().hurtServer(level, level.damageSources().fireball(this, owner), 6.0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("ExplosionPower", explosionPower);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        explosionPower = input.getIntOr("ExplosionPower", 1);
    }
}
