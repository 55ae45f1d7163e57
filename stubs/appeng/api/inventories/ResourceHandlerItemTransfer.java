// Stand-in for AE2's adapter that moves items into a NeoForge item ResourceHandler.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Commits each insert at once in its own root transaction and returns the part that did not fit.
 */
final class ResourceHandlerItemTransfer implements ItemTransfer {
    private final ResourceHandler<ItemResource> handler;

    ResourceHandlerItemTransfer(ResourceHandler<ItemResource> handler) {
        this.handler = handler;
    }

    @Override
    public ItemStack addItems(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int inserted;
        try (Transaction tx = Transaction.openRoot()) {
            inserted = handler.insert(ItemResource.of(stack), stack.getCount(), tx);
            tx.commit();
        }
        return inserted >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - inserted);
    }
}
