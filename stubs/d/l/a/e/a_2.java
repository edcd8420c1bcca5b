// Stand-in for the photo-filter pack's Filter, under the shortened names the app calls: a(name) is
// setName, a(subFilter) addSubFilter, a(bitmap) processFilter, which changes the bitmap it is given,
// each sub-filter in turn, and returns it.
package d.l.a.e;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public String name;
    public final List<SubFilter> subFilters = new ArrayList<>();

    public void a(String name) {
        this.name = name;
    }

    public void a(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    public Bitmap a(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (SubFilter subFilter : subFilters) {
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                int[] rgb = {(c >> 16) & 255, (c >> 8) & 255, c & 255};
                subFilter.process(rgb);
                pixels[i] = (c & 0xFF000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
