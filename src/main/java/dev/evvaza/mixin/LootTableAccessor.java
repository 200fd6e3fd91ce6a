/*
 * Exposes LootTable's pools list for reading and writing; @Mutable lifts the final modifier so the
 * setter can replace the whole list.
 */
package dev.evvaza.mixin;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LootTable.class)
public interface LootTableAccessor {
    @Accessor("pools")
    List<LootPool> evvaza$getPools();

    @Accessor("pools")
    @Mutable
    void evvaza$setPools(List<LootPool> pools);
}
