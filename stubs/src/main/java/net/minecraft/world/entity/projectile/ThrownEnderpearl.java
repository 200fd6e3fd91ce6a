// Stand-in for Minecraft's ThrownEnderpearl: the teleport the Ender Charm changes.
package net.minecraft.world.entity.projectile;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown pearl: where it lands, its thrower is teleported and takes 5 ender-pearl damage. */
public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity owner) {
        this(EntityTypes.ENDER_PEARL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    @Override
    protected double getGravity() { return 0.03; }

    @Override
    protected void onHit(HitResult hit) {
        // Unlike Minecraft, no endermite can spawn and a thrower in another dimension is not
        // teleported.
        if (level() instanceof ServerLevel level && getOwner() instanceof ServerPlayer player && player.level() == level) {
            player.teleportTo(level, getX(), getY(), getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
            player.hurtServer(level, level.damageSources().enderPearl(this, player), 5.0F);
        }
        discard();
    }
}
