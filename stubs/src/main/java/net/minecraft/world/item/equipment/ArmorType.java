// Stand-in for Minecraft's ArmorType: only what evvaza calls.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/** An armor piece kind: the slot it is worn in (body armor counts as chest here) and its durability multiplier. */
public enum ArmorType {
    HELMET(EquipmentSlot.HEAD, 11),
    CHESTPLATE(EquipmentSlot.CHEST, 16),
    LEGGINGS(EquipmentSlot.LEGS, 15),
    BOOTS(EquipmentSlot.FEET, 13),
    BODY(EquipmentSlot.CHEST, 16);

    private final EquipmentSlot slot;
    private final int unitDurability;

    ArmorType(EquipmentSlot slot, int unitDurability) {
        this.slot = slot;
        this.unitDurability = unitDurability;
    }

    public EquipmentSlot getSlot() { return slot; }

    public int getDurability(int baseDurability) { return unitDurability * baseDurability; }
}
