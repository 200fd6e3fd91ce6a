/*
 * Replaces the client's block outline with a preview of where the builder's tool would place
 * blocks. When the tool is in either hand (the main hand is checked first) and a block is
 * targeted, ToolEngine supplies placement positions starting at the block next to the hit face.
 * Each replaceable position adds one unit box to a single combined shape. In every other case the
 * existing outline is returned unchanged.
 */
package dev.evvaza.client;

import dev.evvaza.gameplay.ToolEngine;
import dev.evvaza.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BuilderToolPreviewClient {

    public static BlockOutlineRenderState updateOutline(Minecraft mc, HitResult hitResult, BlockOutlineRenderState existingState) {
        if (mc.player == null || mc.level == null) {
            return existingState;
        }

        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        ItemStack tool = main.is(ModItems.get("builders_tool")) ? main : off.is(ModItems.get("builders_tool")) ? off : null;
        
        if (tool == null) {
            return existingState;
        }

        if (hitResult instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            int mode = ToolEngine.getBuilderMode(tool);
            int count = ToolEngine.getBuilderCount(tool);
            
            // Place against face: adjust start position to be adjacent to face
            BlockPos start = bhr.getBlockPos().relative(bhr.getDirection());
            // The outline state is positioned at the hit block, so each box is an offset from it.
            // For example, a position one block above the hit block gives the box (0,1,0) to
            // (1,2,1).
            BlockPos base = bhr.getBlockPos();

            VoxelShape combinedShape = Shapes.empty();
            if (existingState != null) {
                // Starting from the vanilla outline shape keeps the targeted block outlined next
                // to the preview.
                combinedShape = existingState.shape();
            }
            boolean any = false;
            List<BlockPos> positions = ToolEngine.getPlacementPositions(mc.player, start, mode, count);
            for (BlockPos pos : positions) {
                // Only positions whose current block can be replaced, such as air, are drawn.
                if (mc.level.getBlockState(pos).canBeReplaced()) {
                    double dx = pos.getX() - base.getX();
                    double dy = pos.getY() - base.getY();
                    double dz = pos.getZ() - base.getZ();
                    VoxelShape shape = Shapes.box(dx, dy, dz, dx + 1, dy + 1, dz + 1);
                    combinedShape = Shapes.or(combinedShape, shape);
                    any = true;
                }
            }

            // If no position is replaceable, the original outline is kept unchanged.
            if (any) {
                return new BlockOutlineRenderState(base, false, false, combinedShape);
            }
        }
        return existingState;
    }

    private BuilderToolPreviewClient() {
    }
}
