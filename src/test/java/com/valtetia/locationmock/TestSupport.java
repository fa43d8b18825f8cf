/*
 * Polls a condition while running the main looper's queued tasks, so replies posted back to the
 * main thread get delivered, and fails after about ten seconds.
 */
package com.valtetia.locationmock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that answers on the main thread from another thread (HTTP calls, posted callbacks). */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first lets a posted callback run before the condition is read; in a paused
            // looper the condition could otherwise never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // Sleeps 20 ms so a reply on another thread can arrive; an interruption becomes a
                // test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
