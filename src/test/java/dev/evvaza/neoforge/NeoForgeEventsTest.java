/*
 * Each test boots the NeoForge server on its own temporary world, joins players, types console
 * lines and then checks either the printed text or the state of an entity it looked up by id. id
 * finds that id in a summon's output. Every test but the mining one types "/stop" partway through
 * or at the end of its last run, and the mining one types it at the end of its only run.
 */
package dev.evvaza.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tome cast, a break in a claim and a mentor's dialogue, each reaching the mod through the NeoForge events and payloads. */
class NeoForgeEventsTest {
    @TempDir
    Path world;

    /**
     * Takes the first "#" followed by digits in the text. If there is none, the test fails here
     * rather than carrying on with a wrong entity.
     */
    private static int id(String shown) {
        Matcher m = Pattern.compile("#(\\d+)").matcher(shown);
        assertTrue(m.find(), shown);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void aTomeCastsThroughItsPayloadAndItsUse() {
        NeoForgeStart start = new NeoForgeStart(world);
        start.join("Alex");
        start.run("/gamemode creative", "/give evvaza:ember_tome");
        LivingEntity zombie = (LivingEntity) start.entity(id(start.run("/summon minecraft:zombie 0 64 5")));
        // The "use" and the spell_select payload go in one run, so their output is checked
        // together.
        String shown = start.run("use", "payload evvaza:spell_select byte:1 bool:true");
        assertTrue(shown.contains("[console] use: SUCCESS"), shown);
        // From a zombie's full 20 health, the cast must have taken exactly 5.
        assertEquals(15.0F, zombie.getHealth());
        assertTrue(zombie.getRemainingFireTicks() > 50, "ignited");
        start.run("/stop");
    }

    @Test
    void anotherPlayerCannotBreakInAClaim() {
        NeoForgeStart start = new NeoForgeStart(world);
        start.join("Alex");
        // The claim covers chunk [0, 0]. z -3 lies in chunk z -1 (-3 >> 4), so the second stone is
        // outside the claim.
        start.run("/evvaza claim", "/setblock 2 64 2 minecraft:stone", "/setblock 2 64 -3 minecraft:stone");
        start.join("Bea");
        String shown = start.run("break 2 64 2");
        assertTrue(shown.contains("[console] break: false") && shown.contains("[Bea actionbar] This land is claimed."), shown);
        // Bea's break must be refused outright, with no success line printed beside the refusal.
        assertFalse(shown.contains("[console] break: true"), shown);
        shown = start.run("break 2 64 -3", "block 2 64 2", "block 2 64 -3", "/stop");
        assertTrue(shown.contains("[console] break: true"), "outside the claim: " + shown);
        // The two block queries print in order, so the claimed stone survives and the unclaimed
        // one is gone.
        assertTrue(shown.contains("[console] Block{minecraft:stone}\n[console] Block{minecraft:air}"), shown);
    }

    @Test
    void miningInVirtualWaterIsSlowedThroughBreakSpeed() {
        NeoForgeStart start = new NeoForgeStart(world);
        start.join("Alex");
        // In lava with Ember Boots a bare hand mines as under water: a fifth of 1.
        String shown = start.run("/give evvaza:ember_boots", "use", "/setblock 0 64 0 minecraft:lava",
                "/setblock 2 64 2 minecraft:stone", "/tick step 5", "break 2 64 2", "/stop");
        assertTrue(shown.contains("[console] break: true (speed 0.20)"), shown);
    }

    @Test
    void aVillagerByABellBecomesAMentorWhoTalks() {
        NeoForgeStart start = new NeoForgeStart(world);
        start.join("Alex");
        start.run("/setblock 20 64 20 minecraft:bell");
        int villager = id(start.run("/summon minecraft:villager 21 64 21"));
        // Forty ticks give the villager by the bell time to become a mentor. The teleport then
        // puts Alex beside it before the interact.
        String shown = start.run("/tick step 40", "inspect " + villager, "/tp 21 64 20", "interact " + villager, "/stop");
        // (?s) lets ".*" run across the newlines between console lines.
        assertTrue(shown.matches("(?s).*Mentor #" + villager + " .*tag evvaza:mentor:.*"), shown);
        assertTrue(shown.contains("[console] interact: SUCCESS"), shown);
        assertTrue(shown.contains("New Initiation (Trial 1/12)"), shown);
    }
}
