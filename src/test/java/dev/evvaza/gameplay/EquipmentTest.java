/*
 * Tests worn and used equipment through a FabricStart server console, with Alex as the player. It
 * covers the charm slot against the hotbar, five consumables with their timers and effects, a
 * thrown sword coated by a mixed cauldron, movement-speed bonuses, the Gale Pike's launch and its
 * refusal at another player's claim, the Builder's Box, and the Tempest Trident's air swimming.
 * Each test calls begin to start a server in its own temporary world and join Alex, and stop sends
 * /stop after every test.
 */
package dev.evvaza.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvaza.FabricStart;
import dev.evvaza.item.BuildersBoxItem;
import dev.evvaza.registry.ModItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The charm slot, tonics and brews, potion coating, the Gale Pike, the Builder's Box and the
 * Tempest Trident, from the Fabric start's console. Alex stands at 0.5 64 0.5 facing +Z.
 */
class EquipmentTest {
    @TempDir
    Path world;
    /**
     * The server is shared between begin and stop, and stays null if a test fails before begin.
     */
    FabricStart start;

    @AfterEach
    void stop() {
        if (start != null) start.run("/stop");
    }

    @Test
    void charmInTheCharmSlotGivesItsPassive() {
        begin();
        // Inventory slot 36 is hotbar 0; 46 is the charm slot.
        start.run("/give evvaza:water_charm", "click 36", "click 46", "/give evvaza:earth_charm", "slot 1", "/tick step 10");
        assertTrue(start.run("inspect").contains("effect minecraft:water_breathing 1"));
        assertEquals(0, start.player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6); // in the hotbar: nothing

        // After these clicks the earth charm is worn in place of the water charm, and 40 ticks
        // later its 0.25 knockback resistance applies while water breathing is gone.
        start.run("click 46", "click 37", "click 36", "click 46", "slot 2", "/tick step 40");
        String shown = start.run("inspect");
        assertEquals(0.25, start.player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        assertTrue(!shown.contains("water_breathing"), shown);
    }

    @Test
    void eachTonicAndBrewAppliesItsEffectAndTimer() {
        begin();
        // Given in order, the five items fill hotbar slots 0 to 4.
        for (String item : List.of("feather_tonic", "storm_tonic", "berserker_brew", "miners_brew", "phoenix_tonic"))
            start.run("/give evvaza:" + item);
        long now = start.player().level().getGameTime();
        StringBuilder used = new StringBuilder();
        for (int slot = 0; slot < 5; slot++) used.append(start.run("slot " + slot, "use"));
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus 1 is
        // the count of "use: SUCCESS" even when the output ends with it.
        assertEquals(5, used.toString().split("use: SUCCESS", -1).length - 1, used.toString());
        String shown = start.run("inspect");
        // Used at now+1, +3, ... (each line is a tick), each timer from its own use.
        assertEquals(now + 1 + 3_600, CombatTest.timeOf(shown, "feather_tonic"), shown);
        assertEquals(now + 3 + 3_600, CombatTest.timeOf(shown, "storm_tonic"), shown);
        assertEquals(now + 5 + 1_800, CombatTest.timeOf(shown, "berserker_brew"), shown);
        assertEquals(now + 7 + 4_800, CombatTest.timeOf(shown, "miners_brew"), shown);
        // Strength I 90 s, Haste I 4 min, Regeneration II and Fire Resistance 30 s, less the ticks since.
        assertTrue(shown.contains("effect minecraft:strength 1 for 1795") && shown.contains("effect minecraft:haste 1 for 4797")
                && shown.contains("effect minecraft:regeneration 2 for 599") && shown.contains("effect minecraft:fire_resistance 1 for 599"), shown);
        // Each use consumes its item, leaving all five slots empty.
        for (int slot = 0; slot < 5; slot++) assertTrue(start.player().getInventory().getItem(slot).isEmpty(), "used up");
    }

    @Test
    void potionPouredIntoACauldronCoatsADroppedWeapon() {
        begin();
        // The brew in hotbar 0 is used on the top of the cauldron at 0 64 2, which mixes it.
        String shown = start.run("/setblock 0 64 2 minecraft:cauldron", "/give evvaza:berserker_brew", "/give minecraft:iron_sword",
                "useon 0 64 2 up");
        assertTrue(shown.contains("[Alex actionbar] Cauldron mixed with Berserker Brew"), shown);
        // A stick thrown in first leaves the mix alone.
        start.run("/give minecraft:stick", "click 38", "click -999", "/tick step 25", "/tp 0 64 2", "/tick step 30", "/tp 0 64 0");
        // Take the sword (hotbar 1) and throw it: it lands in the cauldron, then Alex picks it up.
        start.run("click 37", "click -999", "/tick step 25", "/tp 0 64 2", "/tick step 30", "/tp 0 64 0", "slot 1");
        // The sword must be back in hotbar 1 after the throw and pickup.
        ItemStack sword = start.player().getMainHandItem();
        assertTrue(sword.is(net.minecraft.world.item.Items.IRON_SWORD), sword.toString());
        List<Component> lines = new ArrayList<>();
        // The remaining coating time is computed from the current game time, so the tooltip shows
        // just under 15 minutes, as in 14m 5Xs.
        PotionCoatingEngine.appendTooltip(sword, lines::add, start.player().level().getGameTime());
        assertEquals(1, lines.size(), lines.toString());
        assertTrue(lines.get(0).getString().matches("Coated: Berserker Brew \\(14m 5\\ds\\)"), lines.get(0).getString());

        // The entity id is the run of digits after # in the summon message.
        String cow = start.run("/summon minecraft:cow 0 64 1").replaceAll("(?s).*#(\\d+).*", "$1");
        shown = start.run("/tick step 20", "attack " + cow, "inspect " + cow);
        assertTrue(shown.contains("health 11.0/20.0"), shown); // the iron sword's 6 and the brew's 3 more
    }

    @Test
    void momentumLeggingsSpeedUpAfterThreeSecondsOfSprint() {
        begin();
        // The leggings are worn by using them, and sprinting is then forced on.
        start.run("/give evvaza:momentum_leggings", "use", "/tick step 10");
        start.player().setSprinting(true);
        start.run("/tick step 30");
        // After 30 ticks of sprint the speed is the 0.1 base times 1.15, and after 60 ticks it is
        // times 1.2.
        assertEquals(0.1 * 1.15, start.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6); // +15% until 3 s
        start.run("/tick step 30");
        assertEquals(0.1 * 1.2, start.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void oceanCharmSpeedsUpSwimming() {
        begin();
        // Water is placed at both foot and head height, so Alex is submerged; with sprint on the
        // speed is 1.4 times base, and with sprint off it drops back to 0.1.
        start.run("/give evvaza:ocean_charm", "click 36", "click 46", "/setblock 0 64 0 minecraft:water", "/setblock 0 65 0 minecraft:water",
                "sprint on", "/tick step 10");
        assertEquals(0.1 * 1.4, start.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        start.run("sprint off", "/tick step 10");
        assertEquals(0.1, start.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void galePikeLaunchesButNotAcrossAnotherPlayersClaim() {
        begin();
        start.run("/give evvaza:gale_pike", "/tp 0 64 -40");
        // From z -40, facing +Z, Alex must pass z -33 within 3 ticks, that is, move more than 7
        // blocks forward.
        start.run("use", "/tick step 3");
        assertTrue(start.player().getZ() > -33, "launched: " + start.player().getZ());
        assertTrue(start.player().getCooldowns().isOnCooldown(start.player().getMainHandItem()));
        start.run("/tick step 100");

        // Commands before "as Alex" act for Bea, who claims the land around 0 64 0.
        start.join("Bea");
        start.run("/tp 0 64 0", "/evvaza claim", "as Alex", "/tp 0 64 -5");
        // From z -5, facing Bea's claim, the launch is refused.
        String shown = start.run("use", "/tick step 3");
        assertTrue(shown.contains("[Alex actionbar] The Gale Pike cannot cross that ward."), shown);
        // Alex stays at z -4.5, the block centre that /tp 0 64 -5 puts him on.
        assertEquals(-4.5, start.player().getZ(), 0.01);
    }

    @Test
    void buildersBoxStoresBlocksButNoOtherBox() {
        begin();
        // Menu slots 0-26 are the box, 54-62 the hotbar.
        start.run("/give evvaza:builders_box", "/give evvaza:builders_box", "/give minecraft:stone 64", "slot 0", "use");
        // Shift-clicking menu slots 55 and 56 tries to move the second box and the stone into the
        // open box.
        String shown = start.run("click 55 shift", "click 56 shift");
        NonNullList<ItemStack> stored = NonNullList.withSize(BuildersBoxItem.CONTAINER_SIZE, ItemStack.EMPTY);
        // The held box's CONTAINER component is copied into a list of CONTAINER_SIZE, and a box
        // with no component reads as empty.
        start.player().getInventory().getItem(0).getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
        // Exactly one non-empty stack, the 64 stone, must be stored.
        assertEquals(List.of(64), stored.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::getCount).toList(), shown);
        assertTrue(stored.stream().noneMatch(stack -> stack.is(ModItems.get("builders_box"))));
        assertTrue(start.player().getInventory().getItem(1).is(ModItems.get("builders_box")), "the other box stays out");
        // The stone's hotbar slot is empty because the whole stack moved.
        assertTrue(start.player().getInventory().getItem(2).isEmpty());
    }

    @Test
    void tempestTridentLetsThePlayerSwimInTheAir() {
        begin();
        // Holding the trident at height 80, Alex stays above 79 after 10 ticks, but with an empty
        // hand he falls below 76.
        start.run("/give evvaza:tempest_trident", "/tp 0 80 0", "/tick step 10");
        double held = start.player().getY();
        start.run("slot 1", "/tp 0 80 0", "/tick step 10");
        double empty = start.player().getY();
        assertTrue(held > 79 && empty < 76, held + " / " + empty);
        start.run("slot 0");
        // Holding the trident makes the player count as in water.
        assertTrue(start.player().isInWater());
    }

    private void begin() {
        start = new FabricStart(world);
        start.join("Alex");
    }
}
