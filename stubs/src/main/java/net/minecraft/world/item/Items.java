// Stand-in for Minecraft's Items: only what evvaza calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The vanilla items evvaza names, registered under minecraft:&lt;id&gt;. An id that is also a registered block
 * becomes a BlockItem of it; a few items evvaza reaches by id (enchanted book, shield, smelting results, the
 * elemental gear bases, the items of the blocks evvaza places) are registered without a constant.
 */
public final class Items {
    static {
        Objects.requireNonNull(Blocks.AIR, "blocks load first");
    }

    /**
     * Air skips the block lookup and becomes a plain Item, whereas the game registers it as an
     * AirItem of the air block.
     */
    public static final Item AIR = item("air", new Item.Properties());
    public static final Item AMETHYST_BLOCK = item("amethyst_block");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ARROW = item("arrow");
    public static final Item BASALT = item("basalt");
    public static final Item BEEF = item("beef");
    public static final Item BELL = item("bell");
    public static final Item BLACKSTONE = item("blackstone");
    public static final Item BLAST_FURNACE = item("blast_furnace");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item BLUE_ICE = item("blue_ice");
    public static final Item BONE = item("bone");
    public static final Item BONE_BLOCK = item("bone_block");
    public static final Item BOOK = item("book");
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384).enchantable(1));
    public static final Item BREEZE_ROD = item("breeze_rod");
    public static final Item CALIBRATED_SCULK_SENSOR = item("calibrated_sculk_sensor");
    public static final Item CAMPFIRE = item("campfire");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item CHICKEN = item("chicken");
    public static final Item CHORUS_FRUIT = item("chorus_fruit");
    public static final Item CLOCK = item("clock");
    public static final Item COAL = item("coal");
    public static final Item COBWEB = item("cobweb");
    public static final Item COD = item("cod");
    public static final Item COMPARATOR = item("comparator");
    public static final Item COMPASS = item("compass");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item CRAFTER = item("crafter");
    public static final Item CROSSBOW = register("crossbow", CrossbowItem::new, new Item.Properties().durability(465).enchantable(1).component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY));
    public static final Item CRYING_OBSIDIAN = item("crying_obsidian");
    public static final Item DAYLIGHT_DETECTOR = item("daylight_detector");
    public static final Item DIAMOND = item("diamond");
    public static final Item DRAGON_BREATH = item("dragon_breath");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item EMERALD = item("emerald");
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item ENDER_PEARL = register("ender_pearl", EnderpearlItem::new, new Item.Properties().stacksTo(16));
    public static final Item END_ROD = item("end_rod");
    public static final Item END_STONE = item("end_stone");
    public static final Item END_STONE_BRICKS = item("end_stone_bricks");
    public static final Item FEATHER = item("feather");
    public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye");
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item FLINT = item("flint");
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item FURNACE = item("furnace");
    public static final Item GHAST_TEAR = item("ghast_tear");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item GLOW_INK_SAC = item("glow_ink_sac");
    public static final Item GOAT_HORN = item("goat_horn", new Item.Properties().stacksTo(1));
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item ICE = item("ice");
    public static final Item INK_SAC = item("ink_sac");
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item LAVA_BUCKET = item("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item LEATHER = item("leather");
    public static final Item LEVER = item("lever");
    /**
     * The game builds a weathering family with every oxidation stage and waxed form, but here one
     * lightning_rod item stands for all of them.
     */
    public static final WeatheringCopperItems LIGHTNING_ROD = new WeatheringCopperItems(item("lightning_rod"));
    /**
     * The three potion items are plain Items with empty contents, where the game uses its potion
     * item classes, so in this stub none of them can be drunk or thrown.
     */
    public static final Item LINGERING_POTION = item("lingering_potion", potion());
    public static final Item LODESTONE = item("lodestone");
    public static final Item MAGMA_BLOCK = item("magma_block");
    public static final Item MAGMA_CREAM = item("magma_cream");
    public static final Item MAP = item("map");
    public static final Item MUTTON = item("mutton");
    public static final Item MUSIC_DISC_PIGSTEP = item("music_disc_pigstep", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final Item NAUTILUS_SHELL = item("nautilus_shell");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap");
    public static final Item NETHERRACK = item("netherrack");
    public static final Item NETHER_BRICK = item("nether_brick");
    public static final Item OBSERVER = item("observer");
    public static final Item OBSIDIAN = item("obsidian");
    public static final Item OMINOUS_BOTTLE = item("ominous_bottle");
    public static final Item OMINOUS_TRIAL_KEY = item("ominous_trial_key");
    public static final Item PACKED_ICE = item("packed_ice");
    public static final Item PAPER = item("paper");
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane");
    public static final Item PISTON = item("piston");
    public static final Item PORKCHOP = item("porkchop");
    public static final Item POPPED_CHORUS_FRUIT = item("popped_chorus_fruit");
    public static final Item POTION = item("potion", potion());
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket", new Item.Properties().stacksTo(1));
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item PURPUR_BLOCK = item("purpur_block");
    public static final Item PURPUR_PILLAR = item("purpur_pillar");
    public static final Item QUARTZ = item("quartz");
    public static final Item RABBIT_FOOT = item("rabbit_foot");
    public static final Item RABBIT_HIDE = item("rabbit_hide");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_COPPER_BLOCK = item("raw_copper_block");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RECOVERY_COMPASS = item("recovery_compass");
    public static final Item REDSTONE = item("redstone");
    public static final Item REDSTONE_TORCH = item("redstone_torch");
    public static final Item RED_SANDSTONE = item("red_sandstone");
    public static final Item REPEATER = item("repeater");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item SALMON = item("salmon");
    public static final Item SCULK = item("sculk");
    public static final Item SCULK_CATALYST = item("sculk_catalyst");
    public static final Item SCULK_SENSOR = item("sculk_sensor");
    public static final Item SCULK_VEIN = item("sculk_vein");
    public static final Item SHULKER_SHELL = item("shulker_shell");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item SNOW = item("snow");
    public static final Item SNOWBALL = item("snowball", new Item.Properties().stacksTo(16));
    public static final Item SNOW_BLOCK = item("snow_block");
    public static final Item SOUL_CAMPFIRE = item("soul_campfire");
    public static final Item SOUL_LANTERN = item("soul_lantern");
    public static final Item SOUL_SAND = item("soul_sand");
    public static final Item SOUL_SOIL = item("soul_soil");
    public static final Item SOUL_TORCH = item("soul_torch");
    public static final Item SPIDER_EYE = item("spider_eye");
    public static final Item SPLASH_POTION = item("splash_potion", potion());
    public static final Item STICK = item("stick");
    public static final Item STICKY_PISTON = item("sticky_piston");
    public static final Item STRING = item("string");
    public static final Item TARGET = item("target");
    public static final Item TERRACOTTA = item("terracotta");
    public static final Item TORCH = item("torch");
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item TRIAL_KEY = item("trial_key");
    public static final Item TRIDENT = register("trident", TridentItem::new, new Item.Properties().durability(250).enchantable(1).rarity(Rarity.RARE).attributes(TridentItem.createAttributes()).component(DataComponents.TOOL, TridentItem.createToolProperties()));
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item WIND_CHARGE = item("wind_charge");
    public static final Item WITHER_ROSE = item("wither_rose");
    public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull");
    public static final Item WRITTEN_BOOK = item("written_book", new Item.Properties().stacksTo(16));
    /**
     * The game's enchanted book also starts with an empty set of stored enchantments and a forced
     * glint, and this stub gives it neither.
     */
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    static {
        register("shield", ShieldItem::new, new Item.Properties().durability(336));
        // Bases of the elemental gear catalog (data/evvaza/magic/elemental_gear.json).
        item("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
        item("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
        // The game's mace also has an enchantability and is repaired with breeze rods, and this
        // stub sets neither.
        register("mace", MaceItem::new, new Item.Properties().rarity(Rarity.EPIC).durability(500)
                .attributes(MaceItem.createAttributes()).component(DataComponents.TOOL, MaceItem.createToolProperties()));
        for (String id : new String[] {"iron_ingot", "gold_ingot", "raw_gold", "stone", "cobblestone", "dirt", "gravel", "clay",
                "bookshelf", "chiseled_stone_bricks", "copper_block", "copper_bulb", "lantern", "lectern", "moss_block", "oak_leaves",
                "oak_log", "polished_deepslate", "prismarine", "sea_lantern", "cauldron", "amethyst_cluster", "chest"}) {
            if (!BuiltInRegistries.ITEM.containsKey(Identifier.withDefaultNamespace(id))) item(id);
        }
    }

    private Items() {
    }

    private static Item.Properties potion() {
        return new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
    }

    private static Item item(String id) {
        return item(id, new Item.Properties());
    }

    private static Item item(String id, Item.Properties properties) {
        // An id that names a block always gives a plain BlockItem here, while the game uses
        // special block item classes for some ids, such as the standing-and-wall item for torches.
        Block block = id.equals("air") ? null : BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
        return register(id, block == null ? Item::new : p -> new BlockItem(block, p), properties);
    }

    private static <T extends Item> T register(String id, Function<Item.Properties, T> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
