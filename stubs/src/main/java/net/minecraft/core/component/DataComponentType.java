// Stand-in for Minecraft's DataComponentType: only what evvaza calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

/** A typed key of the component maps on items; the codec (null when not saved) writes its value. */
public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
        BY_NAME.put(name, this);
    }

    public static DataComponentType<?> byName(String name) { return BY_NAME.get(name); }

    public String name() { return name; }

    public Codec<T> codec() { return codec; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
