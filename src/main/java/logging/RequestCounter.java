/*
 * Hands out increasing request numbers from one counter shared by all instances.
 */
package logging;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCounter extends TaggedBase {

    /**
     * Static and atomic, so concurrent callers each get a distinct number.
     */
    protected static AtomicInteger callCount = new AtomicInteger(0);

    public RequestCounter(boolean enabled) {
        super(enabled);
    }

    public RequestCounter(boolean enabled, String tag) {
        super(enabled, tag);
    }

    public int incrementAndGetCallCount() {
        return callCount.incrementAndGet();
    }
}
