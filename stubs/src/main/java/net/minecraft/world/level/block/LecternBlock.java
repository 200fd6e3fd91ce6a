// Stand-in for Minecraft's LecternBlock: only what evvaza calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Holds one written book, placed by using the book on it. */
public class LecternBlock extends Block {
    public LecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LecternBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only stacks with written-book content are taken here, while Minecraft's lectern also
        // takes a writable book and records the book in a block state property.
        if (!(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern) || lectern.hasBook()
                || !stack.has(DataComponents.WRITTEN_BOOK_CONTENT)) return InteractionResult.PASS;
        lectern.setBook(stack.split(1));
        return InteractionResult.SUCCESS;
    }
}
