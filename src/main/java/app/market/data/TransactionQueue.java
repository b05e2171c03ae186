/*
 * Keeps the most recent transaction records, up to 20, oldest first.
 */
package app.market.data;

import java.util.Vector;

public class TransactionQueue {
    private Integer limit;
    Vector<TransRecord> queue;

    public TransactionQueue() {
        super();
        limit = 20;
        this.queue = new Vector<TransRecord>();
    }

    public void add(TransRecord r) {
        if (queue.size() < limit) {
            queue.add(r);
        } else {
            // Dropping index 0 before adding keeps the size at the limit, so the 21st add evicts
            // the first record.
            queue.remove(0);
            queue.add(r);
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public TransRecord getLastQueueItem() {
        if (queue.size() > 0) {
            return queue.lastElement();
        }
        return null;
    }

    public Vector<TransRecord> getTransQueueStruct() {

        return queue;
    }

}
