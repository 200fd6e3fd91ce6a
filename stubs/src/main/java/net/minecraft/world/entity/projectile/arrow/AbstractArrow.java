// Stand-in for Minecraft's AbstractArrow: only what evvaza calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow: damage is its speed times the base damage (more when critical); it sticks in blocks,
 * where its shooter can pick it up again, and vanishes after a minute.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean inGround;
    private int life;
    private ItemStack pickupItem = ItemStack.EMPTY;
    private ItemStack firedFromWeapon;
    public boolean pickup = true;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.pickupItem = pickupItem.copy();
        this.firedFromWeapon = weapon == null ? null : weapon.copy();
        // Minecraft marks such arrows as creative-only pickups that creative players still
        // collect; here no player ever picks them up.
        if (owner instanceof Player player && player.hasInfiniteMaterials()) pickup = false;
    }

    public double getBaseDamage() { return baseDamage; }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    public boolean isCritArrow() { return critArrow; }

    public void setCritArrow(boolean crit) { this.critArrow = crit; }

    /** The weapon that shot it, or null. */
    public ItemStack getWeaponItem() { return firedFromWeapon; }

    public ItemStack getPickupItem() { return pickupItem; }

    public boolean isInGround() { return inGround; }

    @Override
    public void tick() {
        // Once in ground it stays there; in Minecraft an arrow falls again when its block is
        // removed.
        if (!inGround) {
            super.tick();
            return;
        }
        baseTick();
        if (++life >= 1200) {
            discard();
            return;
        }
        if (!pickup || tickCount < 10) return;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0), Player::isAlive)) {
            if (player.hasInfiniteMaterials() || player.getInventory().add(pickupItem.copy())) {
                discard();
                return;
            }
        }
    }

    @Override
    protected double getGravity() { return 0.05; }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        if (!(level() instanceof ServerLevel level)) return;
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min((long) getRandom().nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = level.damageSources().arrow(this, owner != null ? owner : this);
        if (isOnFire()) target.igniteForSeconds(5.0F);
        if (target.hurtServer(level, source, damage)) {
            if (target instanceof LivingEntity living) {
                Vec3 push = getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) living.push(push.x, 0.1, push.z);
                if (owner instanceof LivingEntity shooter) shooter.setLastHurtMob(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        critArrow = false;
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putDouble("damage", baseDamage);
        output.putBoolean("crit", critArrow);
        output.putBoolean("inGround", inGround);
        output.putInt("life", life);
        output.putBoolean("pickup", pickup);
        if (!pickupItem.isEmpty()) output.store("item", ItemStack.CODEC, pickupItem);
        if (firedFromWeapon != null && !firedFromWeapon.isEmpty()) output.store("weapon", ItemStack.CODEC, firedFromWeapon);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        baseDamage = input.getDoubleOr("damage", 2.0);
        critArrow = input.getBooleanOr("crit", false);
        inGround = input.getBooleanOr("inGround", false);
        life = input.getIntOr("life", 0);
        pickup = input.getBooleanOr("pickup", true);
        pickupItem = input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        firedFromWeapon = input.read("weapon", ItemStack.CODEC).orElse(null);
    }
}
