// Stand-in for Minecraft's IronGolem: only what evvaza calls.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** Guards: attacks what hurt it and hostile mobs (not creepers) within 10 blocks, hitting hard and throwing up. */
public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        setBaseStats(100.0, 15.0);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
    }

    /**
     * Targets are chosen here in the AI step rather than through goals: its last living attacker,
     * else the nearest visible non-creeper enemy within 10 blocks of its box.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        forgetInvalidTarget();
        if (getTarget() == null) {
            LivingEntity attacker = getLastHurtByMob();
            if (attacker != null && attacker.isAlive()) setTarget(attacker);
            else setTarget(level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(10.0),
                    m -> m instanceof Enemy && !(m instanceof Creeper) && m.isAlive() && hasLineOfSight(m))
                    .stream().min((a, b) -> Double.compare(distanceToSqr(a), distanceToSqr(b))).orElse(null));
        }
        meleeTarget(level);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float damage = base > 0.0F ? base / 2.0F + getRandom().nextInt((int) base) : base;
        boolean hurt = target.hurtServer(level, level.damageSources().mobAttack(this), damage);
        if (hurt) {
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.4, 0.0));
            target.syncVelocity = true;
            setLastHurtMob(target);
        }
        return hurt;
    }
}
