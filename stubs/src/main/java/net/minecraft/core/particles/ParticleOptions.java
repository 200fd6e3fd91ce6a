// Stand-in for Minecraft's ParticleOptions: only what evvaza calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
