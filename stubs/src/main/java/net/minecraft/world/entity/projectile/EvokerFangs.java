// Stand-in for Minecraft's EvokerFangs: only what evvaza calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fangs that wait warmupDelay ticks, then bite once (6 magic damage to living entities on them, not the owner) and vanish. */
public class EvokerFangs extends Entity {
    private int warmupDelay;
    private int lifeTicks;
    private boolean bitten;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityTypes.EVOKER_FANGS, level);
        this.warmupDelay = warmupDelay;
        this.owner = owner;
        setYRot((float) Math.toDegrees(yRot));
        setPos(x, y, z);
    }

    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        baseTick();
        if (!(level() instanceof ServerLevel level) || --warmupDelay >= 0) return;
        // The bite lands on the first tick after the warmup in this stub. Minecraft's fangs bite
        // eight ticks later.
        if (!bitten) {
            bitten = true;
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0.0, 0.2))) dealDamageTo(level, target);
        }
        if (++lifeTicks > 22) discard();
    }

    private void dealDamageTo(ServerLevel level, LivingEntity target) {
        if (!target.isAlive() || target.isInvulnerable() || target == owner) return;
        if (owner == null) target.hurtServer(level, level.damageSources().magic(), 6.0F);
        else if (!owner.isAlliedTo(target)) target.hurtServer(level, level.damageSources().indirectMagic(this, owner), 6.0F);
    }
}
