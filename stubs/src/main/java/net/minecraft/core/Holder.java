// Stand-in for Minecraft's Holder: only what evvaza calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    default String getRegisteredName() {
        return unwrapKey().map(key -> key.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        // Wraps the value in a keyless Reference, where the game makes a separate direct holder;
        // both report no key and no tags.
        return new Reference<>(null, value);
    }

    /** A registered value with its key and the tags it is bound to. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() { return value; }

        public ResourceKey<T> key() { return key; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public void bindTag(TagKey<T> tag) { tags.add(tag); }

        public Set<TagKey<T>> tags() { return tags; }

        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> ref && (key != null ? key.equals(ref.key) : value == ref.value);
        }

        @Override
        public int hashCode() { return key != null ? key.hashCode() : System.identityHashCode(value); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
