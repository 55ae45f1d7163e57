// Stand-in for NeoForge's UnbakedStandaloneModel: bakes a standalone model.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelBaker;

@FunctionalInterface
public interface UnbakedStandaloneModel<T> {
    T bake(ModelBaker baker);
}
