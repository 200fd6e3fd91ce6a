// Stand-in for Minecraft's Style: only what evvaza calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style withColor(int rgb) { return new Style(rgb, bold, italic); }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return new Style(format.getColor(), bold, italic);
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (format == ChatFormatting.ITALIC) return new Style(color, bold, true);
        // Other formats are ignored, unlike Minecraft.
        return this;
    }
}
