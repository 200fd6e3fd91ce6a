// Stand-in for Minecraft's DataComponents: only what evvaza calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/** The component types of item stacks; those with a codec are saved with the stack. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.CODEC);
    /**
     * In this stub, every type here except custom_data, damage and container has a null codec, so
     * it is not saved with the stack. In Minecraft, components such as max_stack_size, max_damage,
     * rarity, custom_name, enchantments and equippable are persistent and are saved.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size", null);
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage", null);
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage", Codec.INT);
    public static final DataComponentType<Rarity> RARITY = new DataComponentType<>("rarity", null);
    public static final DataComponentType<Integer> ENCHANTABLE = new DataComponentType<>("enchantable", null);
    /**
     * In this stub the value is a plain Predicate; Minecraft's repairable component is a
     * Repairable record holding an item set.
     */
    public static final DataComponentType<Predicate<ItemStack>> REPAIRABLE = new DataComponentType<>("repairable", null);
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name", null);
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data", null);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers", null);
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("tool", null);
    public static final DataComponentType<Weapon> WEAPON = new DataComponentType<>("weapon", null);
    public static final DataComponentType<UseEffects> USE_EFFECTS = new DataComponentType<>("use_effects", null);
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable", null);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments", null);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments", null);
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container", ItemContainerContents.CODEC);
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES = new DataComponentType<>("charged_projectiles", null);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents", null);
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content", null);

    private DataComponents() {
    }
}
