// Stand-in for Minecraft's LootTable: only what evvaza calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Pools of entries; rolling the table rolls each pool in turn. */
public class LootTable {
    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public List<LootPool> pools() { return pools; }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items::add, random);
        return items;
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, params.getRandom());
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        /** Adds a pool that is already built (a loader's table event adds the pools of an existing table). */
        public Builder pool(LootPool pool) {
            pools.add(pool);
            return this;
        }

        public LootTable build() {
            return new LootTable(new ArrayList<>(pools));
        }
    }
}
