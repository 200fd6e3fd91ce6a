// Stand-in for Minecraft's RangeSelectItemModelProperty: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.numeric;

import com.google.gson.JsonObject;

/** A number property of the held item; writes its "property" (and any arguments) into the model json. */
public interface RangeSelectItemModelProperty {
    void write(JsonObject json);
}
