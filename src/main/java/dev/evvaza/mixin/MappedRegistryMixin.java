/*
 * Lets createRegistrationLookup succeed on a frozen registry by returning the registry itself,
 * which already serves as a HolderGetter of its own entries. Unfrozen registries take the normal
 * path.
 */
package dev.evvaza.mixin;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Once a registry is frozen, hands out the registry itself as its registration lookup.
 */
@Mixin(MappedRegistry.class)
public abstract class MappedRegistryMixin<T> {
    @Shadow private boolean frozen;

    @Inject(method = "createRegistrationLookup", at = @At("HEAD"), cancellable = true)
    private void evvaza$fallbackLookupWhenFrozen(CallbackInfoReturnable<HolderGetter<T>> cir) {
        // The shadowed frozen flag is read directly, so the shortcut follows the registry's own
        // state with no extra bookkeeping.
        if (frozen) cir.setReturnValue((HolderGetter<T>) (Object) this);
    }
}
