// Stand-in for Minecraft's EquipmentAsset: only what evvaza calls.
package net.minecraft.world.item.equipment;

/** The key type of equipment assets (how worn armor looks). */
public interface EquipmentAsset {
}
