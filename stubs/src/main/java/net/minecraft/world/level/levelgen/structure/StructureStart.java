// Stand-in for Minecraft's StructureStart: only what evvaza calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.world.phys.AABB;

/** One placed structure and the box its pieces fill; INVALID_START when there is none. */
public record StructureStart(Holder<Structure> structure, AABB box) {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    public boolean isValid() { return structure != null; }
}
