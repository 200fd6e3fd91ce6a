// Stand-in for Minecraft's Slot: only what evvaza calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu's view of one container slot. */
public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;
    /** The slot's number in its menu, set when the menu adds it. */
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return container.getItem(slot); }

    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    /** Sets the slot as a player's action does; {@code previous} is what the slot held before. */
    public void setByPlayer(ItemStack stack, ItemStack previous) { set(stack); }

    public void setByPlayer(ItemStack stack) { setByPlayer(stack, getItem()); }

    public void setChanged() { container.setChanged(); }

    public boolean mayPlace(ItemStack stack) { return true; }

    public boolean mayPickup(Player player) { return true; }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }

    /** Called after a player took {@code stack} out. */
    public void onTake(Player player, ItemStack stack) { setChanged(); }
}
