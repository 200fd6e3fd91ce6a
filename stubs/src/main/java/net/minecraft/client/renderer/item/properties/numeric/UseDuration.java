// Stand-in for Minecraft's UseDuration: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.numeric;

import com.google.gson.JsonObject;

/** Ticks the item has been used (or, with remaining, ticks left). */
public record UseDuration(boolean remaining) implements RangeSelectItemModelProperty {
    @Override
    public void write(JsonObject json) {
        json.addProperty("property", "minecraft:use_duration");
        json.addProperty("remaining", remaining);
    }
}
