/*
 * Exposes Display's setTransformation through an invoker so other code can set a display entity's
 * transformation.
 */
package dev.evvaza.mixin;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {
    @Invoker("setTransformation")
    void evvaza$setTransformation(Transformation transformation);
}
