package dev.evvaza.mixin.client;

import dev.evvaza.gameplay.SwimmingEngine;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Перехват {@link LocalPlayer#isUnderWater()}: если {@link SwimmingEngine}
 * считает игрока находящимся в «виртуальной воде», он считается под водой.
 */
@Mixin(LocalPlayer.class)
public abstract class SwimmingLocalPlayerMixin {
    @Inject(method = "isUnderWater", at = @At("HEAD"), cancellable = true)
    private void evvaza$virtualUnderwater(CallbackInfoReturnable<Boolean> cir) {
        // Only forces true; when the player is not in virtual water the vanilla check runs
        // unchanged.
        if (SwimmingEngine.virtualWater((LocalPlayer) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
