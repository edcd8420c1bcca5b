package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beautyroom.light.spiral.photo.editor2.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.editor.art.collage.model.decorate.DecorateItem;
import lib.editor.art.collage.model.effect.EffectParams;
import lib.editor.art.collage.model.layout.LayoutBuilder;
import lib.editor.art.collage.model.layout.SlotLink;
import lib.editor.art.collage.model.scale.ScaleStore;
import lib.editor.art.collage.model.shape.StickerGroup;
import lib.editor.art.collage.model.shape.StickerItem;
import lib.photo.app.adjust.AdjustData;
import lib.photo.app.settings.AdsInitializer;
import lib.photo.app.view.editor.EditorCallback;
import lib.photo.app.view.editor.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    // A static field, so the value is shared by every instance of the activity.
    public static boolean isPreviewMode = false;
    public AdsInitializer appSettings;
    public Bitmap[] cellBitmaps;
    public float pivotX;
    public float pivotY;
    public ViewFlipper flipper;
    public AdjustData adjustData;
    public int screenWidth;
    public b.b.k.b_2 alertDialog;
    public ViewGroup overlayContainer;
    public int screenHeight;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout bottomBar;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circlePaint;
    public Button applyButton;
    public EffectParams[] effectParams;
    public SeekBar rotateSeekBar;
    public SeekBar sizeSeekBar;
    public StickerView stickerView;
    public View overlayView2;
    public Animation fadeOutAnimation2;
    public TextView titleText;
    public Animation fadeInAnimation2;
    public ImageView previewImage;
    public Animation fadeInAnimation;
    public DrawingView collageCanvas;
    public Animation fadeOutAnimation;
    public SeekBar borderSeekBar;
    public Paint paint = new Paint();
    public int currentMode = 11;
    public Bitmap backgroundBitmap = null;
    public Bitmap collageBitmap = null;
    public DialogInterface.OnClickListener dialogClickListener = new DialogButtonListener();
    public boolean frameMode = false;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListener();
    public float ratioWidth = 1.0F;
    public float ratioHeight = 1.0F;
    public float imageScale = 1.0F;
    public boolean hasChanges = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int selectedIndex = -1;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            // scanFile can only be called once the connection reports it is connected, so the scan
            // is started from the callback.
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting after the single scan releases the connection.
            connection.disconnect();
        }
    }

    // A button listener that does nothing, for dialog buttons that need no action.
    public class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Keeps each added decoration in sync with the current collage transform
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // When the collage has no transform matrix, the item keeps its current
                    // placement.
                    Matrix matrix = CollageArtActivity.this.getTransformMatrix();
                    if(matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public class CollageView extends View {
        public RectF boundsRect;
        public int rotation2;
        public float touchAngle;
        public Bitmap[] sourceBitmaps;
        public int cellWidth;
        public int cellHeight;
        public boolean isMoving;
        public Bitmap baseBitmap;
        public int lastSelectedCell;
        public Matrix startMatrix;
        public float minScale = 0.1F;
        public int touchMode;
        public int startSize;
        public int animationFrame;
        public Runnable animationRunnable;
        public RectF clipRect;
        public Rect srcRect;
        public float touchX;
        public RectF[] cellRects;
        public float cornerRadius;
        public int flipperIndex;
        public RectF drawRect;
        public boolean isScaling;
        public boolean isDragging;
        public float scale;
        public float[] matrixValues;
        public int savedSize;
        public boolean drawBorder;
        public float scaleFactor;
        public Paint borderPaint;
        public Paint fillPaint;
        public RectF selectedRect;
        public int selectedCell;
        public List<StickerGroup> cellGroups;
        public Matrix animMatrix;
        public float scaleFactor2;
        public ArrayList<Float> pageWeights;
        public int editMode;
        public float scaleX;
        public float scaleY;
        public PointF midPoint;
        public int savedPageIndex;
        public float savedScaleValue;
        public int borderWidth;
        public Paint paint;
        public b.i.m.c_2 gestureDetector;

        // Removes the cell at index and rebuilds every layout page with one cell fewer.
        public final void removeCell(int index, int size, int height) {
            StickerItem[] oldItems = this.cellGroups.get(0).items;
            // An index outside the current item range leaves the collage unchanged.
            if(index >= 0 && index < this.cellGroups.get(0).items.length) {
                int newCount = this.cellGroups.get(0).items.length - 1;
                Bitmap[] bitmaps = new Bitmap[newCount];
                Bitmap[] bitmaps1 = new Bitmap[newCount];
                int count2 = 0;
                // Walks the old item count, which is newCount + 1, and skips only the removed
                // index. This keeps the survivors in their original order.
                for(int count = 0; count < bitmaps.length + 1; ++count) {
                    if(count != index) {
                        bitmaps[count2] = this.cellGroups.get(0).items[count].getBitmap();
                        bitmaps1[count2] = CollageArtActivity.this.cellBitmaps[count];
                        ++count2;
                    }
                }

                // The removed cell's bitmaps are recycled only after the survivors' references are
                // copied out, and never used again.
                CollageArtActivity.this.cellBitmaps[index].recycle();
                this.cellGroups.get(0).items[index].getBitmap().recycle();
                this.cellGroups.clear();
                this.pageWeights.clear();
                // The same size is passed for both layout dimensions, so the new layout is built
                // square.
                LayoutBuilder layoutBuilder1 = LayoutBuilder.build(CollageArtActivity.this, newCount, size, size, CollageArtActivity.this.frameMode);
                int max = layoutBuilder1.pages.get(0).points.size();
                CollageArtActivity.this.cellBitmaps = bitmaps1;
                for(int count1 = 0; count1 < layoutBuilder1.pages.size(); ++count1) {
                    // Arrays are sized by the first page's point count, which assumes every page
                    // of this layout has that many slots.
                    StickerItem[] items = new StickerItem[max];
                    for(int count = 0; count < bitmaps.length; ++count) {
                        boolean linked = false;
                        int link = -1;
                        if(layoutBuilder1.pages.get(count1).links != null && !layoutBuilder1.pages.get(count1).links.isEmpty()) {
                            for(SlotLink slotLink: layoutBuilder1.pages.get(count1).links) {
                                // A slot listed in the page's links is built as a linked item
                                // pointing at its target slot. Other slots get their own shape
                                // slots and the highlight weight (4 for the highlighted slot,
                                // otherwise 1).
                                if(count == slotLink.slot) {
                                    link = slotLink.target;
                                    linked = true;
                                }
                            }
                        }

                        if(linked) {
                            items[count] = new StickerItem(layoutBuilder1.pages.get(count1).points.get(count), CollageArtActivity.this.cellBitmaps[count], null, this.cellWidth, this.cellHeight, CollageArtActivity.this.frameMode, count, false, CollageArtActivity.this.backgroundBitmap, CollageArtActivity.this.collageBitmap, this.borderWidth, layoutBuilder1.pages.get(count1).isFlipped(), link, size, size, CollageArtActivity.isPreviewMode);
                            if(CollageArtActivity.this.frameMode) {
                                items[count].applyFrame(CollageArtActivity.this.backgroundDrawable);
                            }
                        }
                        else {
                            items[count] = new StickerItem(layoutBuilder1.pages.get(count1).points.get(count), bitmaps[count], layoutBuilder1.pages.get(count1).getSlots(count), this.cellWidth, this.cellHeight, CollageArtActivity.this.frameMode, count, true, CollageArtActivity.this.backgroundBitmap, CollageArtActivity.this.collageBitmap, this.borderWidth, count == layoutBuilder1.pages.get(count1).getHighlight() ? 4 : 1, layoutBuilder1.pages.get(count1).isFlipped(), size, size, CollageArtActivity.isPreviewMode);
                            if(CollageArtActivity.this.frameMode) {
                                items[count].applyFrame(CollageArtActivity.this.backgroundDrawable);
                            }
                        }
                    }

                    // In frame mode the remaining cells keep their previous transforms
                    if(CollageArtActivity.this.frameMode) {
                        // Old matrices before the removed index keep their slot, and those after
                        // it move down one slot to match the shortened item array.
                        for(int count3 = 0; count3 < oldItems.length; ++count3) {
                            if(count3 < index) {
                                items[count3].matrix.set(oldItems[count3].matrix);
                            }

                            if(count3 > index) {
                                items[count3 - 1].matrix.set(oldItems[count3].matrix);
                            }
                        }
                    }

                    StickerGroup group = new StickerGroup(items);
                    group.label = layoutBuilder1.pages.get(count1).label;
                    group.setHighlight(layoutBuilder1.pages.get(count1).getHighlight());
                    this.cellGroups.add(group);
                    this.pageWeights.add(Float.valueOf(minimumSize(items)));
                }

                this.flipperIndex = 0;
                CollageArtActivity.this.adjustData.index = 0;
                // Presets are indexed by cell count minus one, so a single remaining cell uses
                // presets[0].
                CollageArtActivity.this.adjustData.setPresets(LayoutBuilder.presets[newCount - 1]);
                CollageArtActivity.this.adjustData.refresh();
                if(!CollageArtActivity.this.frameMode) {
                    this.relayout(size, height);
                }

                this.hideControls();
                this.invalidate();
                if(bitmaps.length == 1) {
                    CollageArtActivity.refreshCollage(CollageArtActivity.this);
                }

                // With one cell left, the strength is reset. Outside frame mode the default size
                // is also applied when scaleFactor2 is still 1.
                if(newCount == 1) {
                    this.applyStrength(0, 0f, false);
                    if(this.scaleFactor2 == 1f && !CollageArtActivity.this.frameMode) {
                        this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                    }
                }

                // Cell paths are rebuilt outside frame mode, at the scaled width and height.
                if(!CollageArtActivity.this.frameMode) {
                    float sizeF = size;
                    this.rebuildCellPaths(((int)(this.scaleX * sizeF)), ((int)(sizeF * this.scaleY)));
                }
            }
        }

        public PointF computeScale() {
            this.scaleY = 1f;
            this.scaleX = 1f;
            // scaleY is the height-to-width ratio. Outside frame mode it is capped at 1.25 and
            // scaleX shrinks to keep the ratio. For example, ratioWidth 0.5 and ratioHeight 1 give
            // 2.0, which becomes scaleX 0.625 and scaleY 1.25, still 2:1.
            this.scaleY = CollageArtActivity.this.ratioHeight / CollageArtActivity.this.ratioWidth;
            if(!CollageArtActivity.this.frameMode && this.scaleY > 1.25f) {
                this.scaleX = 1.25f / this.scaleY;
                this.scaleY = 1.25f;
            }

            return new PointF(this.scaleX, this.scaleY);
        }

        // Selects the touched cell and moves it to the end of the page so that it is drawn on top.
        public final void selectCellAt2(float px, float py, boolean force) {
            boolean found = false;
            int count = this.cellGroups.get(this.flipperIndex).items.length;
            int last = count - 1;
            int i = last;
            // Scans from the last item down because later items are drawn on top, so the topmost
            // hit wins.
            while(true) {
                if(i < 0) {
                    break;
                }
                if(this.cellGroups.get(this.flipperIndex).items[i].hitTest(px, py)) {
                    this.selectedCell = i;
                    found = true;
                    break;
                }
                --i;
            }

            // Tapping empty space, or tapping the last selected cell again when force is set,
            // deselects instead of reordering.
            if(this.lastSelectedCell == this.selectedCell && force || !found) {
                this.hideControls();
            }
            else if(this.selectedCell >= 0 && this.selectedCell < count) {
                StickerItem item1 = this.cellGroups.get(this.flipperIndex).items[this.selectedCell];
                Bitmap bm = CollageArtActivity.this.cellBitmaps[this.selectedCell];
                EffectParams params = CollageArtActivity.this.effectParams[this.selectedCell];
                // Moves the selected entry to the end and shifts every later entry down by one.
                // cellBitmaps and effectParams are shifted the same way so the three arrays stay
                // index-aligned.
                for(int lastCell = 0; lastCell < count; ++lastCell) {
                    if(lastCell >= this.selectedCell) {
                        if(lastCell < last) {
                            this.cellGroups.get(this.flipperIndex).items[lastCell] = this.cellGroups.get(this.flipperIndex).items[lastCell + 1];
                            CollageArtActivity.this.cellBitmaps[lastCell] = CollageArtActivity.this.cellBitmaps[lastCell + 1];
                            CollageArtActivity.this.effectParams[lastCell] = CollageArtActivity.this.effectParams[lastCell + 1];
                        }
                        else {
                            this.cellGroups.get(this.flipperIndex).items[lastCell] = item1;
                            CollageArtActivity.this.cellBitmaps[lastCell] = bm;
                            CollageArtActivity.this.effectParams[lastCell] = params;
                        }
                    }
                }

                // lastSelectedCell must follow its cell through the shift: to the end if it was
                // the moved one, or down one if it sat after it.
                if(this.lastSelectedCell == this.selectedCell) {
                    this.lastSelectedCell = last;
                }
                else if(this.lastSelectedCell > this.selectedCell) {
                    this.lastSelectedCell = this.lastSelectedCell - 1;
                }

                this.selectedCell = last;
                if(this.selectedCell >= 0 && this.cellGroups.get(0).items.length > 0) {
                    // A value of 0 is View.VISIBLE. Mode 10 is set while a cell is selected.
                    CollageArtActivity.this.overlayContainer.setVisibility(0);
                    CollageArtActivity.this.setModeAndRefresh(10, -1);
                }
            }

            if(this.selectedCell >= 0) {
                // matrixValues[0] is the matrix's X scale entry, which becomes the current scale.
                this.cellGroups.get(this.flipperIndex).items[this.selectedCell].readMatrix(this.matrixValues);
                this.scale = this.matrixValues[0];
            }

            this.postInvalidate();
        }

        public void showPage(int idx) {
            this.flipperIndex = idx;
            // Indices past either end wrap: past the last page goes to 0, and below 0 goes to the
            // last page.
            if(this.flipperIndex >= this.cellGroups.size()) {
                this.flipperIndex = 0;
            }

            if(this.flipperIndex < 0) {
                this.flipperIndex = this.cellGroups.size() - 1;
            }

            this.setCornerRadius(this.cornerRadius);
            this.applyStrength(this.flipperIndex, this.scaleFactor, false);
            int idx2 = this.flipperIndex;
            Matrix matrix1 = this.animMatrix;
            int header = this.rotation2;
            boolean isDefault = false;
            // The scale matrix is told it is at default only when the stored value equals the
            // default size resource.
            if(header == this.getResources().getInteger(R.integer.default_ssize_value)) {
                isDefault = true;
            }

            this.applyScaleMatrix(idx2, matrix1, header, isDefault);
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        public final void swapCells(int firstIndex, int secondIndex) {
            // Bitmaps are read from page 0 only, then exchanged on every page, so all pages show
            // the same image per slot.
            Bitmap first = this.cellGroups.get(0).items[firstIndex].getBitmap();
            Bitmap second = this.cellGroups.get(0).items[secondIndex].getBitmap();
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                this.cellGroups.get(i).items[firstIndex].replaceBitmap(second, false, CollageArtActivity.isPreviewMode);
                this.cellGroups.get(i).items[firstIndex].applyEffect(1, CollageArtActivity.isPreviewMode);
                this.cellGroups.get(i).items[secondIndex].replaceBitmap(first, false, CollageArtActivity.isPreviewMode);
                this.cellGroups.get(i).items[secondIndex].applyEffect(1, CollageArtActivity.isPreviewMode);
            }

            // The parallel per-cell arrays are swapped too, keeping them aligned with the items.
            Bitmap tmp = CollageArtActivity.this.cellBitmaps[firstIndex];
            CollageArtActivity.this.cellBitmaps[firstIndex] = CollageArtActivity.this.cellBitmaps[secondIndex];
            CollageArtActivity.this.cellBitmaps[secondIndex] = tmp;
            EffectParams tmpParams = CollageArtActivity.this.effectParams[firstIndex];
            CollageArtActivity.this.effectParams[firstIndex] = CollageArtActivity.this.effectParams[secondIndex];
            CollageArtActivity.this.effectParams[secondIndex] = tmpParams;
            CollageArtActivity.this.overlayView2.setVisibility(View.INVISIBLE);
            this.hideControls();
        }

        public final void resetCell() {
            this.cellGroups.get(this.flipperIndex).items[0].applyEffect(0, CollageArtActivity.isPreviewMode);
            this.invalidate();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        public void setFillColor(int p3) {
            if(this.fillPaint == null) {
                // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                this.fillPaint = new Paint(1);
            }

            // Clearing the shader makes the fill a plain color even if a pattern was set before.
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(p3);
            this.postInvalidate();
        }

        public final void relayout(int cellWidth, int cellHeight) {
            StickerItem[] items = this.cellGroups.get(0).items;
            int count = items.length;
            PointF scale = this.computeScale();
            this.prepareLayout();
            // Both layout dimensions are derived from cellWidth, so the ratio chosen by
            // computeScale is what sets the height.
            LayoutBuilder layoutBuilder = LayoutBuilder.build(CollageArtActivity.this, count, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.this.frameMode);
            this.pageWeights.clear();
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                // A single cell always takes point 0 of each page.
                if(count == 1) {
                    this.cellGroups.get(i).items[0].updateLayout(layoutBuilder.pages.get(i).points.get(0), null, this.cellWidth, this.cellHeight, CollageArtActivity.this.frameMode, 0, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.isPreviewMode);
                }
                else {
                    for(int itemCount = 0; itemCount < count; ++itemCount) {
                        this.cellGroups.get(i).items[itemCount].updateLayout(layoutBuilder.pages.get(i).points.get(itemCount), null, this.cellWidth, this.cellHeight, CollageArtActivity.this.frameMode, itemCount, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.isPreviewMode);
                    }
                }

                // pageWeights is rebuilt in page order, so pageWeights[i] always matches
                // cellGroups[i].
                this.pageWeights.add(Float.valueOf(minimumSize(this.cellGroups.get(i).items)));
                this.applyStrength(i, this.scaleFactor, false);
                if(!CollageArtActivity.this.frameMode) {
                    items = this.cellGroups.get(i).items;
                    for(StickerItem item : items) {
                        item.applyEffect(1, CollageArtActivity.isPreviewMode);
                    }
                }
            }

            this.setCornerRadius(this.cornerRadius);
            if(this.baseBitmap != null) {
                this.updateClipRect(((float)this.baseBitmap.getWidth()), ((float)this.baseBitmap.getHeight()));
            }

            if(!CollageArtActivity.this.frameMode) {
                this.rebuildCellPaths(((int)(scale.x * cellWidth)), ((int)(cellWidth * scale.y)));
            }

            // In mode 2 resetCell takes care of the redraw and the child transforms. Otherwise
            // they are done here.
            if(this.editMode == 2) {
                this.resetCell();
            }
            else {
                this.postInvalidate();
                CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
            }
        }

        public final int setActiveCellValue(int itemValue) {
            // Returns -1 when no cell is selected, with nothing applied.
            if(this.selectedCell < 0) {
                return -1;
            }

            int itemAValue = this.cellGroups.get(this.flipperIndex).items[this.selectedCell].applyEffect(itemValue, CollageArtActivity.isPreviewMode);
            this.invalidate();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
            return itemAValue;
        }

        public final void resetAllCells() {
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                StickerItem[] stickerArray = this.cellGroups.get(i).items;
                for(StickerItem sticker: stickerArray) {
                    sticker.reset(CollageArtActivity.isPreviewMode);
                }
            }
        }

        // Switches between the grid (0), single-image ratio (1) and default (2) layouts.
        public void applyLayoutMode() {
            int mode = this.editMode;
            if(mode == 0) {
                ScaleStore.value = this.savedScaleValue;
                CollageArtActivity.this.ratioWidth = 1.0F;
                CollageArtActivity.this.ratioHeight = 1.0F;
                this.relayout(CollageArtActivity.this.screenWidth, CollageArtActivity.this.screenHeight);
                this.showPage(this.savedPageIndex);
                // The saved size is restored only if the slider is still at 0, which is where
                // single-image mode left it.
                if(CollageArtActivity.this.sizeSeekBar.getProgress() == 0) {
                    this.applyScaleMatrix(0, this.animMatrix, this.savedSize, true);
                    CollageArtActivity.this.sizeSeekBar.setProgress(this.savedSize);
                }
            }
            else if(mode == 1) {
                // The first image's aspect ratio drives the single-image layout. A 1200x800 image
                // gives ratioWidth 1.5, so computeScale yields scaleY of about 0.667.
                CollageArtActivity.this.ratioWidth = (float) CollageArtActivity.this.cellBitmaps[0].getWidth() / CollageArtActivity.this.cellBitmaps[0].getHeight();
                CollageArtActivity.this.ratioHeight = 1.0F;
                // Saves the grid's scale value, page and size slider before overriding them, so
                // mode 0 can restore them.
                this.savedScaleValue = ScaleStore.value;
                this.savedPageIndex = this.flipperIndex;
                this.relayout(CollageArtActivity.this.screenWidth, CollageArtActivity.this.screenHeight);
                this.savedSize = CollageArtActivity.this.sizeSeekBar.getProgress();
                this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                CollageArtActivity.this.sizeSeekBar.setProgress(0);
            }
            else if(mode == 2) {
                // Default mode clears the stored scale and returns to the first page.
                ScaleStore.value = 0.0F;
                this.applyShape(CollageArtActivity.currentShape(CollageArtActivity.this), false);
                CollageArtActivity.this.ratioWidth = 1.0F;
                CollageArtActivity.this.ratioHeight = 1.0F;
                this.relayout(CollageArtActivity.this.screenWidth, CollageArtActivity.this.screenHeight);
                this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                CollageArtActivity.this.sizeSeekBar.setProgress(0);
                this.showPage(0);
            }

            this.invalidate();
        }

        public void startSizeAnimation() {
            SeekBar sizeSeekBar = CollageArtActivity.this.sizeSeekBar;
            if(sizeSeekBar != null) {
                this.startSize = sizeSeekBar.getProgress();
            }
            else {
                this.startSize = 0;
            }

            // The matrix is copied so the animation starts from a fixed snapshot while animMatrix
            // keeps changing.
            this.startMatrix = new Matrix(this.animMatrix);
            this.animationFrame = 0;
            // Cancelling a pending run first keeps a second start from stacking two animation
            // loops.
            this.removeCallbacks(this.animationRunnable);
            this.postDelayed(this.animationRunnable, 150L);
        }

        public void hideControls() {
            // A value of 4 is View.INVISIBLE, and selectedCell -1 means no cell is selected.
            CollageArtActivity.this.overlayContainer.setVisibility(4);
            this.selectedCell = -1;
            this.postInvalidate();
        }
    }
}
