// Stand-in for Minecraft's ItemModel: only what evvaza calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;

public interface ItemModel {
    /** A model tree as an item definition file (assets/<ns>/items/<id>.json) holds it under "model". */
    @FunctionalInterface
    interface Unbaked {
        JsonObject toJson();
    }
}
