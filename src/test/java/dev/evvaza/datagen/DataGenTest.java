/*
 * Runs the Fabric data generator into a JUnit temporary folder and checks what it wrote. It checks
 * English translation keys, one Spanish string, a name and an item definition for every item in
 * the evvaza namespace, and the hunter bow's model tree. It then compares the whole output tree,
 * file by file as text, with the committed src/main/generated folder. read parses one JSON file
 * into an object, and files loads a folder into a sorted map from relative path to text, so both
 * trees can be compared by key and value.
 */
package dev.evvaza.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricDataGenMain;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric datagen start, written into a temporary folder. */
class DataGenTest {
    @Test
    void writesLangAndModelsAsCommitted(@TempDir Path out) throws IOException {
        // Every later read is from files under out, so the generator must run before anything
        // else.
        FabricDataGenMain.run(out);
        Path assets = out.resolve("assets/evvaza");
        JsonObject en = read(assets.resolve("lang/en_us.json"));
        // The key is the failure message, so a failing run names the missing key.
        for (String key : new String[]{"item.evvaza.hunter_bow", "school.evvaza.fire", "evvaza.tome.name", "itemGroup.evvaza", "evvaza.lore.ui.book_hint", "key.evvaza.journal"})
            assertTrue(en.has(key), key);
        // Whole key families are checked by prefix and suffix: at least one key such as
        // spell.evvaza.X.description must exist.
        assertTrue(en.keySet().stream().anyMatch(k -> k.startsWith("spell.evvaza.") && k.endsWith(".description")));
        assertTrue(en.keySet().stream().anyMatch(k -> k.startsWith("evvaza.lore.v71.") && k.endsWith(".page.1")));
        assertEquals("Diario Weave", read(assets.resolve("lang/es_mx.json")).get("key.evvaza.journal").getAsString());
        // Every registered item has a name and an item definition.
        BuiltInRegistries.ITEM.listElements().map(h -> h.key().identifier()).filter(id -> id.getNamespace().equals("evvaza")).forEach(id -> {
            // Only ids in the evvaza namespace are checked, each needing both item.evvaza.PATH in
            // en_us.json and items/PATH.json.
            assertTrue(en.has("item.evvaza." + id.getPath()), id.toString());
            assertTrue(Files.exists(assets.resolve("items/" + id.getPath() + ".json")), id.toString());
        });
        // The bow's definition: in use, the use duration picks among its pulling models.
        JsonObject bow = read(assets.resolve("items/hunter_bow.json")).getAsJsonObject("model");
        // The model is a condition on minecraft:using_item whose on_true branch selects by
        // minecraft:use_duration.
        assertEquals("minecraft:using_item", bow.get("property").getAsString());
        JsonObject pulling = bow.getAsJsonObject("on_true");
        assertEquals("minecraft:use_duration", pulling.get("property").getAsString());
        // Below the first threshold the fallback pulling_0 model is used, and the second entry
        // (index 1) must be pulling_2, so the entries' order is fixed.
        assertEquals("evvaza:item/hunter_bow_pulling_0", pulling.getAsJsonObject("fallback").get("model").getAsString());
        assertEquals("evvaza:item/hunter_bow_pulling_2", pulling.getAsJsonArray("entries").get(1).getAsJsonObject().getAsJsonObject("model").get("model").getAsString());
        // The pulling_1 model's layer0 texture has the same id as the model itself.
        assertEquals("evvaza:item/hunter_bow_pulling_1", read(assets.resolve("models/item/hunter_bow_pulling_1.json")).getAsJsonObject("textures").get("layer0").getAsString());
        // The committed output is what the datagen writes now.
        Map<String, String> committed = files(Path.of("src/main/generated")), now = files(out);
        // Key sets are compared first, so an added or deleted file fails before any content check.
        assertEquals(committed.keySet(), now.keySet(), "src/main/generated is stale: run the Fabric datagen (README)");
        // committed.get never returns null here because the key sets are already equal, and any
        // byte of difference in text fails the file.
        now.forEach((path, text) -> assertTrue(text.equals(committed.get(path)), path + " is stale: run the Fabric datagen (README)"));
    }

    /**
     * Gson's getAsJsonObject throws if the file's top-level value is not a JSON object.
     */
    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * The TreeMap keeps paths sorted, and relativize makes both trees' keys comparable, for
     * example assets/evvaza/lang/en_us.json, using the platform's separator.
     */
    private static Map<String, String> files(Path root) throws IOException {
        Map<String, String> files = new TreeMap<>();
        // Files.walk holds directory handles open, so the stream is closed by try-with-resources,
        // and directories are skipped by the isRegularFile filter.
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : paths.filter(Files::isRegularFile).toList()) files.put(root.relativize(p).toString(), Files.readString(p));
        }
        return files;
    }
}
