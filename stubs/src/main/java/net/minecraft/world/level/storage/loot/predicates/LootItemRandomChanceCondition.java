// Stand-in for Minecraft's LootItemRandomChanceCondition: only what evvaza calls.
package net.minecraft.world.level.storage.loot.predicates;

public final class LootItemRandomChanceCondition {
    /** Passes with the given probability (0 to 1). */
    public static LootItemCondition.Builder randomChance(float chance) {
        return () -> random -> random.nextFloat() < chance;
    }

    private LootItemRandomChanceCondition() {
    }
}
