package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.item.BuildersBoxItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Claim protection, the Builder's Brush and the mining tools, run from the Fabric start's console.
 * The player stands at 0.5 64 0.5 facing +Z on grass (y 63) over dirt (61-62) and stone (60).
 */
class ToolEngineTest {
    @TempDir
    Path world;

    @Test
    void othersCanNeitherBreakNorUseInAClaimUntilTrusted() {
        FabricStart start = new FabricStart(world);
        start.join("Alex");
        // Alex claims the chunk Alex stands in, and the stone goes inside it.
        start.run("/evvaza claim", "/setblock 2 64 2 minecraft:stone");
        start.join("Bea");
        String shown = start.run("/give minecraft:stone 4", "break 2 64 2");
        assertTrue(shown.contains("[console] break: false") && shown.contains("[Bea actionbar] This land is claimed."), shown);
        assertEquals("stone", block(start, 2, 64, 2));
        shown = start.run("useon 1 63 1 up");
        assertTrue(shown.contains("[console] useon: FAIL") && shown.contains("[Bea actionbar] This land is claimed."), shown);
        assertEquals("air", block(start, 1, 64, 1));
        // The refused placement used none of Bea's four stones.
        assertEquals(4, start.player().getMainHandItem().getCount());

        // "as" switches which player the next console lines act for.
        shown = start.run("as Alex", "/evvaza trust Bea", "as Bea", "break 2 64 2", "useon 1 63 1 up");
        assertTrue(shown.contains("[console] break: true") && shown.contains("[console] useon: SUCCESS"), shown);
        assertEquals("air", block(start, 2, 64, 2));
        assertEquals("stone", block(start, 1, 64, 1));

        // Outside the claim (chunk 0, -1) nothing was ever refused; untrusting closes the claim again.
        shown = start.run("as Alex", "/evvaza untrust Bea", "as Bea", "break 1 64 1", "useon 1 63 -3 up");
        assertEquals("stone", block(start, 1, 64, 1));
        assertEquals("stone", block(start, 1, 64, -3));
        assertTrue(shown.contains("[console] break: false"), shown);
    }

    @Test
    void brushBuildsEachModeFromTheBoxAndUndoTakesItBack() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Box in slot 0, stone in slot 1 (menu slot 55), brush in slot 2; the stone is shift-clicked into the box.
        start.run("/give evvaza:builders_box", "/give minecraft:stone 64", "/give evvaza:builders_tool",
                "slot 0", "use", "click 55 shift", "slot 2");
        ItemStack box = alex.getInventory().getItem(0);
        assertEquals(64, stored(box));
        assertTrue(alex.getInventory().getItem(1).isEmpty());

        // Clicking the top of 0 63 3 places from 0 64 3; each shape is built around that spot.
        List<List<BlockPos>> expected = List.of(
                row(0, 64, 3, 1, 0, 0),                       // 1 Line: across the view, centred on the clicked spot
                row(0, 64, 3, 0, 1, 0),                       // 2 Column: straight up
                square(true),                                 // 3 Wall: the line stacked 5 high
                square(false),                                // 4 Floor: 5×5 centred on the spot
                List.of(at(0, 64, 3), at(0, 65, 4), at(0, 66, 5), at(0, 67, 6), at(0, 68, 7))); // 5 Slope: climbs away
        for (int mode = 1; mode <= 5; mode++) {
            List<BlockPos> want = expected.get(mode - 1);
            String shown = start.run("payload evvaza:spell_select byte:" + mode + " bool:false", "useon 0 63 3 up");
            assertTrue(shown.contains("[console] useon: SUCCESS"), shown);
            assertEquals(new HashSet<>(want), stoneAround(start), "mode " + mode);
            // Each placed block comes out of the box.
            assertEquals(64 - want.size(), stored(box), "mode " + mode);

            // Mode 6 is undo; it returns every block of the last build to the box.
            shown = start.run("payload evvaza:spell_select byte:6 bool:false", "/tick step 10");
            assertTrue(shown.contains("Undid " + want.size() + " blocks."), shown);
            assertEquals(Set.of(), stoneAround(start), "undo of mode " + mode);
            assertEquals(64, stored(box), "undo of mode " + mode);
        }
        assertTrue(start.run("payload evvaza:spell_select byte:6 bool:false").contains("Nothing to undo."));
        // Five builds cost 1 durability each; undo costs nothing.
        assertEquals(5, alex.getMainHandItem().getDamageValue());
        // Mining with it wears it no more: it is no tool.
        start.run("/setblock 3 64 3 minecraft:dirt", "break 3 64 3");
        assertEquals(5, alex.getMainHandItem().getDamageValue());

        // An empty box builds nothing.
        start.run("slot 0", "use", "click 0 shift", "slot 2");
        assertEquals(0, stored(box));
        assertTrue(start.run("useon 0 63 3 up").contains("Hold a block in your other hand or fill a Builder's Box."));
    }

    @Test
    void eachToolBreaksWhatItsTooltipPromises() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        start.run("/give evvaza:lumberjack_axe", "/give evvaza:tunnel_pickaxe", "/give evvaza:excavator_shovel",
                "/give evvaza:smelting_pickaxe", "/give evvaza:ender_pick");

        // Lumberjack: a plain break takes one log; a sneak-break the connected rest (diagonals too), 1 durability each.
        start.run("/setblock 3 64 3 minecraft:oak_log", "/setblock 3 65 3 minecraft:oak_log", "/setblock 3 66 3 minecraft:oak_log",
                "/setblock 4 67 3 minecraft:oak_log", "/setblock 4 68 4 minecraft:oak_log", "/setblock 6 68 4 minecraft:oak_log",
                "slot 0", "break 3 64 3");
        assertEquals("oak_log", block(start, 3, 65, 3));
        // The log at 3 64 3 was already broken. The sneak-break takes 3 65 3 and the logs linked
        // to it, diagonals too; 6 68 4 is two blocks off and stays.
        start.run("sneak on", "break 3 65 3", "sneak off");
        for (BlockPos pos : List.of(at(3, 65, 3), at(3, 66, 3), at(4, 67, 3), at(4, 68, 4))) assertEquals("air", block(start, pos));
        assertEquals("oak_log", block(start, 6, 68, 4));
        // One plain log plus four by sneak-break makes 5 drops and 5 durability.
        assertEquals(5, dropped(start, "oak_log"));
        assertEquals(5, alex.getInventory().getItem(0).getDamageValue());

        // ...and at most 32 of them.
        for (int y = 64; y < 98; y++) start.run("/setblock -8 " + y + " 8 minecraft:oak_log");
        start.run("sneak on", "break -8 64 8", "sneak off");
        assertEquals("air", block(start, -8, 95, 8));
        assertEquals("oak_log", block(start, -8, 96, 8));

        // Tunnel: a sneak-break on a wall's north face takes the 3×3 plane of that wall (pickaxe blocks only),
        // not what lies behind it.
        start.run("slot 1");
        for (int x = -1; x <= 1; x++) for (int y = 64; y <= 66; y++) start.run("/setblock " + x + " " + y + " 5 minecraft:stone");
        start.run("/setblock 1 66 5 minecraft:dirt", "/setblock 0 65 6 minecraft:stone", "sneak on", "break 0 65 5 north", "sneak off");
        // The dirt is no pickaxe block and stays, and the stone behind at z 6 is untouched. Eight
        // stones cost 8 durability.
        for (int x = -1; x <= 1; x++) for (int y = 64; y <= 66; y++) assertEquals(x == 1 && y == 66 ? "dirt" : "air", block(start, x, y, 5));
        assertEquals("stone", block(start, 0, 65, 6));
        assertEquals(8, alex.getInventory().getItem(1).getDamageValue());

        // Excavator: a sneak-dig on the ground takes the 3×3 of grass around it, and only soft terrain.
        start.run("slot 2", "/setblock -4 63 -4 minecraft:stone", "sneak on", "break -4 63 -5 up", "sneak off");
        for (int x = -5; x <= -3; x++) for (int z = -6; z <= -4; z++) {
            // The stone at -4 63 -4 stays; the eight grass blocks drop dirt.
            assertEquals(x == -4 && z == -4 ? "stone" : "air", block(start, x, 63, z));
            assertEquals("dirt", block(start, x, 62, z));
        }
        assertEquals(8, dropped(start, "dirt"));

        // Smelting: iron and gold ore drop ingots at 1 extra durability each; stone breaks as usual.
        start.run("slot 3", "/setblock 4 64 -4 minecraft:iron_ore", "/setblock 5 64 -4 minecraft:gold_ore",
                "/setblock 6 64 -4 minecraft:stone", "break 4 64 -4", "break 5 64 -4", "break 6 64 -4");
        for (int x = 4; x <= 6; x++) assertEquals("air", block(start, x, 64, -4));
        assertEquals(1, dropped(start, "iron_ingot"));
        assertEquals(1, dropped(start, "gold_ingot"));
        assertEquals(0, dropped(start, "raw_iron") + dropped(start, "raw_gold"));
        // Iron 2 and gold 2 (1 plus 1 extra each), and stone 1: 5 in all.
        assertEquals(5, alex.getInventory().getItem(3).getDamageValue());
        assertEquals(500, alex.getInventory().getItem(3).getMaxDamage()); // the declared durability, not iron's 250

        // Ender pick: +1 block reach while held, 4.5 to 5.5.
        start.run("slot 4", "/tick step 10");
        assertEquals(5.5, alex.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-6);

        // Ender pick: the drop lands in the inventory, nothing falls.
        int stoneOnGround = dropped(start, "stone");
        start.run("slot 4", "/setblock -4 64 4 minecraft:stone", "break -4 64 4");
        assertEquals("air", block(start, -4, 64, 4));
        assertEquals(stoneOnGround, dropped(start, "stone"));
        assertEquals(1, count(alex, "stone"));
    }

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** Five blocks from the centre (dx, dz across) or from the bottom (dy up). */
    private static List<BlockPos> row(int x, int y, int z, int dx, int dy, int dz) {
        List<BlockPos> out = new ArrayList<>();
        // A column climbs from the given spot; a row runs from -2 to +2 around it.
        for (int i = 0; i < 5; i++) out.add(dy == 1 ? at(x, y + i, z) : at(x + dx * (i - 2), y, z + dz * (i - 2)));
        return out;
    }

    private static List<BlockPos> square(boolean wall) {
        List<BlockPos> out = new ArrayList<>();
        // Wall: x -2..2, y 64..68 at z 3. Floor: x -2..2, z 1..5 at y 64, centred on z 3.
        for (int a = -2; a <= 2; a++) for (int b = 0; b < 5; b++) out.add(wall ? at(a, 64 + b, 3) : at(a, 64, 1 + b));
        return out;
    }

    /** Stone placed in the space in front of the player. */
    private static Set<BlockPos> stoneAround(FabricStart start) {
        Set<BlockPos> found = new HashSet<>();
        // This box covers every shape the brush can build from 0 64 3.
        for (BlockPos pos : BlockPos.betweenClosed(at(-4, 64, -1), at(4, 72, 9))) {
            if (block(start, pos).equals("stone")) found.add(pos.immutable());
        }
        return found;
    }

    private static int stored(ItemStack box) {
        // The list is sized to the box, and copyInto fills it from the stored contents; a box
        // without contents counts 0.
        NonNullList<ItemStack> items = NonNullList.withSize(BuildersBoxItem.CONTAINER_SIZE, ItemStack.EMPTY);
        box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        return items.stream().mapToInt(ItemStack::getCount).sum();
    }

    private static String block(FabricStart start, int x, int y, int z) {
        return block(start, at(x, y, z));
    }

    private static String block(FabricStart start, BlockPos pos) {
        Block block = start.player().level().getBlockState(pos).getBlock();
        return BuiltInRegistries.BLOCK.getKey(block).getPath();
    }

    private static Item item(String id) {
        // Vanilla ids only: the default namespace is assumed.
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    private static int dropped(FabricStart start, String id) {
        int total = 0;
        for (Entity entity : start.player().level().getAllEntities()) {
            if (entity instanceof ItemEntity drop && drop.getItem().is(item(id))) total += drop.getItem().getCount();
        }
        return total;
    }

    private static int count(ServerPlayer player, String id) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item(id))) total += stack.getCount();
        }
        return total;
    }
}
