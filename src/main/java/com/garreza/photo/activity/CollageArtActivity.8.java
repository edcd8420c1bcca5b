package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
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
import androidx.recyclerview.widget.RecyclerView;

import app.collage.lib.base.common.decorate.DecorateItem;
import app.collage.lib.base.common.grid.StickerGroup;
import app.collage.lib.base.common.grid.StickerItem;
import app.collage.lib.base.common.image.BitmapHelper;
import app.collage.lib.base.common.image.EffectParams;
import app.collage.lib.base.common.image.storage.StorageUtils;
import app.editor.core.adapter.ItemAdapter;
import app.editor.core.task.ImageLoadTask;
import app.editor.core.util.AdsInitializer;
import app.editor.core.util.DisplayUtils;
import app.editor.core.view.sticker.EditorCallback;
import app.editor.core.view.sticker.StickerData;
import app.editor.core.view.sticker.StickerView;
import app.editor.core.view.text.TextData;
import app.editor.core.view.text.TextDrawer;
import app.editor.core.view.text.TextStickerView;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    /**
     * Static, so the value is shared by all instances and passed to every item on bitmap, snap and
     * lock updates.
     */
    public static boolean isPreviewMode = false;
    public AdsInitializer adsInitializer;
    public FrameLayout imageContainer;
    public Bitmap[] cellBitmaps;
    public float baseScaleX;
    public float baseScaleY;
    public ViewFlipper flipper;
    public ItemAdapter itemAdapter;
    public int borderColorIndex;
    public CollageView collageView2;
    public ViewGroup panelContainer;
    public SeekBar brushSeekBar;
    public RelativeLayout bottomBar;
    public TextView sizeTextView;
    public CircleSizePaint circleSizePaint;
    public Button applyButton;
    public EffectParams[] decorateViews;
    public ImageLoadTask imageLoadTask;
    public RecyclerView recyclerView;
    public SeekBar sizeSeekBar;
    public LinearLayout bottomBar2;
    public SeekBar rotateSeekBar;
    public View overlayView;
    public View overlayView2;
    public Animation fadeInAnimation;
    public ImageView imageView;
    public DrawingView drawingView;
    public Animation fadeOutAnimation2;
    public int toolIndex = 11;
    public Context appContext = this;
    public DialogInterface.OnClickListener exitClickListener = new ConfirmClickListener();
    public boolean borderHidden = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public float scaleX = 1.0F;
    public float zoomScale = 1.0F;
    public boolean isProcessing = false;
    public int stickerContainerId = beautyroom.light.spiral.photo.editor2.R.id.sticker_grid_fragment_container;
    public boolean isAnimating = false;

    public class CollageView extends View {
        public RectF bounds;
        public int currentRotation;
        public float lastX;
        public float lastY;
        public Bitmap[] bitmaps;
        public int cellWidth;
        public int cellHeight;
        public boolean dragging;
        public Bitmap shaderBitmap;
        public Bitmap baseBitmap;
        public int lastSelectedCell;
        public BitmapHelper bitmapHelper;
        public float minScale = 0.1f;
        public int cellWidth2;
        public int cellHeight2;
        public int cellCount;
        public int animStep;
        public int drawMode;
        public RectF canvasRect;
        public Rect clipRect;
        public int gridCount;
        public RectF[] cellRects;
        public int currentIndex;
        public RectF dirtyRect;
        public Paint paint;
        public float scale;
        public float[] matrixValues;
        public float scaleFactor;
        public Paint bitmapPaint;
        public Paint borderPaint;
        public Paint fillPaint;
        public RectF stickerRect;
        public int selectedCell;
        public List<StickerGroup> cellGroups;
        public float scaleFactor2;
        public ArrayList<Float> pageWeights;
        public long lastFrameTime;
        public int editMode;
        public float scaleX;
        public float scaleY;
        public PointF center;
        public int borderWidth;
        public Paint backgroundPaint;
        public RectF bounds2;
        public ScaleGestureDetector scaleDetector;

        public void cropSelection(int left, int top, int right, int bottom) {
            if (selectedCell >= 0) {
                Bitmap bitmap = CollageArtActivity.this.cellBitmaps[selectedCell];
                boolean update = bitmap != cellGroups.get(0).items[selectedCell].getBitmap();
                boolean done = false;
                // When the cell shows a different bitmap, crop the stored original first, then the shown one
                if (update) {
                    cropBitmap(left, top, right, bottom, bitmap, false, false);
                    bitmap = cellGroups.get(0).items[selectedCell].getBitmap();
                    done = true;
                }
                cropBitmap(left, top, right, bottom, bitmap, done, true);

                // A new version from the shared counter is only taken when the stored and the
                // shown bitmaps differed and both were cropped.
                if (update && decorateViews != null && decorateViews[selectedCell] != null) {
                    decorateViews[selectedCell].setVersion(EffectParams.counter.getAndIncrement());
                }
                invalidate();
            }
        }

        /**
         * Crops the given bitmap to the rectangle, clamping only right and bottom to its size;
         * left and top must already lie inside it. For an 800x600 bitmap and (100, 50, 900, 700)
         * the result is 700x550. An empty or inverted rectangle leaves everything unchanged. The
         * passed bitmap is recycled, so callers must not use it afterwards.
         */
        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean isOriginal, boolean update) {
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            if (right > bw) right = bw;
            if (bottom > bh) bottom = bh;
            int w = right - left, h = bottom - top;
            if (w > 0 && h > 0) {
                Bitmap newBmp;
                if (Build.VERSION.SDK_INT < 12) {
                    newBmp = BitmapHelper.cropCompat(bitmap, left, top, w, h, false);
                } else {
                    newBmp = Bitmap.createBitmap(bitmap, left, top, w, h);
                }
                // Bitmap.createBitmap may hand back the source itself when the region covers all
                // of it. In that case recycling would destroy the result, so it is skipped.
                if (bitmap != newBmp) {bitmap.recycle();}

                // With isOriginal false the crop replaces the activity's stored copy for the
                // selected cell. With update true it also replaces the cell's bitmap in every
                // group.
                if (!isOriginal) {CollageArtActivity.this.cellBitmaps[selectedCell] = newBmp;}

                if (update) {
                    for (int i = 0; i < cellGroups.size(); i++) {
                        cellGroups.get(i).items[selectedCell].setBitmap(newBmp, false, CollageArtActivity.isPreviewMode);
                        if (CollageArtActivity.this.borderHidden) {cellGroups.get(i).items[selectedCell].refresh();}
                    }
                }
            }
        }

        public void setShaderBitmap(int index, Bitmap bitmap) {
            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(Color.WHITE);
            }
            // Index -1 resets the fill to plain white. A null or recycled bitmap leaves the paint
            // as it was and skips the redraw.
            if (index == -1) {
                fillPaint.setShader(null);
                fillPaint.setColor(Color.WHITE);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                shaderBitmap = bitmap;
                // REPEAT tiles the bitmap over the whole background.
                fillPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                return;
            }
            postInvalidate();
        }

        public final void applyScaleMatrix(int index, Matrix matrix, int rotation, boolean isRealTime) {
            currentRotation = rotation;
            matrix.reset();
            scaleFactor2 = computeScale(index, rotation, isRealTime);
            int offset = CollageArtActivity.this.borderColorIndex;
            // The pivot works out to cellWidth + offset * scaleX / 2. For cellWidth 40, offset 10
            // and scaleX 1.5 that is 47.5. The reset above keeps scales from accumulating.
            matrix.postScale(scaleFactor2, scaleFactor2, (cellWidth + cellWidth + offset * scaleX) / 2.0F, (cellHeight + cellHeight + offset * scaleY) / 2.0F);
            invalidate();
            // Overlay children follow every zoom change through the activity's transform matrix.
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        public void refreshBase(int drawMode, boolean highlight) {
            // In edit mode 2 the highlighted base style is never applied.
            if (CollageArtActivity.this.collageView2.editMode == 2) {highlight = false;}
            if (bitmapHelper == null) {bitmapHelper = new BitmapHelper();}

            if (highlight) {
                this.drawMode = 2;
                if (!CollageArtActivity.this.borderHidden && editMode != 2) {
                    rotateSeekBar.setProgress(rotateSeekBar.getMax());
                }
            } else {
                this.drawMode = 1;
            }
            // The checks and the render call below use the drawMode parameter, not the field just
            // set to 1 or 2. Parameter 0 uses the loaded bitmap unmodified and sets base index 0.
            if (imageLoadTask != null && imageLoadTask.bitmap != null && !imageLoadTask.bitmap.isRecycled() && drawMode == 0) {
                baseBitmap = imageLoadTask.bitmap;
                CollageArtActivity.setBaseIndex(CollageArtActivity.this, 0);
            } else {
                if (imageLoadTask != null && imageLoadTask.bitmap != null && !imageLoadTask.bitmap.isRecycled()) {
                    baseBitmap = bitmapHelper.renderBitmap(CollageArtActivity.this, imageLoadTask.bitmap, drawMode);
                } else {
                    // Without a usable loaded bitmap, the first cell's bitmap is rendered instead.
                    baseBitmap = bitmapHelper.renderBitmap(CollageArtActivity.this, CollageArtActivity.this.cellBitmaps[0], drawMode);
                }
                CollageArtActivity.setBaseIndex(CollageArtActivity.this, bitmapHelper.getCurrentIndex());
            }

            if (baseBitmap != null) {
                updateClipRect((float) baseBitmap.getWidth(), (float) baseBitmap.getHeight());
            }
            postInvalidate();
        }

        // Renders background, cells, stickers, drawings and texts into a JPEG file and returns its path
        public final String saveCollage(int width, int height) {
            float widthF = width;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView2;
            int outWidth = (int) (view.scaleX * widthF);
            int outHeight = (int) (view.scaleY * widthF);
            // The longer output side is scaled to the display-scaled 1500. For example, 1000x750
            // with a scaled size of 1500 gives a ratio of 1.5 and a 1500x1125 bitmap.
            float ratio = (float) DisplayUtils.getScaledSize(activity.appContext, 1500.0F) / Math.max(outWidth, outHeight);
            float outWidthF = outWidth;
            int scaledWidth = (int) (outWidthF * ratio);
            float outHeightF = outHeight;
            int scaledHeight = (int) (outHeightF * ratio);
            // If scaling rounds a side down to zero, the unscaled side is kept.
            if (scaledWidth > 0) {
                outWidth = scaledWidth;
            }
            if (scaledHeight > 0) {
                outHeight = scaledHeight;
            }
            Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            StickerGroup group = cellGroups.get(currentIndex);
            Matrix matrix = new Matrix();
            matrix.reset();
            // The canvas is scaled by the same ratio, so the background below is drawn in
            // pre-scale units (outWidthF, outHeightF), which still fill the scaled bitmap.
            matrix.preScale(ratio, ratio);
            canvas.setMatrix(matrix);
            if (drawMode == 0) {
                canvas.drawRect(0.0F, 0.0F, outWidthF, outHeightF, fillPaint);
            }
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                if (drawMode == 1 || drawMode == 2) {
                    if (drawMode == 2) {
                        // In mode 2 each grid rect is inset by (i + 1) steps of a quarter side
                        // divided by gridCount + 1. With width 800 and gridCount 3 the insets are
                        // 50, 100 and 150. The copies nest, and the innermost inset stays under a
                        // quarter of the side.
                        float stepX = outWidthF / 4.0F / (gridCount + 1);
                        float stepY = outHeightF / 4.0F / (gridCount + 1);
                        for (int i = 0; i < gridCount; i++) {
                            RectF rect = cellRects[i];
                            float step = i + 1;
                            float insetX = step * stepX;
                            float insetY = step * stepY;
                            rect.set(insetX, insetY, outWidthF - insetX, outHeightF - insetY);
                        }
                    }
                    RectF fullRect = new RectF(0.0F, 0.0F, outWidthF, outHeightF);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        canvas.drawBitmap(baseBitmap, clipRect, fullRect, bitmapPaint);
                    }
                    if (drawMode == 2) {
                        for (int i = 0; i < gridCount; i++) {
                            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                                canvas.drawBitmap(baseBitmap, clipRect, cellRects[i], bitmapPaint);
                            }
                        }
                    }
                }
            }
            // The zoom is added about the scaled centre, and the preTranslate runs first on each
            // point. Cell coordinates are therefore shifted by the cell offset, then zoomed, then
            // scaled to the output.
            matrix.postScale(scaleFactor2, scaleFactor2, outWidth / 2.0F, outHeight / 2.0F);
            matrix.preTranslate(-cellWidth, -cellHeight);
            canvas.setMatrix(matrix);
            // Flag 31 is Canvas.ALL_SAVE_FLAG. The layer bounds reach a full view size beyond the
            // cell area on every side, so zoomed items are not clipped before restoreToCount
            // merges them.
            int saveLayer = canvas.saveLayer(-width / scaleFactor2, -height / scaleFactor2,
                    cellWidth + widthF / scaleFactor2, cellHeight + height / scaleFactor2, null, 31);
            for (int i = 0; i < group.items.length; i++) {
                boolean selected = i == group.getSelectedIndex();
                // With borders hidden, items are drawn without the layer, selection or single-item
                // handling.
                if (CollageArtActivity.this.borderHidden) {
                    group.items[i].draw(canvas, outWidth, outHeight, false, false);
                } else {
                    StickerItem[] items = group.items;
                    items[i].draw(canvas, outWidth, outHeight, saveLayer, selected, true, items.length == 1);
                }
            }
            if (CollageArtActivity.this.imageContainer != null) {
                for (int i = 0; i < CollageArtActivity.this.imageContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View child = CollageArtActivity.this.imageContainer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView stickerView = (StickerView) child;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        // setMatrix replaces the zoomed matrix. Overlay children get only their
                        // own matrix, the cell offset and the output ratio, never scaleFactor2.
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, stickerView.stickerPaint);
                        }
                    } else if (child instanceof DrawingView) {
                        DrawingView drawing = (DrawingView) child;
                        // The drawing cache must be enabled before getDrawingCache is read.
                        // Drawings have no own matrix and are placed at getxLeft on the x axis and
                        // 0 on the y axis.
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.paint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    } else if (child instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) child).getTextData();
                        // Text still in its default state keeps the identity matrix.
                        if (!textData.isDefault()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        TextDrawer.draw(canvas, textData, borderWidth);
                    }
                }
            }
            if (CollageArtActivity.getOverlayFrame(CollageArtActivity.this) != null) {
                for (int i = 0; i < CollageArtActivity.getOverlayFrame(CollageArtActivity.this).getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View child = CollageArtActivity.getOverlayFrame(CollageArtActivity.this).getChildAt(i);
                    if (child instanceof DrawingView) {
                        DrawingView drawing = (DrawingView) child;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.paint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    }
                }
            }
            canvas.restoreToCount(saveLayer);
            String path = StorageUtils.getSavePath(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            // The parent folder is created first because FileOutputStream fails on a missing
            // directory. Names are millisecond timestamps, so two saves in the same millisecond
            // write to one file.
            new File(path).getParentFile().mkdirs();
            try {
                OutputStream stream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The rendered bitmap is freed here; callers receive only the path.
            bitmap.recycle();
            return path;
        }

        /**
         * Modes cycle 0, 1, 2, then back to 0; only entering mode 2 also calls applyFreeMode.
         */
        public void cycleMode() {
            if (editMode == 0) {
                setMode(1);
            } else if (editMode == 1) {
                setMode(2); applyFreeMode();
            } else {
                setMode(0);
            }
        }

        public final void setMode(int mode) {
            editMode = mode;
            applyMode();
            // The children's transform is refreshed after every mode change, because applyMode may
            // alter the matrix.
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        /**
         * Coordinates are truncated to int. When cell bounds overlap, the highest matching index
         * wins, and if no cell contains the point the selection stays as it was.
         */
        public final void selectCellAt(float x, float y, boolean allowGif) {
            int lastIdx = selectedCell;
            for (int i = 0; i < cellGroups.get(currentIndex).items.length; i++) {
                if (cellGroups.get(currentIndex).items[i].bounds.contains((int) x, (int) y)) {
                    selectedCell = i;
                }
            }
            // isAnimating acts as a pending swap flag and is cleared only once a swap of two
            // distinct valid cells has happened.
            if (CollageArtActivity.this.isAnimating) {
                // A pending swap exchanges the previously and the newly selected cell
                if (lastIdx != selectedCell && lastIdx > -1 && selectedCell > -1) {
                    swapCells(selectedCell, lastIdx);
                    CollageArtActivity.this.isAnimating = false;
                }
            } else if (lastSelectedCell == selectedCell && allowGif) {
                hideControls();
            } else if (selectedCell >= 0 && cellGroups.get(0).items.length > 0) {
                CollageArtActivity.this.panelContainer.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setModeAndRefresh(10, -1);
            }

            if (selectedCell >= 0) {
                cellGroups.get(currentIndex).items[selectedCell].setMatrixValues(matrixValues);
                scale = matrixValues[0];
            }

            postInvalidate();
        }

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    // A single tap passes true and a double tap passes false; both are ignored
                    // while the view is locked.
                    CollageView.dispatchMoveOn(view.outerActivity().collageView2, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {return true;}

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageView.dispatchMoveOn(view.outerActivity().collageView2, e.getX(), e.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView2;
                // A double tap is not consumed when there is no current group.
                if (current.currentIndex < 0) {
                    return false;
                }

                CollageView.cellIndexFor(current, 1);
                return true;
            }
        }

        public final void applyStrength(int index, float fValue, boolean isRealTime) {
            scaleFactor = fValue;

            float offset2;
            for (int i = 0; i < cellGroups.get(index).items.length; i++) {
                StickerItem item = cellGroups.get(index).items[i];
                // Each item's scale is the group's page weight / 500 * fValue. A weight of 250
                // with fValue 4 gives 2.0, so pageWeights needs an entry for every group index.
                offset2 = pageWeights.get(index).floatValue() / 500f * fValue;
                item.setScale(offset2, borderWidth, borderWidth);
                // Snapping and locking are only updated while borders are shown.
                if (!CollageArtActivity.this.borderHidden) {
                    cellGroups.get(index).items[i].setSnapped(isRealTime, CollageArtActivity.isPreviewMode);
                    cellGroups.get(index).items[i].setLocked(isRealTime, CollageArtActivity.isPreviewMode);
                }
            }

            postInvalidate();
        }
    }

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * Scanning starts as soon as the client is built. The connection is closed in
         * onScanCompleted, after the single file has been scanned.
         */
        public MediaScanClient(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // mimeType stays null unless assigned after construction, and the scanner then infers
            // the type from the file extension.
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Does nothing; the dialog's default dismissal is the only effect of the click.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the watched group must be a DecorateView, or this cast throws.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // On touch up the item takes the activity's current transform, if one exists,
                    // so it matches the zoomed collage.
                    Matrix matrix = CollageArtActivity.this.getTransformMatrix();
                    if (null != matrix) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
