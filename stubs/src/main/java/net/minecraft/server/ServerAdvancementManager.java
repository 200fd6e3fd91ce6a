// Stand-in for Minecraft's ServerAdvancementManager: only what evvaza calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.packs.DataPackResources;
import net.minecraft.resources.Identifier;

/** The advancements of the data packs on the class path. */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        for (Map.Entry<Identifier, JsonElement> entry : DataPackResources.list("advancement").entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            // Only the title's translation key or text, or the id when there is no title, and the
            // criterion names are kept, unlike Minecraft, which parses the whole advancement.
            String title = entry.getKey().toString();
            if (json.has("display") && json.getAsJsonObject("display").has("title")) {
                JsonElement t = json.getAsJsonObject("display").get("title");
                title = t.isJsonObject() && t.getAsJsonObject().has("translate") ? t.getAsJsonObject().get("translate").getAsString() : t.getAsString();
            }
            Set<String> criteria = json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : Set.of();
            advancements.put(entry.getKey(), new AdvancementHolder(entry.getKey(), title, Set.copyOf(criteria)));
        }
    }

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
}
