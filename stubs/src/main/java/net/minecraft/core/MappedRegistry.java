// Stand-in for Minecraft's MappedRegistry: only what evvaza calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (byId.containsKey(entryKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), holder);
        // A value registered a second time just takes the newer key here; the game also refuses a
        // duplicate value, not only a duplicate key.
        byValue.put(value, holder);
        return holder;
    }

    public void freeze() { frozen = true; }

    public boolean isFrozen() { return frozen; }

    /** Lookup used while entries are still being registered. */
    public HolderGetter<T> createRegistrationLookup() {
        if (frozen) throw new IllegalStateException("Registry is already frozen");
        return this::get;
    }

    public void bindTag(TagKey<T> tag, Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder != null) holder.bindTag(tag);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.identifier()));
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Holder.Reference<T> holderOrThrow(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalStateException("Unregistered value " + value);
        return holder;
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }

    @Override
    @SuppressWarnings("unchecked")
    public Stream<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return byId.values().stream().filter(h -> h.is(tag)).map(h -> (Holder<T>) h);
    }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }
}
