// Stand-in for uCrop's UCrop (an image-cropping library that no registry here serves), under the shortened name
// the app calls: of(source, destination) is a(Uri, Uri), withOptions is a(a_2), start(activity) is a(Activity).
// start opens CropActivity, a plain crop screen, for request 69 (REQUEST_CROP).
package d.k.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class i_2 {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "d.k.a.InputUri";
    static final String EXTRA_OUTPUT = "d.k.a.OutputUri";
    static final String EXTRA_BAR_COLOR = "d.k.a.BarColor";

    /** uCrop's Options: a(int) sets the colour of the crop screen's bar. */
    public static class a_2 {
        private int barColor = 0xFF000000;

        public void a(int color) {
            barColor = color;
        }
    }

    private final Uri source;
    private final Uri destination;
    private a_2 options = new a_2();

    private i_2(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static i_2 a(Uri source, Uri destination) {
        return new i_2(source, destination);
    }

    public i_2 a(a_2 options) {
        this.options = options;
        return this;
    }

    public void a(Activity activity) {
        Intent intent = new Intent(activity, CropActivity.class)
                .putExtra(EXTRA_INPUT, source)
                .putExtra(EXTRA_OUTPUT, destination)
                .putExtra(EXTRA_BAR_COLOR, options.barColor);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
