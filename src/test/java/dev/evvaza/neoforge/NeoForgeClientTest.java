package dev.evvaza.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.magic.School;
import dev.evvaza.magic.TomeData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.StandInClientConsole;
import net.neoforged.fml.loading.NeoForgeClientMain;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge client start (run with -Devvaza.side=client): Alex holds the Water Tome with favor 5 (pages I-II, two souls). */
class NeoForgeClientTest {
    @TempDir
    Path world;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInClientConsole client;

    @Test
    void wheelSelectsAndHudShowsSouls() {
        client = NeoForgeClientMain.start(world, "Alex", new PrintStream(out, true, StandardCharsets.UTF_8));
        run("/give evvaza:water_tome", "/tag @s add evvaza:favor:water:5", "/tick step 100");
        assertTrue(run("key alt").contains("[client] screen opened: Selection Wheel"));
        // Page II by a click on its sector: spell_select goes to the server, which answers on the action bar.
        String chosen = run("mouse 258 146 0");
        assertTrue(chosen.contains("[Alex actionbar] Water • Tidal Wave") && chosen.contains("[client] screen closed"), chosen);
        // The chosen page is stored on the tome itself.
        assertEquals(2, TomeData.page(client.server().current().getMainHandItem()));
        // Two full pips: both souls are ready.
        assertEquals(2, pips(true));
        run("bind key.evvaza.instant_spell_1 59", "key 59"); // instant cast of page I
        // The cast spent one soul, so one pip is full and one is empty.
        assertEquals(1, pips(true));
        assertEquals(1, pips(false));
        run("/stop");
    }

    /** The filled (or empty) Water pips the HUD's soul layer draws. */
    private int pips(boolean full) {
        // Empty pips are drawn in this fixed dark colour.
        int color = full ? School.WATER.color() : 0xFF28232D;
        return (int) client.hud().drawn().stream().filter(d -> !d.isText() && d.w() == 4 && d.h() == 4 && d.color() == color).count();
    }

    private String run(String... lines) {
        // Only output after this offset is returned, so each call shows what its own lines
        // printed.
        int from = out.size();
        for (String line : lines) client.handle(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }
}
