// Stand-in for Minecraft's BlockBehaviour: only what evvaza calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; BlockState forwards to it. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected VoxelShape getCollisionShape(BlockState state) {
        // Always a full cube when the block collides here, while Minecraft uses the block's own
        // shape, such as a slab's half cube.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Gives PASS here, while Minecraft's default hands the use on to the block's empty-hand
        // interaction.
        return InteractionResult.PASS;
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean noLootTable;
        boolean requiresCorrectToolForDrops;
        PushReaction pushReaction = PushReaction.NORMAL;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        /** Every setting of the block except its id. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.hasCollision = from.hasCollision;
            copy.replaceable = from.replaceable;
            copy.isAir = from.isAir;
            copy.noLootTable = from.noLootTable;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.pushReaction = from.pushReaction;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.lightEmission = from.lightEmission;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() { return id; }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        public boolean hasNoLootTable() { return noLootTable; }

        public float explosionResistance() { return explosionResistance; }

        public Properties pushReaction(PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            lightEmission = emission;
            return this;
        }
    }
}
