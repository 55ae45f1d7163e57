// Stand-in for Replication's TransferUtil: item insertion into a NeoForge resource handler.
package com.buuz135.replication.util;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class TransferUtil {

    /** Inserts the stack (kept unless simulating) and returns what did not fit. */
    public static ItemStack insertItem(ResourceHandler<ItemResource> handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        int inserted;
        try (Transaction transaction = Transaction.open(null)) {
            inserted = handler.insert(ItemResource.of(stack), stack.getCount(), transaction);
            if (!simulate) {
                transaction.commit();
            }
        }
        return inserted >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - inserted);
    }
}
