// Stand-in for Minecraft's Mob: only what evvaza calls.
package net.minecraft.world.entity;

import java.util.EnumMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A living entity with a target, navigation, persistence and equipment drop chances. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    private final LookControl lookControl;
    private final EnumMap<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;
    protected int xpReward;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        for (EquipmentSlot slot : EquipmentSlot.values()) dropChances.put(slot, 0.085F);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(16.0);
    }

    /** Sets a max health and attack damage and fills health up. */
    protected void setBaseStats(double maxHealth, double attackDamage) {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
        setHealth(getMaxHealth());
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public PathNavigation getNavigation() { return navigation; }

    public LookControl getLookControl() { return lookControl; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Minecraft's Mob handles leash and lead interactions before calling mobInteract, while
        // this stub goes straight to mobInteract for any living mob.
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void aiStep() {
        if (level() instanceof ServerLevel level && isAlive()) {
            if (attackCooldown > 0) attackCooldown--;
            // Unlike Minecraft, which also runs the goal and target selectors and the look, move
            // and jump controls each server tick, this stub runs only customServerAiStep and
            // navigation, so goals added to goalSelector or targetSelector never run.
            customServerAiStep(level);
            navigation.tick();
        }
        super.aiStep();
    }

    /** The mob's own server-side behaviour each tick. */
    protected void customServerAiStep(ServerLevel level) {
    }

    /** Drops a target that died, left, or became a creative or spectating player. */
    protected void forgetInvalidTarget() {
        if (target != null && (!target.isAlive() || target.level() != level()
                || target instanceof Player player && (player.isCreative() || player.isSpectator())
                || distanceToSqr(target) > Math.pow(getAttributeValue(Attributes.FOLLOW_RANGE) * 2, 2))) {
            target = null;
            navigation.stop();
        }
    }

    /** Walks to the target and hits it when in reach. */
    protected void meleeTarget(ServerLevel level) {
        if (target == null) return;
        navigation.moveTo(target, 1.0);
        lookAt(target.getEyePosition());
        if (attackCooldown <= 0 && isWithinMeleeAttackRange(target)) {
            attackCooldown = 20;
            doHurtTarget(level, target);
        }
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = getBbWidth() * 0.5 + entity.getBbWidth() * 0.5 + 0.85;
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ(), dy = entity.getY() - getY();
        return dx * dx + dz * dz <= reach * reach && Math.abs(dy) < Math.max(getBbHeight(), entity.getBbHeight());
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = level.damageSources().mobAttack(this);
        boolean hurt = target.hurtServer(level, source, damage);
        if (hurt) {
            double knockback = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0 && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                // After knockback, Minecraft's Mob also slows the attacker's own horizontal motion
                // and stops it sprinting, and it adds enchantment effects to damage and knockback;
                // this stub does none of these.
                living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return xpReward; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKilled) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.get(slot);
            if (!stack.isEmpty() && (playerKilled || chance > 1.0F) && getRandom().nextFloat() < chance) {
                // Unlike Minecraft, a dropped damageable item keeps its durability here; the real
                // method wears it randomly unless the slot's chance is above 1.
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
    }
}
