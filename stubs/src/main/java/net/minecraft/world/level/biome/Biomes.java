// Stand-in for Minecraft's Biomes: only what evvaza calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The default biome of each dimension, as holders with their keys. */
public final class Biomes {
    /**
     * These are holders here, while Minecraft's Biomes holds resource keys.
     */
    public static final Holder<Biome> PLAINS = biome("plains", true);
    public static final Holder<Biome> NETHER_WASTES = biome("nether_wastes", false);
    public static final Holder<Biome> THE_END = biome("the_end", false);

    private static Holder<Biome> biome(String name, boolean rain) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)), new Biome(rain));
    }

    private Biomes() {
    }
}
