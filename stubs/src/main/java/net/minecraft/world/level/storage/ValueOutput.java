// Stand-in for Minecraft's ValueOutput: only what evvaza calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

/** Writes saved values of an entity or block into a JSON object. */
public class ValueOutput {
    private final JsonObject json;

    private ValueOutput(JsonObject json) {
        this.json = json;
    }

    public static ValueOutput of(JsonObject json) {
        return new ValueOutput(json);
    }

    public void putInt(String key, int value) { json.addProperty(key, value); }

    public void putFloat(String key, float value) { json.addProperty(key, value); }

    public void putDouble(String key, double value) { json.addProperty(key, value); }

    public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    public void putString(String key, String value) { json.addProperty(key, value); }

    public <T> void store(String key, Codec<T> codec, T value) {
        // A value the codec cannot encode throws here; Minecraft reports it to a problem reporter
        // instead.
        json.add(key, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
    }

    public ValueOutput child(String key) {
        JsonObject child = new JsonObject();
        json.add(key, child);
        return new ValueOutput(child);
    }

    public ValueOutputList childrenList(String key) {
        JsonArray array = new JsonArray();
        json.add(key, array);
        return new ValueOutputList(array);
    }

    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        JsonArray array = new JsonArray();
        json.add(key, array);
        return new TypedOutputList<>(array, codec);
    }

    /** A list of objects in the output, each written like an output of its own. */
    public static final class ValueOutputList {
        private final JsonArray array;

        ValueOutputList(JsonArray array) {
            this.array = array;
        }

        public ValueOutput addChild() {
            JsonObject child = new JsonObject();
            array.add(child);
            return new ValueOutput(child);
        }
    }

    /** A list in the output that values are added to one by one. */
    public static final class TypedOutputList<T> {
        private final JsonArray array;
        private final Codec<T> codec;

        TypedOutputList(JsonArray array, Codec<T> codec) {
            this.array = array;
            this.codec = codec;
        }

        public void add(T value) {
            // As with store, an encoding failure throws here.
            array.add(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
        }
    }
}
