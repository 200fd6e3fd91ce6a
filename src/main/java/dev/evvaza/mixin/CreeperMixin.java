/*
 * Cancels Creeper.spawnLingeringCloud before it runs for Evvaza elite creepers, so their
 * explosions leave no generic effect cloud.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.EliteEngine;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks the generic Creeper lingering cloud for Evvaza elites.
 */
@Mixin(Creeper.class)
public abstract class CreeperMixin {
    @Inject(method = "spawnLingeringCloud", at = @At("HEAD"), cancellable = true)
    private void evvaza$noEliteLingeringCloud(CallbackInfo ci) {
        Creeper creeper = (Creeper) (Object) this;
        // Any one sign is enough: an elite tier, an elite element, or the elite_processed tag.
        if (EliteEngine.tier(creeper) != null || EliteEngine.element(creeper) != null
                || creeper.entityTags().contains("evvaza:elite_processed"))
            ci.cancel();
    }
}
