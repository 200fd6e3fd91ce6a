/*
 * Keeps per-player mod state consistent across player changes. When restoreFrom copies an old
 * ServerPlayer into a new one, the charm slot is copied too, and both teleportTo overloads notify
 * CombatEngine once the method finishes. TAIL runs at the final return of each method, so exits
 * through earlier returns neither copy nor notify.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CharmHolder;
import dev.evvaza.gameplay.CombatEngine;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerCharmMixin {
    /**
     * Runs on respawn and dimension change whatever restoreAll says, so the charm is never lost on
     * death when keepInventory is on.
     */
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void evvaza$restoreCharm(ServerPlayer oldPlayer, boolean restoreAll, CallbackInfo ci) {
        // Copying gives the new player its own stack instead of sharing the old player's; an empty
        // slot copies as empty.
        ItemStack charm = ((CharmHolder) oldPlayer).evvaza$charmInventory().getItem(0);
        ((CharmHolder) this).evvaza$charmInventory().setItem(0, charm.copy());
    }

    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDLjava/util/Set;FFZ)Z", at = @At("TAIL"))
    private void evvaza$onTeleportFull(ServerLevel serverLevel, double x, double y, double z,
                                        Set<?> relatives, float yRot, float xRot, boolean dismount,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The boolean result is not checked; the notice fires whatever teleportTo reports.
        CombatEngine.onPlayerTeleport((ServerPlayer) (Object) this);
    }

    @Inject(method = "teleportTo(DDD)V", at = @At("TAIL"))
    private void evvaza$onTeleportPos(double x, double y, double z, CallbackInfo ci) {
        CombatEngine.onPlayerTeleport((ServerPlayer) (Object) this);
    }
}
