// Stand-in for Minecraft's Ingredient: only what evvaza calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientCodecs;

/**
 * What a recipe slot accepts: a set of items (written as an item id, "#tag" or a list of ids), or a
 * NeoForge custom ingredient that decides by itself.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<Ingredient> VANILLA_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            // Encoding always writes item ids here, even for an ingredient read from a tag. The
            // game would write such an ingredient back as "#tag".
            List<T> ids = input.items().map(h -> ops.createString(h.getRegisteredName())).toList();
            return DataResult.success(ids.size() == 1 ? ids.get(0) : ops.createList(ids.stream()));
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            List<T> entries = ops.getStream(input).result().map(Stream::toList).orElse(List.of(input));
            List<Holder<Item>> items = new ArrayList<>();
            for (T entry : entries) {
                DataResult<String> text = ops.getStringValue(entry);
                if (text.isError()) return DataResult.error(() -> "Not an item or tag: " + entry);
                String id = text.getOrThrow();
                if (id.startsWith("#")) {
                    // A tag is expanded into its items as soon as it is read, so the ingredient no
                    // longer knows it came from a tag, and encoding writes the item ids rather
                    // than "#tag". The game's codec keeps the tag reference instead.
                    BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)))).forEach(items::add);
                } else {
                    var holder = BuiltInRegistries.ITEM.get(Identifier.parse(id));
                    if (holder.isEmpty()) return DataResult.error(() -> "Unknown item: " + id);
                    items.add(holder.get());
                }
            }
            return DataResult.success(Pair.of(new Ingredient(List.copyOf(items), null), input));
        }
    };

    public static final Codec<Ingredient> CODEC = IngredientCodecs.codec(VANILLA_CODEC);

    private final List<Holder<Item>> values;
    private final ICustomIngredient custom;

    private Ingredient(List<Holder<Item>> values, ICustomIngredient custom) {
        this.values = values;
        this.custom = custom;
    }

    /** An ingredient that defers to a NeoForge custom ingredient. */
    public Ingredient(ICustomIngredient custom) {
        this(List.of(), custom);
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(Stream.of(items).map(Item::builtInRegistryHolder).<Holder<Item>>map(h -> h).toList(), null);
    }

    @Override
    public boolean test(ItemStack stack) {
        return custom != null ? custom.test(stack) : values.stream().anyMatch(holder -> stack.is(holder.value()));
    }

    public Stream<Holder<Item>> items() { return custom != null ? custom.items() : values.stream(); }

    public SlotDisplay display() {
        if (custom != null) return custom.display();
        return new SlotDisplay.Composite(values.stream()
                .<SlotDisplay>map(h -> new SlotDisplay.ItemStackSlotDisplay(new ItemStackTemplate(h, 1, DataComponentPatch.builder().build())))
                .toList());
    }
}
