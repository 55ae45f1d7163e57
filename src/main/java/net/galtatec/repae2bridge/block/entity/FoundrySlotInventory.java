/*
 * Exposes the Foundry's input item handler to AE2 as an internal inventory, forwarding size, reads
 * and direct writes to that one handler, so both views share the same slots.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.inventories.BaseInternalInventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * AE2 {@link BaseInternalInventory} adapter backed by the Foundry input
 * {@link MatterFoundryBlockEntity.FoundryItemHandler}.
 */
public class FoundrySlotInventory extends BaseInternalInventory {
    private final MatterFoundryBlockEntity.FoundryItemHandler handler;

    public FoundrySlotInventory(MatterFoundryBlockEntity.FoundryItemHandler handler) {
        this.handler = handler;
    }

    @Override
    public int size() {
        return handler.size();
    }

    @Override
    public ItemStack getStackInSlot(int slotIndex) {
        return handler.getStack(slotIndex);
    }

    @Override
    public void setItemDirect(int slotIndex, ItemStack stack) {
        // Null or empty stacks are turned into ItemStack.EMPTY before storing, so the handler is
        // never given null.
        handler.setStack(slotIndex, stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack);
    }

    /**
     * Returns the wrapped handler itself, so resource-based transfers act on the same slots as the
     * methods above.
     */
    protected ResourceHandler<ItemResource> createResourceHandler() {
        return handler;
    }
}
