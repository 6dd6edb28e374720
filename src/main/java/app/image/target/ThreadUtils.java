/*
 * Checks that the caller runs on the main thread by comparing the current Looper with the main
 * Looper, and throws IllegalArgumentException on any other thread.
 */
package app.image.target;

import android.os.Looper;

public final class ThreadUtils {
    /** Throws when called off the main thread. */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    private ThreadUtils() {
    }
}
