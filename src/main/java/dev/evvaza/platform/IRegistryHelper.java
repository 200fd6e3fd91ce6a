/*
 * Registers blocks, items and creative tabs under given keys, each call returning a Supplier for
 * the registered value.
 */
package dev.evvaza.platform;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public interface IRegistryHelper {
    <T extends Block> Supplier<T> registerBlock(ResourceKey<Block> id, Supplier<T> blockSupplier);
    <T extends Item> Supplier<T> registerItem(ResourceKey<Item> id, Supplier<T> itemSupplier);
    /**
     * Unlike blocks and items, the tab supplier type is fixed to CreativeModeTab.
     */
    Supplier<CreativeModeTab> registerCreativeTab(ResourceKey<CreativeModeTab> id, Supplier<CreativeModeTab> tabSupplier);
}
