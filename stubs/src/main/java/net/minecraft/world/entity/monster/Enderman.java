// Stand-in for Minecraft's Enderman: only what evvaza calls.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Dodges projectiles by teleporting away. */
public class Enderman extends Monster {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
        setBaseStats(40.0, 7.0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            for (int i = 0; i < 64; i++) if (teleport()) return false;
            return false;
        }
        boolean hurt = super.hurtServer(level, source, amount);
        // Vanilla teleports after a hit only when the damage has no living cause; here any hit
        // that leaves it alive does so 9 times in 10.
        if (isAlive() && getRandom().nextInt(10) != 0) teleport();
        return hurt;
    }

    /** Teleports to a random standable spot within 32 blocks; false if the spot was not free. */
    protected boolean teleport() {
        double x = getX() + (getRandom().nextDouble() - 0.5) * 64.0;
        double z = getZ() + (getRandom().nextDouble() - 0.5) * 64.0;
        BlockPos feet = BlockPos.containing(x, getY(), z);
        Level level = level();
        for (int dy = 0; dy < 16 && feet.getY() > -64; dy++, feet = feet.below()) {
            if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir() && level.getBlockState(feet.below()).isSolid()) {
                teleportTo(x, feet.getY(), z);
                return true;
            }
        }
        return false;
    }
}
