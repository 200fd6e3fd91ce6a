// Stand-in for Minecraft's ConditionalItemModelProperty: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.conditional;

import com.google.gson.JsonObject;

/** A true/false property of the held item; writes its "property" (and any arguments) into the model json. */
@FunctionalInterface
public interface ConditionalItemModelProperty {
    void write(JsonObject json);
}
