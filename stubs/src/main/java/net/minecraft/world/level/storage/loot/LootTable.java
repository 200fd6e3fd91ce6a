// Stand-in for Minecraft's LootTable: only what evvaza calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.Container;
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

    /** Stand-in only: read by the NeoForge host (NeoForgeHooks) to hand the pools listeners appended back to the builder. */
    public List<LootPool> pools() { return pools; }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, params.getRandom());
    }

    /** Rolls the table into the container, each stack into a random empty slot (none left: the rest is lost). */
    public void fill(Container container, LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        getRandomItems(params, items::add);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) if (container.getItem(slot).isEmpty()) empty.add(slot);
        // Stacks go in whole here; Minecraft shuffles them and splits some across spare empty
        // slots.
        for (ItemStack stack : items) {
            if (empty.isEmpty()) break;
            container.setItem(empty.remove(params.getRandom().nextInt(empty.size())), stack);
        }
        container.setChanged();
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        /** Stand-in only: the NeoForge host (NeoForgeHooks) adds the pools a LootTableLoadEvent listener appended. */
        public Builder pool(LootPool pool) {
            pools.add(pool);
            return this;
        }

        public LootTable build() {
            return new LootTable(new ArrayList<>(pools));
        }
    }
}
