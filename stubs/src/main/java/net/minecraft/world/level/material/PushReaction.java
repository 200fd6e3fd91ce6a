// Stand-in for Minecraft's PushReaction: only what evvaza calls.
package net.minecraft.world.level.material;

/** How a block answers a piston: moved, broken, or left in place (the push fails). */
public enum PushReaction {
    /**
     * Minecraft also has IGNORE and PUSH_ONLY.
     */
    NORMAL, DESTROY, BLOCK, IMMOVEABLE
}
