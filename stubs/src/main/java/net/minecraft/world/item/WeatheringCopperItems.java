// Stand-in for Minecraft's WeatheringCopperItems: only what evvaza calls.
package net.minecraft.world.item;

/** The copper family of an item; the stand-in knows only its unaffected form. */
public record WeatheringCopperItems(Item unaffected) {
    public WeatheringCopperItems weathering() { return this; }
}
