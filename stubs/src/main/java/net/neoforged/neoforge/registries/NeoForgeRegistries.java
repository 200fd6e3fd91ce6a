// Stand-in for NeoForge's NeoForgeRegistries: only what evvaza calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.crafting.IngredientType;

public final class NeoForgeRegistries {
    /**
     * A plain MappedRegistry, unlike NeoForge, which builds a synced one via RegistryBuilder.
     */
    public static final MappedRegistry<IngredientType<?>> INGREDIENT_TYPES = new MappedRegistry<>(Keys.INGREDIENT_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "ingredient_type"));

        private Keys() {
        }
    }

    private NeoForgeRegistries() {
    }
}
