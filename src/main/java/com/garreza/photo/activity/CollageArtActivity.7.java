package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import beautyroom.light.spiral.photo.editor2.R;
import lib.collagekit.core.collage.shape.effect.EffectParams;
import lib.collagekit.core.collage.shape.layout.CellLink;
import lib.collagekit.core.collage.shape.layout.LayoutResult;
import lib.collagekit.core.collage.shape.model.StickerGroup;
import lib.collagekit.core.collage.shape.model.StickerItem;
import lib.collagekit.core.collage.shape.model.StickerLayout;
import lib.photo.editor.ads.AdsInitializer;
import lib.photo.editor.collage.callback.CollageController;
import lib.photo.editor.collage.callback.EditorCallback;
import lib.photo.editor.collage.gesture.CollageLayout;
import lib.photo.editor.collage.popup.PopupHelper;
import lib.photo.editor.picker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Part of CollageArtActivity: the media-scan helper, the remove-cell dialog listener and the
 * collage view with its layout and gesture handling. Fields and methods used here but not
 * declared here belong to the other parts of this class.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    public AdsInitializer appSettings;
    public CollageController collageController;
    public Button[] toolButtons;
    public FrameLayout overlayFrame;
    public Bitmap[] cellBitmaps;
    public PopupHelper collageView;
    public float baseScaleX;
    public float baseScaleY;
    public ViewFlipper flipper;
    public int borderColorIndex;
    public RecyclerView gridList;
    public CollageView collageView2;
    public b.b.k.b_2 alertDialog;
    public LinearLayout colorContainer;
    public int borderColor;
    public ViewGroup toolContainer;
    public int cellSpacing;
    public CollageLayout stickerTextPanel;
    public SeekBar sizeBar;
    public RelativeLayout bottomBar;
    public NinePatchDrawable backgroundDrawable;
    public Button applyButton;
    public EffectParams[] decorateViews;
    public ImagePicker imageLoadTask;
    public Button[] colorButtons;
    public SeekBar roundSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar mirrorSeekBar;
    public SeekBar rotateSeekBar;
    public FrameLayout stickerContainer;
    public View overlayView;
    public View contentView;
    public View overlayView2;
    public SeekBar alphaSeekBar;
    public Animation fadeInAnimation;
    public TextView titleText;
    public Animation fadeOutAnimation;
    public ImageView previewImage;
    public DrawingView collageCanvas;
    public Animation fadeOutAnimation2;
    public int indexToFlip = -1;
    public ArrayList<DrawingView> decorationViews = new ArrayList<>();
    public boolean hasChanges = false;
    public Paint paint = new Paint();
    public int currentMode = 11;
    public Activity activity = this;
    public boolean blurMode = false;
    public int blurRadius = 14;
    public Bitmap backgroundBitmap = null;
    public Bitmap collageBitmap = null;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public float scaleX = 1.0F;
    public float ratioHeight = 1.0F;
    public float baseScale = 1.0F;
    public boolean filterWarningShown = false;
    public int fragmentContainerId = R.id.sticker_grid_fragment_container;
    public boolean isAnimating = false;
    public int fragmentContainerId2 = R.id.collage_text_view_fragment_container;
    public int lastSelectedIndex = -1;

    /**
     * Runs one media scan for a single file. The connection opens in the constructor and is closed
     * once that scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the one scan, so each client serves a single file.
            scanner.disconnect();
        }
    }

    public class RemoveCellClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Removes the selected cell and lays the rest out again on a square of
            // borderColorIndex by borderColorIndex. The undo button is then shown as unselected.
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView2;
            int selectedCell = view.selectedCell;
            int width = activity.borderColorIndex;
            CollageView.layoutCells(view, selectedCell, width, width);
            CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Draws the collage pages and handles taps, scaling and cell selection. cellGroups and
     * pageWeights hold one entry per layout page, at the same index.
     */
    public class CollageView extends View {
        public RectF contentRect;
        public float rotation;
        public float minScale = 0.1F;
        public int cellWidth2;
        public int cellHeight2;
        public int animStep;
        public int frameInterval;
        public int cellCount;
        public Runnable invalidateTask;
        public int drawMode2;
        public RectF cellRect;
        public Rect clipRect;
        public Paint highlightPaint;
        public RectF canvasRect;
        public int gridCount;
        public float baseWidth;
        public float baseHeight;
        public RectF[] cellRects;
        public float cornerRadius;
        public int currentIndex;
        public RectF leftRect;
        public float rotationAngle;
        public int animDelay;
        public Matrix transformMatrix;
        public boolean isAnimating;
        public boolean isLocked;
        public RectF stickerBounds;
        public Paint paint;
        public ArrayList<StickerLayout> cellPaths;
        public int pendingIndex;
        public float scale;
        public Matrix startMatrix;
        public float[] matrixValues;
        public int activeIndex;
        public boolean isFrozen;
        public float scaleFactor;
        public Paint paint2;
        public Paint backgroundPaint;
        public Paint handlePaint;
        public Paint fillPaint;
        public float dimension;
        public Rect invalidRect;
        public RectF dirtyRect;
        public CollageLayout.MoveListener moveListener;
        public int selectedCell;
        public List<StickerGroup> cellGroups;
        public Matrix animMatrix;
        public float scaleFactor2;
        public ArrayList<Float> pageWeights;
        public float lastAngle;
        public long lastFrameTime;
        public float[] tempValues;
        public float[] matrixBuffer;
        public int editMode;
        public float scaleX;
        public float scaleY;
        public PointF center;
        public int moveState;
        public float offsetStart;
        public int borderWidth;
        public int maxBottom;
        public Paint cellPaint;
        public RectF topLeftRect;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // Hit-tests without highlighting. The first tap of the pair has already hit-tested
                // with highlighting in onSingleTapUp.
                if (!isLocked) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView2, motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView2;
                // A negative page index leaves the double tap unhandled.
                if (view.currentIndex < 0) {
                    return false;
                }
                CollageView.cellIndexFor(view, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Consumed with no action, because selection already happened in onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!isLocked) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView2, motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }
        }

        public RectF stickerRect;
        public RectF bottomLeftRect;
        public RectF bottomRightRect;
        public GestureDetectorCompat mGestureDetector;
        public ScaleGestureDetector mScaleDetector;
        public Bitmap moveBitmap;

        @SuppressLint("NewApi")
        public CollageView(Context context, int i, int i2) {
            super(context);
            cellWidth2 = cellCount / 2 + 1;
            cellHeight2 = 0;
            animStep = 0;
            frameInterval = 50;
            cellCount = 31;
            invalidateTask = new AnimationRunnable();
            drawMode2 = 0;
            cellRect = new RectF();
            clipRect = new Rect();
            highlightPaint = new Paint(1);
            canvasRect = new RectF();
            gridCount = 4;
            baseWidth = 120.0F;
            baseHeight = 120.0F;
            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0F;
            currentIndex = 0;
            leftRect = new RectF();
            rotationAngle = 0.0F;
            animDelay = 10;
            transformMatrix = new Matrix();
            isAnimating = false;
            isLocked = false;
            stickerBounds = new RectF();
            paint = new Paint(1);
            cellPaths = new ArrayList<>();
            new PointF();
            pendingIndex = -1;
            scale = 1.0F;
            startMatrix = new Matrix();
            matrixValues = new float[9];
            activeIndex = 0;
            isFrozen = false;
            scaleFactor = 0.0F;
            paint2 = new Paint();
            backgroundPaint = new Paint(1);
            handlePaint = new Paint(1);
            fillPaint = new Paint(1);
            dimension = 45.0F;
            invalidRect = new Rect();
            dirtyRect = new RectF();
            moveListener = new RotationSnapListener();
            selectedCell = -1;
            cellGroups = new ArrayList<>();
            animMatrix = new Matrix();
            scaleFactor2 = 1.0f;
            pageWeights = new ArrayList<>();
            lastAngle = 0.0f;
            new Matrix();
            lastFrameTime = System.nanoTime();
            new Matrix();
            tempValues = new float[9];
            matrixBuffer = new float[9];
            editMode = 0;
            scaleX = 1.0f;
            scaleY = 1.0f;
            center = new PointF();
            moveState = 0;
            offsetStart = 0.0f;
            highlightPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            highlightPaint.setStyle(Paint.Style.STROKE);

            borderWidth = i;
            maxBottom = i2;
            // Stroke widths scale with the view width. For a width of 1440 this one is 10 px,
            // dimension is about 49.7 and the outline paint below is 6 px.
            highlightPaint.setStrokeWidth(((float) borderWidth) / 144.0f);

            dimension = borderWidth / 29.0F;
            cellPaint = new Paint();
            cellPaint.setColor(-65536);
            transformMatrix.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            paint.setStrokeWidth(((float) borderWidth) / 240.0f);

            // Splits the i by i2 area into four quadrants. With 1000 by 800 the top-left one is
            // (0, 0, 500, 400).
            this.topLeftRect = new RectF(i * 0, i2 * 0, i * 0.5f, i2 * 0.5f);
            this.stickerRect = new RectF(i * 0.5f, i2 * 0, i * 1.0f, i2 * 0.5f);
            this.bottomLeftRect = new RectF(i * 0, i2 * 0.5f, i * 0.5f, i2 * 1.0f);
            this.bottomRightRect = new RectF(i * 0.5f, i2 * 0.5f, i * 1.0f, i2 * 1.0f);
            Path topLeftPath = new Path();
            Path topRightPath = new Path();
            Path bottomLeftPath = new Path();
            Path bottomRightPath = new Path();
            topLeftPath.addRect(topLeftRect, Path.Direction.CCW);
            topRightPath.addRect(stickerRect, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeftRect, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRightRect, Path.Direction.CCW);
            mGestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // The text panel's layout reports moves to this view's moveListener.
            CollageArtActivity.setStickerTextPanel(CollageArtActivity.this, new CollageLayout(moveListener));
            // Must run before rebuildCells, which hands cellWidth and cellHeight to every
            // StickerItem it creates.
            centerContent();
            fillPaint = new Paint(1);
            fillPaint.setColor(-1);
            // cellBitmaps must already be set, with one bitmap per cell.
            rebuildCells(cellBitmaps.length, i, i2);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.bg_main3));

            // Applies the blur base only when a picked bitmap exists and is not recycled. The flag
            // is then cleared so this runs once.
            if (blurMode) {
                ImagePicker imageLoadTask = CollageArtActivity.this.imageLoadTask;
                if (imageLoadTask != null) {
                    Bitmap bitmap = imageLoadTask.pickedBitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        refreshBase(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                        drawMode2 = 1;
                        invalidate();
                        blurMode = false;
                    }
                }
            }

            moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        /**
         * These static forwarders let outer and listener code reach the instance methods.
         */
        public static int cellIndexFor(CollageView collageView, int index) {
            return collageView.setActiveCellValue(index);
        }

        public static String cellLabelFor(CollageView collageView, int to, int from) {
            return collageView.saveComposite(to, from);
        }

        public static void refreshCells(CollageView collageView) {
            collageView.resetAllCells();
        }

        public static void applyCornerRadius(CollageView collageView, float radius) {
            collageView.setCornerRadius(radius);
        }

        public static void dispatchMoveOn(CollageView collageView, float x, float y, boolean shouldHighlight) {
            collageView.dispatchMove(x, y, shouldHighlight);
        }

        public static void zoomCell(CollageView collageView, int index, float scale, boolean alpha) {
            collageView.applyStrength(index, scale, alpha);
        }

        public static void layoutCells(CollageView collageView, int index, int angle, int rotationAngle) {
            collageView.removeCell(index, angle, rotationAngle);
        }

        public static void transformCell(CollageView collageView, int index, Matrix matrix, int ssize, boolean animate) {
            collageView.applyScaleMatrix(index, matrix, ssize, animate);
        }

        public static void shiftCell(CollageView collageView, int from, int to) {
            collageView.swapCells(from, to);
        }

        public static void settleCell(CollageView collageView, int angle, int rotationAngle) {
            collageView.relayout(angle, rotationAngle);
        }

        /**
         * Returns a multiplier for cell size. With flag set it equals D / (D + t), where D is
         * borderColorIndex and t = value * 2 * weight / 500. With value 10, weight 250 and D 1000,
         * t is 10 and the result is about 0.990. A D of 0 gives NaN. Without the flag it is 1 -
         * value / 200: 50 gives 0.75, 200 gives 0, and larger values go negative.
         */
        public float spacingScale(int index, float value, boolean flag) {
            if (flag) {
                // Needs a pageWeights entry at index, so rebuildCells must have run.
                float temp = value * 2.0f * (pageWeights.get(index) / 500.0f);
                float dimension = (float) borderColorIndex;
                dimension = (dimension - ((temp * dimension) / (dimension + temp))) / ((float) borderColorIndex);
                return dimension;

            } else {
                float temp = value / 200.0f;
                return 1.0f - temp;
            }
        }

        /**
         * Reads the angle from the matrix values and converts radians to whole degrees, in -180 to
         * 180. For a matrix set by setRotate(30), MSKEW_X is -sin, so this returns -30.
         * matrixBuffer is reused on every call.
         */
        public float getRotationAngle(Matrix matrix) {
            matrix.getValues(matrixBuffer);
            double lastAngle = Math.atan2(matrixBuffer[Matrix.MSKEW_X], matrixBuffer[Matrix.MSCALE_X]);
            return (float) Math.round(lastAngle * 57.29577951308232d);
        }

        /**
         * Needs a non-empty array with no null entries, because item 0 seeds the minimum.
         */
        public float minimumSize(StickerItem[] stickerItems) {
            float temp = stickerItems[0].getSize();
            for (StickerItem item : stickerItems) {
                float sizeCandidate = item.getSize();
                if (sizeCandidate < temp) {
                    temp = sizeCandidate;
                }
            }
            return temp;
        }

        // Steps past the middle are mirrored back before being scaled.
        public int computeOffset(int i) {
            // With cellCount 31, i = 20 gives step 11 and an offset of cellHeight2 + 22.
            int step = i >= cellWidth2 ? cellCount - i : i;
            return cellHeight2 + Math.round(step * 2);
        }

        /**
         * Centres the scaled content. With borderColorIndex 1000 and a scale x of 0.8, the
         * horizontal margin is (1000 - 800) / 2 = 100. The int casts truncate.
         */
        public final void centerContent() {
            PointF pointF = computeScale();
            cellWidth = (int) ((((float) borderColorIndex) - (((float) borderColorIndex) * pointF.x)) / 2.0f);
            cellHeight = (int) (baseScaleX + ((((float) cellSpacing) - baseScaleY) - (((float) borderColorIndex) * pointF.y)) / 2.0f);
        }

        /**
         * Shares one path effect across the items of the current page only. Other pages keep their
         * old corners. postInvalidate allows calls from off the UI thread.
         */
        public final void setCornerRadius(float radius) {
            cornerRadius = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);
            StickerItem[] items = cellGroups.get(currentIndex).items;
            for (StickerItem item : items) {
                item.setPathEffect(effect);
            }
            postInvalidate();
        }

        /**
         * Fits the ratio scaleX : ratioHeight inside f by f2 and centres it. With 1000 by 1000 and
         * a 4:3 ratio, the height is 750, so the clip is (0, 125, 1000, 875).
         */
        public void updateClipRect(float f, float f2) {
            CollageArtActivity activity = CollageArtActivity.this;
            float ratioHeight = activity.ratioHeight;
            float ratioWidth = activity.scaleX;
            float f3, f4;
            // Full width is used when the height it implies fits. Otherwise full height is used.
            if ((ratioHeight * f) / ratioWidth < f2) {
                f3 = (ratioHeight * f) / ratioWidth;
                f4 = f;
            } else {
                f4 = (ratioWidth * f2) / ratioHeight;
                f3 = f2;
            }
            int left = (int) ((f - f4) / 2.0f);
            int top = (int) ((f2 - f3) / 2.0f);
            clipRect.set(left, top, (int) (left + f4), (int) (top + f3));
        }

        public final void dispatchMove(float f, float f2, boolean z) {
            // Hidden borders use the other hit-test.
            if (borderHidden) {
                selectCellAt2(f, f2, z);
            } else {
                selectCellAt(f, f2, z);
            }
        }

        /**
         * Builds one StickerLayout per page from that page's item points. The lists are new, but
         * they hold the same PointF objects as the items.
         */
        public void rebuildCellPaths(int i, int i2) {
            if (cellPaths == null) {
                cellPaths = new ArrayList<>();
            }

            cellPaths.clear();
            for (int pageIndex = 0; pageIndex < cellGroups.size(); pageIndex++) {
                StickerGroup stickerGroup = cellGroups.get(pageIndex);
                ArrayList pointFGroups = new ArrayList();
                for (int itemIndex = 0; itemIndex < stickerGroup.items.length; itemIndex++) {
                    ArrayList<PointF> pointFList = new ArrayList<>();
                    pointFGroups.add(pointFList);
                    for (PointF pointF : stickerGroup.items[itemIndex].points) {
                        pointFList.add(pointF);
                    }
                }
                StickerLayout stickerLayout = new StickerLayout(CollageArtActivity.this, pointFGroups, i, i2, cellGroups.get(pageIndex).label);
                stickerLayout.build();
                // Spacing is half of the page's smallest item size, as recorded by rebuildCells.
                stickerLayout.spacing = ((float) pageWeights.get(pageIndex)) / 2.0f;
                cellPaths.add(stickerLayout);
            }
        }

        /**
         * Rebuilds every layout page for count cells. Both lists are cleared together so each page
         * keeps the same index in each.
         */
        public final void rebuildCells(int count, int i, int i2) {
            cellGroups.clear();
            pageWeights.clear();
            LayoutResult layoutResult = LayoutResult.create(CollageArtActivity.this, count, i, i, borderHidden);

            // Every page's array is sized from page 0's point count.
            int stickerItemsLength = layoutResult.pages.get(0).points.size();
            for (int layoutPageIndex = 0; layoutPageIndex < layoutResult.pages.size(); layoutPageIndex++) {
                StickerItem[] stickerItems = new StickerItem[stickerItemsLength];
                // Reads cellBitmaps[cellIndex], so cellBitmaps needs at least count entries.
                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    boolean isLinked = false;
                    int mode = -1;
                    if (layoutResult.pages.get(layoutPageIndex).groups == null || layoutResult.pages.get(layoutPageIndex).groups.isEmpty()) {
                        isLinked = false;
                    } else {
                        // If several links name this cell, the last one's mode is kept.
                        for (CellLink cellLink : layoutResult.pages.get(layoutPageIndex).groups) {
                            if (cellIndex == cellLink.cellIndex) {
                                mode = cellLink.mode;
                                isLinked = true;
                            }
                        }
                    }
                    if (isLinked) {
                        PointF[] pointFs = layoutResult.pages.get(layoutPageIndex).points.get(cellIndex);
                        Bitmap bmp = cellBitmaps[cellIndex];

                        // Linked cells take the link's mode and get no neighbour indices.
                        stickerItems[cellIndex] = new StickerItem(pointFs, bmp, null, cellWidth, cellHeight, borderHidden, cellIndex, false, backgroundBitmap, collageBitmap, borderWidth, layoutResult.pages.get(layoutPageIndex).isMirrored(), mode, i, i, isPreviewMode);
                        if (borderHidden) {
                            stickerItems[cellIndex].setBackground(backgroundDrawable);
                        }
                    } else {
                        int mode2;
                        // Unlinked cells get mode 4 for the page's default cell and mode 1
                        // otherwise.
                        if (cellIndex == layoutResult.pages.get(layoutPageIndex).getDefaultIndex()) {
                            mode2 = 4;
                        } else {
                            mode2 = 1;
                        }
                        PointF[] pointFs = layoutResult.pages.get(layoutPageIndex).points.get(cellIndex);
                        Bitmap bmp = cellBitmaps[cellIndex];

                        stickerItems[cellIndex] = new StickerItem(pointFs, bmp, layoutResult.pages.get(layoutPageIndex).getCellIndices(cellIndex), cellWidth, cellHeight, borderHidden, cellIndex, false, backgroundBitmap, collageBitmap, borderWidth, mode2, layoutResult.pages.get(layoutPageIndex).isMirrored(), i, i, isPreviewMode);
                        if (borderHidden) {
                            stickerItems[cellIndex].setBackground(backgroundDrawable);
                        }
                    }
                }

                // The smallest item size on the page becomes its weight, which spacingScale and
                // rebuildCellPaths read.
                pageWeights.add(Float.valueOf(minimumSize(stickerItems)));
                StickerGroup stickerGroup = new StickerGroup(stickerItems);
                stickerGroup.label = layoutResult.pages.get(layoutPageIndex).label;
                stickerGroup.setDefaultIndex(layoutResult.pages.get(layoutPageIndex).getDefaultIndex());
                cellGroups.add(stickerGroup);
            }
            // Default sizing applies only with borders shown.
            if (!borderHidden) {
                // A lone cell gets only the default scale, with no animation.
                if (count == 1) {
                    if (cellBitmaps.length == 1) {
                        applyScaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                    }
                } else {
                    // Several cells get the default spacing on every page first, then an animated
                    // default scale.
                    for (int j = 0; j < cellGroups.size(); j++) {
                        applyStrength(j, getResources().getInteger(R.integer.default_space_value), false);
                    }

                    applyScaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            // Paths are rebuilt only with borders shown, at i scaled by this view's scaleX and
            // scaleY.
            if (!borderHidden) {
                rebuildCellPaths((int) (scaleX * i), (int) (i * scaleY));
            }
        }
    }
}
