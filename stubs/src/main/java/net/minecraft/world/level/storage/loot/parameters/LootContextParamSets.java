// Stand-in for Minecraft's LootContextParamSets: only what evvaza calls.
package net.minecraft.world.level.storage.loot.parameters;

/** What a loot roll is for. */
public enum LootContextParamSets {
    ENTITY,
    CHEST
}
