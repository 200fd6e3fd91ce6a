// Stand-in host: the Fabric datagen start. Loads the mods, then runs their "fabric-datagen" entrypoints into an output folder.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public final class FabricDataGenMain {
    /** Usage: FabricDataGenMain [OUTPUT_FOLDER] (default src/main/generated). */
    public static void main(String[] args) throws IOException {
        Path output = Path.of(args.length > 0 ? args[0] : "src/main/generated");
        run(output);
        try (Stream<Path> files = Files.walk(output)) {
            System.out.println("Wrote " + files.filter(Files::isRegularFile).count() + " files to " + output);
        }
    }

    /** Clears output, then has every provider of the "fabric-datagen" entrypoints write into it. */
    public static void run(Path output) throws IOException {
        if (Files.exists(output)) {
            // Only a folder of generated packs is cleared, never one with anything else in it.
            try (Stream<Path> top = Files.list(output)) {
                if (top.anyMatch(p -> !p.getFileName().toString().equals("assets") && !p.getFileName().toString().equals("data")))
                    throw new IllegalStateException(output + " holds more than generated assets and data; not clearing it");
            }
            try (Stream<Path> paths = Files.walk(output)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
        }
        Files.createDirectories(output);
        FabricServerMain.loadMods("main");
        // The pack's namespace: the mod that declares the data generator.
        String modId = FabricServerMain.mods().stream().filter(m -> m.has("entrypoints") && m.getAsJsonObject("entrypoints").has("fabric-datagen"))
                .map(m -> m.get("id").getAsString()).findFirst().orElseThrow(() -> new IllegalStateException("No fabric-datagen entrypoint"));
        FabricDataGenerator generator = new FabricDataGenerator(output, modId);
        FabricServerMain.loadMods("fabric-datagen", generator);
        generator.run();
    }

    private FabricDataGenMain() {
    }
}
