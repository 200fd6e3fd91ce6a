package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Weapon hits, armor and charm defences and the Phoenix Charm, from the Fabric start's console.
 * Alex stands at 0.5 64 0.5 facing +Z; cows (20 health here) are the targets.
 */
class CombatTest {
    /**
     * Each test gets a fresh world folder.
     */
    @TempDir
    Path world;
    FabricStart start;

    @AfterEach
    void stop() {
        // start stays null when a test fails before begin(), so there is nothing to stop.
        if (start != null) start.run("/stop");
    }

    @Test
    void meleeWeaponsDoWhatTheirTooltipsSay() {
        begin();
        // A 20-block fall takes 16 of Alex's health, so the Vampire Blade's healing shows.
        start.run("/give evvaza:vampire_blade", "/give evvaza:frostfang", "/give evvaza:emberblade", "/give minecraft:iron_sword",
                "/tp 0 84 0", "/tick step 40");
        String cow = summon("minecraft:cow 1 64 1");
        float alexBefore = start.player().getHealth();
        // 20 - 16 = 4. The low health leaves room for the blade's healing to show.
        assertEquals(4, alexBefore, 0.01);
        start.run("attack " + cow);
        // Cows have 20 health, so the damage dealt is 20 less what is left.
        float dealt = 20 - health(cow);
        assertEquals(9, dealt, 0.01); // "9 damage" at full charge
        // The blade heals 20% of the damage dealt: 4 + 0.2 * 9 = 5.8.
        assertEquals(alexBefore + 0.2F * dealt, start.player().getHealth(), 0.01);

        cow = summon("minecraft:cow 1 64 1");
        // The 30 ticks after each slot change come before the swing, as the full-charge damages
        // asserted here need.
        String shown = start.run("slot 1", "/tick step 30", "attack " + cow, "inspect " + cow);
        // The remaining slowness ticks depend on tick alignment, so both 39 and 40 are accepted.
        assertTrue(Pattern.compile("effect minecraft:slowness 1 for (39|40)\\b").matcher(shown).find(), shown);

        cow = summon("minecraft:cow 1 64 1");
        shown = start.run("slot 2", "/tick step 30", "attack " + cow, "inspect " + cow);
        // 3 s is 60 ticks, and one tick has passed by the inspect.
        assertTrue(shown.contains("burning 59"), shown); // 3 s
        // Fire Aspect II (as an anvil would put it on) adds 4 s a level: 11 s.
        var fireAspect = start.player().level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.withDefaultNamespace("fire_aspect")).orElseThrow();
        // Slot 2, the Emberblade, is still the main hand.
        EnchantmentHelper.updateEnchantments(start.player().getMainHandItem(), e -> e.set(fireAspect, 2));
        cow = summon("minecraft:cow 1 64 1");
        shown = start.run("/tick step 30", "attack " + cow, "inspect " + cow);
        // 11 s is 220 ticks, less the one tick passed: 219.
        assertTrue(shown.contains("burning 219"), shown);

        // A plain sword neither slows nor burns.
        cow = summon("minecraft:cow 1 64 1");
        shown = start.run("slot 3", "/tick step 30", "attack " + cow, "inspect " + cow);
        // The iron sword's 6 damage: 20 - 6 = 14.
        assertTrue(!shown.contains("effect") && !shown.contains("burning") && shown.contains("health 14.0/20.0"), shown);

        // The Tempest Trident: 12 in melee, 20% more in rain.
        cow = summon("minecraft:cow 1 64 1");
        start.run("/give evvaza:tempest_trident", "slot 4", "/tick step 30", "attack " + cow);
        assertEquals(20 - 12, health(cow), 0.01);
        cow = summon("minecraft:cow 1 64 1");
        start.run("/weather rain", "/tick step 30", "attack " + cow);
        // 12 * 1.2 = 14.4, leaving 5.6.
        assertEquals(20 - 12 * 1.2F, health(cow), 0.01);

        // Thunderstruck: 8.5, and its Chain Spark 2.5 more on the same cow.
        cow = summon("minecraft:cow 1 64 1");
        start.run("/weather clear", "/give evvaza:ender_edge", "slot 5", "/tick step 30", "attack " + cow);
        // Both hits land on the same cow: 20 - 8.5 - 2.5 = 9.
        assertEquals(20 - 8.5F - 2.5F, health(cow), 0.01);
    }

    @Test
    void hunterBowHitsPassiveMobsHarder() {
        begin();
        // Half-drawn shots (10 ticks) are never critical, so each arrow deals the same 3.
        float plain = shoot("minecraft:bow", "minecraft:cow");
        float hunterCow = shoot("evvaza:hunter_bow", "minecraft:cow");
        float hunterVillager = shoot("evvaza:hunter_bow", "minecraft:villager");
        assertEquals(3, plain, 0.01);
        assertEquals(3, hunterVillager, 0.01);
        // 3 * 1.75 = 5.25 on the cow. The villager takes the plain 3, so the bonus is not for
        // every mob.
        assertEquals(3 * 1.75, hunterCow, 0.01);
    }

    @Test
    void ballistaBoltPushesItsTarget() {
        begin();
        // The ballista is loaded for 50 ticks, the plain crossbow for 25.
        float[] ballista = crossbow("evvaza:ballista_crossbow", 50);
        float[] plain = crossbow("minecraft:crossbow", 25);
        // Element 1 is the distance pushed and must exceed the plain bolt's by more than 3 blocks.
        // Element 0 is the health lost.
        assertTrue(ballista[1] > plain[1] + 3, ballista[1] + " vs " + plain[1]);
        assertTrue(ballista[0] > plain[0], ballista[0] + " vs " + plain[0]);
    }

    @Test
    void armorAndCharmsReduceDamage() {
        begin();
        // A 20-block fall is 16 damage; Feather Boots take 60% off, with the Rabbit Charm and the
        // Feather Tonic the reduction reaches its 80% cap.
        assertEquals(16, fall(), 0.01);
        start.run("/give evvaza:feather_boots", "slot 0", "use");
        assertEquals(16 * 0.4, fall(), 0.01);
        start.run("/give evvaza:rabbit_charm", "click 36", "click 46", "/give evvaza:feather_tonic", "slot 0", "use");
        // 16 * 0.2 = 3.2: the 80% cap, not the sum of the three reductions.
        assertEquals(16 * 0.2, fall(), 0.01);

        // Lava: 4 a hit; the Flame Charm takes 35% off, Ember Boots all of it.
        start.player().setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY); // no armor to soften the lava
        // Hotbar 0 (slot 36) is empty again, so the Flame Charm lands there before it moves to the
        // charm slot (46).
        start.run("click 46", "click 37", "/give evvaza:flame_charm", "click 36", "click 46", "/setblock 0 64 0 minecraft:lava");
        // 4 * 0.65 = 2.6, leaving 17.4.
        assertEquals(20 - 4 * 0.65F, start.player().getHealth(), 0.01);
        // 300 ticks out of the lava let the burn from the first dip run out, so it does not count
        // against the Ember Boots.
        start.run("/setblock 0 64 0 minecraft:air", "/tick step 300", "/give evvaza:ember_boots", "slot 0", "use");
        start.player().setHealth(20);
        start.run("/setblock 0 64 0 minecraft:lava", "/tick step 30");
        assertEquals(20, start.player().getHealth(), 0.01);
    }

    @Test
    void phoenixCharmSavesOnceThenLiesDormant() {
        begin();
        start.run("/give evvaza:phoenix_charm", "click 36", "click 46");
        start.run("/tp 0 84 0", "/tick step 40");
        assertEquals(4, start.player().getHealth(), 0.01); // 20 - 16
        // The 36-block fall would kill Alex at 4 health, so this is the charm's save.
        String shown = start.run("/tp 0 120 0", "/tick step 60", "inspect");
        assertTrue(!shown.contains("dead") && shown.contains("effect minecraft:fire_resistance 1")
                && shown.contains("effect minecraft:regeneration 2"), shown);
        long dormantUntil = timeOf(shown, "phoenix_charm"); // 20 minutes from the save
        // The timer holds an absolute game time: the save tick plus 24000 (20 minutes). The upper
        // bound allows for the ticks elapsed before the save.
        assertTrue(dormantUntil > 24000 && dormantUntil < 24200, shown);
        shown = start.run("/tp 0 120 0", "/tick step 60", "inspect");
        // While dormant, the charm does not save: the same fall kills.
        assertTrue(shown.contains(" dead "), shown);
    }

    private void begin() {
        start = new FabricStart(world);
        start.join("Alex");
    }

    /** Falls 20 blocks onto the floor and returns the health lost; health is then set back. */
    private float fall() {
        // 40 ticks are enough for the 20-block fall to land.
        start.run("/tp 0 84 0", "/tick step 40");
        float lost = 20 - start.player().getHealth();
        start.player().setHealth(20);
        return lost;
    }

    /** Summons "TYPE X Y Z" and returns the new entity's id. */
    private String summon(String what) {
        // The greedy (?s).* takes the digits after the last '#'. With no '#', the console text
        // comes back whole, and parseInt then fails.
        return start.run("/summon " + what).replaceAll("(?s).*#(\\d+).*", "$1");
    }

    private float health(String id) {
        return ((LivingEntity) start.entity(Integer.parseInt(id))).getHealth();
    }

    /** Shoots a half-drawn arrow at a fresh mob 5 blocks ahead and returns the health it lost. */
    private float shoot(String bow, String mob) {
        start.player().getInventory().clearContent();
        start.run("/give " + bow, "/give minecraft:arrow 8", "slot 0");
        String id = summon(mob + " 0 64 5");
        float before = health(id);
        // "use" plus 9 ticks make a 10-tick draw. The last 10 ticks let the arrow reach the mob 5
        // blocks away.
        start.run("use", "/tick step 9", "release", "/tick step 10");
        float lost = before - health(id);
        // Discarded so the next call's fresh mob is the only one in the line of fire.
        start.entity(Integer.parseInt(id)).discard();
        return lost;
    }

    /** Loads (CHARGE ticks) and fires a crossbow at a fresh cow; returns its health lost and how far it moved. */
    private float[] crossbow(String item, int charge) {
        start.player().getInventory().clearContent();
        start.run("/give " + item, "/give minecraft:arrow 8", "slot 0");
        String id = summon("minecraft:cow 0 64 5");
        LivingEntity cow = (LivingEntity) start.entity(Integer.parseInt(id));
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100); // so that the ballista's bolt leaves it alive
        cow.setHealth(100);
        // 20 ticks let the cow settle. The first use/release loads the bolt, the second use fires
        // it, and 15 ticks cover its flight and push.
        start.run("/tick step 20", "use", "/tick step " + charge, "release", "use", "/tick step 15");
        // /summon centres integer coordinates, so the cow starts at z 5.5. The difference is how
        // far it was pushed along +Z.
        float[] result = {100 - health(id), (float) start.entity(Integer.parseInt(id)).getZ() - 5.5F};
        start.entity(Integer.parseInt(id)).discard();
        return result;
    }

    /**
     * Returns the first evvaza:timer:TIMER value in the console text and fails the test if there
     * is none. EquipmentTest also uses it.
     */
    static long timeOf(String shown, String timer) {
        Matcher m = Pattern.compile("evvaza:timer:" + timer + ":(\\d+)").matcher(shown);
        assertTrue(m.find(), shown);
        return Long.parseLong(m.group(1));
    }
}
