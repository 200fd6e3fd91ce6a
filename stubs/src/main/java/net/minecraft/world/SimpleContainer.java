// Stand-in for Minecraft's SimpleContainer: only what evvaza calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A fixed number of slots held in a list. */
public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public NonNullList<ItemStack> getItems() { return items; }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike Minecraft, the stack isn't cut to the max stack size.
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack held = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return held;
    }

    /** Puts the read stacks into the slots from the first on; slots past the list keep what they hold. */
    public void fromItemList(ValueInput.TypedInputList<ItemStack> list) {
        int slot = 0;
        for (ItemStack stack : list) {
            if (slot >= items.size()) break;
            items.set(slot++, stack);
        }
    }

    /** Writes the non-empty stacks. */
    public void storeAsItemList(ValueOutput.TypedOutputList<ItemStack> output) {
        for (ItemStack stack : items) if (!stack.isEmpty()) output.add(stack);
    }
}
