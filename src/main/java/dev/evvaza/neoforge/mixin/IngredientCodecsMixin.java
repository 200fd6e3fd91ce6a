/*
 * Wraps the ingredient codec that IngredientCodecs.codec returns so that recipe JSON written for
 * the Fabric "custom_data" ingredient can be loaded. The injection runs at the method's return,
 * takes the codec about to be returned and replaces it with a wrapper. On decode, a map input
 * whose "fabric:type" string equals "fabric:custom_data" goes through FabricCustomDataIngredient's
 * codec and is converted to a vanilla Ingredient. All other inputs, and all encoding, go to the
 * wrapped codec unchanged.
 */
package dev.evvaza.neoforge.mixin;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import dev.evvaza.neoforge.crafting.FabricCustomDataIngredient;

import java.util.Optional;

import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.IngredientCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = IngredientCodecs.class, remap = false)
public abstract class IngredientCodecsMixin {

    @Inject(method = "codec", at = @At("RETURN"), cancellable = true, remap = false)
    private static void evvaza$interceptFabricCustomData(Codec<Ingredient> vanillaCodec, CallbackInfoReturnable<Codec<Ingredient>> cir) {
        Codec<Ingredient> original = cir.getReturnValue();

        Codec<Ingredient> wrapped = new Codec<Ingredient>() {
            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                // getMap fails for non-map inputs such as a bare string or a list, and those fall
                // straight through to the original codec.
                DataResult<MapLike<T>> mapResult = ops.getMap(input);
                if (mapResult.isSuccess()) {
                    MapLike<T> map = mapResult.getOrThrow();
                    T fabricTypeVal = map.get("fabric:type");
                    if (fabricTypeVal != null) {
                        // A "fabric:type" value that is not a string yields an empty Optional
                        // rather than an error, so it also falls through.
                        Optional<String> fabricTypeStr = ops.getStringValue(fabricTypeVal).result();
                        if (fabricTypeStr.isPresent() && "fabric:custom_data".equals(fabricTypeStr.get())) {
                            // The whole input, including its "fabric:type" key, goes to the custom
                            // codec, and the decoded ingredient is turned into a vanilla one while
                            // the leftover input is kept.
                            return FabricCustomDataIngredient.CODEC.codec().decode(ops, input).map(pair -> Pair.of(pair.getFirst().toVanilla(), pair.getSecond()));
                        }
                    }
                }
                return original.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
                // Encoding is not intercepted, so a decoded custom-data ingredient is written back
                // in whatever form the original codec produces.
                return original.encode(input, ops, prefix);
            }
        };

        cir.setReturnValue(wrapped);
    }
}
