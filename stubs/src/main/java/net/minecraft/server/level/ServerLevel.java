// Stand-in for Minecraft's ServerLevel: only what evvaza calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHooks;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A level on the server. tick() advances time and weather, runs the block ticks that are due,
 * ticks every entity and drops the removed ones.
 */
public class ServerLevel extends Level {
    private record ScheduledTick(BlockPos pos, Block block, long dueTime, long order) {
    }

    private final MinecraftServer server;
    private final long seed;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final StructureManager structureManager = new StructureManager();
    private PoiManager poiManager;
    private long tickOrder;
    private int weatherTime;

    /** Every world has the same seed, so a run over the same input plays out the same way. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, 0x9E3779B97F4A7C15L);
    }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, RandomSource.create(seed ^ dimension.identifier().hashCode()));
        this.server = server;
        this.seed = seed;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public long getSeed() { return seed; }

    /** The time of day of the overworld, which every dimension follows. */
    public long getOverworldClockTime() {
        Level overworld = server.overworld();
        return overworld == null ? dayTime : overworld.getDayTime();
    }

    public StructureManager structureManager() { return structureManager; }

    public PoiManager getPoiManager() {
        if (poiManager == null) poiManager = new PoiManager(this);
        return poiManager;
    }

    /** Rain (and thunder) for the given ticks, or clear weather for clearTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
        this.weatherTime = raining ? weatherTime : clearTime;
    }

    /** Also keeps the points of interest up to date with the blocks that are them. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (!super.setBlock(pos, state, flags)) return false;
        Optional<Holder<PoiType>> was = PoiTypes.forState(old);
        Optional<Holder<PoiType>> now = PoiTypes.forState(state);
        if (!was.equals(now)) {
            if (was.isPresent()) getPoiManager().remove(pos);
            now.ifPresent(type -> getPoiManager().add(pos.immutable(), type));
        }
        return true;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, tickOrder++));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        super.addFreshEntity(entity);
        StandInHooks.entityLoad(entity, this);
        return true;
    }

    /** Takes the player out of the level at once (leaving, or changing dimension). */
    public void removePlayerImmediately(ServerPlayer player) {
        remove(player);
    }

    private void remove(Entity entity) {
        if (entities.remove(entity.getUUID()) != null) StandInHooks.entityUnload(entity, this);
    }

    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player && !entity.isRemoved()) players.add(player);
        return players;
    }

    /** Particles reach the players within 32 blocks; returns how many that is. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int seen = 0;
        // Nothing is sent and the loop only counts, where the game sends a particle packet to each
        // of these players.
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 32 * 32) seen++;
        return seen;
    }

    public void tick() {
        gameTime++;
        dayTime++;
        if (weatherTime > 0 && --weatherTime == 0) {
            raining = !raining;
            thundering = false;
            // Rain lasts a fixed 12000 ticks and clear weather 24000, where the game picks each
            // length at random.
            weatherTime = raining ? 12000 : 24000;
        }
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick tick : scheduledTicks) if (tick.dueTime() <= gameTime) due.add(tick);
        scheduledTicks.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::dueTime).thenComparingLong(ScheduledTick::order));
        for (ScheduledTick tick : due) {
            if (getBlockState(tick.pos()).is(tick.block())) getBlockState(tick.pos()).tick(this, tick.pos(), getRandom());
        }
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved()) remove(entity);
        }
    }
}
