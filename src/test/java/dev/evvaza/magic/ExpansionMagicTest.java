package dev.evvaza.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.gameplay.EliteEngine;
import dev.evvaza.gameplay.PersistentTimers;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three pages of each expansion school, cast by a creative player through the spell_select
 * payload at mobs summoned in front of them (the player stands at 0.5 64 0.5 facing +Z on a flat
 * floor; each page gets its own lane along X). A zombie has 20 health and is undead, a ravager 100.
 * "age N" is N ticks after the cast.
 */
class ExpansionMagicTest {
    @TempDir
    Path world;
    private FabricStart start;
    private ServerPlayer alex;

    /**
     * Stops the server each test started. start stays null if begin never ran.
     */
    @AfterEach
    void stop() {
        if (start != null) start.run("/stop");
    }

    @Test
    void water() {
        begin("water_tome");
        LivingEntity zombie = summon("zombie", 0, 5);
        cast(1);
        ticks(2);
        // 20 - 4 = 16.
        assertEquals(16.0F, zombie.getHealth());
        ticks(3);
        // Summoned at z 5.5, so anything past 5.6 means it was pushed away along +Z.
        assertTrue(soaked(zombie) && zombie.getZ() > 5.6, "wet and pushed: " + zombie.getZ());

        // Tidal Wave: 6 to the zombie in its path, which it wets and pushes, leaving spell water that dries.
        start.run("/tp 20 64 0");
        zombie = summon("zombie", 20, 4);
        cast(2);
        ticks(3);
        // 20 - 6 = 14.
        assertEquals(14.0F, zombie.getHealth());
        assertTrue(soaked(zombie) && zombie.getZ() > 5.0);
        // The wave left water on the floor between caster and zombie, and it is gone within 150
        // ticks.
        assertEquals("spell_water", block(20, 64, 2));
        ticks(150);
        assertEquals("air", block(20, 64, 2));

        // Geyser under the aimed zombie: 18 at age 16, and it is launched.
        start.run("/tp 40 64 0");
        zombie = summon("zombie", 40, 8);
        cast(3);
        // The cast line plus 14 ticks makes age 15, one tick before the geyser.
        ticks(14);
        assertEquals(20.0F, zombie.getHealth());
        ticks(1);
        // 20 - 18 = 2.
        assertEquals(2.0F, zombie.getHealth());
        ticks(2);
        assertTrue(soaked(zombie) && zombie.getY() > 66.0, "launched: " + zombie.getY());
    }

    @Test
    void earth() {
        begin("earth_tome");
        LivingEntity zombie = summon("zombie", 0, 5);
        cast(1);
        ticks(2);
        assertEquals(15.0F, zombie.getHealth());

        // Stone Skin: Resistance I and +0.5 knockback resistance for 80 ticks.
        cast(2);
        // Amplifier 0 is Resistance I.
        assertEquals(0, alex.getEffect(MobEffects.RESISTANCE).getAmplifier());
        assertEquals(0.5, alex.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        ticks(80);
        assertFalse(alex.hasEffect(MobEffects.RESISTANCE));
        // The knockback modifier goes when the effect does, back to 0.
        assertEquals(0.0, alex.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);

        // Faultline: after 8 ticks the wall runs 0.75 a tick and reaches the ravager 6 ahead at age 13: 20 and Slowness II.
        start.run("/tp 20 64 0");
        LivingEntity ravager = summon("ravager", 20, 6);
        cast(3);
        // The cast line plus 11 ticks makes age 12, one before the wall arrives.
        ticks(11);
        assertEquals(100.0F, ravager.getHealth());
        assertTrue(tagged("evvaza:spell_fangs") > 0, "fangs along the wall");
        ticks(1);
        // 100 - 20 = 80. Amplifier 1 on the next line is Slowness II.
        assertEquals(80.0F, ravager.getHealth());
        assertEquals(1, ravager.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void shadow() {
        begin("shadow_tome");
        LivingEntity zombie = summon("zombie", 0, 5);
        cast(1);
        ticks(2);
        // 20 - 4 = 16.
        assertEquals(16.0F, zombie.getHealth());
        assertTrue(zombie.hasEffect(MobEffects.WEAKNESS));

        // Veil: invisible, hunters lose their target, the next melee hit deals 4 more and ends it.
        start.run("/tp 20 64 0");
        LivingEntity ravager = summon("ravager", 20, 2);
        ticks(20);
        ((Mob) ravager).setTarget(alex);
        cast(2);
        assertTrue(alex.hasEffect(MobEffects.INVISIBILITY));
        // Casting Veil cleared the ravager's target at once.
        assertNull(((Mob) ravager).getTarget());
        start.run("attack " + ravager.getId());
        // 100 - 95 = 5: the hit's own 1 plus Veil's 4.
        assertEquals(95.0F, ravager.getHealth());
        assertFalse(alex.hasEffect(MobEffects.INVISIBILITY));

        // Eclipse: 18 at age 20 with Blindness, and the caster's next melee hit deals 4 more, once.
        ravager = summon("ravager", 40, 8);
        start.run("/tp 40 64 0");
        cast(3);
        // Cast plus 18 makes age 19, one before Eclipse lands.
        ticks(18);
        assertEquals(100.0F, ravager.getHealth());
        ticks(1);
        assertEquals(82.0F, ravager.getHealth());
        assertTrue(ravager.hasEffect(MobEffects.BLINDNESS));
        // The pause lets the swing recharge, so the hit counts in full.
        ticks(15);
        start.run("attack " + ravager.getId());
        // 82 - 1 - 4 = 77.
        assertEquals(77.0F, ravager.getHealth());
        ticks(15);
        start.run("attack " + ravager.getId());
        // Only the plain 1 this time, because the bonus was spent.
        assertEquals(76.0F, ravager.getHealth());
    }

    @Test
    void nature() {
        begin("nature_tome");
        // Verdant Draw takes the vegetation (evvaza:vitality_sources) within 5 blocks in sight: 0.5 health each.
        // Leaves at 2 64 1 lie diagonally from Alex's eyes.
        start.run("/setblock 2 64 1 minecraft:oak_leaves", "/setblock 0 64 -3 minecraft:oak_leaves", "/setblock 6 64 6 minecraft:oak_leaves");
        alex.setHealth(10.0F);
        cast(1);
        // Two blocks drawn at 0.5 each: 10 + 1 = 11.
        assertEquals(11.0F, alex.getHealth());
        assertEquals("air", block(2, 64, 1));
        assertEquals("air", block(0, 64, -3));
        assertEquals("oak_leaves", block(6, 64, 6));

        // Entangle: 2 and a 100-tick root in radius 2.5 round the aimed zombie.
        start.run("/tp 20 64 0");
        // beside stands 2 from the aimed zombie, inside the 2.5 radius.
        LivingEntity zombie = summon("zombie", 20, 6), beside = summon("zombie", 22, 6);
        cast(2);
        assertEquals(18.0F, zombie.getHealth());
        assertEquals(18.0F, beside.getHealth());
        // The zombie is moved 1 block off its anchor at 20.5 6.5 on both X and Z.
        zombie.teleportTo(21.5, 64, 7.5);
        ticks(1); // held at its anchor
        assertEquals(20.5, zombie.getX(), 1e-6);
        assertEquals(6.5, zombie.getZ(), 1e-6);

        // Grove: six pulses, 20 ticks apart; each deals 4, not 3, after Verdant Draw.
        start.run("/tp 40 64 0");
        LivingEntity ravager = summon("ravager", 40, 8);
        cast(3);
        // Cast plus 18 makes age 19, before the first pulse.
        ticks(18);
        assertEquals(100.0F, ravager.getHealth());
        ticks(1);
        assertEquals(96.0F, ravager.getHealth());
        // 120 ticks hold the other five pulses, 20 apart: 96 - 5 x 4 = 76.
        ticks(120);
        assertEquals(76.0F, ravager.getHealth());
    }

    @Test
    void light() {
        begin("light_tome");
        LivingEntity zombie = summon("zombie", 0, 8), ravager = summon("ravager", 3, 8);
        cast(1);
        ticks(2);
        assertEquals(14.0F, zombie.getHealth(), "4 and 2 more to the undead");
        assertTrue(zombie.hasEffect(MobEffects.GLOWING));
        // Moving to x 3 puts the ravager, which is not undead, in the aim lane.
        start.run("/tp 3 64 0");
        cast(1);
        ticks(2);
        // 100 - 4 = 96, with no undead bonus.
        assertEquals(96.0F, ravager.getHealth());

        // Aegis: with no ally in sight, Absorption on the caster; not again while it lasts.
        cast(2);
        assertEquals(80, alex.getEffect(MobEffects.ABSORPTION).getDuration(), 1);
        ticks(10);
        cast(2);
        // After 10 ticks the first Absorption has about 70 left. Below 75 shows that the recast
        // did not renew it.
        assertTrue(alex.getEffect(MobEffects.ABSORPTION).getDuration() < 75);

        // Dawn: at age 12, 18 (24 to the undead) in radius 4, and Glowing.
        start.run("/tp 20 64 0");
        ravager = summon("ravager", 20, 8);
        // The zombie stands 2 from the ravager, inside radius 4.
        zombie = summon("zombie", 22, 8);
        cast(3);
        // Cast plus 10 makes age 11, one before Dawn.
        ticks(10);
        assertEquals(100.0F, ravager.getHealth());
        ticks(1);
        assertEquals(82.0F, ravager.getHealth());
        assertTrue(ravager.hasEffect(MobEffects.GLOWING));
        // 24 to the undead is more than a zombie's 20 health.
        assertFalse(zombie.isAlive());
    }

    @Test
    void crystal() {
        begin("crystal_tome");
        LivingEntity ravager = summon("ravager", 0, 8);
        cast(1);
        ticks(4);
        // 100 - 5 = 95.
        assertEquals(95.0F, ravager.getHealth());
        // A shard that strikes a wall bounces once, for 3.
        start.run("/tp -20 64 0", "/setblock -20 65 4 minecraft:stone");
        LivingEntity behind = summon("ravager", -20, -5);
        cast(1);
        ticks(10);
        assertEquals(97.0F, behind.getHealth());

        // Prism Seeds: three amethyst seeds across the aim line; they arm at age 10 and the middle one strikes for 4.
        start.run("/tp 20 64 0");
        ravager = summon("ravager", 20, 8);
        cast(2);
        assertEquals(3, tagged("evvaza:temporary_spell_display"));
        // Cast plus 8 makes age 9. The seeds arm at age 10.
        ticks(8);
        assertEquals(100.0F, ravager.getHealth());
        ticks(1);
        // 100 - 4 = 96, and that seed is used up, leaving two displays.
        assertEquals(96.0F, ravager.getHealth());
        assertEquals(2, tagged("evvaza:temporary_spell_display"));

        // Resonance takes the two seeds left: 12 + 2 + 2 at once, then 8 more at age 20.
        ticks(20);
        cast(3);
        // 96 - 12 - 2 - 2 = 80, and the two seeds are consumed.
        assertEquals(80.0F, ravager.getHealth());
        assertEquals(0, tagged("evvaza:temporary_spell_display"));
        // Cast plus 18 makes age 19. The 8 lands on the next tick: 80 - 8 = 72.
        ticks(18);
        assertEquals(80.0F, ravager.getHealth());
        ticks(1);
        assertEquals(72.0F, ravager.getHealth());
    }

    private void begin(String tome) {
        start = new FabricStart(world);
        alex = start.join("Alex");
        start.run("/gamemode creative", "/give evvaza:" + tome);
    }

    /** The spell key's payload: select the page and cast at once. The line runs one tick. */
    private void cast(int page) {
        String shown = start.run("payload evvaza:spell_select byte:" + page + " bool:true");
        assertFalse(shown.contains("[error]"), shown);
    }

    /** Runs n ticks: the /tick line itself runs one more. */
    private void ticks(int n) {
        start.run("/tick step " + (n - 1));
    }

    /** A plain mob: one that rolled an elite tier is sent away and summoned again. */
    private LivingEntity summon(String type, int x, int z) {
        String shown = start.run("/summon minecraft:" + type + " " + x + " 64 " + z);
        // The summon output holds the new entity's id after '#'.
        Matcher id = Pattern.compile("#(\\d+)").matcher(shown);
        assertTrue(id.find(), shown);
        LivingEntity mob = (LivingEntity) start.entity(Integer.parseInt(id.group(1)));
        // A null tier means the mob is plain, so the health figures start from its base values.
        if (EliteEngine.tier(mob) == null) return mob;
        mob.discard();
        return summon(type, x, z);
    }

    private boolean soaked(LivingEntity entity) {
        return PersistentTimers.active(entity, "soaked", entity.level().getGameTime());
    }

    private long tagged(String tag) {
        long count = 0;
        // Removed entities are skipped, so spent seeds stop counting even while still listed.
        for (Entity entity : alex.level().getAllEntities()) if (entity.entityTags().contains(tag) && !entity.isRemoved()) count++;
        return count;
    }

    private String block(int x, int y, int z) {
        // The namespace is dropped, so mod blocks compare by path alone, as "spell_water".
        return BuiltInRegistries.BLOCK.getKey(alex.level().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath();
    }
}
