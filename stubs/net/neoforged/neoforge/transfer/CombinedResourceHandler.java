// Stand-in for NeoForge's CombinedResourceHandler: several handlers' slots seen as one list, in order.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class CombinedResourceHandler<T> implements ResourceHandler<T> {
    private final ResourceHandler<T>[] handlers;

    @SafeVarargs
    public CombinedResourceHandler(ResourceHandler<T>... handlers) {
        this.handlers = handlers;
    }

    /** The handler holding combined slot index, and the index within it (in at[0]). */
    private ResourceHandler<T> find(int index, int[] at) {
        int i = index;
        for (ResourceHandler<T> h : handlers) {
            if (i < h.size()) {
                at[0] = i;
                return h;
            }
            i -= h.size();
        }
        throw new IndexOutOfBoundsException("Slot " + index + " out of " + size());
    }

    @Override
    public int size() {
        int n = 0;
        for (ResourceHandler<T> h : handlers) n += h.size();
        return n;
    }

    @Override
    public T getResource(int index) {
        int[] at = new int[1];
        return find(index, at).getResource(at[0]);
    }

    @Override
    public long getAmountAsLong(int index) {
        int[] at = new int[1];
        return find(index, at).getAmountAsLong(at[0]);
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        int[] at = new int[1];
        return find(index, at).getCapacityAsLong(at[0], resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        int[] at = new int[1];
        return find(index, at).isValid(at[0], resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        int[] at = new int[1];
        return find(index, at).insert(at[0], resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        int[] at = new int[1];
        return find(index, at).extract(at[0], resource, amount, transaction);
    }

    @Override
    public int insert(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (ResourceHandler<T> h : handlers) {
            if (done >= amount) break;
            done += h.insert(resource, amount - done, transaction);
        }
        return done;
    }

    @Override
    public int extract(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (ResourceHandler<T> h : handlers) {
            if (done >= amount) break;
            done += h.extract(resource, amount - done, transaction);
        }
        return done;
    }
}
