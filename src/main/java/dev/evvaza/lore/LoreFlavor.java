/*
 * Loads the English interface text for lore items once, when the class is first used, and serves
 * it as fallbacks for translatable components.
 */
package dev.evvaza.lore;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Interface text for lore items, loaded from interface.json. */
public final class LoreFlavor {
    private static final Map<String, String> FALLBACKS = load();

    private static Map<String, String> load() {
        // A missing resource or a read error fails class initialisation. Each top-level key must
        // map to an object holding an "en" string.
        try (InputStream in = LoreFlavor.class.getResourceAsStream("/data/evvaza/lore/interface.json")) {
            if (in == null) throw new IllegalStateException("Missing lore interface text");
            Map<String, String> map = new HashMap<>();
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(),
                    e.getValue().getAsJsonObject().get("en").getAsString()));
            return Map.copyOf(map);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Component forItem(String id) {
        String key = "evvaza.lore.item." + id;
        String fallback = FALLBACKS.get(key);
        // Returns null for ids with no entry, so an absent id yields no component.
        return fallback == null ? null : Component.translatableWithFallback(key, fallback);
    }

    private LoreFlavor() { }
}
