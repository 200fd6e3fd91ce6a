// Stand-in for Minecraft's ClientLevel: only what evvaza calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's view of a level: in one process, the integrated server's level; particles are kept. */
public class ClientLevel {
    /** A particle spawned on the client. */
    public record Particle(ParticleOptions particle, double x, double y, double z) {
    }

    private final Level view;
    /** Stand-in only: the particles spawned since the host last took them. */
    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel(Level view) {
        this.view = view;
    }

    public long getGameTime() { return view.getGameTime(); }

    public List<? extends Player> players() { return view.players(); }

    public BlockState getBlockState(BlockPos pos) { return view.getBlockState(pos); }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Drops the velocity; the game's particle moves by it.
        particles.add(new Particle(particle, x, y, z));
    }
}
