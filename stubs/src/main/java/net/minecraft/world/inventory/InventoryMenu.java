// Stand-in for Minecraft's InventoryMenu: only what evvaza calls.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * A player's own inventory screen, 46 slots: 0 crafting result, 1-4 the 2x2 crafting grid, 5-8 head, chest,
 * legs, feet (inventory slots 39..36), 9-35 the main inventory, 36-44 the hotbar (inventory 0-8), 45 the
 * offhand (inventory 40). The stand-in crafts nothing, so the result slot stays empty.
 */
public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Closing this menu leaves items in this grid; Minecraft gives the crafting grid's contents
     * back to the player.
     */
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        EquipmentSlot[] armor = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipmentSlot = armor[i];
            // These armor slots let any piece be taken off; Minecraft's refuse an item with Curse
            // of Binding outside creative.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) { return slotOf(stack) == equipmentSlot; }

                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    private static EquipmentSlot slotOf(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable == null ? EquipmentSlot.MAINHAND : equippable.slot();
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    /** Shift-click: armor to its free armor slot, main inventory to hotbar and back, everything else to 9-44. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Minecraft also sends an offhand item to an empty slot 45; this switch knows only armor.
        int armorSlot = switch (slotOf(stack)) {
            case HEAD -> 5;
            case CHEST -> 6;
            case LEGS -> 7;
            case FEET -> 8;
            default -> -1;
        };
        boolean moved;
        if (index < 9) moved = moveItemStackTo(stack, 9, 45, index == 0);
        else if (armorSlot >= 0 && !slots.get(armorSlot).hasItem()) moved = moveItemStackTo(stack, armorSlot, armorSlot + 1, false);
        else if (index < 36) moved = moveItemStackTo(stack, 36, 45, false);
        else if (index < 45) moved = moveItemStackTo(stack, 9, 36, false);
        else moved = moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
