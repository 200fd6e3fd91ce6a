// Stand-in for Minecraft's Abilities: only what evvaza calls.
package net.minecraft.world.entity.player;

/** What the game mode lets a player do. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() { return flyingSpeed; }

    public void setFlyingSpeed(float speed) { this.flyingSpeed = speed; }

    public float getWalkingSpeed() { return walkingSpeed; }
}
