// Stand-in for Minecraft's ArmorMaterials: only what evvaza calls.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;

/** The vanilla armor materials evvaza copies its armor stats from. */
public final class ArmorMaterials {
    public static final ArmorMaterial LEATHER = material(5, 1, 2, 3, 1, 15, 0.0F, 0.0F, "leather", EquipmentAssets.LEATHER);
    public static final ArmorMaterial CHAINMAIL = material(15, 1, 4, 5, 2, 12, 0.0F, 0.0F, "chain", EquipmentAssets.CHAINMAIL);
    public static final ArmorMaterial IRON = material(15, 2, 5, 6, 2, 9, 0.0F, 0.0F, "iron", EquipmentAssets.IRON);
    public static final ArmorMaterial GOLD = material(7, 1, 3, 5, 2, 25, 0.0F, 0.0F, "gold", EquipmentAssets.GOLD);
    public static final ArmorMaterial DIAMOND = material(33, 3, 6, 8, 3, 10, 2.0F, 0.0F, "diamond", EquipmentAssets.DIAMOND);
    public static final ArmorMaterial NETHERITE = material(37, 3, 6, 8, 3, 15, 3.0F, 0.1F, "netherite", EquipmentAssets.NETHERITE);

    private ArmorMaterials() {
    }

    private static ArmorMaterial material(int durability, int boots, int leggings, int chestplate, int helmet, int enchantmentValue,
            float toughness, float knockbackResistance, String repairs, ResourceKey<EquipmentAsset> asset) {
        // Body defense is always copied from the chestplate value here. The game gives most
        // materials their own body value, for example iron 5, gold 7 and diamond 11 instead of 6,
        // 5 and 8.
        Map<ArmorType, Integer> defense = Map.of(ArmorType.BOOTS, boots, ArmorType.LEGGINGS, leggings, ArmorType.CHESTPLATE, chestplate,
                ArmorType.HELMET, helmet, ArmorType.BODY, chestplate);
        // Every material gets the generic equip sound here, while the game uses a sound per
        // material.
        return new ArmorMaterial(durability, defense, enchantmentValue, SoundEvents.ARMOR_EQUIP_GENERIC, toughness, knockbackResistance,
                TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_" + repairs + "_armor")), asset);
    }
}
