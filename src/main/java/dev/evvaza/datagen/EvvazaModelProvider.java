/*
 * Generates item models for every content definition by picking one branch per entry. Elemental
 * starter gear borrows a base item's textures, and expansion-school charms borrow their vanilla
 * model item's texture. Bows and crossbows get stage models plus animated selectors, the woven
 * fragment gets one model per school picked by custom model data, scrolls use paper, and weapons
 * and tools are handheld. Model files go through modelOutput and item definitions through
 * itemModelOutput, so every name a template call writes must match a name that model() refers to.
 */
package dev.evvaza.datagen;

import dev.evvaza.Evvaza;
import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.ElementalGear;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.magic.School;
import dev.evvaza.registry.ModItems;

import net.fabricmc.fabric.api.client.datagen.v1.provider.FabricModelProvider;
import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.data.models.model.ModelTemplates;
import net.minecraft.client.data.models.model.TextureMapping;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.RangeSelectItemModel;
import net.minecraft.client.renderer.item.SelectItemModel;
import net.minecraft.client.renderer.item.properties.numeric.CrossbowPull;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.client.renderer.item.properties.select.Charge;
import net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Emits item model JSON for every entry in EvvazaContent.all(). Block state generation is
 * intentionally left empty here.
 */
public final class EvvazaModelProvider extends FabricModelProvider {
    public EvvazaModelProvider(FabricPackOutput output) {
        super(output);
    }

    /**
     * No block states or block models are written by this provider.
     */
    @Override
    public void generateBlockStateModels(BlockModelGenerators generators) {
    }

    @Override
    public void generateItemModels(ItemModelGenerators generators) {
        // The first matching branch wins, so order matters: starter gear is tested first, which
        // makes a starter bow use its base item's textures instead of taking the vanillaModel
        // "bow" branch below.
        for (ContentDefinition definition : EvvazaContent.all()) {
            Item item = ModItems.get(definition.id());
            String id = definition.id();
            // Null means the id is not starter gear and the later branches decide.
            ElementalGear.Entry starter = ElementalGear.find(id);
            if (starter != null) {
                // A starter bow writes four bow-template models, each using the base item's
                // texture with the same suffix. For suffix "_pulling_1" that is the base item's
                // texture plus "_pulling_1". The names match what animatedBow refers to.
                if (starter.base().equals("bow")) {
                    for (String suffix : new String[]{"", "_pulling_0", "_pulling_1", "_pulling_2"}) {
                        ModelTemplates.BOW.create(Evvaza.id("item/" + id + suffix),
                                TextureMapping.layer0(TextureMapping.getItemTexture(starter.baseItem(), suffix)), generators.modelOutput);
                    }
                    generators.itemModelOutput.accept(item, animatedBow(id));
                } else {
                    // Non-bow starter gear is drawn handheld using the base item's plain texture.
                    ModelTemplates.FLAT_HANDHELD_ITEM.create(Evvaza.id("item/" + id),
                            TextureMapping.layer0(starter.baseItem()), generators.modelOutput);
                    generators.itemModelOutput.accept(item, model(id));
                }
            } else if (id.endsWith("_charm") && School.byId(id.substring(0, id.length() - "_charm".length())) != null
                    && School.byId(id.substring(0, id.length() - "_charm".length())).isExpansion()) {
                // Expansion school charms reuse the texture of their vanilla model item
                ModelTemplates.FLAT_ITEM.create(Evvaza.id("item/" + id),
                        TextureMapping.layer0(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(definition.vanillaModel()))),
                        generators.modelOutput);
                // The charm test strips "_charm" to get a school id, so "fire_charm" looks up
                // "fire". Only schools whose isExpansion() is true take that branch; other charms
                // fall through to the later tests. The texture comes from the registry item named
                // by vanillaModel in the default namespace.
                generators.itemModelOutput.accept(item, model(id));
            } else if (definition.vanillaModel().equals("bow")) {
                // Unlike starter bows, these bows use their own item's textures for all four
                // stages.
                generateBowModels(generators, item, id);
                generators.itemModelOutput.accept(item, animatedBow(id));
            } else if (definition.vanillaModel().equals("crossbow")) {
                generateCrossbowModels(generators, item, id);
                generators.itemModelOutput.accept(item, animatedCrossbow(id));
            } else if (id.equals("woven_fragment")) {
                // The fragment item definition is a selector over the per-school models written
                // here.
                generateFragmentModels(generators, item);
                generators.itemModelOutput.accept(item, selectFragment());
            } else if (id.endsWith("_scroll")) {
                // Every scroll shares the paper texture; only the model name differs.
                ModelTemplates.FLAT_ITEM.create(Evvaza.id("item/" + id), TextureMapping.layer0(Items.PAPER), generators.modelOutput);
                generators.itemModelOutput.accept(item, model(id));
            } else if (definition.category() == ContentDefinition.Category.WEAPON || definition.category() == ContentDefinition.Category.TOOL) {
                // generateFlatItem derives the texture from the item itself and registers its
                // definition, so no separate accept call is needed.
                generators.generateFlatItem(item, ModelTemplates.FLAT_HANDHELD_ITEM);
            } else {
                generators.generateFlatItem(item, ModelTemplates.FLAT_ITEM);
            }
        }
    }

    /**
     * Writes woven_fragment_<school id> for each School with texture suffix "_" plus the id. Keep
     * the case list in selectFragment in step with School.values(), since only listed ids are ever
     * chosen.
     */
    private static void generateFragmentModels(ItemModelGenerators generators, Item item) {
        for (School school : School.values()) {
            ModelTemplates.FLAT_ITEM.create(Evvaza.id("item/woven_fragment_" + school.id()),
                    TextureMapping.layer0(TextureMapping.getItemTexture(item, "_" + school.id())),
                    generators.modelOutput);
        }
    }

    /**
     * Switches on the first custom model data string (index 0). For example, "ice" selects
     * woven_fragment_ice, while a missing or unmatched string falls back to the soul model.
     */
    private static ItemModel.Unbaked selectFragment() {
        return ItemModelUtils.select(
                new CustomModelDataProperty(0),
                model("woven_fragment_soul"),
                new SelectItemModel.SwitchCase[]{
                        ItemModelUtils.when("fire", model("woven_fragment_fire")),
                        ItemModelUtils.when("ice", model("woven_fragment_ice")),
                        ItemModelUtils.when("air", model("woven_fragment_air")),
                        ItemModelUtils.when("lightning", model("woven_fragment_lightning")),
                        ItemModelUtils.when("soul", model("woven_fragment_soul")),
                        ItemModelUtils.when("ender", model("woven_fragment_ender")),
                        ItemModelUtils.when("water", model("woven_fragment_water")),
                        ItemModelUtils.when("earth", model("woven_fragment_earth")),
                        ItemModelUtils.when("shadow", model("woven_fragment_shadow")),
                        ItemModelUtils.when("nature", model("woven_fragment_nature")),
                        ItemModelUtils.when("light", model("woven_fragment_light")),
                        ItemModelUtils.when("crystal", model("woven_fragment_crystal"))
                }
        );
    }

    /**
     * The base model uses the item's own texture and the stages use suffixed textures. These four
     * names are the ones animatedBow refers to.
     */
    private static void generateBowModels(ItemModelGenerators generators, Item item, String id) {
        ModelTemplates.BOW.create(Evvaza.id("item/" + id), TextureMapping.layer0(item), generators.modelOutput);
        ModelTemplates.BOW.create(Evvaza.id("item/" + id + "_pulling_0"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_0")), generators.modelOutput);
        ModelTemplates.BOW.create(Evvaza.id("item/" + id + "_pulling_1"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_1")), generators.modelOutput);
        ModelTemplates.BOW.create(Evvaza.id("item/" + id + "_pulling_2"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_2")), generators.modelOutput);
    }

    /**
     * The idle model takes the "_standby" texture. The "_arrow" and "_firework" models are the
     * loaded states that animatedCrossbow chooses by charge type.
     */
    private static void generateCrossbowModels(ItemModelGenerators generators, Item item, String id) {
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_standby")), generators.modelOutput);
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id + "_pulling_0"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_0")), generators.modelOutput);
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id + "_pulling_1"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_1")), generators.modelOutput);
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id + "_pulling_2"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_pulling_2")), generators.modelOutput);
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id + "_arrow"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_arrow")), generators.modelOutput);
        ModelTemplates.CROSSBOW.create(Evvaza.id("item/" + id + "_firework"),
                TextureMapping.layer0(TextureMapping.getItemTexture(item, "_firework")), generators.modelOutput);
    }

    /**
     * For example, model("fire_scroll") refers to the model at Evvaza.id("item/fire_scroll").
     */
    private static ItemModel.Unbaked model(String path) {
        return ItemModelUtils.plainModel(Evvaza.id("item/" + path));
    }

    /**
     * When the bow is not in use, the base model shows. In use, elapsed use ticks are multiplied
     * by 0.05, or by 0.075 for gale_bow. Below 0.65 shows pulling_0, 0.65 up to 0.9 shows
     * pulling_1, and 0.9 or more shows pulling_2. So a normal bow reaches pulling_1 at 13 ticks
     * and pulling_2 at 18, while gale_bow gets there at 9 and 12.
     */
    private static ItemModel.Unbaked animatedBow(String id) {
        return ItemModelUtils.conditional(
                ItemModelUtils.isUsingItem(),
                ItemModelUtils.rangeSelect(
                        new UseDuration(false),
                        id.equals("gale_bow") ? 0.075F : 0.05F,
                        model(id + "_pulling_0"),
                        new RangeSelectItemModel.Entry[]{
                                ItemModelUtils.override(model(id + "_pulling_1"), 0.65F),
                                ItemModelUtils.override(model(id + "_pulling_2"), 0.9F)
                        }
                ),
                model(id)
        );
    }

    /**
     * The inner conditional shows the pull stages while the crossbow is in use, switching at
     * CrossbowPull values 0.58 and 1.0, and the base model otherwise. The outer select overrides
     * it by charge: a loaded arrow shows _arrow, a rocket shows _firework, and anything else falls
     * back to the pulling/idle model.
     */
    private static ItemModel.Unbaked animatedCrossbow(String id) {
        ItemModel.Unbaked pulling = ItemModelUtils.conditional(
                ItemModelUtils.isUsingItem(),
                ItemModelUtils.rangeSelect(
                        new CrossbowPull(),
                        model(id + "_pulling_0"),
                        new RangeSelectItemModel.Entry[]{
                                ItemModelUtils.override(model(id + "_pulling_1"), 0.58F),
                                ItemModelUtils.override(model(id + "_pulling_2"), 1.0F)
                        }
                ),
                model(id)
        );
        return ItemModelUtils.select(
                new Charge(),
                pulling,
                new SelectItemModel.SwitchCase[]{
                        ItemModelUtils.when(CrossbowItem.ChargeType.ARROW, model(id + "_arrow")),
                        ItemModelUtils.when(CrossbowItem.ChargeType.ROCKET, model(id + "_firework"))
                }
        );
    }

    @Override
    public String getName() {
        // Identifies this provider in data generation output.
        return "Evvaza custom item models";
    }
}
