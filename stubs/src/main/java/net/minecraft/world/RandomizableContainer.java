// Stand-in for Minecraft's RandomizableContainer: a container filled from a loot table when first opened.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> key);

    Level getLevel();

    BlockPos getBlockPos();

    /** The first opening rolls the container's loot table into it; the table is then forgotten. */
    default void unpackLootTable(Player player) {
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        ResourceKey<LootTable> key = getLootTable();
        if (key != null && level instanceof ServerLevel serverLevel) {
            setLootTable(null);
            // Ignores player and loot seed, which Minecraft's version uses.
            serverLevel.getServer().reloadableRegistries().getLootTable(key).fill(this, new LootParams.Builder(serverLevel).create(LootContextParamSets.CHEST));
        }
    }
}
