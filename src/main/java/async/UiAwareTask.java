package async;

import android.os.Handler;
import android.os.Looper;

/**
 * A task for a background executor: doWork() runs on the executing thread, then its result is
 * handed to thenDoUiRelatedWork() on the main thread.
 */
public abstract class UiAwareTask<T> implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract T doWork();

    protected abstract void thenDoUiRelatedWork(T result);

    @Override
    public final void run() {
        final T result = doWork();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                thenDoUiRelatedWork(result);
            }
        });
    }
}
