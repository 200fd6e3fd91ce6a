// Stand-in for Minecraft's RegistryAccess: only what evvaza calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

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
    }

    public void add(Registry<?> registry) { registries.put(registry.key(), registry); }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
