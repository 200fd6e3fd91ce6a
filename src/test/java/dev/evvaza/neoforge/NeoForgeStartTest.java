/*
 * Boots the NeoForge server and checks what that boot registers and which platform services it
 * selects. A second test claims a chunk, stops the server, then starts a new server on the same
 * world folder to see whether the claim was kept.
 */
package dev.evvaza.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.neoforge.crafting.FabricCustomDataIngredient;
import dev.evvaza.neoforge.platform.NeoForgeRegistryHelper;
import dev.evvaza.platform.PlatformType;
import dev.evvaza.platform.Services;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the NeoForge server start as the README runs it and claims a chunk from its console. */
class NeoForgeStartTest {
    @TempDir
    Path world;

    @Test
    void theModIsBuiltWithItsBusAndItsDeferredRegisters() {
        // Booting and stopping is all that is needed: the assertions after it only read the
        // registries and services the boot filled.
        new NeoForgeStart(world).run("/stop");
        assertEquals(PlatformType.NEOFORGE, Services.PLATFORM.getPlatform());
        assertTrue(Services.REGISTRY instanceof NeoForgeRegistryHelper);
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.parse("evvaza:ember_tome")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("evvaza:spell_water")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(Identifier.parse("evvaza:main")));
        assertEquals(FabricCustomDataIngredient.TYPE, NeoForgeRegistries.INGREDIENT_TYPES.getValue(Identifier.parse("fabric:custom_data")));
    }

    @Test
    void claimIsRefusedToOthersAndSurvivesARestart() {
        NeoForgeStart start = new NeoForgeStart(world);
        start.join("Alex");
        String shown = start.run("/evvaza claim", "/evvaza claims");
        start.join("Bea");
        // Appends to the earlier output so all three chat lines are checked in one string.
        shown += start.run("/evvaza claim", "/stop");
        assertTrue(shown.contains("[Alex chat] Chunk protected."), shown);
        assertTrue(shown.contains("[Alex chat] Protected chunks: 1"), shown);
        assertTrue(shown.contains("[Bea chat] This chunk belongs to another player."), shown);

        // A new start on the same folder reads back what the first server saved.
        NeoForgeStart again = new NeoForgeStart(world);
        again.join("Alex");
        shown = again.run("/evvaza chunkinfo", "/stop");
        // Alex stands in chunk [0, 0], the chunk he claimed before the restart.
        assertTrue(shown.contains("[Alex chat] Chunk [0, 0] — Protected by Alex"), shown);
    }
}
