/*
 * Copies lore UI strings from a JSON resource on the classpath into a language builder, choosing
 * the English or Spanish text of each key.
 */
package dev.evvaza.datagen;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;

/** Loads lore UI text for either locale from a bundled JSON resource. */
final class LoreTranslations {
    static void add(FabricLanguageProvider.TranslationBuilder builder, boolean spanish) {
        try (InputStream input = LoreTranslations.class.getResourceAsStream("/data/evvaza/lore/interface.json")) {
            // A missing resource fails the whole data run with an exception.
            if (input == null) throw new IllegalStateException("Missing lore UI text");
            var json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // Each top-level member must be an object with a string under "en" and under "es". For
            // example, {"k": {"en": "A", "es": "B"}} adds k as A, or as B when Spanish is chosen.
            json.entrySet().forEach(entry -> builder.add(entry.getKey(), entry.getValue().getAsJsonObject().get(spanish ? "es" : "en").getAsString()));
        } catch (IOException exception) {
            // The checked read error is rethrown unchecked, because add declares no exceptions.
            throw new IllegalStateException(exception);
        }
    }
}
