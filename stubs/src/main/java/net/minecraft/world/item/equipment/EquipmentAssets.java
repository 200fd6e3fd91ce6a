// Stand-in for Minecraft's EquipmentAssets: only what evvaza calls.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the vanilla equipment assets. */
public final class EquipmentAssets {
    public static final ResourceKey<? extends Registry<EquipmentAsset>> ROOT_ID =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("equipment_asset"));
    public static final ResourceKey<EquipmentAsset> LEATHER = create("leather");
    public static final ResourceKey<EquipmentAsset> CHAINMAIL = create("chainmail");
    public static final ResourceKey<EquipmentAsset> IRON = create("iron");
    public static final ResourceKey<EquipmentAsset> GOLD = create("gold");
    public static final ResourceKey<EquipmentAsset> DIAMOND = create("diamond");
    public static final ResourceKey<EquipmentAsset> NETHERITE = create("netherite");

    private EquipmentAssets() {
    }

    private static ResourceKey<EquipmentAsset> create(String name) {
        return ResourceKey.create(ROOT_ID, Identifier.withDefaultNamespace(name));
    }
}
