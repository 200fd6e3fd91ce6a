// Stand-in for Minecraft's ValueInput: only what evvaza calls.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

/** Reads saved values of an entity or block from a JSON object; missing values give the fallback. */
public class ValueInput {
    private final JsonObject json;

    private ValueInput(JsonObject json) {
        this.json = json;
    }

    public static ValueInput of(JsonObject json) {
        return new ValueInput(json);
    }

    private JsonElement primitive(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public int getIntOr(String key, int fallback) {
        JsonElement value = primitive(key);
        // A text value that is not a number makes getAsInt throw here, while Minecraft gives the
        // fallback for a value of the wrong type.
        return value == null ? fallback : value.getAsInt();
    }

    public float getFloatOr(String key, float fallback) {
        JsonElement value = primitive(key);
        return value == null ? fallback : value.getAsFloat();
    }

    public double getDoubleOr(String key, double fallback) {
        JsonElement value = primitive(key);
        return value == null ? fallback : value.getAsDouble();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        JsonElement value = primitive(key);
        return value == null ? fallback : value.getAsBoolean();
    }

    public Optional<String> getString(String key) {
        // Any primitive counts here, so a stored number or boolean gives its text, while Minecraft
        // gives empty unless the value is a string.
        return Optional.ofNullable(primitive(key)).map(JsonElement::getAsString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement value = json.get(key);
        return value == null ? Optional.empty() : codec.parse(JsonOps.INSTANCE, value).result();
    }

    public Optional<ValueInput> child(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? Optional.of(new ValueInput(value.getAsJsonObject())) : Optional.empty();
    }

    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new ValueInput(new JsonObject()));
    }

    /** The objects of a list, each read like an input of its own. */
    public ValueInputList childrenListOrEmpty(String key) {
        JsonElement value = json.get(key);
        List<ValueInput> children = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) if (element.isJsonObject()) children.add(new ValueInput(element.getAsJsonObject()));
        }
        return new ValueInputList(children);
    }

    /** The list's values that the codec reads; those it cannot read are left out. */
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        JsonElement value = json.get(key);
        if (value == null || !value.isJsonArray()) return Optional.empty();
        List<T> values = new ArrayList<>();
        for (JsonElement element : value.getAsJsonArray()) codec.parse(JsonOps.INSTANCE, element).result().ifPresent(values::add);
        return Optional.of(new TypedInputList<>(values));
    }

    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> new TypedInputList<>(List.of()));
    }

    /** Objects read from a list in the input. */
    public static final class ValueInputList implements Iterable<ValueInput> {
        private final List<ValueInput> children;

        ValueInputList(List<ValueInput> children) {
            this.children = children;
        }

        @Override
        public Iterator<ValueInput> iterator() { return children.iterator(); }
    }

    /** Values read from a list in the input. */
    public static final class TypedInputList<T> implements Iterable<T> {
        private final List<T> values;

        TypedInputList(List<T> values) {
            this.values = values;
        }

        @Override
        public Iterator<T> iterator() { return values.iterator(); }
    }
}
