// Stand-in for Minecraft's BlockOutlineRenderState: only what evvaza calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The outline drawn around the targeted block: its position and shape (relative to it). */
public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, boolean highContrast, VoxelShape shape) {
}
