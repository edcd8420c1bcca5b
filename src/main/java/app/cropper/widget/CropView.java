/*
 * The view draws in bitmap coordinates by scaling the canvas, and onTouchEvent divides touches by
 * the same scale, so frame always stays in bitmap pixel space. setMode resets the frame to a
 * centred preset, touches then move or resize it inside the bitmap, and the get*Pos methods round
 * its edges for the caller that does the crop. The view's size is fixed at construction from the
 * fitted bitmap.
 */
package app.cropper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in maxWidth x maxHeight with a crop frame. Dragging inside the frame
 * moves it, dragging near its bottom right corner resizes it. Mode 0 is free; modes 1-10 keep the
 * ratio 1:1, 2:1, 1:2, 3:2, 2:3, 4:3, 3:4, 4:5, 16:9 or 9:16. The frame is reported in bitmap pixels.
 */
public class CropView extends View {
    /**
     * Width:height pairs indexed by mode; entry 0 stands for free mode and is never used in a
     * division.
     */
    private static final float[][] RATIOS = {{0, 0}, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {16, 9}, {9, 16}};
    public Bitmap bitmap;
    public String outputPath;
    public float scale;
    public int mode;
    /**
     * The crop frame in bitmap pixels.
     */
    public RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int viewWidth;
    private final int viewHeight;
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropView(Context context, String outputPath, int maxWidth, int maxHeight, Bitmap bitmap, int unused) {
        super(context);
        this.outputPath = outputPath;
        this.bitmap = bitmap;
        // Uses the smaller of the two fit factors so the whole bitmap fits; for example, 2000x1000
        // into 1000x1000 gives 0.5 and a 1000x500 view.
        scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        viewWidth = Math.round(bitmap.getWidth() * scale);
        viewHeight = Math.round(bitmap.getHeight() * scale);
        // The frame starts as the whole bitmap, with no ratio applied until setMode is called.
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Picks the ratio preset; the frame becomes the largest centred one with that ratio.
     */
    public void setMode(int mode) {
        this.mode = mode;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (mode > 0) {
            // Float width over height; for example, mode 9 gives 16/9.
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            // If the bitmap is wider than the ratio, the full height is kept and the width is cut;
            // otherwise the width is kept and the height is cut. For example, 1000x1000 in mode 2
            // keeps w=1000 and h=500, giving the frame 0,250 to 1000,750.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        frame.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    /**
     * These four getters round the frame to whole bitmap pixels for cropping.
     */
    public int getLeftPos() {
        return Math.round(frame.left);
    }

    public int getTopPos() {
        return Math.round(frame.top);
    }

    public int getRightPos() {
        return Math.round(frame.right);
    }

    public int getBottomPos() {
        return Math.round(frame.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        // Semi-transparent black covers the four bands outside the frame, so the frame area itself
        // stays undimmed.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, bitmap.getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, bitmap.getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is divided by scale so the border stays 2 screen pixels wide on the
        // scaled canvas.
        paint.setStrokeWidth(2 / scale);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts the touch point to bitmap pixels to match frame.
        float x = event.getX() / scale;
        float y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The frame is resized only when the press lands within 48 screen pixels of its
                // bottom right corner; any other press drags it.
                resizing = Math.hypot(x - frame.right, y - frame.bottom) < 48 / scale;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from lastX/lastY, which are saved after every event,
                // including ACTION_DOWN, so the first move counts from the press.
                float dx = x - lastX;
                float dy = y - lastY;
                if (resizing) {
                    // Width is clamped between 16 and the room left before the bitmap's right
                    // edge; height is clamped the same way against the bottom edge.
                    float w = Math.max(16, Math.min(bitmap.getWidth() - frame.left, frame.width() + dx));
                    float h = Math.max(16, Math.min(bitmap.getHeight() - frame.top, frame.height() + dy));
                    if (mode > 0) {
                        float ratio = RATIOS[mode][0] / RATIOS[mode][1];
                        // With a ratio, the height is cut to fit the width and the width is then
                        // recomputed from it, keeping the ratio within the clamps; for example,
                        // 4:3 with w=400 and h=500 gives h=300 and w=400.
                        h = Math.min(h, w / ratio);
                        w = h * ratio;
                    }
                    frame.right = frame.left + w;
                    frame.bottom = frame.top + h;
                } else {
                    // The move is clamped so no edge crosses the bitmap border, and the frame
                    // keeps its size.
                    dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
