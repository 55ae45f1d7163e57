package net.galtatec.repae2bridge.util;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.galtatec.repae2bridge.item.MatterItem;
import net.galtatec.repae2bridge.item.ModItems;

import org.jetbrains.annotations.Nullable;

/**
 * Links the mod's matter items to Replication's matter types. A matter item is named after its
 * type: item rep_ae2_bridge:earth stands for the matter type named "earth". Items in
 * {@link ModItems#CUSTOM_MATTER_ITEMS} are keyed by the matter name as well.
 */
public final class MatterTypeUtil {

    private static final String MOD_ID = "rep_ae2_bridge";

    private MatterTypeUtil() {
    }

    /**
     * Returns null for a null item, for any item that is not a matter item, and when no registered
     * type carries the item's name.
     */
    @Nullable
    public static IMatterType getMatterTypeFromItem(@Nullable Item item) {
        if (item == null) {
            return null;
        }
        String name = matterNameOf(item);
        return name == null ? null : findTypeByName(name);
    }

    /**
     * The custom items are checked first, then the mod's own matter item with the type's name.
     * Returns null when neither exists.
     */
    @Nullable
    public static Item getDisplayItemForMatterType(@Nullable IMatterType type) {
        if (type == null || type.equals(MatterType.EMPTY) || type.getName() == null) {
            return null;
        }
        Item custom = ModItems.CUSTOM_MATTER_ITEMS.get(type.getName());
        if (custom != null) {
            return custom;
        }
        // An unknown id gives the registry's default item, which is not a matter item.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(MOD_ID, type.getName()));
        return item instanceof MatterItem ? item : null;
    }

    /**
     * Null while the matter registry is unavailable, and for ids that name no type or EMPTY.
     */
    @Nullable
    public static MatterTypeInfo getMatterInfoById(@Nullable Identifier id) {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (id == null || registry == null) {
            return null;
        }
        IMatterType type = registry.getValue(id);
        if (type == null || type.equals(MatterType.EMPTY)) {
            return null;
        }
        return new MatterTypeInfo(type, id);
    }

    /**
     * Null for null, EMPTY, an unavailable registry or a type that is not registered.
     */
    @Nullable
    public static MatterTypeInfo getMatterInfo(@Nullable IMatterType type) {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (type == null || type.equals(MatterType.EMPTY) || registry == null) {
            return null;
        }
        Identifier id = registry.getKey(type);
        if (id == null) {
            return null;
        }
        return new MatterTypeInfo(type, id);
    }

    @Nullable
    private static String matterNameOf(Item item) {
        for (Map.Entry<String, Item> entry : ModItems.CUSTOM_MATTER_ITEMS.entrySet()) {
            if (entry.getValue() == item) {
                return entry.getKey();
            }
        }
        if (!(item instanceof MatterItem)) {
            return null;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && MOD_ID.equals(id.getNamespace()) ? id.getPath() : null;
    }

    /**
     * Looks the name up among the registered types, so a type from any namespace matches.
     */
    @Nullable
    private static IMatterType findTypeByName(String name) {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (registry == null) {
            return null;
        }
        for (IMatterType type : registry) {
            if (type != null && !type.equals(MatterType.EMPTY) && name.equals(type.getName())) {
                return type;
            }
        }
        return null;
    }
}
