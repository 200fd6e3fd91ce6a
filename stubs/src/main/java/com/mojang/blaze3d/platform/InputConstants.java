// Stand-in for Minecraft's InputConstants: only what evvaza calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** A key by its code. */
    public record Key(int getValue) {
    }

    private InputConstants() {
    }
}
