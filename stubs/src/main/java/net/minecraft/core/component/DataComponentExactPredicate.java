// Stand-in for Minecraft's DataComponentExactPredicate: only what evvaza calls.
package net.minecraft.core.component;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/** Holds component values a stack must carry exactly. */
public final class DataComponentExactPredicate {
    public static final DataComponentExactPredicate EMPTY = new DataComponentExactPredicate(Map.of());
    private final Map<DataComponentType<?>, Object> expected;

    private DataComponentExactPredicate(Map<DataComponentType<?>, Object> expected) {
        this.expected = expected;
    }

    public static <T> DataComponentExactPredicate expect(DataComponentType<T> type, T value) {
        return new DataComponentExactPredicate(Map.of(type, value));
    }

    /** Expects the stack's own values of the given types. */
    public static DataComponentExactPredicate of(ItemStack stack, Collection<DataComponentType<?>> types) {
        Map<DataComponentType<?>, Object> expected = new LinkedHashMap<>();
        for (DataComponentType<?> type : types) if (stack.has(type)) expected.put(type, stack.get(type));
        return new DataComponentExactPredicate(expected);
    }

    public Set<DataComponentType<?>> types() { return expected.keySet(); }

    public boolean test(ItemStack stack) {
        for (Map.Entry<DataComponentType<?>, Object> entry : expected.entrySet()) {
            if (!Objects.equals(stack.get(entry.getKey()), entry.getValue())) return false;
        }
        return true;
    }
}
