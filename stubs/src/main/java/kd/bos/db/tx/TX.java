// Stand-in of the platform: transactions over the in-memory store (nested ones join the outer one).
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TX {
    static boolean rollback;
    private static int depth;
    private static Object snapshot;

    /** Joins the running transaction, or starts one. */
    public static TXHandle required() {
        if (depth++ == 0) {
            snapshot = DataStore.snapshot();
            rollback = false;
        }
        return new TXHandle();
    }

    static void end() {
        if (--depth == 0) {
            if (rollback) {
                DataStore.restore(snapshot);
            }
            snapshot = null;
            rollback = false;
        }
    }

    public static void reset() {
        depth = 0;
        snapshot = null;
        rollback = false;
    }
}
