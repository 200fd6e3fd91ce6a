// Stand-in for Minecraft's Marker: only what evvaza calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An invisible point that does nothing; it only carries a position and tags. */
public class Marker extends Entity {
    public Marker(EntityType<? extends Marker> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    public void tick() {
        // Minecraft's Marker has an empty tick; this stub runs baseTick.
        baseTick();
    }
}
