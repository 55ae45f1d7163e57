/*
 * Gives a replicator a one-slot item handler that hands whatever lands in the slot straight to the
 * owning cable part.
 */
package net.galtatec.repae2bridge.parts;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

/**
 * Buffered single-item sink: onContentsChanged calls cable.receiveItemFromReplicator and clears
 * the buffer if the item was accepted.
 */
public final class CableBridgeAe2ItemSink extends ItemStacksResourceHandler {
    private final CableRepAe2BridgePart cable;

    CableBridgeAe2ItemSink(CableRepAe2BridgePart cable) {
        super(1);
        this.cable = cable;
    }

    @Override
    protected void onContentsChanged(int index, ItemStack previousContents) {
        // A slot that has just been emptied has nothing to forward.
        ItemStack s = stacks.get(index);
        if (s.isEmpty()) {
            return;
        }
        // The cable receives a copy of the buffered stack; if it refuses, the item stays in the
        // slot.
        ItemStack copy = s.copy();
        if (cable.receiveItemFromReplicator(copy)) {
            set(index, ItemResource.EMPTY, 0);
        }
    }
}
