// Stand-in of the platform: a handle on the running transaction; closing the outermost one ends it.
package kd.bos.db.tx;

public class TXHandle {
    private boolean closed;

    TXHandle() {
    }

    /** What the store changed inside the transaction is undone when it ends. */
    public void markRollback() {
        TX.rollback = true;
    }

    public void close() {
        if (!closed) {
            closed = true;
            TX.end();
        }
    }
}
