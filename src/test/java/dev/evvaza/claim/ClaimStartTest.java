/*
 * Claims a chunk as Alex and checks that Bea is then refused the same chunk. A second server is
 * then booted on the same world directory to check that the claim is still held under Alex's name.
 */
package dev.evvaza.claim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the Fabric server start as the README runs it and claims a chunk from its console. */
class ClaimStartTest {
    @TempDir
    Path world;

    @Test
    void claimIsRefusedToOthersAndSurvivesARestart() {
        FabricStart start = new FabricStart(world);
        start.join("Alex");
        String shown = start.run("/evvaza claim", "/evvaza claims");
        start.join("Bea");
        // /stop shuts down the first server before a second one opens the same world directory.
        shown += start.run("/evvaza claim", "/stop");
        assertTrue(shown.contains("[Alex chat] Chunk protected."), shown);
        assertTrue(shown.contains("[Alex chat] Protected chunks: 1"), shown);
        assertTrue(shown.contains("[Bea chat] This chunk belongs to another player."), shown);

        // Same temp directory as the first start, so this check can pass only through claim data
        // the first server left on disk.
        FabricStart again = new FabricStart(world);
        again.join("Alex");
        shown = again.run("/evvaza chunkinfo", "/stop");
        assertTrue(shown.contains("[Alex chat] Chunk [0, 0] — Protected by Alex"), shown);
    }
}
