/*
 * Counts per thread how many guard scopes are open, and isRealIo reports whether the count is
 * positive. Each open should be paired with a close of the returned Scope, for example with
 * try-with-resources, because nested opens stack.
 */
package net.galtatec.repae2bridge.ae2.matter;

/**
 * Thread-local guard: while open, matter handler calls belong to real I/O.
 */
public final class MatterIoGuard {
    private MatterIoGuard() {}

    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public static boolean isRealIo() {
        return DEPTH.get() > 0;
    }

    public static Scope open() {
        DEPTH.set(DEPTH.get() + 1);
        return Scope.INSTANCE;
    }

    public enum Scope implements AutoCloseable {
        INSTANCE;

        @Override
        public void close() {
            // A count that drops to zero or below removes the thread's entry, so an unmatched
            // close leaves the count at 0 instead of negative.
            int d = DEPTH.get() - 1;
            if (d <= 0) {
                DEPTH.remove();
            } else {
                DEPTH.set(d);
            }
        }
    }
}
