// Stand-in for Minecraft's ReloadableServerRegistries: only what evvaza calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;

/**
 * Loot tables, built on first use: the data pack's table as the loader's listeners change it. The data pack
 * here holds the plain drops of the four farm animals and leaves every other table empty.
 */
public class ReloadableServerRegistries {
    private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

    public LootTable getLootTable(ResourceKey<LootTable> key) {
        // Built on first request and never rebuilt, unlike Minecraft, which loads every table at
        // each data reload.
        return lootTables.computeIfAbsent(key, k -> {
            LootTable.Builder builder = LootTable.lootTable();
            switch (k.identifier().toString()) {
                case "minecraft:entities/cow" -> drop(drop(builder, Items.LEATHER, 0, 2), Items.BEEF, 1, 3);
                case "minecraft:entities/pig" -> drop(builder, Items.PORKCHOP, 1, 3);
                case "minecraft:entities/sheep" -> drop(drop(builder, Items.WHITE_WOOL, 1, 1), Items.MUTTON, 1, 2);
                case "minecraft:entities/chicken" -> drop(drop(builder, Items.FEATHER, 0, 2), Items.CHICKEN, 1, 1);
                default -> {
                }
            }
            StandInHooks.modifyLootTable(k, builder);
            return builder.build();
        });
    }

    /** A pool of one stack of the item, its count drawn from min to max (0 drops nothing). */
    private static LootTable.Builder drop(LootTable.Builder builder, Item item, int min, int max) {
        return builder.withPool(LootPool.lootPool().add(LootItem.lootTableItem(item)
                .apply(() -> (stack, random) -> stack.copyWithCount(min + random.nextInt(max - min + 1)))));
    }
}
