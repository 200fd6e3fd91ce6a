/*
 * Boots the Fabric client and its server in one process, gives Alex the tome, favor and a
 * seen-lore tag, and steps 100 ticks. Each test then drives keys, mouse moves and console commands
 * through the client console and asserts on the printed lines. Every run call returns only the
 * output of its own lines. The held item's page is read on the server's player object, and the
 * pips helper counts the fills the HUD drew.
 */
package dev.evvaza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.content.EvvazaContent;
import dev.evvaza.gameplay.PotionCoatingEngine;
import dev.evvaza.magic.School;
import dev.evvaza.magic.TomeData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricClientMain;
import net.minecraft.client.StandInClientConsole;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Fabric client start (run with -Devvaza.side=client): Alex holds the Water Tome with favor 5
 * (pages I-II, two souls); each screen and the HUD are read as the text and fills they draw.
 */
class ClientScreensTest {
    @TempDir
    Path world;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInClientConsole client;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        client = FabricClientMain.start(world, "Alex", new PrintStream(out, true, StandardCharsets.UTF_8));
        // The server's player object; page and coating checks read its held stack directly rather
        // than any client copy.
        alex = client.server().current();
        run("/give evvaza:water_tome", "/tag @s add evvaza:favor:water:5", "/tag @s add evvaza:lore_seen:fire_slow_heat", "/tick step 100");
    }

    @AfterEach
    void stop() {
        // Ends the server started in start; each test gets a fresh JUnit temp directory, so no
        // world state carries over between tests.
        run("/stop");
    }

    @Test
    void wheelListsPagesAndSelects() {
        assertTrue(run("key alt").contains("[client] screen opened: Selection Wheel"));
        // A mouse line with only two numbers moves the pointer without clicking. Each expected
        // text must then match a whole printed screen line, since the check appends a newline.
        String wheel = run("mouse 258 146", "screen");
        for (String text : new String[] {"Water Tome", "I", "Water Jet", "III | ★ II", "Geyser | Tidal Wa.", "Locked | Active", "Tidal Wave • Active"}) {
            assertTrue(wheel.contains("[screen] " + text + "\n"), text + " in\n" + wheel);
        }
        // Page I by a click on its sector (top), page II by the number key 2.
        String chosen = run("mouse 213 70 0");
        assertTrue(chosen.contains("[Alex actionbar] Water • Water Jet") && chosen.contains("screen closed"), chosen);
        // TomeData.page reads the selected page from the held stack, so 1 here confirms the click
        // reached the server.
        assertEquals(1, TomeData.page(alex.getMainHandItem()));
        String key2 = run("key alt", "key 2");
        assertTrue(key2.contains("[Alex actionbar] Water • Tidal Wave"), key2);
        assertEquals(2, TomeData.page(alex.getMainHandItem()));
        // A locked page (III) sends nothing and keeps the wheel open.
        String locked = run("key alt", "mouse 168 146 0");
        assertTrue(locked.contains("Selection Wheel") && !locked.contains("actionbar") && !locked.contains("closed"), locked);
        assertTrue(run("key esc").contains("screen closed"));
    }

    @Test
    void builderWheelTakesNumberKeysFourToSix() {
        run("slot 1", "/give evvaza:builders_tool", "key alt");
        String z = run("key 90"); // Z is no number key
        assertTrue(!z.contains("actionbar") && !z.contains("closed"), z);
        // A single number key both picks the Slope mode and closes the wheel.
        String key5 = run("key 5");
        assertTrue(key5.contains("[Alex actionbar] Builder's Brush • Slope") && key5.contains("screen closed"), key5);
    }

    @Test
    void hudShowsSoulsLeft() {
        assertEquals(2, pips(true));
        run("bind key.evvaza.instant_spell_1 59", "key 59"); // instant cast of page I
        assertEquals(1, TomeData.page(alex.getMainHandItem()));
        // The instant cast spent one of the two souls: one full pip and one empty pip remain.
        assertEquals(1, pips(true));
        assertEquals(1, pips(false));
        assertTrue(run("key h").contains("Weave Journal"));
        assertEquals(0, pips(true) + pips(false), "hidden under the journal");
    }

    @Test
    void journalTabsShowServerData() {
        String quests = run("key h", "mouse 215 177 0", "screen"); // the Water dot
        assertTrue(quests.contains("[screen] [*Quests*] | [Compendium] | [Lore] | [Spells]"), quests);
        assertTrue(quests.contains("✦ Water School ✦") && quests.contains("Status: Tome Level II • Trial 7/12"), quests);
        assertTrue(!quests.contains("All commissions complete"), quests); // mastery comes at favor 11

        String compendium = run("mouse 187 10 0", "screen");
        int total = EvvazaContent.all().size();
        // One entry known out of every registered content entry.
        assertTrue(compendium.contains("[screen] Weave Compendium | 1/" + total), compendium);
        // (total + 3) / 4 is total divided by four, rounded up, so four entries fit on each page;
        // for 10 entries, (10 + 3) / 4 = 3 pages.
        assertTrue(compendium.contains("??? Unknown") && compendium.contains("1/" + (total + 3) / 4 + " | Next >"), compendium);
        assertTrue(run("mouse 300 178 0", "screen").contains("< Prev | 2/" + (total + 3) / 4 + " | Next >"));

        String lore = run("mouse 247 10 0", "screen");
        assertTrue(lore.contains("[screen] Discovered Lore") && lore.contains("[screen] • "), lore);
        String article = run("mouse 150 40 0", "screen");
        assertTrue(article.contains("↩ Back") && article.contains("Page 1/"), article);

        String spells = run("mouse 303 10 0", "screen");
        assertTrue(spells.contains("I. Water Jet\n") && spells.contains("II. Tidal Wave\n") && spells.contains("III. Geyser (Locked)"), spells);
        assertTrue(spells.contains("1 Soul • Cooldown: "), spells);
        // Reopened, the journal is on the tab it was left on.
        assertTrue(run("key esc", "key h", "screen").contains("[*Spells*]"));
    }

    @Test
    void altHTriggersTheHorde() {
        // Alt is held across the h press, so h acts as Alt+H instead of opening the journal. The
        // selected slot holds no tome, which is why the client prints "No Tome Equipped".
        String out = run("slot 1", "key alt down", "key h", "key alt up");
        assertTrue(out.contains("[Alex client actionbar] No Tome Equipped"), out);
        assertTrue(out.contains("[Alex chat] You do not have any pending horde trials"), out);
    }

    @Test
    void tooltipShowsCoating() {
        run("slot 1", "/give minecraft:iron_sword");
        // The coating is stamped with the current game time. 199 ticks later, 18000 − 199 = 17801
        // ticks, about 890 s, are left, which the tooltip shows as 14m 50s.
        PotionCoatingEngine.applyCoating(alex.getMainHandItem(), "minecraft:poison", "Poison", alex.level().getGameTime());
        run("/tick step 199");
        String tooltip = run("tooltip");
        assertTrue(tooltip.contains("[tooltip] Coated: Poison (14m 50s)"), tooltip);
    }

    @Test
    void brushShowsPreview() {
        run("/setblock 3 63 3 minecraft:stone");
        // With no brush held, the outline is only the targeted block. With the brush, five more
        // boxes one layer up, from x = 5 down to x = 1, form the preview.
        assertTrue(run("outline 3 63 3 up").contains("[outline] 1 boxes around 3 63 3: (3 63 3)"));
        run("slot 1", "/give evvaza:builders_tool");
        String outline = run("outline 3 63 3 up");
        assertTrue(outline.contains("[outline] 6 boxes around 3 63 3: (3 63 3) (5 64 3) (4 64 3) (3 64 3) (2 64 3) (1 64 3)"), outline);
    }

    @Test
    void heldItemsGiveParticles() {
        run("slot 1", "/give evvaza:vampire_blade", "particles", "/tick step 120"); // a check every 12 ticks, 65 % each
        // 120 ticks give 10 checks at 65 % each, so the chance that none of them spawns particles
        // is 0.35^10, about 0.003 %.
        assertTrue(run("particles").contains("[particles] minecraft:"));
    }

    /** The filled (or empty) Water pips the HUD draws. */
    private int pips(boolean full) {
        GuiGraphicsExtractor hud = client.hud();
        // Full pips use the school's color and empty pips a fixed ARGB value; only the chosen
        // color is counted.
        int color = full ? School.WATER.color() : 0xFF28232D;
        // Only 4x4 fills that are not text are counted, so other HUD shapes in the same color do
        // not change the result.
        return (int) hud.drawn().stream().filter(d -> !d.isText() && d.w() == 4 && d.h() == 4 && d.color() == color).count();
    }

    private String run(String... lines) {
        // Same slicing as FabricStart.run: output printed before these lines is skipped, including
        // the startup commands from start.
        int from = out.size();
        for (String line : lines) client.handle(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }
}
