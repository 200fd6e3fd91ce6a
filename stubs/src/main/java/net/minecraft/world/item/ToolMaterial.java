// Stand-in for Minecraft's ToolMaterial: only what evvaza calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/** Durability, mining speed, damage bonus, enchantability and repair items of a tool tier. */
public record ToolMaterial(int durability, float speed, float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
    /**
     * The game's record also carries a tag of blocks the tier cannot harvest. This stub drops it,
     * so these tiers say nothing about which blocks drop items.
     */
    public static final ToolMaterial WOOD = new ToolMaterial(59, 2.0F, 0.0F, 15, repairs("wooden_tool_materials"));
    public static final ToolMaterial STONE = new ToolMaterial(131, 4.0F, 1.0F, 5, repairs("stone_tool_materials"));
    public static final ToolMaterial COPPER = new ToolMaterial(190, 5.0F, 1.0F, 13, repairs("copper_tool_materials"));
    public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F, 14, repairs("iron_tool_materials"));
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 8.0F, 3.0F, 10, repairs("diamond_tool_materials"));
    public static final ToolMaterial GOLD = new ToolMaterial(32, 12.0F, 0.0F, 22, repairs("gold_tool_materials"));
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031, 9.0F, 4.0F, 15, repairs("netherite_tool_materials"));

    private static TagKey<Item> repairs(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    Item.Properties applyCommonProperties(Item.Properties properties) {
        return properties.durability(durability).repairable(repairItems).enchantable(enchantmentValue);
    }
}
