// Stand-in for Minecraft's LevelRenderState: only what evvaza calls.
package net.minecraft.client.renderer.state.level;

/** What a frame draws of the level; here only the block outline. */
public class LevelRenderState {
    public BlockOutlineRenderState blockOutlineRenderState;
}
