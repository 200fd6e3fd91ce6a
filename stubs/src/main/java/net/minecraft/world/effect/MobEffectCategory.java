// Stand-in for Minecraft's MobEffectCategory: only what evvaza calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
