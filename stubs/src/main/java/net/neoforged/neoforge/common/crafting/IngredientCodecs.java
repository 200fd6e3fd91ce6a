// Stand-in for NeoForge's IngredientCodecs: only what evvaza calls.
package net.neoforged.neoforge.common.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class IngredientCodecs {
    /** The ingredient codec: a map naming "neoforge:ingredient_type" decodes through that registered type, anything else through vanilla. */
    public static Codec<Ingredient> codec(Codec<Ingredient> vanillaCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                MapLike<T> map = ops.getMap(input).result().orElse(null);
                T typeValue = map == null ? null : map.get("neoforge:ingredient_type");
                if (typeValue == null) return vanillaCodec.decode(ops, input);
                DataResult<String> name = ops.getStringValue(typeValue);
                if (name.isError()) return DataResult.error(() -> "Not an ingredient type: " + typeValue);
                IngredientType<?> type = NeoForgeRegistries.INGREDIENT_TYPES.getValue(Identifier.parse(name.getOrThrow()));
                if (type == null) return DataResult.error(() -> "Unknown ingredient type: " + name.getOrThrow());
                return type.codec().decode(ops, map).map(custom -> Pair.of(custom.toVanilla(), input));
            }

            @Override
            public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
                // Always encodes through the vanilla codec in this stub, while NeoForge writes a
                // custom ingredient through its type with the neoforge:ingredient_type field.
                return vanillaCodec.encode(input, ops, prefix);
            }
        };
    }

    private IngredientCodecs() {
    }
}
