package app.editor.core.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garreza.photo.widgets.textsticker.DecorateView;

import app.collage.lib.base.common.image.BitmapHelper;

/**
 * A sticker placed over a photo. It fills its parent and draws its bitmap under the sticker's
 * matrix, centred on the matrix's origin. The matrix places the origin in the view and sizes the
 * sticker in the photo's pixels, so the sticker is drawn scaled by the photo's display scale
 * around its origin. A gesture that starts on the sticker moves it with one finger and scales it with two.
 * In the collage it is a decoration among the texts, has delete and zoom handles when selected,
 * an edit mode, and the effects its edit tools set (transparency, blur, motion blur, focal zoom).
 */
public class StickerView extends DecorateView {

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

    /**
     * The sticker as it shows, with its effects (without the frame and handles) drawn at full
     * opacity, for saving with the sticker's paint at xPos, yPos of its data: the plain bitmap when
     * it has no effect, else one larger by the effects' reach on each side.
     */
    public Bitmap getSavedStickerBitmap() {
        float w = stickerBitmap.getWidth();
        float h = stickerBitmap.getHeight();
        int margin = (int) Math.ceil(Math.max(w, h) * (motionBlurDistance / 10 + Math.max(focalZoomHorizontal, focalZoomVertical) / 200F));
        savedStickerData.xPos = savedStickerData.left - margin;
        savedStickerData.yPos = savedStickerData.top - margin;
        if (margin == 0 && effectBitmap == null) {
            return stickerBitmap;
        }
        Bitmap saved = Bitmap.createBitmap((int) w + 2 * margin, (int) h + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saved);
        canvas.translate(-savedStickerData.xPos, -savedStickerData.yPos);
        int alpha = stickerPaint.getAlpha();
        stickerPaint.setAlpha(255);
        drawEffects(canvas);
        stickerPaint.setAlpha(alpha);
        return saved;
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
        drawEffects(canvas);
        if (viewSelected) {
            float w = stickerBitmap.getWidth();
            float h = stickerBitmap.getHeight();
            canvas.drawRect(savedStickerData.left, savedStickerData.top, savedStickerData.left + w, savedStickerData.top + h, framePaint);
            if (deleteIcon != null) {
                canvas.drawBitmap(deleteIcon, savedStickerData.left - deleteIcon.getWidth() / 2f, savedStickerData.top - deleteIcon.getHeight() / 2f, null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, savedStickerData.left + w - zoomIcon.getWidth() / 2f, savedStickerData.top + h - zoomIcon.getHeight() / 2f, null);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int collage = deleteIcon == null ? 0 : collageTouch(event);
        if (collage != 0) {
            return collage > 0;
        }
        if (deleteIcon == null && event.getActionMasked() == MotionEvent.ACTION_DOWN && !onBitmap(toBitmap(event))) {
            return false; // a gesture moves the sticker it starts on: one off this sticker goes to those below
        }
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

    /**
     * Hears that this sticker became the selected one.
     */
    public interface OnStickerSelectListener {
        void onStickerSelected(StickerView sticker);
    }

    /**
     * The sticker's edit mode (its effect tools): started, finished, or a copy asked for.
     */
    public interface EditModeListener {
        void onDuplicate(Bitmap bitmap, Matrix matrix);

        void onEditFinished(StickerView sticker);

        void onEditStarted(StickerView sticker);
    }

    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public String stickerTag;
    public String stickerPath;
    public boolean viewSelected;
    public boolean editing;
    public OnStickerSelectListener selectListener;
    public EditModeListener editModeListener;
    public int blurSticker;
    public float motionBlurDistance;
    public float motionBlurAngle;
    public int focalZoomVertical;
    public int focalZoomHorizontal;
    public Bitmap effectBitmap;
    public boolean moved;
    public int touchMode;
    public long lastTapTime;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A sticker of the collage, with its delete (top left) and zoom (bottom right) handles; tag
     * and path name where it comes from.
     */
    public StickerView(Context context, Bitmap bitmap, Object unused, Bitmap deleteIcon, Bitmap zoomIcon, String tag, String path) {
        super(context);
        setStickerBitmap(bitmap);
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.stickerTag = tag;
        this.stickerPath = path;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setTextAndStickerSelectedListner(OnStickerSelectListener listener) {
        selectListener = listener;
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    /**
     * Places the sticker by a matrix from its bitmap's pixels to the view.
     */
    public void setMatix(Matrix matrix) {
        savedStickerData.matrix.set(matrix);
        savedStickerData.matrix.preTranslate(-savedStickerData.left, -savedStickerData.top);
        invalidate();
    }

    /**
     * Selects the sticker (the others are deselected through the listener); deselecting it ends
     * its edit mode.
     */
    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        if (selected && selectListener != null) {
            selectListener.onStickerSelected(this);
        }
        if (!selected && editing) {
            editing = false;
            if (editModeListener != null) {
                editModeListener.onEditFinished(this);
            }
        }
        invalidate();
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    /**
     * Hides the selection frame (while the eraser works on the sticker), staying in edit mode.
     */
    public void clearSelection() {
        viewSelected = false;
        invalidate();
    }

    /**
     * After an edit tool is done: the next tap on the sticker starts the edit mode again, while
     * its edit tools stay open.
     */
    public void disableEditing() {
        editing = false;
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Sets the effects: motion blur (distance, angle), blur and focal zoom (vertical, horizontal).
     */
    public void resetTransform(float distance, float angle, int blur, int focalVertical, int focalHorizontal) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        focalZoomVertical = focalVertical;
        focalZoomHorizontal = focalHorizontal;
        setBlurSticker(blur);
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    /**
     * Blurs the sticker by the radius (0 = sharp).
     */
    public void setBlurSticker(int blur) {
        blurSticker = blur;
        effectBitmap = blur > 0 ? new BitmapHelper().renderBitmap(getContext(), stickerBitmap, blur) : null;
        invalidate();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /**
     * A trail of fading copies, distance (in tenths of the sticker's size) along the angle (degrees).
     */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        invalidate();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /**
     * A zoom blur: fading copies growing by up to vertical / horizontal percent.
     */
    public void setFocalZoom(int vertical, int horizontal) {
        focalZoomVertical = vertical;
        focalZoomHorizontal = horizontal;
        invalidate();
    }

    /**
     * Draws the effects' copies under the sticker, then the sticker (onDraw adds the frame and
     * handles when it is selected).
     */
    public void drawEffects(Canvas canvas) {
        Bitmap shown = effectBitmap != null ? effectBitmap : stickerBitmap;
        float w = stickerBitmap.getWidth();
        float h = stickerBitmap.getHeight();
        int alpha = stickerPaint.getAlpha();
        for (int i = 4; i >= 1 && (motionBlurDistance > 0 || focalZoomVertical > 0 || focalZoomHorizontal > 0); i--) {
            canvas.save();
            double rad = Math.toRadians(motionBlurAngle);
            canvas.translate((float) (Math.cos(rad) * motionBlurDistance * w / 10 * i / 4), (float) (Math.sin(rad) * motionBlurDistance * h / 10 * i / 4));
            canvas.scale(1 + focalZoomHorizontal / 100.0F * i / 4, 1 + focalZoomVertical / 100.0F * i / 4);
            stickerPaint.setAlpha(alpha / (i + 1));
            canvas.drawBitmap(shown, null, new RectF(savedStickerData.left, savedStickerData.top, savedStickerData.left + w, savedStickerData.top + h), stickerPaint);
            canvas.restore();
        }
        stickerPaint.setAlpha(alpha);
        if (effectBitmap != null) {
            canvas.drawBitmap(effectBitmap, null, new RectF(savedStickerData.left, savedStickerData.top, savedStickerData.left + w, savedStickerData.top + h), stickerPaint);
        } else {
            canvas.drawBitmap(stickerBitmap, savedStickerData.left, savedStickerData.top, stickerPaint);
        }
    }

    /** The touch's point in the sticker bitmap's pixels. */
    private float[] toBitmap(MotionEvent event) {
        Matrix inverse = new Matrix();
        getDrawMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        return p;
    }

    /** Whether a point in the bitmap's pixels lies on the sticker. */
    private boolean onBitmap(float[] p) {
        return p[0] >= savedStickerData.left && p[1] >= savedStickerData.top
                && p[0] <= savedStickerData.left + stickerBitmap.getWidth() && p[1] <= savedStickerData.top + stickerBitmap.getHeight();
    }

    /**
     * The collage's touches: a touch off the sticker is left to the views below; the delete handle
     * removes it, the zoom handle scales and turns it about its centre; a tap on the selected
     * sticker starts its edit mode, and a double tap on it asks for a copy. Returns -1 when the
     * touch is not on the sticker, 1 when it is used up here, 0 when the sticker moves with it as
     * usual.
     */
    public int collageTouch(MotionEvent event) {
        float[] p = toBitmap(event);
        float w = stickerBitmap.getWidth();
        float h = stickerBitmap.getHeight();
        float grab = Math.max(24, deleteIcon.getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean wasSelected = viewSelected;
                if (viewSelected && Math.hypot(p[0] - savedStickerData.left, p[1] - savedStickerData.top) < grab) {
                    ((ViewGroup) getParent()).removeView(this);
                    return 1;
                }
                boolean onZoom = viewSelected && Math.hypot(p[0] - savedStickerData.left - w, p[1] - savedStickerData.top - h) < grab;
                if (!onZoom && !onBitmap(p)) {
                    return -1;
                }
                touchMode = onZoom ? 2 : wasSelected ? 1 : 0;
                moved = false;
                setViewSelected(true);
                return 0;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (touchMode == 2) {
                    float[] centre = {0, 0};
                    savedStickerData.matrix.mapPoints(centre);
                    float scale = (float) (Math.hypot(event.getX() - centre[0], event.getY() - centre[1]) / Math.max(1, Math.hypot(lastX - centre[0], lastY - centre[1])));
                    float turn = (float) Math.toDegrees(Math.atan2(event.getY() - centre[1], event.getX() - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    savedStickerData.matrix.postScale(scale, scale, centre[0], centre[1]);
                    savedStickerData.matrix.postRotate(turn, centre[0], centre[1]);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return 1;
                }
                return 0;
            case MotionEvent.ACTION_UP:
                // a second quick tap on the sticker asks for a copy of it
                if (!moved && touchMode == 1 && editModeListener != null
                        && event.getEventTime() - lastTapTime < android.view.ViewConfiguration.getDoubleTapTimeout()) {
                    Matrix copy = new Matrix(savedStickerData.matrix);
                    copy.preTranslate(savedStickerData.left, savedStickerData.top);
                    editModeListener.onDuplicate(stickerBitmap, copy);
                }
                lastTapTime = moved ? 0 : event.getEventTime();
                if (!moved && touchMode == 1 && !editing) {
                    editing = true;
                    if (editModeListener != null) {
                        editModeListener.onEditStarted(this);
                    }
                }
                return 0;
            default:
                return 0;
        }
    }
}
