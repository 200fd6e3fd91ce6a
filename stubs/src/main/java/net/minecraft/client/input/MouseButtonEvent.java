// Stand-in for Minecraft's MouseButtonEvent: only what evvaza calls.
package net.minecraft.client.input;

/** A mouse button pressed at a GUI position. */
public record MouseButtonEvent(double x, double y, int button) {
}
