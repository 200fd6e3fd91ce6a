package dev.evvaza.mixin;

import dev.evvaza.lore.LoreDiscovery;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Once a container's loot table is unpacked into it, the lore pass may add or swap a lore book
 * for the player who opened it. The table key is the one read before the table was cleared.
 */
@Mixin(RandomizableContainer.class)
public interface RandomizableContainerMixin {
    /**
     * CAPTURE_FAILHARD fails the injection outright if the locals at TAIL stop matching level, pos
     * and key, instead of passing wrong values.
     */
    @Inject(method = "unpackLootTable", at = @At("TAIL"), locals = LocalCapture.CAPTURE_FAILHARD)
    private void evvaza$loreAfterLoot(Player player, CallbackInfo ci, Level level, BlockPos pos, ResourceKey<LootTable> key) {
        // afterLoot only ever receives a non-null table key; with none captured the lore pass is
        // skipped.
        if (key != null) LoreDiscovery.afterLoot((Container) this, player, level, pos, key);
    }
}
