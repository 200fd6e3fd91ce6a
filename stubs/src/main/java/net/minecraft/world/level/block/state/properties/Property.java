// Stand-in for Minecraft's Property: only what evvaza calls.
package net.minecraft.world.level.block.state.properties;

/** A named value a block state carries, such as a piston's facing. */
public record Property<T>(String name, Class<T> type) {
}
