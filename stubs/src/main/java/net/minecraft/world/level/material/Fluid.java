// Stand-in for Minecraft's Fluid: only what evvaza calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this, this == Fluids.EMPTY ? 0 : 8, false);
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
