// Stand-in for Minecraft's LecternBlockEntity: only what evvaza calls.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ItemStack getBook() { return book; }

    public boolean hasBook() { return !book.isEmpty(); }

    public void setBook(ItemStack stack) {
        // Kept as given, while Minecraft's also resolves the book and resets the page.
        book = stack;
    }

    @Override
    public void addDrops(List<ItemStack> drops) {
        if (hasBook()) drops.add(book);
    }
}
