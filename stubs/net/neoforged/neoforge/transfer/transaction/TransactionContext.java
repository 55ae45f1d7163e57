// Stand-in for NeoForge's TransactionContext: an open transaction that changes register their undo and commit actions with.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Registers how to undo a change that was just applied; run (newest first) if the change is aborted. */
    void addUndo(Runnable undo);

    /**
     * Registers an action to run when the outermost transaction commits (e.g. a change
     * notification). Only the first action registered under an equal key is kept.
     */
    void addRootCommit(Object key, Runnable action);

    /** 0 for a root transaction, 1 for a transaction nested in it, and so on. */
    int depth();
}
