/*
 * Registers the spell-water and temporary-ice blocks through the platform registry service and
 * keeps the returned suppliers in static fields that the accessors read; register() must run
 * before any accessor can yield a block.
 */
package dev.evvaza.registry;

import dev.evvaza.Evvaza;
import dev.evvaza.block.SpellWaterBlock;
import dev.evvaza.block.TemporaryIceBlock;
import dev.evvaza.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

/**
 * Common-side block registrations, held behind {@link Supplier}s.
 */
public final class ModBlocks {
    private static Supplier<Block> TEMPORARY_ICE_SUPPLIER;
    private static Supplier<Block> SPELL_WATER;

    private ModBlocks() {}

    public static void register() {
        ResourceKey<Block> waterKey = ResourceKey.create(Registries.BLOCK, Evvaza.id("spell_water"));
        // Copies water's properties but drops the loot table and makes pistons unable to move it;
        // setId gives the properties the same key used for registration.
        SPELL_WATER = Services.REGISTRY.registerBlock(waterKey, () -> new SpellWaterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                .noLootTable()
                .pushReaction(PushReaction.IMMOVEABLE)
                .setId(waterKey)));
        ResourceKey<Block> iceKey = ResourceKey.create(Registries.BLOCK, Evvaza.id("temporary_ice"));
        // Packed-ice properties with strength lowered to 0.8, no loot and immovable by pistons;
        // the key set on the properties matches the registration key.
        TEMPORARY_ICE_SUPPLIER = Services.REGISTRY.registerBlock(iceKey, () -> new TemporaryIceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.PACKED_ICE)
                .strength(0.8f)
                .noLootTable()
                .pushReaction(PushReaction.IMMOVEABLE)
                .setId(iceKey)));
    }

    /**
     * Returns null rather than throwing when register() has not run yet; spellWater() below needs
     * register() to have run first.
     */
    public static Block getTemporaryIce() { return TEMPORARY_ICE_SUPPLIER != null ? TEMPORARY_ICE_SUPPLIER.get() : null; }
    public static Block spellWater() { return SPELL_WATER.get(); }

    public static Supplier<Block> temporaryIce() { return TEMPORARY_ICE_SUPPLIER; }
}
