// Stand-in for Minecraft's ItemCost: only what evvaza calls.
package net.minecraft.world.item.trading;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * What a trade asks for: an item, a count, components the offered stack must carry, and the stack shown
 * (which carries those components).
 */
public record ItemCost(Holder<Item> item, int count, DataComponentExactPredicate components, ItemStack itemStack) {
    /** Saved as the shown stack plus the names of the components that must match it. */
    public static final Codec<ItemCost> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemCost cost, DynamicOps<T> ops, T prefix) {
            DataResult<T> stack = ItemStack.CODEC.encodeStart(ops, cost.itemStack.copyWithCount(cost.count));
            if (stack.isError()) return stack;
            T names = ops.createList(cost.components.types().stream().map(type -> ops.createString(type.name())));
            // Writes "stack" and "match", while Minecraft's ItemCost writes "id", "count" and
            // "components", so saved costs don't carry across.
            return DataResult.success(ops.createMap(Map.of(ops.createString("stack"), stack.getOrThrow(), ops.createString("match"), names)));
        }

        @Override
        public <T> DataResult<Pair<ItemCost, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> ItemStack.CODEC.parse(ops, map.get("stack")).map(stack -> {
                List<DataComponentType<?>> types = new ArrayList<>();
                T names = map.get("match");
                if (names != null) ops.getStream(names).getOrThrow()
                        .forEach(name -> types.add(DataComponentType.byName(ops.getStringValue(name).getOrThrow())));
                ItemCost cost = new ItemCost(stack.getItem().builtInRegistryHolder(), stack.getCount(),
                        DataComponentExactPredicate.of(stack, types), stack);
                return Pair.of(cost, input);
            }));
        }
    };

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, DataComponentExactPredicate.EMPTY, new ItemStack(item, count));
    }

    /** Whether the stack is the asked item with the asked components (its count is not checked). */
    public boolean test(ItemStack stack) { return stack.is(item.value()) && components.test(stack); }
}
