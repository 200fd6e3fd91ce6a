// Stand-in for Minecraft's FlowingFluid: only what evvaza calls.
package net.minecraft.world.level.material;

/** A fluid with a source form (amount 8) and a flowing form (amounts 1 to 7). */
public class FlowingFluid extends Fluid {
    FlowingFluid source;
    FlowingFluid flowing;

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(flowing, amount, falling);
    }

    public FluidState getSource(boolean falling) {
        return new FluidState(source, 8, falling);
    }
}
