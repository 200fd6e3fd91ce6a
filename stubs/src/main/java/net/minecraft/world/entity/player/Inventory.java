// Stand-in for Minecraft's Inventory: only what evvaza calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player's 41 slots: 0-35 the main items (0-8 the hotbar), 36-39 feet, legs, chest, head, 40 the offhand.
 * Slots 36-40 are the player's equipment.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot");
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    @Override
    public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    @Override
    public ItemStack getItem(int slot) {
        // A slot above 40 throws here. Minecraft's Inventory gives an empty stack for it.
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    /** Puts the stack into matching stacks, then free main slots; the stack shrinks by what went in. True if all went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matching stacks are filled here in slot order 0 to 35. Minecraft's Inventory first tops
        // up the selected hotbar slot and then the offhand before the rest.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            int moved = Math.min(stack.getCount(), Math.min(held.getMaxStackSize(), getMaxStackSize()) - held.getCount());
            if (moved <= 0) continue;
            held.grow(moved);
            stack.shrink(moved);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (!items.get(i).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(i, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Drops everything the player carries at its feet. */
    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            player.drop(stack, true, Prediction.SERVER_ONLY);
            setItem(i, ItemStack.EMPTY);
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public void save(ValueOutput.ValueOutputList output) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            ValueOutput slot = output.addChild();
            slot.putInt("Slot", i);
            slot.store("item", ItemStack.CODEC, getItem(i));
        }
    }

    public void load(ValueInput.ValueInputList input) {
        clearContent();
        for (ValueInput slot : input) {
            int index = slot.getIntOr("Slot", -1);
            if (index >= 0 && index < getContainerSize()) slot.read("item", ItemStack.CODEC).ifPresent(stack -> setItem(index, stack));
        }
    }
}
