// Stand-in for Minecraft's LootItemCondition: only what evvaza calls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

/** Decides whether a loot pool rolls at all. */
public interface LootItemCondition {
    /**
     * This tests a RandomSource; Minecraft's condition tests a LootContext.
     */
    boolean test(RandomSource random);

    interface Builder {
        LootItemCondition build();
    }
}
