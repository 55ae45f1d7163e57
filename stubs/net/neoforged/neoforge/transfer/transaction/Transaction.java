// Stand-in for NeoForge's Transaction: changes apply at once and are rolled back unless the transaction commits.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

    private final Transaction parent;
    private final int depth;
    private final List<Runnable> undo = new ArrayList<>();
    private final Map<Object, Runnable> rootCommit = new LinkedHashMap<>();
    private boolean open = true;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    /** Opens the outermost transaction; none may be open on this thread. */
    public static Transaction openRoot() {
        if (CURRENT.get() != null) {
            throw new IllegalStateException("A transaction is already open");
        }
        Transaction t = new Transaction(null);
        CURRENT.set(t);
        return t;
    }

    /** Opens a transaction nested in parent (the innermost open one), or a root one if parent is null. */
    public static Transaction open(TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        if (parent != CURRENT.get()) {
            throw new IllegalStateException("A nested transaction must be opened from the innermost open one");
        }
        Transaction t = new Transaction((Transaction) parent);
        CURRENT.set(t);
        return t;
    }

    @Override
    public void addUndo(Runnable action) {
        checkOpen();
        undo.add(action);
    }

    @Override
    public void addRootCommit(Object key, Runnable action) {
        checkOpen();
        rootCommit.putIfAbsent(key, action);
    }

    @Override
    public int depth() {
        return depth;
    }

    /** Keeps the changes: a nested transaction hands them to its parent, a root one runs the commit actions. */
    public void commit() {
        checkOpen();
        open = false;
        CURRENT.set(parent);
        if (parent != null) {
            parent.undo.addAll(undo);
            for (Map.Entry<Object, Runnable> e : rootCommit.entrySet()) {
                parent.rootCommit.putIfAbsent(e.getKey(), e.getValue());
            }
        } else {
            for (Runnable r : rootCommit.values()) {
                r.run();
            }
        }
    }

    /** Aborts the transaction if it was not committed: undoes its changes, newest first. */
    @Override
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        CURRENT.set(parent);
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
    }

    private void checkOpen() {
        if (!open) {
            throw new IllegalStateException("Transaction is closed");
        }
    }
}
