// Stand-in for Minecraft's Ingredient: a set of items a slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** One item id, as in recipe data. */
    public static final Codec<Ingredient> CODEC = Identifier.CODEC.flatXmap(
            id -> BuiltInRegistries.ITEM.containsKey(id)
                    ? DataResult.success(of(BuiltInRegistries.ITEM.getValue(id)))
                    : DataResult.error(() -> "Unknown item: " + id),
            ing -> ing.items.size() == 1
                    ? DataResult.success(BuiltInRegistries.ITEM.getKey(ing.items.get(0)))
                    : DataResult.error(() -> "Only single-item ingredients are written"));

    /**
     * Sends the items as a plain list of ids, whereas Minecraft sends the holder set, so a tag
     * arrives as its tag key.
     */
    public static final StreamCodec<FriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            Identifier.STREAM_CODEC.map(BuiltInRegistries.ITEM::getValue, BuiltInRegistries.ITEM::getKey)
                    .apply(ByteBufCodecs.list())
                    .map(Ingredient::new, ing -> ing.items);

    private final List<Item> items;
    private HolderSet<Item> values;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
        List<Holder<Item>> holders = items();
        this.values = () -> holders;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return new Ingredient(list);
    }

    public static Ingredient of(HolderSet<Item> holders) {
        List<Item> list = new ArrayList<>();
        for (Holder<Item> h : holders) {
            list.add(h.value());
        }
        Ingredient ingredient = new Ingredient(list);
        ingredient.values = holders;
        return ingredient;
    }

    /** The holder set this ingredient was made from: a tag's, or a direct one of its items. */
    public HolderSet<Item> getValues() {
        return values;
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && !stack.isEmpty() && items.contains(stack.getItem());
    }

    public List<Holder<Item>> items() {
        List<Holder<Item>> out = new ArrayList<>();
        for (Item item : items) {
            out.add(BuiltInRegistries.ITEM.wrapAsHolder(item));
        }
        return out;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
