package com.quatenix.bysq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The host's part in tests: runs the main looper until a background reply has been handled. */
public class Hosts {
    /**
     * This polls for up to 10 s, idling the main looper so posted replies run; the sleep gives the
     * background request time to finish.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no reply within 10 s");
        }
    }
}
