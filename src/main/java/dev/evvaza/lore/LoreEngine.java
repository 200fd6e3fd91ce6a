/*
 * Tracks which lore documents each player has read and runs the once-a-second progress checks.
 * Reads are recorded when a player uses a held item or clicks a lectern, and are stored in
 * LoreMemory as "read:<id>" events; older entity tags under the seen prefix still count. The
 * player tick imports those tags once, counts time spent without a mentor, notices woven fragments
 * and grants advancements from attunement and tome levels. Numeric counters are kept as entity
 * tags made of a prefix followed by the number.
 */
package dev.evvaza.lore;

import dev.evvaza.Evvaza;
import dev.evvaza.claim.ClaimState;
import dev.evvaza.gameplay.JournalEngine;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SoulSystem;
import dev.evvaza.magic.TomeData;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.registry.ModItems;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

public final class LoreEngine {
    private LoreEngine() { }

    private static final String SEEN = "evvaza:lore_seen:";
    /**
     * Ids from the legacy library, which recordRead accepts so old books still count as read
     * although they have no current entry.
     */
    private static final Set<String> LEGACY_IDS = LegacyLoreLibrary.all().stream().map(LegacyLoreLibrary.Entry::id).collect(Collectors.toUnmodifiableSet());

    public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
        if (player instanceof ServerPlayer p && !p.isSpectator()) recordRead(p, p.getItemInHand(hand));
        // PASS leaves the normal item use, such as opening the book, untouched.
        return InteractionResult.PASS;
    }

    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Only main-hand, non-sneaking clicks on a lectern in an area the player may modify record
        // the lectern's book.
        if (player instanceof ServerPlayer p && !p.isSpectator() && hand == InteractionHand.MAIN_HAND && !p.isShiftKeyDown()
                && ClaimState.get(p.level()).canModify(p, p.level(), hit.getBlockPos())
                && level.getBlockEntity(hit.getBlockPos()) instanceof LecternBlockEntity lectern)
            recordRead(p, lectern.getBook());
        return InteractionResult.PASS;
    }

    public static boolean hasRead(ServerPlayer p, String id) {
        // Either the saved memory event or a not yet imported legacy tag counts as read.
        return LoreMemory.get(p).has(p, "read:" + id) || p.entityTags().contains(SEEN + id);
    }

    /**
     * Returns true only for the first read of a known or legacy id; repeats and unknown stacks
     * return false and grant nothing.
     */
    public static boolean recordRead(ServerPlayer p, ItemStack stack) {
        String id = LoreLibrary.id(stack);
        var entry = LoreLibrary.find(id);
        if (entry == null && !LEGACY_IDS.contains(id)) return false;
        if (hasRead(p, id)) return false;
        LoreMemory.get(p).mark(p, "read:" + id);
        grant(p, "first_lore");
        return true;
    }


    public static void tick(MinecraftServer server) { }

    public static void message(ServerPlayer p, String key, String fallback, Object... args) {
        p.sendSystemMessage(Component.translatableWithFallback("evvaza.lore.ui." + key, fallback, args).withStyle(ChatFormatting.GRAY));
    }



    public static void tick(ServerPlayer player) {
        // Runs once every 20 game ticks, so at the normal tick rate each pass below is one second.
        if (player.level().getGameTime() % 20 != 0) return;
        var memory = LoreMemory.get(player);
        // mark returns true only the first time, so legacy seen tags are copied into memory once
        // per player.
        if (memory.mark(player, "legacy_readings_imported")) player.entityTags().stream()
                .filter(t -> t.startsWith(SEEN)).forEach(t -> memory.mark(player, "read:" + t.substring(SEEN.length())));
        // Until any heard_school tag exists, the counter rises by one per pass. At 3*60*60 = 10800
        // passes, which is three hours at 20 ticks a second, the clue is sent.
        if (player.entityTags().stream().noneMatch(t -> t.startsWith("evvaza:heard_school:"))) {
            int seconds = readNumber(player, "evvaza:mentor_search_seconds:") + 1;
            writeNumber(player, "evvaza:mentor_search_seconds:", seconds);
            if (seconds == 3 * 60 * 60) mentorClue(player);
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(ModItems.get("woven_fragment"))) continue;
            School school = WovenFragmentData.school(stack);
            // One tag per fragment school, so fragments of six different schools, held at any
            // time, reach the six_fragments grant below.
            if (school != null) player.addTag("evvaza:fragment_seen:" + school.id());
            if (!player.entityTags().contains("evvaza:first_fragment")) {
                player.addTag("evvaza:first_fragment");
                player.sendSystemMessage(Component.literal("A Knot in the Pattern").withStyle(ChatFormatting.GOLD));
                player.sendSystemMessage(Component.literal("This is residue, not ore. Some patterns take longer to disappear.").withStyle(ChatFormatting.GRAY));
                grant(player, "first_fragment");
            }
        }
        long fragmentsSeen = player.entityTags().stream().filter(t -> t.startsWith("evvaza:fragment_seen:")).count();
        if (fragmentsSeen >= 6) grant(player, "six_fragments");
        long schools = Arrays.stream(School.values())
                .filter(school -> SoulSystem.isAttuned(player, school))
                .count();
        // Thresholds are cumulative, so a player attuned to two schools receives both first_school
        // and two_schools.
        if (schools >= 1) grant(player, "first_school");
        if (schools >= 2) grant(player, "two_schools");
        if (schools >= 6) grant(player, "six_schools");
        // Awards can repeat every second; awarding an already earned criterion has no further
        // effect.
        if (schools >= School.count()) grant(player, "twelve_schools");
        long tome2 = Arrays.stream(School.values()).filter(school -> TomeData.unlockedLevel(player, school) >= 2).count();
        long tome3 = Arrays.stream(School.values()).filter(school -> TomeData.unlockedLevel(player, school) >= 3).count();
        if (tome2 >= 1) grant(player, "first_tome_two");
        if (tome3 >= 1) grant(player, "first_tome_three");
        if (tome3 >= School.count()) grant(player, "all_tomes_three");
        JournalEngine.sync(player);
    }

    public static void grant(ServerPlayer player, String id) {
        // Looks the advancement up by the mod's id and does nothing if it is absent; otherwise it
        // awards the "granted" criterion.
        AdvancementHolder advancement = player.level().getServer().getAdvancements().get(Evvaza.id(id));
        if (advancement != null) player.getAdvancements().award(advancement, "granted");
    }

    private static int tagNumber(String tag) {
        try { return Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1)); }
        catch (NumberFormatException ignored) { return -1; }
    }

    private static void mentorClue(ServerPlayer player) {
        // Proceeds only when addTag newly adds the marker and no school has been heard, so the
        // clue is sent at most once.
        if (!player.addTag("evvaza:mentor_clue_given") || player.entityTags().stream().anyMatch(t -> t.startsWith("evvaza:heard_school:"))) return;
        // The school is fixed by the UUID hash, and floorMod keeps negative hashes in range: a
        // hash of -5 over the 12 schools gives index 7.
        School school = School.values()[Math.floorMod(player.getUUID().hashCode(), School.values().length)];
        String region = switch (school) {
            case FIRE -> "warm villages, ruined portals and Nether-bound smiths";
            case ICE -> "snow settlements, northern ruins and glacial shelters";
            case AIR -> "high towers, exposed villages and Trial researchers";
            case LIGHTNING -> "copperworking villages and storm-facing towers";
            case SOUL -> "graveyards, chapels and swamp traditions";
            case ENDER -> "cartographers, remote ruins and Stronghold rumors";
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> school.habitat();
        };
        player.sendSystemMessage(Component.literal("A cartographer's rumor mentions a " + school.displayName() + " Mentor among " + region + ".").withStyle(ChatFormatting.GOLD));
    }

    public static int readNumber(ServerPlayer p, String prefix) {
        // Returns the first tag with the prefix whose tail parses as an int, or 0 when none does.
        for (String t : p.entityTags()) if (t.startsWith(prefix)) {
            try { return Integer.parseInt(t.substring(prefix.length())); } catch (NumberFormatException ignored) { }
        }
        return 0;
    }

    public static void writeNumber(ServerPlayer p, String prefix, int value) {
        // Matching tags are collected into a list before removal so the tag set is not changed
        // while it is streamed. The new value then replaces any earlier ones.
        p.entityTags().stream().filter(t -> t.startsWith(prefix)).toList().forEach(p::removeTag);
        p.addTag(prefix + value);
    }
}
