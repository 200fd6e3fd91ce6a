// Stand-in for Minecraft's Biome: only what evvaza calls.
package net.minecraft.world.level.biome;

/** A biome; only whether rain falls in it matters here. */
public record Biome(boolean hasPrecipitation) {
}
