// Stand-in for Minecraft's KeyEvent: only what evvaza calls.
package net.minecraft.client.input;

/** A key pressed or released, by its code. */
public record KeyEvent(int key) {
}
