// Stand-in for Minecraft's ReloadableServerRegistries: only what evvaza calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Loot tables, built on first use: the data pack's table (empty here) as the loader's listeners change it. */
public class ReloadableServerRegistries {
    private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.computeIfAbsent(key, k -> {
            LootTable.Builder builder = LootTable.lootTable();
            StandInHooks.modifyLootTable(k, builder);
            return builder.build();
        });
    }
}
