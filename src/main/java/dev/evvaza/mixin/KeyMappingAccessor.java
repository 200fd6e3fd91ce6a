/*
 * Exposes KeyMapping's private key field, so mod code can read the input key a binding is
 * currently set to.
 */
package dev.evvaza.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key evvaza$getKey();
}
