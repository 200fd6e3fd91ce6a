/*
 * Builds a fixed, in-memory catalogue of item definitions when the class loads. The static
 * initializer calls small per-category helpers, and each helper fills in that category's fixed
 * values before building a ContentDefinition and passing it to add. add records each definition in
 * an insertion-ordered list and in an id-keyed map, and it rejects a repeated id by aborting class
 * loading. Callers read the catalogue through all(), which gives the ordered sequence, or through
 * byId(), which looks up one entry. Both read the same two static collections, which the static
 * initializer populates before any caller can reach them.
 */
package dev.evvaza.content;

import dev.evvaza.content.ContentDefinition.Category;
import dev.evvaza.content.ContentDefinition.Rarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and static methods, and the private constructor blocks instances. Its
 * contents are fixed once class initialization finishes, because the only writer, add, is private
 * and is called only from the static block.
 */
public final class EvvazaContent {
    /**
     * Keeps definitions in the exact order the static block registers them, which is the order
     * all() returns. Reordering registration lines therefore changes the order callers see, even
     * though no lookup depends on it.
     */
    private static final List<ContentDefinition> DEFINITIONS = new ArrayList<>();
    /**
     * Maps each id to its definition for byId and for duplicate detection in add. LinkedHashMap
     * keeps the same insertion order as DEFINITIONS, so both collections iterate alike.
     */
    private static final Map<String, ContentDefinition> BY_ID = new LinkedHashMap<>();

    static {
        // Registration runs top to bottom once, at class initialization. Every spell entry here
        // passes durability 100 and gets the enchanted_book model from the helper. The trailing
        // strings become tooltip lines in the order written, so this entry carries three lines.
        spell("ember_tome", "Fire Tome I", 1, Rarity.UNCOMMON, 100, "ember", "5 damage • ignites 3s • range 18", "Cooldown: 1.25s • Cost: 1 Fire Soul", "No block damage; no fire in protected chunks");
        // Tooltip arguments are varargs, so an entry may carry any number of lines. This one has
        // two.
        spell("fireball_tome", "Fire Tome II", 2, Rarity.RARE, 100, "fireball", "Flying fire charge • impact explosion power 1 • no fire", "Soul recharge: 2.5s • projectile lifetime 5s");
        spell("inferno_tome", "Fire Tome III", 3, Rarity.EPIC, 100, "inferno", "Targeted heat field • radius 4 • duration 6s", "2 damage per second • range 24 • Cooldown: 5s", "Ignites random ground fires; respects protected areas");
        spell("frost_bolt_tome", "Ice Tome I", 1, Rarity.UNCOMMON, 100, "frost_bolt", "3 damage • freezes movement for 5s • Weakness I 5s", "Cooldown: 8s • range 22 • active freeze does not refresh");
        spell("frost_nova_tome", "Ice Tome II", 2, Rarity.RARE, 100, "frost_nova", "Expanding wave • radius 6 • extinguishes creatures and nearby fire", "Freezing damage DoT over time • cools lava to obsidian and water to ice", "Soul recharge: 7s • caster is extinguished");
        spell("glacial_prison_tome", "Ice Tome III", 3, Rarity.EPIC, 100, "glacial_prison", "Spherical temporary ice prison • 4×4 central interior • 10s", "Breakable ice • replaces soft foliage • preserves solid terrain", "Soul recharge: 15s • range 18");
        spell("gust_tome", "Air Tome I", 1, Rarity.UNCOMMON, 100, "gust", "7-block cone • 1 damage • strong knockback", "Soul recharge: 2.5s");
        spell("windstep_tome", "Air Tome II", 2, Rarity.RARE, 100, "windstep", "Forward dash • Slow Falling for 1s", "Soul recharge: 5s");
        spell("cyclone_tome", "Air Tome III", 3, Rarity.EPIC, 100, "cyclone", "Targeted radius 5 • pulls and lifts nearby creatures", "2 damage/s for 4s • range 16 • Soul recharge: 13s");
        spell("spark_tome", "Lightning Tome I", 1, Rarity.UNCOMMON, 100, "spark", "5 magic damage • range 3 • shocks water area", "No Soul recharge delay");
        spell("chain_spark_tome", "Lightning Tome II", 2, Rarity.RARE, 100, "chain_spark", "5 hearts per target • 5-block chain jumps", "Soul recharge: 3s • no target-count cap • local radius 24");
        // Tier and rarity are passed per entry rather than derived from the name, so an entry's
        // tier need not follow the numeral in its display name. Here "Lightning Tome III"
        // registers at tier 4.
        spell("judgment_tome", "Lightning Tome III", 4, Rarity.LEGENDARY, 100, "judgment", "Lightning area after 1.2s • 8–12 hearts per target", "Radius 4 • Soul recharge: 8s (6s in storms)");
        spell("blink_tome", "Ender Tome I", 1, Rarity.RARE, 100, "blink", "Teleport along your aim up to 10 blocks, including midair", "Stops before obstacles • Soul recharge: 1.5s");
        spell("recall_tome", "Ender Tome II", 3, Rarity.EPIC, 100, "recall", "First click marks; second returns after 2s, even while taking damage", "Second click consumes the mark • next use places a new mark", "Same dimension • Soul recharge: 4s");
        spell("rift_tome", "Ender Tome III", 4, Rarity.LEGENDARY, 100, "rift", "Two linked portals for 10s • exit range 40", "Shared by living entities • 2s between transits • Soul recharge: 4s");
        // The id, the display name and the effect key are independent strings. Lookups through
        // byId use only the first argument, whatever the effect key says.
        spell("gravecall_tome", "Soul Tome II", 2, Rarity.RARE, 100, "st_anger", "St. Anger: upgrades nearby Gravecall summons", "Zombie → Zombified Piglin • Skeleton → Wither Skeleton without Wither", "Range 32 • Soul recharge: 15s");
        spell("soul_drain_tome", "Soul Tome III", 3, Rarity.EPIC, 100, "soul_drain", "Above 25% target health: 2 hearts damage and healing", "At or below 25%: 4 hearts damage and healing", "A killing hit recharges every consumed Soul • range 10 • recharge 8s");
        spell("bone_wall_tome", "Soul Tome I", 2, Rarity.RARE, 100, "gravecall", "Gravecall: summons a zombie or skeleton for 30s", "No summon-count cap • no drops • Soul recharge: 12s");
        // The single-school tomes and their scrolls alternate from here on, so in all() each tome
        // sits directly before its matching scroll.
        spell("water_tome", "Water Tome", 1, Rarity.UNCOMMON, 100, "water_jet", "I: Water Jet • II: Tidal Wave • III: Geyser", "1 Soul per cast • cooldown 1/3/7s • three mentor-unlocked pages");
        // The scroll helper ignores any tier or rarity and fixes CONSUMABLE, tier 3, EPIC,
        // durability 0 and the shared effect key horde_scroll. Only the id, the name, the model
        // ("paper") and the tooltip lines vary.
        scroll("water_scroll", "Water Scroll", "paper", "Unleashes a 5-wave Water Horde Trial", "Complete the mentor curriculum to master this school");
        spell("earth_tome", "Earth Tome", 1, Rarity.UNCOMMON, 100, "stone_shot", "I: Stone Shot • II: Stone Skin • III: Faultline", "1 Soul per cast • cooldown 1/3/7s • three mentor-unlocked pages");
        scroll("earth_scroll", "Earth Scroll", "paper", "Unleashes a 5-wave Earth Horde Trial", "Complete the mentor curriculum to master this school");
        spell("shadow_tome", "Shadow Tome", 1, Rarity.UNCOMMON, 100, "umbral_bolt", "I: Umbral Bolt • II: Veil • III: Eclipse", "1 Soul per cast • cooldown 1/3/7s • three mentor-unlocked pages");
        scroll("shadow_scroll", "Shadow Scroll", "paper", "Unleashes a 5-wave Shadow Horde Trial", "Complete the mentor curriculum to master this school");
        spell("nature_tome", "Nature Tome", 1, Rarity.UNCOMMON, 100, "thorn", "I: Verdant Draw • II: Entangle • III: Grove", "1 Soul per cast • cooldown 4/7/7s • three mentor-unlocked pages");
        scroll("nature_scroll", "Nature Scroll", "paper", "Unleashes a 5-wave Nature Horde Trial", "Complete the mentor curriculum to master this school");
        spell("light_tome", "Light Tome", 1, Rarity.UNCOMMON, 100, "radiant_bolt", "I: Radiant Bolt • II: Aegis • III: Dawn", "1 Soul per cast • cooldown 1/3/7s • three mentor-unlocked pages");
        scroll("light_scroll", "Light Scroll", "paper", "Unleashes a 5-wave Light Horde Trial", "Complete the mentor curriculum to master this school");
        spell("crystal_tome", "Crystal Tome", 1, Rarity.UNCOMMON, 100, "crystal_shard", "I: Shard • II: Prism Seeds • III: Resonance", "1 Soul per cast • cooldown 1/3/7s • three mentor-unlocked pages");
        scroll("crystal_scroll", "Crystal Scroll", "paper", "Unleashes a 5-wave Crystal Horde Trial", "Complete the mentor curriculum to master this school");

        // Charms always get durability 0 from the helper. In this group the effect key repeats the
        // id, but later charms use shorter keys such as "rabbit", so the two are not tied
        // together.
        charm("water_charm", "Water Charm", 2, Rarity.RARE, "prismarine_crystals", "water_charm", "Water Breathing while equipped", "+1 Water Soul capacity");
        charm("earth_charm", "Earth Charm", 2, Rarity.RARE, "flint", "earth_charm", "+25% knockback resistance", "+1 Earth Soul capacity");
        charm("shadow_charm", "Shadow Charm", 2, Rarity.RARE, "ink_sac", "shadow_charm", "Glowing duration reduced by 25%", "+1 Shadow Soul capacity");
        charm("nature_charm", "Nature Charm", 2, Rarity.RARE, "honeycomb", "nature_charm", "Root duration reduced by 25%", "+1 Nature Soul capacity");
        charm("light_charm", "Light Charm", 2, Rarity.RARE, "glowstone_dust", "light_charm", "Weakness duration reduced by 25%", "+1 Light Soul capacity");
        charm("crystal_charm", "Crystal Charm", 2, Rarity.RARE, "amethyst_shard", "crystal_charm", "10% reduced projectile damage", "+1 Crystal Soul capacity");

        // Gear entries are inserted at this point in the loop, between the element charms above
        // and the weapons below, in whatever order ElementalGear.all() yields them. Each still
        // passes through add, so a gear id equal to any id registered in this class throws and
        // aborts loading.
        for (ElementalGear.Entry gear : ElementalGear.all()) {
            // Category comes only from the base model suffix. For example, "diamond_pickaxe"
            // becomes TOOL, while "iron_sword" becomes WEAPON, and so does any other base, axes
            // and shovels included. Rarity is fixed at RARE, the effect key is "vanilla_gear" and
            // the tooltip list is empty, whatever the gear entry holds.
            add(new ContentDefinition(
                    gear.id(), gear.name(),
                    gear.base().endsWith("_pickaxe") ? Category.TOOL : Category.WEAPON,
                    gear.tier(), Rarity.RARE, gear.base(), gear.durability(),
                    "vanilla_gear", java.util.List.of()
            ));
        }

        // The weapon helper takes both the model and the durability from the caller, unlike the
        // spell helper, which fixes the model. Each weapon therefore names its own vanilla base
        // item and durability.
        weapon("vampire_blade", "Leecher's Blade", 3, Rarity.EPIC, "netherite_sword", 1650, "vampire", "9 damage • 1.5 attack speed", "Heals 20% of actual damage");
        weapon("frostfang", "Frostfang", 2, Rarity.RARE, "diamond_sword", 1450, "frostfang", "7.5 damage • 1.6 attack speed", "Hits slow; critical hits apply Slowness II for 3s");
        weapon("emberblade", "Emberblade", 1, Rarity.UNCOMMON, "iron_sword", 540, "emberblade", "6.5 damage • 1.6 attack speed", "Every melee victim burns for 3s, including sweep victims", "Fire Aspect adds 4s per level");
        weapon("ender_edge", "Thunderstruck", 4, Rarity.LEGENDARY, "copper_sword", 2100, "ender_edge", "8.5 damage • 1.7 attack speed", "Hits discharge Chain Spark at 25% power: 1.25 hearts per target");
        weapon("executioner_axe", "Executioner Axe", 3, Rarity.EPIC, "netherite_axe", 1900, "executioner", "11 damage • 0.9 attack speed", "Each kill adds 5s of Strength I, stacking up to 60s");
        weapon("berserker_axe", "Berserker Axe", 2, Rarity.RARE, "diamond_axe", 1561, "berserker", "9 damage • 1.6 attack speed", "Kills add 25% attack speed, stacking up to 4× • resets when put away", "First hit lowers maximum health by 4 hearts while held", "Switching away restores capacity; missing health regenerates normally");
        weapon("hunter_bow", "Hunter Bow", 1, Rarity.UNCOMMON, "bow", 512, "hunter_bow", "Vanilla bow damage; +75% against passive creatures", "Passive kills yield 1.5–3× normal loot (rounded per drop)");
        weapon("gale_bow", "Gale Bow", 2, Rarity.RARE, "bow", 600, "gale_bow", "+35% velocity • +10% damage", "50% faster draw (14 ticks to full power) • no use slowdown");
        weapon("heavy_crossbow", "Heavy Crossbow", 2, Rarity.RARE, "crossbow", 550, "heavy_crossbow", "+50% damage • +20% velocity", "+35% reload time • -15% movement while loading");
        weapon("storm_crossbow", "Storm Crossbow", 3, Rarity.EPIC, "crossbow", 600, "storm_crossbow", "+35% projectile damage", "Lightning on hit: 25% clear • 50% rain • 100% storm");
        weapon("ballista_crossbow", "Ballista Crossbow", 4, Rarity.LEGENDARY, "crossbow", 480, "ballista", "+120% damage • +50% velocity • +2 knockback", "+100% reload • -35% loading movement • no Multishot");
        weapon("tempest_trident", "Tempest Trident", 4, Rarity.LEGENDARY, "trident", 432, "tempest", "12 melee • 14 projectile damage", "+20% in rain • +30% in storms", "Hold in either hand to swim through the air", "Uses water movement and mining penalties; supports vanilla enchantments");

        // Armor uses the same argument layout as weapon. Only the category the helper assigns
        // differs, so swapping armor() and weapon() on a line silently recategorizes the item.
        armor("miner_hood", "Miner Hood", 1, Rarity.UNCOMMON, "iron_helmet", 250, "miner_hood", "2 Armor", "Grants Night Vision at light level 7 or lower");
        armor("storm_crown", "Storm Crown", 3, Rarity.EPIC, "golden_helmet", 350, "storm_crown", "2 Armor • 1 Toughness • -50% lightning damage", "Speed I in rain • Speed II in storms");
        armor("ember_chestplate", "Ember Chestplate", 2, Rarity.RARE, "golden_chestplate", 450, "ember_chestplate", "6 Armor • 1 Toughness • -75% fire damage and burn duration", "Melee attackers burn for 3s • Flame Charm grants full fire immunity");
        armor("warden_plate", "Warden Plate", 4, Rarity.LEGENDARY, "netherite_chestplate", 592, "warden_plate", "10 Armor • 4 Toughness • +50% knockback resistance", "-12% movement speed • -10% jump strength");
        armor("skybound_leggings", "Skybound Leggings", 2, Rarity.RARE, "chainmail_leggings", 420, "skybound", "4 Armor • +35% jump strength", "-30% fall damage");
        armor("moonstride_leggings", "Moonstride Leggings", 3, Rarity.EPIC, "diamond_leggings", 495, "moonstride", "5 Armor • +70% jump • +5% movement", "-50% fall damage • 0 toughness");
        armor("momentum_leggings", "Momentum Leggings", 2, Rarity.RARE, "leather_leggings", 300, "momentum", "3 Armor", "+15% sprint speed; +20% after 3 continuous seconds");
        armor("miners_greaves", "Miner's Greaves", 2, Rarity.RARE, "iron_leggings", 400, "miners_greaves", "5 Armor", "Haste I while grounded and out of combat for 4s");
        armor("hermes_boots", "Hermes Boots", 2, Rarity.RARE, "golden_boots", 330, "hermes", "2 Armor • +15% movement speed", "+5% additional sprint speed");
        armor("frog_boots", "Frog Boots", 1, Rarity.UNCOMMON, "leather_boots", 180, "frog", "1 Armor • +30% jump • +40% swim speed", "-20% fall damage");
        armor("feather_boots", "Feather Boots", 2, Rarity.RARE, "chainmail_boots", 300, "feather", "2 Armor • -60% fall damage", "Slightly improved air control");
        armor("deepwalker_boots", "Deepwalker Boots", 3, Rarity.EPIC, "diamond_boots", 429, "deepwalker", "3 Armor • +25% underwater movement • +60% swim speed", "Reduced underwater mining penalty");
        armor("ember_boots", "Ember Boots", 3, Rarity.EPIC, "ember_boots", 429, "ember_boots", "3 Armor • swim through lava as through water", "Protects from fire and lava while worn");

        // These charms pass a single tooltip line, so the varargs array has length 1 and the
        // definition gets a one-element list.
        charm("rabbit_charm", "Rabbit Charm", 1, Rarity.UNCOMMON, "rabbit_foot", "rabbit", "+60% jump (2-block height) • -10% fall damage");
        charm("flame_charm", "Flame Charm", 2, Rarity.RARE, "blaze_powder", "flame", "-35% fire damage • -25% burn duration");
        charm("ocean_charm", "Ocean Charm", 2, Rarity.RARE, "heart_of_the_sea", "ocean", "Half oxygen consumption • +40% swim speed");
        charm("magnet_charm", "Magnet Charm", 2, Rarity.RARE, "amethyst_shard", "magnet", "Attracts items within 8 blocks and XP within 6");
        charm("soul_charm", "Soul Charm", 3, Rarity.EPIC, "echo_shard", "soul", "+15% XP from mobs");
        charm("ender_charm", "Ender Charm", 3, Rarity.EPIC, "ender_eye", "ender", "No ender pearl damage • -20% pearl cooldown • -50% Ender Tome cooldown", "Teleporting grants 2.5s mob aggro immunity • -50% other teleport damage");
        charm("guardian_charm", "Guardian Charm", 3, Rarity.EPIC, "prismarine_crystals", "guardian", "Resistance I for 2s after taking damage • 10s cooldown");
        charm("phoenix_charm", "Phoenix Charm", 4, Rarity.LEGENDARY, "totem_of_undying", "phoenix", "Fatal damage leaves 4 HP, regenerates and protects from fire", "Reusable after a 20-minute dormant period");

        // Tool entries supply their own durability, like weapons and armor, but are stored under
        // Category.TOOL.
        tool("lumberjack_axe", "Lumberjack Axe", 2, Rarity.RARE, "diamond_axe", 1561, "lumberjack",
                "Sneak-break up to 32 connected logs", "Consumes 1 durability per block • respects claims");
        tool("tunnel_pickaxe", "Tunnel Pickaxe", 3, Rarity.EPIC, "diamond_pickaxe", 1561, "tunnel",
                "Sneak-mine a controlled 3×3 plane", "75% diamond speed • 1 durability per block • respects claims");
        tool("excavator_shovel", "Excavator Shovel", 2, Rarity.RARE, "diamond_shovel", 1561, "excavator",
                "Sneak-dig a 3×3 area of soft terrain", "Works on dirt, sand, gravel, clay, snow and soul soil");
        tool("smelting_pickaxe", "Smelting Pickaxe", 2, Rarity.RARE, "iron_pickaxe", 500, "smelting",
                "Automatically smelts iron, gold and copper ore", "Costs 1 extra durability per smelt; never smelts ancient debris");
        tool("ender_pick", "Ender Pick", 4, Rarity.LEGENDARY, "netherite_pickaxe", 2031, "ender_pick",
                "Mined drops go directly to your inventory", "+1 block reach; full inventories drop normally");
        tool("builders_tool", "Builder's Brush", 2, Rarity.RARE, "brush", 480, "builder", "Places a line of up to 5 real blocks",
                "Alt+1: Row • Alt+2: Column • Uses Builder's Box first", "Cooldown: 0.5s • requires claim permission");
        // The tool helper passes the caller's durability through, so this entry's 0 comes from the
        // call itself. The charm, consumable, claim, material and scroll helpers fix that same
        // value.
        tool("builders_box", "Builder's Box", 2, Rarity.RARE, "shulker_box", 0, "builder_box",
                "Stores blocks for Builder's Brush", "Use to open storage • Prioritized by Builder's Brush");

        // The consumable helper fixes durability at 0 and otherwise takes tier, rarity, model and
        // effect key from the call.
        consumable("berserker_brew", "Berserker Brew", 2, Rarity.RARE, "potion", "berserker_brew",
                "Strength I for 90s", "Tradeoff: 25% increased incoming damage");
        consumable("feather_tonic", "Feather Tonic", 1, Rarity.UNCOMMON, "potion", "feather_tonic",
                "-50% fall damage and +10% jump for 3 minutes");
        consumable("miners_brew", "Miner's Brew", 1, Rarity.UNCOMMON, "potion", "miners_brew",
                "Haste I for 4 minutes", "Tradeoff: -25% attack damage");
        consumable("phoenix_tonic", "Phoenix Tonic", 3, Rarity.EPIC, "honey_bottle", "phoenix_tonic",
                "Regeneration II 30s • Fire Resistance 30s", "Rare and expensive • stack size 4");
        consumable("storm_tonic", "Storm Tonic", 2, Rarity.RARE, "potion", "storm_tonic",
                "3 minutes: Speed I and +10% attack speed in rain or storms", "In storms: 15% lightning chance per hit • 1s proc cooldown");

        // The claim helper ignores any tier or rarity and fixes tier 2 and RARE. Only the id,
        // name, model, effect key and tooltip vary.
        claim("ward_sigil", "Ward Sigil", "echo_shard", "ward_sigil",
                "Use: claim the current chunk • Sneak-use: unclaim", "Unlimited reusable claims • operators bypass permissions");
        claim("surveyors_compass", "Surveyor's Compass", "recovery_compass", "surveyor",
                "Use: display this chunk's protected border for 20s", "Shows coordinates, owner and trust status");

        // Registered through tool(), so this entry is Category.TOOL even though its model is the
        // same trident base the Tempest Trident weapon uses.
        tool("gale_pike", "Gale Pike", 2, Rarity.RARE, "trident", 420, "gale_pike",
                "Riptide-like launch without water", "Cooldown: 4s • Trial Chambers progression");
        // The material helper fixes tier 1, UNCOMMON and durability 0.
        material("woven_fragment", "Woven Fragment", "echo_shard", "fragment",
                "Elemental trace dropped by powerful resonant creatures");
        // These six scrolls are the last registrations, so they end the sequence returned by
        // all(). Their ids must stay distinct from the school scrolls registered earlier, or add
        // throws.
        scroll("fire_scroll", "Fire Scroll", "paper", "Unleashes a 5-wave Fire Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
        scroll("ice_scroll", "Ice Scroll", "paper", "Unleashes a 5-wave Ice Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
        scroll("lightning_scroll", "Lightning Scroll", "paper", "Unleashes a 5-wave Lightning Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
        scroll("soul_scroll", "Soul Scroll", "paper", "Unleashes a 5-wave Soul Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
        scroll("air_scroll", "Air Scroll", "paper", "Unleashes a 5-wave Air Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
        scroll("ender_scroll", "Ender Scroll", "paper", "Unleashes a 5-wave Ender Horde Trial", "Requires open night sky • Conquering grants elemental spoils");
    }

    /**
     * Wraps the varargs tooltip with List.of, which builds an unmodifiable list and throws
     * NullPointerException if any tooltip element is null. That failure would surface during class
     * initialization. The same applies to every helper below.
     */
    private static void scroll(String id, String name, String model, String... tooltip) {
        add(new ContentDefinition(id, name, Category.CONSUMABLE, 3, Rarity.EPIC, model, 0, "horde_scroll", java.util.List.of(tooltip)));
    }

    /**
     * The model is always "enchanted_book" and the category always SPELL. Durability stays a
     * parameter, even though every call in this class passes 100.
     */
    private static void spell(String id, String name, int tier, Rarity rarity, int durability,
                              String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.SPELL, tier, rarity, "enchanted_book",
                durability, effect, java.util.List.of(tooltip)));
    }

    /**
     * Passes every argument straight through and only fixes Category.WEAPON.
     */
    private static void weapon(String id, String name, int tier, Rarity rarity, String model,
                               int durability, String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.WEAPON, tier, rarity, model,
                durability, effect, java.util.List.of(tooltip)));
    }

    /**
     * Identical in shape to weapon, differing only in Category.ARMOR.
     */
    private static void armor(String id, String name, int tier, Rarity rarity, String model,
                              int durability, String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.ARMOR, tier, rarity, model,
                durability, effect, java.util.List.of(tooltip)));
    }

    /**
     * Takes no durability parameter and always stores 0.
     */
    private static void charm(String id, String name, int tier, Rarity rarity, String model,
                              String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.CHARM, tier, rarity, model,
                0, effect, java.util.List.of(tooltip)));
    }

    /**
     * Passes the caller's durability through and fixes Category.TOOL.
     */
    private static void tool(String id, String name, int tier, Rarity rarity, String model,
                             int durability, String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.TOOL, tier, rarity, model,
                durability, effect, java.util.List.of(tooltip)));
    }

    /**
     * Takes no durability parameter and always stores 0 under Category.CONSUMABLE.
     */
    private static void consumable(String id, String name, int tier, Rarity rarity, String model,
                                   String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.CONSUMABLE, tier, rarity, model,
                0, effect, java.util.List.of(tooltip)));
    }

    /**
     * Has no tier, rarity or durability parameters, so every claim item registers at tier 2, RARE,
     * durability 0.
     */
    private static void claim(String id, String name, String model, String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.CLAIM, 2, Rarity.RARE, model,
                0, effect, java.util.List.of(tooltip)));
    }

    /**
     * Has no tier, rarity or durability parameters, so every material registers at tier 1,
     * UNCOMMON, durability 0.
     */
    private static void material(String id, String name, String model, String effect, String... tooltip) {
        add(new ContentDefinition(id, name, Category.MATERIAL, 1, Rarity.UNCOMMON, model,
                0, effect, java.util.List.of(tooltip)));
    }

    private static void add(ContentDefinition definition) {
        // Registration fails fast on a repeated id, so two entries can never share one. The map
        // holds the new definition under that id when the exception is thrown, but the list is
        // not touched, so DEFINITIONS and BY_ID stay in step only because the exception aborts the
        // static initializer and the class never finishes loading.
        if (BY_ID.put(definition.id(), definition) != null)
            throw new IllegalStateException("Duplicate Evvaza id: " + definition.id());
        // Appending only after the map check passes keeps the list's order equal to the map's
        // insertion order for every successful registration.
        DEFINITIONS.add(definition);
    }

    /**
     * Returns a read-only view over the live list, not a copy. Any attempt to add or remove
     * through it throws UnsupportedOperationException. Because registration finishes during class
     * initialization, the view's contents never change afterward.
     */
    public static List<ContentDefinition> all() {
        return Collections.unmodifiableList(DEFINITIONS);
    }

    /**
     * Looks up by exact, case-sensitive id. An id that was never registered returns null rather
     * than throwing, so callers must handle a null result.
     */
    public static ContentDefinition byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Private so the class serves only as a static registry and cannot be instantiated.
     */
    private EvvazaContent() {}
}
