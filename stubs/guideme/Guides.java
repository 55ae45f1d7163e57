// Stand-in for GuideME's guide registry: a guide is defined by assets/<ns>/guideme_guides/<path>.json, its pages are the .md files under assets/<ns>/guides/<ns>/<path>/.
package guideme;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Finds guides lazily on the class path and caches each result, a missing guide too, for the whole
 * run; GuideME reads guides through the game's resource reload, so resource packs and reloads
 * change them.
 */
public final class Guides {
    private static final Map<Identifier, Optional<Guide>> GUIDES = new ConcurrentHashMap<>();

    private Guides() {
    }

    @Nullable
    public static Guide getById(Identifier id) {
        return GUIDES.computeIfAbsent(id, Guides::load).orElse(null);
    }

    private static Optional<Guide> load(Identifier id) {
        ClassLoader loader = Guides.class.getClassLoader();
        String ns = id.getNamespace();
        if (loader.getResource("assets/" + ns + "/guideme_guides/" + id.getPath() + ".json") == null) {
            return Optional.empty();
        }
        String folder = "assets/" + ns + "/guides/" + ns + "/" + id.getPath();
        Map<Identifier, String> pages = new TreeMap<>();
        try {
            for (URL url : Collections.list(loader.getResources(folder))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        readPages(fs.provider().getPath(uri), ns, pages);
                    }
                } else {
                    readPages(Paths.get(uri), ns, pages);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return Optional.of(new Guide(id, pages));
    }

    private static void readPages(Path root, String ns, Map<Identifier, String> pages) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".md"))::iterator) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                pages.put(Identifier.fromNamespaceAndPath(ns, rel), Files.readString(file, StandardCharsets.UTF_8));
            }
        }
    }
}
