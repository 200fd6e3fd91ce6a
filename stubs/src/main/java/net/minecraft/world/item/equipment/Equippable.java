// Stand-in for Minecraft's Equippable: only what evvaza calls.
package net.minecraft.world.item.equipment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

/** The slot a wearable goes in and the asset it is drawn with. */
public record Equippable(EquipmentSlot slot, ResourceKey<EquipmentAsset> assetId) {
}
