/*
 * Gathers a player's journal state and sends it to the client in one JournalSyncPayload. The state
 * is per-school favor and mentor quest data read from entity tags, plus the items the player has
 * discovered and the lore entries they have read. sync() first scans the inventory, so items held
 * right now count as discovered in the same payload.
 */
package dev.evvaza.gameplay;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.lore.LoreMemory;
import dev.evvaza.magic.School;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class JournalEngine {
	/**
	 * Only forwards to HordeTrialEngine.
	 */
	public static void handleHordeTrigger(ServerPlayer player) {
		HordeTrialEngine.handlePlayerTrigger(player);
	}

	/**
	 * Marks every evvaza item in the inventory as seen, so the journal can list it.
	 */
	public static void scanPlayerItems(ServerPlayer player) {
		LoreMemory memory = LoreMemory.get(player);
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (stack.isEmpty()) continue;
			Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
			// Only the path is stored; sync() checks the same "item_seen:" key against each
			// content definition's id.
			if (key.getNamespace().equals("evvaza")) memory.mark(player, "item_seen:" + key.getPath());
		}
	}

	public static void sync(ServerPlayer player) {
		scanPlayerItems(player);
		// Per-school arrays indexed by ordinal. Defaults: favor -1, blank quests; habitat hint ""
		// when the quest tag is malformed, the school's general hint when there is none.
		int[] favors = new int[School.count()];
		String[] questIds = new String[School.count()];
		int[] questCounts = new int[School.count()];
		String[] questDescriptions = new String[School.count()];
		String[] habitatHints = new String[School.count()];
		for (School school : School.values()) {
			int i = school.ordinal();
			// Favor stays -1 when no tag parses; a tag whose suffix is not a number is skipped,
			// and the first valid one wins.
			int favor = -1;
			String favorPrefix = "evvaza:favor:" + school.id() + ":";
			for (String tag : player.entityTags()) {
				if (!tag.startsWith(favorPrefix)) continue;
				try { favor = Integer.parseInt(tag.substring(favorPrefix.length())); } catch (NumberFormatException e) { continue; }
				break;
			}
			favors[i] = favor;
			String questPrefix = "evvaza:quest_v4:" + school.id() + ":";
			// Expects exactly three "|"-separated fields after the prefix: the first is ignored,
			// the second is the quest id and the third its count, so "a|b|5" gives quest b with
			// count 5. split drops trailing empty fields, so "a|b|" yields two fields and blanks
			// the quest.
			String encoded = player.entityTags().stream().filter(t -> t.startsWith(questPrefix)).findFirst().orElse(null);
			if (encoded != null) {
				String[] parts = encoded.substring(questPrefix.length()).split("\\|");
				if (parts.length == 3) {
					try {
						String qId = parts[1];
						int qCount = Integer.parseInt(parts[2]);
						questIds[i] = qId;
						questCounts[i] = qCount;
						MentorQuestDeck.Definition def = MentorQuestDeck.byId(school, qId);
						if (def != null) {
							questDescriptions[i] = def.describe(player, qCount);
							habitatHints[i] = MentorQuestDeck.habitatHint(school, qId);
						} else {
							// An unknown quest id is shown as plain words, so "find_cave" becomes
							// "find cave".
							questDescriptions[i] = qId.replace('_', ' ');
							habitatHints[i] = MentorQuestDeck.habitatHint(school, qId);
						}
					} catch (NumberFormatException ignored) {
						// A count that is not a number blanks all four values for that school.
						questIds[i] = ""; questCounts[i] = 0; questDescriptions[i] = ""; habitatHints[i] = "";
					}
				} else {
					questIds[i] = ""; questCounts[i] = 0; questDescriptions[i] = ""; habitatHints[i] = "";
				}
			} else {
				questIds[i] = ""; questCounts[i] = 0; questDescriptions[i] = "";
				habitatHints[i] = MentorQuestDeck.habitatHint(school, "");
			}
		}
		List<String> discoveredItems = new ArrayList<>();
		LoreMemory memory = LoreMemory.get(player);
		for (ContentDefinition def : EvvazaContent.all()) {
			// An item counts as discovered when either the lore-memory mark or the entity tag is
			// present.
			if (memory.has(player, "item_seen:" + def.id()) || player.entityTags().contains("evvaza:seen_item:" + def.id())) discoveredItems.add(def.id());
		}
		List<String> readLoreIds = new ArrayList<>();
		for (LoreLibrary.Entry entry : LoreLibrary.all()) {
			if (LoreEngine.hasRead(player, entry.id())) readLoreIds.add(entry.id());
		}
		// The arrays are indexed by School ordinal, so the receiver has to read them in the same
		// School order.
		Services.NETWORK.sendToPlayer(player, new JournalSyncPayload(favors, questIds, questCounts, questDescriptions, habitatHints, discoveredItems, readLoreIds));
	}

	private JournalEngine() {}
}
