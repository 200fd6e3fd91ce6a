// Stand-in for Fabric API's LevelExtractionEvents: only what evvaza calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.HitResult;

public final class LevelExtractionEvents {
    public static final Event<AfterBlockOutline> AFTER_BLOCK_OUTLINE_EXTRACTION = new Event<>(listeners -> (context, hit) -> {
        for (AfterBlockOutline listener : listeners) listener.afterBlockOutlineExtraction(context, hit);
    });

    /** What the level extraction has built so far. */
    public interface Context {
        LevelRenderState levelState();
    }

    @FunctionalInterface
    public interface AfterBlockOutline {
        void afterBlockOutlineExtraction(Context context, HitResult hitResult);
    }

    private LevelExtractionEvents() {
    }
}
