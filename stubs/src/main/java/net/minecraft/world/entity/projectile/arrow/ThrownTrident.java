// Stand-in for Minecraft's ThrownTrident: only what evvaza calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** A thrown trident: hits one entity for 8, then drops where it is to be picked up again; it is its own weapon. */
public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityTypes.TRIDENT, owner, level, stack, stack);
        setBaseDamage(8.0);
    }

    @Override
    public ItemStack getWeaponItem() { return getPickupItem(); }

    @Override
    protected boolean canHitEntity(Entity target) { return !dealtDamage && super.canHitEntity(target); }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        Entity owner = getOwner();
        dealtDamage = true;
        if (hit.getEntity().hurtServer(level, level.damageSources().trident(this, owner != null ? owner : this), (float) getBaseDamage())
                && owner instanceof LivingEntity shooter) shooter.setLastHurtMob(hit.getEntity());
        // No Loyalty return or Channeling lightning follows the hit, unlike Minecraft.
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }
}
