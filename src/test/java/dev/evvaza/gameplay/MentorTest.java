/*
 * Tests a Fabric server start driven through console commands: a bell makes a settlement, and
 * villagers near it are tagged with the settlement's school and one of them takes the mentor seat.
 * Quest progress lives in player entity tags of the form
 * "evvaza:quest_v4:<school>:stage|id|count", and favor in "evvaza:favor:<school>:<n>" tags. Each
 * test builds its own FabricStart in a fresh temporary world, joins one player, and usually calls
 * village() first, so the bell and mentor exist before any interaction. The tests cover quest
 * delivery, tomes, journal sync payloads, trades, ender knockback and the mentor respawn marker.
 */
package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.evvaza.FabricStart;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SoulSystem;
import dev.evvaza.magic.TomeData;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.registry.ModItems;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12 and the journal sync of job 13 in the Fabric server start: a bell, villagers, a mentor. */
class MentorTest {
    /**
     * Must match the "/setblock 10 64 10" commands, the rememberSchool call and the search box in
     * mentors(); moving one without the others breaks the tests.
     */
    private static final BlockPos BELL = new BlockPos(10, 64, 10);

    /**
     * JUnit gives each test a new directory, so no world, tag or settlement carries over between
     * tests.
     */
    @TempDir
    Path world;

    /** Summons a villager through the console and returns it. */
    private static Villager summon(FabricStart start, int x, int z) {
        // The console reply contains "Villager #<id>"; the number is the entity id that
        // start.entity() resolves.
        String shown = start.run("/summon minecraft:villager " + x + " 64 " + z);
        Matcher id = Pattern.compile("Villager #(\\d+)").matcher(shown);
        // The console text is the failure message, so a changed reply format shows what was
        // printed.
        assertTrue(id.find(), shown);
        // The cast holds because the summoned type is always minecraft:villager.
        return (Villager) start.entity(Integer.parseInt(id.group(1)));
    }

    /** A bell and two villagers; the settlement's school is set first when given. Returns the mentor. */
    private static Villager village(FabricStart start, School school) {
        start.run("/setblock 10 64 10 minecraft:bell");
        // The school is stored for the bell position before any villager exists, so the first tick
        // that tags the settlement sees it; with null the engine picks the school itself, as the
        // respawn test needs.
        if (school != null) MentorSettlements.get(start.player().level()).rememberSchool(start.player().level(), BELL, school);
        Villager a = summon(start, 12, 12), b = summon(start, 14, 12);
        // Thirty ticks are the wait every test here relies on for the village and mentor tags to
        // appear.
        start.run("/tick step 30");
        List<Villager> mentors = Stream.of(a, b).filter(v -> MentorEngine.taggedMentorSchool(v) != null).toList();
        // Failing here means two seats, or none, were filled for one bell.
        assertEquals(1, mentors.size(), "exactly one mentor per settlement");
        return mentors.getFirst();
    }

    private static JsonObject json(String path) {
        // The path is absolute from the classpath root; a missing resource gives a null stream,
        // and the reader constructor then throws before any parsing.
        return JsonParser.parseReader(new InputStreamReader(MentorTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** "stage|id|count" of the player's active quest for the school. */
    private static String[] quest(ServerPlayer player, School school) {
        // The school id is part of the prefix, so quests of other schools are ignored.
        String prefix = "evvaza:quest_v4:" + school.id() + ":";
        // Only the first matching tag is used.
        String tag = player.entityTags().stream().filter(t -> t.startsWith(prefix)).findFirst().orElse(null);
        assertNotNull(tag, player.entityTags().toString());
        // For a tag "evvaza:quest_v4:water:0|x|3" the result is ["0", "x", "3"]; the pipe is
        // escaped because split takes a regex.
        return tag.substring(prefix.length()).split("\\|");
    }

    private static String give(FabricStart start, School school, String[] quest) {
        // The quest id is looked up in the school's deck, and the item given is its display item.
        var item = MentorQuestDeck.byId(school, quest[1]).displayItem();
        // quest[2] is the required count, so exactly the quest's amount is handed over.
        return start.run("/give " + BuiltInRegistries.ITEM.getKey(item) + " " + quest[2]);
    }

    private static ItemStack tome(ServerPlayer player, School school) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // The first slot whose stack School.fromTome maps to the school wins.
            if (School.fromTome(player.getInventory().getItem(slot)) == school) return player.getInventory().getItem(slot);
        }
        // The empty stack lets callers test for a missing tome with isEmpty().
        return ItemStack.EMPTY;
    }

    @Test
    void aVillagerNearABellTakesTheMentorSeat() {
        FabricStart start = new FabricStart(world);
        start.join("Ada");
        start.run("/setblock 10 64 10 minecraft:bell");
        // The villager at 400 400 is far outside the bell's reach; it serves as the control case.
        Villager a = summon(start, 12, 12), b = summon(start, 14, 12), far = summon(start, 400, 400);
        start.run("/tick step 30");
        School school = MentorEngine.taggedVillageSchool(a);
        assertNotNull(school);
        assertEquals(school, MentorEngine.taggedVillageSchool(b), "one school per settlement");
        List<Villager> mentors = Stream.of(a, b).filter(v -> MentorEngine.taggedMentorSchool(v) != null).toList();
        assertEquals(1, mentors.size());
        // other is whichever of the two did not get the seat.
        Villager mentor = mentors.getFirst(), other = mentor == a ? b : a;
        assertEquals(school, MentorEngine.taggedMentorSchool(mentor));
        assertEquals(school.displayName() + " Mentor", mentor.getCustomName().getString());
        assertTrue(mentor.getVillagerData().profession().is(VillagerProfession.NONE));
        // The inspect command's line must carry the mentor name followed by the entity id.
        assertTrue(start.run("inspect " + mentor.getId()).contains("] " + school.displayName() + " Mentor #" + mentor.getId()));
        assertNull(other.getCustomName());
        // Far from any bell there is no seat.
        assertNotNull(MentorEngine.taggedVillageSchool(far));
        assertNull(MentorEngine.taggedMentorSchool(far));
    }

    @Test
    void talkingToTheMentorGreetsAndGivesTheFirstQuest() {
        FabricStart start = new FabricStart(world);
        ServerPlayer bo = start.join("Bo");
        Villager mentor = village(start, School.WATER);
        // The interact command runs a right-click on the entity as the joined player and prints
        // the result and any chat or screen lines.
        String shown = start.run("interact " + mentor.getId());
        assertTrue(shown.contains("[console] interact: SUCCESS"), shown);
        // A first meeting only talks; it opens no trade screen.
        assertFalse(shown.contains("screen]"), shown);
        // The first-meeting line of the mentor's personality, from mentors.json.
        String tone = mentor.entityTags().stream().filter(t -> t.startsWith("evvaza:mentor_personality:")).findFirst().orElseThrow();
        // The index order must match the order of entries in the "first" array of mentors.json for
        // each school.
        int index = List.of("practical", "curious", "dry").indexOf(tone.substring(tone.lastIndexOf(':') + 1));
        String greeting = json("/data/evvaza/lore/mentors.json").getAsJsonObject("water").getAsJsonArray("first")
                .get(index).getAsJsonObject().get("en").getAsString();
        assertTrue(shown.contains("[Bo chat] " + greeting), shown);
        // The initiation quest is an early entry of the water pool in expansion_quests.json.
        String[] quest = quest(bo, School.WATER);
        assertEquals("0", quest[0]);
        JsonObject entry = null;
        // If an id appeared twice in the pool, the last matching entry would be kept.
        for (var e : json("/data/evvaza/magic/expansion_quests.json").getAsJsonObject("water").getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(quest[1])) entry = e.getAsJsonObject();
        }
        assertNotNull(entry, quest[1]);
        assertTrue(entry.get("early").getAsBoolean());
        // The expected chat line names the first item listed for the entry, in its hover-name
        // form.
        String name = new ItemStack(BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse(
                entry.getAsJsonArray("items").get(0).getAsString()))).getHoverName().getString();
        assertTrue(shown.contains("[Bo chat] New Initiation (Trial 1/12): deliver " + quest[2] + "x " + name + "."), shown);
        // Asked again without the items: what is still needed, and the same quest.
        shown = start.run("interact " + mentor.getId());
        assertTrue(shown.contains("[Bo chat] Still needed: deliver " + quest[2] + "x " + name + "."), shown);
        // A repeated interaction without the items must leave the quest tag unchanged.
        assertEquals(String.join("|", quest), String.join("|", quest(bo, School.WATER)));
    }

    @Test
    void deliveringTheFirstQuestGivesTomeOneFavorAndAttunement() {
        FabricStart start = new FabricStart(world);
        ServerPlayer cy = start.join("Cy");
        Villager mentor = village(start, School.WATER);
        start.run("interact " + mentor.getId());
        String[] quest = quest(cy, School.WATER);
        // The items are given before the second interaction, which is when the delivery is
        // checked.
        give(start, School.WATER, quest);
        // No tome exists before the first delivery, so the later check shows the mentor created
        // it.
        assertTrue(tome(cy, School.WATER).isEmpty());
        String shown = start.run("interact " + mentor.getId());
        assertTrue(shown.contains("[Cy chat] Your first page is ready."), shown);
        assertTrue(shown.contains("field page is now yours."), shown);
        // The first delivery records favor 0, not 1.
        assertTrue(cy.entityTags().contains("evvaza:favor:water:0"), cy.entityTags().toString());
        assertTrue(SoulSystem.isAttuned(cy, School.WATER));
        ItemStack tome = tome(cy, School.WATER);
        assertFalse(tome.isEmpty(), "Tome I given");
        assertEquals(1, TomeData.level(tome));
        var item = MentorQuestDeck.byId(School.WATER, quest[1]).displayItem();
        // Every slot is scanned to prove the delivery removed all the quest items.
        for (int slot = 0; slot < cy.getInventory().getContainerSize(); slot++) assertFalse(cy.getInventory().getItem(slot).is(item), "items taken");
    }

    @Test
    void theJournalPayloadShowsFavorAndTheNextQuest() {
        FabricStart start = new FabricStart(world);
        ServerPlayer di = start.join("Di");
        List<JournalSyncPayload> received = new CopyOnWriteArrayList<>();
        // The listener is added before the village exists, so every journal payload sent to Di is
        // seen; other players and payload types are dropped.
        ServerPlayNetworking.addClient((player, payload) -> {
            if (player == di && payload instanceof JournalSyncPayload journal) received.add(journal);
        });
        Villager mentor = village(start, School.WATER);
        start.run("interact " + mentor.getId());
        give(start, School.WATER, quest(di, School.WATER));
        // The second interaction delivers the quest, and the third one hands out the stage 1
        // quest.
        start.run("interact " + mentor.getId());
        String shown = start.run("interact " + mentor.getId());
        String[] next = quest(di, School.WATER);
        assertEquals("1", next[0]);
        // Clearing here leaves only the periodic syncs in the list: 40 ticks at one sync per 20
        // ticks give two.
        received.clear();
        start.run("/tick step 40");
        assertEquals(2, received.size(), "one journal sync a second");
        JournalSyncPayload journal = received.getLast();
        int i = School.WATER.ordinal();
        assertEquals(0, journal.favors()[i]);
        // A school with no favor yet is sent as -1, which tells it apart from favor 0.
        assertEquals(-1, journal.favors()[School.FIRE.ordinal()]);
        assertEquals(next[1], journal.questIds()[i]);
        assertEquals(Integer.parseInt(next[2]), journal.questCounts()[i]);
        // The chat text and the payload use the same quest description.
        assertTrue(shown.contains("[Di chat] New Trial 2/12: " + journal.questDescriptions()[i] + "."), shown + journal.questDescriptions()[i]);
        assertFalse(journal.habitatHints()[i].isEmpty());
        assertTrue(journal.discoveredItems().contains(School.WATER.canonicalTomeId()), journal.discoveredItems().toString());
    }

    @Test
    void laterStagesRaiseTheTomeAndMasteryOpensTrades() {
        FabricStart start = new FabricStart(world);
        ServerPlayer ed = start.join("Ed");
        Villager mentor = village(start, School.WATER);
        // Favor 5 and a level 1 tome are set directly to skip the early trials, so the next quest
        // is stage 6, one above the favor.
        ed.addTag("evvaza:favor:water:5");
        ed.getInventory().add(School.WATER.tome(1));
        start.run("interact " + mentor.getId());
        String[] quest = quest(ed, School.WATER);
        assertEquals("6", quest[0]);
        give(start, School.WATER, quest);
        String shown = start.run("interact " + mentor.getId());
        assertTrue(shown.contains("Tome level II unlocked"), shown);
        assertEquals(2, TomeData.level(tome(ed, School.WATER)));
        assertTrue(ed.entityTags().contains("evvaza:favor:water:6"), ed.entityTags().toString());

        // Jumping the favor tag to 11 puts the player at the last stage without playing the ones
        // in between.
        ed.removeTag("evvaza:favor:water:6");
        ed.addTag("evvaza:favor:water:11");
        // The tick runs in the same call, so the screen output from the mastery interaction is
        // captured in shown.
        shown = start.run("interact " + mentor.getId(), "/tick step 5");
        assertEquals(3, TomeData.level(tome(ed, School.WATER)));
        assertTrue(shown.contains("[Ed screen] Water Mentor (Mastery)"), shown);
        assertTrue(shown.contains("1 Water Woven Fragment -> 2 Emerald"), shown);
        assertTrue(mentor.isTrading(), "the mastery screen stays open");
        // Trading as a mentor leaves the villager without a profession.
        assertTrue(mentor.getVillagerData().profession().is(VillagerProfession.NONE));
    }

    @Test
    void villageTradersOfferTheirSchoolItem() {
        FabricStart start = new FabricStart(world);
        start.join("Flo");
        village(start, School.WATER);
        ServerLevel level = start.player().level();
        var cartographer = level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.CARTOGRAPHER);
        String compass = new ItemStack(ModItems.get("surveyors_compass")).getHoverName().getString();
        int offering = 0;
        // Twelve traders with name-based UUIDs give the same random rolls on every run.
        for (int n = 0; n < 12; n++) {
            Villager trader = EntityTypes.VILLAGER.create(level, EntitySpawnReason.TRIGGERED);
            trader.setUUID(UUID.nameUUIDFromBytes(("trader" + n).getBytes(StandardCharsets.UTF_8)));
            trader.setPos(16 + n, 64, 16);
            level.addFreshEntity(trader);
            // Two ticks are enough for a fresh villager near the bell to get the settlement's
            // school tag.
            start.run("/tick step 2");
            assertEquals(School.WATER, MentorEngine.taggedVillageSchool(trader));
            // The profession and level are set after tagging, so the trades are built for a level
            // 2 cartographer.
            trader.setVillagerData(trader.getVillagerData().withProfession(cartographer).withLevel(2));
            String shown = start.run("interact " + trader.getId());
            // The tag records school and level, which shows the trades were rebuilt for this
            // villager.
            assertTrue(trader.entityTags().contains("evvaza:elemental_trades_v41:water:2"), trader.entityTags().toString());
            if (shown.contains("-> 1 " + compass)) {
                assertTrue(shown.contains("[Flo screen] "), shown);
                offering++;
            }
        }
        // About 42% of traders carry the school item; the UUIDs are fixed, so the split is too.
        assertTrue(offering > 0 && offering < 12, "offering " + offering);
    }

    @Test
    void anEnderVillagerWithNoRoomBehindPushesItsAttackerBack() {
        FabricStart start = new FabricStart(world);
        ServerPlayer hal = start.join("Hal");
        village(start, School.ENDER);
        Villager villager = summon(start, 16, 12);
        // The stone at z 17 sits right behind a villager at z 12, and the player stands north at z
        // 9, so the villager has no room to back away.
        start.run("/tick step 2", "/setblock 16 64 17 minecraft:stone", "/tp 16 64 9");
        assertEquals(School.ENDER, MentorEngine.taggedVillageSchool(villager));
        start.run("attack " + villager.getId());
        // A z velocity near -1.5 means the player was pushed away from the villager, toward -Z.
        assertEquals(-1.5, hal.getDeltaMovement().z, 0.5, hal.getDeltaMovement().toString());
    }

    @Test
    void aDeadMentorsSeatIsRefilledAfterItsWait() {
        FabricStart start = new FabricStart(world);
        start.join("Gus");
        // With null the settlement's school is random, so the test reads it back from the mentor.
        Villager mentor = village(start, null);
        School school = MentorEngine.taggedMentorSchool(mentor);
        start.run("/give minecraft:diamond_sword");
        // At most ten hits, 20 ticks apart, so the loop ends even if the sword never kills.
        for (int hit = 0; hit < 10 && mentor.isAlive(); hit++) start.run("attack " + mentor.getId(), "/tick step 20");
        assertFalse(mentor.isAlive());
        ServerLevel level = start.player().level();
        // The marker is searched within 2 blocks of where the mentor died.
        List<Marker> markers = level.getEntitiesOfClass(Marker.class, mentor.getBoundingBox().inflate(2.0), m -> true);
        assertEquals(1, markers.size());
        assertTrue(markers.getFirst().entityTags().stream().anyMatch(t -> t.startsWith("evvaza:mentor_respawn:" + school.id() + ":")));
        // After 11800 ticks the seat is still empty; after 300 more it is filled, which bounds the
        // wait between the two.
        start.run("/tick step 11800");
        assertTrue(mentors(level).isEmpty(), "still waiting");
        start.run("/tick step 300");
        List<Villager> mentors = mentors(level);
        assertEquals(1, mentors.size());
        assertEquals(school.displayName() + " Mentor", mentors.getFirst().getCustomName().getString());
        // The marker is removed once the seat is refilled.
        assertFalse(markers.getFirst().isAlive());
    }

    private static List<Villager> mentors(ServerLevel level) {
        // AABB(BELL) is the bell's unit cube, widened by 32 blocks on every side; only living
        // villagers that carry a mentor tag count.
        return level.getEntitiesOfClass(Villager.class, new net.minecraft.world.phys.AABB(BELL).inflate(32.0),
                v -> v.isAlive() && MentorEngine.taggedMentorSchool(v) != null);
    }
}
