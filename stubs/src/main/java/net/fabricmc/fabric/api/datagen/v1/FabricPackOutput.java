// Stand-in for Fabric API's FabricPackOutput: only what evvaza calls.
package net.fabricmc.fabric.api.datagen.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where a mod's generated pack goes: the output folder and the mod's namespace. */
public final class FabricPackOutput {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Path folder;
    private final String modId;

    public FabricPackOutput(Path folder, String modId) {
        this.folder = folder;
        this.modId = modId;
    }

    public Path getOutputFolder() { return folder; }

    public String getModId() { return modId; }

    /** Writes json, pretty-printed with a final newline, to the path under the output folder. */
    public void write(String path, JsonElement json) throws IOException {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(json) + "\n", StandardCharsets.UTF_8);
    }
}
