// Stand-in for Minecraft's ChestBlock: a chest opened by using it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Using it (not sneaking with an item) opens its menu, after its loot table is unpacked for the player; the
 * player sees what it holds, slot by slot.
 */
public class ChestBlock extends Block {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest) || player.isShiftKeyDown() && !stack.isEmpty()) return InteractionResult.PASS;
        // Always opens a single three-row menu here, unlike Minecraft, where a chest with a solid
        // block or a sitting cat above stays shut and two joined chests open together as one
        // six-row menu.
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> {
            chest.unpackLootTable(opener);
            return ChestMenu.threeRows(id, inventory, chest);
        }, Component.literal("Chest")));
        if (player instanceof ServerPlayer serverPlayer) {
            StandInHooks.show(serverPlayer, "screen", Component.literal("Chest"));
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                ItemStack held = chest.getItem(slot);
                if (!held.isEmpty()) StandInHooks.show(serverPlayer, "screen", Component.literal(slot + ": " + held.getCount() + " " + held.getHoverName().getString()));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
