// Stand-in for Minecraft's ItemStackTemplate: only what evvaza calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;

/** A description of a stack: item, count and components to set. */
public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        components.values().forEach((type, value) -> stack.set((DataComponentType) type, value));
        return stack;
    }
}
