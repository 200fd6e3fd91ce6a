// Stand-in for Minecraft's CompoundTag: only what evvaza calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Named values (strings, whole numbers kept as longs, doubles, booleans, nested tags) in insertion order. */
public final class CompoundTag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : input.values.entrySet()) {
                Object value = entry.getValue();
                T encoded;
                if (value instanceof CompoundTag tag) encoded = encode(tag, ops, ops.empty()).getOrThrow();
                else if (value instanceof String s) encoded = ops.createString(s);
                else if (value instanceof Boolean b) encoded = ops.createBoolean(b);
                else encoded = ops.createNumeric((Number) value);
                out.put(ops.createString(entry.getKey()), encoded);
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                CompoundTag tag = new CompoundTag();
                for (Pair<T, T> entry : map.entries().toList()) {
                    String key = ops.getStringValue(entry.getFirst()).getOrThrow();
                    T raw = entry.getSecond();
                    DataResult<String> string = ops.getStringValue(raw);
                    DataResult<Number> number = ops.getNumberValue(raw);
                    DataResult<Boolean> bool = ops.getBooleanValue(raw);
                    if (string.isSuccess()) tag.values.put(key, string.getOrThrow());
                    else if (number.isSuccess()) tag.values.put(key, narrow(number.getOrThrow()));
                    else if (bool.isSuccess()) tag.values.put(key, bool.getOrThrow());
                    else {
                        // Lists and other non-map values fail here, and the whole decode returns
                        // an error; Minecraft's CompoundTag also holds list and array tags.
                        DataResult<Pair<CompoundTag, T>> nested = decode(ops, raw);
                        if (nested.isError()) return DataResult.error(() -> "Bad value for " + key + ": " + nested.error().get().message());
                        tag.values.put(key, nested.getOrThrow().getFirst());
                    }
                }
                return DataResult.success(Pair.of(tag, input));
            });
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    private static Object narrow(Number number) {
        double d = number.doubleValue();
        if (d != Math.rint(d) || Double.isInfinite(d)) return d;
        return number.longValue();
    }

    public boolean contains(String key) { return values.containsKey(key); }

    /** True when every entry of {@code required} is here with an equal value (nested tags compared the same way). */
    public boolean containsAll(CompoundTag required) {
        for (Map.Entry<String, Object> entry : required.values.entrySet()) {
            Object own = values.get(entry.getKey());
            if (entry.getValue() instanceof CompoundTag tag ? !(own instanceof CompoundTag ownTag && ownTag.containsAll(tag))
                    : !entry.getValue().equals(own)) return false;
        }
        return true;
    }


    public void remove(String key) { values.remove(key); }

    public void putString(String key, String value) { values.put(key, value); }

    /**
     * Stores the int widened to a long, so putInt(k, 1) and putLong(k, 1) give equal tags;
     * Minecraft keeps separate int and long tags, which are not equal.
     */
    public void putInt(String key, int value) { values.put(key, (long) value); }

    public void putLong(String key, long value) { values.put(key, value); }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public Optional<Long> getLong(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }

    /** A deep copy: nested tags are copied too. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
