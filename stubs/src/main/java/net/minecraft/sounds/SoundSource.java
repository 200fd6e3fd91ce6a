// Stand-in for Minecraft's SoundSource: only what evvaza calls.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Fewer constants than Minecraft's, so ordinals differ.
     */
    MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
