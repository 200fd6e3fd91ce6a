// Stand-in only: reads the JSON files of the data packs on the class path (data/<namespace>/<folder>/...).
package net.minecraft.server.packs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class DataPackResources {
    /** Every data/<ns>/<folder>/<path>.json on the class path, keyed by <ns>:<path>. */
    public static Map<Identifier, JsonElement> list(String folder) {
        Map<Identifier, JsonElement> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = DataPackResources.class.getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) {
                Path data = path(url.toURI());
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path namespace : namespaces.toList()) {
                        Path base = namespace.resolve(folder);
                        if (!Files.isDirectory(base)) continue;
                        try (Stream<Path> files = Files.walk(base)) {
                            for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                                String rel = base.relativize(file).toString().replace('\\', '/');
                                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), rel.substring(0, rel.length() - 5));
                                found.put(id, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read data packs", e);
        }
        return found;
    }

    private static Path path(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.provider().getPath(uri);
    }

    private DataPackResources() {
    }
}
