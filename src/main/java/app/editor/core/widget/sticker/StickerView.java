package app.editor.core.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker placed over a photo. It fills its parent and draws its bitmap under the sticker's
 * matrix, centred on the matrix's origin. The matrix places the origin in the view and sizes the
 * sticker in the photo's pixels, so the sticker is drawn scaled by the photo's display scale
 * around its origin. One finger moves the sticker and two fingers scale it.
 */
public class StickerView extends View {

    public Bitmap stickerBitmap;
    public StickerData savedStickerData = new StickerData();
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public float lastX, lastY, lastSpan;
    public float displayScale = 1f;

    /** A sticker centred on (x, y) of its parent. */
    public StickerView(Context context, Bitmap bitmap, float x, float y) {
        super(context);
        setStickerBitmap(bitmap);
        savedStickerData.matrix.setTranslate(x, y);
    }

    public StickerData getStickerData() {
        return savedStickerData;
    }

    public Bitmap getSavedStickerBitmap() {
        return stickerBitmap;
    }

    /** Replaces the sticker's bitmap, e.g. by its erased version, keeping where it lies. */
    public void setStickerBitmap(Bitmap bitmap) {
        this.stickerBitmap = bitmap;
        savedStickerData.left = -bitmap.getWidth() / 2f;
        savedStickerData.top = -bitmap.getHeight() / 2f;
        invalidate();
    }

    /** The photo's display scale, by which the sticker is drawn larger or smaller. */
    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
        invalidate();
    }

    /** The sticker's matrix scaled by the display scale around the sticker's origin. */
    public Matrix getDrawMatrix() {
        Matrix matrix = new Matrix(savedStickerData.matrix);
        float[] origin = {0, 0};
        matrix.mapPoints(origin);
        matrix.postScale(displayScale, displayScale, origin[0], origin[1]);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(getDrawMatrix());
        canvas.drawBitmap(stickerBitmap, savedStickerData.left, savedStickerData.top, stickerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            savedStickerData.matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpan > 0) {
                savedStickerData.matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
