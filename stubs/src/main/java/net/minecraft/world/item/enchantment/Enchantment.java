// Stand-in for Minecraft's Enchantment: only what evvaza calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A data-driven enchantment as its JSON describes it: the items it supports (and the primary ones an
 * enchanting table offers it for; null means the supported ones), weight, max level and its effects by
 * effect component type.
 */
public final class Enchantment {
    private final Component description;
    private final TagKey<Item> supportedItems;
    private final TagKey<Item> primaryItems;
    private final int weight;
    private final int maxLevel;
    private final Map<DataComponentType<?>, List<?>> effects;

    public Enchantment(Component description, TagKey<Item> supportedItems, TagKey<Item> primaryItems, int weight, int maxLevel,
            Map<DataComponentType<?>, List<?>> effects) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.primaryItems = primaryItems;
        this.weight = weight;
        this.maxLevel = maxLevel;
        this.effects = Map.copyOf(effects);
    }

    public Component description() { return description; }

    public int getWeight() { return weight; }

    public int getMaxLevel() { return maxLevel; }

    /** Whether the enchanting table may put it on the stack. */
    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack) && (primaryItems == null || stack.is(primaryItems));
    }

    /** Whether the stack may carry it at all (anvils, commands, books). */
    public boolean isSupportedItem(ItemStack stack) { return stack.is(supportedItems); }

    @SuppressWarnings("unchecked")
    public <T> List<T> getEffects(DataComponentType<List<T>> type) { return (List<T>) effects.getOrDefault(type, List.of()); }
}
