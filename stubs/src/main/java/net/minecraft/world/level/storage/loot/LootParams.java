// Stand-in for Minecraft's LootParams: only what evvaza calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

/** Where a loot table is rolled, and for what. */
public record LootParams(ServerLevel level, LootContextParamSets paramSet) {
    public ServerLevel getLevel() { return level; }

    public RandomSource getRandom() { return level.getRandom(); }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public LootParams create(LootContextParamSets paramSet) {
            return new LootParams(level, paramSet);
        }
    }
}
