// Stand-in for AE2's ScreenStyle: a screen's widget positions and images, read from its style file; an unknown id is refused.
package appeng.client.gui.style;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ScreenStyle {
    private final Map<String, JsonObject> widgets = new HashMap<>();
    private final Map<String, Blitter> images = new HashMap<>();

    /** Adds the "widgets" and "images" of a style document (later documents win). */
    public void merge(JsonObject doc) {
        // Only the widgets and images sections are read. AE2's style also holds a palette, texts,
        // slot positions and more, which this stub drops.
        if (doc.has("widgets")) {
            doc.getAsJsonObject("widgets").entrySet().forEach(e -> widgets.put(e.getKey(), e.getValue().getAsJsonObject()));
        }
        if (doc.has("images")) {
            doc.getAsJsonObject("images").entrySet().forEach(e -> {
                JsonObject image = e.getValue().getAsJsonObject();
                Blitter blitter = Blitter.texture(image.get("texture").getAsString());
                if (image.has("srcRect")) {
                    JsonArray r = image.getAsJsonArray("srcRect");
                    blitter.src(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt(), r.get(3).getAsInt());
                }
                images.put(e.getKey(), blitter);
            });
        }
    }

    public JsonObject getWidget(String id) {
        JsonObject widget = widgets.get(id);
        if (widget == null) {
            throw new IllegalStateException("Screen is missing widget with id '" + id + "'");
        }
        return widget;
    }

    public Blitter getImage(String id) {
        Blitter image = images.get(id);
        if (image == null) {
            throw new IllegalStateException("Screen is missing image with id '" + id + "'");
        }
        return image.copy();
    }
}
