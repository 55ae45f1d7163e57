// Stand-in for AE2's StyleManager: reads a screen style from assets/ae2/<path> on the class path, with the includes found there.
package appeng.client.gui.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class StyleManager {
    private StyleManager() {
    }

    /** path like "/screens/x.json"; a missing file fails, an include AE2 ships but the class path lacks is skipped. */
    public static ScreenStyle loadStyleDoc(String path) {
        ScreenStyle style = new ScreenStyle();
        JsonObject doc = read(path);
        if (doc == null) {
            throw new IllegalStateException("Missing screen style " + path);
        }
        if (doc.has("includes")) {
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            for (JsonElement include : doc.getAsJsonArray("includes")) {
                JsonObject included = read(dir + include.getAsString());
                if (included != null) {
                    style.merge(included);
                }
            }
        }
        style.merge(doc);
        return style;
    }

    private static JsonObject read(String path) {
        try (InputStream in = StyleManager.class.getClassLoader().getResourceAsStream("assets/ae2" + path)) {
            return in == null ? null : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
