// Stand-in for NeoForge's ModelEvent: standalone model registration; each model is baked into the model manager.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class RegisterStandalone extends ModelEvent {
        public final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) {
                throw new IllegalArgumentException("Duplicate standalone model " + key);
            }
            // The model is baked at once with the current model manager, whereas NeoForge only
            // records it here and bakes it later with the other models during model loading.
            ModelManager manager = Minecraft.getInstance().getModelManager();
            manager.putStandaloneModel(key, model.bake(manager.baker()));
        }
    }
}
