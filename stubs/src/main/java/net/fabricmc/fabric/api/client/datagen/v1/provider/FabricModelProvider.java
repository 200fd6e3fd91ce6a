// Stand-in for Fabric API's FabricModelProvider: only what evvaza calls.
package net.fabricmc.fabric.api.client.datagen.v1.provider;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;

/** Writes assets/<ns>/models/<path>.json for each model and assets/<ns>/items/<id>.json for each item definition. */
public abstract class FabricModelProvider implements DataProvider {
    private final FabricPackOutput output;

    protected FabricModelProvider(FabricPackOutput output) {
        this.output = output;
    }

    public abstract void generateBlockStateModels(BlockModelGenerators generators);

    public abstract void generateItemModels(ItemModelGenerators generators);

    @Override
    public void run() throws IOException {
        Map<Identifier, JsonObject> models = new TreeMap<>();
        Map<Identifier, JsonObject> items = new TreeMap<>();
        ItemModelGenerators generators = new ItemModelGenerators((item, model) -> {
            JsonObject definition = new JsonObject();
            definition.add("model", model.toJson());
            put(items, BuiltInRegistries.ITEM.getKey(item), definition, "item definition");
        }, (id, model) -> put(models, id, model, "model"));
        // run writes only models and item definitions, and the block generators get no sink;
        // Fabric's provider also writes blockstate files under assets/<ns>/blockstates.
        generateBlockStateModels(new BlockModelGenerators());
        generateItemModels(generators);
        for (var e : models.entrySet()) output.write(path(e.getKey(), "models/" + e.getKey().getPath()), e.getValue());
        for (var e : items.entrySet()) output.write(path(e.getKey(), "items/" + e.getKey().getPath()), e.getValue());
    }

    @Override
    public String getName() { return "Models"; }

    private static void put(Map<Identifier, JsonObject> map, Identifier id, JsonObject json, String what) {
        if (id == null || map.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate or unregistered " + what + " " + id);
    }

    private static String path(Identifier id, String path) {
        return "assets/" + id.getNamespace() + "/" + path + ".json";
    }
}
