package lib.collage.app.util;

import android.util.Log;

/**
 * Stands in for the usage-analytics service, which is not rebuilt: the collage flushes it after
 * each tool tap, and the flush only logs.
 */
public class EventTracker {
    public static void flush() {
        Log.d("EventTracker", "flush");
    }
}
