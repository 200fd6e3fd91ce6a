// Stand-in for Minecraft's BlockStateProperties: only what evvaza calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);
    public static final Property<Boolean> EXTENDED = new Property<>("extended", Boolean.class);

    private BlockStateProperties() {
    }
}
