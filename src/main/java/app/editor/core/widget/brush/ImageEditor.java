package app.editor.core.widget.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

import app.editor.util.BitmapUtils;
import app.editor.util.DisplayUtils;

/**
 * The brush view of the brush editors. A layer lies over the photo and shows through a mask that
 * the brush paints:
 * - (photo, true): the layer is a blurred copy, so brushing blurs the photo;
 * - (photo, false): colour splash, the photo shows grey and the layer is its colours;
 * - (photo, overlay): the overlay is the layer and starts whole, so brushing erases it.
 * Restore paints the other way; each stroke can be undone. Mode 2 inverts the mask.
 */
public class ImageEditor extends View {

    public static final int MAX_UNDO = 10;

    public Bitmap photo;
    public Bitmap layer;
    public Bitmap mask;
    public Canvas maskCanvas;
    public boolean blurMode;
    public boolean eraser;
    public boolean restore;
    public boolean zoom;
    public int mode = 1;
    public int strokeWidth = 50;
    public int hardness = 50;
    public int blurStrength = 10;
    public float scale = 1f;
    public float translateX;
    public float translateY;
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    public OnUndoStateListener undoStateListener;
    public float lastX, lastY, lastSpan;

    public ImageEditor(Context context, Bitmap photo, boolean blur) {
        super(context);
        this.blurMode = blur;
        if (blur) {
            this.photo = photo;
            this.layer = BitmapUtils.blur(photo, blurStrength);
        } else {
            this.photo = grey(photo);
            this.layer = photo;
        }
        this.mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(mask);
    }

    public ImageEditor(Context context, Bitmap photo, Bitmap overlay) {
        super(context);
        this.photo = photo;
        this.layer = overlay;
        this.eraser = true;
        this.mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(mask);
        this.maskCanvas.drawColor(Color.BLACK);
    }

    private static Bitmap grey(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    public void setTranslate(float x) {
        this.translateX = x;
        updateMatrix();
    }

    public void setCavasMatrix(float y) {
        this.translateY = y;
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    /** Hardness of the brush edge, 0 (most feathered) to 100 (hard). */
    public void setBlurRadius(int radius) {
        this.hardness = radius;
    }

    /** Blur strength of the blur mode's layer. */
    public void setBlurBitmap(int value) {
        if (blurMode) {
            this.blurStrength = value;
            this.layer = BitmapUtils.blur(photo, value);
            invalidate();
        }
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStateZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setOnUndoStateListener(OnUndoStateListener listener) {
        this.undoStateListener = listener;
    }

    public View.OnClickListener getOnUndoClick() {
        return v -> undo();
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (!undoStack.isEmpty()) {
            Bitmap previous = undoStack.pop();
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            maskCanvas.drawBitmap(previous, 0, 0, null);
            previous.recycle();
            notifyUndoState();
            invalidate();
        }
    }

    /** Whether a stroke is left that undo could take back. */
    public boolean hasChanges() {
        return !undoStack.isEmpty();
    }

    private void notifyUndoState() {
        if (undoStateListener != null) {
            undoStateListener.onUndoStateChanged(!undoStack.isEmpty());
        }
    }

    /** The edited picture: the photo with the layer where the mask shows it. */
    public Bitmap getOriginalBitmap() {
        Bitmap out = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(photo, 0, 0, null);
        drawLayer(canvas);
        return out;
    }

    /** The layer alone, transparent where the mask hides it. */
    public Bitmap getMaskBitmap() {
        Bitmap out = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayer(new Canvas(out));
        return out;
    }

    private void drawLayer(Canvas canvas) {
        int count = canvas.saveLayer(0, 0, photo.getWidth(), photo.getHeight(), null);
        canvas.drawBitmap(layer, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode == 2 ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(photo, 0, 0, null);
        drawLayer(canvas);
        canvas.restore();
    }

    private Paint createBrushPaint() {
        float width = strokeWidth / DisplayUtils.getScale(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        float feather = width / 2f * (100 - hardness) / 100f;
        if (feather > 0) {
            paint.setMaskFilter(new BlurMaskFilter(feather, BlurMaskFilter.Blur.NORMAL));
        }
        // Brushing shows the layer in the blur and splash modes and hides it in the overlay modes;
        // restore does the other.
        if (eraser != restore) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom) {
            return zoomTouch(event);
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                undoStack.push(mask.copy(Bitmap.Config.ARGB_8888, false));
                if (undoStack.size() > MAX_UNDO) {
                    undoStack.removeLast().recycle();
                }
                path.reset();
                path.moveTo(point[0], point[1]);
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                notifyUndoState();
                break;
            default:
                return true;
        }
        // The stroke so far is drawn again over the mask as it was before the stroke, so that
        // feathered edges do not pile up.
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(undoStack.peek(), 0, 0, null);
        maskCanvas.drawPath(path, createBrushPaint());
        invalidate();
        return true;
    }

    /** One finger moves the picture, two fingers scale it around their middle. */
    private boolean zoomTouch(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    /** Frees the editor's own buffers. */
    public void release() {
        while (!undoStack.isEmpty()) {
            undoStack.pop().recycle();
        }
        mask.recycle();
    }

    public interface OnUndoStateListener {
        void onUndoStateChanged(boolean canUndo);
    }
}
