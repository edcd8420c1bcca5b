package app.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion editor's lasso view. It shows the photo at its own size; the user draws a path that
 * closes when the finger lifts. The enclosed part is then repeated imageCount times to its left as
 * a fading trail, the nearest copy whole.
 */
public class DrawView extends View {

    public Bitmap bitmap;
    public DrawListener listener;
    public final Path path = new Path();
    public final ArrayList<PointF> points = new ArrayList<>();
    public final RectF bounds = new RectF();
    public Bitmap croppedBitmap;
    public int imageCount = 5;
    public final Paint linePaint = new Paint();

    public DrawView(Context context, Bitmap bitmap, DrawListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.WHITE);
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
        invalidate();
    }

    /** Whether a closed lasso holds a part of the photo. */
    public boolean hasDrawing() {
        return croppedBitmap != null;
    }

    public void reset() {
        path.reset();
        points.clear();
        bounds.setEmpty();
        croppedBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                path.moveTo(x, y);
                points.add(new PointF(x, y));
                if (listener != null) {
                    listener.onDrawStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_UP:
                path.close();
                path.computeBounds(bounds, true);
                bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (points.size() >= 3 && bounds.width() >= 1 && bounds.height() >= 1) {
                    croppedBitmap = cropPath();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** The photo inside the lasso, cut to the lasso's bounds and transparent outside it. */
    private Bitmap cropPath() {
        int left = getBoundLeft();
        int top = getBoundTop();
        Bitmap out = Bitmap.createBitmap((int) Math.ceil(bounds.right) - left, (int) Math.ceil(bounds.bottom) - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-left, -top);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /** Replaces the enclosed part, e.g. by its refined cut-out, at the same bounds. */
    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
        invalidate();
    }

    public int getBoundLeft() {
        return (int) bounds.left;
    }

    public int getBoundTop() {
        return (int) bounds.top;
    }

    /** The lasso's points in whole pixels. */
    public List<Point> getPointsList() {
        ArrayList<Point> list = new ArrayList<>();
        for (PointF point : points) {
            list.add(new Point(Math.round(point.x), Math.round(point.y)));
        }
        return list;
    }

    /** The lasso's points as drawn. */
    public ArrayList<PointF> getListPoint() {
        return new ArrayList<>(points);
    }

    /** The photo with the trail of the enclosed part. */
    public Bitmap getResultBitmap() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawTrail(new Canvas(out));
        return out;
    }

    /**
     * imageCount copies of the enclosed part, one part's width apart to the left; the farther a
     * copy, the fainter.
     */
    private void drawTrail(Canvas canvas) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        for (int i = imageCount - 1; i >= 0; i--) {
            paint.setAlpha(255 * (imageCount - i) / imageCount);
            canvas.drawBitmap(croppedBitmap, getBoundLeft() - i * croppedBitmap.getWidth(), getBoundTop(), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (croppedBitmap != null) {
            drawTrail(canvas);
        } else {
            canvas.drawPath(path, linePaint);
        }
    }

    public interface DrawListener {
        void onDrawStarted();
    }
}
