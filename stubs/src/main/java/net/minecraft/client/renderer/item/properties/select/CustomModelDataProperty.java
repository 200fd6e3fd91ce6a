// Stand-in for Minecraft's CustomModelDataProperty: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.select;

import com.google.gson.JsonObject;

/** The string at index of the stack's custom model data. */
public record CustomModelDataProperty(int index) implements SelectItemModelProperty<String> {
    @Override
    public void write(JsonObject json) {
        json.addProperty("property", "minecraft:custom_model_data");
        json.addProperty("index", index);
    }
}
