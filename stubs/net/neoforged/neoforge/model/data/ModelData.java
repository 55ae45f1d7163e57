// Stand-in for NeoForge's ModelData: typed values a block entity hands to its model.
package net.neoforged.neoforge.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) values.get(property);
    }

    public boolean has(ModelProperty<?> property) {
        return values.containsKey(property);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values = new HashMap<>();

        public <T> Builder with(ModelProperty<T> property, T value) {
            // Stores any value without a check, whereas NeoForge's builder first tests the value
            // against the property's predicate.
            values.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new HashMap<>(values));
        }
    }
}
