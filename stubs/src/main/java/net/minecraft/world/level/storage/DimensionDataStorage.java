// Stand-in for Minecraft's DimensionDataStorage: only what evvaza calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved data of a world, one JSON file per kind under the data folder
 * (&lt;folder&gt;/&lt;namespace&gt;/&lt;path&gt;.json), read through the kind's Codec on first use.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<Identifier, SavedData> loaded = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = loaded.get(type.id());
        if (data == null) {
            data = read(type);
            loaded.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type.id());
        if (!Files.exists(file)) return type.constructor().get();
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // The kind's dataFixType is ignored here, while Minecraft upgrades old saved data
            // through its data fixer before decoding.
            return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + type.id(), e);
        }
    }

    /** Writes every loaded kind marked dirty and clears the mark. */
    public void saveAndJoin() {
        // Each dirty kind is written in turn on the calling thread, while Minecraft hands the
        // writes to its IO worker and waits for them.
        for (Map.Entry<Identifier, SavedData> entry : loaded.entrySet()) {
            if (entry.getValue().isDirty()) write(types.get(entry.getKey()), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow();
        Path file = file(type.id());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write saved data " + type.id(), e);
        }
        data.setDirty(false);
    }
}
