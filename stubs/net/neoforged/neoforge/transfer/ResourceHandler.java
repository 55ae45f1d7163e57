// Stand-in for NeoForge's ResourceHandler: indexed slots of a resource with amounts, insert and extract.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    /** The resource in slot index (an empty resource when the slot is empty). */
    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to amount into slot index; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to amount of resource from slot index; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into slots that already hold the resource, then into the others, in index order. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int pass = 0; pass < 2 && done < amount; pass++) {
            for (int i = 0; i < size() && done < amount; i++) {
                boolean holds = getAmountAsLong(i) > 0 && resource.equals(getResource(i));
                if (holds == (pass == 0)) {
                    done += insert(i, resource, amount - done, transaction);
                }
            }
        }
        return done;
    }

    /** Extracts from every slot in index order. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) {
            done += extract(i, resource, amount - done, transaction);
        }
        return done;
    }
}
