// Stand-in for Minecraft's ItemModelUtils: only what evvaza calls.
package net.minecraft.client.data.models.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.RangeSelectItemModel;
import net.minecraft.client.renderer.item.SelectItemModel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;

/** Builds item definition model trees. */
public final class ItemModelUtils {
    /** {"type": "minecraft:model", "model": id} */
    public static ItemModel.Unbaked plainModel(Identifier model) {
        // Each model tree here writes its own JSON through toJson, whereas Minecraft's item model
        // types are records encoded by codecs, so only the written JSON matches.
        return () -> {
            JsonObject json = type("model");
            json.addProperty("model", model.toString());
            return json;
        };
    }

    public static ConditionalItemModelProperty isUsingItem() {
        return json -> json.addProperty("property", "minecraft:using_item");
    }

    public static ItemModel.Unbaked conditional(ConditionalItemModelProperty property, ItemModel.Unbaked onTrue, ItemModel.Unbaked onFalse) {
        return () -> {
            JsonObject json = type("condition");
            property.write(json);
            json.add("on_true", onTrue.toJson());
            json.add("on_false", onFalse.toJson());
            return json;
        };
    }

    public static RangeSelectItemModel.Entry override(ItemModel.Unbaked model, float threshold) {
        return new RangeSelectItemModel.Entry(threshold, model);
    }

    public static ItemModel.Unbaked rangeSelect(RangeSelectItemModelProperty property, ItemModel.Unbaked fallback, RangeSelectItemModel.Entry... entries) {
        return rangeSelect(property, 1.0F, fallback, entries);
    }

    /** The property's value times scale selects the entry with the highest threshold at or below it, else the fallback. */
    public static ItemModel.Unbaked rangeSelect(RangeSelectItemModelProperty property, float scale, ItemModel.Unbaked fallback, RangeSelectItemModel.Entry... entries) {
        return () -> {
            JsonObject json = type("range_select");
            property.write(json);
            json.addProperty("scale", scale);
            JsonArray list = new JsonArray();
            for (RangeSelectItemModel.Entry entry : entries) {
                JsonObject item = new JsonObject();
                item.addProperty("threshold", entry.threshold());
                item.add("model", entry.model().toJson());
                list.add(item);
            }
            json.add("entries", list);
            json.add("fallback", fallback.toJson());
            return json;
        };
    }

    /**
     * A case here holds one value and writes a single "when" string, where Minecraft's case keeps
     * a list of values.
     */
    public static <T> SelectItemModel.SwitchCase<T> when(T value, ItemModel.Unbaked model) {
        return new SelectItemModel.SwitchCase<>(value, model);
    }

    @SafeVarargs
    public static <T> ItemModel.Unbaked select(SelectItemModelProperty<T> property, ItemModel.Unbaked fallback, SelectItemModel.SwitchCase<T>... cases) {
        return () -> {
            JsonObject json = type("select");
            property.write(json);
            JsonArray list = new JsonArray();
            for (SelectItemModel.SwitchCase<T> switchCase : cases) {
                JsonObject item = new JsonObject();
                item.addProperty("when", property.valueName(switchCase.value()));
                item.add("model", switchCase.model().toJson());
                list.add(item);
            }
            json.add("cases", list);
            json.add("fallback", fallback.toJson());
            return json;
        };
    }

    private static JsonObject type(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:" + type);
        return json;
    }

    private ItemModelUtils() {
    }
}
