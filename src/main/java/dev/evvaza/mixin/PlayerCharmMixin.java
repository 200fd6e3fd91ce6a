/*
 * Adds a one-slot charm container to every Player through the CharmHolder interface, and carries
 * its contents through the player's save data under the "EvvazaCharm" key. Both save hooks run at
 * TAIL, after the player's own fields are read or written. Callers reach the slot through
 * evvaza$charmInventory, and with a size of 1 only index 0 exists.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CharmHolder;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives every player an independent side slot for one charm. */
@Mixin(Player.class)
public abstract class PlayerCharmMixin implements CharmHolder {
    @Unique private final SimpleContainer evvaza$charm = new SimpleContainer(1);

    @Override
    public SimpleContainer evvaza$charmInventory() { return evvaza$charm; }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void evvaza$readCharm(ValueInput input, CallbackInfo ci) {
        // A missing "EvvazaCharm" list reads as empty, which leaves the slot as it was.
        evvaza$charm.fromItemList(input.listOrEmpty("EvvazaCharm", ItemStack.CODEC));
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void evvaza$writeCharm(ValueOutput output, CallbackInfo ci) {
        // This key must match the one read above, or saved charms will not load back.
        evvaza$charm.storeAsItemList(output.list("EvvazaCharm", ItemStack.CODEC));
    }
}
