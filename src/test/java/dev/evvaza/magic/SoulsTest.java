package dev.evvaza.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.network.SoulSyncPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A survival player with the Water Tome and the mentor's favor tag (as the mentor sets it), casting
 * through the spell_select payload. Souls are the tag evvaza:souls:water:<expiry times>.
 */
class SoulsTest {
    @TempDir
    Path world;
    private FabricStart start;
    private ServerPlayer alex;
    /** Each soul_sync the client got: game time, charged and capacity of the Water school. */
    private final List<long[]> syncs = new ArrayList<>();

    @AfterEach
    void stop() {
        if (start != null) start.run("/stop");
    }

    @Test
    void spendRechargeAndMessages() {
        begin(0); // favor 0: page 1 only, one soul
        assertTrue(alex.entityTags().contains("evvaza:attuned:water"), "attuned by holding the tome");
        // An expiry of 0 is already past, so the one soul is charged.
        assertEquals(List.of(0L), souls());
        // bool:false only selects the page. Page 2 is refused at favor 0.
        assertTrue(start.run("payload evvaza:spell_select byte:2 bool:false").contains("That Tome page has not been learned yet."));

        // Drops the syncs sent while begin ran.
        syncs.clear();
        long t = now();
        assertTrue(cast(1).contains("Water • Water Jet"));
        // The spent soul charges again 40 ticks after the cast's start time t.
        assertEquals(List.of(t + 40), souls());
        // The cast line plus 18 reaches t + 19, and the 20-tick cooldown ends on the next tick.
        ticks(18);
        assertTrue(alex.getCooldowns().isOnCooldown(alex.getMainHandItem()));
        ticks(1);
        assertFalse(alex.getCooldowns().isOnCooldown(alex.getMainHandItem()));
        // A cast with nothing charged fails and leaves the expiry where it was.
        assertTrue(cast(1).contains("No charged Water Souls."));
        assertEquals(List.of(t + 40), souls());
        // Now at t + 39, one tick before the soul is charged again.
        ticks(18);
        assertEquals(0, ready());
        ticks(1);
        assertEquals(1, ready());
        assertFalse(cast(1).contains("No charged"));
        assertEquals(List.of(t + 80), souls());

        // soul_sync through its codec: right after the spend (none charged), then every 10 ticks.
        assertEquals(List.of(t, 0L, 1L), List.of(syncs.get(0)[0], syncs.get(0)[1], syncs.get(0)[2]));
        List<Long> times = syncs.stream().map(sync -> sync[0]).toList();
        // Every multiple of 10 after t up to t + 40. For example, t = 105 gives 110, 120, 130 and
        // 140.
        for (long time = t - t % 10 + 10; time <= t + 40; time += 10) assertTrue(times.contains(time), time + " in " + times);
        assertTrue(syncs.stream().filter(sync -> sync[0] < t + 40).allMatch(sync -> sync[1] == 0 && sync[2] == 1));
    }

    @Test
    void spellboundAndArcaneReservoir() {
        begin(5); // favor 5: pages 1-2, two souls queued 40 ticks apart
        assertEquals(List.of(0L, 0L), souls());
        // Two casts: the second soul recharges after the first, 40 ticks each.
        long t = now();
        cast(1);
        ticks(19);
        // The second cast is at t + 20, yet its soul charges from t + 40, after the first: t + 80.
        cast(1);
        assertEquals(List.of(t + 40, t + 80), souls());

        // Spellbound III on the tome: recharge and cooldown x0.8 (32 and 16 ticks).
        ticks(80);
        start.run("/enchant evvaza:spellbound 3");
        t = now();
        cast(1);
        // 40 x 0.8 = 32. The unused soul stays charged at 0.
        assertEquals(List.of(t + 32, 0L), souls());
        // The cooldown is 20 x 0.8 = 16 ticks: still on at the cast plus 14, off one tick later.
        ticks(14);
        assertTrue(alex.getCooldowns().isOnCooldown(alex.getMainHandItem()));
        ticks(1);
        assertFalse(alex.getCooldowns().isOnCooldown(alex.getMainHandItem()));

        // Arcane Reservoir: one soul more, charging 40 ticks after the latest.
        ticks(30);
        start.run("/enchant evvaza:arcane_reservoir 1");
        // The new capacity tag appears within these 5 ticks.
        ticks(5);
        assertTrue(alex.entityTags().contains("evvaza:soulcap:water:3"));
        assertEquals(3, souls().size());
        // The third soul is still charging, so 2 are ready and 40 ticks later all 3 are.
        assertEquals(2, ready());
        ticks(40);
        assertEquals(3, ready());
        assertEquals(3L, syncs.getLast()[2]);
    }

    private void begin(int favor) {
        start = new FabricStart(world);
        alex = start.join("Alex");
        ServerPlayNetworking.addClient((player, payload) -> {
            if (player == alex && payload instanceof SoulSyncPayload sync) {
                int water = School.WATER.ordinal();
                // Stores the game time, then Water's charged count and capacity, found by the
                // school's ordinal.
                syncs.add(new long[] {now(), sync.charged()[water], sync.capacities()[water]});
            }
        });
        start.run("/give evvaza:water_tome");
        alex.addTag("evvaza:favor:water:" + favor);
        ticks(100); // attuned at tick 5, then its souls charge one after another, 40 ticks each
    }

    private String cast(int page) {
        return start.run("payload evvaza:spell_select byte:" + page + " bool:true");
    }

    private void ticks(int n) {
        start.run("/tick step " + (n - 1));
    }

    private long now() {
        return alex.level().getGameTime();
    }

    private List<Long> souls() {
        String prefix = "evvaza:souls:water:";
        // Without the tag the bare prefix is used, which gives an empty list.
        String tag = alex.entityTags().stream().filter(t -> t.startsWith(prefix)).findFirst().orElse(prefix);
        List<Long> out = new ArrayList<>();
        for (String part : tag.substring(prefix.length()).split(",")) if (!part.isEmpty()) out.add(Long.parseLong(part));
        return out;
    }

    private long ready() {
        // Expiries at or before the current tick count as charged, and 0 always does.
        return souls().stream().filter(expiry -> expiry <= now()).count();
    }
}
