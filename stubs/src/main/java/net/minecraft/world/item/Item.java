// Stand-in for Minecraft's Item: only what evvaza calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item kind: its id (from its properties) and the default components every new stack starts with. */
public class Item implements ItemLike {
    private final ResourceKey<Item> key;
    private final DataComponentMap components;
    private final String descriptionId;

    public Item(Properties properties) {
        this.key = Objects.requireNonNull(properties.id, "Item id not set");
        this.components = new DataComponentMap(properties.components);
        Identifier id = key.identifier();
        this.descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public ResourceKey<Item> key() { return key; }

    public DataComponentMap components() { return components; }

    public Holder.Reference<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.holderOrThrow(this); }

    @Override
    public Item asItem() { return this; }

    public String getDescriptionId() { return descriptionId; }

    /** The translated name, with the id path as readable English when no language file has the key. */
    public Component getName(ItemStack stack) { return Component.translatableWithFallback(descriptionId, readable(key.identifier().getPath())); }

    /**
     * Builds this stub's fallback name, which Minecraft does not have: it shows the translation
     * key itself when no language file has it.
     */
    static String readable(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Wearables swap with what is worn in their slot; anything else does nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Unlike Minecraft, a consumable component never starts eating here, and equipping skips
        // Minecraft's swappable check, equip sound and binding-curse rule.
        ItemStack stack = player.getItemInHand(hand);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) return InteractionResult.PASS;
        ItemStack worn = player.getItemBySlot(equippable.slot());
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(equippable.slot(), stack.copy());
        player.setItemInHand(hand, worn.copy());
        return InteractionResult.SUCCESS;
    }

    /** Called when a user stops using the item; true when the release did something. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    /** Called when the use duration ran out; returns what the hand holds afterwards. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public boolean isFoil(ItemStack stack) { return !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    public boolean canFitInsideContainerItems() { return true; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
    }

    @Override
    public String toString() { return key.identifier().toString(); }

    /** What tooltips may look up; the stand-in has nothing to offer beyond the empty context. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    /** Collects the id and the default components of an item before it is built. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private ResourceKey<Item> id;

        public Properties() {
            // Only three defaults here, while Minecraft's common item components also include
            // lore, enchantments and repair cost.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) { return component(DataComponents.MAX_STACK_SIZE, size); }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties enchantable(int value) { return component(DataComponents.ENCHANTABLE, value); }

        public Properties repairable(Item item) { return component(DataComponents.REPAIRABLE, (Predicate<ItemStack>) stack -> stack.is(item)); }

        public Properties repairable(TagKey<Item> tag) { return component(DataComponents.REPAIRABLE, (Predicate<ItemStack>) stack -> stack.is(tag)); }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            material.applyCommonProperties(this);
            // An empty rule list here, while Minecraft's sword tool mines cobwebs fast and
            // sword-efficient blocks faster.
            component(DataComponents.TOOL, new Tool(List.of(), 1.0F, 2, false));
            component(DataComponents.WEAPON, new Weapon(1));
            return attributes(weaponModifiers(material, attackDamage, attackSpeed));
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) { return tool(material, "axe", attackDamage, attackSpeed); }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) { return tool(material, "pickaxe", attackDamage, attackSpeed); }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) { return tool(material, "shovel", attackDamage, attackSpeed); }

        private Properties tool(ToolMaterial material, String kind, float attackDamage, float attackSpeed) {
            material.applyCommonProperties(this);
            component(DataComponents.TOOL, Tool.mineable(kind, material.speed()));
            // Every tool gets the same weapon component here, while Minecraft's axe also disables
            // shields for 5 seconds.
            component(DataComponents.WEAPON, new Weapon(2));
            return attributes(weaponModifiers(material, attackDamage, attackSpeed));
        }

        private static ItemAttributeModifiers weaponModifiers(ToolMaterial material, float attackDamage, float attackSpeed) {
            return ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"),
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_speed"),
                            attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build();
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            enchantable(material.enchantmentValue());
            repairable(material.repairIngredient());
            // Minecraft also gives the equippable the material's equip sound, while this stub
            // keeps only slot and asset.
            component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot(), material.assetId()));
            return attributes(material.createAttributes(type));
        }
    }
}
