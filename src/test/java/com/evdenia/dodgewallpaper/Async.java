/*
 * Test helper that lets background work finish under Robolectric by repeatedly idling the main
 * looper until a condition holds or ten seconds pass. until is the core loop. await wraps a
 * TaskRunner-style callback call in it, which turns the callback into a returned value. drain uses
 * await to flush the TaskRunner queue with marker tasks.
 */
package com.evdenia.dodgewallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.tz.TaskRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Waits for work on other threads while running the main looper, as the app's main thread would.
 */
final class Async {

    static void until(BooleanSupplier done) {
        // A ten-second wall-clock budget, so a callback that never comes fails the test with
        // "timed out" instead of hanging it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs messages posted to the main looper, which is where the callbacks arrive.
            // Without idling, those callbacks never run and done stays false until the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause that gives worker threads time to progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts an async call and returns what its callback gets on the main looper. */
    static <R> R await(Consumer<TaskRunner.Callback<R>> call) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<R> result = new AtomicReference<>();
        // The value is stored before done is set, so once until sees done as true, result already
        // holds the delivered value rather than null.
        call.accept(value -> {
            result.set(value);
            done.set(true);
        });
        until(done::get);
        return result.get();
    }

    /** Waits until the tasks queued so far, and those they queue in turn, have run. */
    static void drain() {
        // Each round queues a no-op task returning true and waits for its callback. The second
        // round also covers work that tasks running during the first round queued behind the first
        // marker.
        for (int round = 0; round < 2; round++) {
            await(callback -> TaskRunner.instance().execute(() -> true, callback));
        }
    }
}
