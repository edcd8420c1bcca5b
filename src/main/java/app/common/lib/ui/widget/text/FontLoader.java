package app.common.lib.ui.widget.text;

import android.content.Context;
import android.graphics.Typeface;

/** Fonts of the app's assets. */
public class FontLoader {
    /** The font at assetPath (for example "font_text/x.ttf"), or null when it cannot be read. */
    public static Typeface getTypeface(Context context, String assetPath) {
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
