/*
 * Adds extra pools to loot tables as they are built. modifyLoot receives each table key and
 * builder and appends several pools: weapon, charm and gear pools for structure chests, an item
 * pool taken from SETS or from a namespace-based fallback for several structure mods, and a pool
 * of written lore books. The two static maps are filled once in the static block, which runs
 * before modifyLoot can be called, and modifyLoot only reads them. Every added pool rolls once
 * behind its own random-chance condition, so each pool drops at most one item per generated chest.
 */
package dev.evvaza.gameplay;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.ElementalGear;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.lore.LoreDiscovery;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.magic.School;
import dev.evvaza.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** Data-driven loot placement for existing Minecraft structures. */
public final class LootEngine {
	/**
	 * Per-table item sets keyed by loot table; each item list stays mutable so append can extend
	 * it.
	 */
	private static final Map<ResourceKey<LootTable>, LootSet> SETS = new LinkedHashMap<>();
	/**
	 * Per-table lore book settings; a table missing here falls back to compatibilityLore only when
	 * compatibilitySet accepts its key.
	 */
	private static final Map<ResourceKey<LootTable>, LoreProfile> LORE = new LinkedHashMap<>();

	/**
	 * Called once per table key; every branch only appends pools, so the table's own pools are
	 * left as they are.
	 */
	public static void modifyLoot(ResourceKey<LootTable> key, LootTable.Builder builder) {
		String path = key.identifier().getPath();
		// && binds tighter than ||, so this reads as (chest path outside villages) or (accepted
		// mod table); village chests such as chests/village/village_armorer therefore get no
		// structure pools here.
		boolean structure = path.startsWith("chests/") && !path.contains("village/") || compatibilitySet(key) != null;
		if (structure) {
			// Bastion paths get a 5% executioner chance and fortress paths a 6% berserker chance;
			// any other structure chest gets 1% for each axe.
			float executionerChance = path.contains("bastion") ? 0.05F : 0.01F;
			float berserkerChance = path.contains("nether_bridge") || path.contains("fortress") ? 0.06F : 0.01F;
			builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
					.when(LootItemRandomChanceCondition.randomChance(executionerChance))
					.add(LootItem.lootTableItem(ModItems.get("executioner_axe"))));
			builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
					.when(LootItemRandomChanceCondition.randomChance(berserkerChance))
					.add(LootItem.lootTableItem(ModItems.get("berserker_axe"))));
			// Ember boots roll, at 4%, only in these Nether-themed chests.
			if (path.contains("nether_bridge") || path.contains("bastion") || path.contains("ruined_portal")) {
				builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
						.when(LootItemRandomChanceCondition.randomChance(0.04F))
						.add(LootItem.lootTableItem(ModItems.get("ember_boots"))));
			}
		}
		if (structure) {
			// First match wins: chests/shipwreck_treasure gives WATER, chests/ancient_city gives
			// SHADOW, and a path that matches nothing, such as a stronghold chest, falls through
			// to LIGHT.
			School school = path.contains("shipwreck") || path.contains("buried") || path.contains("ocean") ? School.WATER
					: path.contains("mineshaft") ? School.EARTH
					: path.contains("mansion") || path.contains("ancient_city") ? School.SHADOW
					: path.contains("trial") ? School.CRYSTAL
					: path.contains("jungle") || path.contains("desert_pyramid") ? School.NATURE : School.LIGHT;
			// Two separate 2.5% pools follow: the school's charm, whose id is the school id plus
			// _charm, and that school's elemental gear piece.
			builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
					.when(LootItemRandomChanceCondition.randomChance(0.025F))
					.add(LootItem.lootTableItem(ModItems.get(school.id() + "_charm"))));
			builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
					.when(LootItemRandomChanceCondition.randomChance(0.025F))
					.add(LootItem.lootTableItem(ModItems.get(ElementalGear.forSchool(school).id()))));
		}
		// An explicit SETS entry takes precedence; the namespace fallback applies only to keys
		// with no entry.
		LootSet set = SETS.get(key);
		if (set == null) set = compatibilitySet(key);
		if (set != null) {
			LootPool.Builder pool = LootPool.lootPool().setRolls(ContextIntProviders.exactly(1))
					.when(LootItemRandomChanceCondition.randomChance(set.chance));
			// One roll picks one item by weight. For example, a set holding one weight-12
			// consumable and one legendary of weight 1 yields the consumable 12 times in 13 once
			// the chance check passes.
			for (String id : set.items) pool.add(LootItem.lootTableItem(ModItems.get(id)).setWeight(itemWeight(id)));
			builder.withPool(pool);
		}
		// Lore follows the same precedence: a LORE entry wins, otherwise a mod table accepted by
		// compatibilitySet gets a derived profile, and any other table gets no lore pool.
		LoreProfile profile = LORE.get(key);
		if (profile == null && compatibilitySet(key) != null) profile = compatibilityLore(key);
		if (profile != null)
			addLorePool(builder, profile, key);
	}

	/**
	 * Builds one pool of written books, each carrying the content, name and custom data that
	 * LoreLibrary produces for its entry; the roll chance comes from the profile and the candidate
	 * entries from LoreDiscovery for this table key.
	 */
	private static void addLorePool(LootTable.Builder table, LoreProfile profile, ResourceKey<LootTable> key) {
		List<LoreLibrary.Entry> entries = LoreDiscovery.tableCandidates(key);
		// With no candidates no pool is added, rather than an empty pool that could pass its
		// chance check and yield nothing.
		if (entries.isEmpty()) return;
		LootPool.Builder pool = LootPool.lootPool()
				.setRolls(ContextIntProviders.exactly(1))
				.when(LootItemRandomChanceCondition.randomChance(profile.chance));
		// Every book has weight 1, so a passed roll picks uniformly among the candidates.
		for (LoreLibrary.Entry entry : entries) {
			pool.add(LootItem.lootTableItem(Items.WRITTEN_BOOK).setWeight(1)
					.apply(SetComponentsFunction.setComponent(DataComponents.WRITTEN_BOOK_CONTENT,
							LoreLibrary.content(entry)))
					.apply(SetComponentsFunction.setComponent(DataComponents.CUSTOM_NAME,
							LoreLibrary.name(entry)))
					.apply(SetComponentsFunction.setComponent(DataComponents.CUSTOM_DATA,
							LoreLibrary.customData(entry))));
		}
		table.withPool(pool);
	}

	/**
	 * Returns null for any table outside the listed mod namespaces or whose path names no chest,
	 * loot, treasure or reward; an accepted table gets a 3.5% set chosen by theme keywords.
	 */
	private static LootSet compatibilitySet(ResourceKey<LootTable> key) {
		String namespace = key.identifier().getNamespace();
		if (!List.of("terralith", "incendium", "nullscape", "structory", "structory_towers").contains(namespace)) return null;
		String path = key.identifier().getPath();
		if (!(path.contains("chest") || path.contains("loot") || path.contains("treasure") || path.contains("reward"))) return null;
		// Checked in order, first match wins: every incendium table gets the fire set whatever its
		// path, a path containing frost gets the ice set, and a table matching no keyword gets the
		// gale set.
		String[] pool = path.contains("fire") || namespace.equals("incendium")
				? new String[]{"emberblade", "flame_charm", "ember_chestplate"}
				: path.contains("ice") || path.contains("north") || path.contains("frost")
					? new String[]{"frostfang", "deepwalker_boots"}
					: path.contains("grave") || path.contains("chapel") || path.contains("manor")
						? new String[]{"soul_charm", "vampire_blade"}
						: namespace.equals("nullscape") || path.contains("end") || path.contains("rift")
							? new String[]{"ender_charm", "ender_edge", "ender_pick"}
							: new String[]{"gale_pike", "gale_bow", "storm_crown"};
		return new LootSet(0.035F, new ArrayList<>(List.of(pool)));
	}

	/**
	 * Reached only for keys that compatibilitySet accepts. The order of checks decides overlaps,
	 * so a nullscape table never reaches the mage check, while any other accepted path containing
	 * mage gets a 55% chance over every school.
	 */
	private static LoreProfile compatibilityLore(ResourceKey<LootTable> key) {
		String namespace = key.identifier().getNamespace(), path = key.identifier().getPath();
		if (namespace.equals("nullscape") || path.contains("rift")) return new LoreProfile(0.13F, 6, List.of(School.ENDER));
		if (namespace.equals("incendium")) return new LoreProfile(0.15F, 5, List.of(School.FIRE, School.SOUL));
		if (path.contains("mage")) return new LoreProfile(0.55F, 5, List.of(School.values()));
		if (path.contains("grave") || path.contains("chapel") || path.contains("manor")) return new LoreProfile(0.35F, 4, List.of(School.SOUL));
		if (path.contains("glacial") || path.contains("north") || path.contains("ice")) return new LoreProfile(0.35F, 3, List.of(School.ICE));
		if (path.contains("mining")) return new LoreProfile(0.18F, 2, List.of());
		return new LoreProfile(0.18F, 3, List.of(School.values()));
	}

	private LootEngine() {}

	/**
	 * Ids unknown to EvvazaContent default to weight 1, the same as legendary items.
	 */
	private static int itemWeight(String id) {
		ContentDefinition definition = EvvazaContent.byId(id);
		if (definition == null) return 1;
		// Rarity is checked before category, so a legendary consumable weighs 1, not 12.
		if (definition.rarity() == ContentDefinition.Rarity.LEGENDARY) return 1;
		// Common categories outweigh rare ones; any category not listed here weighs 2.
		return switch (definition.category()) {
			case TOOL -> 5;
			case ARMOR -> 4;
			case WEAPON -> 3;
			case CHARM -> 6;
			case CONSUMABLE -> 12;
			case MATERIAL -> 10;
			default -> 2;
		};
	}

	/**
	 * Replaces any existing set for the key; List.of is copied into an ArrayList because append
	 * later adds to it in place.
	 */
	private static void set(ResourceKey<LootTable> key, float chance, String... ids) {
		SETS.put(key, new LootSet(chance, new ArrayList<>(List.of(ids))));
	}

	/**
	 * Calling this with no schools stores an empty list, as the mineshaft entry does.
	 */
	private static void lore(ResourceKey<LootTable> key, float chance, int depth, School... schools) {
		LORE.put(key, new LoreProfile(chance, depth, List.of(schools)));
	}

	/**
	 * Adds one id to a table's set without duplicates; a table with no set gets a new one at 8%
	 * chance holding just that id.
	 */
	private static void append(ResourceKey<LootTable> key, String id) {
		LootSet set = SETS.get(key);
		if (set == null) set(key, 0.08F, id);
		else if (!set.items.contains(id)) set.items.add(id);
	}

	/**
	 * chance gates the single roll; items are ids resolved through ModItems when the table is
	 * built.
	 */
	private record LootSet(float chance, ArrayList<String> items) {}

	/**
	 * chance gates the lore pool's roll; maxDepth and schools record each table's depth and themed
	 * schools.
	 */
	private record LoreProfile(float chance, int maxDepth, List<School> schools) {}

	static {
		set(BuiltInLootTables.SIMPLE_DUNGEON, 0.05F, "rabbit_charm", "soul_charm", "berserker_brew", "hunter_bow");
		set(BuiltInLootTables.ABANDONED_MINESHAFT, 0.065F, "miner_hood", "smelting_pickaxe",
				"miners_greaves", "tunnel_pickaxe", "excavator_shovel", "miners_brew", "magnet_charm");
		set(BuiltInLootTables.IGLOO_CHEST, 0.06F, "frostfang", "frog_boots", "deepwalker_boots", "rabbit_charm");
		set(BuiltInLootTables.RUINED_PORTAL, 0.045F, "emberblade", "flame_charm", "ember_chestplate", "smelting_pickaxe", "phoenix_tonic");
		set(BuiltInLootTables.NETHER_BRIDGE, 0.04F, "emberblade", "flame_charm", "ember_chestplate", "smelting_pickaxe", "phoenix_tonic");
		set(BuiltInLootTables.BASTION_TREASURE, 0.035F, "berserker_axe", "executioner_axe", "phoenix_charm", "berserker_brew");
		set(BuiltInLootTables.PILLAGER_OUTPOST, 0.035F, "executioner_axe", "heavy_crossbow", "ballista_crossbow", "hunter_bow", "berserker_brew");
		set(BuiltInLootTables.TRIAL_CHAMBERS_REWARD, 0.055F, "gale_pike", "gale_bow", "skybound_leggings", "momentum_leggings", "feather_tonic", "storm_tonic");
		set(BuiltInLootTables.TRIAL_CHAMBERS_REWARD_OMINOUS, 0.04F, "gale_pike", "storm_crossbow", "feather_boots", "storm_crown", "momentum_leggings", "storm_tonic");
		set(BuiltInLootTables.WOODLAND_MANSION, 0.035F, "soul_charm", "vampire_blade", "warden_plate", "executioner_axe");
		set(BuiltInLootTables.ANCIENT_CITY, 0.03F, "frostfang", "soul_charm", "warden_plate", "guardian_charm");
		set(BuiltInLootTables.STRONGHOLD_LIBRARY, 0.035F, "ender_charm", "ender_pick", "ender_edge", "surveyors_compass");
		set(BuiltInLootTables.STRONGHOLD_CORRIDOR, 0.025F, "ender_charm", "surveyors_compass");
		set(BuiltInLootTables.END_CITY_TREASURE, 0.03F, "moonstride_leggings", "ender_charm", "ender_pick", "ender_edge");
		set(BuiltInLootTables.SHIPWRECK_TREASURE, 0.045F, "ocean_charm", "deepwalker_boots", "storm_tonic");
		set(BuiltInLootTables.BURIED_TREASURE, 0.035F, "ocean_charm", "guardian_charm", "deepwalker_boots", "tempest_trident");

		// Lore rates here are 12%, 18%, 35% or 55%, and depths run from 2 up to 6 for stronghold
		// libraries and end cities.
		lore(BuiltInLootTables.SIMPLE_DUNGEON, 0.35F, 3, School.SOUL);
		lore(BuiltInLootTables.ABANDONED_MINESHAFT, 0.18F, 2);
		lore(BuiltInLootTables.IGLOO_CHEST, 0.35F, 2, School.ICE);
		lore(BuiltInLootTables.RUINED_PORTAL, 0.35F, 3, School.FIRE, School.ENDER);
		lore(BuiltInLootTables.NETHER_BRIDGE, 0.35F, 4, School.FIRE, School.SOUL);
		lore(BuiltInLootTables.BASTION_TREASURE, 0.18F, 4, School.FIRE);
		lore(BuiltInLootTables.TRIAL_CHAMBERS_REWARD, 0.35F, 3, School.AIR, School.LIGHTNING);
		lore(BuiltInLootTables.TRIAL_CHAMBERS_REWARD_OMINOUS, 0.35F, 4, School.AIR, School.LIGHTNING);
		lore(BuiltInLootTables.WOODLAND_MANSION, 0.35F, 4, School.SOUL);
		lore(BuiltInLootTables.ANCIENT_CITY, 0.35F, 5, School.SOUL, School.ICE);
		lore(BuiltInLootTables.STRONGHOLD_LIBRARY, 0.55F, 6, School.ENDER);
		lore(BuiltInLootTables.STRONGHOLD_CORRIDOR, 0.35F, 5, School.ENDER);
		lore(BuiltInLootTables.END_CITY_TREASURE, 0.18F, 6, School.ENDER);
		lore(BuiltInLootTables.SHIPWRECK_TREASURE, 0.18F, 3, School.ICE);
		lore(BuiltInLootTables.SHIPWRECK_MAP, 0.18F, 2, School.ICE, School.ENDER);
		lore(BuiltInLootTables.BURIED_TREASURE, 0.18F, 3, School.ICE);
		lore(BuiltInLootTables.PILLAGER_OUTPOST, 0.18F, 2, School.AIR, School.LIGHTNING);
		// Every listed village table gets a 12% lore roll over all schools; because structure is
		// false for village paths, this is their only added pool.
		for (ResourceKey<LootTable> village : List.of(
				BuiltInLootTables.VILLAGE_WEAPONSMITH, BuiltInLootTables.VILLAGE_TOOLSMITH,
				BuiltInLootTables.VILLAGE_ARMORER, BuiltInLootTables.VILLAGE_CARTOGRAPHER,
				BuiltInLootTables.VILLAGE_MASON, BuiltInLootTables.VILLAGE_FLETCHER,
				BuiltInLootTables.VILLAGE_FISHER, BuiltInLootTables.VILLAGE_TEMPLE,
				BuiltInLootTables.VILLAGE_DESERT_HOUSE, BuiltInLootTables.VILLAGE_PLAINS_HOUSE,
				BuiltInLootTables.VILLAGE_TAIGA_HOUSE, BuiltInLootTables.VILLAGE_SNOWY_HOUSE,
				BuiltInLootTables.VILLAGE_SAVANNA_HOUSE))
			lore(village, 0.12F, 2, School.values());
	}
}
