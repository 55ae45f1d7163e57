/*
 * Registers a slot accessor serializer with REI so that AppEngSlotAccessor instances can be
 * written to NBT and rebuilt from it. Only the slot's index in the menu is stored, under the key
 * "Slot".
 */
package net.galtatec.repae2bridge.compat.rei;

import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessorRegistry;
import me.shedaniel.rei.forge.REIPluginCommon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

@REIPluginCommon
public class RepAE2BridgeReiCommonPlugin implements REICommonPlugin {
    private static final Identifier APPENG_SLOT_ID =
        Identifier.fromNamespaceAndPath("rep_ae2_bridge", "appeng_slot");

    @Override
    public void registerSlotAccessors(SlotAccessorRegistry registry) {
        // The predicate limits this serializer to AppEngSlotAccessor instances, so save should
        // only receive those; any other type that reaches it throws.
        registry.register(
            APPENG_SLOT_ID,
            accessor -> accessor instanceof AppEngSlotAccessor,
            new SlotAccessorRegistry.Serializer() {
                @Override
                public SlotAccessor read(AbstractContainerMenu menu, Player player, CompoundTag tag) {
                    // Rebuilds the accessor from the same menu's slot list using the saved index;
                    // a tag without "Slot" reads as index 0.
                    int index = tag.getIntOr("Slot", 0);
                    return new AppEngSlotAccessor(menu.slots.get(index));
                }

                @Override
                public CompoundTag save(AbstractContainerMenu menu, Player player, SlotAccessor accessor) {
                    if (accessor instanceof AppEngSlotAccessor appEngAccessor) {
                        CompoundTag tag = new CompoundTag();
                        tag.putInt("Slot", appEngAccessor.getSlot().index);
                        return tag;
                    }
                    throw new IllegalArgumentException("Expected AppEngSlotAccessor");
                }
            }
        );
    }
}
