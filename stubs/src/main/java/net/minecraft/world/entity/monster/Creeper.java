// Stand-in for Minecraft's Creeper: only what evvaza calls.
package net.minecraft.world.entity.monster;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Walks to its target and, after swelling for 30 ticks within 3 blocks, explodes (power 3) and leaves its effects as a cloud. */
public class Creeper extends Monster {
    private int swell;
    private final int maxSwell = 30;
    private final int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void attackTarget(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null) {
            swell = Math.max(0, swell - 1);
            return;
        }
        navigation.moveTo(target, 1.0);
        if (distanceToSqr(target) < 9.0 && hasLineOfSight(target)) {
            navigation.stop();
            if (++swell >= maxSwell) explodeCreeper(level);
        } else {
            swell = Math.max(0, swell - 1);
        }
    }

    public int getSwell() { return swell; }

    private void explodeCreeper(ServerLevel level) {
        dead = true;
        // No charged doubling here; Minecraft doubles the power of a powered creeper.
        level.explode(this, getX(), getY(), getZ(), explosionRadius, Level.ExplosionInteraction.MOB);
        spawnLingeringCloud();
        discard();
    }

    /** Leaves the creeper's active effects behind in a cloud. */
    protected void spawnLingeringCloud() {
        Collection<MobEffectInstance> effects = getActiveEffects();
        if (effects.isEmpty() || !(level() instanceof ServerLevel level)) return;
        AreaEffectCloud cloud = new AreaEffectCloud(level, getX(), getY(), getZ());
        cloud.setRadius(2.5F);
        cloud.setRadiusOnUse(-0.5F);
        cloud.setWaitTime(10);
        cloud.setDuration(300);
        cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
        for (MobEffectInstance effect : effects) cloud.addEffect(new MobEffectInstance(effect));
        level.addFreshEntity(cloud);
    }
}
