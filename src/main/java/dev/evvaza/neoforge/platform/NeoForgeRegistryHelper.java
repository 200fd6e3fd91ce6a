/*
 * Supplies the NeoForge side of IRegistryHelper. Blocks, items and creative tabs are queued on
 * deferred registers under the "evvaza" namespace, and one ingredient type is queued under
 * "fabric". registerBus attaches all four registers to the mod event bus. The register methods
 * return suppliers that resolve once registration has run.
 */
package dev.evvaza.neoforge.platform;

import dev.evvaza.neoforge.crafting.FabricCustomDataIngredient;
import dev.evvaza.platform.IRegistryHelper;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds every deferred register; all entries must be added before the mod event bus fires
 * registration.
 */
public final class NeoForgeRegistryHelper implements IRegistryHelper {

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("evvaza");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("evvaza");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "evvaza");

    // Registered under the "fabric" namespace so recipes using fabric:custom_data resolve.
    private static final DeferredRegister<IngredientType<?>> FABRIC_INGREDIENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "fabric");

    /**
     * Must be called once with the mod event bus. If it is not called, every entry queued through
     * the helper methods is never registered.
     */
    public static void registerBus(IEventBus bus) {
        // The ingredient type is queued here rather than in a static block, so it exists only when
        // registerBus runs and is always in place before its register is attached two lines below.
        FABRIC_INGREDIENTS.register("custom_data", () -> FabricCustomDataIngredient.TYPE);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        CREATIVE_TABS.register(bus);
        FABRIC_INGREDIENTS.register(bus);
    }

    @Override
    public <T extends Block> Supplier<T> registerBlock(ResourceKey<Block> key, Supplier<T> blockSupplier) {
        // Only the path of the key is used, so the namespace is replaced by "evvaza". For example,
        // a key "other:ruby" registers as "evvaza:ruby". The same holds for items and tabs below.
        return BLOCKS.register(key.identifier().getPath(), blockSupplier);
    }

    @Override
    public <T extends Item> Supplier<T> registerItem(ResourceKey<Item> key, Supplier<T> itemSupplier) {
        return ITEMS.register(key.identifier().getPath(), itemSupplier);
    }

    @Override
    public Supplier<CreativeModeTab> registerCreativeTab(ResourceKey<CreativeModeTab> key, Supplier<CreativeModeTab> tabSupplier) {
        return CREATIVE_TABS.register(key.identifier().getPath(), tabSupplier);
    }
}
