package app.editor.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import beautyroom.light.spiral.photo.editor2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The effect tool's art: light overlays and textures (index 0 is none), each texture's blend mode,
 * and the thumbnails made of them.
 */
public class EffectLibrary {
    public static final int MODE_SCREEN = 0;
    public static final int MODE_MULTIPLY = 1;
    public static final int MODE_OVERLAY = 2;

    /** Without it, items past an adapter's free limit are not applied. */
    public static boolean fastMode;
    public static int[] overlayResources = {R.drawable.no_pattern_frame, R.drawable.overlay_warm,
            R.drawable.overlay_veil, R.drawable.overlay_blue};
    public static int[] textureResources = {R.drawable.no_pattern_frame, R.drawable.texture_paper,
            R.drawable.texture_grain, R.drawable.texture_haze};
    public static int[] blendModes = {MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN};

    /** Thumbnails by drawable, shared by the tool's lists. */
    public static final Map<Integer, Bitmap> previews = new HashMap<>();

    public static Map<Integer, Bitmap> createPreviews(Activity activity) {
        return previews;
    }

    public static void clearCache(Context context) {
        previews.clear();
    }

    /** The heap still free, in bytes. */
    public static long getMemoryScore() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public interface OnDoneListener {
        void onDone();
    }

    public interface OnResultListener {
        void onResult();
    }

    public interface OnLoadedListener {
        void onLoaded();
    }
}
