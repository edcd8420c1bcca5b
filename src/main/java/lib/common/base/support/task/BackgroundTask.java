/*
 * Runs a subclass's doInBackground on a worker thread and hands its result back through a
 * main-looper Handler, while onPreExecute runs on whichever thread calls execute, before the work
 * is queued. Status moves from PENDING to RUNNING in execute and to FINISHED once the posted
 * callback runs. Cancel only stops onPostExecute from being called.
 */
package lib.common.base.support.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Shared by every task instance, so tasks run one at a time in the order they were submitted,
     * never in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Status status = Status.PENDING;
    /**
     * Volatile because cancel may be called from one thread while the posted callback reads the
     * flag on the main thread.
     */
    private volatile boolean cancelled;

    public enum Status { PENDING, RUNNING, FINISHED }

    public final Status getStatus() {
        return status;
    }

    /** The result is then not delivered to onPostExecute; work already running goes on. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false only once the posted callback has already run, that is, after the result
        // was delivered or dropped.
        return status != Status.FINISHED;
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            mainHandler.post(() -> {
                // Set even for a cancelled task, so getStatus still reports that a cancelled task
                // has ended.
                status = Status.FINISHED;
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }
}
