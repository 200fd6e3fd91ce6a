// Stand-in for Minecraft's PistonHeadBlock: only what evvaza calls.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The arm an extended piston sets in front of itself. */
public class PistonHeadBlock extends Block {
    public PistonHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.NORTH));
    }
}
