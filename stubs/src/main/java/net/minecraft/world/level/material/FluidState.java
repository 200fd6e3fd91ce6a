// Stand-in for Minecraft's FluidState: only what evvaza calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** A fluid with its amount (8 for a source, 1 to 7 while flowing) and whether it falls. */
public record FluidState(Fluid type, int amount, boolean falling) {
    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    /**
     * Amount 8 alone makes a source here; Minecraft asks the fluid type.
     */
    public boolean isSource() { return !isEmpty() && amount == 8; }

    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }

    public float getOwnHeight() { return amount / 9.0F; }

    /** Full height when the same fluid lies above, else the height its amount gives. */
    public float getHeight(Level level, BlockPos pos) {
        Fluid above = level.getFluidState(pos.above()).getType();
        boolean same = above == type || type instanceof FlowingFluid f && (above == f.source || above == f.flowing);
        return !isEmpty() && same ? 1.0F : getOwnHeight();
    }
}
