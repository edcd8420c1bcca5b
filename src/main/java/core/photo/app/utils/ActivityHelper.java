package core.photo.app.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * The layout of a screen on long (tall, notched) displays: the home screen lays its content into the display
 * cutout; a screen over it that needs the top edge free (the gallery) restores the default.
 */
public class ActivityHelper {
    public static void forceRefreshLongView(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    public static void restoreLongView(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
    }

    private static void setCutoutMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < 28) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        activity.getWindow().setAttributes(params);
        activity.getWindow().getDecorView().requestLayout();
    }
}
