// Stand-in for Minecraft's UseEffects: only what evvaza calls.
package net.minecraft.world.item.component;

/** How using the item affects its user: sprinting allowed, vibrations, movement speed factor. */
public record UseEffects(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
}
