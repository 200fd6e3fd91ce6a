// Stand-in for Minecraft's AbstractContainerMenu: only what evvaza calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An open inventory screen's slots and the stack a player carries on the cursor. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    /** Shift-click: moves the slot's stack elsewhere; returns the stack as it was, or empty when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * A click on a slot. Shift-click repeats quickMoveStack while it moves something; a plain click picks up,
     * puts down (button 1: one item), merges or swaps with the carried stack.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // In Minecraft, button 1 throws a single item; here the whole stack is thrown either way.
        if (slotId == -999 && !carried.isEmpty()) { // a click outside the window throws the carried stack
            player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
            int amount = button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount();
            carried = slot.remove(amount);
            slot.onTake(player, carried);
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = slot.getMaxStackSize(carried) - inSlot.getCount();
                int amount = Math.min(button == 1 ? 1 : carried.getCount(), room);
                if (amount <= 0) return;
                if (inSlot.isEmpty()) slot.setByPlayer(carried.split(amount));
                else {
                    inSlot.grow(amount);
                    carried.shrink(amount);
                    slot.setChanged();
                }
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack previous = inSlot;
                slot.setByPlayer(carried, previous);
                carried = previous;
            }
        }
    }

    /** Sends changed slots to the client; client and server share the stacks here, so there is nothing to send. */
    public void broadcastChanges() {
    }

    /** Closing the menu: the carried stack goes back into the player's inventory. */
    public void removed(Player player) {
        // Minecraft drops what does not fit; here the rest is lost.
        if (!carried.isEmpty()) player.getInventory().add(carried);
        carried = ItemStack.EMPTY;
    }

    /**
     * Moves as much of {@code stack} as fits into slots start..end-1 (backwards when {@code reverse}): first onto
     * equal stacks, then into one empty slot. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
                int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                if (amount <= 0) continue;
                target.grow(amount);
                stack.shrink(amount);
                slot.setChanged();
                moved = true;
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            slot.setChanged();
            moved = true;
            break;
        }
        return moved;
    }
}
