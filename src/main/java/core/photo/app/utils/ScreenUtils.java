package core.photo.app.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

/** The screen size in pixels; a screen shown without the status bar. */
public class ScreenUtils {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static void applyFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
