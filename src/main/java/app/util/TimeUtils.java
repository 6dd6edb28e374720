/*
 * Measures elapsed time: elapsedMillis subtracts the start from elapsedRealtimeNanos and scales by
 * 1e-6, so 2,500,000 ns gives 2.5 ms.
 */
package app.util;

import android.os.SystemClock;

public final class TimeUtils {
    public static final double NANO_TO_MILLI = (1.0d / Math.pow(10.0d, 6.0d));
    public static final int ZERO = 0;

    public static double elapsedMillis(long startNanos) {
        return (SystemClock.elapsedRealtimeNanos() - startNanos) * NANO_TO_MILLI;
    }
}
