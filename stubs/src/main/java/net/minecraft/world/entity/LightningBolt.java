// Stand-in for Minecraft's LightningBolt: only what evvaza calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Strikes on its first tick: 5 lightning damage and 8 seconds of fire to living entities near it, then fades. */
public class LightningBolt extends Entity {
    private ServerPlayer cause;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setCause(ServerPlayer cause) { this.cause = cause; }

    public ServerPlayer getCause() { return cause; }

    @Override
    public void tick() {
        baseTick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount == 1) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                // Minecraft calls thunderHit, which also charges creepers and turns villagers to
                // witches.
                target.igniteForSeconds(8.0F);
                target.hurtServer(level, level.damageSources().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0) discard();
    }
}
