// Stand-in for Minecraft's Fluids: only what evvaza calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid());
    public static final FlowingFluid WATER = register("water", new FlowingFluid());
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid());
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid());

    static {
        for (FlowingFluid water : new FlowingFluid[] {WATER, FLOWING_WATER}) {
            water.source = WATER;
            water.flowing = FLOWING_WATER;
        }
        for (FlowingFluid lava : new FlowingFluid[] {LAVA, FLOWING_LAVA}) {
            lava.source = LAVA;
            lava.flowing = FLOWING_LAVA;
        }
        // Tags are bound in code here, while Minecraft fills fluid tags from data pack tag files
        // as they load.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, Identifier.withDefaultNamespace("water"));
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, Identifier.withDefaultNamespace("flowing_water"));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, Identifier.withDefaultNamespace("lava"));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, Identifier.withDefaultNamespace("flowing_lava"));
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }

    private Fluids() {
    }
}
