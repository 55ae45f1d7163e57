// Stand-in for Minecraft's ModelManager: holds the baked standalone models and bakes models (sprites by their ids).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.Material;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }

    public <T> void putStandaloneModel(StandaloneModelKey<T> key, T model) {
        standalone.put(key, model);
    }

    /** The baker models are baked with: each material bakes to its sprite (there is no atlas). */
    public ModelBaker baker() {
        return () -> (material, name) -> new Material.Baked(material);
    }
}
