/*
 * Draws rows of small square pips above the hotbar, one group for each school whose capacity in
 * the last stored SoulSyncPayload is above zero. setState stores the payload that render reads,
 * and reset clears it so nothing is drawn until the next setState. The group for the school of the
 * held tome moves to the front. Groups wrap into centred rows that stack upward 11 pixels apart.
 * Pips below a school's charged count are filled with its colour, and the rest are dark with a
 * coloured bar.
 */
package dev.evvaza.client;

import dev.evvaza.client.gui.SpellRadialScreen;
import dev.evvaza.client.gui.WeaveJournalScreen;
import dev.evvaza.magic.School;
import dev.evvaza.network.SoulSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;

public final class SoulHud {

    /**
     * Written by setState and reset and read by render; volatile so a write on another thread is
     * visible to the render thread.
     */
    private static volatile SoulSyncPayload state;

    public static void setState(SoulSyncPayload payload) {
        state = payload;
    }

    public static void reset() {
        state = null;
    }

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.gui.hud.isHidden()) return;
        if (minecraft.gui.screen() instanceof BookViewScreen) return;
        if (minecraft.gui.screen() instanceof SpellRadialScreen) return;
        if (minecraft.gui.screen() instanceof WeaveJournalScreen) return;
        // The volatile field is read once, so every lookup in this frame uses the same payload
        // even if setState or reset runs meanwhile.
        var snapshot = state;
        if (snapshot == null) return;

        List<School> active = new ArrayList<>();
        // The main hand wins; the off hand is checked only when the main hand holds no tome.
        School heldSchool = School.fromTome(minecraft.player.getMainHandItem());
        if (heldSchool == null) heldSchool = School.fromTome(minecraft.player.getOffhandItem());

        for (School school : School.values()) {
            // Capacity bytes are read unsigned (0 to 255), and a school with zero capacity gets no
            // group at all.
            if (Byte.toUnsignedInt(snapshot.capacities()[school.ordinal()]) > 0) active.add(school);
        }
        if (active.isEmpty()) return;
        
        // Move the held school to the front of the list
        if (heldSchool != null && active.remove(heldSchool)) {
            active.addFirst(heldSchool);
        }

        // Rows may be as wide as the GUI width minus 16, but never less than 60; a 50-pixel GUI
        // still allows 60.
        int maxWidth = Math.max(60, graphics.guiWidth() - 16);
        List<List<School>> rows = new ArrayList<>();
        List<School> row = new ArrayList<>();
        int used = 0;

        for (School school : active) {
            // Each pip is 6 pixels plus a 1-pixel gap, and each group ends with a 5-pixel gap, so
            // capacity 3 takes 3*7+5 = 26.
            int width = Byte.toUnsignedInt(snapshot.capacities()[school.ordinal()]) * 7 + 5;
            // The row.isEmpty check puts a group wider than maxWidth alone on its own row instead
            // of starting an empty row.
            if (!row.isEmpty() && used + width > maxWidth) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0;
            }
            row.add(school);
            used += width;
        }
        if (!row.isEmpty()) rows.add(row);

        for (int r = 0; r < rows.size(); r++) {
            row = rows.get(r);
            int width = 0;
            // The width includes the trailing 5-pixel gap of the last group, so a row sits 2
            // pixels left of true centre.
            for (School school : row) width += Byte.toUnsignedInt(snapshot.capacities()[school.ordinal()]) * 7 + 5;
            int x = graphics.guiWidth() / 2 - width / 2;
            // Row 0 is lowest, at 83 pixels above the bottom, and each later row sits 11 pixels
            // higher.
            int y = graphics.guiHeight() - 83 - r * 11;
            
            for (School school : row) {
                int index = school.ordinal();
                int capacity = Byte.toUnsignedInt(snapshot.capacities()[index]);
                for (int slot = 0; slot < capacity; slot++) {
                    int px = x + slot * 7;
                    // Slots 0 up to charged-1 are full, so charged 2 of capacity 4 fills the first
                    // two pips.
                    boolean full = slot < Byte.toUnsignedInt(snapshot.charged()[index]);
                    graphics.fill(px, y, px + 6, y + 6, 0xCC111111);
                    graphics.fill(px + 1, y + 1, px + 5, y + 5, full ? school.color() : 0xFF28232D);
                    // Empty pips get a 1-pixel coloured line across their middle so the school
                    // stays recognisable.
                    if (!full) graphics.fill(px + 1, y + 3, px + 5, y + 4, school.color());
                }
                x += capacity * 7 + 5;
            }
        }
    }

    private SoulHud() {}
}
