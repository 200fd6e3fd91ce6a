// Stand-in for Minecraft's WitherBoss: only what evvaza calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

/** Below half health it is powered and arrows glance off; while invulnerable (just built) nothing hurts it. */
public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setBaseStats(300.0, 8.0);
        xpReward = 50;
    }

    public boolean isPowered() { return getHealth() <= getMaxHealth() / 2.0F; }

    public int getInvulnerableTicks() { return invulnerableTicks; }

    public void setInvulnerableTicks(int ticks) { this.invulnerableTicks = ticks; }

    /** The spawn charge-up of a freshly built wither. */
    public void makeInvulnerable() {
        setInvulnerableTicks(220);
        setHealth(getMaxHealth() / 3.0F);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (invulnerableTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (isPowered() && source.getDirectEntity() instanceof AbstractArrow) return false;
        return super.hurtServer(level, source, amount);
    }

    /**
     * Unlike vanilla, the end of the charge-up sets off no explosion, and healing follows the
     * countdown rather than the tick count: 219 down to 0 heals 22 times by 10.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (invulnerableTicks > 0) {
            invulnerableTicks--;
            if (invulnerableTicks % 10 == 0) heal(10.0F);
            return;
        }
        super.customServerAiStep(level);
    }
}
