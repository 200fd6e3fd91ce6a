/*
 * Defines the twelve spell schools as a fixed table. Each constant carries a tag id, a one-letter
 * glyph, a packed color int, the registry path of its tome item and three spell pages. Static
 * lookups map item registry paths back to a school, accepting canonical tome ids and, for the
 * first six schools, older per-spell tome ids. legacyLevel recovers the spell tier those older ids
 * stood for. Per-constant switches supply display names, particles, habitat text and a reagent
 * item. Declaration order matters, since isExpansion and the ordinal-indexed arrays built by
 * SoulSystem.sync both depend on it.
 */
package dev.evvaza.magic;

import dev.evvaza.content.ElementalGear;
import dev.evvaza.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public enum School {
    FIRE("fire", "F", -1549782, "ember_tome", List.of(
            new Page("ember", "Ember", 20),
            new Page("fireball", "Fireball", 60),
            new Page("inferno", "Inferno", 140)
    )),
    ICE("ice", "I", -9053705, "frost_bolt_tome", List.of(
            new Page("frost_bolt", "Frost Bolt", 20),
            new Page("frost_nova", "Frost Nova", 60),
            new Page("glacial_prison", "Glacial Prison", 140)
    )),
    AIR("air", "A", -3149880, "gust_tome", List.of(
            new Page("gust", "Gust", 20),
            new Page("windstep", "Windstep", 60),
            new Page("cyclone", "Cyclone", 140)
    )),
    LIGHTNING("lightning", "L", -665790, "spark_tome", List.of(
            new Page("spark", "Spark", 20),
            new Page("chain_spark", "Chain Spark", 60),
            new Page("judgment", "Judgement", 140)
    )),
    SOUL("soul", "S", -14175312, "bone_wall_tome", List.of(
            new Page("gravecall", "Gravecall", 20),
            new Page("st_anger", "St. Anger", 60),
            new Page("soul_drain", "Soul Drain", 140)
    )),
    ENDER("ender", "E", -5219109, "blink_tome", List.of(
            new Page("blink", "Blink", 20),
            new Page("recall", "Recall", 60),
            new Page("rift", "Rift", 140)
    )),
    WATER("water", "W", -14123567, "water_tome", List.of(
            new Page("water_jet", "Water Jet", 20),
            new Page("tidal_wave", "Tidal Wave", 60),
            new Page("geyser", "Geyser", 140)
    )),
    EARTH("earth", "T", -5801406, "earth_tome", List.of(
            new Page("stone_shot", "Stone Shot", 20),
            new Page("stone_skin", "Stone Skin", 60),
            new Page("faultline", "Faultline", 140)
    )),
    SHADOW("shadow", "H", -11187869, "shadow_tome", List.of(
            new Page("umbral_bolt", "Umbral Bolt", 20),
            new Page("veil", "Veil", 60),
            new Page("eclipse", "Eclipse", 140)
    )),
    NATURE("nature", "N", -10115012, "nature_tome", List.of(
            new Page("thorn", "Verdant Draw", 80),
            new Page("entangle", "Entangle", 140),
            new Page("grove", "Grove", 140)
    )),
    LIGHT("light", "U", -5722, "light_tome", List.of(
            new Page("radiant_bolt", "Radiant Bolt", 20),
            new Page("aegis", "Aegis", 60),
            new Page("dawn", "Dawn", 140)
    )),
    CRYSTAL("crystal", "C", -2519859, "crystal_tome", List.of(
            new Page("crystal_shard", "Shard", 20),
            new Page("prism_seeds", "Prism Seeds", 60),
            new Page("resonance", "Resonance", 140)
    ));

    /**
     * Lowercase key used in player tag names, in byId, and to build the "<id>_charm" and
     * "<id>_scroll" lookups.
     */
    private final String id;
    /**
     * One letter per school, not always the id's first letter: EARTH uses "T" and LIGHT uses "U".
     */
    private final String glyph;
    private final int color;
    /**
     * Registry path of the single tome item this school uses now; tome and fromTomeId look the
     * item up by it.
     */
    private final String canonicalTomeId;
    /**
     * Ordered by tier, so index 0 is level 1 and index 2 is level 3; page relies on exactly three
     * entries.
     */
    private final List<Page> pages;

    School(String id, String glyph, int color, String canonicalTomeId, List<Page> pages) {
        this.id = id;
        this.glyph = glyph;
        this.color = color;
        this.canonicalTomeId = canonicalTomeId;
        this.pages = pages;
    }

    public String id() {
        return id;
    }

    public String glyph() {
        return glyph;
    }

    public int color() {
        return color;
    }

    public String canonicalTomeId() {
        return canonicalTomeId;
    }

    public List<Page> pages() {
        return pages;
    }

    public Page page(int level) {
        // Clamps the level to 1..3 before turning it into an index, so page(0) returns the first
        // page and page(7) the third instead of throwing.
        return pages.get(Math.max(1, Math.min(3, level)) - 1);
    }

    public ItemStack tome(int level) {
        // Always builds the canonical tome, never a legacy one. Level and selected page are both
        // set to the requested level, so tome(2) opens on the second spell.
        ItemStack stack = new ItemStack(ModItems.get(canonicalTomeId));
        TomeData.setLevel(stack, level);
        TomeData.setPage(stack, level);
        return stack;
    }

    /**
     * Linear search over the constants; an unknown or null id gives null rather than an exception.
     */
    public static School byId(String id) {
        for (School school : values()) {
            if (school.id.equals(id)) {
                return school;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty stack or for any item outside the "evvaza" namespace, even if its
     * path matches a tome id.
     */
    public static School fromTome(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("evvaza") ? fromTomeId(id.getPath()) : null;
    }

    public static School fromTomeId(String id) {
        // Canonical paths are matched first, so every school resolves here, including the six that
        // have no legacy names.
        for (School school : values()) {
            if (school.canonicalTomeId.equals(id)) {
                return school;
            }
        }
        // Older per-spell tome paths exist only for the first six schools, and each maps to the
        // school whose page it names. The switch throws on a null id.
        return switch (id) {
            case "ember_tome", "fireball_tome", "inferno_tome" -> FIRE;
            case "frost_bolt_tome", "frost_nova_tome", "glacial_prison_tome" -> ICE;
            case "gust_tome", "windstep_tome", "cyclone_tome" -> AIR;
            case "spark_tome", "chain_spark_tome", "judgment_tome" -> LIGHTNING;
            case "bone_wall_tome", "gravecall_tome", "soul_drain_tome" -> SOUL;
            case "blink_tome", "recall_tome", "rift_tome" -> ENDER;
            default -> null;
        };
    }

    /**
     * Returns the tier encoded by an older tome path: second-spell ids give 2, third-spell ids
     * give 3, and everything else gives 1, canonical or unknown. For example, "rift_tome" yields 3
     * and "blink_tome" yields 1.
     */
    public static int legacyLevel(String id) {
        return switch (id) {
            case "fireball_tome", "frost_nova_tome", "windstep_tome", "chain_spark_tome", "gravecall_tome", "recall_tome" -> 2;
            case "inferno_tome", "glacial_prison_tome", "cyclone_tome", "judgment_tome", "soul_drain_tome", "rift_tome" -> 3;
            default -> 1;
        };
    }

    public static boolean isLegacyTomeId(String id) {
        // A path counts as legacy when it resolves to a school but isn't that school's canonical
        // path. "fireball_tome" gives true; "ember_tome" and "water_tome" give false.
        School school = fromTomeId(id);
        return school != null && !school.canonicalTomeId.equals(id);
    }

    /**
     * Lookup order matters: gear entries win, then "<school>_charm" and "<school>_scroll" names,
     * then tome ids, then the fixed list of named items. Items outside the "evvaza" namespace
     * never belong to a school.
     */
    public static School equipmentSchool(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
        if (!namespace.equals("evvaza")) {
            return null;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // A null result means the path isn't a gear entry and falls through to the name checks.
        ElementalGear.Entry starter = ElementalGear.find(id);
        if (starter != null) {
            return starter.affinity();
        }
        for (School school : values()) {
            // Builds both names for each school, so "ice_charm" resolves to ICE here, while
            // "ocean_charm" resolves only through the switch below.
            if (id.equals(school.id + "_charm") || id.equals(school.id + "_scroll")) {
                return school;
            }
        }
        School tome = fromTomeId(id);
        if (tome != null) {
            return tome;
        }
        // Named items that carry no school prefix; "tempest_trident" is the only entry here for a
        // school declared after ENDER.
        return switch (id) {
            case "emberblade", "ember_chestplate", "flame_charm", "fire_scroll" -> FIRE;
            case "frostfang", "ocean_charm", "ice_scroll" -> ICE;
            case "gale_pike", "skybound_leggings", "ballista_crossbow", "rabbit_charm", "gale_bow", "air_scroll" -> AIR;
            case "ender_edge", "magnet_charm", "storm_crossbow", "storm_crown", "lightning_scroll" -> LIGHTNING;
            case "vampire_blade", "warden_plate", "soul_charm", "soul_scroll" -> SOUL;
            case "ender_pick", "ender_charm", "ender_scroll" -> ENDER;
            case "tempest_trident" -> WATER;
            default -> null;
        };
    }

    public String displayName() {
        // Uppercases only the first character, using Locale.ROOT so the result doesn't vary with
        // the system locale: "lightning" becomes "Lightning".
        return id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1);
    }

    public static int count() {
        // Equals the number of constants and sizes the per-school arrays that SoulSystem.sync
        // builds.
        return values().length;
    }

    public boolean isExpansion() {
        // True for WATER and every constant declared after it. Reordering the constants changes
        // which schools count here, and it also shifts the ordinal indices used in synced soul
        // data.
        return ordinal() >= 6;
    }

    public String translatedName(boolean spanish) {
        if (!spanish) {
            return displayName();
        }
        // There is no default branch, so the switch must cover every constant; a new school won't
        // compile until it gets a name here.
        return switch (this) {
            case FIRE -> "Fuego";
            case ICE -> "Hielo";
            case AIR -> "Aire";
            case LIGHTNING -> "Rayo";
            case SOUL -> "Alma";
            case ENDER -> "Ender";
            case WATER -> "Agua";
            case EARTH -> "Tierra";
            case SHADOW -> "Sombra";
            case NATURE -> "Naturaleza";
            case LIGHT -> "Luz";
            case CRYSTAL -> "Cristal";
        };
    }

    public ParticleOptions particle() {
        // EARTH and CRYSTAL build a new block particle option from a block's default state on each
        // call; the other schools return shared particle type constants.
        return switch (this) {
            case FIRE -> ParticleTypes.FLAME;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case AIR -> ParticleTypes.CLOUD;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case SOUL -> ParticleTypes.SOUL;
            case ENDER -> ParticleTypes.PORTAL;
            case WATER -> ParticleTypes.SPLASH;
            case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            case SHADOW -> ParticleTypes.SQUID_INK;
            case NATURE -> ParticleTypes.HAPPY_VILLAGER;
            case LIGHT -> ParticleTypes.GLOW;
            case CRYSTAL -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState());
        };
    }

    public String habitat() {
        return switch (this) {
            case WATER -> "Rivers, coasts, ocean ruins and ocean monuments.";
            case EARTH -> "Badlands, quarries, dripstone caves and deep caverns.";
            case SHADOW -> "Dark forests, abandoned mineshafts and night skies.";
            case NATURE -> "Forests, swamps and lush caves.";
            case LIGHT -> "Open plains, villages, illuminated roads and Nether glowstone.";
            case CRYSTAL -> "Amethyst geodes, calcite caves and Trial Chambers.";
            // The first six schools share generated text; FIRE, for example, gives "Fire
            // settlements and resonant wilderness."
            default -> displayName() + " settlements and resonant wilderness.";
        };
    }

    public Item reagent() {
        return switch (this) {
            case WATER -> Items.PRISMARINE_CRYSTALS;
            case EARTH -> Items.RAW_IRON;
            case SHADOW -> Items.INK_SAC;
            case NATURE -> Items.HONEYCOMB;
            case LIGHT -> Items.GLOWSTONE_DUST;
            case CRYSTAL -> Items.AMETHYST_SHARD;
            // Emerald covers the six schools not listed above.
            default -> Items.EMERALD;
        };
    }

    /**
     * One spell of a school: the effect key, the shown title and the cooldown value given in the
     * table above.
     */
    public record Page(String effect, String title, int cooldown) {
    }
}
