/*
 * Declares the mod's key mappings and turns their presses into actions on each client tick. Those
 * actions open the spell wheel or the Weave Journal, send a horde trigger, or send a
 * SpellCastPayload with page 1 to 3 and an instant flag. onStartTick handles the quick-select
 * modifier combined with hotbar keys 1 to 3. tick handles the journal, radial, direct and instant
 * bindings, and it returns right after a journal or radial press, so the other bindings are left
 * for a later tick. hasRadialItem gates both the wheel and quick-select on holding a tome or the
 * builder tool in either hand.
 */
package dev.evvaza.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.evvaza.Evvaza;
import dev.evvaza.client.gui.SpellRadialScreen;
import dev.evvaza.client.gui.WeaveJournalScreen;
import dev.evvaza.magic.School;
import dev.evvaza.mixin.KeyMappingAccessor;
import dev.evvaza.network.HordeTriggerPayload;
import dev.evvaza.network.SpellCastPayload;
import dev.evvaza.platform.Services;
import dev.evvaza.registry.ModItems;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keybinds for the spell radial wheel, quick-select modifier, Weave Journal and direct or
 * instant spell page casts. The direct and instant spell bindings start unbound.
 */
public final class SpellKeybinds {

    /** Category shown in the vanilla Controls menu. */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Evvaza.id("magic"));

    /**
     * The radial key and the quick-select modifier share the same default key, so by default
     * holding it both opens the wheel and arms quick-select.
     */
    public static final KeyMapping RADIAL_MENU = new KeyMapping(
            "key.evvaza.radial_menu", 342, CATEGORY);
    public static final KeyMapping QUICK_SELECT_MODIFIER = new KeyMapping(
            "key.evvaza.quick_select_modifier", 342, CATEGORY);
    public static final KeyMapping JOURNAL = new KeyMapping(
            "key.evvaza.journal", 72, CATEGORY);

    /**
     * DIRECT[i] casts page i+1 without the instant flag; INSTANT[i] casts the same page with it
     * set.
     */
    public static final KeyMapping[] DIRECT = new KeyMapping[] {
            new KeyMapping("key.evvaza.spell_1", InputConstants.UNKNOWN.getValue(), CATEGORY),
            new KeyMapping("key.evvaza.spell_2", InputConstants.UNKNOWN.getValue(), CATEGORY),
            new KeyMapping("key.evvaza.spell_3", InputConstants.UNKNOWN.getValue(), CATEGORY),
    };
    public static final KeyMapping[] INSTANT = new KeyMapping[] {
            new KeyMapping("key.evvaza.instant_spell_1", InputConstants.UNKNOWN.getValue(), CATEGORY),
            new KeyMapping("key.evvaza.instant_spell_2", InputConstants.UNKNOWN.getValue(), CATEGORY),
            new KeyMapping("key.evvaza.instant_spell_3", InputConstants.UNKNOWN.getValue(), CATEGORY),
    };

    /** Every Evvaza-owned mapping. */
    public static final List<KeyMapping> ALL = List.of(
            RADIAL_MENU,
            QUICK_SELECT_MODIFIER,
            JOURNAL,
            DIRECT[0], DIRECT[1], DIRECT[2],
            INSTANT[0], INSTANT[1], INSTANT[2]);

    public static boolean isRadialMenuKey(KeyEvent event) {
        return RADIAL_MENU.matches(event);
    }

    public static boolean isQuickSelectModifierKey(KeyEvent event) {
        return QUICK_SELECT_MODIFIER.matches(event);
    }

    /**
     * Returns true when the modifier mapping reports itself down, or otherwise when its bound key
     * is physically held according to a raw poll.
     */
    public static boolean isModifierDown(Minecraft minecraft) {
        // An unbound modifier is never considered held.
        if (QUICK_SELECT_MODIFIER.isUnbound()) return false;
        // Fall back to polling the configured key directly; either alt key counts as alt.
        if (QUICK_SELECT_MODIFIER.isDown()) return true;
        // Reads the mapping's current bound key through the accessor so it can be polled directly.
        int key = ((KeyMappingAccessor) QUICK_SELECT_MODIFIER).evvaza$getKey().getValue();
        // When the bound key is either alt key, holding either one counts.
        if (key == 342 || key == 346) {
            return InputConstants.isKeyDown(342)
                    || InputConstants.isKeyDown(346);
        }
        // This guard stops an unknown key code from ever being polled.
        if (key == InputConstants.UNKNOWN.getValue()) return false;
        return InputConstants.isKeyDown(key);
    }

    /**
     * Runs at the start of a client tick, only with no screen open, a tome or builder tool in hand
     * and the modifier held.
     */
    public static void onStartTick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.gui.screen() != null) return;
        if (!hasRadialItem(minecraft.player)) return;
        if (!isModifierDown(minecraft)) return;

        // Only hotbar keys 1 to 3 are taken. consumeClick uses up that press here, so later
        // readers of the same hotbar mapping do not get it this tick.
        for (int i = 0; i < 3; i++) {
            if (minecraft.options.keyHotbarSlots[i].consumeClick()) {
                // The hotbar click is consumed even when the payload cannot be sent, so the press
                // is lost rather than switching slot.
                if (Services.NETWORK.canSend(SpellCastPayload.TYPE)) {
                    select(i + 1, false);
                }
                // Drain the radial mapping so this press does not also open the wheel.
                RADIAL_MENU.consumeClick();
            }
        }
    }

    /** Polled once per client tick. */
    public static void tick(Minecraft minecraft) {
        // Nothing fires while a screen is open or no player exists, but the direct and instant
        // bindings are still drained below.
        boolean ready = minecraft.player != null && minecraft.gui.screen() == null;
        // With the modifier or radial key held, the journal key triggers the horde instead.
        if (ready && JOURNAL.consumeClick()) {
            // Alt mode is on if the modifier is held, the radial mapping is down, or the radial
            // mapping's raw key is physically held.
            boolean alt = isModifierDown(minecraft) || RADIAL_MENU.isDown() || (!RADIAL_MENU.isUnbound()
                    && InputConstants.isKeyDown(((KeyMappingAccessor) RADIAL_MENU).evvaza$getKey().getValue()));
            if (alt) {
                if (Services.NETWORK.canSend(HordeTriggerPayload.TYPE)) {
                    Services.NETWORK.sendToServer(new HordeTriggerPayload());
                }
            } else {
                minecraft.setScreenAndShow(new WeaveJournalScreen());
            }
            // Returning here leaves any queued radial, direct or instant clicks for the next tick.
            return;
        }

        // Without a tome or builder tool in hand the wheel is not opened, and the player gets an
        // overlay message instead.
        if (ready && RADIAL_MENU.consumeClick()) {
            if (hasRadialItem(minecraft.player)) {
                minecraft.gui.setScreen(new SpellRadialScreen());
            } else {
                // Any language code starting with "es" selects the Spanish text.
                boolean es = minecraft.options.languageCode != null && minecraft.options.languageCode.startsWith("es");
                minecraft.player.sendOverlayMessage(Component.literal(es ? "Sin Tomo Equipado" : "No Tome Equipped"));
            }
            return;
        }

        // Always drain the direct and instant bindings, even when casting is unavailable.
        boolean netReady = ready && Services.NETWORK.canSend(SpellCastPayload.TYPE);
        // The while loop drains every queued click, so three quick presses send three payloads
        // when netReady.
        for (int i = 0; i < DIRECT.length; i++) {
            while (DIRECT[i].consumeClick()) {
                if (netReady) {
                    select(i + 1, false);
                }
            }
        }
        for (int i = 0; i < INSTANT.length; i++) {
            while (INSTANT[i].consumeClick()) {
                if (netReady) {
                    select(i + 1, true);
                }
            }
        }
    }

    /**
     * The page is narrowed to a byte; callers here pass only 1 to 3.
     */
    private static void select(int page, boolean instant) {
        Services.NETWORK.sendToServer(new SpellCastPayload((byte) page, instant));
    }

    /**
     * Null-safe; true if either hand holds a tome of any school or the builder tool.
     */
    public static boolean hasRadialItem(Player player) {
        if (player == null) return false;
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        return School.fromTome(main) != null
                || School.fromTome(off) != null
                || main.is(ModItems.get("builders_tool"))
                || off.is(ModItems.get("builders_tool"));
    }

    private SpellKeybinds() {}
}
