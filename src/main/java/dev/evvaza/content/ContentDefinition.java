/*
 * Immutable record describing one content entry, with fixed enums for its category and rarity; the
 * journal reads these entries by id.
 */
package dev.evvaza.content;

import java.util.List;

public record ContentDefinition(
	String id,
	String name,
	Category category,
	int tier,
	Rarity rarity,
	String vanillaModel,
	int durability,
	String effect,
	List<String> tooltip
) {
	public enum Category {
		SPELL,
		WEAPON,
		ARMOR,
		CHARM,
		TOOL,
		CONSUMABLE,
		CLAIM,
		MATERIAL
	}

	public enum Rarity {
		COMMON,
		UNCOMMON,
		RARE,
		EPIC,
		LEGENDARY
	}
}
