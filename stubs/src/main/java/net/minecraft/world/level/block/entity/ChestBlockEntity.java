// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots and the loot table it has yet to unpack.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public class ChestBlockEntity extends BlockEntity implements RandomizableContainer {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private ResourceKey<LootTable> lootTable;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override
    public void setLootTable(ResourceKey<LootTable> key) { lootTable = key; }

    @Override
    public int getContainerSize() { return items.size(); }

    /**
     * Reads the slot without unpacking the loot table first, unlike Minecraft, where reading a
     * chest's slot unpacks it.
     */
    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public void addDrops(List<ItemStack> drops) {
        for (ItemStack stack : items) if (!stack.isEmpty()) drops.add(stack);
    }
}
