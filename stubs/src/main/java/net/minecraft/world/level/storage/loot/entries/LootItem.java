// Stand-in for Minecraft's LootItem: only what evvaza calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/** An entry that yields one stack of an item, changed by its functions. */
public class LootItem {
    private final ItemLike item;
    private final int weight;
    private final List<LootItemFunction> functions;

    LootItem(ItemLike item, int weight, List<LootItemFunction> functions) {
        this.item = item;
        this.weight = weight;
        this.functions = functions;
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item);
    }

    /**
     * The weight stays as built, while Minecraft uses the weight plus quality times luck, floored
     * and kept at zero or more.
     */
    public int weight() { return weight; }

    public ItemStack create(RandomSource random) {
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction function : functions) stack = function.apply(stack, random);
        return stack;
    }

    public static class Builder {
        private final ItemLike item;
        private final List<LootItemFunction> functions = new ArrayList<>();
        private int weight = 1;

        Builder(ItemLike item) {
            this.item = item;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public LootItem build() {
            return new LootItem(item, weight, List.copyOf(functions));
        }
    }
}
