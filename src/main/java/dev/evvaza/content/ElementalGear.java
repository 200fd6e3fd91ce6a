/*
 * Loads the elemental gear catalog from a bundled JSON resource once, when the class initialises,
 * and serves it as an immutable list with lookups by id or by school. properties() and item() both
 * branch on an entry's base string, so a base that gets special handling in one needs matching
 * handling in the other.
 */
package dev.evvaza.content;

import com.google.gson.Gson;

import dev.evvaza.magic.School;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ToolMaterial;

public final class ElementalGear {
	/**
	 * Gson fills these components from the JSON objects by name, so the names must match the
	 * catalog keys.
	 */
	public record Entry(
		String id,
		String name,
		String name_es,
		String school,
		String base,
		int durability,
		int tier
	) {
		/**
		 * Fails with a NullPointerException when School.byId returns null for the stored school
		 * string.
		 */
		public School affinity() {
			return Objects.requireNonNull(School.byId(school));
		}

		public Item baseItem() {
			return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(base));
		}
	}

	/**
	 * Any exception thrown by load() surfaces as an ExceptionInInitializerError the first time the
	 * class is used.
	 */
	private static final List<Entry> ALL = load();

	private static List<Entry> load() {
		try (
			InputStream stream = ElementalGear.class.getResourceAsStream(
				"/data/evvaza/magic/elemental_gear.json"
			)
		) {
			if (stream == null) {
				throw new IllegalStateException("Missing elemental equipment catalog");
			}
			// List.of makes the result unmodifiable and throws if the parsed array or any element
			// in it is null.
			return List.of(new Gson().fromJson(
				new InputStreamReader(stream, StandardCharsets.UTF_8),
				Entry[].class
			));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static List<Entry> all() {
		return ALL;
	}

	/**
	 * Returns null when no entry has the id; with duplicate ids, the first in file order wins.
	 */
	public static Entry find(String id) {
		return ALL.stream()
			.filter(e -> e.id.equals(id))
			.findFirst()
			.orElse(null);
	}

	/**
	 * Throws NoSuchElementException when no entry matches; the stream stops at the first match, so
	 * affinity() is never resolved for later entries.
	 */
	public static Entry forSchool(School school) {
		return ALL.stream()
			.filter(e -> e.affinity() == school)
			.findFirst()
			.orElseThrow();
	}

	public static Item.Properties properties(Entry gear, Item.Properties props) {
		if (gear.base.equals("bow")) {
			return props.durability(384)
				.enchantable(1);
		}
		if (gear.base.equals("mace")) {
			return props
				.durability(500)
				.enchantable(15)
				.repairable(Items.BREEZE_ROD)
				.attributes(MaceItem.createAttributes())
				.component(DataComponents.TOOL, MaceItem.createToolProperties());
		}
		// Material comes from the base prefix: "iron" gives IRON, "golden" gives GOLD, anything
		// else gives DIAMOND; for example "golden_pickaxe" becomes a gold pickaxe with 1.0 damage
		// and -2.8 speed.
		ToolMaterial material = gear.base.startsWith("iron")
			? ToolMaterial.IRON
			: gear.base.startsWith("golden")
				? ToolMaterial.GOLD
				: ToolMaterial.DIAMOND;
		if (gear.base.endsWith("_pickaxe")) {
			return props.pickaxe(material, 1.0f, -2.8f);
		}
		return props.sword(material, 3.0f, -2.4f);
	}

	/**
	 * Only bow and mace need their own item classes here; every other base is a plain Item
	 * carrying whatever properties() configured.
	 */
	public static Item item(Entry gear, Item.Properties props) {
		return switch (gear.base) {
			case "bow" -> new BowItem(props);
			case "mace" -> new MaceItem(props);
			default -> new Item(props);
		};
	}

	private ElementalGear() {}
}
