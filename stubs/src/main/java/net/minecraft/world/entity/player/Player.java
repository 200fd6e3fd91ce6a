// Stand-in for Minecraft's Player: only what evvaza calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A player: inventory (the main hand is the selected hotbar slot), abilities, cooldowns, experience,
 * open menu, and the melee attack (attack → hurtServer with a player attack source).
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    protected int attackStrengthTicker;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(EntityType<? extends Player> type, Level level, GameProfile gameProfile) {
        super(type, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.cooldowns = createItemCooldowns();
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        setHealth(getMaxHealth());
    }

    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    /**
     * This stub answers from isCreative. Minecraft's Player answers from abilities.instabuild, so
     * the two differ when that flag is set apart from the game mode.
     */
    public boolean hasInfiniteMaterials() { return isCreative(); }

    // ----- equipment: the main hand is the selected slot

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /** The ammunition a projectile weapon would shoot: hands first, then the inventory; creative players always have arrows. */
    public ItemStack getProjectile(ItemStack weapon) {
        // The weapon argument is ignored here, and only plain arrows count. Minecraft's Player
        // asks the weapon which ammunition it takes, so tipped and spectral arrows, and fireworks
        // for crossbows, also qualify; it gives nothing for an item that is not a projectile
        // weapon.
        if (getOffhandItem().is(Items.ARROW)) return getOffhandItem();
        if (getMainHandItem().is(Items.ARROW)) return getMainHandItem();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(Items.ARROW)) return stack;
        }
        return hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    public ItemEntity drop(ItemStack stack, boolean dropAround) { return drop(stack, dropAround, Prediction.SERVER_ONLY); }

    /** Whether breaking the block with the held item gives its drops. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    /** Throws a stack out in front of (or, with dropAround, around) the player. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, Prediction prediction) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel level)) return null;
        ItemEntity item = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (dropAround) {
            float angle = getRandom().nextFloat() * (float) (Math.PI * 2);
            float speed = getRandom().nextFloat() * 0.5F;
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        level.addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void awardStat(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    public int getStat(Stat<?> stat) { return stats.getOrDefault(stat, 0); }

    // ----- attack

    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }

    public float getAttackStrengthScale(float partialTick) {
        return Math.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** The melee hit: attack damage (weapon modifiers included) scaled by the swing charge, critical when falling. */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel level) || target == this || !target.isAlive()) return;
        detectEquipmentUpdates();
        // This stub adds no enchantment bonus damage and makes no sweep hits on nearby entities.
        // Minecraft's Player.attack does both.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float scale = getAttackStrengthScale(0.5F);
        damage *= 0.2F + scale * scale * 0.8F;
        resetAttackStrengthTicker();
        boolean strong = scale > 0.9F;
        boolean sprintHit = strong && isSprinting();
        boolean critical = strong && fallDistance > 0.0 && !onGround() && !onClimbable() && !isInWater() && !isMobilityRestricted()
                && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        if (critical) damage *= 1.5F;
        ItemStack weapon = getMainHandItem();
        DamageSource source = level.damageSources().playerAttack(this);
        if (!target.hurtServer(level, source, damage)) return;
        double knockback = getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (sprintHit ? 1.0 : 0.0);
        if (knockback > 0.0 && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(getYRot());
            living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        setLastHurtMob(target);
        if (!weapon.isEmpty() && target instanceof LivingEntity) weapon.hurtAndBreak(1, this, EquipmentSlot.MAINHAND);
    }

    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public boolean isMobilityRestricted() { return hasEffect(MobEffects.BLINDNESS); }

    // ----- movement and mining

    @Override
    protected float getFlyingSpeed() {
        if (abilities.flying && !isPassenger()) return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
        return isSprinting() ? 0.025999999F : 0.02F;
    }

    /** Swimming players rise or sink toward where they look, unless fluid is missing above them. */
    @Override
    public void travel(Vec3 input) {
        if (isSwimming() && !isPassenger()) {
            double lookY = getLookAngle().y;
            double rate = lookY < -0.2 ? 0.085 : 0.06;
            BlockPos above = BlockPos.containing(getX(), getY() + 1.0 - 0.1, getZ());
            if (lookY <= 0.0 || !level().getFluidState(above).isEmpty()) {
                Vec3 motion = getDeltaMovement();
                setDeltaMovement(motion.add(0.0, (lookY - motion.y) * rate, 0.0));
            }
        }
        super.travel(input);
    }

    @Override
    protected double getGravity() { return abilities.flying ? 0.0 : super.getGravity(); }

    /** How fast the held item breaks the block: Haste, under water (Submerged Mining Speed) and in the air slow it. */
    public float getDestroySpeed(BlockState state) {
        // Mining Efficiency, Mining Fatigue and the block break speed attribute are ignored here.
        // Minecraft's Player applies all three.
        float speed = inventory.getSelectedItem().getDestroySpeed(state);
        MobEffectInstance haste = getEffect(MobEffects.HASTE);
        if (haste != null) speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        if (isEyeInFluid(FluidTags.WATER)) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    /** NeoForge's form of getDestroySpeed, in which NeoForge posts PlayerEvent.BreakSpeed (NeoForgeHooks): the same speed. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        // This stub posts no BreakSpeed event, so listeners cannot change the result.
        float speed = inventory.getSelectedItem().getDestroySpeed(state);
        MobEffectInstance haste = getEffect(MobEffects.HASTE);
        if (haste != null) speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        if (isEyeInFluid(FluidTags.WATER)) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    // ----- damage and death

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Damage-type game rules, such as drowning, fall, fire or freeze damage being turned off,
        // make no player immune in this stub. Minecraft's Player checks them.
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        applyDamage(level, source, amount);
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        // Items with Curse of Vanishing are dropped here too. Minecraft's Player destroys them
        // before dropping the rest.
        if (!level.getGameRules().get(GameRules.KEEP_INVENTORY)) inventory.dropAll();
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return level.getGameRules().get(GameRules.KEEP_INVENTORY) || isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    // ----- experience

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.clamp((long) totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    // ----- ticking, save and load

    @Override
    public void tick() {
        attackStrengthTicker++;
        cooldowns.tick();
        super.tick();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        inventory.save(output.childrenList("Inventory"));
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        output.putInt("XpLevel", experienceLevel);
        output.putFloat("XpP", experienceProgress);
        output.putInt("XpTotal", totalExperience);
        ValueOutput abilityOutput = output.child("abilities");
        abilityOutput.putBoolean("invulnerable", abilities.invulnerable);
        abilityOutput.putBoolean("flying", abilities.flying);
        abilityOutput.putBoolean("mayfly", abilities.mayfly);
        abilityOutput.putBoolean("instabuild", abilities.instabuild);
        abilityOutput.putBoolean("mayBuild", abilities.mayBuild);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        inventory.load(input.childrenListOrEmpty("Inventory"));
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        super.readAdditionalSaveData(input);
        experienceLevel = input.getIntOr("XpLevel", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0F);
        totalExperience = input.getIntOr("XpTotal", 0);
        ValueInput abilityInput = input.childOrEmpty("abilities");
        abilities.invulnerable = abilityInput.getBooleanOr("invulnerable", abilities.invulnerable);
        abilities.flying = abilityInput.getBooleanOr("flying", abilities.flying);
        abilities.mayfly = abilityInput.getBooleanOr("mayfly", abilities.mayfly);
        abilities.instabuild = abilityInput.getBooleanOr("instabuild", abilities.instabuild);
        abilities.mayBuild = abilityInput.getBooleanOr("mayBuild", abilities.mayBuild);
    }
}
