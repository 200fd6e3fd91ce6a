// Stand-in for Minecraft's Monster: only what evvaza calls.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A hostile mob: it hunts the nearest player it can see (or what hurt it) and hits it in melee. */
public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 5;
        setBaseStats(20.0, 3.0);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        forgetInvalidTarget();
        if (getTarget() == null) setTarget(findTarget(level));
        attackTarget(level);
    }

    /** What hurt it last, or else the nearest visible player in follow range. */
    protected LivingEntity findTarget(ServerLevel level) {
        if (getLastHurtByMob() != null && getLastHurtByMob().isAlive() && !(getLastHurtByMob() instanceof Monster)
                && !(getLastHurtByMob() instanceof Player hurter && (hurter.isCreative() || hurter.isSpectator()))) return getLastHurtByMob();
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        Player best = null;
        for (Player player : level.players()) {
            if (!player.isAlive() || player.isCreative() || player.isSpectator() || player.isInvisible()) continue;
            double distance = distanceToSqr(player);
            if (distance <= range * range && (best == null || distance < distanceToSqr(best)) && hasLineOfSight(player)) best = player;
        }
        return best;
    }

    /** Melee by default; the creeper swells instead. */
    protected void attackTarget(ServerLevel level) {
        meleeTarget(level);
    }
}
