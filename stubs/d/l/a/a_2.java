// Stand-in for the photo-filter pack's FilterPack (the library is served by no registry here), under
// the shortened name the app calls: a_2.i(context) is getFilterPack(context), the pack's sixteen named
// filters, each a chain of sub-filters computed on the bitmap's pixels.
package d.l.a;

import android.content.Context;

import d.l.a.e.d.ColorOverlaySubFilter;
import d.l.a.e.d.ContrastSubFilter;
import d.l.a.e.d.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Name, brightness, contrast, saturation, then a colour overlay: depth 0-255, red, green, blue. */
    private static final Object[][] PACK = {
            {"Struck", 10, 1.3f, 0.8f, 50, 255, 0, 128},
            {"Clarendon", 0, 1.4f, 1.3f, 40, 0, 128, 255},
            {"OldMan", 20, 0.9f, 0.4f, 90, 255, 200, 120},
            {"Mars", -10, 1.2f, 1.1f, 90, 255, 80, 0},
            {"Rise", 25, 0.9f, 1.0f, 70, 255, 170, 100},
            {"April", 15, 1.1f, 1.2f, 60, 255, 120, 180},
            {"Amazon", 0, 1.2f, 1.1f, 80, 0, 200, 100},
            {"Starlit", -20, 1.3f, 0.6f, 70, 60, 60, 200},
            {"Whisper", 35, 0.7f, 0.7f, 50, 240, 240, 255},
            {"Lime", 5, 1.1f, 1.2f, 80, 180, 255, 0},
            {"Haan", 10, 1.2f, 0.9f, 60, 0, 120, 120},
            {"BlueMess", 0, 1.1f, 0.9f, 100, 0, 80, 255},
            {"Adele", 0, 1.0f, 0.0f, 0, 0, 0, 0},
            {"Cruz", 5, 1.3f, 0.2f, 50, 120, 80, 40},
            {"Metropolis", -15, 1.5f, 0.5f, 40, 90, 90, 110},
            {"Audrey", 10, 1.2f, 0.3f, 80, 255, 60, 60},
    };

    public static List<d.l.a.e.a_2> i(Context context) {
        List<d.l.a.e.a_2> filters = new ArrayList<>();
        for (Object[] row : PACK) {
            d.l.a.e.a_2 filter = new d.l.a.e.a_2();
            filter.a((String) row[0]);
            filter.a(new d.l.a.e.d.a_2((Integer) row[1]));
            filter.a(new ContrastSubFilter((Float) row[2]));
            filter.a(new SaturationSubFilter((Float) row[3]));
            filter.a(new ColorOverlaySubFilter((Integer) row[4], (Integer) row[5], (Integer) row[6], (Integer) row[7]));
            filters.add(filter);
        }
        return filters;
    }
}
