// Stand-in for Minecraft's ModelTemplate: only what evvaza calls.
package net.minecraft.client.data.models.model;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;

/** A model that names its parent and fills in textures. */
public final class ModelTemplate {
    private final Identifier parent;

    ModelTemplate(Identifier parent) {
        this.parent = parent;
    }

    /** Hands {"parent": ..., "textures": {...}} to output under id and returns id. */
    public Identifier create(Identifier id, TextureMapping textures, BiConsumer<Identifier, JsonObject> output) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", parent.toString());
        json.add("textures", textures.toJson());
        output.accept(id, json);
        return id;
    }
}
