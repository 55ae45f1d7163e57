// Stand-in for AE2's StorageCellModels: the model a cell item shows in drives and chests, each with a standalone model key.
package appeng.api.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * Maps each item to one cell model and a key named after it; registering an item twice throws, and
 * an unknown item gives null.
 */
public final class StorageCellModels {
    private static final Map<Item, Identifier> MODELS = new HashMap<>();
    private static final Map<Item, StandaloneModelKey<BlockStateModel>> KEYS = new HashMap<>();

    private StorageCellModels() {
    }

    public static synchronized void registerModel(ItemLike item, Identifier model) {
        Item key = item.asItem();
        if (MODELS.containsKey(key)) {
            throw new IllegalArgumentException("Cell " + key + " already has a model");
        }
        MODELS.put(key, model);
        KEYS.put(key, new StandaloneModelKey<>(model::toString));
    }

    public static synchronized Map<Item, Identifier> models() {
        return new HashMap<>(MODELS);
    }

    @Nullable
    public static synchronized StandaloneModelKey<BlockStateModel> standaloneModel(ItemLike item) {
        return KEYS.get(item.asItem());
    }
}
