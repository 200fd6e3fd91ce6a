// Stand-in for Minecraft's Entity: only what evvaza calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Plain state: position, motion, look, tags, name, fire and removal. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private UUID uuid;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible, glowing, invisible, invulnerable, noGravity, sprinting, swimming, shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private RemovalReason removalReason;
    private Entity vehicle;
    protected final RandomSource random;
    public int tickCount;
    public double fallDistance;
    /** Set when the server changed the motion and the client must be told. */
    public boolean syncVelocity;

    /** The entity's random and UUID come from its level's random, so runs repeat exactly. */
    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = level == null ? RandomSource.create() : RandomSource.create(level.getRandom().nextInt() * 0x5DEECE66DL + level.getRandom().nextInt());
        // The UUID is made of raw random bits with no version or variant set. Minecraft gives
        // entities a version-4 random UUID drawn from an unseeded random.
        this.uuid = new UUID(random.nextInt() * 0x100000001L + random.nextInt(), random.nextInt() * 0x100000001L + random.nextInt());
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public RandomSource getRandom() { return random; }

    /** A number for this entity, unique while the game runs (not saved). */
    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public boolean is(TagKey<EntityType<?>> tag) { return type.is(tag); }

    // ----- position and motion

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public ChunkPos chunkPosition() { return ChunkPos.containing(blockPosition()); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        resetFallDistance();
    }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public void addDeltaMovement(Vec3 motion) { setDeltaMovement(deltaMovement.add(motion)); }

    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90.0F, 90.0F); }

    /** The unit vector the entity looks along, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /** Turns the entity to face the given point. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        // The yaw is not wrapped to -180..180 as it is in Minecraft, so it can come out anywhere
        // from -270 to 90.
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public void resetFallDistance() { fallDistance = 0; }

    // ----- tags, name, flags

    public Set<String> entityTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean removeTag(String tag) { return tags.remove(tag); }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public Component getCustomName() { return customName; }

    public boolean hasCustomName() { return customName != null; }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public boolean hasGlowingTag() { return glowing; }

    public boolean isCurrentlyGlowing() { return glowing; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isSpectator() { return false; }

    public boolean isPassenger() { return vehicle != null; }

    public Entity getVehicle() { return vehicle; }

    /**
     * Always false here, whereas Minecraft checks whether the two entities share an allied
     * scoreboard team.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    /**
     * Plays nothing here, whereas Minecraft plays the sound at the entity unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    // ----- fire, frost, air

    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }

    public boolean fireImmune() { return type.fireImmune(); }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20.0F)); }

    /**
     * Minecraft also clears the entity's frozen ticks when it sets the entity on fire, but this
     * stub leaves them as they are.
     */
    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void clearFire() { remainingFireTicks = 0; }

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    public boolean isFullyFrozen() { return ticksFrozen >= 140; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { this.airSupply = air; }

    public int getMaxAirSupply() { return 300; }

    // ----- fluids (water comes from the level's fluid states)

    public boolean isInWater() { return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER); }

    public boolean isUnderWater() { return isEyeInFluid(FluidTags.WATER); }

    public boolean isInLava() { return level != null && level.getFluidState(blockPosition()).is(FluidTags.LAVA); }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level != null && level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(fluid);
    }

    /** How deep the entity stands in the fluid, counted in whole blocks of fluid above its feet. */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        // Counts at most three whole blocks and ignores partial fluid levels. Minecraft measures
        // up to the actual fluid surface, which it updates each tick.
        if (level == null) return 0;
        BlockPos feet = blockPosition();
        int top = feet.getY();
        while (top < feet.getY() + 3 && level.getFluidState(new BlockPos(feet.getX(), top, feet.getZ())).is(fluid)) top++;
        return Math.max(0, top - y);
    }

    /** Swims while sprinting in water. */
    public void updateSwimming() {
        // Minecraft lets an entity that is already swimming keep swimming while it is merely in
        // water, but here its eyes must stay under water.
        setSwimming(isSprinting() && isUnderWater() && !isPassenger());
    }

    // ----- life cycle

    public void tick() {
        baseTick();
        move();
    }

    /** Per-tick state every entity has: age, swimming, fire and frost. */
    protected void baseTick() {
        tickCount++;
        updateSwimming();
        if (isInWater()) {
            resetFallDistance();
            clearFire();
        }
        // Burning does no damage here, and fire-immune entities lose only one tick. In Minecraft,
        // burning deals 1 damage every 20 ticks, and fire-immune entities lose 4 ticks each tick.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (ticksFrozen > 0) ticksFrozen--;
        if (level instanceof ServerLevel && y < level.dimensionType().minY() - 64) onBelowWorld();
    }

    /** Falling out of the world removes the entity. */
    protected void onBelowWorld() { discard(); }

    /**
     * Any entity without the no-gravity flag falls at 0.08 here. Minecraft's base Entity has no
     * gravity, and subclasses set their own, such as 0.04 for item entities.
     */
    protected double getGravity() { return isNoGravity() ? 0.0 : 0.08; }

    /** Moves by the motion; entities with gravity fall onto the first solid block below (not onto water). */
    protected void move() {
        Vec3 motion = deltaMovement;
        double nx = x + motion.x, ny = y + motion.y, nz = z + motion.z;
        double gravity = getGravity();
        if (level != null && gravity > 0.0) {
            BlockPos below = null;
            if (motion.y <= 0) {
                // Only the blocks under the new x and z are searched, so sideways and upward
                // motion passes through blocks, unlike Minecraft's collision against block shapes.
                for (int by = (int) Math.floor(y - 0.01); by >= (int) Math.floor(ny - 0.01) && below == null; by--) {
                    BlockPos pos = BlockPos.containing(nx, by, nz);
                    if (level.getBlockState(pos).isSolid() && !(hollow(level.getBlockState(pos)) && ny > by + 0.25)) below = pos;
                }
            }
            if (below != null) {
                double floor = below.getY() + (hollow(level.getBlockState(below)) ? 0.25 : 1);
                if (ny < floor) ny = floor;
                boolean landed = !onGround;
                onGround = true;
                motion = new Vec3(motion.x * 0.6, 0, motion.z * 0.6);
                setPos(nx, ny, nz);
                if (landed) onLanding();
            } else {
                if (motion.y < 0) fallDistance -= motion.y;
                onGround = false;
                motion = new Vec3(motion.x * 0.91, (motion.y - gravity) * 0.98, motion.z * 0.91);
                setPos(nx, ny, nz);
            }
        } else {
            setPos(nx, ny, nz);
            motion = motion.scale(0.91);
        }
        if (motion.lengthSqr() < 1.0E-6) motion = Vec3.ZERO;
        deltaMovement = motion;
    }

    /** A cauldron is hollow: things fall onto its floor, a quarter block up. */
    private static boolean hollow(net.minecraft.world.level.block.state.BlockState state) {
        return state.is(net.minecraft.world.level.block.Blocks.CAULDRON) || state.is(net.minecraft.world.level.block.Blocks.WATER_CAULDRON);
    }

    /** Called when the entity lands after a fall. */
    protected void onLanding() {
        resetFallDistance();
    }

    public boolean isAlive() { return !isRemoved(); }

    /** Damage to a non-living entity: nothing by default. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** A player's use of this entity (right click); nothing by default. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Drops the stack as an item entity where this entity stands. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    // ----- save and load

    /** Writes the entity into the output; subclasses add theirs in addAdditionalSaveData. */
    public void saveWithoutId(ValueOutput output) {
        // The keys and layout differ from Minecraft's save data, which stores the UUID as an int
        // array and position, motion and rotation as lists named Pos, Motion and Rotation.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putBoolean("OnGround", onGround);
        output.putDouble("FallDistance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("Air", airSupply);
        output.putInt("TicksFrozen", ticksFrozen);
        output.putBoolean("Glowing", glowing);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("NoGravity", noGravity);
        // Only the plain text of the name is written, and load turns it back into a literal, so
        // any styling is lost. Minecraft saves the whole component.
        if (customName != null) output.putString("CustomName", customName.getString());
        output.putBoolean("CustomNameVisible", customNameVisible);
        ValueOutput.TypedOutputList<String> list = output.list("Tags", Codec.STRING);
        for (String tag : tags) list.add(tag);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.getString("UUID").ifPresent(id -> uuid = UUID.fromString(id));
        setPos(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0));
        deltaMovement = new Vec3(input.getDoubleOr("MotionX", 0), input.getDoubleOr("MotionY", 0), input.getDoubleOr("MotionZ", 0));
        yRot = input.getFloatOr("YRot", 0);
        xRot = input.getFloatOr("XRot", 0);
        onGround = input.getBooleanOr("OnGround", false);
        fallDistance = input.getDoubleOr("FallDistance", 0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        airSupply = input.getIntOr("Air", 300);
        ticksFrozen = input.getIntOr("TicksFrozen", 0);
        glowing = input.getBooleanOr("Glowing", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        customName = input.getString("CustomName").map(Component::literal).orElse(null);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        tags.clear();
        for (String tag : input.listOrEmpty("Tags", Codec.STRING)) tags.add(tag);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + uuid + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }
}
