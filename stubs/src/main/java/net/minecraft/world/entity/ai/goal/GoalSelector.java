// Stand-in for Minecraft's GoalSelector: only what evvaza calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** A mob's goal list; the stand-in's mobs act in Mob.customServerAiStep instead of through goals. */
public class GoalSelector {
}
