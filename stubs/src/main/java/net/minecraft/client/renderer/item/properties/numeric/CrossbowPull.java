// Stand-in for Minecraft's CrossbowPull: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.numeric;

import com.google.gson.JsonObject;

/** How far a crossbow is drawn, 1.0 when fully charged. */
public record CrossbowPull() implements RangeSelectItemModelProperty {
    @Override
    public void write(JsonObject json) {
        json.addProperty("property", "minecraft:crossbow/pull");
    }
}
