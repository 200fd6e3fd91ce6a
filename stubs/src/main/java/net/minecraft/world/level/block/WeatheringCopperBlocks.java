// Stand-in for Minecraft's WeatheringCopperBlocks: only what evvaza calls.
package net.minecraft.world.level.block;

/** A copper block family; only its unaffected (unweathered) member exists in the stand-in. */
public record WeatheringCopperBlocks(Block unaffected) {
    public WeatheringCopperBlocks weathering() { return this; }
}
