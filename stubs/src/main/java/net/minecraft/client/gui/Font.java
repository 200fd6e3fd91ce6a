// Stand-in for Minecraft's Font: only what evvaza calls.
package net.minecraft.client.gui;

/** A font of narrow (2-5 px) and normal (6 px) characters, spacing included. */
public class Font {
    public final int lineHeight = 9;

    /**
     * Fixed table; Minecraft reads widths from the loaded font.
     */
    private static int width(int c) {
        if ("i!.,:;|'".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if ("tI[] ".indexOf(c) >= 0) return 4;
        if ("fk<>(){}*\"".indexOf(c) >= 0) return 5;
        return 6;
    }

    public int width(String text) { return text.codePoints().map(Font::width).sum(); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        int used = 0, end = 0;
        while (end < text.length()) {
            int c = text.codePointAt(end);
            if (used + width(c) > width) break;
            used += width(c);
            end += Character.charCount(c);
        }
        return text.substring(0, end);
    }
}
