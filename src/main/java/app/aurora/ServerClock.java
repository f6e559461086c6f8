/*
 * syncTime stores server time minus device time in milliseconds, and isTimeCorrect accepts up to
 * ten minutes either way.
 */
package app.aurora;

/**
 * Difference between the device clock and the server's Server-Timestamp (epoch seconds, like
 * App-Request-Time), used to tell the user that the device time is wrong.
 */
public class ServerClock {

    /** Ten minutes. */
    private static final long TOLERANCE_MILLIS = 10 * 60 * 1000;
    private static volatile long offsetMillis;

    public static void syncTime(long serverSeconds) {
        // The server gives 1,000 s and the device reads 1,000,500 ms, so the offset is -500 ms,
        // well within the tolerance.
        offsetMillis = serverSeconds * 1000 - System.currentTimeMillis();
    }

    /** True until the first sync. */
    public static boolean isTimeCorrect() {
        // The offset starts at 0, so this is true before any sync; exactly ten minutes still
        // counts as correct.
        return Math.abs(offsetMillis) <= TOLERANCE_MILLIS;
    }
}
