package core.photo.app.helper;

import android.content.Context;
import android.util.Log;

/** Usage events, written to the log. */
public class AnalyticsLogger {
    public static void logEvent(Context context, String event) {
        Log.i("Analytics", context.getClass().getSimpleName() + ": " + event);
    }
}
