/*
 * A synchronized FIFO of objects. dequeue waits on the monitor while the list is empty, and
 * enqueue adds an item and wakes all waiters. While open is false, dequeue returns null and
 * enqueue adds a null entry instead of the value.
 */
package app.util;

import java.util.List;
import java.util.Vector;

public class BlockingQueue2 implements Cloneable {

    List items = new Vector();
    boolean open = true;

    public BlockingQueue2() {
    }

    @Override
    public synchronized Object clone() {
        try {
            // Object.clone is shallow, so the copy shares the same items list.
            return (BlockingQueue2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public synchronized Object dequeue() throws InterruptedException {
        int count = items.size();
        if (open == false) return null;
        // Waits once rather than in a loop, so a woken caller that finds the list empty returns
        // null.
        if (count == 0) wait();
        Object loc = null;
        if (items != null && items.size() > 0)
            loc = items.remove(0);
        return loc;
    }

    public synchronized void enqueue(Object value) {
        if (open == false) {
            if (items != null)
                items.add(null);
        } else {
            items.add(value);
        }
        notifyAll();
    }
}
