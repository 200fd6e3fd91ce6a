// Stand-in for Minecraft's Block: only what evvaza calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    /** Network ids of states, in the order they were first asked for. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = new BlockState(this, Map.of());
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /**
     * Ids depend on the order of calls here, while Minecraft fixes them at registration.
     */
    public static synchronized int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id >= 0) return id;
        STATE_IDS.add(state);
        return STATE_IDS.size() - 1;
    }

    /** The item registered under this block's id, or air. */
    @Override
    public Item asItem() {
        if (item == null) {
            Item air = Items.AIR; // loads Items first, which registers every item
            Item found = properties.id() == null ? null : BuiltInRegistries.ITEM.getValue(properties.id().identifier());
            if (found == null) return air;
            item = found;
        }
        return item;
    }

    /** The block entity a block of this kind keeps at its position, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** Loot tables that yield another item than the block's own: ores give their raw metal, grass its dirt. */
    private static final Map<String, String> LOOT = Map.of("iron_ore", "raw_iron", "gold_ore", "raw_gold", "copper_ore", "raw_copper", "grass_block", "dirt");

    /** What breaking the block yields: its own item (or its LOOT), unless it has no loot table or no item. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        // Tool and breaker are ignored, so there is no correct-tool check, Silk Touch or Fortune
        // as in Minecraft's loot tables.
        Block block = state.getBlock();
        if (block.properties.hasNoLootTable()) return List.of();
        String loot = block.properties.id() == null ? null : LOOT.get(block.properties.id().identifier().getPath());
        Item drop = loot != null ? BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.withDefaultNamespace(loot)) : block.asItem();
        if (drop == Items.AIR) return List.of();
        List<ItemStack> drops = new ArrayList<>();
        drops.add(new ItemStack(drop));
        if (blockEntity != null) blockEntity.addDrops(drops);
        return drops;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) popResource(level, pos, stack);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item spawns at the exact centre with no random offset or motion, unlike Minecraft.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    @Override
    public String toString() {
        return "Block{" + (properties.id() == null ? "unregistered" : properties.id().identifier()) + "}";
    }
}
