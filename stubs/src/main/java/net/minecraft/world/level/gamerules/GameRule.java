// Stand-in for Minecraft's GameRule: only what evvaza calls.
package net.minecraft.world.level.gamerules;

/** A game rule with its name and default value. */
public record GameRule<T>(String id, T defaultValue) {
}
