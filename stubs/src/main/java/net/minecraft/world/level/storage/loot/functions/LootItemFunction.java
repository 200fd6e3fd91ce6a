// Stand-in for Minecraft's LootItemFunction: only what evvaza calls.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Changes a stack a loot entry yields. */
public interface LootItemFunction {
    /**
     * Takes a random source; Minecraft passes a LootContext.
     */
    ItemStack apply(ItemStack stack, RandomSource random);

    interface Builder {
        LootItemFunction build();
    }
}
