// Stand-in for Minecraft's EntityType: only what evvaza calls.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/** A kind of entity: how to make one, its size and whether fire hurts it. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width, height;
    private final boolean fireImmune;

    public EntityType(EntityFactory<T> factory, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    /** A new entity of this type in the level, not yet added to it; null for types that cannot be made. */
    public T create(Level level, EntitySpawnReason reason) {
        // No feature-flag check here; Minecraft also gives null for a type disabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public boolean fireImmune() { return fireImmune; }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.holderOrThrow(this);
    }

    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    public static Identifier getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    /** The translated name, falling back to the id's words ("zombified_piglin" → "Zombified Piglin"). */
    public Component getDescription() {
        StringBuilder fallback = new StringBuilder();
        for (String word : getKey(this).getPath().split("_")) {
            if (!fallback.isEmpty()) fallback.append(' ');
            fallback.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // Minecraft's description is plainly translatable, with no such fallback.
        return Component.translatableWithFallback(getDescriptionId(), fallback.toString());
    }

    /** The loot table killed entities of this type drop from: entities/&lt;path&gt;. */
    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        Identifier id = getKey(this);
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    @Override
    public String toString() { return "EntityType[" + getKey(this) + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
