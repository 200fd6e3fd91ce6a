/*
 * Holds the quest catalogue for each magic school, and picks, sizes, checks and settles each quest
 * for a player. A static initializer fills one immutable pool per School. The built-in schools get
 * their pools from the code, and expansion schools get theirs from a bundled JSON file. choose and
 * count derive a repeatable result from the world seed, the player's UUID, the school, the stage
 * and a salt, so the same inputs always give the same quest and amount. Player history lives only
 * in entity tags: used, done and rejected markers steer choose, and per-mob hunt counters are
 * written by onMobKilled and read by Definition.has and describe. Definition.has checks a
 * requirement and consume settles it, and each branches on the quest mode.
 */
package dev.evvaza.gameplay;

import com.google.gson.JsonParser;

import dev.evvaza.magic.School;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.platform.Services;
import dev.evvaza.registry.ModItems;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Static-only holder. The pools are built once when the class initialises, so a bad expansion file
 * fails class loading rather than the first call.
 */
public final class MentorQuestDeck {
    /**
     * Mixed into every seed in choose and count, so changing it reshuffles which quest, and how
     * many items, every player gets at every stage.
     */
    public static final int SCHEMA_VERSION = 10;
    /**
     * Bands rank rarity from 0 to 2. A definition spans minBand..maxBand inclusive, and choose
     * maps each stage onto one target band.
     */
    public static final int BAND_COMMON = 0;

    public static final int BAND_INTERMEDIATE = 1;
    public static final int BAND_RARE = 2;

    /**
     * Written only by pool and loadExpansionPools, both run from the static block. Each value list
     * is immutable.
     */
    private static final Map<School, List<Definition>> POOLS = new EnumMap<>(School.class);

    static {
        // consumable takes id, item, minBand, maxBand, min count, max count, weight, then tags.
        // For example, stick is a common-only request for 16 to 32 sticks at weight 10, and its
        // early tag lets it be offered at stage 0. Each built-in pool ends with two fragment
        // tiers, one hunt and two hordes, whose ids choose fetches directly at fixed stages.
        pool(School.FIRE,
                consumable("stick", Items.STICK, 0, 0, 16, 32, 10, "wood", "early"),
                consumable("coal", Items.COAL, 0, 0, 8, 16, 10, "furnace", "early"),
                consumable("charcoal", Items.CHARCOAL, 0, 0, 8, 16, 8, "wood", "furnace", "early"),
                consumable("flint", Items.FLINT, 0, 0, 6, 12, 9, "fire_starter", "early"),
                consumable("torch", Items.TORCH, 0, 0, 12, 24, 8, "fire_starter", "early"),
                consumable("campfire", Items.CAMPFIRE, 0, 0, 1, 3, 6, "furnace", "early"),
                consumable("flint_and_steel", Items.FLINT_AND_STEEL, 0, 0, 1, 1, 7, "fire_starter", "early"),
                consumable("furnace", Items.FURNACE, 0, 0, 2, 4, 6, "furnace", "early"),
                consumable("blast_furnace", Items.BLAST_FURNACE, 0, 1, 1, 2, 5, "furnace"),
                consumable("lava_bucket", Items.LAVA_BUCKET, 0, 1, 1, 1, 6, "liquid_heat"),
                consumable("red_sandstone", Items.RED_SANDSTONE, 0, 1, 8, 16, 6, "desert"),
                consumable("terracotta", Items.TERRACOTTA, 0, 1, 8, 16, 6, "desert"),
                consumable("gunpowder", Items.GUNPOWDER, 1, 1, 4, 8, 8, "explosive"),
                consumable("magma_block", Items.MAGMA_BLOCK, 1, 1, 6, 12, 9, "nether", "liquid_heat"),
                consumable("netherrack", Items.NETHERRACK, 1, 1, 16, 32, 8, "nether"),
                consumable("nether_brick", Items.NETHER_BRICK, 1, 1, 8, 16, 7, "nether"),
                consumable("basalt", Items.BASALT, 1, 1, 12, 24, 6, "nether"),
                consumable("blackstone", Items.BLACKSTONE, 1, 1, 12, 24, 6, "nether"),
                consumable("glowstone_dust", Items.GLOWSTONE_DUST, 1, 1, 6, 12, 7, "nether"),
                consumable("quartz", Items.QUARTZ, 1, 1, 8, 16, 7, "nether"),
                consumable("fire_charge", Items.FIRE_CHARGE, 1, 1, 2, 6, 8, "explosive"),
                consumable("magma_cream", Items.MAGMA_CREAM, 1, 1, 3, 6, 8, "nether"),
                consumable("firework_rocket", Items.FIREWORK_ROCKET, 1, 1, 6, 12, 6, "explosive"),
                consumable("blaze_powder", Items.BLAZE_POWDER, 2, 2, 3, 6, 10, "nether_fortress"),
                consumable("blaze_rod", Items.BLAZE_ROD, 2, 2, 2, 4, 9, "nether_fortress"),
                consumable("ghast_tear", Items.GHAST_TEAR, 2, 2, 1, 2, 8, "nether_sky"),
                consumable("obsidian", Items.OBSIDIAN, 2, 2, 6, 12, 7, "deep_volcanic"),
                consumable("crying_obsidian", Items.CRYING_OBSIDIAN, 2, 2, 2, 5, 7, "deep_volcanic"),
                present("pigstep", Items.MUSIC_DISC_PIGSTEP, 2, 2, 1, 3, "bastion"),
                fragment(School.FIRE, 1, 2),
                fragment(School.FIRE, 2, 3),
                hunt("hunt_fire", School.FIRE, List.of(
                        new HuntTarget(EntityTypes.BLAZE, "blaze", "Blaze", 4),
                        new HuntTarget(EntityTypes.MAGMA_CUBE, "magma_cube", "Magma Cube", 4),
                        new HuntTarget(EntityTypes.WITHER_SKELETON, "wither_skeleton", "Wither Skeleton", 3)
                ), 15, "nether"),
                horde(School.FIRE, 1),
                horde(School.FIRE, 2));
        // The ice hunt lists two targets. has needs every listed target to reach its own required
        // count, so this hunt asks for 4 strays and 4 drowned.
        pool(School.ICE,
                consumable("snowball", Items.SNOWBALL, 0, 0, 12, 24, 10, "snow", "early"),
                consumable("snow", Items.SNOW, 0, 0, 8, 16, 8, "snow", "early"),
                consumable("snow_block", Items.SNOW_BLOCK, 0, 0, 4, 8, 9, "snow", "early"),
                consumable("leather", Items.LEATHER, 0, 0, 4, 8, 8, "arctic_wildlife", "early"),
                consumable("rabbit_hide", Items.RABBIT_HIDE, 0, 0, 4, 8, 7, "arctic_wildlife", "early"),
                consumable("water_bucket", Items.WATER_BUCKET, 0, 0, 1, 1, 6, "water", "early"),
                consumable("ice", Items.ICE, 0, 1, 4, 8, 8, "frozen_water"),
                consumable("salmon", Items.SALMON, 0, 0, 4, 8, 6, "arctic_waters"),
                consumable("cod", Items.COD, 0, 0, 4, 8, 6, "arctic_waters"),
                consumable("powder_snow_bucket", Items.POWDER_SNOW_BUCKET, 1, 1, 1, 1, 9, "snow_trap"),
                consumable("rabbit_foot", Items.RABBIT_FOOT, 1, 1, 1, 2, 5, "arctic_wildlife"),
                consumable("packed_ice", Items.PACKED_ICE, 1, 1, 6, 12, 9, "frozen_water"),
                consumable("nautilus_shell", Items.NAUTILUS_SHELL, 1, 1, 1, 2, 7, "ocean_depths"),
                consumable("blue_ice", Items.BLUE_ICE, 2, 2, 4, 8, 9, "glacial_ice"),
                present("trident", Items.TRIDENT, 2, 2, 1, 4, "ocean_depths"),
                fragment(School.ICE, 1, 2),
                fragment(School.ICE, 2, 3),
                hunt("hunt_ice", School.ICE, List.of(
                        new HuntTarget(EntityTypes.STRAY, "stray", "Stray", 4),
                        new HuntTarget(EntityTypes.DROWNED, "drowned", "Drowned", 4)
                ), 15, "cold_ocean"),
                horde(School.ICE, 1),
                horde(School.ICE, 2));
        // Present entries take one count instead of a range: goat_horn asks the player to show 1
        // horn and has weight 5. consume never removes presented items.
        pool(School.AIR,
                consumable("feather", Items.FEATHER, 0, 0, 6, 12, 10, "flight", "early"),
                consumable("arrow", Items.ARROW, 0, 0, 8, 16, 9, "ballistics", "early"),
                consumable("string", Items.STRING, 0, 0, 6, 12, 7, "ballistics", "early"),
                consumable("cobweb", Items.COBWEB, 0, 1, 2, 4, 5, "ballistics"),
                consumable("paper", Items.PAPER, 0, 0, 8, 16, 6, "lightweight", "early"),
                consumable("bow", Items.BOW, 0, 0, 1, 2, 6, "ballistics", "early"),
                consumable("firework_rocket", Items.FIREWORK_ROCKET, 1, 1, 6, 12, 8, "propulsion"),
                present("goat_horn", Items.GOAT_HORN, 1, 1, 1, 5, "peaks"),
                consumable("crossbow", Items.CROSSBOW, 1, 1, 1, 1, 7, "ballistics"),
                consumable("target", Items.TARGET, 1, 1, 1, 3, 5, "ballistics"),
                consumable("phantom_membrane", Items.PHANTOM_MEMBRANE, 1, 1, 2, 4, 8, "night_flight"),
                consumable("trial_key", Items.TRIAL_KEY, 2, 2, 1, 1, 8, "trial_chambers"),
                consumable("ominous_bottle", Items.OMINOUS_BOTTLE, 2, 2, 1, 1, 6, "trial_chambers"),
                consumable("wind_charge", Items.WIND_CHARGE, 2, 2, 4, 8, 10, "breeze_kinetic"),
                consumable("breeze_rod", Items.BREEZE_ROD, 2, 2, 1, 3, 9, "breeze_kinetic"),
                fragment(School.AIR, 1, 2),
                fragment(School.AIR, 2, 3),
                hunt("hunt_air", School.AIR, List.of(
                        new HuntTarget(EntityTypes.BREEZE, "breeze", "Breeze", 3),
                        new HuntTarget(EntityTypes.PHANTOM, "phantom", "Phantom", 4),
                        new HuntTarget(EntityTypes.CREEPER, "creeper", "Creeper", 5)
                ), 15, "trial_chambers"),
                horde(School.AIR, 1),
                horde(School.AIR, 2));
        // Several copper entries below take their item from the block's unaffected weathering
        // variant instead of an Items constant.
        pool(School.LIGHTNING,
                consumable("raw_copper", Items.RAW_COPPER, 0, 0, 8, 16, 10, "copper_circuits", "early"),
                consumable("copper_ingot", Items.COPPER_INGOT, 0, 0, 6, 12, 10, "copper_circuits", "early"),
                consumable("redstone", Items.REDSTONE, 0, 0, 12, 24, 10, "redstone_logic", "early"),
                consumable("redstone_torch", Items.REDSTONE_TORCH, 0, 0, 4, 8, 8, "redstone_logic", "early"),
                consumable("lever", Items.LEVER, 0, 0, 2, 4, 7, "redstone_logic", "early"),
                consumable("lightning_rod", Blocks.LIGHTNING_ROD.weathering().unaffected().asItem(), 0, 1, 1, 2, 8, "conductor"),
                consumable("copper_block", Blocks.COPPER_BLOCK.weathering().unaffected().asItem(), 0, 1, 2, 4, 7, "copper_circuits"),
                consumable("repeater", Items.REPEATER, 1, 1, 2, 4, 8, "redstone_logic"),
                consumable("comparator", Items.COMPARATOR, 1, 1, 2, 4, 8, "redstone_logic"),
                consumable("observer", Items.OBSERVER, 1, 1, 1, 3, 7, "redstone_logic"),
                consumable("copper_bulb", Blocks.COPPER_BULB.weathering().unaffected().asItem(), 1, 1, 1, 3, 6, "copper_circuits"),
                consumable("amethyst_shard", Items.AMETHYST_SHARD, 1, 1, 4, 8, 8, "piezoelectric"),
                consumable("piston", Items.PISTON, 1, 1, 2, 4, 7, "electromechanical"),
                consumable("sticky_piston", Items.STICKY_PISTON, 1, 1, 1, 3, 6, "electromechanical"),
                consumable("daylight_detector", Items.DAYLIGHT_DETECTOR, 1, 1, 1, 2, 6, "photoelectric"),
                consumable("crafter", Items.CRAFTER, 2, 2, 1, 1, 8, "automation"),
                present("bell", Items.BELL, 2, 2, 1, 3, "resonance"),
                fragment(School.LIGHTNING, 1, 2),
                fragment(School.LIGHTNING, 2, 3),
                hunt("hunt_lightning", School.LIGHTNING, List.of(
                        new HuntTarget(EntityTypes.WITCH, "witch", "Witch", 3),
                        new HuntTarget(EntityTypes.CREEPER, "creeper", "Creeper", 4),
                        new HuntTarget(EntityTypes.SKELETON, "skeleton", "Skeleton", 6)
                ), 15, "storm"),
                horde(School.LIGHTNING, 1),
                horde(School.LIGHTNING, 2));
        // Ids may repeat across schools, such as ghast_tear in both the fire and soul pools. The
        // used, done and rejected tags include the school id, so each school tracks them
        // separately.
        pool(School.SOUL,
                consumable("bone", Items.BONE, 0, 0, 8, 16, 10, "skeletal", "early"),
                consumable("rotten_flesh", Items.ROTTEN_FLESH, 0, 0, 12, 24, 10, "necrotic", "early"),
                consumable("spider_eye", Items.SPIDER_EYE, 0, 0, 4, 8, 8, "alchemy", "early"),
                consumable("bone_block", Items.BONE_BLOCK, 0, 1, 2, 4, 7, "skeletal"),
                consumable("wither_rose", Items.WITHER_ROSE, 0, 1, 1, 2, 6, "necrotic"),
                consumable("fermented_spider_eye", Items.FERMENTED_SPIDER_EYE, 1, 1, 2, 4, 8, "alchemy"),
                consumable("glow_ink_sac", Items.GLOW_INK_SAC, 1, 1, 4, 8, 7, "bioluminescence"),
                consumable("soul_sand", Items.SOUL_SAND, 1, 1, 8, 16, 9, "soul_fire"),
                consumable("soul_soil", Items.SOUL_SOIL, 1, 1, 8, 16, 9, "soul_fire"),
                consumable("soul_torch", Items.SOUL_TORCH, 1, 1, 8, 16, 7, "soul_fire"),
                consumable("soul_lantern", Items.SOUL_LANTERN, 1, 1, 2, 4, 6, "soul_fire"),
                consumable("soul_campfire", Items.SOUL_CAMPFIRE, 1, 1, 1, 2, 6, "soul_fire"),
                consumable("ghast_tear", Items.GHAST_TEAR, 2, 2, 1, 2, 8, "spirit"),
                consumable("sculk", Items.SCULK, 2, 2, 8, 16, 9, "deep_dark"),
                consumable("sculk_vein", Items.SCULK_VEIN, 2, 2, 4, 8, 7, "deep_dark"),
                consumable("sculk_sensor", Items.SCULK_SENSOR, 2, 2, 1, 2, 8, "deep_dark"),
                consumable("calibrated_sculk_sensor", Items.CALIBRATED_SCULK_SENSOR, 2, 2, 1, 1, 6, "deep_dark"),
                fragment(School.SOUL, 1, 2),
                fragment(School.SOUL, 2, 3),
                hunt("hunt_soul", School.SOUL, List.of(
                        new HuntTarget(EntityTypes.WITHER_SKELETON, "wither_skeleton", "Wither Skeleton", 4),
                        new HuntTarget(EntityTypes.ZOMBIFIED_PIGLIN, "zombified_piglin", "Zombified Piglin", 6),
                        new HuntTarget(EntityTypes.PHANTOM, "phantom", "Phantom", 3)
                ), 15, "deep_dark"),
                horde(School.SOUL, 1),
                horde(School.SOUL, 2));
        // Obsidian here spans bands 0 to 1 without the early tag. It cannot be offered at stage 0
        // but can be at stages 1 through 5, whereas the fire pool offers obsidian only in band 2.
        pool(School.ENDER,
                consumable("ender_pearl", Items.ENDER_PEARL, 0, 0, 2, 4, 10, "spatial", "early"),
                consumable("compass", Items.COMPASS, 0, 0, 1, 1, 8, "spatial", "early"),
                consumable("clock", Items.CLOCK, 0, 0, 1, 1, 8, "temporal", "early"),
                consumable("map", Items.MAP, 0, 0, 1, 2, 7, "spatial", "early"),
                consumable("obsidian", Items.OBSIDIAN, 0, 1, 4, 8, 8, "portal"),
                consumable("crying_obsidian", Items.CRYING_OBSIDIAN, 1, 1, 2, 4, 8, "portal"),
                consumable("ender_eye", Items.ENDER_EYE, 1, 1, 1, 3, 9, "spatial"),
                present("lodestone", Items.LODESTONE, 1, 1, 1, 5, "spatial"),
                consumable("chorus_fruit", Items.CHORUS_FRUIT, 2, 2, 8, 16, 9, "the_end"),
                consumable("popped_chorus_fruit", Items.POPPED_CHORUS_FRUIT, 2, 2, 4, 8, 8, "the_end"),
                consumable("purpur_block", Items.PURPUR_BLOCK, 2, 2, 8, 16, 7, "the_end"),
                consumable("purpur_pillar", Items.PURPUR_PILLAR, 2, 2, 4, 8, 6, "the_end"),
                consumable("end_rod", Items.END_ROD, 2, 2, 2, 4, 7, "the_end"),
                consumable("end_stone", Items.END_STONE, 2, 2, 16, 32, 8, "the_end"),
                consumable("end_stone_bricks", Items.END_STONE_BRICKS, 2, 2, 8, 16, 7, "the_end"),
                consumable("shulker_shell", Items.SHULKER_SHELL, 2, 2, 1, 2, 8, "the_end"),
                fragment(School.ENDER, 1, 2),
                fragment(School.ENDER, 2, 3),
                hunt("hunt_ender", School.ENDER, List.of(
                        new HuntTarget(EntityTypes.ENDERMAN, "enderman", "Enderman", 4),
                        new HuntTarget(EntityTypes.SHULKER, "shulker", "Shulker", 3),
                        new HuntTarget(EntityTypes.PHANTOM, "phantom", "Phantom", 4)
                ), 15, "the_end"),
                horde(School.ENDER, 1),
                horde(School.ENDER, 2));
        // Runs after the six built-in pools are set. It adds pools only for schools flagged as
        // expansions, and any failure inside it aborts class initialisation.
        loadExpansionPools();
    }

    /**
     * Throws on the first School whose pool is absent or empty. This catches enum values that got
     * neither built-in nor JSON definitions during static initialisation.
     */
    public static void validate() {
        for (School school : School.values()) {
            if (!POOLS.containsKey(school) || POOLS.get(school).isEmpty()) {
                throw new IllegalStateException("Missing quest pool for " + school);
            }
        }
    }

    /**
     * Returns the stored immutable list, or an empty list for a school with no pool.
     */
    public static List<Definition> pool(School school) {
        return POOLS.getOrDefault(school, List.of());
    }

    /**
     * Stages 2, 5, 7, 8 and 11 bypass the weighted draw and return the school's fragment, horde
     * and hunt definitions by fixed id. The hunt id is hunt_<school id>, which matches both the
     * built-in names and those that loadExpansionPools creates.
     */
    public static Definition choose(ServerPlayer player, School school, int stage, int salt) {
        if (stage == 2) return byId(school, "woven_fragment_t1");
        if (stage == 5) return byId(school, "horde_" + school.id() + "_1");
        if (stage == 7) return byId(school, "hunt_" + school.id());
        if (stage == 8) return byId(school, "woven_fragment_t2");
        if (stage == 11) return byId(school, "horde_" + school.id() + "_2");

        // Stages 0 to 2 target band 0, stages 3 to 5 band 1, and stage 6 upward band 2. For stage
        // 4, which targets band 1, blast_furnace (bands 0 to 1) and gunpowder (1 to 1) qualify,
        // while stick (0 to 0) does not.
        int targetBand = stage >= 6 ? BAND_RARE : stage >= 3 ? BAND_INTERMEDIATE : BAND_COMMON;
        List<Definition> candidates = new ArrayList<>();
        
        // First pass keeps only consumable and present items, excluding fragments, whose band
        // range covers the target band and which are not used, done or rejected. At stage 0 the
        // upper-bound test relaxes to 0 but the early tag becomes mandatory, so only early-tagged
        // items whose minBand is 0 qualify.
        for (Definition def : POOLS.get(school)) {
            if ((def.mode == Mode.CONSUME || def.mode == Mode.PRESENT)
                    && !def.tags.contains("fragment")
                    && def.minBand <= targetBand && def.maxBand >= (stage == 0 ? 0 : targetBand)
                    && (stage != 0 || def.tags.contains("early"))
                    && !used(player, school, def.id)) {
                candidates.add(def);
            }
        }

        // Second pass drops the band and early limits but still skips anything the player has
        // used, completed or rejected.
        if (candidates.isEmpty()) {
            for (Definition def : POOLS.get(school)) {
                if ((def.mode == Mode.CONSUME || def.mode == Mode.PRESENT)
                        && !def.tags.contains("fragment")
                        && !used(player, school, def.id)) {
                    candidates.add(def);
                }
            }
        }

        // Third pass lets used and completed items back in but still skips rejected ones. The
        // rejected tag is tested inline because used() would also exclude used and done entries.
        if (candidates.isEmpty()) {
            for (Definition def : POOLS.get(school)) {
                if ((def.mode == Mode.CONSUME || def.mode == Mode.PRESENT)
                        && !def.tags.contains("fragment")) {
                    if (player != null && player.entityTags().contains("evvaza:quest_rejected:" + school.id() + ":" + def.id)) continue;
                    candidates.add(def);
                }
            }
        }

        // Last pass takes every consumable or present item, rejected ones included. The list can
        // stay empty here only if the pool holds no such items.
        if (candidates.isEmpty()) {
            for (Definition def : POOLS.get(school)) {
                if ((def.mode == Mode.CONSUME || def.mode == Mode.PRESENT)
                        && !def.tags.contains("fragment")) {
                    candidates.add(def);
                }
            }
        }

        // Sorting by id fixes the draw order, so the weighted pick depends on the seed and the
        // candidate set, not on pool order.
        candidates.sort(Comparator.comparing(Definition::id));
        // The seed mixes the world seed, the UUID's high bits, the school ordinal, the stage, the
        // schema version and the salt. A different salt therefore gives a different but still
        // repeatable pick for the same stage.
        long seed = mix(player.level().getSeed(), player.getUUID().getMostSignificantBits(), school.ordinal(), stage, SCHEMA_VERSION, salt);
        double total = candidates.stream().mapToDouble(Definition::weight).sum();
        // Maps the seed to a fraction in [0, 1) and scales it by the total weight. Take weights
        // 10, 8 and 6 (total 24) and a seed mod 1,000,000 of 500,000: roll is 12. Subtracting 10
        // leaves 2 and subtracting 8 leaves -6, so the second candidate wins. A roll of exactly 0
        // picks the first.
        double roll = (Math.floorMod(seed, 1_000_000) / 1_000_000D) * total;
        for (Definition candidate : candidates) {
            roll -= candidate.weight;
            if (roll <= 0) return candidate;
        }
        // Reached only if floating-point rounding leaves the roll above zero after every
        // subtraction. The last candidate absorbs that remainder.
        return candidates.getLast();
    }

    /** Returns the request quantity for a deterministic quest. */
    public static int count(ServerPlayer player, School school, int stage, Definition definition, int salt) {
        // Hunts and hordes always count as one unit, because has checks their progress instead of
        // items.
        if (definition.mode == Mode.HORDE || definition.mode == Mode.HUNT) {
            return 1;
        }
        // Fragment amounts come from the tier tag: tier2 asks for 3 and anything else for 2,
        // matching the counts passed to fragment.
        if (definition.tags.contains("fragment")) return definition.tags.contains("tier2") ? 3 : 2;
        // Fixed-count entries, including every present entry, return before any seed is computed.
        if (definition.minCount == definition.maxCount) return definition.minCount;
        // Uses the UUID's low bits and the id's hash, unlike choose, so the quantity varies
        // independently of which item was picked.
        long seed = mix(player.level().getSeed(), player.getUUID().getLeastSignificantBits(), school.ordinal(), stage, SCHEMA_VERSION, salt, definition.id.hashCode());
        // The cast keeps the seed's low 32 bits, and floorMod makes the offset non-negative. For
        // stick, min 16 and max 32 give 17 possible offsets, so the result lies in 16..32
        // inclusive.
        return definition.minCount + Math.floorMod((int) seed, definition.maxCount - definition.minCount + 1);
    }

    public static Definition byId(School school, String id) {
        // Linear scan in pool order that returns the first definition with an equal id, or null
        // when none matches.
        for (Definition definition : POOLS.get(school)) if (definition.id.equals(id)) return definition;
        return null;
    }

    private static boolean used(ServerPlayer player, School school, String questId) {
        // A null player carries no history, so no quest counts as used.
        if (player == null) return false;
        // Any of the three per-school markers counts. Exact equality keeps an id from matching a
        // longer id that starts with it.
        String usedTag = "evvaza:quest_used:" + school.id() + ":" + questId;
        String doneTag = "evvaza:quest_done:" + school.id() + ":" + questId;
        String rejectedTag = "evvaza:quest_rejected:" + school.id() + ":" + questId;
        for (String tag : player.entityTags()) {
            if (tag.equals(usedTag) || tag.equals(doneTag) || tag.equals(rejectedTag)) return true;
        }
        return false;
    }

    /**
     * Returns biome/dimension hint for the active quest item.
     */
    public static String habitatHint(School school, String questId) {
        // Expansion schools return their own habitat text for every quest id, before any mod check
        // or id rule applies.
        if (school.isExpansion()) return school.habitat();

        // Four optional mods only swap in alternative wording. Their presence is queried again on
        // every call.
        boolean terralith = Services.PLATFORM.isModLoaded("terralith");
        boolean incendium = Services.PLATFORM.isModLoaded("incendium");
        boolean nullscape = Services.PLATFORM.isModLoaded("nullscape");
        boolean structory = Services.PLATFORM.isModLoaded("structory");

        // Id prefixes are tested before the pool lookup, so hordes, fragments and hunts get fixed
        // text whatever their tags are.
        if (questId.startsWith("horde_")) {
            return "Open area with clear visibility. Be prepared for waves of elemental foes.";
        }
        if (questId.startsWith("woven_fragment")) {
            return switch (school) {
                case FIRE -> incendium ? "Nether wastes, Fortresses, or Incendium volcanic biomes." : "Nether Wastes, Nether Fortresses, or Deserts.";
                case ICE -> terralith ? "Frozen Peaks, Ice Spikes, or Terralith glacial landscapes." : "Snowy Plains, Frozen Oceans, or Ice Spikes.";
                case AIR -> structory ? "Mountain peaks, windswept hills, or Trial Chambers." : "Windswept Hills, High Mountain Peaks, or Trial Chambers.";
                case LIGHTNING -> terralith ? "Open plains during thunderstorms, or Terralith savanna plateaus." : "Plains, Savannas, or deep copper-rich caverns.";
                case SOUL -> nullscape ? "Soul Sand Valleys, Ancient Cities, or deep crypt structures." : "Soul Sand Valleys, Nether Wastes, or Ancient Cities.";
                case ENDER -> nullscape ? "The End outer islands, End Cities, or Nullscape void rifts." : "The End dimension, End Cities, or nighttime plains.";
                // The default arm covers school values without an explicit arm; each of the six
                // built-in schools has one.
                default -> school.habitat();
            };
        }
        if (questId.startsWith("hunt_")) {
            return switch (school) {
                case FIRE -> incendium ? "Nether Fortresses, Basalt Deltas, or Incendium volcanic fortresses." : "Nether Fortresses, Basalt Deltas, or Nether Wastes.";
                case ICE -> terralith ? "Frozen oceans, icy peaks, and arctic shorelines." : "Frozen Oceans, Snowy Plains, or Cold Depths.";
                case AIR -> "Trial Chambers corridor vaults, mountain cliffs, or night skies.";
                case LIGHTNING -> "Dark forests, open plains during rain, or witch huts.";
                case SOUL -> "Nether Fortresses, Deep Dark caverns, or Soul Sand Valleys.";
                case ENDER -> nullscape ? "The End outer islands, End Cities, or Nullscape monoliths." : "The End dimension, End Cities, or dark Overworld plains.";
                default -> school.habitat();
            };
        }

        // Item quests fall through to tag rules, checked in a fixed order where the first hit
        // wins. Magma_block, tagged nether and liquid_heat, gets the Nether text, while charcoal,
        // tagged wood, furnace and early, reaches the forests line. An unknown id yields a generic
        // line naming the school.
        Definition def = byId(school, questId);
        if (def == null) return "Explore terrain resonant with " + school.displayName() + " essence.";

        var tags = def.tags();
        if (tags.contains("nether") || tags.contains("nether_fortress") || tags.contains("liquid_heat")) {
            return incendium ? "Nether dimension (Nether Fortresses, Ash Barrens, or Volcanic Delta)." : "Nether dimension (Nether Fortresses or Basalt Deltas).";
        }
        if (tags.contains("the_end")) {
            return nullscape ? "The End dimension (Outer Islands, End Cities, or Nullscape crystals)." : "The End dimension (Outer Islands, End Ships, or Chorus forests).";
        }
        if (tags.contains("deep_dark")) return "Deep Dark caverns (below Y=-30 in subterranean mountains).";
        if (tags.contains("snow") || tags.contains("frozen_water") || tags.contains("glacial_ice") || tags.contains("arctic_waters") || tags.contains("arctic_wildlife")) {
            return terralith ? "Snowy biomes, Frozen Oceans, or Terralith alpine ridges." : "Snowy Taiga, Frozen River, Frozen Ocean, or Ice Spikes.";
        }
        if (tags.contains("trial_chambers") || tags.contains("breeze_kinetic")) {
            return "Subterranean Trial Chambers (deepslate layer) or mountain peaks.";
        }
        if (tags.contains("piezoelectric") || tags.contains("piezo")) {
            return "Subterranean Amethyst Geodes found underground in stone and deepslate.";
        }
        if (tags.contains("desert")) return terralith ? "Desert biomes, Badlands, or Terralith canyon formations." : "Deserts, Warm Oceans, or Mesa/Badlands.";
        if (tags.contains("copper_circuits") || tags.contains("conductor") || tags.contains("redstone_logic")) {
            return "Overworld caves (Y=0 to Y=64 for copper, deepslate layer for redstone).";
        }
        if (tags.contains("ocean_depths")) return "Deep Ocean trenches, Shipwrecks, or underwater ruins.";
        if (tags.contains("wood") || tags.contains("fire_starter") || tags.contains("furnace") || tags.contains("lightweight") || tags.contains("ballistics")) {
            return "Surface forests, plains, and early settlements.";
        }
        // Tags that match none of the rules above end here, such as feather's flight and early.
        return "Found throughout the Overworld and affine element biomes.";
    }

    public static int readHuntProgress(ServerPlayer player, School school, String mobId) {
        // The trailing colon keeps a mob id from matching a longer id that starts with it, so
        // magma does not read magma_cube counters.
        String prefix = "evvaza:hunt:" + school.id() + ":" + mobId + ":";
        // Returns the first counter tag whose suffix parses as an int, skipping malformed ones,
        // and 0 when none exists.
        for (String tag : player.entityTags()) {
            if (tag.startsWith(prefix)) {
                try {
                    return Integer.parseInt(tag.substring(prefix.length()));
                } catch (NumberFormatException ignored) {}
            }
        }
        return 0;
    }

    public static void clearHuntProgress(ServerPlayer player, School school, String mobId) {
        String prefix = "evvaza:hunt:" + school.id() + ":" + mobId + ":";
        // Removes every counter tag for this mob directly from the player's tag set, so stray
        // duplicates go too.
        player.entityTags().removeIf(tag -> tag.startsWith(prefix));
    }

    public static void onMobKilled(ServerPlayer player, LivingEntity victim) {
        // Checks each school's hunt in turn. A mob listed by several schools, such as the phantom
        // in air, soul and ender, can advance all of them when each has a matching active quest.
        for (School school : School.values()) {
            Definition def = byId(school, "hunt_" + school.id());
            if (def != null && def.mode == Mode.HUNT && def.huntTargets != null) {
                // Determine if player has an active quest for this hunt
                String activeQuestPrefix = "evvaza:quest_v4:" + school.id() + ":";
                // The active quest is read from the first tag carrying the school's quest prefix.
                // Only its text is inspected, by a substring test for the hunt id.
                String encoded = player.entityTags().stream()
                        .filter(t -> t.startsWith(activeQuestPrefix))
                        .findFirst()
                        .orElse(null);
                
                if (encoded == null || !encoded.contains("hunt_" + school.id())) {
                    continue;
                }

                for (HuntTarget ht : def.huntTargets) {
                    // Entity types are compared by identity. A target listed twice in one hunt
                    // would be counted once per listing.
                    if (victim.getType() == ht.type) {
                        int current = readHuntProgress(player, school, ht.mobId);
                        // Counting stops at the requirement: a blaze kill at 3 of 4 writes 4, and
                        // later blaze kills neither change the tag nor send a message.
                        if (current < ht.required) {
                            int updated = current + 1;
                            // Progress is kept as one tag per mob,
                            // "evvaza:hunt:<school>:<mob>:<n>". The old tag must be removed
                            // before the new one is added, or readHuntProgress could return a
                            // stale count.
                            clearHuntProgress(player, school, ht.mobId);
                            player.addTag("evvaza:hunt:" + school.id() + ":" + ht.mobId + ":" + updated);
                            
                            // A client language starting with es selects Spanish wording; any
                            // other language gets English.
                            boolean es = player.clientInformation().language().startsWith("es");
                            String msg = (es ? "Caza " + school.displayName() + ": " : school.displayName() + " Hunt: ")
                                    + ht.displayName + " (" + updated + "/" + ht.required + ")";
                            // Masking with 0xFFFFFF keeps the low 24 bits of the school colour and
                            // drops the top byte before it becomes the text colour.
                            player.sendOverlayMessage(Component.literal(msg).withColor(school.color() & 0xFFFFFF));
                        }
                    }
                }
            }
        }
    }

    private static Definition consumable(String id, Item item, int minBand, int maxBand, int min, int max, int weight, String... tags) {
        // Matches stacks of exactly this item. school stays null, which makes describe show the
        // item's own name.
        return new Definition(id, null, item, stack -> stack.is(item), minBand, maxBand, min, max, Mode.CONSUME, weight, List.of(tags), List.of());
    }

    private static Definition present(String id, Item item, int minBand, int maxBand, int count, int weight, String... tags) {
        // Uses one count for both bounds, so count returns it without drawing a seed.
        return new Definition(id, null, item, stack -> stack.is(item), minBand, maxBand, count, count, Mode.PRESENT, weight, List.of(tags), List.of());
    }

    /**
     * Matches only woven fragments whose stored school equals this school, so a fragment of
     * another school never counts. Tier 1 spans bands 1 to 2 and tier 2 only band 2. Both tiers
     * carry weight 10 and the tags fragment and tierN.
     */
    private static Definition fragment(School school, int tier, int count) {
        String id = "woven_fragment_t" + tier;
        return new Definition(
                id, school, ModItems.get("woven_fragment"),
                stack -> stack.is(ModItems.get("woven_fragment")) && WovenFragmentData.school(stack) == school,
                tier == 1 ? BAND_INTERMEDIATE : BAND_RARE, BAND_RARE, count, count,
                Mode.CONSUME, 10, List.of("fragment", "tier" + tier), List.of()
        );
    }

    private static Definition hunt(String id, School school, List<HuntTarget> targets, int weight, String... tags) {
        // Tags are copied into a mutable list so hunt can be appended. The predicate never
        // matches, so no inventory satisfies a hunt; has reads kill counters instead, and the iron
        // sword only serves as a display item.
        List<String> tagList = new ArrayList<>(List.of(tags));
        tagList.add("hunt");
        return new Definition(
                id, school, Items.IRON_SWORD, stack -> false,
                BAND_RARE, BAND_RARE, 1, 1, Mode.HUNT, weight, tagList, targets
        );
    }

    private static Definition horde(School school, int tier) {
        // Ids follow horde_<school id>_<tier>. The trial tag and the _1 suffix are what has and
        // consume use to choose stage 5 or 11. The goat horn is only a display item.
        String id = "horde_" + school.id() + "_" + tier;
        return new Definition(
                id, school, Items.GOAT_HORN, stack -> false,
                tier == 1 ? BAND_INTERMEDIATE : BAND_RARE, BAND_RARE, 1, 1, Mode.HORDE, 15, List.of("horde", "trial"), List.of()
        );
    }

    private static void pool(School school, Definition... definitions) {
        // Copies the arguments into an immutable list and replaces any earlier pool for that
        // school.
        POOLS.put(school, List.of(definitions));
    }

    private static long mix(long... values) {
        // Folds the values in order into one hash, starting from a fixed constant. Each step adds
        // the value and the constant to shifted copies of the running hash and XORs that sum in.
        // Swapping two arguments gives a different seed, and long overflow wraps silently.
        long h = 0x9e3779b97f4a7c15L;
        for (long value : values) h ^= value + 0x9e3779b97f4a7c15L + (h << 6) + (h >>> 2);
        return h;
    }

    /**
     * CONSUME takes items, PRESENT only checks that they are held, HUNT tracks kill counters in
     * tags, and HORDE relies on horde trial records.
     */
    public enum Mode {
        CONSUME,
        PRESENT,
        HUNT,
        HORDE
    }

    /**
     * mobId keys the counter tags, displayName appears in messages and descriptions, and required
     * is the kill count to reach.
     */
    public record HuntTarget(EntityType<?> type, String mobId, String displayName, int required) {}

    /**
     * Bands and counts are inclusive ranges. school is null for plain item entries and set for
     * fragments, hunts and hordes, and huntTargets is empty except for hunts.
     */
    public record Definition(String id, School school, Item displayItem, Predicate<ItemStack> predicate, int minBand, int maxBand, int minCount, int maxCount, Mode mode, int weight, List<String> tags, List<HuntTarget> huntTargets) {

        public boolean has(ServerPlayer player, int count) {
            if (mode == Mode.HORDE) {
                // Tier 1 hordes map to stage 5 and all others to stage 11, the same stages at
                // which choose hands them out.
                int stage = tags.contains("trial") && id.endsWith("_1") ? 5 : 11;
                return HordeTrialEngine.hasClearedHorde(player, school, stage);
            }
            if (mode == Mode.HUNT) {
                // A hunt without targets counts as already complete.
                if (huntTargets == null || huntTargets.isEmpty()) return true;
                for (HuntTarget target : huntTargets) {
                    int current = readHuntProgress(player, school, target.mobId());
                    if (current < target.required) return false;
                }
                return true;
            }
            // Sums matching stack sizes over every slot the inventory reports, so split stacks add
            // up: 10 in one slot and 8 in another satisfy a request for 16.
            int found = 0;
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (matches(player, player.getInventory().getItem(slot))) found += player.getInventory().getItem(slot).getCount();
            }
            return found >= count;
        }

        public void consume(ServerPlayer player, int count) {
            // Presented items stay with the player, so consume does nothing for them.
            if (mode == Mode.PRESENT) return;
            if (mode == Mode.HORDE) {
                int stage = tags.contains("trial") && id.endsWith("_1") ? 5 : 11;
                // Settles a horde by clearing the record for the same stage that has checked.
                HordeTrialEngine.clearHordeRecord(player, school, stage);
                return;
            }
            if (mode == Mode.HUNT) {
                if (huntTargets != null) {
                    for (HuntTarget target : huntTargets) {
                        // Resets each target's counter, so a later hunt for the same school starts
                        // from zero.
                        clearHuntProgress(player, school, target.mobId());
                    }
                }
                return;
            }
            // Takes from slots in order until the count is met. With count 16 and matching slots
            // of 10 and 8, it takes 10, then 6, leaving 2. It does not recheck has, so with too
            // few items it removes all it finds.
            int left = count;
            for (int slot = 0; slot < player.getInventory().getContainerSize() && left > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!matches(player, stack)) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }

        public String describe(ServerPlayer player, int count) {
            // A null player, or a language not starting with es, gives English text.
            boolean es = player != null && player.clientInformation().language().startsWith("es");
            if (mode == Mode.HORDE) {
                // The horde tier comes only from the _1 suffix, which selects the three-wave text;
                // any other id gets the five-wave text.
                int tier = id.endsWith("_1") ? 1 : 2;
                return (es ? "Prueba de Horda (" : "Horde Trial (") + (tier == 1 ? (es ? "3 olas - Superar" : "3 waves - Surpass") : (es ? "5 olas - Dominar" : "5 waves - Master")) + ")";
            }
            if (mode == Mode.HUNT && huntTargets != null) {
                List<String> parts = new ArrayList<>();
                for (HuntTarget target : huntTargets) {
                    // Progress is clamped to the requirement, and shows 0 for every target when no
                    // player is given.
                    int current = player == null ? 0 : readHuntProgress(player, school, target.mobId());
                    parts.add(target.required + "x " + target.displayName + " (" + Math.min(target.required, current) + "/" + target.required + ")");
                }
                return (es ? "Caza de criaturas: " : "Hunt trial: ") + String.join(", ", parts);
            }
            if (tags.contains("fragment")) return (es ? "Entregar " : "Deliver ") + count + "x " + school.displayName() + " Woven Fragment";
            // Entries without a school show the item stack's hover name.
            String name = school == null ? new ItemStack(displayItem).getHoverName().getString() : school.displayName() + " Woven Fragment";
            return (mode == Mode.PRESENT ? (es ? "presentar " : "present ") : (es ? "entregar " : "deliver ")) + count + "x " + name;
        }

        public boolean matches(ServerPlayer player, ItemStack stack) {
            // Empty stacks are rejected before the predicate runs, so predicates never see an
            // empty slot.
            if (stack.isEmpty()) return false;
            return predicate.test(stack);
        }
    }

    private static void loadExpansionPools() {
        // Reads a bundled JSON resource whose top-level keys are school ids. For each expansion
        // school it builds item entries, then appends the same two fragments, hunt and two hordes
        // as the built-in pools, so that choose's fixed stage ids resolve.
        try (var stream = MentorQuestDeck.class.getResourceAsStream(
                "/data/evvaza/magic/expansion_quests.json")) {
            // A missing resource stops class initialisation here.
            if (stream == null) throw new IllegalStateException("Missing V9 quest definitions");
            var root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (School school : School.values()) {
                if (!school.isExpansion()) continue;
                var config = root.getAsJsonObject(school.id());
                List<Definition> definitions = new ArrayList<>();
                for (var element : config.getAsJsonArray("items")) {
                    var entry = element.getAsJsonObject();
                    List<Item> items = new ArrayList<>();
                    for (var id : entry.getAsJsonArray("items")) {
                        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id.getAsString()));
                        // Each listed id must resolve to a real item. An id that resolves to air
                        // is rejected as invalid.
                        if (item == null || item == Items.AIR) {
                            throw new IllegalStateException("Invalid quest item: " + id);
                        }
                        items.add(item);
                    }
                    // The one band serves as both minimum and maximum, so each expansion item
                    // belongs to exactly one band.
                    int band = entry.get("band").getAsInt();
                    // Every entry is tagged with its school id, plus early when the flag is set,
                    // which makes it eligible at stage 0.
                    List<String> tags = entry.get("early").getAsBoolean() ? List.of("early", school.id()) : List.of(school.id());
                    // The first listed item is the display item, while the predicate accepts any
                    // listed item, so a count can be met with a mix of them. Every expansion item
                    // gets weight 8, and the present flag selects PRESENT mode.
                    definitions.add(new Definition(entry.get("id").getAsString(), null, items.getFirst(),
                            stack -> items.stream().anyMatch(stack::is), band, band,
                            entry.get("min").getAsInt(), entry.get("max").getAsInt(),
                            entry.get("present").getAsBoolean() ? Mode.PRESENT : Mode.CONSUME, 8, tags, List.of()));
                }
                List<HuntTarget> targets = new ArrayList<>();
                for (var hunt : config.getAsJsonObject("hunt").entrySet()) {
                    // Hunt keys are bare mob names resolved in the minecraft namespace. Each value
                    // is the required kill count, and the display name comes from the entity
                    // type's description.
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("minecraft:" + hunt.getKey()));
                    if (type == null) throw new IllegalStateException("Invalid hunt target: " + hunt.getKey());
                    targets.add(new HuntTarget(type, hunt.getKey(), type.getDescription().getString(), hunt.getValue().getAsInt()));
                }
                definitions.add(fragment(school, 1, 2));
                definitions.add(fragment(school, 2, 3));
                definitions.add(hunt("hunt_" + school.id(), school, targets, 15, school.id()));
                definitions.add(horde(school, 1));
                definitions.add(horde(school, 2));
                // Stores an immutable copy, like the built-in pools.
                POOLS.put(school, List.copyOf(definitions));
            }
        } catch (IOException ex) {
            // IO failures while reading or closing the stream are rethrown unchecked, which also
            // aborts class initialisation.
            throw new IllegalStateException("Cannot load V9 quests", ex);
        }
    }

    /**
     * Private constructor; the class is used only through its static members.
     */
    private MentorQuestDeck() {}
}
