// Stand-in for Minecraft's StructureManager: only what evvaza calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/** The structures placed in a level, each with the box it covers. */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Records a structure as placed (the stand-in does not generate any). */
    public void addStructure(Holder<Structure> structure, AABB box) {
        starts.add(new StructureStart(structure, box));
    }

    /**
     * This tests one box per structure, where Minecraft tests each piece's box.
     */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> filter) {
        for (StructureStart start : starts) {
            if (start.box().contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) && filter.test(start.structure())) return start;
        }
        return StructureStart.INVALID_START;
    }
}
