// Stand-in for Minecraft's ChestMenu: a chest's slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots 0-26 are the chest, 27-53 the player's inventory and 54-62 the hotbar; shift-click moves between the two parts. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    private ChestMenu(int containerId, Inventory inventory, Container container) {
        // Only three rows exist here; Minecraft's ChestMenu builds one to six and tells the
        // container when it is opened and closed.
        super(MenuType.GENERIC_9x3, containerId);
        this.container = container;
        for (int slot = 0; slot < 27; slot++) addSlot(new Slot(container, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        for (int slot = 0; slot < 27; slot++) addSlot(new Slot(inventory, slot + 9, 8 + slot % 9 * 18, 84 + slot / 9 * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot, 8 + slot * 18, 142));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(containerId, inventory, container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), before = stack.copy();
        if (!(index < 27 ? moveItemStackTo(stack, 27, 63, true) : moveItemStackTo(stack, 0, 27, false))) return ItemStack.EMPTY;
        slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }
}
