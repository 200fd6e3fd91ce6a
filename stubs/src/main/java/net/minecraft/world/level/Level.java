// Stand-in for Minecraft's Level: only what evvaza calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world: block states by position (air where unset), block entities, entities, time and weather.
 * setBlock tells the new block it was placed and its neighbours that it changed.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** Blocks by column (x, z), then by y. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Light-emitting blocks and their light level. */
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean isClientSide;
    private final RandomSource random;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private Holder<Biome> biome;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RandomSource random) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = random;
        this.dimensionType = dimension.equals(NETHER) ? DimensionType.NETHER : dimension.equals(END) ? DimensionType.END : DimensionType.OVERWORLD;
        this.biome = dimension.equals(NETHER) ? Biomes.NETHER_WASTES : dimension.equals(END) ? Biomes.THE_END : Biomes.PLAINS;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    private static long column(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    // ===== Identity, time, weather =====

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return raining && thundering; }

    public GameRules getGameRules() { return gameRules; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    /** The server this level runs on; null for a client's level. */
    public MinecraftServer getServer() { return null; }

    /**
     * Unlike Minecraft, where each level keeps its own registry access, this asks the server, so
     * it throws a NullPointerException on a level whose getServer gives null.
     */
    public RegistryAccess registryAccess() { return getServer().registryAccess(); }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** How much the sky light is lowered now: 0 by day, 11 at night, more in rain and thunder. */
    public int getSkyDarken() {
        // A fixed step by time of day; Minecraft derives the darkening from the sun's angle, so it
        // changes gradually through dusk and dawn and scales rain and thunder by their strength.
        long time = Math.floorMod(dayTime, 24000L);
        int darken = time >= 13000 && time < 23000 ? 11 : time >= 12000 ? 5 : 0;
        if (isRaining()) darken += 3;
        if (isThundering()) darken += 2;
        return Math.min(11, darken);
    }

    public boolean isBrightOutside() {
        return dimensionType.hasSkyLight() && getSkyDarken() < 4;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && dimensionType.hasSkyLight() && canSeeSky(pos) && getBiome(pos).value().hasPrecipitation();
    }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** Makes every position of the level report this biome. */
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    // ===== Blocks =====

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < dimensionType.minY() || pos.getY() >= dimensionType.minY() + dimensionType.height();
    }

    /** Every chunk counts as loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.immutable());
    }

    /**
     * Sets the state; flag 1 updates the neighbours, 64 marks a move by a piston. The new block's
     * onPlace always runs. False when the position is outside the build height or nothing changed.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        long key = column(pos.getX(), pos.getZ());
        if (state.isAir()) {
            TreeMap<Integer, BlockState> column = columns.get(key);
            if (column != null) {
                column.remove(pos.getY());
                if (column.isEmpty()) columns.remove(key);
            }
        } else {
            columns.computeIfAbsent(key, k -> new TreeMap<>()).put(pos.getY(), state);
        }
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(pos, light);
        else lightSources.remove(pos);
        if (!old.is(state.getBlock())) {
            blockEntities.remove(pos);
            BlockEntity created = state.getBlock().newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
        state.onPlace(this, pos, old, (flags & 64) != 0);
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction side : Direction.values()) {
            BlockPos neighbor = pos.relative(side);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, pos, false);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    /** Breaks the block as the game does: its drops fall as items, then air takes its place. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Scheduled block ticks run only on the server. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** The y above the highest block of the column that the heightmap type counts, or the bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(column(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> entry : column.descendingMap().entrySet()) {
                if (type.isOpaque().test(entry.getValue())) return entry.getKey() + 1;
            }
        }
        return dimensionType.minY();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Sky light (when the sky is open above, lowered at night) or the light of the nearest lamp, whichever is more. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 - getSkyDarken() : 0;
        int block = 0;
        // Block light here falls by one per block of Manhattan distance from every source and
        // ignores what lies between; Minecraft spreads light through the world, so opaque blocks
        // stop it.
        for (Map.Entry<BlockPos, Integer> source : lightSources.entrySet()) {
            BlockPos at = source.getKey();
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            block = Math.max(block, source.getValue() - distance);
        }
        return Math.max(sky, block);
    }

    /** The collision boxes (in world coordinates) of the blocks that overlap the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        AABB placed = part.move(x, y, z);
                        if (placed.intersects(box)) shapes.add(Shapes.box(placed.minX, placed.minY, placed.minZ, placed.maxX, placed.maxY, placed.maxZ));
                    }
                }
            }
        }
        return shapes;
    }

    /**
     * Follows the segment block by block and returns where it first meets a block shape (the
     * collision shape, or any non-air block for OUTLINE, or a fluid when asked), else a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double[] tMax = {boundary(from.x, delta.x, x), boundary(from.y, delta.y, y), boundary(from.z, delta.z, z)};
        double[] tDelta = {stepX == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.x), stepY == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.y),
                stepZ == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.z)};
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1) break;
            if (axis == 0) x += stepX;
            else if (axis == 1) y += stepY;
            else z += stepZ;
            tMax[axis] += tDelta[axis];
        }
        Direction facing = Direction.UP;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction side : Direction.values()) {
            double dot = -(delta.x * side.getStepX() + delta.y * side.getStepY() + delta.z * side.getStepZ());
            if (dot > best) {
                best = dot;
                facing = side;
            }
        }
        return BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }

    private static double boundary(double start, double delta, int cell) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (start - cell) / -delta;
        return Double.MAX_VALUE;
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        List<AABB> boxes = new ArrayList<>();
        // OUTLINE is a full cube for any non-air, non-fluid block here, while Minecraft uses the
        // block's own outline shape, such as a torch's thin one.
        if (context.block() == ClipContext.Block.OUTLINE && !state.isAir() && state.getFluidState().isEmpty()) boxes.add(new AABB(0, 0, 0, 1, 1, 1));
        else if (context.block() == ClipContext.Block.COLLIDER) boxes.addAll(state.getCollisionShape(this, pos).toAabbs());
        FluidState fluid = state.getFluidState();
        if (context.fluid() == ClipContext.Fluid.ANY && !fluid.isEmpty() || context.fluid() == ClipContext.Fluid.SOURCE_ONLY && fluid.isSource()) {
            boxes.add(new AABB(0, 0, 0, 1, fluid.getHeight(this, pos), 1));
        }
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            Vec3 at = box.clip(from, to).orElse(null);
            if (at == null || at.distanceToSqr(from) >= bestDistance) continue;
            bestDistance = at.distanceToSqr(from);
            best = new BlockHitResult(at, face(box, at), pos, box.contains(from));
        }
        return best;
    }

    /** The side of the box the point lies on (the nearest one). */
    private static Direction face(AABB box, Vec3 at) {
        double[] distances = {at.y - box.minY, box.maxY - at.y, at.z - box.minZ, box.maxZ - at.z, at.x - box.minX, box.maxX - at.x};
        int best = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(distances[i]) < Math.abs(distances[best])) best = i;
        return Direction.values()[best];
    }

    // ===== Entities =====

    /** Adds the entity to the level. */
    public boolean addFreshEntity(Entity entity) {
        // Always stores the entity and returns true, replacing any entity with the same UUID;
        // Minecraft's server refuses an entity whose UUID is already present and returns false.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player && !entity.isRemoved()) players.add(player);
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    // ===== Explosions =====

    /** What an explosion may do to blocks: NONE leaves them, the others break them. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explode(source, x, y, z, radius, false, interaction);
    }

    /**
     * Hurts and pushes the entities within twice the radius that the centre can see, less with
     * distance; unless NONE, breaks the blocks within the radius whose resistance it overcomes
     * (they drop as items), and with fire sets fire on some of the freed spots that have ground.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        if (!(this instanceof ServerLevel serverLevel)) return;
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0;
        for (Entity entity : getEntitiesOfClass(Entity.class, AABB.ofSize(center, reach * 2, reach * 2, reach * 2))) {
            Vec3 target = entity.getBoundingBox().getCenter();
            double distance = target.distanceTo(center);
            // Sight is all or nothing here: one segment to the box centre either hits a block or
            // not. Minecraft scales damage and push by the share of the entity's box the centre
            // can see.
            if (distance > reach || clip(new ClipContext(center, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() != HitResult.Type.MISS) continue;
            double impact = 1.0 - distance / reach;
            entity.hurtServer(serverLevel, damageSources().explosion(source, source),
                    (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 push = distance < 1.0E-4 ? Vec3.ZERO : target.subtract(center).normalize().scale(impact);
            entity.push(push.x, push.y, push.z);
        }
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        List<BlockPos> broken = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            // Each block is tested once by its distance and a random factor; Minecraft casts rays
            // from the centre that lose power through every block they cross, so near blocks
            // shield those behind them.
            double power = radius * (0.7 + random.nextFloat() * 0.6) - Vec3.atCenterOf(pos).distanceTo(center);
            if (power - (state.getBlock().properties().explosionResistance() + 0.3) * 0.3 > 0) broken.add(pos);
        }
        for (BlockPos pos : broken) destroyBlock(pos, true, source);
        if (!fire) return;
        for (BlockPos pos : broken) {
            if (random.nextInt(3) == 0 && getBlockState(pos).isAir() && getBlockState(pos.below()).isSolid()) setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
        }
    }

    // ===== Effects nobody sees in the stand-in =====

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }
}
