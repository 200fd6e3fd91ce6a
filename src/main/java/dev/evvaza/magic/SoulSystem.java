/*
 * Tracks each player's per-school soul charges, which canCast checks and spend consumes, stored
 * entirely as player entity tags. A school's souls are a comma-separated list of game-time
 * expiries: an entry at or before the current time is charged and is normalised to 0, and a later
 * entry is still recharging. Capacity is recomputed from held tomes, worn gear, charms and an
 * enchantment, and updateSchool reconciles the stored list with it before canCast or spend reads
 * the list. tick runs that reconciliation every 5 ticks, and sync pushes counts to the client from
 * spend, rechargeAll and tick every 10 ticks.
 */
package dev.evvaza.magic;

import dev.evvaza.gameplay.CharmHolder;
import dev.evvaza.gameplay.EquipmentEngine;
import dev.evvaza.gameplay.ToolEngine;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.network.SoulSyncPayload;
import dev.evvaza.network.SpellCastPayload;
import dev.evvaza.platform.Services;
import dev.evvaza.registry.ModEnchantments;
import dev.evvaza.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SoulSystem {
    /**
     * The full tag is this prefix plus the school id, and its presence alone marks the player as
     * attuned.
     */
    private static final String ATTUNED = "evvaza:attuned:";
    /**
     * Holds the capacity last applied by updateSchool, as the prefix, the id, a colon and the
     * number.
     */
    private static final String CAPACITY = "evvaza:soulcap:";
    /**
     * Prefix of the single tag holding a school's expiry list. The colon after the id keeps the
     * "light" prefix from matching the "lightning" tag.
     */
    private static final String SOULS = "evvaza:souls:";
    /**
     * Used in this class only to clear these tags, in rechargeAll.
     */
    private static final String LAST_CAST = "evvaza:lastcast:";
    /**
     * Upper bound for the computed capacity and for the stored capacity that readInt reads back.
     */
    private static final int MAX_CAPACITY = 8;
    /**
     * Base number of ticks for one soul to recharge, before the spellbound reduction.
     */
    public static final int SOUL_RECHARGE_TICKS = 40;

    public static void handleSpellCast(ServerPlayer player, SpellCastPayload payload) {
        // The page byte is read unsigned, giving 0 to 255.
        int page = Byte.toUnsignedInt(payload.page());
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // A builder's tool in either hand receives the page as a mode before the 1..3 check, so it
        // can get any value.
        if (main.is(ModItems.get("builders_tool")) || off.is(ModItems.get("builders_tool"))) {
            ToolEngine.selectBuilderMode(player, page);
            return;
        }
        if (page < 1 || page > 3) {
            return;
        }
        TomeSystem.selectPage(player, page);
        if (payload.instantCast()) {
            // Uses the main hand if it holds any school's tome; otherwise it uses the offhand
            // without checking what that hand holds.
            InteractionHand hand = School.fromTome(main) != null ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            TomeSystem.use(player.level(), player, hand);
        }
    }

    public static void attune(ServerPlayer player, School school) {
        player.addTag(ATTUNED + school.id());
    }

    public static boolean isAttuned(ServerPlayer player, School school) {
        return player.entityTags().contains(ATTUNED + school.id());
    }

    public static boolean canCast(ServerPlayer player, School school) {
        // Creative players skip both the charge check and the update.
        if (player.isCreative()) {
            return true;
        }
        // Reconciles first, so a capacity change since the last tick already counts.
        updateSchool(player, school);
        long now = player.level().getGameTime();
        return timers(player, school).stream().anyMatch(expiry -> expiry <= now);
    }

    public static int spend(ServerPlayer player, School school) {
        updateSchool(player, school);
        long now = player.level().getGameTime();
        List<Long> timers = timers(player, school);
        // With no capacity, nothing is spent or written, and the base duration is still returned.
        if (timers.isEmpty()) {
            return SOUL_RECHARGE_TICKS;
        }

        int spellbound = highestEnchantment(player, school, "spellbound");
        // The highest spellbound level on a tome of this school shortens the recharge. Level 1
        // gives round(40 × 0.92) = 37 ticks, level 2 gives 34 and level 3 gives 32.
        float factor = switch (spellbound) {
            case 1 -> 0.92f;
            case 2 -> 0.86f;
            case 3 -> 0.80f;
            default -> 1.0f;
        };

        int rechargeDuration = Math.max(20, Math.round(SOUL_RECHARGE_TICKS * factor));

        // Find a ready soul to consume
        int availableIdx = -1;
        // Find the latest expiry time among pending souls to queue the new recharge
        long latestPendingExpiry = now;

        // A single pass finds both values. The pending maximum starts at now, so on an all-ready
        // list the new recharge is counted from the current time.
        for (int i = 0; i < timers.size(); i++) {
            long expiry = timers.get(i);
            if (expiry <= now) {
                if (availableIdx == -1) {
                    availableIdx = i;
                }
            } else {
                if (expiry > latestPendingExpiry) {
                    latestPendingExpiry = expiry;
                }
            }
        }

        if (availableIdx != -1) {
            // Queue the recharge after the last pending soul
            long newExpiry = latestPendingExpiry + rechargeDuration;
            timers.set(availableIdx, newExpiry);
            writeTimers(player, school, timers);
            LoreEngine.grant(player, "first_soul");
            sync(player);
        }
        // Returned even when no soul was ready; in that case the list is left untouched.
        return rechargeDuration;
    }

    public static void rechargeAll(ServerPlayer player) {
        for (School school : School.values()) {
            updateSchool(player, school);
            // Resets every school to a list of zeros as long as its current capacity, so all of
            // its souls read as charged.
            writeTimers(player, school, new ArrayList<>(Collections.nCopies(capacity(player, school), 0L)));
            removePrefix(player, LAST_CAST + school.id() + ":");
            Item tome = ModItems.get(school.canonicalTomeId());
            if (tome != null) {
                // Also clears the item cooldown of the school's canonical tome.
                player.getCooldowns().removeCooldown(BuiltInRegistries.ITEM.getKey(tome));
            }
        }
        sync(player);
    }

    public static void tick(ServerPlayer player) {
        // Tick cadence: legacy migration every 20 ticks, attunement and reconciliation every 5,
        // and client sync every 10. The sync ticks are multiples of 5, so they pass the early
        // return.
        if (player.level().getGameTime() % 20L == 0L) {
            TomeSystem.migrateLegacy(player);
        }
        if (player.level().getGameTime() % 5L != 0L) {
            return;
        }
        for (School school : School.values()) {
            // Any tome of the school anywhere in the inventory attunes the player, and nothing in
            // this class removes the tag.
            if (hasTome(player, school)) {
                attune(player, school);
            }
            updateSchool(player, school);
        }
        if (player.level().getGameTime() % 10L == 0L) {
            sync(player);
        }
    }

    /**
     * Brings the stored expiry list in line with the current capacity and normalises it, writing
     * tags only when something changed.
     */
    private static void updateSchool(ServerPlayer player, School school) {
        int capacity = capacity(player, school);
        int previous = readInt(player, CAPACITY + school.id() + ":");
        List<Long> timers = timers(player, school);
        List<Long> before = List.copyOf(timers);
        long now = player.level().getGameTime();

        // Pad with ready entries up to the previously stored capacity
        while (timers.size() < previous) {
            // Entries dropped because they failed to parse come back as charged, up to the
            // previous capacity.
            timers.add(0L);
        }

        // Growth queues each new soul behind the latest pending one. At now = 100 with [0, 150]
        // and capacity 4, the list becomes [0, 150, 190, 230].
        if (capacity > timers.size()) {
            long latestPending = now;
            for (long t : timers) {
                if (t > latestPending) {
                    latestPending = t;
                }
            }
            while (timers.size() < capacity) {
                latestPending += SOUL_RECHARGE_TICKS;
                timers.add(latestPending);
            }
        } else if (capacity < timers.size()) {
            // Shrinking sorts ascending and removes from the end, so charged entries are kept and
            // the longest-pending ones go first.
            timers.sort(Long::compareTo);
            while (timers.size() > capacity) {
                timers.remove(timers.size() - 1);
            }
        }

        // Reset expired timers to zero
        for (int i = 0; i < timers.size(); i++) {
            // Writing every expired entry as 0 keeps the stored form stable, so the equality check
            // below doesn't rewrite tags on each update.
            if (timers.get(i) <= now) {
                timers.set(i, 0L);
            }
        }
        if (!timers.equals(before)) {
            writeTimers(player, school, timers);
        }
        if (capacity != previous) {
            writeInt(player, CAPACITY + school.id() + ":", capacity);
        }
    }

    public static int capacity(ServerPlayer player, School school) {
        // This debug tag forces the maximum regardless of items.
        if (player.entityTags().contains("evvaza:debug_max_capacity")) return MAX_CAPACITY;
        int capacity = 0;
        int highestTome = 0;
        Set<Item> counted = new HashSet<>();
        int unlocked = TomeData.unlockedLevel(player, school);
        // Scans hotbar slots 0 to 8. Tomes of this school there and in the offhand are rewritten
        // to the player's unlocked level, so this method changes stacks.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (School.fromTome(stack) == school) {
                if (TomeData.level(stack) != unlocked) {
                    TomeData.setLevel(stack, unlocked);
                }
                highestTome = Math.max(highestTome, TomeData.level(stack));
            }
            capacity += equipmentCapacity(stack, school, counted);
        }
        ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
        if (School.fromTome(offhand) == school) {
            if (TomeData.level(offhand) != unlocked) {
                TomeData.setLevel(offhand, unlocked);
            }
            highestTome = Math.max(highestTome, TomeData.level(offhand));
        }
        // Tome levels are not summed; only the highest counts, so two level 3 tomes add 3.
        capacity += highestTome;
        // The offhand is scanned again here for non-tome gear. equipmentCapacity rejects tomes, so
        // nothing is counted twice.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND)) {
            capacity += equipmentCapacity(player.getItemBySlot(slot), school, counted);
        }
        for (ItemStack charm : EquipmentEngine.activeCharms(player)) {
            capacity += equipmentCapacity(charm, school, counted);
        }
        // For example, a level 3 tome, one matching armor piece, one matching charm and
        // arcane_reservoir give 3 + 1 + 1 + 1 = 6, before the cap of 8 below.
        capacity += enchantmentBonus(player, school, "arcane_reservoir");
        capacity = Math.min(MAX_CAPACITY, capacity);
        if (capacity >= MAX_CAPACITY) {
            LoreEngine.grant(player, "soul_capacity_max");
        }
        return capacity;
    }

    private static int equipmentCapacity(ItemStack stack, School school, Set<Item> counted) {
        // Tomes count through their level instead, and items of another school or none add
        // nothing.
        if (stack.isEmpty() || School.fromTome(stack) != null || School.equipmentSchool(stack) != school) {
            return 0;
        }
        // Counts each item type once, so two copies of the same charm or armor item add 1, not 2.
        if (!counted.add(stack.getItem())) {
            return 0;
        }
        return 1;
    }

    private static int highestEnchantment(ServerPlayer player, School school, String enchantment) {
        int highest = 0;
        for (ItemStack stack : activeItems(player)) {
            // Only tomes of this school are checked; the same enchantment on other gear is
            // ignored.
            if (School.fromTome(stack) == school) {
                int level = ModEnchantments.level(player.level(), stack, enchantment);
                if (level > 0) {
                    highest = Math.max(highest, level);
                }
            }
        }
        return highest;
    }

    /**
     * Contributes at most 1, no matter how many tomes carry the enchantment
     * or at what level.
     */
    private static int enchantmentBonus(ServerPlayer player, School school, String enchantment) {
        for (ItemStack stack : activeItems(player)) {
            if (School.fromTome(stack) == school) {
                int level = ModEnchantments.level(player.level(), stack, enchantment);
                if (level > 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Collects the hotbar, the four armor slots, the offhand and the first charm slot. The player
     * must implement CharmHolder, or the cast throws ClassCastException.
     */
    private static List<ItemStack> activeItems(ServerPlayer player) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            items.add(player.getInventory().getItem(i));
        }
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND)) {
            items.add(player.getItemBySlot(slot));
        }
        items.add(((CharmHolder) player).evvaza$charmInventory().getItem(0));
        return items;
    }

    private static boolean hasTome(ServerPlayer player, School school) {
        // Searches every inventory slot, unlike capacity, which only reads the hotbar, armor,
        // offhand and charms.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (School.fromTome(player.getInventory().getItem(i)) == school) {
                return true;
            }
        }
        return false;
    }

    private static List<Long> timers(ServerPlayer player, School school) {
        String prefix = SOULS + school.id() + ":";
        // A missing tag falls back to the bare prefix, which gives an empty body and so an empty
        // list.
        String encoded = player.entityTags().stream().filter(tag -> tag.startsWith(prefix)).findFirst().orElse(prefix);
        List<Long> result = new ArrayList<>();
        String body = encoded.substring(prefix.length());
        if (body.isEmpty()) {
            return result;
        }
        for (String part : body.split(",")) {
            // Malformed parts are skipped, so the list can come back shorter than stored;
            // updateSchool pads it back to the previous capacity.
            try {
                result.add(Long.parseLong(part));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    private static void writeTimers(ServerPlayer player, School school, List<Long> timers) {
        String prefix = SOULS + school.id() + ":";
        // Removing first leaves exactly one list tag per school. An empty list is written as the
        // bare prefix, which timers reads back as empty.
        removePrefix(player, prefix);
        player.addTag(prefix + String.join(",", timers.stream().map(String::valueOf).toList()));
    }

    private static int readInt(ServerPlayer player, String prefix) {
        // Clamped to 0..MAX_CAPACITY, so a corrupt or out-of-range value can't inflate the padding
        // in updateSchool.
        return (int) Math.max(0L, Math.min(MAX_CAPACITY, readLong(player, prefix)));
    }

    private static long readLong(ServerPlayer player, String prefix) {
        String value = player.entityTags().stream().filter(tag -> tag.startsWith(prefix)).findFirst().orElse(null);
        // A missing or unparsable tag reads as 0.
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.substring(prefix.length()));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    private static void writeInt(ServerPlayer player, String prefix, int value) {
        writeLong(player, prefix, value);
    }

    private static void writeLong(ServerPlayer player, String prefix, long value) {
        removePrefix(player, prefix);
        player.addTag(prefix + value);
    }

    private static void removePrefix(ServerPlayer player, String prefix) {
        player.entityTags().stream().filter(tag -> tag.startsWith(prefix)).toList().forEach(player::removeTag);
    }

    public static void sync(ServerPlayer player) {
        // All three arrays and the mask are indexed by ordinal, so their layout follows School's
        // declaration order.
        byte[] capacities = new byte[School.count()];
        byte[] charged = new byte[School.count()];
        int[] next = new int[School.count()];
        int mask = 0;
        long now = player.level().getGameTime();
        for (School school : School.values()) {
            int index = school.ordinal();
            List<Long> timers = timers(player, school);
            // This is the size of the stored list, not a fresh capacity computation. The byte cast
            // holds while capacity stays at 8 or below.
            capacities[index] = (byte) timers.size();
            charged[index] = (byte) timers.stream().filter(expiry -> expiry <= now).count();
            // Ticks until the soonest pending soul recharges, capped at Integer.MAX_VALUE, or 0
            // when none is pending.
            next[index] = timers.stream()
                    .filter(expiry -> expiry > now)
                    .mapToInt(expiry -> (int) Math.min(Integer.MAX_VALUE, expiry - now))
                    .min()
                    .orElse(0);
            if (isAttuned(player, school)) {
                // One bit per attuned school; twelve schools fit easily in the int.
                mask |= 1 << index;
            }
        }
        Services.NETWORK.sendToPlayer(player, new SoulSyncPayload(capacities, charged, next, mask));
    }

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private SoulSystem() {
    }
}
