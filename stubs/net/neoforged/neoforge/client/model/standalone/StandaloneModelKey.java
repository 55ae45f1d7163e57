// Stand-in for NeoForge's StandaloneModelKey: an identity key for a model baked outside any block state.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelDebugName;

public final class StandaloneModelKey<T> {
    private final ModelDebugName name;

    public StandaloneModelKey(ModelDebugName name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name.debugName();
    }
}
