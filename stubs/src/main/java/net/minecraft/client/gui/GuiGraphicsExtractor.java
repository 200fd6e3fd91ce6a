// Stand-in for Minecraft's GuiGraphicsExtractor: only what evvaza calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Records what a screen or HUD draws (texts, items, fills), so it can be printed. */
public class GuiGraphicsExtractor {
    /** One drawn thing: text (or an item's name) at x, y, or a fill of w x h. */
    public record Drawn(int x, int y, int w, int h, int color, String text) {
        public boolean isText() { return text != null; }

        @Override
        public String toString() {
            return isText() ? text : String.format("fill %d,%d %dx%d #%08X", x, y, w, h, color);
        }
    }

    private final int width, height;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(x, y, font.width(text), font.lineHeight, color, text));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Breaks the text into lines at spaces so each fits the width. */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        StringBuilder line = new StringBuilder();
        // Breaks only at spaces, so a word wider than the width stays whole; Minecraft's wrapping
        // also cuts such words.
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && font.width(line + " " + word) > width) {
                text(font, line.toString(), x, y, color, false);
                y += font.lineHeight;
                line.setLength(0);
            }
            if (!line.isEmpty()) line.append(' ');
            line.append(word);
        }
        if (!line.isEmpty()) text(font, line.toString(), x, y, color, false);
    }

    /** An item icon: recorded as "[item name]". */
    public void fakeItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn(x, y, 16, 16, 0, "[" + stack.getHoverName().getString() + "]"));
    }

    public List<Drawn> drawn() { return drawn; }

    /** The texts, top to bottom then left to right, one row per line ("a | b" when they share a row). */
    public List<String> textLines() {
        List<Drawn> texts = new ArrayList<>(drawn.stream().filter(Drawn::isText).toList());
        texts.sort(Comparator.comparingInt(Drawn::y).thenComparingInt(Drawn::x));
        List<String> lines = new ArrayList<>();
        int lastY = Integer.MIN_VALUE;
        for (Drawn d : texts) {
            if (d.y() == lastY) lines.set(lines.size() - 1, lines.getLast() + " | " + d.text());
            else lines.add(d.text());
            lastY = d.y();
        }
        return lines;
    }
}
