// Stand-in for Minecraft's DeltaTracker: only what evvaza calls.
package net.minecraft.client;

/** The partial tick of a frame; evvaza reads none of it. */
public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
