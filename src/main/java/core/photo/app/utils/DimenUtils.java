package core.photo.app.utils;

import android.content.Context;

/** Size conversions. */
public class DimenUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
