// Stand-in for Minecraft's LookControl: only what evvaza calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward what it looks at. */
public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Turns at once; Minecraft turns by the step limits.
     */
    public void setLookAt(Entity entity, float maxYRotStep, float maxXRotStep) {
        mob.lookAt(entity.getEyePosition());
    }
}
