/*
 * Loads a JSON map from spell id to English and Spanish titles and descriptions once, when the
 * class is first initialized, and serves lookups by id. A missing resource, a read error or a null
 * parse result aborts class initialization, so no caller can see a half-loaded catalog.
 */
package dev.evvaza.magic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Localized spell titles and descriptions, loaded from the bundled spell catalog. */
public final class SpellCatalog {
    /**
     * Each accessor picks the Spanish field when the flag is true and the English field otherwise.
     */
    public record Text(String en, String es, String description, String description_es) {
        public String title(boolean spanish) { return spanish ? es : en; }
        public String detail(boolean spanish) { return spanish ? description_es : description; }
    }
    private static final Map<String, Text> TEXT = load();
    private static Map<String, Text> load() {
        try (InputStream stream = SpellCatalog.class.getResourceAsStream(
                "/data/evvaza/magic/spells.json")) {
            if (stream == null) throw new IllegalStateException("Missing spell catalog");
            Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            Type type = new TypeToken<Map<String, Text>>() {}.getType();
            Map<String, Text> parsed = new Gson().fromJson(reader, type);
            // Map.copyOf makes the map immutable and throws on a null map, key or value.
            return Map.copyOf(parsed);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
    public static Text text(String id) {
        Text text = TEXT.get(id);
        // An unknown id throws instead of returning null, so callers never have to check the
        // result.
        if (text == null) throw new IllegalArgumentException("Missing spell text: " + id);
        return text;
    }
    private SpellCatalog() {}
}
