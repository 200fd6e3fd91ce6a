// Stand-in for Minecraft's CustomModelData: only what evvaza calls.
package net.minecraft.world.item.component;

import java.util.List;

/** Values an item model may switch on. */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
}
