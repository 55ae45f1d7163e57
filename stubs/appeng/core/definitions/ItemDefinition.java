// Stand-in for AE2's ItemDefinition: an AE2 item, created and put in the item registry on first use.
package appeng.core.definitions;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemDefinition<T extends Item> implements ItemLike {
    private final Identifier id;
    private final Function<Item.Properties, T> factory;
    private T item;

    public ItemDefinition(Identifier id, Function<Item.Properties, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public Identifier id() {
        return id;
    }

    /** The item; made and registered under id the first time (an item already registered there is used). */
    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (item == null) {
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                item = (T) BuiltInRegistries.ITEM.getValue(id);
            } else {
                item = factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)));
                BuiltInRegistries.ITEM.register(id, item);
            }
        }
        return item;
    }

    @Override
    public Item asItem() {
        return get();
    }

    public ItemStack stack() {
        return new ItemStack(get());
    }

    public ItemStack stack(int count) {
        return new ItemStack(get(), count);
    }

    public boolean is(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() == get();
    }
}
