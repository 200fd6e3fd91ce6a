// Stand-in for Minecraft's ContextIntProvider: only what evvaza calls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.util.RandomSource;

/** A whole number drawn for a loot roll. */
public interface ContextIntProvider {
    int sample(RandomSource random);
}
