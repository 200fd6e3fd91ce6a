// Stand-in for Minecraft's KeyMapping: only what evvaza calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

/** A named binding of one key: down state and queued clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    public boolean isDown() { return isDown; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) { return !isUnbound() && event.key() == key.getValue(); }

    /** Sets every mapping's down state from the keys held now. */
    public static void setAll() {
        for (KeyMapping mapping : ALL) mapping.isDown = !mapping.isUnbound() && InputConstants.isKeyDown(mapping.key.getValue());
    }

    /** A key went down with no screen open: its mappings are down and get a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (!mapping.isUnbound() && mapping.key.equals(key)) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (!mapping.isUnbound() && mapping.key.equals(key)) mapping.isDown = down;
    }

    /** Stand-in only: the mapping with that name, for the client console. */
    public static KeyMapping byName(String name) {
        for (KeyMapping mapping : ALL) if (mapping.name.equals(name)) return mapping;
        return null;
    }

    public void setKey(InputConstants.Key key) { this.key = key; }

    /** Stand-in only: the bound key's code. */
    public int keyCode() { return key.getValue(); }

    /** A group of mappings in the Controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
