// Stand-in for Minecraft's RegistryAccess: only what evvaza calls.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.DataPackResources;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/** The server's registries: the built-in ones plus those filled from data packs. */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        add(BuiltInRegistries.BLOCK);
        add(BuiltInRegistries.ITEM);
        add(BuiltInRegistries.ENTITY_TYPE);
        add(BuiltInRegistries.MOB_EFFECT);
        add(BuiltInRegistries.POTION);
        add(BuiltInRegistries.VILLAGER_PROFESSION);
        add(BuiltInRegistries.VILLAGER_TYPE);
        add(BuiltInRegistries.POINT_OF_INTEREST_TYPE);
        add(BuiltInRegistries.FLUID);
        bindTags(BuiltInRegistries.ITEM, "item");
        bindTags(BuiltInRegistries.BLOCK, "block");
        bindTags(BuiltInRegistries.ENTITY_TYPE, "entity_type");
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        // Vanilla's own enchantment that the mod looks up by id.
        enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("fire_aspect")),
                new Enchantment(Component.translatable("enchantment.minecraft.fire_aspect"), TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("enchantable/fire_aspect")), null, 2, 2, Map.of()));
        DataPackResources.list("enchantment").forEach((id, json) -> enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id), enchantment(json.getAsJsonObject())));
        add(enchantments);
    }

    /** An enchantment from its data pack JSON: description, supported (and primary) item tags, weight, max level. */
    private static Enchantment enchantment(JsonObject json) {
        JsonElement description = json.get("description");
        // Only a plain string or an object with "translate" is read; the game accepts any text
        // component form.
        Component text = description.isJsonObject() && description.getAsJsonObject().has("translate")
                ? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                : Component.literal(description.getAsString());
        // Slots, anvil cost, level costs, effects and exclusive set are not read here, and effects
        // stay empty; the game decodes them all.
        return new Enchantment(text, itemTag(json.get("supported_items").getAsString()),
                json.has("primary_items") ? itemTag(json.get("primary_items").getAsString()) : null,
                json.get("weight").getAsInt(), json.get("max_level").getAsInt(), Map.of());
    }

    private static TagKey<Item> itemTag(String text) {
        // A plain item id, which the game reads as that one item, becomes a tag of that name here.
        return TagKey.create(Registries.ITEM, Identifier.parse(text.startsWith("#") ? text.substring(1) : text));
    }

    /** Binds the data packs' tags (data/<ns>/tags/<folder>/...) to the registry's holders; "#tag" entries nest. */
    private static <T> void bindTags(MappedRegistry<T> registry, String folder) {
        Map<Identifier, JsonElement> tags = DataPackResources.list("tags/" + folder);
        for (Identifier tag : tags.keySet()) {
            for (Identifier member : members(registry, tags, tag, new HashSet<>())) registry.bindTag(TagKey.create(registry.key(), tag), member);
        }
    }

    private static <T> Set<Identifier> members(MappedRegistry<T> registry, Map<Identifier, JsonElement> tags, Identifier tag, Set<Identifier> seen) {
        Set<Identifier> out = new HashSet<>();
        if (!seen.add(tag)) return out;
        // A tag no data pack defines is one of the game's own, bound in code (e.g. minecraft:leaves).
        if (!tags.containsKey(tag)) {
            registry.getTagOrEmpty(TagKey.create(registry.key(), tag)).forEach(holder -> out.add(registry.getKey(holder.value())));
            return out;
        }
        for (JsonElement value : tags.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            // The "required" flag is ignored; the game fails a tag that misses a required entry.
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) out.addAll(members(registry, tags, Identifier.parse(id.substring(1)), seen));
            else out.add(Identifier.parse(id));
        }
        return out;
    }

    public void add(Registry<?> registry) { registries.put(registry.key(), registry); }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
