/*
 * One process-wide runner serializes Callables on a single worker thread. Each result is handed to
 * the main looper, and failures are logged through the kernel's logger.
 */
package com.google.android.tz;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a background thread and posts each result to the main looper.
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();
    /**
     * There is one worker thread, so a slow task delays every task queued behind it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public interface Callback<R> {
        void onComplete(R result);
    }

    public static TaskRunner instance() {
        return INSTANCE;
    }

    public <R> void execute(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            try {
                R result = callable.call();
                // Results reach the UI thread in the order their tasks finished.
                new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(result));
            } catch (Exception e) {
                Kernel.instance().logger().error("TaskRunner", "execute:" + e.getMessage(), e);
            }
        });
    }
}
