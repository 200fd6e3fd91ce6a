// Stand-in for Minecraft's LivingEntity: only what evvaza calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Health, absorption, attributes, effects, equipment and item use, and the damage pipeline:
 * hurtServer → StandInHooks.allowDamage → shield → actuallyHurt (armor, Resistance, absorption) →
 * death (StandInHooks.allowDeath, die, dropAllDeathLoot, StandInHooks.afterDeath) or StandInHooks.afterDamage.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Brain<?> brain = new Brain<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    protected int lastHurtByPlayerTime;
    protected boolean dead;
    protected float lastHurt;
    private float lastDamageTaken;
    public int invulnerableTime;
    public int hurtTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** Movement input: sideways, up, forward. */
    public float xxa, yya, zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
            lastEquipment.put(slot, ItemStack.EMPTY);
        }
        this.health = getMaxHealth();
    }

    public Brain<?> getBrain() { return brain; }

    // ----- health and absorption

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public float getAbsorptionAmount() { return absorptionAmount; }

    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.clamp(amount, 0.0F, getMaxAbsorption()); }

    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }

    // ----- attributes

    public AttributeMap getAttributes() { return attributes; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    /** Applies the attribute modifiers of equipment that changed since the last call. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.get(slot), now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) continue;
            modifiers(last).forEach(slot, (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
            modifiers(now).forEach(slot, (attribute, modifier) -> getAttribute(attribute).addOrUpdateTransientModifier(modifier));
            lastEquipment.put(slot, now.copy());
        }
    }

    private static ItemAttributeModifiers modifiers(ItemStack stack) {
        return stack.isEmpty() ? ItemAttributeModifiers.EMPTY : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    // ----- effects

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
            return true;
        }
        if (!old.update(effect)) return false;
        old.getEffect().value().removeAttributeModifiers(this);
        old.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
        return true;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        if (is(EntityTypeTags.UNDEAD) && (effect.is(MobEffects.REGENERATION) || effect.is(MobEffects.POISON))) return false;
        return !(effect.is(MobEffects.WITHER) && getType() == EntityTypes.WITHER);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        return true;
    }

    private void onEffectRemoved(MobEffectInstance effect) {
        effect.getEffect().value().removeAttributeModifiers(this);
        effect.getEffect().value().onEffectRemoved(this, effect.getAmplifier());
        setAbsorptionAmount(getAbsorptionAmount());
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    protected void tickEffects(ServerLevel level) {
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance effect = activeEffects.get(key);
            if (effect != null && !effect.tick(level, this) && activeEffects.get(key) == effect) removeEffect(key);
        }
    }

    @Override
    public boolean isInvisible() { return super.isInvisible() || hasEffect(MobEffects.INVISIBILITY); }

    @Override
    public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }

    @Override
    public void igniteForTicks(int ticks) { super.igniteForTicks(ticks); }

    // ----- equipment and item use

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.get(slot); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    /** Lets go of the used item (a bow shoots here). */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    protected void completeUsingItem() {
        InteractionHand hand = usedHand;
        ItemStack result = useItem.finishUsingItem(level(), this);
        stopUsingItem();
        if (result != getItemInHand(hand)) setItemInHand(hand, result);
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    /** Raising a shield blocks. */
    public boolean isBlocking() { return isUsingItem() && useItem.getItem() instanceof ShieldItem; }

    /** A blocking entity stops hits from the front that a shield can stop. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        // Blocking starts at once here when a shield is raised; Minecraft waits a short delay
        // after raising before a shield stops hits.
        Vec3 from = source.getSourcePosition();
        if (!isBlocking() || source.is(DamageTypeTags.BYPASSES_SHIELD) || from == null) return false;
        Vec3 look = getLookAngle();
        Vec3 toUs = new Vec3(getX() - from.x, 0, getZ() - from.z).normalize();
        return toUs.x * look.x + toUs.z * look.z < 0.0;
    }

    // ----- damage

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (isRemoved()) return true;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return isInvulnerable() || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (!StandInHooks.allowDamage(this, source, amount)) return false;
        if (amount < 0.0F) amount = 0.0F;
        float base = amount;
        boolean blocked = false;
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            if (amount >= 3.0F) useItem.hurtAndBreak(1 + (int) Math.floor(amount), this, usedHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (source.getDirectEntity() instanceof LivingEntity attacker)
                attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ());
            blocked = true;
            amount = 0.0F;
        }
        lastDamageTaken = 0.0F;
        boolean fresh = true;
        // Unlike Minecraft, damage tagged bypasses_cooldown gets no exception from this cooldown
        // check here.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) {
            setLastHurtByMob(living);
            if (attacker instanceof Player) lastHurtByPlayerTime = 100;
        }
        if (fresh && !blocked && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            Vec3 from = source.getSourcePosition();
            if (from != null) knockback(0.4, from.x - getX(), from.z - getZ());
        }
        // Unlike Minecraft, no totem of undying is checked here; only StandInHooks.allowDeath can
        // keep a dying entity alive.
        if (isDeadOrDying()) {
            if (StandInHooks.allowDeath(this, source, amount)) die(source);
        }
        if (!isDeadOrDying()) StandInHooks.afterDamage(this, source, base, lastDamageTaken, blocked);
        return !blocked || amount > 0.0F;
    }

    /** Armor, Resistance and absorption reduce the amount; the rest comes off health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        applyDamage(level, source, amount);
    }

    /** The part of actuallyHurt that Player's own actuallyHurt shares. */
    protected final void applyDamage(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        lastDamageTaken = afterAbsorption;
        if (afterAbsorption != 0.0F) setHealth(getHealth() - afterAbsorption);
    }

    /**
     * Only the amount changes here; Minecraft also wears down the worn armor pieces when they
     * absorb a hit.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float reduced = Math.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return amount * (1.0F - reduced / 25.0F);
    }

    /**
     * Only Resistance reduces the amount here; Minecraft also applies protection enchantments such
     * as Protection at this step.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_RESISTANCE)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null) amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        return amount;
    }

    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0 || dx * dx + dz * dz < 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(dx, 0.0, dz).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
        syncVelocity = true;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) lastHurtMob = living;
    }

    public LivingEntity getKillCredit() { return lastHurtByMob; }

    // ----- death and drops

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel level) {
            if (source.getEntity() instanceof LivingEntity killer) killer.setLastHurtMob(this);
            dropAllDeathLoot(level, source);
            StandInHooks.afterDeath(this, source);
        }
        // Unlike Minecraft, where a dead mob lies for a short death animation before it is
        // removed, the body goes away on this same call.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    /**
     * Loot always drops here; Minecraft skips mob loot when the doMobLoot game rule is off.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean playerKilled = lastHurtByPlayerTime > 0;
        dropFromLootTable(level, source, playerKilled);
        dropCustomDeathLoot(level, source, playerKilled);
        dropEquipment(level);
        dropExperience(level, source.getEntity());
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKilled) {
        Optional<ResourceKey<LootTable>> table = getLootTable();
        table.ifPresent(key -> dropFromLootTable(level, source, playerKilled, key, stack -> spawnAtLocation(level, stack)));
    }

    /** Rolls the loot table and hands each stack to the output. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKilled, ResourceKey<LootTable> tableKey, Consumer<ItemStack> output) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        // The builder gets no parameters here (no killed entity, origin, damage source or killer),
        // unlike Minecraft, which fills them, so loot conditions on the killer or the kill cannot
        // match.
        table.getRandomItems(new LootParams.Builder(level)
                .create(LootContextParamSets.ENTITY), output);
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return this instanceof Player ? Optional.empty() : getType().getDefaultLootTable();
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKilled) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    protected void dropExperience(ServerLevel level, Entity killer) {
        if (lastHurtByPlayerTime <= 0 && !(this instanceof Player)) return;
        int reward = getExperienceReward(level, killer);
        if (reward > 0) ExperienceOrb.award(level, position(), reward);
    }

    public int getExperienceReward(ServerLevel level, Entity killer) { return getBaseExperienceReward(level); }

    protected int getBaseExperienceReward(ServerLevel level) { return 0; }

    // ----- sight, air, fire

    public boolean hasLineOfSight(Entity other) {
        // Unlike Minecraft, which gives up beyond 128 blocks, there is no distance limit here;
        // only blocks in the way count.
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Air always drops by one here; Minecraft lets the oxygen bonus from Respiration skip some of
     * these losses.
     */
    protected int decreaseAirSupply(int air) { return air - 1; }

    protected int increaseAirSupply(int air) { return Math.min(air + 4, getMaxAirSupply()); }

    public boolean isBaby() { return false; }

    // ----- ticking

    @Override
    public void tick() {
        baseTick();
        if (level() instanceof ServerLevel level && isAlive()) livingTick(level);
        updateUsingItem();
        aiStep();
    }

    /** The server-side per-tick rules: fire, air, frost, effects, equipment, memory of attackers. */
    private void livingTick(ServerLevel level) {
        if (isOnFire() && getRemainingFireTicks() % 20 == 0) hurtServer(level, level.damageSources().onFire(), 1.0F);
        if (isInLava()) {
            igniteForSeconds(15.0F);
            hurtServer(level, level.damageSources().lava(), 4.0F);
        }
        // Unlike Minecraft, where undead and water mobs breathe underwater on their own, every
        // living entity here loses air, and only Water Breathing stops that.
        if (isEyeInFluid(FluidTags.WATER) && !hasEffect(MobEffects.WATER_BREATHING)) {
            setAirSupply(decreaseAirSupply(getAirSupply()));
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurtServer(level, level.damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(increaseAirSupply(getAirSupply()));
        }
        if (isFullyFrozen() && tickCount % 40 == 0) hurtServer(level, level.damageSources().freeze(), 1.0F);
        tickEffects(level);
        detectEquipmentUpdates();
        if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel level) hurtServer(level, level.damageSources().fellOutOfWorld(), 4.0F);
    }

    /** Moves by the movement input (players) and the motion. */
    protected void aiStep() {
        if (!isAlive()) return;
        travel(new Vec3(xxa, yya, zza));
    }

    public void travel(Vec3 input) {
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 step = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(onGround() ? getSpeed() : getFlyingSpeed());
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            addDeltaMovement(new Vec3(step.x * cos - step.z * sin, step.y, step.z * cos + step.x * sin));
        }
        if (isInWater()) setDeltaMovement(getDeltaMovement().scale(0.8));
        move();
    }

    protected float getFlyingSpeed() { return 0.02F; }

    @Override
    protected double getGravity() {
        if (super.getGravity() == 0.0) return 0.0;
        if (getFluidHeight(FluidTags.WATER) > 0.0) return 0.005;
        return hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y <= 0.0 ? 0.01 : super.getGravity();
    }

    @Override
    protected void onLanding() {
        double fall = fallDistance;
        super.onLanding();
        if (level() instanceof ServerLevel level && !hasEffect(MobEffects.SLOW_FALLING) && !isInWater()) {
            // The safe distance is fixed at 3 blocks here and there is no multiplier; Minecraft
            // takes both from the safe fall distance and fall damage multiplier attributes, so a
            // 5.5 block fall does 3 damage here whatever those attributes hold.
            int damage = (int) Math.ceil(fall - 3.0);
            if (damage > 0) hurtServer(level, level.damageSources().fall(), damage);
        }
    }

    // ----- save and load

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
        output.putFloat("AbsorptionAmount", absorptionAmount);
        output.putBoolean("Dead", dead);
        ValueOutput.ValueOutputList effects = output.childrenList("active_effects");
        for (MobEffectInstance effect : activeEffects.values()) {
            ValueOutput out = effects.addChild();
            out.putString("id", effect.getEffect().getRegisteredName());
            out.putInt("duration", effect.getDuration());
            out.putInt("amplifier", effect.getAmplifier());
            out.putBoolean("ambient", effect.isAmbient());
            out.putBoolean("show_particles", effect.isVisible());
            out.putBoolean("show_icon", effect.showIcon());
        }
        ValueOutput.ValueOutputList attributeList = output.childrenList("attributes");
        for (AttributeInstance instance : attributes.getAttributes()) {
            ValueOutput out = attributeList.addChild();
            out.putString("id", instance.getAttribute().getRegisteredName());
            out.putDouble("base", instance.getBaseValue());
            ValueOutput.ValueOutputList mods = out.childrenList("modifiers");
            for (AttributeModifier modifier : instance.getPermanentModifiers()) {
                ValueOutput mod = mods.addChild();
                mod.putString("id", modifier.id().toString());
                mod.putDouble("amount", modifier.amount());
                mod.putString("operation", modifier.operation().name());
            }
        }
        if (this instanceof Player) return;
        ValueOutput.ValueOutputList items = output.childrenList("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (getItemBySlot(slot).isEmpty()) continue;
            ValueOutput out = items.addChild();
            out.putString("slot", slot.getName());
            out.store("item", ItemStack.CODEC, getItemBySlot(slot));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (ValueInput in : input.childrenListOrEmpty("attributes")) {
            Holder<Attribute> attribute = in.getString("id").map(Identifier::parse).map(Attributes::byId).orElse(null);
            if (attribute == null) continue;
            AttributeInstance instance = getAttribute(attribute);
            instance.setBaseValue(in.getDoubleOr("base", instance.getBaseValue()));
            for (ValueInput mod : in.childrenListOrEmpty("modifiers")) {
                instance.addOrReplacePermanentModifier(new AttributeModifier(Identifier.parse(mod.getStringOr("id", "minecraft:unknown")),
                        mod.getDoubleOr("amount", 0), AttributeModifier.Operation.valueOf(mod.getStringOr("operation", "ADD_VALUE"))));
            }
        }
        activeEffects.clear();
        for (ValueInput in : input.childrenListOrEmpty("active_effects")) {
            Optional<Holder.Reference<MobEffect>> effect = in.getString("id").flatMap(id -> BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(id)));
            effect.ifPresent(holder -> addEffect(new MobEffectInstance(holder, in.getIntOr("duration", 0), in.getIntOr("amplifier", 0),
                    in.getBooleanOr("ambient", false), in.getBooleanOr("show_particles", true), in.getBooleanOr("show_icon", true))));
        }
        if (!(this instanceof Player)) {
            for (ValueInput in : input.childrenListOrEmpty("equipment")) {
                String name = in.getStringOr("slot", "");
                for (EquipmentSlot slot : EquipmentSlot.values())
                    if (slot.getName().equals(name)) in.read("item", ItemStack.CODEC).ifPresent(stack -> setItemSlot(slot, stack));
            }
        }
        detectEquipmentUpdates();
        absorptionAmount = input.getFloatOr("AbsorptionAmount", 0.0F);
        health = input.getFloatOr("Health", getMaxHealth());
        dead = input.getBooleanOr("Dead", false);
    }
}
