/*
 * Stops a piston from moving blocks when any affected position lies in a protected claim. It
 * builds a fresh push resolution for the same piston and direction, then checks the piston itself,
 * every block to be destroyed, and every pushed block both where it is and one step along the push
 * direction. Returning false makes moveBlocks report failure before anything moves.
 */
package dev.evvaza.mixin;

import dev.evvaza.claim.ClaimState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {
    @Inject(method = "moveBlocks", at = @At("HEAD"), cancellable = true)
    private void evvaza$protectClaims(Level rawLevel, BlockPos pistonPos, Direction direction, boolean extending, CallbackInfoReturnable<Boolean> cir) {
        // Claims are looked up on the server only, so client-side calls run unchanged.
        if (!(rawLevel instanceof ServerLevel level)) return;
        PistonStructureResolver resolver = new PistonStructureResolver(level, pistonPos, direction, extending);
        // A push that does not resolve is left alone, with no claim check.
        if (!resolver.resolve()) return;
        // Checking pos.relative catches a block pushed from outside a claim into one.
        boolean protectedMovement = ClaimState.get(level).isProtected(level, pistonPos) || resolver.getToDestroy().stream().anyMatch(pos -> ClaimState.get(level).isProtected(level, pos)) || resolver.getToPush().stream().anyMatch(pos -> ClaimState.get(level).isProtected(level, pos) || ClaimState.get(level).isProtected(level, pos.relative(resolver.getPushDirection())));
        if (protectedMovement) cir.setReturnValue(false);
    }
}
