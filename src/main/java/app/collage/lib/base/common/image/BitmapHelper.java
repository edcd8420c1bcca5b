/*
 * renderBitmap does the main work. It shrinks the source, blurs a mutable copy through boxBlur and
 * swaps that copy in as the held result, recycling the previous one. The caller gets the same
 * bitmap the helper holds, so it stays usable only until the next render or release. cropCompat
 * stands apart and copies one region pixel by pixel.
 */
package app.collage.lib.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders the blurred backgrounds of the collage: a box blur (two passes each way) of a reduced
 * copy of the photo. It keeps the last result and radius until release.
 */
public class BitmapHelper {
    private static final int MAX_SIDE = 400;
    public Bitmap rendered;
    public int currentIndex;

    public Bitmap renderBitmap(Context context, Bitmap source, int radius) {
        currentIndex = radius;
        // The factor is capped at 1 so small photos are never enlarged; for example, 1600x1200
        // gives 400/1600 = 0.25, so the copy is 400x300.
        float ratio = Math.min(1.0F, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        // Each side is at least 1 pixel, so very thin images still give a valid bitmap.
        int w = Math.max(1, Math.round(source.getWidth() * ratio));
        int h = Math.max(1, Math.round(source.getHeight() * ratio));
        // The copy is mutable and ARGB_8888, which setPixels needs and which the blur's
        // per-channel unpacking assumes.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius > 0) {
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            // Repeating the horizontal and vertical box passes brings the result closer to a
            // Gaussian blur than a single pass would.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, w, h, radius, true);
                boxBlur(pixels, w, h, radius, false);
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        // The previous result is recycled only if it is a different bitmap, so a caller still
        // holding the old one must stop using it after this call.
        if (rendered != null && rendered != small && !rendered.isRecycled()) {
            rendered.recycle();
        }
        rendered = small;
        return small;
    }

    /**
     * Averages each pixel in place with up to r neighbours on each side along rows or columns; the
     * line is copied first so every average reads that line's values from before this pass.
     */
    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = px[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts the pixels actually summed; for
                // example, r=2 at i=0 sums indices 0 to 2, so n=3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                // Integer division truncates each channel's mean before the channels are packed
                // back together.
                px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Afterwards rendered is null, so the next renderBitmap has nothing to recycle.
     */
    public void release() {
        if (rendered != null && !rendered.isRecycled()) {
            rendered.recycle();
        }
        rendered = null;
    }

    /**
     * The w x h part of the bitmap at (x, y), as a new bitmap.
     */
    public static Bitmap cropCompat(Bitmap bitmap, int x, int y, int w, int h, boolean filter) {
        // Holds w*h pixels; getPixels needs the region x..x+w, y..y+h to lie inside the bitmap.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, x, y, w, h);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
