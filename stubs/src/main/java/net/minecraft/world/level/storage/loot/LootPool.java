// Stand-in for Minecraft's LootPool: only what evvaza calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** When all its conditions pass, rolls the given number of times, each roll picking one entry by weight. */
public class LootPool {
    private final List<LootItem> entries;
    private final List<LootItemCondition> conditions;
    private final ContextIntProvider rolls;

    LootPool(List<LootItem> entries, List<LootItemCondition> conditions, ContextIntProvider rolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(Consumer<ItemStack> output, RandomSource random) {
        for (LootItemCondition condition : conditions) if (!condition.test(random)) return;
        int totalWeight = 0;
        for (LootItem entry : entries) totalWeight += entry.weight();
        if (totalWeight <= 0) return;
        // Only the provider sets the roll count here, while Minecraft adds bonus rolls scaled by
        // the roller's luck.
        for (int roll = rolls.sample(random); roll > 0; roll--) {
            int pick = random.nextInt(totalWeight);
            for (LootItem entry : entries) {
                pick -= entry.weight();
                if (pick < 0) {
                    output.accept(entry.create(random));
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private ContextIntProvider rolls = ContextIntProviders.exactly(1);

        public Builder setRolls(ContextIntProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), List.copyOf(conditions), rolls);
        }
    }
}
