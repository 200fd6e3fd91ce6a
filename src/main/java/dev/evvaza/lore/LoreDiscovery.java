/*
 * Places authored lore books into structure loot containers. site maps a loot table key to a site
 * tag, candidates turns that tag into a pool of entries, choose favours unread stories the player
 * has started, and afterLoot writes the chosen book into the container. A per-player miss counter,
 * kept as an entity tag through LoreEngine.readNumber and writeNumber, limits how often a fresh
 * book appears.
 */
package dev.evvaza.lore;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.gameplay.MentorEngine;
import dev.evvaza.magic.School;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LoreDiscovery {
    /**
     * Returns a site tag, or "" when the table is not a recognised chest table. Checks run in
     * order and the first match wins, so "chests/village/village_plains_house" yields "village"
     * before any later test.
     */
    public static String site(ResourceKey<LootTable> key) {
        if (key == null) return "";
        String ns = key.identifier().getNamespace();
        String p = key.identifier().getPath();
        if (ns.equals("minecraft")) {
            if (!p.startsWith("chests/")) return "";
            if (p.contains("village/")) return "village";
            if (p.contains("trial_chambers")) return "trials";
            if (p.contains("ancient_city")) return "ancient_city";
            if (p.contains("stronghold")) return "stronghold";
            if (p.contains("end_city")) return "end";
            if (p.contains("shipwreck") || p.contains("buried_treasure")) return "ocean";
            if (p.contains("nether_bridge") || p.contains("bastion")) return "nether";
            if (p.contains("ruined_portal")) return "portal";
            if (p.contains("igloo")) return "snow";
            if (p.contains("abandoned_mineshaft")) return "mine";
            if (p.contains("simple_dungeon")) return "dungeon";
            if (p.contains("woodland_mansion")) return "mansion";
            if (p.contains("pillager_outpost")) return "outpost";
            return "";
        }
        // Tables from the listed namespaces count only when the path names a chest, loot, treasure
        // or reward. Order again decides: "structory:chests/rift_tower" yields "end" because the
        // rift check comes before the tower check.
        if (!List.of("terralith", "incendium", "nullscape", "structory", "structory_towers").contains(ns)) return "";
        if (!(p.contains("chest") || p.contains("loot") || p.contains("treasure") || p.contains("reward"))) return "";
        if (ns.equals("incendium")) return "nether";
        if (ns.equals("nullscape") || p.contains("rift")) return "end";
        if (p.contains("grave") || p.contains("chapel")) return "grave";
        if (p.contains("manor")) return "mansion";
        if (p.contains("glacial") || p.contains("north") || p.contains("ice") || p.contains("frost")) return "snow";
        if (p.contains("mining")) return "mine";
        if (p.contains("tower") || p.contains("mage")) return "tower";
        return "";
    }
    public static List<LoreLibrary.Entry> candidates(ResourceKey<LootTable> key, ServerLevel level, BlockPos pos) {
        String site = site(key);
        // Village entries are narrowed by the school told at this position: an entry tagged
        // "village_" plus that school id, or plain "village", qualifies.
        if (site.equals("village")) {
            School school = MentorEngine.narrativeSchoolAt(level, pos);
            return LoreLibrary.all().stream().filter(e -> e.sites().contains("village_" + school.id()) || e.sites().contains("village")).toList();
        }
        return LoreLibrary.at(site);
    }
    /**
     * Same pool as candidates, but with no position to judge a school, a village table accepts
     * every entry whose site starts with "village".
     */
    public static List<LoreLibrary.Entry> tableCandidates(ResourceKey<LootTable> key) {
        String site = site(key);
        return site.equals("village")
                ? LoreLibrary.all().stream().filter(e -> e.sites().stream().anyMatch(s -> s.startsWith("village"))).toList()
                : LoreLibrary.at(site);
    }
    public static LoreLibrary.Entry choose(List<LoreLibrary.Entry> pool, ServerPlayer player, RandomSource random) {
        if (pool.isEmpty()) return null;
        // Entries the player has read or holds in their inventory are dropped. If that empties the
        // pool, the whole pool is allowed again, so a non-empty pool always yields a book.
        var unread = player == null ? pool : pool.stream().filter(e -> !LoreEngine.hasRead(player, e.id()) && !carried(player, e.id())).toList();
        if (unread.isEmpty()) unread = pool;
        var continuing = player == null ? List.<LoreLibrary.Entry>of() : unread.stream()
                .filter(e -> LoreLibrary.related(e).stream().anyMatch(o -> LoreEngine.hasRead(player, o.id()))).toList();
        // nextInt(3) is 1 or 2 two times in three, so entries that continue a partly read story
        // are picked with probability 2/3 when any exist; otherwise the pick is uniform over
        // unread.
        var choices = !continuing.isEmpty() && random.nextInt(3) != 0 ? continuing : unread;
        return choices.get(random.nextInt(choices.size()));
    }
    public static boolean carried(ServerPlayer player, String id) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (id.equals(LoreLibrary.id(player.getInventory().getItem(i)))) return true;
        return false;
    }

    public static void afterLoot(Container container, Player rawPlayer, Level rawLevel, BlockPos pos, ResourceKey<LootTable> key) {
        if (!(rawLevel instanceof ServerLevel level)) return;
        var player = rawPlayer instanceof ServerPlayer reader ? reader : null;
        if (player != null && player.isSpectator()) return;
        var pool = candidates(key, level, pos);
        if (pool.isEmpty()) return;
        if (player != null && !ClaimState.get(level).canModify(player, level, pos))
            return;
        // The scan stops at the first slot already holding a library book, which is then replaced;
        // otherwise slot keeps the first empty slot. Plain books give id "", which find never
        // matches because validated ids are non-empty.
        int slot = -1;
        boolean rolled = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (LoreLibrary.find(LoreLibrary.id(container.getItem(i))) != null) {slot = i; rolled = true; break;}
            if (slot < 0 && container.getItem(i).isEmpty()) slot = i;
        }
        // A fresh book needs a player to track misses; without one, only an existing lore book is
        // re-rolled.
        if (!rolled && player == null) return;
        int misses = player == null ? 0 : LoreEngine.readNumber(player, "evvaza:lore_local_misses:");
        // A fresh book needs an empty slot, at least four recorded misses and a won one-in-four
        // roll; each failure adds a miss, capped at 20. Example: with misses at 2 the check fails
        // and 3 is stored.
        if (!rolled && (slot < 0 || misses < 4 || level.getRandom().nextInt(4) != 0)) {
            LoreEngine.writeNumber(player, "evvaza:lore_local_misses:", Math.min(20, misses + 1)); return;
        }
        var chosen = choose(pool, player, level.getRandom());
        if (chosen == null || slot < 0) return;
        container.setItem(slot, LoreLibrary.book(chosen));
        container.setChanged();
        // Success resets the counter, so the next fresh book again needs four misses.
        if (player != null) LoreEngine.writeNumber(player, "evvaza:lore_local_misses:", 0);
    }
    private LoreDiscovery() {}
}
