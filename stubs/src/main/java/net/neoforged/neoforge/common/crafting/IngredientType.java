// Stand-in for NeoForge's IngredientType: only what evvaza calls.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;

/** A kind of custom ingredient, registered under NeoForgeRegistries.Keys.INGREDIENT_TYPES. */
public record IngredientType<T extends ICustomIngredient>(MapCodec<T> codec) {
}
