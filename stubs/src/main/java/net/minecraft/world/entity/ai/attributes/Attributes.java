// Stand-in for Minecraft's Attributes: only what evvaza calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla attributes with their default values and ranges. */
public final class Attributes {
    /**
     * Holds only a few of the vanilla attributes, with vanilla defaults and ranges, in a registry
     * of its own rather than the game's built-in attribute registry, so byId gives null for any id
     * not registered here.
     */
    private static final ResourceKey<Registry<Attribute>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("attribute"));
    static final MappedRegistry<Attribute> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MAX_ABSORPTION = register("max_absorption", 0.0, 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> JUMP_STRENGTH = register("jump_strength", 0.42, 0.0, 32.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("block_interaction_range", 4.5, 0.0, 64.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("entity_interaction_range", 3.0, 0.0, 64.0);
    public static final Holder<Attribute> SUBMERGED_MINING_SPEED = register("submerged_mining_speed", 0.2, 0.0, 20.0);

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return REGISTRY.register(ResourceKey.create(REGISTRY_KEY, Identifier.withDefaultNamespace(name)),
                new Attribute("attribute.name." + name, defaultValue, min, max));
    }

    /** The attribute saved under the given id, or null. */
    public static Holder<Attribute> byId(Identifier id) { return REGISTRY.get(id).orElse(null); }

    private Attributes() {
    }
}
