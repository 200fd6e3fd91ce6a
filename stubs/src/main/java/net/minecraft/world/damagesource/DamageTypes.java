// Stand-in for Minecraft's DamageTypes: only what evvaza calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/** The vanilla damage types, kept in their own registry with the vanilla tags the game reads bound. */
public final class DamageTypes {
    /**
     * A fixed registry filled once when the class loads, where Minecraft reads damage types from
     * the level's registry access, so data packs can add or change them.
     */
    static final MappedRegistry<DamageType> REGISTRY = new MappedRegistry<>(Registries.DAMAGE_TYPE);
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("fell_out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> TRIDENT = register("trident", "trident", 0.1F);
    public static final ResourceKey<DamageType> FIREBALL = register("fireball", "fireball", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);
    public static final ResourceKey<DamageType> ENDER_PEARL = register("ender_pearl", "fall", 0.0F);

    static {
        // Tag membership is set in code here, while Minecraft loads it from the damage type tag
        // files of data packs, which can add or remove entries.
        bind(DamageTypeTags.IS_FIRE, IN_FIRE, ON_FIRE, LAVA, FIREBALL);
        bind(DamageTypeTags.IS_FALL, FALL, ENDER_PEARL);
        bind(DamageTypeTags.IS_LIGHTNING, LIGHTNING_BOLT);
        bind(DamageTypeTags.IS_PROJECTILE, ARROW, TRIDENT, FIREBALL);
        bind(DamageTypeTags.IS_EXPLOSION, EXPLOSION, PLAYER_EXPLOSION, FIREBALL);
        bind(DamageTypeTags.IS_DROWNING, DROWN);
        bind(DamageTypeTags.IS_FREEZING, FREEZE);
        bind(DamageTypeTags.BYPASSES_INVULNERABILITY, FELL_OUT_OF_WORLD, GENERIC_KILL);
        bind(DamageTypeTags.BYPASSES_ARMOR, ON_FIRE, DROWN, FALL, FREEZE, MAGIC, INDIRECT_MAGIC, WITHER, FELL_OUT_OF_WORLD, GENERIC_KILL, ENDER_PEARL);
        bind(DamageTypeTags.BYPASSES_SHIELD, ON_FIRE, LAVA, DROWN, FALL, FREEZE, MAGIC, INDIRECT_MAGIC, WITHER, LIGHTNING_BOLT, FELL_OUT_OF_WORLD, GENERIC_KILL, ENDER_PEARL);
        bind(DamageTypeTags.BYPASSES_RESISTANCE, FELL_OUT_OF_WORLD, GENERIC_KILL);
        bind(DamageTypeTags.NO_KNOCKBACK, IN_FIRE, ON_FIRE, LAVA, DROWN, FALL, FREEZE, MAGIC, INDIRECT_MAGIC, WITHER, FELL_OUT_OF_WORLD, GENERIC_KILL, ENDER_PEARL);
    }

    /**
     * Keeps only the message id and exhaustion, where Minecraft's DamageType also holds difficulty
     * scaling, damage effects and a death message type.
     */
    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(REGISTRY, key, new DamageType(msgId, exhaustion));
        return key;
    }

    @SafeVarargs
    private static void bind(TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
        for (ResourceKey<DamageType> key : keys) REGISTRY.bindTag(tag, key.identifier());
    }

    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return REGISTRY.get(key).orElseThrow();
    }

    private DamageTypes() {
    }
}
