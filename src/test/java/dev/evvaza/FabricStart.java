/*
 * Boots a Fabric server on the given world directory and captures its console output in memory.
 * Tests then join players, type console lines and read back only the output those lines produced.
 * The player, server and entity lookups all start from the console's current player, so join must
 * be called before them.
 */
package dev.evvaza;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricServerMain;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The Fabric server start as the README runs it, driven line by line like its console. */
public final class FabricStart {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInConsole console;

    public FabricStart(Path world) {
        console = FabricServerMain.start(world, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    public ServerPlayer join(String name) {
        return console.join(name);
    }

    /** Types the lines and returns what they printed. */
    public String run(String... lines) {
        // The buffer's size is marked before the lines are handled, so the returned string holds
        // only their output and not earlier startup or test text.
        int from = out.size();
        for (String line : lines) console.handle(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    public ServerPlayer player() {
        return console.current();
    }

    public MinecraftServer server() {
        return player().level().getServer();
    }

    public Entity entity(int id) {
        // Linear scan over every entity in the current player's level; returns null when no entity
        // has that id.
        for (Entity entity : player().level().getAllEntities()) if (entity.getId() == id) return entity;
        return null;
    }
}
