package dev.evvaza.claim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricServerMain;
import net.minecraft.server.StandInConsole;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the Fabric server start as the README runs it and claims a chunk from its console. */
class ClaimStartTest {
    @TempDir
    Path world;

    @Test
    void claimIsRefusedToOthersAndSurvivesARestart() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true, StandardCharsets.UTF_8);
        StandInConsole console = FabricServerMain.start(world, print);
        console.join("Alex");
        console.handle("/evvaza claim");
        console.handle("/evvaza claims");
        console.join("Bea");
        console.handle("/evvaza claim");
        console.handle("/stop");

        console = FabricServerMain.start(world, print);
        console.join("Alex");
        console.handle("/evvaza chunkinfo");
        console.handle("/stop");

        String shown = out.toString(StandardCharsets.UTF_8);
        assertTrue(shown.contains("[Alex chat] Chunk protected."), shown);
        assertTrue(shown.contains("[Alex chat] Protected chunks: 1"), shown);
        assertTrue(shown.contains("[Bea chat] This chunk belongs to another player."), shown);
        assertTrue(shown.contains("[Alex chat] Chunk [0, 0] — Protected by Alex"), shown);
    }
}
