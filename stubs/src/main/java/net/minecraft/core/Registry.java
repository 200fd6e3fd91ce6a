// Stand-in for Minecraft's Registry: only what evvaza calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderGetter<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> get(Identifier id);

    T getValue(Identifier id);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(Identifier id);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> listElements();

    Stream<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    default Stream<T> stream() {
        return listElements().map(Holder::value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }
}
