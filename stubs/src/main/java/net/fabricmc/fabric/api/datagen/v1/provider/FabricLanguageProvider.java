// Stand-in for Fabric API's FabricLanguageProvider: only what evvaza calls.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.world.item.Item;

/** Writes assets/<mod>/lang/<locale>.json: the keys the subclass adds, sorted. */
public abstract class FabricLanguageProvider implements DataProvider {
    private final FabricPackOutput output;
    private final String locale;
    private final CompletableFuture<HolderLookup.Provider> registries;

    protected FabricLanguageProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this(output, "en_us", registries);
    }

    protected FabricLanguageProvider(FabricPackOutput output, String locale, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.locale = locale;
        this.registries = registries;
    }

    public abstract void generateTranslations(HolderLookup.Provider registries, TranslationBuilder builder);

    @Override
    public void run() throws IOException {
        Map<String, String> entries = new TreeMap<>();
        generateTranslations(registries.join(), (key, value) -> {
            if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key);
        });
        JsonObject json = new JsonObject();
        entries.forEach(json::addProperty);
        output.write("assets/" + output.getModId() + "/lang/" + locale + ".json", json);
    }

    @Override
    public String getName() { return "Language (" + locale + ")"; }

    @FunctionalInterface
    public interface TranslationBuilder {
        /** Fails on a key that was already added. */
        void add(String key, String value);

        default void add(Item item, String value) { add(item.getDescriptionId(), value); }
    }
}
