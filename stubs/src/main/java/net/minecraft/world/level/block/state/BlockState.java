// Stand-in for Minecraft's BlockState: only what evvaza calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values; states of one block compare equal when their values do. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    public boolean isAir() { return block.properties().isAir; }

    /** Solid in the game's older sense: it has collision and is no fluid. */
    public boolean isSolid() { return block.properties().hasCollision && getFluidState().isEmpty() && !isAir(); }

    public boolean canBeReplaced() { return block.properties().replaceable; }

    public <T> T getValue(Property<T> property) {
        Object value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + this);
        return property.type().cast(value);
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
        // Adds the property even when the block never declared it and takes any value, while
        // Minecraft throws for an unknown property or a value it does not allow.
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.getCollisionShape(this); }

    public PushReaction getPistonPushReaction() { return block.properties().pushReaction; }

    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }

    public boolean requiresCorrectToolForDrops() { return block.properties().requiresCorrectToolForDrops; }

    public int getLightEmission() { return block.properties().lightEmission.applyAsInt(this); }

    public boolean isSignalSource() { return block.isSignalSource(this); }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { block.tick(this, level, pos, random); }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    /** Extra results of a harvest (experience from ores in the game); no block here gives any. */
    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    @Override
    public boolean equals(Object other) {
        // Compared by block and values because setValue builds a new state each time; Minecraft
        // keeps one shared instance for each combination of values, so its states are compared by
        // identity.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",")
                    .append(property.name()).append('=').append(String.valueOf(value).toLowerCase(java.util.Locale.ROOT)));
            text.append(']');
        }
        return text.toString();
    }
}
