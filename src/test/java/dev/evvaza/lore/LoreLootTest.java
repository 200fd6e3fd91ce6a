/*
 * Tests that structure chest loot tables yield the mod's items and lore books, and that reading a
 * lore book records it for the player. Each test starts a new FabricStart server on its own
 * temporary world, joins Alex and drives play through run() command lines. Tables are rolled many
 * times so rare books still turn up. The reading test uses stacks from those rolls, and the
 * village test places real loot chests and opens them as the player.
 */
package dev.evvaza.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chest tables LootEngine changes, and reading the lore books they hold, in hand and on a lectern. */
class LoreLootTest {
    /**
     * JUnit supplies a fresh empty directory for each test, so no world state carries over between
     * tests.
     */
    @TempDir
    Path world;

    /** What 300 chests of the stronghold library would hold (the level's random is seeded). */
    private static List<ItemStack> libraryLoot(FabricStart start) {
        return loot(start, BuiltInLootTables.STRONGHOLD_LIBRARY);
    }

    /**
     * Each of the 300 rolls builds new LootParams holding only the player's level under the ENTITY
     * set, and all rolls append to one shared list through items::add.
     */
    private static List<ItemStack> loot(FabricStart start, net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key) {
        var table = start.server().reloadableRegistries().getLootTable(key);
        List<ItemStack> items = new ArrayList<>();
        for (int chest = 0; chest < 300; chest++)
            table.getRandomItems(new LootParams.Builder(start.player().level()).create(LootContextParamSets.ENTITY), items::add);
        return items;
    }

    @Test
    void structureChestsHoldTheModsItemsAndLoreBooks() {
        FabricStart start = new FabricStart(world);
        start.join("Alex");
        List<ItemStack> items = libraryLoot(start);
        // Items are matched by registry path alone, and the rolled stacks are printed if the check
        // fails.
        assertTrue(items.stream().anyMatch(s -> List.of("ender_charm", "ender_pick", "ender_edge", "surveyors_compass")
                .contains(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath())), items.toString());
        // LoreLibrary.find gives null for a stack whose id is not a known book, so this passes
        // only when at least one roll held a book.
        assertTrue(items.stream().anyMatch(s -> LoreLibrary.find(LoreLibrary.id(s)) != null), items.toString());
        // A table LootEngine doesn't name stays as the data pack left it (empty in the stand-in).
        var zombie = start.server().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.Identifier.withDefaultNamespace("entities/zombie")));
        List<ItemStack> none = new ArrayList<>();
        zombie.getRandomItems(new LootParams.Builder(start.player().level()).create(LootContextParamSets.ENTITY), none::add);
        assertTrue(none.isEmpty());
    }

    @Test
    void readingALoreBookRecordsItOnceAndGrantsFirstLore() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        List<ItemStack> all = new ArrayList<>(libraryLoot(start));
        all.addAll(loot(start, BuiltInLootTables.VILLAGE_PLAINS_HOUSE));
        List<ItemStack> books = all.stream().filter(s -> LoreLibrary.find(LoreLibrary.id(s)) != null).toList();
        String first = LoreLibrary.id(books.get(0));
        String second = books.stream().map(LoreLibrary::id).filter(id -> !id.equals(first)).findFirst().orElseThrow();
        assertFalse(LoreEngine.hasRead(alex, first));

        alex.getInventory().setItem(0, books.get(0).copy());
        // The returned text is what the player was shown, and it is checked for the advancement
        // message below.
        String shown = start.run("slot 0", "use");
        assertTrue(LoreEngine.hasRead(alex, first), shown);
        // Either the rendered title or its raw translation key is accepted.
        assertTrue(shown.contains("[Alex advancement] The Surveyor's Words") || shown.contains("advancement.evvaza.first_lore.title"), shown);
        assertNotNull(start.server().getAdvancements().get(dev.evvaza.Evvaza.id("first_lore")));
        assertTrue(alex.getAdvancements().isDone(start.server().getAdvancements().get(dev.evvaza.Evvaza.id("first_lore"))));
        // Using the same book again shows no advancement, so first_lore is granted only once.
        assertFalse(start.run("use").contains("advancement"));

        // On a lectern: placing the book doesn't read it; opening it does.
        alex.getInventory().setItem(1, books.stream().filter(s -> LoreLibrary.id(s).equals(second)).findFirst().orElseThrow().copy());
        // Using the book on the lectern places it there, and the player has not read it yet.
        start.run("/setblock 2 64 2 minecraft:lectern", "slot 1", "useon 2 64 2");
        assertFalse(LoreEngine.hasRead(alex, second));
        assertEquals("", start.run("slot 5").trim());
        // A second use on the lectern opens the placed book, and that counts as reading it.
        start.run("useon 2 64 2");
        assertTrue(LoreEngine.hasRead(alex, second));
    }

    @Test
    void villageChestsOpenedByAPlayerGetTheirLoreBookChosenForHim() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Village chests are opened until one holds a lore book; each opening without one is a miss.
        int slot = -1;
        Container chest = null;
        for (int x = 0; x < 20 && slot < 0; x++) {
            start.run("/setblock " + x + " 64 3 minecraft:chest{LootTable:\"minecraft:chests/village/village_plains_house\"}", "useon " + x + " 64 3");
            chest = (Container) alex.level().getBlockEntity(new BlockPos(x, 64, 3));
            // When several slots hold books, the last matching slot is kept.
            for (int i = 0; i < chest.getContainerSize(); i++) if (LoreLibrary.find(LoreLibrary.id(chest.getItem(i))) != null) slot = i;
        }
        assertTrue(slot >= 0);
        assertTrue(alex.entityTags().contains("evvaza:lore_local_misses:0"), alex.entityTags().toString()); // reset by the drop
        // Taken from the open chest into hotbar slot 0 (menu slot 54) and read.
        String id = LoreLibrary.id(chest.getItem(slot));
        // The id is read before these clicks because taking the stack empties the chest slot.
        start.run("click " + slot, "click 54", "slot 0", "use");
        assertTrue(LoreEngine.hasRead(alex, id));
    }
}
