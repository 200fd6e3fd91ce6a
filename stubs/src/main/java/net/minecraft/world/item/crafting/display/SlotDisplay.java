// Stand-in for Minecraft's SlotDisplay: only what evvaza calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** What a recipe slot shows. */
public interface SlotDisplay {
    /** The stacks the slot cycles through. */
    Stream<ItemStack> resolve();

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolve() { return Stream.of(stack.create()); }
    }

    record Composite(List<? extends SlotDisplay> contents) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolve() { return contents.stream().flatMap(SlotDisplay::resolve); }
    }
}
