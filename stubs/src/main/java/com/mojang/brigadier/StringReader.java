// Stand-in for Brigadier's StringReader: only what evvaza calls.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() { return cursor < string.length(); }

    public int getCursor() { return cursor; }

    public void skipWhitespace() {
        while (canRead() && string.charAt(cursor) == ' ') cursor++;
    }

    /** The next run of characters up to a space. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String getRemaining() { return string.substring(cursor); }

    public void setCursor(int cursor) { this.cursor = cursor; }
}
