package com.calridex.quotes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

class QuotesServerRule {

    static void start() throws Exception {
        try {
            // stubs/server/QuotesServer.java, in the default package
            Class.forName("QuotesServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
            // started by an earlier test
        }
    }

    /**
     * Runs the main looper until the condition holds: the answers of the server and the pictures
     * come on other threads. The clock goes a frame on after each task, since the pull-to-refresh
     * header posts itself again until its scroller, timed by that clock, is done.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int task = 0; task < 200 && !looper.isIdle(); task++) {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
