/*
 * Registers one item for each content definition through the platform registry service, then
 * registers a creative tab that lists level 1 to 3 tomes for every school, every other non-spell
 * definition, and one woven fragment stack per school. Each item's properties and class are both
 * chosen from the definition's category, id and vanilla model: properties() sets stack size,
 * durability, enchantability and attribute modifiers, and createItem() picks the Item subclass.
 * ITEM_SUPPLIERS is the state shared between registration and lookup. register() must run before
 * get() or all() can resolve mod items through it.
 */
package dev.evvaza.registry;

import dev.evvaza.Evvaza;
import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.ElementalGear;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.item.BuildersBoxItem;
import dev.evvaza.item.GalePikeItem;
import dev.evvaza.item.HordeScrollItem;
import dev.evvaza.item.EvvazaBowItem;
import dev.evvaza.item.EvvazaCrossbowItem;
import dev.evvaza.item.EvvazaItem;
import dev.evvaza.item.EvvazaMaceItem;
import dev.evvaza.item.EvvazaTridentItem;
import dev.evvaza.item.TomeItem;
import dev.evvaza.item.WovenFragmentItem;
import dev.evvaza.magic.School;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.platform.Services;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public final class ModItems {
    /**
     * Keyed by the definition id, not the namespaced identifier, and filled only by
     * register(definition). A second definition with the same id would replace the earlier
     * supplier, so the logged count is the number of distinct ids.
     */
    private static final Map<String, Supplier<Item>> ITEM_SUPPLIERS = new LinkedHashMap<>();

    private ModItems() {
    }

    /**
     * Items are registered before the tab because the tab's display lambda calls get(), which
     * reads ITEM_SUPPLIERS. The builder lambda and displayItems are deferred, so items are only
     * resolved when the tab contents are built.
     */
    public static void register() {
        for (ContentDefinition definition : EvvazaContent.all()) {
            register(definition);
        }
        ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Evvaza.id("main"));
        Services.REGISTRY.registerCreativeTab(tabKey, () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .title(Component.translatable("itemGroup.evvaza"))
                .icon(() -> School.FIRE.tome(3))
                .displayItems((parameters, output) -> {
                    // Three tomes per school, levels 1 through 3, built directly from School
                    // rather than from registered definitions.
                    for (School school : School.values()) {
                        for (int level = 1; level <= 3; level++) {
                            output.accept(school.tome(level));
                        }
                    }
                    // Spell definitions and woven_fragment are skipped here; woven fragments are
                    // added per school in the loop below instead of as one plain stack.
                    EvvazaContent.all().stream()
                            .filter(definition -> definition.category() != ContentDefinition.Category.SPELL && !definition.id().equals("woven_fragment"))
                            .forEach(definition -> output.accept(get(definition.id())));
                    for (School school : School.values()) {
                        output.accept(WovenFragmentData.stack(school, 1));
                    }
                })
                .build());
        Evvaza.LOGGER.info("Registered {} Evvaza baseline items", ITEM_SUPPLIERS.size());
    }

    /**
     * The item factory runs whenever the registry service invokes it. setId(key) is applied to the
     * properties before the Item is constructed, because the item constructor needs its id already
     * set on the properties.
     */
    private static void register(ContentDefinition definition) {
        Identifier id = Evvaza.id(definition.id());
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        Supplier<Item> supplier = Services.REGISTRY.registerItem(key, () -> {
            Item.Properties properties = properties(definition).setId(key);
            return createItem(definition, properties);
        });
        // Insertion order of this map follows EvvazaContent.all(), which keeps all() and the
        // logged count in definition order.
        ITEM_SUPPLIERS.put(definition.id(), supplier);
    }

    /**
     * The checks run in order and the first match wins. An ElementalGear entry beats every other
     * rule, the SPELL category beats id checks, and ids beat the vanilla model. For example, a
     * spell definition whose id ends in "_scroll" still becomes a TomeItem, and "gale_pike" is a
     * GalePikeItem whatever its model is.
     */
    private static Item createItem(ContentDefinition definition, Item.Properties properties) {
        ElementalGear.Entry starter = ElementalGear.find(definition.id());
        if (starter != null) return ElementalGear.item(starter, properties);
        if (definition.category() == ContentDefinition.Category.SPELL) return new TomeItem(definition, properties);
        if (definition.id().equals("gale_pike")) return new GalePikeItem(definition, properties);
        if (definition.id().equals("builders_box")) return new BuildersBoxItem(definition, properties);
        if (definition.id().equals("woven_fragment")) return new WovenFragmentItem(definition, properties);
        // Reached only for ids ending in "_scroll", so schoolForScroll always finds the suffix.
        // For example, "fire_scroll" yields the prefix "fire".
        if (definition.id().endsWith("_scroll")) return new HordeScrollItem(definition, properties, schoolForScroll(definition.id()));
        if (definition.vanillaModel().equals("bow")) return new EvvazaBowItem(definition, properties);
        if (definition.vanillaModel().equals("crossbow")) {
            // The crossbow gets an empty CHARGED_PROJECTILES component in its default properties,
            // so new stacks already carry the component.
            return new EvvazaCrossbowItem(definition, properties.component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY));
        }
        if (definition.vanillaModel().equals("trident")) return new EvvazaTridentItem(definition, properties);
        if (definition.vanillaModel().equals("mace")) return new EvvazaMaceItem(definition, properties);
        return new EvvazaItem(definition, properties);
    }

    /**
     * Precondition: id contains "_scroll". Otherwise indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException. The prefix is cut at the first occurrence and passed to
     * School.byId as is.
     */
    private static School schoolForScroll(String id) {
        String prefix = id.substring(0, id.indexOf("_scroll"));
        return School.byId(prefix);
    }

    /**
     * Rarity is set first on every path, including ElementalGear entries, which then get their
     * properties from ElementalGear.properties rather than from the category rules below. Spells
     * are fixed at stack size 1, durability 100 and enchantability 15, regardless of the
     * definition's own durability or tier.
     */
    private static Item.Properties properties(ContentDefinition def) {
        Item.Properties p = new Item.Properties().rarity(vanillaRarity(def.rarity()));
        ElementalGear.Entry starter = ElementalGear.find(def.id());
        if (starter != null) return ElementalGear.properties(starter, p);
        if (def.category() == ContentDefinition.Category.SPELL) return p.stacksTo(1).durability(100).enchantable(15);
        // Durable items get an enchantability of tier * 5, floored at 1 so tier 0 still enchants;
        // tier 3 gives 15. This is applied before the category returns, so charms keep it; the
        // armor, sword, axe and tool helpers below set their material's enchantability instead.
        if (def.durability() > 0) p.durability(def.durability()).enchantable(Math.max(1, def.tier() * 5));
        if (def.category() == ContentDefinition.Category.CHARM) return charmProperties(p.stacksTo(1), def);
        if (def.category() == ContentDefinition.Category.CLAIM) return p.stacksTo(1);
        if (def.category() == ContentDefinition.Category.MATERIAL) return p.stacksTo(64);
        // The phoenix_tonic id stacks to 4; every other consumable stacks to 16.
        if (def.category() == ContentDefinition.Category.CONSUMABLE) return p.stacksTo(def.id().equals("phoenix_tonic") ? 4 : 16);
        if (def.category() == ContentDefinition.Category.ARMOR) return armorProperties(p, def);
        if (def.category() == ContentDefinition.Category.WEAPON) return weaponProperties(p, def);
        if (def.category() == ContentDefinition.Category.TOOL) return toolProperties(p, def);
        return p;
    }

    private static Item.Properties weaponProperties(Item.Properties p, ContentDefinition def) {
        String id = def.id();
        String model = def.vanillaModel();
        // Sword and axe helpers set their own damage, speed and durability; durability(...) then
        // restores the definition's value and attributes(...) replaces those modifiers with the
        // per-item values from meleeAttributes.
        if (model.endsWith("_sword")) return p.sword(materialForTool(model), 3.0f, -2.4f).durability(def.durability()).attributes(meleeAttributes(def));
        if (model.endsWith("_axe")) return p.axe(materialForTool(model), 5.0f, -3.0f).durability(def.durability()).attributes(meleeAttributes(def));
        // Only the gale_bow id gets the USE_EFFECTS component; other bows keep the base properties
        // unchanged.
        if (model.equals("bow")) return id.equals("gale_bow") ? p.component(DataComponents.USE_EFFECTS, new UseEffects(true, true, 1.0f)) : p;
        if (model.equals("crossbow")) return p.stacksTo(1);
        // The mace and the trident each get per-item melee modifiers, plus the tool component from
        // the matching vanilla item class.
        if (model.equals("mace")) return p.attributes(meleeAttributes(def)).component(DataComponents.TOOL, MaceItem.createToolProperties());
        if (model.equals("trident")) return p.attributes(meleeAttributes(def)).component(DataComponents.TOOL, TridentItem.createToolProperties());
        return p;
    }

    /**
     * Tools keep the vanilla helper's damage and speed, unlike weapon swords and axes, which get
     * meleeAttributes. The definition's durability is restored after each helper. A mace here uses
     * vanilla MaceItem attributes. Any model without a matching suffix, for example one ending in
     * "_hoe", returns p unchanged.
     */
    private static Item.Properties toolProperties(Item.Properties p, ContentDefinition def) {
        String model = def.vanillaModel();
        ToolMaterial material = materialForTool(model);
        if (model.endsWith("_axe")) return p.axe(material, 5.0f, -3.0f).durability(def.durability());
        if (model.endsWith("_shovel")) return p.shovel(material, 1.5f, -3.0f).durability(def.durability());
        if (model.endsWith("_pickaxe")) return p.pickaxe(material, 1.0f, -2.8f).durability(def.durability());
        if (model.equals("mace")) return p.attributes(MaceItem.createAttributes()).component(DataComponents.TOOL, MaceItem.createToolProperties());
        return p;
    }

    /**
     * The vanilla material's stats are copied into a new ArmorMaterial whose asset key uses the
     * item's own id under the mod namespace. This way each piece resolves its equipment asset by
     * its definition id, while defence, toughness and repair still come from the model prefix.
     */
    private static Item.Properties armorProperties(Item.Properties p, ContentDefinition def) {
        ArmorMaterial base = material(def.vanillaModel());
        ResourceKey<EquipmentAsset> assetKey = ResourceKey.create(EquipmentAssets.ROOT_ID, Evvaza.id(def.id()));
        ArmorMaterial customMaterial = new ArmorMaterial(
                base.durability(),
                base.defense(),
                base.enchantmentValue(),
                base.equipSound(),
                base.toughness(),
                base.knockbackResistance(),
                base.repairIngredient(),
                assetKey
        );
        // Substring checks decide the slot, helmet first. "storm_crown" becomes a helmet,
        // "warden_plate" a chestplate, and "miners_greaves" leggings. Any id matching none of
        // these, such as "frog_boots", falls through to BOOTS.
        ArmorType type = def.id().contains("hood") || def.id().contains("crown") ? ArmorType.HELMET
                : def.id().contains("chestplate") || def.id().contains("plate") ? ArmorType.CHESTPLATE
                : def.id().contains("leggings") || def.id().contains("greaves") ? ArmorType.LEGGINGS
                : ArmorType.BOOTS;
        // humanoidArmor sets the material's durability and modifiers. The two calls after it then
        // overwrite them with the definition's durability and the values from armorAttributes.
        return p.humanoidArmor(customMaterial, type)
                .durability(def.durability())
                .attributes(armorAttributes(def, type));
    }

    /**
     * Stack size 1 is the only property added for charms; durability and enchantability were
     * already applied in properties().
     */
    private static Item.Properties charmProperties(Item.Properties p, ContentDefinition def) {
        return p.stacksTo(1);
    }

    /**
     * stats holds the intended total attack damage and attack speed. The modifiers subtract the
     * player's base damage of 1.0 and base speed of 4.0, so that the totals come out as listed.
     * For example, emberblade at {6.5, 1.6} gives +5.5 damage and -2.4 speed. Ids not in the table
     * use genericMeleeStats.
     */
    private static ItemAttributeModifiers meleeAttributes(ContentDefinition def) {
        double[] stats = switch (def.id()) {
            case "emberblade" -> new double[] {6.5, 1.6};
            case "frostfang" -> new double[] {7.5, 1.6};
            case "vampire_blade" -> new double[] {9.0, 1.5};
            case "ender_edge" -> new double[] {8.5, 1.7};
            case "executioner_axe" -> new double[] {11.0, 0.9};
            case "berserker_axe" -> new double[] {9.0, 1.6};
            case "tempest_trident" -> new double[] {12.0, 1.1};
            default -> genericMeleeStats(def);
        };
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Evvaza.id("weapon." + def.id() + ".damage"), stats[0] - 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Evvaza.id("weapon." + def.id() + ".speed"), stats[1] - 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        if (def.id().equals("tempest_trident")) {
            // Uses the HAND group, so the 25% base movement slow applies in either hand, while
            // damage and speed apply only in the main hand.
            builder.add(Attributes.MOVEMENT_SPEED, new AttributeModifier(Evvaza.id("weapon.tempest_trident.speed"), -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.HAND);
        }
        return builder.build();
    }

    /**
     * Armor values come from the id table, or from genericArmor for ids not listed. Toughness is
     * non-zero only for warden_plate (4), storm_crown (1) and ember_chestplate (1). All modifiers
     * are bound to the slot of the resolved armor type.
     */
    private static ItemAttributeModifiers armorAttributes(ContentDefinition def, ArmorType type) {
        double armor = switch (def.id()) {
            case "ember_chestplate" -> 6.0;
            case "warden_plate" -> 10.0;
            case "skybound_leggings" -> 4.0;
            case "miners_greaves", "moonstride_leggings" -> 5.0;
            case "deepwalker_boots", "momentum_leggings" -> 3.0;
            case "hermes_boots", "feather_boots" -> 2.0;
            case "frog_boots" -> 1.0;
            case "miner_hood", "storm_crown" -> 2.0;
            default -> genericArmor(def, type);
        };
        double toughness = switch (def.id()) {
            case "warden_plate" -> 4.0;
            case "storm_crown", "ember_chestplate" -> 1.0;
            default -> 0.0;
        };
        EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(type.getSlot());
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(Evvaza.id("armor." + def.id() + ".armor"), armor, AttributeModifier.Operation.ADD_VALUE), slot);
        // No toughness modifier is added when toughness is 0, so most pieces carry only the ARMOR
        // modifier plus any id-specific extras below.
        if (toughness > 0.0) builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(Evvaza.id("armor." + def.id() + ".toughness"), toughness, AttributeModifier.Operation.ADD_VALUE), slot);
        if (def.id().equals("warden_plate")) {
            // warden_plate trades mobility for weight: +0.5 knockback resistance, movement speed
            // -12% of base, and jump strength -10% of base.
            builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(Evvaza.id("armor.warden_plate.knockback"), 0.5, AttributeModifier.Operation.ADD_VALUE), slot)
                    .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(Evvaza.id("armor.warden_plate.speed"), -0.12, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot)
                    .add(Attributes.JUMP_STRENGTH, new AttributeModifier(Evvaza.id("armor.warden_plate.jump"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        if (def.id().equals("skybound_leggings")) {
            builder.add(Attributes.JUMP_STRENGTH, new AttributeModifier(Evvaza.id("armor.skybound.jump"), 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        if (def.id().equals("moonstride_leggings")) {
            // moonstride_leggings adds 70% of base jump strength and 5% of base movement speed.
            builder.add(Attributes.JUMP_STRENGTH, new AttributeModifier(Evvaza.id("armor.moonstride.jump"), 0.7, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot)
                    .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(Evvaza.id("armor.moonstride.speed"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        if (def.id().equals("hermes_boots")) {
            builder.add(Attributes.MOVEMENT_SPEED, new AttributeModifier(Evvaza.id("armor.hermes.speed"), 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        if (def.id().equals("frog_boots")) {
            builder.add(Attributes.JUMP_STRENGTH, new AttributeModifier(Evvaza.id("armor.frog.jump"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        if (def.id().equals("deepwalker_boots")) {
            // deepwalker_boots adds 50% of base submerged mining speed.
            builder.add(Attributes.SUBMERGED_MINING_SPEED, new AttributeModifier(Evvaza.id("armor.deepwalker.mining"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        return builder.build();
    }

    /**
     * Used for weapon ids missing from the meleeAttributes table. Damage scales by one per tier.
     * For example, a tier 2 axe gives {9.5, 0.9}, which becomes +8.5 damage and -3.1 speed. Any
     * model that is not an axe, mace or trident uses the sword-like {5.5 + tier, 1.6}.
     */
    private static double[] genericMeleeStats(ContentDefinition def) {
        String model = def.vanillaModel();
        if (model.endsWith("_axe")) return new double[] {7.5 + def.tier(), 0.9};
        if (model.equals("mace")) return new double[] {7 + def.tier(), 0.8};
        if (model.equals("trident")) return new double[] {7 + def.tier(), 1.1};
        return new double[] {5.5 + def.tier(), 1.6};
    }

    /**
     * The tier bonus is capped per slot. For example, a tier 6 chestplate gives 4 + 4 = 8, and a
     * tier 1 helmet gives 1 + 1 = 2. BODY is listed only to make the switch exhaustive;
     * armorProperties never produces it.
     */
    private static double genericArmor(ContentDefinition def, ArmorType type) {
        return switch (type) {
            case HELMET -> 1 + Math.min(3, def.tier());
            case CHESTPLATE -> 4 + Math.min(4, def.tier());
            case LEGGINGS -> 3 + Math.min(3, def.tier());
            case BOOTS -> 1 + Math.min(2, def.tier());
            case BODY -> 0;
        };
    }

    /**
     * Matching is by model prefix only. "iron_sword" maps to IRON, while "diamond_axe" or any
     * unmatched prefix maps to DIAMOND.
     */
    private static ToolMaterial materialForTool(String model) {
        if (model.startsWith("golden")) return ToolMaterial.GOLD;
        if (model.startsWith("copper")) return ToolMaterial.COPPER;
        if (model.startsWith("iron")) return ToolMaterial.IRON;
        if (model.startsWith("wooden")) return ToolMaterial.WOOD;
        if (model.startsWith("stone")) return ToolMaterial.STONE;
        if (model.startsWith("netherite")) return ToolMaterial.NETHERITE;
        return ToolMaterial.DIAMOND;
    }

    /**
     * Matching is by model prefix, and any prefix not listed falls back to the DIAMOND armor
     * material.
     */
    private static ArmorMaterial material(String model) {
        if (model.startsWith("golden")) return ArmorMaterials.GOLD;
        if (model.startsWith("leather")) return ArmorMaterials.LEATHER;
        if (model.startsWith("chainmail")) return ArmorMaterials.CHAINMAIL;
        if (model.startsWith("iron")) return ArmorMaterials.IRON;
        if (model.startsWith("netherite")) return ArmorMaterials.NETHERITE;
        return ArmorMaterials.DIAMOND;
    }

    private static Rarity vanillaRarity(ContentDefinition.Rarity rarity) {
        return switch (rarity) {
            case COMMON -> Rarity.COMMON;
            case UNCOMMON -> Rarity.UNCOMMON;
            case RARE -> Rarity.RARE;
            // The vanilla enum has no tier above EPIC, so both EPIC and LEGENDARY map to it.
            case EPIC, LEGENDARY -> Rarity.EPIC;
        };
    }

    /**
     * Returns the registered supplier's item when it yields one. Otherwise it looks up the id in
     * the built-in item registry under the mod namespace, and returns Items.AIR rather than null
     * for an unknown id.
     */
    public static Item get(String id) {
        Supplier<Item> supplier = ITEM_SUPPLIERS.get(id);
        if (supplier != null) {
            Item item = supplier.get();
            if (item != null) return item;
        }
        return BuiltInRegistries.ITEM.get(Evvaza.id(id)).map(Holder::value).orElse(Items.AIR);
    }

    /**
     * Builds a new unmodifiable snapshot on every call, in definition order. Entries whose
     * supplier currently yields null are left out rather than mapped to air.
     */
    public static Map<String, Item> all() {
        Map<String, Item> result = new LinkedHashMap<>();
        for (Map.Entry<String, Supplier<Item>> entry : ITEM_SUPPLIERS.entrySet()) {
            Item item = entry.getValue().get();
            if (item != null) result.put(entry.getKey(), item);
        }
        return Collections.unmodifiableMap(result);
    }
}
