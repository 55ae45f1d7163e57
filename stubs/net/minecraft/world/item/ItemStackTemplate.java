// Stand-in for Minecraft's ItemStackTemplate: an immutable item + count that makes fresh stacks.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Item item, int count) {
    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.flatXmap(
            id -> BuiltInRegistries.ITEM.containsKey(id)
                    ? DataResult.success(BuiltInRegistries.ITEM.getValue(id))
                    : DataResult.error(() -> "Unknown item: " + id),
            item -> DataResult.success(BuiltInRegistries.ITEM.getKey(item)));

    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count)
    ).apply(inst, ItemStackTemplate::new));

    public static final StreamCodec<FriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC.map(BuiltInRegistries.ITEM::getValue, BuiltInRegistries.ITEM::getKey),
            ItemStackTemplate::item,
            ByteBufCodecs.VAR_INT,
            ItemStackTemplate::count,
            ItemStackTemplate::new);

    public static ItemStackTemplate of(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount());
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
