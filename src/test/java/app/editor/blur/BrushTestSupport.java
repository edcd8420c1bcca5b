package app.editor.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** Pictures and finger strokes for the brush editors' tests. */
public class BrushTestSupport {

    /** A w x h picture of one colour with a rectangle of another. */
    public static Bitmap picture(int w, int h, int color, int rectColor, int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(rectColor);
        new Canvas(bitmap).drawRect(left, top, right, bottom, paint);
        return bitmap;
    }

    /** A finger stroke through the given points (x, y pairs) of the picture shown under matrix. */
    public static void stroke(View view, Matrix matrix, float... points) {
        float[] mapped = points.clone();
        if (matrix != null) {
            matrix.mapPoints(mapped);
        }
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < mapped.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, mapped[i], mapped[i + 1], 0));
        }
        int last = mapped.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + last + 1, MotionEvent.ACTION_UP, mapped[last], mapped[last + 1], 0));
        ShadowLooper.idleMainLooper();
    }
}
