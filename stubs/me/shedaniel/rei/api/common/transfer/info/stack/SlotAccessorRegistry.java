// Stand-in for REI's SlotAccessorRegistry: how slot accessors are written into and read from a transfer packet.
package me.shedaniel.rei.api.common.transfer.info.stack;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface SlotAccessorRegistry {
    interface Serializer {
        SlotAccessor read(AbstractContainerMenu menu, Player player, CompoundTag tag);

        CompoundTag save(AbstractContainerMenu menu, Player player, SlotAccessor accessor);
    }

    void register(Identifier id, Predicate<SlotAccessor> accessorPredicate, Serializer serializer);
}
