// Stand-in for Minecraft's EntityTypeTags: only what evvaza calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

/** Vanilla entity type tags; EntityTypes binds its types to them. */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");
    public static final TagKey<EntityType<?>> ILLAGER = create("illager");

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }

    private EntityTypeTags() {
    }
}
