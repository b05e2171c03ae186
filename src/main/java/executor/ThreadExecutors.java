package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two shared executors: one that posts to the main (UI) looper and one background pool for work
 * that must not block the UI thread.
 */
public class ThreadExecutors {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posted even from the main thread, so the command runs after the caller's work (a
            // page switch posted from onCreateView runs after the view state is restored).
            mainHandler.post(command);
        }
    };
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    public static Executor onMainThread() {
        return mainExecutor;
    }

    public static Executor onBackgroundThread() {
        return backgroundExecutor;
    }
}
