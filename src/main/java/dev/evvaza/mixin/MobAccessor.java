/*
 * Exposes Mob's targetSelector, the goal selector that holds the mob's targeting goals, so mod
 * code can reach it.
 */
package dev.evvaza.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface MobAccessor {
    @Accessor("targetSelector")
    GoalSelector evvaza$getTargetSelector();
}
