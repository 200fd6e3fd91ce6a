package dev.evvaza.neoforge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.StandInConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.NeoForgeServerMain;

/** The NeoForge server start as the README runs it, driven line by line like its console. */
final class NeoForgeStart {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInConsole console;

    NeoForgeStart(Path world) {
        // Everything the server prints lands in out, which run reads back.
        console = NeoForgeServerMain.start(world, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    ServerPlayer join(String name) {
        return console.join(name);
    }

    /** Types the lines and returns what they printed. */
    String run(String... lines) {
        // Output before this offset belongs to earlier calls.
        int from = out.size();
        for (String line : lines) console.handle(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    Entity entity(int id) {
        // Searches only the current player's level, and gives null when no entity there has the
        // id.
        for (Entity entity : console.current().level().getAllEntities()) if (entity.getId() == id) return entity;
        return null;
    }
}
