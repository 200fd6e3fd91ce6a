// Stand-in for Minecraft's SelectItemModelProperty: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.select;

import com.google.gson.JsonObject;

import java.util.Locale;

/** A property of the held item with values of type T; writes its "property" (and any arguments) into the model json. */
public interface SelectItemModelProperty<T> {
    void write(JsonObject json);

    /** How a case value is written: enum constants in lower case, anything else as its text. */
    default String valueName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }
}
