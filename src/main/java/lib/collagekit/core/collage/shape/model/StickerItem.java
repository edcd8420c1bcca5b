package lib.collagekit.core.collage.shape.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;

import photoeditor.graphics.core.model.collage.border.BorderConfig;

/**
 * One cell of a collage page: the polygon given by its corner points (layout coordinates, drawn
 * at the collage's offset and inset by the spacing) and the photo inside it, placed by matrix
 * (photo pixels to view coordinates). In free mode (scrapbook) the photo is drawn whole.
 */
public class StickerItem {
    private static final float MAX_SCALE = 8.0F;
    private static final float HANDLE_RADIUS = 40.0F;
    private static final float STEP = 10.0F;

    public PointF[] points;
    public RectF bounds = new RectF();
    public Matrix matrix = new Matrix();
    public RectF frame = new RectF();
    public float angle;
    public int[] slots;
    public int offsetX;
    public int offsetY;
    public boolean freeMode;
    public int index;
    public int borderWidth;
    public boolean mirrored;
    public int link = -1;
    public int weight = 1;
    public int width;
    public int height;
    public boolean locked;
    public float inset;
    public Bitmap bitmap;
    public Bitmap background;
    public Bitmap collage;
    public NinePatchDrawable frameDrawable;
    public Path path = new Path();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapShader shader;
    private final float[] values = new float[9];

    /**
     * A cell that mirrors the photo of cell linkTarget.
     */
    public StickerItem(PointF[] points, Bitmap bitmap, int[] slots, int offsetX, int offsetY, boolean freeMode, int index,
                       boolean flag, Bitmap background, Bitmap collage, int borderWidth, boolean mirrored, int linkTarget,
                       int width, int height, boolean locked) {
        this(points, bitmap, slots, offsetX, offsetY, freeMode, index, flag, background, collage, borderWidth, 1, mirrored,
                width, height, locked);
        this.link = linkTarget;
    }

    public StickerItem(PointF[] points, Bitmap bitmap, int[] slots, int offsetX, int offsetY, boolean freeMode, int index,
                       boolean flag, Bitmap background, Bitmap collage, int borderWidth, int weight, boolean mirrored,
                       int width, int height, boolean locked) {
        this.points = points;
        this.slots = slots;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.freeMode = freeMode;
        this.index = index;
        this.background = background;
        this.collage = collage;
        this.borderWidth = borderWidth;
        this.weight = weight;
        this.mirrored = mirrored;
        this.width = width;
        this.height = height;
        this.locked = locked;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        rebuild();
        setBitmap(bitmap, false, locked);
    }

    private RectF layoutBounds() {
        RectF r = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) {
            r.union(p.x, p.y);
        }
        r.offset(offsetX, offsetY);
        return r;
    }

    /**
     * Recomputes the inset polygon and its bounds from the points.
     */
    private void rebuild() {
        RectF full = layoutBounds();
        float sx = full.width() > 0 ? Math.max(0, full.width() - 2 * inset) / full.width() : 1;
        float sy = full.height() > 0 ? Math.max(0, full.height() - 2 * inset) / full.height() : 1;
        path.reset();
        for (int i = 0; i < points.length; i++) {
            float x = full.centerX() + (points[i].x + offsetX - full.centerX()) * sx;
            float y = full.centerY() + (points[i].y + offsetY - full.centerY()) * sy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        path.computeBounds(bounds, true);
        updateFrame();
    }

    private void updateFrame() {
        if (bitmap != null) {
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(frame);
        }
    }

    /**
     * Scales the photo to cover the cell (fill = true) or to fit inside it, centred.
     */
    private void place(boolean fill) {
        if (bitmap == null) {
            return;
        }
        RectF target = freeMode ? layoutBounds() : bounds;
        float scale = fill ? Math.max(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight())
                : Math.min(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(target.centerX() - bitmap.getWidth() * scale / 2, target.centerY() - bitmap.getHeight() * scale / 2);
        angle = 0;
        updateFrame();
    }

    private boolean covers() {
        updateFrame();
        return angle % 90 == 0 && frame.left <= bounds.left + 0.5F && frame.top <= bounds.top + 0.5F
                && frame.right >= bounds.right - 0.5F && frame.bottom >= bounds.bottom - 0.5F;
    }

    public float getSize() {
        RectF full = layoutBounds();
        return Math.min(full.width(), full.height());
    }

    public void setPathEffect(PathEffect effect) {
        paint.setPathEffect(effect);
    }

    public void applyFrame(NinePatchDrawable drawable) {
        frameDrawable = drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Shows another photo in the cell; unless keepPlace, it is placed anew to cover the cell.
     */
    public void setBitmap(Bitmap bitmap, boolean keepPlace, boolean locked) {
        this.bitmap = bitmap;
        this.locked = locked;
        shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (!keepPlace) {
            place(!freeMode);
        }
    }

    public void refresh() {
        rebuild();
    }

    public void release() {
        bitmap = null;
        shader = null;
    }

    /**
     * Grid mode: the photo clipped to the (rounded) cell; a lone photo gets the white border.
     */
    public void draw(Canvas canvas, int w, int h, int layer, boolean selected, boolean saving, boolean single) {
        if (bitmap == null || bitmap.isRecycled() || shader == null) {
            return;
        }
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // only where the photo is: a fitted, moved or turned photo leaves the rest of the cell empty
        float[] c = corners();
        Path photo = new Path();
        photo.moveTo(c[0], c[1]);
        photo.lineTo(c[2], c[3]);
        photo.lineTo(c[4], c[5]);
        photo.lineTo(c[6], c[7]);
        photo.close();
        photo.op(path, Path.Op.INTERSECT);
        canvas.drawPath(photo, paint);
        paint.setShader(null);
        if (single && BorderConfig.borderWidth > 0) {
            borderPaint.setStrokeWidth(BorderConfig.borderWidth);
            borderPaint.setPathEffect(paint.getPathEffect());
            canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * Free mode: the whole photo where the user put it, with its frame; a selected one shows its
     * outline with the delete (top left) and rotate (bottom right) handles.
     */
    public void draw(Canvas canvas, int w, int h, boolean selected, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        updateFrame();
        if (frameDrawable != null) {
            frameDrawable.setBounds((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
            frameDrawable.draw(canvas);
        }
        if (selected) {
            borderPaint.setStrokeWidth(snapped ? 4 : 2);
            float[] c = corners();
            Path outline = new Path();
            outline.moveTo(c[0], c[1]);
            outline.lineTo(c[2], c[3]);
            outline.lineTo(c[4], c[5]);
            outline.lineTo(c[6], c[7]);
            outline.close();
            canvas.drawPath(outline, borderPaint);
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS / 2, borderPaint);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS / 2, borderPaint);
        }
    }

    /**
     * The photo's corners on screen: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float[] c = {0, 0, bw, 0, bw, bh, 0, bh};
        matrix.mapPoints(c);
        return c;
    }

    public void setMatrixValues(float[] out) {
        matrix.getValues(out);
    }

    /**
     * Sets the spacing: the cell is inset by value on each side. A photo that no longer covers
     * its cell is placed anew by setSnapped.
     */
    public void setScale(float value, int w, int h) {
        inset = value;
        rebuild();
    }

    public void setSnapped(boolean realTime, boolean locked) {
        if (!freeMode && !covers()) {
            place(true);
        }
    }

    public void setLocked(boolean realTime, boolean locked) {
        this.locked = locked;
    }

    public boolean hitTest(float x, float y) {
        if (!freeMode) {
            return bounds.contains(x, y);
        }
        Matrix inverse = new Matrix();
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /**
     * The context tools: 0 fit, 1 fill (centre), 2/3 turn right/left, 4/5 flip, 6/7 turn by 10
     * degrees, 8/9 zoom in/out, 10-13 move left/right/up/down. Returns the hint to show when a
     * limit stops the change (1 max zoom, 2 min zoom, 3 left, 4 right, 5 top, 6 bottom), else 0.
     */
    public int applyEffect(int code, boolean locked) {
        if (bitmap == null) {
            return 0;
        }
        updateFrame();
        float cx = frame.centerX();
        float cy = frame.centerY();
        int hint = 0;
        switch (code) {
            case 0: place(false); break;
            case 1: place(true); break;
            case 2: rotateBy(90); break;
            case 3: rotateBy(-90); break;
            case 4: matrix.postScale(-1, 1, cx, cy); break;
            case 5: matrix.postScale(1, -1, cx, cy); break;
            case 6: rotateBy(-10); break;
            case 7: rotateBy(10); break;
            case 8:
                if (getScale() * 1.1F > MAX_SCALE) {
                    hint = 1;
                } else {
                    matrix.postScale(1.1F, 1.1F, bounds.centerX(), bounds.centerY());
                }
                break;
            case 9:
                matrix.postScale(1 / 1.1F, 1 / 1.1F, bounds.centerX(), bounds.centerY());
                if (!freeMode && !covers()) {
                    matrix.postScale(1.1F, 1.1F, bounds.centerX(), bounds.centerY());
                    hint = 2;
                }
                break;
            case 10: hint = move(-STEP, 0, frame.right - STEP < bounds.right, 3); break;
            case 11: hint = move(STEP, 0, frame.left + STEP > bounds.left, 4); break;
            case 12: hint = move(0, -STEP, frame.bottom - STEP < bounds.bottom, 5); break;
            case 13: hint = move(0, STEP, frame.top + STEP > bounds.top, 6); break;
            default: break;
        }
        updateFrame();
        return hint;
    }

    private int move(float dx, float dy, boolean pastEdge, int hint) {
        if (!freeMode && pastEdge) {
            return hint;
        }
        matrix.postTranslate(dx, dy);
        return 0;
    }

    /**
     * The cell takes new corner points (a new layout size or ratio); its photo is placed anew.
     */
    public void updateLayout(PointF[] points, int[] slots, int offsetX, int offsetY, boolean freeMode, int index,
                             int width, int height, boolean locked) {
        this.points = points;
        if (slots != null) {
            this.slots = slots;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.freeMode = freeMode;
        this.index = index;
        this.width = width;
        this.height = height;
        this.locked = locked;
        rebuild();
        place(!freeMode);
    }

    public void reset(boolean locked) {
        this.locked = locked;
        place(!freeMode);
    }

    public float[] getCenterPoint() {
        if (bitmap == null) {
            return null;
        }
        updateFrame();
        float[] c = {bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F};
        matrix.mapPoints(c);
        return c;
    }

    public boolean isOnRotateHandle(float x, float y) {
        float[] c = corners();
        return Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS;
    }

    public boolean isOnDeleteHandle(float x, float y) {
        float[] c = corners();
        return Math.hypot(x - c[0], y - c[1]) <= HANDLE_RADIUS;
    }

    /**
     * The corner points moved (a border was dragged): the cell follows, and its photo still
     * covers it.
     */
    public void applyPoints(PointF[] points, boolean locked) {
        this.points = points;
        rebuild();
        if (!freeMode && !covers()) {
            place(true);
        }
    }

    public void rotateBy(float degrees) {
        float[] c = getCenterPoint();
        if (c == null) {
            return;
        }
        matrix.postRotate(degrees, c[0], c[1]);
        // angle counts counter-clockwise, as the collage's rotation snap measures it
        angle -= degrees;
        updateFrame();
    }

    public float getScale() {
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void scaleBy(float sx, float sy) {
        float[] c = getCenterPoint();
        if (c != null) {
            scaleAt(sx, sy, c[0], c[1]);
        }
    }

    public void scaleAt(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
        updateFrame();
    }

    /**
     * Moves the photo, unless the grid is locked.
     */
    public void translate(float dx, float dy, boolean locked) {
        if (!locked) {
            matrix.postTranslate(dx, dy);
            updateFrame();
        }
    }
}
