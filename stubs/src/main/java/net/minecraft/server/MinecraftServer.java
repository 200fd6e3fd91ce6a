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
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.VanillaCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The logical server: three levels, the players, saved data, advancements, commands; one tick per call. */
public class MinecraftServer {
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

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        VanillaCommands.register(commands.getDispatcher());
        StandInHooks.registerCommands(commands.getDispatcher(), new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        StandInHooks.serverStarted(this);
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
        if (!running) return;
        running = false;
        saveEverything();
        playerList.removeAll();
        StandInHooks.serverStopped(this);
    }
}
