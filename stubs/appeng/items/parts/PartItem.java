// Stand-in for AE2's PartItem: the item that places a part of a given class.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import java.util.function.Function;

import net.minecraft.world.item.Item;

/**
 * Stores a part class and factory, and places nothing on use, unlike AE2's PartItem.
 */
public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Class<T> partClass;
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Item.Properties properties, Class<T> partClass, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.partClass = partClass;
        this.factory = factory;
    }

    @Override
    public Class<T> getPartClass() {
        return partClass;
    }

    @Override
    public T createPart() {
        return factory.apply(this);
    }
}
