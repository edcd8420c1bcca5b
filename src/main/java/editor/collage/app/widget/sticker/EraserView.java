/*
 * Edits a copy of a sticker bitmap: original keeps the untouched pixels, and result is the mutable
 * bitmap that strokes change and onDraw shows. toView fits result into the view, centred, then
 * adds the pan matrix. Touches are mapped back through its inverse into bitmap coordinates and
 * gathered into a path, which commitStroke draws onto result when the finger lifts. Each commit
 * pushes a snapshot for undo, and notifyStages tells the listener which of undo and redo are
 * possible.
 */
package editor.collage.app.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.editor.core.widget.sticker.StickerView;

/**
 * Erases parts of a sticker: the sticker's bitmap fitted to the view; a finger erases (mode 2)
 * or paints the original back (mode 3) with the brush size and hardness, or moves the picture
 * (mode 4). Every stroke can be undone and redone.
 */
public class EraserView extends View {
    public interface UndoRedoStageListener {
        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();
    }

    /**
     * Only MODE_ERASE and MODE_ZOOM are tested by value; any other mode strokes with the original.
     */
    public static final int MODE_ERASE = 2;
    public static final int MODE_REDRAW = 3;
    public static final int MODE_ZOOM = 4;
    public Bitmap original;
    public Bitmap result;
    public Canvas resultCanvas;
    public int bitmapAlpha = 255;
    public int sizeEraser = 50;
    public int hardness = 50;
    public int mode = MODE_ERASE;
    public UndoRedoStageListener listener;
    public ArrayList<Bitmap> undoStack = new ArrayList<>();
    public ArrayList<Bitmap> redoStack = new ArrayList<>();
    public Matrix pan = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    private final Path stroke = new Path();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float lastX;
    private float lastY;

    public EraserView(Context context, StickerView sticker) {
        super(context);
        // Strokes land only on these ARGB_8888 copies; result is mutable so that a Canvas can wrap
        // it.
        original = sticker.stickerBitmap.copy(Bitmap.Config.ARGB_8888, false);
        result = sticker.stickerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public void setUndoRedoStageChangeListener(UndoRedoStageListener listener) {
        this.listener = listener;
    }

    public void setSizeEraser(int size) {
        sizeEraser = size;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private Matrix toView() {
        // For a 1000 x 800 view and a 500 x 500 bitmap, scale is min(2, 1.6) = 1.6, so the picture
        // is 800 x 800 and is offset 100 px across and 0 down before the pan is added.
        float scale = Math.min((float) getWidth() / result.getWidth(), (float) getHeight() / result.getHeight());
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((getWidth() - result.getWidth() * scale) / 2, (getHeight() - result.getHeight() * scale) / 2);
        viewMatrix.postConcat(pan);
        return viewMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(result, toView(), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (mode == MODE_ZOOM) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // lastX and lastY are stored on every event, so the first move measures from the
                // touch-down point.
                pan.postTranslate(x - lastX, y - lastY);
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
        // The inverse puts the stroke in bitmap coordinates, so it hits the same pixels whatever
        // the fit and pan.
        Matrix inverse = new Matrix();
        toView().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke.reset();
                stroke.moveTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                // The tiny extra segment gives a tap without movement some length, so it still
                // marks a round dot.
                stroke.lineTo(p[0] + 0.1F, p[1]);
                commitStroke();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Applies the stroke to the bitmap and records the previous state for undo.
     */
    public void commitStroke() {
        // The snapshot is taken before drawing, so undo returns to the state before this stroke; a
        // new stroke discards the redo history.
        undoStack.add(result.copy(Bitmap.Config.ARGB_8888, false));
        redoStack.clear();
        brush.setStrokeWidth(Math.max(1, sizeEraser));
        // Softness grows as hardness falls: size 50 with hardness 50 gives 50 * 50 / 200 = 12.5 px
        // of blur, while hardness 100 gives 0 and drops the mask filter for a hard edge.
        float soft = sizeEraser * (100 - hardness) / 200.0F;
        brush.setMaskFilter(soft > 0 ? new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL) : null);
        if (mode == MODE_ERASE) {
            brush.setShader(null);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            brush.setXfermode(null);
            // The shader samples original in bitmap coordinates, the same space as the path, so
            // the stroke paints back the original pixels at those spots.
            brush.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        resultCanvas.drawPath(stroke, brush);
        stroke.reset();
        invalidate();
        notifyStages();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // The current bitmap moves to the other stack, and setResult works on a mutable copy
            // of the popped one, so the stacked snapshot itself is not drawn on.
            redoStack.add(result);
            setResult(undoStack.remove(undoStack.size() - 1));
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.add(result);
            setResult(redoStack.remove(redoStack.size() - 1));
        }
    }

    private void setResult(Bitmap bitmap) {
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        invalidate();
        notifyStages();
    }

    private void notifyStages() {
        if (listener == null) {
            return;
        }
        if (undoStack.isEmpty()) {
            listener.onUndoDisabled();
        } else {
            listener.onUndoEnabled();
        }
        if (redoStack.isEmpty()) {
            listener.onRedoDisabled();
        } else {
            listener.onRedoEnabled();
        }
    }

    /**
     * The sticker bitmap as edited so far.
     */
    public Bitmap getSourceBitmap() {
        return result;
    }

    /**
     * Empties both histories without telling the listener.
     */
    public void cleanUp() {
        undoStack.clear();
        redoStack.clear();
    }
}
