package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.registry.ModItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each page of the six base schools, cast by a creative player (tome level 3) through the
 * spell_select payload, as the spell key sends it, at zombies summoned in front of them. The player
 * stands at 0.5 64 0.5 facing +Z on a flat floor (top y 63); each page gets its own lane along X.
 */
class SpellEngineTest {
    @TempDir
    Path world;
    private FabricStart start;
    private ServerPlayer alex;

    @AfterEach
    void stop() {
        // Stops the server each test started; start stays null when begin never ran.
        if (start != null) start.run("/stop");
    }

    @Test
    void fire() {
        begin("ember_tome");
        LivingEntity zombie = summon(0, 5);
        cast(1);
        // Page 1 deals 5: 20 − 5 = 15.
        assertEquals(15.0F, zombie.getHealth());
        assertTrue(zombie.getRemainingFireTicks() > 50, "ignited for 3s");

        // A fireball that hits nothing lives 100 ticks; one that hits deals 6 and explodes.
        start.run("/tp 20 64 0");
        cast(2);
        Entity ball = tagged("evvaza:spell_fireball").getFirst();
        // ticks(98) and then one more: the fireball is still there 99 ticks after the cast and
        // gone by 100.
        ticks(98);
        assertFalse(ball.isRemoved());
        ticks(1);
        assertTrue(ball.isRemoved());
        zombie = summon(20, 6);
        cast(2);
        ticks(5);
        // The hit deals 6 (20 − 6 = 14), and the blast may take more.
        assertTrue(zombie.getHealth() <= 14.0F, "6 and the blast: " + zombie.getHealth());
        assertTrue(tagged("evvaza:spell_fireball").isEmpty());

        // Inferno: 2 every 20 ticks in radius 4, six pulses, and fires on the ground.
        start.run("/tp 40 64 0");
        zombie = summon(40, 8);
        cast(3);
        // One pulse lands at once (20 − 2 = 18). After 110 more ticks all six pulses have landed:
        // 20 − 6×2 = 8.
        ticks(19);
        assertEquals(18.0F, zombie.getHealth());
        ticks(110);
        assertEquals(8.0F, zombie.getHealth());
        int fires = 0;
        for (int x = 36; x <= 44; x++) for (int z = 4; z <= 12; z++) if (block(x, 64, z).equals("fire")) fires++;
        assertTrue(fires > 0);
    }

    @Test
    void ice() {
        begin("frost_bolt_tome");
        LivingEntity zombie = summon(0, 5);
        cast(1);
        assertEquals(17.0F, zombie.getHealth());
        // Amplifier 4 is Slowness V; Weakness is level I.
        assertEquals(4, zombie.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertEquals(0, zombie.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertTrue(zombie.getEffect(MobEffects.WEAKNESS).getDuration() >= 98);
        // Held for 5s even while it hunts a survival player, then free.
        start.run("/gamemode survival");
        ticks(90);
        // After 91 ticks the zombie still stands where it was summoned (z 5.5), although a
        // survival player is in reach; 20 ticks later it walks again.
        assertEquals(5.5, zombie.getZ(), 0.3);
        ticks(20);
        assertTrue(zombie.getZ() < 4.5, "walks again: " + zombie.getZ());
        start.run("/gamemode creative");

        // Frost Nova: extinguishes caster and creature, cools fire, lava and water surface, chills 4x1.5.
        start.run("/tp 20 64 0", "/setblock 23 64 0 minecraft:fire", "/setblock 17 63 0 minecraft:lava",
                "/setblock 20 63 -3 minecraft:water", "/setblock 20 62 -3 minecraft:water", "/setblock 28 63 0 minecraft:lava");
        zombie = summon(20, 4);
        zombie.igniteForSeconds(5.0F);
        alex.igniteForSeconds(5.0F);
        assertTrue(alex.getRemainingFireTicks() > 0);
        cast(2);
        assertEquals(0, alex.getRemainingFireTicks());
        ticks(9);
        assertEquals(0, zombie.getRemainingFireTicks());
        assertEquals(0, zombie.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // The fire becomes air, the lava at 17 63 0 obsidian and the water surface ice. The water
        // below and the lava at x 28, out of reach, stay.
        assertEquals(List.of("air", "obsidian", "ice", "water", "lava"),
                List.of(block(23, 64, 0), block(17, 63, 0), block(20, 63, -3), block(20, 62, -3), block(28, 63, 0)));
        float chilled = zombie.getHealth();
        ticks(90);
        // The chill deals 6 over the next 90 ticks.
        assertEquals(chilled - 6.0F, zombie.getHealth());

        // Glacial Prison round the zombie at 40.5 6.5: centre 41 65 7, a 4x4 air core (x 39-42, z 5-8)
        // in a shell of temporary ice that keeps stone, takes snow and melts to air after 200 ticks.
        start.run("/tp 40 64 0", "/setblock 38 64 6 minecraft:stone", "/setblock 43 64 6 minecraft:snow");
        summon(40, 6);
        cast(3);
        for (int y = 64; y <= 65; y++) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) assertEquals("air", block(39 + i, y, 5 + j));
                assertEquals("temporary_ice", block(39 + i, y, 4));
                assertEquals("temporary_ice", block(39 + i, y, 9));
                // The stone placed at 38 64 6 (i == 1) stays; every other shell spot is temporary
                // ice.
                assertEquals(y == 64 && i == 1 ? "stone" : "temporary_ice", block(38, y, 5 + i));
                assertEquals("temporary_ice", block(43, y, 5 + i));
            }
        }
        ticks(198);
        assertEquals("temporary_ice", block(39, 64, 4));
        ticks(1);
        int ice = 0;
        // 200 ticks after the cast no temporary ice is left anywhere near. Stone is untouched, and
        // the snow, once replaced by ice, has melted to air.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(36, 61, 3), new BlockPos(46, 69, 11))) if (block(pos.getX(), pos.getY(), pos.getZ()).equals("temporary_ice")) ice++;
        assertEquals(0, ice);
        assertEquals("stone", block(38, 64, 6));
        assertEquals("air", block(43, 64, 6));
    }

    @Test
    void air() {
        begin("gust_tome");
        LivingEntity ahead = summon(0, 4), aside = summon(3, 4), far = summon(0, 7);
        cast(1);
        // Gust deals 1 to the zombies ahead and to the side, and nothing to the one at z 7.
        assertEquals(List.of(19.0F, 19.0F, 20.0F), List.of(ahead.getHealth(), aside.getHealth(), far.getHealth()));
        ticks(20);
        assertTrue(ahead.getZ() > 10 && aside.getX() > 6 && aside.getZ() > 6, "blown away");
        assertEquals(7.5, far.getZ(), 0.01);

        start.run("/tp 20 64 0");
        cast(2);
        // Slow Falling is capped at 20 ticks.
        assertTrue(alex.hasEffect(MobEffects.SLOW_FALLING) && alex.getEffect(MobEffects.SLOW_FALLING).getDuration() <= 20);
        ticks(30);
        assertTrue(alex.getZ() > 6, "dashed: " + alex.getZ());

        // Cyclone on the zombie at 40.5 8.5: the other is drawn in, both lifted, 2 at ages 20..80.
        start.run("/tp 40 64 0");
        LivingEntity center = summon(40, 8), side = summon(43, 8);
        cast(3);
        ticks(5);
        assertTrue(center.getY() > 64.5 && side.getX() < 43.0, "lifted and pulled");
        ticks(14);
        // Cyclone hits for 2 at ages 20, 40, 60 and 80: one hit leaves 18, four hits leave 20 − 8
        // = 12.
        assertEquals(List.of(18.0F, 18.0F), List.of(center.getHealth(), side.getHealth()));
        ticks(61);
        assertEquals(List.of(12.0F, 12.0F), List.of(center.getHealth(), side.getHealth()));
    }

    @Test
    void lightning() {
        begin("spark_tome");
        start.run("/setblock 0 64 2 minecraft:water", "/setblock 3 64 2 minecraft:water");
        LivingEntity wet = summon(0, 2), wetToo = summon(3, 2), dry = summon(-2, 2), beyond = summon(0, 6);
        cast(1);
        // Only zombies standing in water take the 5; the dry one and the one at z 6 are untouched.
        assertEquals(List.of(15.0F, 15.0F, 20.0F, 20.0F), List.of(wet.getHealth(), wetToo.getHealth(), dry.getHealth(), beyond.getHealth()));

        // Chain Spark jumps 4 blocks twice, not 6.
        start.run("/tp 20 64 0");
        List<LivingEntity> chain = List.of(summon(20, 6), summon(24, 6), summon(28, 6), summon(34, 6));
        cast(2);
        // The gaps of 4 from x 20 to 24 to 28 are jumped; the gap of 6 to x 34 is not. Each of the
        // three takes 10.
        assertEquals(List.of(10.0F, 10.0F, 10.0F, 20.0F), chain.stream().map(LivingEntity::getHealth).toList());

        // Judgement strikes radius 4 for 16-24 at age 24.
        start.run("/tp 40 64 0");
        List<LivingEntity> struck = List.of(summon(40, 6), summon(43, 6), summon(46, 6));
        cast(3);
        ticks(22);
        // Nothing lands through age 23; the strike comes at age 24.
        assertEquals(List.of(20.0F, 20.0F, 20.0F), struck.stream().map(LivingEntity::getHealth).toList());
        ticks(1);
        // x 40 and 43 lie within radius 4 of the target; x 46 does not.
        for (LivingEntity zombie : struck.subList(0, 2)) assertTrue(zombie.getHealth() <= 4.0F, "struck: " + zombie.getHealth());
        assertEquals(20.0F, struck.get(2).getHealth());
    }

    @Test
    void ender() {
        begin("blink_tome");
        summon(0, 5);
        cast(1);
        // Blink moves 10 forward: z 0.5 to 10.5.
        assertEquals(List.of(0.5, 64.0, 10.5), List.of(alex.getX(), alex.getY(), alex.getZ()));
        // A wall at z 16: the eyes stop 0.6 short of it.
        start.run("/setblock 0 64 16 minecraft:stone", "/setblock 0 65 16 minecraft:stone");
        cast(1);
        // The wall's face is at z 16.0, so stopping 0.6 short puts Alex at 15.4.
        assertEquals(15.4, alex.getZ(), 0.001);

        // Recall: mark, move, return 40 ticks after the second cast.
        start.run("/tp 20 64 0");
        assertTrue(cast(2).contains("Recall mark placed."));
        start.run("/tp 25 64 5");
        cast(2);
        ticks(38);
        // Still at the second spot 39 ticks after the second cast; back at the mark after 40.
        assertEquals(5.5, alex.getZ());
        ticks(1);
        assertEquals(List.of(20.5, 64.0, 0.5), List.of(alex.getX(), alex.getY(), alex.getZ()));

        // Rift: entry at the feet, exit 40 ahead; the caster crosses after 40 ticks, a zombie at once.
        start.run("/tp 40 64 0");
        cast(3);
        ticks(38);
        // The caster stays at the entry for 39 ticks and is at the exit 40 ahead (z 40.5) from
        // tick 40.
        assertEquals(0.5, alex.getZ());
        ticks(1);
        assertEquals(40.5, alex.getZ());
        assertEquals(40.5, summon(40, 0).getZ());
        ticks(200);
        LivingEntity late = summon(40, 0);
        ticks(2);
        // 242 ticks after opening, the rift no longer moves a zombie.
        assertEquals(0.5, late.getZ(), "the rift closed after 10s");
    }

    @Test
    void soul() {
        begin("bone_wall_tome");
        LivingEntity target = summon(0, 8);
        List<Mob> summons = new ArrayList<>();
        // Gravecall at the zombie until a skeleton answers (even odds each cast).
        String shown = "";
        // Up to 40 casts. At even odds, missing a skeleton 40 times in a row is about 1 in 10^12.
        for (int i = 0; i < 40 && summons.stream().noneMatch(mob -> mob.getType() == EntityTypes.SKELETON); i++) {
            shown += cast(1);
            summons = tagged("evvaza:summon").stream().map(Mob.class::cast).toList();
        }
        assertTrue(summons.stream().anyMatch(mob -> mob.getType() == EntityTypes.SKELETON), shown);
        String owner = "evvaza:summon_owner:" + alex.getUUID() + ":gravecall";
        for (Mob mob : summons) {
            assertTrue(mob.entityTags().contains(owner) && mob.hasEffect(MobEffects.FIRE_RESISTANCE) && mob.isPersistenceRequired());
            assertTrue(mob.getType() == EntityTypes.ZOMBIE || mob.getMainHandItem().is(Items.BOW));
        }
        // The first summon appears at the targeted zombie's x and z.
        assertEquals(List.of(0.5, 8.5), List.of(summons.getFirst().getX(), summons.getFirst().getZ()));

        // St. Anger upgrades each summon in place, keeping its tags; a wither skeleton's hit withers nobody.
        cast(2);
        List<Mob> upgraded = tagged("evvaza:st_anger").stream().map(Mob.class::cast).toList();
        assertEquals(summons.size(), upgraded.size());
        assertTrue(summons.stream().allMatch(Entity::isRemoved));
        for (Mob mob : upgraded) {
            assertTrue(mob.getType() == EntityTypes.ZOMBIFIED_PIGLIN || mob.getType() == EntityTypes.WITHER_SKELETON);
            assertTrue(mob.entityTags().contains(owner) && mob.entityTags().contains("evvaza:summon"));
        }
        Mob witherSkeleton = upgraded.stream().filter(mob -> mob.getType() == EntityTypes.WITHER_SKELETON).findFirst().orElseThrow();
        LivingEntity victim = summon(20, 20);
        // The hit itself must land; the check below is only that no Wither follows.
        assertTrue(witherSkeleton.doHurtTarget(alex.level(), victim));
        assertFalse(victim.hasEffect(MobEffects.WITHER));
        ticks(600);
        // 600 ticks is 30 seconds, after which every summon is gone.
        assertTrue(tagged("evvaza:summon").isEmpty(), "summons last 30s");

        // Soul Drain: 4 and heal 4 above 25% health, 8 at or below; a kill recharges (tome cooldowns cleared).
        start.run("/tp 40 64 0");
        LivingEntity drained = summon(40, 6);
        alex.setHealth(4.0F);
        cast(3);
        // The target is at full health, so it takes 4 (20 → 16) and Alex heals 4 (4 → 8).
        assertEquals(List.of(16.0F, 8.0F), List.of(drained.getHealth(), alex.getHealth()));
        ticks(20);
        // 5 of 20 is exactly 25%, so the drain does 8 and kills. Alex goes 8 → 16, and the kill
        // must clear the fire tome's cooldown.
        drained.setHealth(5.0F);
        ItemStack fireTome = new ItemStack(ModItems.get("ember_tome"));
        alex.getCooldowns().addCooldown(fireTome, 200);
        cast(3);
        assertFalse(drained.isAlive());
        assertEquals(16.0F, alex.getHealth());
        assertFalse(alex.getCooldowns().isOnCooldown(fireTome));
    }

    private void begin(String tome) {
        start = new FabricStart(world);
        alex = start.join("Alex");
        start.run("/gamemode creative", "/give evvaza:" + tome);
    }

    private String cast(int page) {
        // Sends the page byte with bool:true as the spell key does; bool:false selects Builder's
        // Brush modes.
        return start.run("payload evvaza:spell_select byte:" + page + " bool:true");
    }

    /** Runs n ticks: the /tick line itself runs one more. */
    private void ticks(int n) {
        // Example: ticks(98) runs "/tick step 97", 98 ticks in all.
        start.run("/tick step " + (n - 1));
    }

    /** A plain zombie: one that rolled an elite tier (about 1 in 22) is sent away and summoned again. */
    private LivingEntity summon(int x, int z) {
        String shown = start.run("/summon minecraft:zombie " + x + " 64 " + z);
        Matcher id = Pattern.compile("#(\\d+)").matcher(shown);
        assertTrue(id.find(), shown);
        LivingEntity zombie = (LivingEntity) start.entity(Integer.parseInt(id.group(1)));
        // Elite zombies are discarded and summoned again until a plain one comes, so every health
        // figure assumes 20.
        if (EliteEngine.tier(zombie) == null) return zombie;
        zombie.discard();
        return summon(x, z);
    }

    private List<Entity> tagged(String tag) {
        List<Entity> found = new ArrayList<>();
        // Entities already removed are skipped.
        for (Entity entity : alex.level().getAllEntities()) if (entity.entityTags().contains(tag) && !entity.isRemoved()) found.add(entity);
        return found;
    }

    private String block(int x, int y, int z) {
        // Only the path is compared, so names carry no namespace ("stone", "temporary_ice").
        return BuiltInRegistries.BLOCK.getKey(alex.level().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath();
    }
}
