// Stand-in for NeoForge's DeferredItem: a deferred holder of an item, usable as ItemLike.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(Identifier id) {
        super(ResourceKey.create(Registries.ITEM, id));
    }

    @Override
    public Item asItem() { return get(); }

    public ItemStack toStack() { return new ItemStack(get()); }

    public ItemStack toStack(int count) { return new ItemStack(get(), count); }
}
