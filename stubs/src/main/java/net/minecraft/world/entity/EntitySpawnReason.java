// Stand-in for Minecraft's EntitySpawnReason: only what evvaza calls.
package net.minecraft.world.entity;

/**
 * Minecraft's enum has more reasons.
 */
public enum EntitySpawnReason {
    NATURAL, COMMAND, SPAWN_ITEM_USE, TRIGGERED, LOAD
}
