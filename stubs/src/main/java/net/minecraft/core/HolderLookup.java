// Stand-in for Minecraft's HolderLookup: only what evvaza calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a provider may read; evvaza's providers read none. */
    interface Provider {
    }
}
