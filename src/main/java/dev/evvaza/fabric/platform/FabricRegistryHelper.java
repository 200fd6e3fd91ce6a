/*
 * Fabric's registry helper adds blocks, items and creative tabs straight into the built-in
 * registries as soon as each register method is called. It returns suppliers that wrap the objects
 * already registered.
 */
package dev.evvaza.fabric.platform;

import dev.evvaza.platform.IRegistryHelper;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class FabricRegistryHelper implements IRegistryHelper {
    @Override
    public <T extends Block> Supplier<T> registerBlock(ResourceKey<Block> key, Supplier<T> blockSupplier) {
        // The factory supplier runs once, at call time, and the object it returns is the one that
        // gets registered. The returned supplier always gives back that same instance and never
        // calls the factory again.
        T block = Registry.register(BuiltInRegistries.BLOCK, key, blockSupplier.get());
        return () -> block;
    }

    @Override
    public <T extends Item> Supplier<T> registerItem(ResourceKey<Item> key, Supplier<T> itemSupplier) {
        T item = Registry.register(BuiltInRegistries.ITEM, key, itemSupplier.get());
        return () -> item;
    }

    @Override
    public Supplier<CreativeModeTab> registerCreativeTab(ResourceKey<CreativeModeTab> key, Supplier<CreativeModeTab> tabSupplier) {
        // Creative tabs follow the same eager, single-instance pattern as blocks and items.
        CreativeModeTab tab = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, tabSupplier.get());
        return () -> tab;
    }
}
