// Stand-in for Minecraft's TextureMapping: only what evvaza calls.
package net.minecraft.client.data.models.model;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** A model's textures: slot name to texture id. */
public final class TextureMapping {
    private final Map<String, Identifier> slots = new TreeMap<>();

    public static TextureMapping layer0(Item item) {
        return layer0(getItemTexture(item));
    }

    public static TextureMapping layer0(Identifier texture) {
        TextureMapping mapping = new TextureMapping();
        mapping.slots.put("layer0", texture);
        return mapping;
    }

    /** <ns>:item/<path> of the item's registry id. */
    public static Identifier getItemTexture(Item item) {
        return getItemTexture(item, "");
    }

    public static Identifier getItemTexture(Item item, String suffix) {
        // A null or unregistered item throws here, while Minecraft's item registry is defaulted,
        // so its getKey gives the air id instead.
        Identifier id = item == null ? null : BuiltInRegistries.ITEM.getKey(item);
        if (id == null) throw new IllegalArgumentException("Unregistered item " + item);
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath() + suffix);
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        slots.forEach((slot, texture) -> json.addProperty(slot, texture.toString()));
        return json;
    }
}
