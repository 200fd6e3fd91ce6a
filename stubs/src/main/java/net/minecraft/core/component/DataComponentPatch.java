// Stand-in for Minecraft's DataComponentPatch: only what evvaza calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

import java.util.LinkedHashMap;
import java.util.Map;

/** Component values to set on a stack. */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    public static Builder builder() { return new Builder(); }

    public Map<DataComponentType<?>, Object> values() { return values; }

    /**
     * Unlike Minecraft's builder, this one cannot remove components.
     */
    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            values.put(type, value);
            return this;
        }

        public DataComponentPatch build() { return new DataComponentPatch(values); }
    }
}
