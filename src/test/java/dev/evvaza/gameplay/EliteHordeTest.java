/*
 * Drives a FabricStart server through its console to test elite mobs and horde trials. Promotion
 * is random, so the elite tests summon zombies repeatedly until the summon message names an elite.
 * The trial tests check night-only use of scrolls and of the horde_trigger payload, wave counts,
 * rewards, the quest-cleared tag, cancellation after leaving the arena, and that a trial's mobs
 * stay in the level it began in. Waves are cleared by hurting every live trial mob directly, then
 * stepping ticks and reading the printed titles. trialMobs finds living mobs tagged
 * evvaza:trial_mob: in one level, and count totals one item across the player's inventory.
 */
package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.magic.School;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Elite promotion, element and death rewards; scroll horde trials by day and by night, their waves and rewards. */
class EliteHordeTest {
    /**
     * JUnit gives each test a fresh folder, so no world state carries over between tests.
     */
    @TempDir
    Path world;

    @Test
    void aPromotedMobShowsItsElementAndPaysOnDeath() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Time 14000 is night, the same time at which the scroll test's trial is accepted.
        start.run("/gamemode creative", "/tp 29 64 29", "/time set 14000");
        Matcher elite = null;
        for (int i = 0; i < 300 && elite == null; i++) {
            // For a line such as "Summoned new Elite Fire Zombie #12", group 1 is Fire, the
            // element, and group 2 is 12, the entity id; zombies that are not promoted stay in the
            // world.
            Matcher m = Pattern.compile("Summoned new Elite (\\w+) Zombie #(\\d+)").matcher(start.run("/summon minecraft:zombie 30 64 30"));
            if (m.find()) elite = m;
        }
        assertNotNull(elite, "no zombie promoted to Elite in 300");
        // The element word is lower-cased before lookup, so Fire becomes fire.
        School school = School.byId(elite.group(1).toLowerCase());
        int id = Integer.parseInt(elite.group(2));
        Mob mob = (Mob) start.entity(id);
        assertEquals(EliteEngine.Tier.ELITE, EliteEngine.tier(mob));
        assertEquals(school, EliteEngine.element(mob));
        // An elite zombie carries health_boost at 3 and a maximum health of 32, where a plain
        // zombie has 20.
        assertTrue(start.run("inspect " + id).contains("effect minecraft:health_boost 3"));
        assertEquals(32.0F, mob.getMaxHealth());

        // Experience is read before the kill so that the gain can be checked afterwards.
        int xp = alex.totalExperience;
        String shown = "";
        // Knockback carries it off the stand-in's floor, so it is set back before each hit.
        for (int hit = 0; hit < 80 && mob.isAlive(); hit++) {
            // Each hit is made from the block centre where the zombie was summoned, 30.5 64 30.5,
            // with 10 ticks between hits, for at most 80 hits.
            mob.teleportTo(30.5, 64, 30.5);
            shown += start.run("attack " + id, "/tick step 10");
        }
        // Either removal or death counts as killed.
        assertTrue(mob.isRemoved() || !mob.isAlive(), "the elite survived 80 hits");
        // Twenty more ticks let the reward and advancement messages be printed.
        shown += start.run("/tick step 20");
        // The advancement may show either as its English title or as its raw translation key, and
        // both are accepted.
        assertTrue(shown.contains("[Alex advancement] Resonant Spark") || shown.contains("advancement.evvaza.elite_kill.title"), shown);
        // At least 10 experience is expected: 5 for the zombie and 5 for the elite bonus.
        assertTrue(alex.totalExperience >= xp + 10, "zombie 5 + elite 5 XP: " + (alex.totalExperience - xp));
    }

    @Test
    void hittingAnEliteMidCastParriesTheSpell() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        start.run("/gamemode creative", "/time set 14000");
        Mob mob = null;
        for (int i = 0; i < 300 && mob == null; i++) {
            // Group 1 is optional and matches two words such as "Elite Fire ", so it is present
            // only for a promoted zombie; each plain zombie is discarded at once.
            Matcher m = Pattern.compile("Summoned new (\\w+ \\w+ )?Zombie #(\\d+)").matcher(start.run("/summon minecraft:zombie 3 64 3"));
            assertTrue(m.find());
            Entity summoned = start.entity(Integer.parseInt(m.group(2)));
            if (m.group(1) != null) mob = (Mob) summoned;
            else summoned.discard(); // only the promoted one stays to fight
        }
        assertNotNull(mob);
        // The search runs in creative mode; survival is set only for the fight.
        start.run("/gamemode survival");
        // The loop steps one tick at a time for at most 100 ticks, keeping the mob aimed at Alex,
        // until it carries a tag beginning evvaza:casting:, which marks a cast in progress.
        for (int t = 0; t < 100 && mob.entityTags().stream().noneMatch(tag -> tag.startsWith("evvaza:casting:")); t++) {
            alex.setHealth(20.0F); // its blows would end the fight before the spell
            mob.setTarget(alex);
            start.run("/tick step 1");
        }
        assertTrue(mob.entityTags().stream().anyMatch(tag -> tag.startsWith("evvaza:casting:")), "no cast began in 100 ticks");
        // A single hit during the cast must show Parry!, remove the casting tag and leave the mob
        // slowed.
        String shown = start.run("attack " + mob.getId());
        assertTrue(shown.contains("[Alex actionbar] Parry!"), shown);
        assertTrue(mob.entityTags().stream().noneMatch(tag -> tag.startsWith("evvaza:casting:")));
        assertTrue(mob.hasEffect(net.minecraft.world.effect.MobEffects.SLOWNESS));
    }

    @Test
    void aScrollIsRefusedByDayAndAtNightRunsFiveWavesToItsRewards() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Two scrolls are given and used at time 1000, which is day, and the refused use leaves
        // both scrolls in hand.
        String shown = start.run("/give evvaza:fire_scroll 2", "slot 0", "/time set 1000", "use");
        assertTrue(shown.contains("Horde scrolls can only be invoked under the shroud of night.") && shown.contains("use: FAIL"), shown);
        assertEquals(2, alex.getMainHandItem().getCount());

        // At night the use succeeds and consumes exactly one scroll.
        shown = start.run("/time set 14000", "use");
        assertTrue(shown.contains("[Alex title] Horde of Fire") && shown.contains("use: SUCCESS"), shown);
        assertEquals(1, alex.getMainHandItem().getCount());
        start.run("/gamemode creative"); // the horde is slain by the test, not by the mobs
        // A second scroll cannot start a trial while one is running, and it is not consumed.
        assertTrue(start.run("use").contains("You already have an active horde trial."));
        assertEquals(1, alex.getMainHandItem().getCount());

        ServerLevel level = alex.level();
        // Each of the five waves has 20 mobs, and waves 2 to 5 contain at least one elite. After a
        // wave is killed, 2 ticks bring "Wave N cleared!" and 80 more bring the title for wave N+1
        // of 5.
        for (int wave = 1; wave <= 5; wave++) {
            List<Mob> mobs = trialMobs(alex);
            assertEquals(20, mobs.size(), "wave " + wave);
            if (wave > 1) assertTrue(mobs.stream().anyMatch(m -> EliteEngine.tier(m) != null), "elite in wave " + wave);
            // Damage of 10 000 from a player attack kills each mob and credits the kill to Alex.
            for (Mob mob : mobs) mob.hurtServer(level, level.damageSources().playerAttack(alex), 10_000F);
            shown = start.run("/tick step 2");
            if (wave < 5) {
                assertTrue(shown.contains("Wave " + wave + " cleared!"), shown);
                shown = start.run("/tick step 80");
                assertTrue(shown.contains("[Alex title] Wave " + (wave + 1) + "/5"), shown);
            }
        }
        // After wave 5 no next-wave title is expected, and the last 2-tick output carries the
        // conquest title instead.
        assertTrue(shown.contains("[Alex title] Horde Conquered!"), shown);
        // Twenty ticks let the rewards arrive: one totem, at least 24 emeralds and at least 500
        // experience.
        start.run("/tick step 20");
        assertEquals(1, count(alex, Items.TOTEM_OF_UNDYING));
        assertTrue(count(alex, Items.EMERALD) >= 24);
        assertTrue(alex.totalExperience >= 500);
    }

    @Test
    void theHordeTriggerStartsAMentorTrialWhoseThreeWavesMarkTheQuestCleared() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        start.run("/gamemode creative", "/time set 14000");
        // Without a pending quest the trigger payload is refused and points the player to a
        // mentor.
        assertTrue(start.run("payload evvaza:horde_trigger").contains("You do not have any pending horde trials. Speak with a mentor."));
        // The tag names the fire school, the number 5 and the id of the first quest in the fire
        // pool, and it makes a trial pending.
        alex.addTag("evvaza:quest_v4:fire:5|" + MentorQuestDeck.pool(School.FIRE).get(0).id() + "|1");
        assertTrue(start.run("/time set 1000", "payload evvaza:horde_trigger").contains("Horde trials can only be summoned under the shroud of night."));
        // A refused daytime trigger spawns no mobs.
        assertTrue(trialMobs(alex).isEmpty());

        start.run("/time set 14000", "payload evvaza:horde_trigger");
        ServerLevel level = alex.level();
        String shown = "";
        // A mentor trial has 3 waves of 10 mobs, and 82 ticks cover the 2-tick clear plus the
        // 80-tick pause before the next wave.
        for (int wave = 1; wave <= 3; wave++) {
            assertEquals(10, trialMobs(alex).size(), "wave " + wave);
            for (Mob mob : trialMobs(alex)) mob.hurtServer(level, level.damageSources().playerAttack(alex), 10_000F);
            shown = start.run("/tick step 82");
        }
        assertTrue(shown.contains("[Alex title] Trial Conquered!"), shown);
        // On conquest the player gains a horde_cleared tag with the quest tag's school and number.
        assertTrue(alex.entityTags().contains("evvaza:horde_cleared:fire:5"));
    }

    @Test
    void leavingTheArenaForTenSecondsCancelsTheTrial() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        start.run("/gamemode creative", "/give evvaza:ice_scroll", "slot 0", "/time set 14000", "use");
        assertEquals(20, trialMobs(alex).size());
        // At 40 64 0 Alex is outside the arena, and after 100 ticks a return countdown is shown.
        String shown = start.run("/tp 40 64 0", "/tick step 100");
        assertTrue(shown.contains("Outside trial area! Return in"), shown);
        // The total of 210 ticks passes the 10 seconds (200 ticks) allowed outside, so the trial
        // is cancelled and its mobs removed.
        shown = start.run("/tick step 110");
        assertTrue(shown.contains("Trial cancelled: Stayed outside the trial area for more than 10 seconds."), shown);
        assertTrue(trialMobs(alex).isEmpty());
    }

    @Test
    void aTrialKeepsToTheLevelItBeganIn() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        start.run("/gamemode creative", "/give evvaza:fire_scroll 2", "slot 0", "/time set 14000", "use");
        ServerLevel overworld = alex.level(), nether = start.server().getLevel(Level.NETHER);
        // Leaving for another level counts as being outside the arena, and no wave is counted as
        // cleared even though the Nether holds none of the trial's mobs.
        alex.teleportTo(nether, 0, 64, 0, Set.of(), 0, 0, true);
        String shown = start.run("/tick step 20");
        assertTrue(shown.contains("Outside trial area!") && !shown.contains("cleared"), shown);
        // The overworld level is passed explicitly because Alex's own level is now the Nether.
        assertEquals(20, trialMobs(overworld).size());
        // As before, 20 plus 190 ticks exceed the 200-tick limit.
        shown = start.run("/tick step 190");
        assertTrue(shown.contains("Trial cancelled"), shown);
        assertTrue(trialMobs(overworld).isEmpty());
        // A trial begun in the Nether loses its mobs there when its player dies.
        start.run("/gamemode survival", "use");
        assertEquals(20, trialMobs(nether).size());
        // A generic kill of 1000 ends Alex's life, and 2 ticks later none of that trial's mobs
        // remain.
        alex.hurtServer(nether, nether.damageSources().genericKill(), 1000F);
        start.run("/tick step 2");
        assertTrue(trialMobs(nether).isEmpty());
    }

    /**
     * This uses the player's current level, which after a teleport is no longer where the trial
     * began.
     */
    private static List<Mob> trialMobs(ServerPlayer player) {
        return trialMobs(player.level());
    }

    /**
     * Every entity in the level is scanned, and only living mobs with a tag beginning
     * evvaza:trial_mob: are kept.
     */
    private static List<Mob> trialMobs(ServerLevel level) {
        return java.util.stream.StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof Mob && e.isAlive() && e.entityTags().stream().anyMatch(t -> t.startsWith("evvaza:trial_mob:")))
                .map(e -> (Mob) e).toList();
    }

    /**
     * The count covers every slot the inventory reports, adding up stack sizes, so two stacks of
     * 16 emeralds count as 32.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }
}
