// Stand-in for Minecraft's MinecraftServer: only what evvaza calls.
package net.minecraft.server;

import java.util.HashMap;

import java.util.List;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.VanillaCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The logical server: three levels, the players, saved data, advancements, commands; one tick per call. */
public class MinecraftServer {
    /** Height at which players appear; the floor's top is the block below. */
    public static final int SPAWN_Y = 64;
    private static final int FLOOR_RADIUS = 48;
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DimensionDataStorage dataStorage;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();
    private final java.util.Map<String, Integer> operators = new java.util.HashMap<>();
    private final PlayerList playerList;
    private int tickCount;
    private boolean running = true;

    /**
     * Unlike Minecraft, nothing is loaded from the world folder, which only places the data
     * subfolder. There are always exactly these three levels, each given a flat square floor 97
     * blocks wide (x and z from -48 to 48), with no generated terrain.
     */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        generateFloor(levels.get(Level.OVERWORLD), Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState());
        generateFloor(levels.get(Level.NETHER), Blocks.NETHERRACK.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState());
        generateFloor(levels.get(Level.END), Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE.defaultBlockState());
        VanillaCommands.register(commands.getDispatcher());
        StandInHooks.registerCommands(commands.getDispatcher(), new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        StandInHooks.serverStarted(this);
    }

    /** The world's terrain: a flat floor around the spawn, its top at y 63 (SPAWN_Y - 1), stone beneath. */
    private static void generateFloor(ServerLevel level, BlockState top, BlockState under) {
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), top, 0);
                for (int y = SPAWN_Y - 3; y < SPAWN_Y - 1; y++) level.setBlock(new BlockPos(x, y, z), under, 0);
                level.setBlock(new BlockPos(x, SPAWN_Y - 4, z), Blocks.STONE.defaultBlockState(), 0);
            }
        }
    }

    public Path getWorldPath() { return worldFolder; }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public PlayerList getPlayerList() { return playerList; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    public ReloadableServerRegistries reloadableRegistries() { return reloadableRegistries; }

    /** Players are not operators unless the console made them one. */
    public PermissionSet getProfilePermissions(GameProfile profile) { return new PermissionSet(operators.getOrDefault(profile.name(), 0)); }

    /** Stand-in only: gives a player an operator level (4 = owner). */
    public void setOperator(String name, int level) { operators.put(name, level); }

    /**
     * Always true in this stub, unlike Minecraft, where the server's pvp setting decides.
     */
    public boolean isPvpAllowed() { return true; }

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    /** One game tick: every level (blocks, entities, players), then the end-of-tick listeners. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        StandInHooks.serverTickEnd(this);
    }

    public void saveEverything() {
        playerList.saveAll();
        dataStorage.saveAndJoin();
    }

    /** Saves the world, disconnects the players and tells the listeners that the server stopped. */
    public void stopServer() {
        // Unlike Minecraft, which also saves each level's chunks when stopping, this method makes
        // no save call on the levels themselves.
        if (!running) return;
        running = false;
        saveEverything();
        playerList.removeAll();
        StandInHooks.serverStopped(this);
    }
}
