// Stand-in for Minecraft's InputConstants: only what evvaza calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** A key by its code. */
    public record Key(int getValue) {
    }

    public static final Key UNKNOWN = new Key(-1);
    /** Stand-in only: the keys held down now, set by the client host. */
    private static final java.util.Set<Integer> DOWN = new java.util.HashSet<>();

    /**
     * Unlike Minecraft, answers only from setKeyDown.
     */
    public static boolean isKeyDown(int key) { return DOWN.contains(key); }

    /** Stand-in only: the client host presses or releases a key. */
    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }

    private InputConstants() {
    }
}
