// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent: only what evvaza calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

/** Posted while the frame's block outline is extracted; listeners may replace the outline state. */
public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final HitResult hitResult;

    public ExtractBlockOutlineRenderStateEvent(LevelRenderState levelRenderState, HitResult hitResult) {
        this.levelRenderState = levelRenderState;
        this.hitResult = hitResult;
    }

    public LevelRenderState getLevelRenderState() { return levelRenderState; }

    public HitResult getHitResult() { return hitResult; }
}
