// Stand-in for Minecraft's BlockModelGenerators: only what evvaza calls.
package net.minecraft.client.data.models;

/** Block state and block model output; evvaza generates none. */
public final class BlockModelGenerators {
}
