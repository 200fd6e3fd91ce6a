// Stand-in for Minecraft's DamageType: only what evvaza calls.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id. */
public record DamageType(String msgId, float exhaustion) {
}
