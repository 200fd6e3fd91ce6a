// Stand-in for Minecraft's PlayerList: only what evvaza calls.
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The connected players; each player's data is kept in the world folder as playerdata/<uuid>.json. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    /** Loads the player's saved data if there is any, adds it to its level and announces the join. */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = file(player.getUUID());
        if (Files.exists(file)) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                player.load(ValueInput.of(json));
            } catch (IOException e) {
                // Throws here, where Minecraft logs a warning and goes on without the saved data.
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
        players.add(player);
        player.level().addFreshEntity(player);
        StandInHooks.playerJoin(player);
    }

    public void save(ServerPlayer player) {
        JsonObject json = new JsonObject();
        player.saveWithoutId(ValueOutput.of(json));
        Path file = file(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            // Writes JSON, where Minecraft saves player data as compressed NBT in
            // playerdata/<uuid>.dat.
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Throws here, where Minecraft only logs a warning.
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    public void saveAll() { players.forEach(this::save); }

    /** Saves and disconnects one player. */
    public void remove(ServerPlayer player) {
        save(player);
        StandInHooks.playerDisconnect(player);
        players.remove(player);
        ServerLevel level = player.level();
        level.removePlayerImmediately(player);
    }

    public void removeAll() { new ArrayList<>(players).forEach(this::remove); }

    private Path file(UUID id) { return server.getWorldPath().resolve("playerdata").resolve(id + ".json"); }
}
