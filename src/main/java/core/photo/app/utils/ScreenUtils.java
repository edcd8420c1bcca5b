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

    /**
     * Width of one swatch of a colour grid (48 dp).
     */
    public static int getItemWidth() {
        return Math.round(48 * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Height of the sticker pages (a quarter of the screen).
     */
    public static int getPagerHeight() {
        return screenHeight / 4;
    }

    /**
     * Height of the sticker packs' strip (56 dp).
     */
    public static int getHeaderHeight() {
        return Math.round(56 * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Height of the sticker grid of one page.
     */
    public static int getListHeight() {
        return getPagerHeight();
    }
}
