// Stand-in for Minecraft's ChargedProjectiles: only what evvaza calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

/** The projectiles loaded in a crossbow. */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());
    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles ofNonEmpty(List<ItemStack> stacks) {
        return new ChargedProjectiles(stacks.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList());
    }

    public List<ItemStack> items() { return items.stream().map(ItemStack::copy).toList(); }

    public Stream<ItemStack> itemCopies() { return items.stream().map(ItemStack::copy); }

    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ChargedProjectiles charged) || charged.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), charged.items.get(i))) return false;
        return true;
    }

    /**
     * Hashes by the number of stacks only, while the game hashes each stack's contents, so every
     * crossbow load with the same count collides here.
     */
    @Override
    public int hashCode() { return items.size(); }
}
