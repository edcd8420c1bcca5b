package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.collage.app.adapter.ColorAdapter;
import editor.collage.app.adapter.GridAdapter;
import editor.collage.app.fragment.EditFragment;
import editor.collage.app.fragment.ToolFragment;
import editor.collage.app.model.ColorItem;
import editor.collage.app.picker.ImagePicker;
import editor.collage.app.util.AdsInitializer;
import editor.collage.app.util.DimenUtils;
import editor.collage.app.widget.layout.CollageLayout;
import editor.collage.app.widget.popup.PopupHelper;
import editor.collage.app.widget.sticker.EditorCallback;
import editor.collage.app.widget.sticker.EraserView;
import editor.collage.app.widget.sticker.StickerSelectionHelper;
import editor.collage.app.widget.sticker.StickerView;
import editor.decor.lib.graphics.draw.effect.EffectParams;
import editor.decor.lib.graphics.draw.group.StickerGroup;
import editor.decor.lib.graphics.draw.item.DecorateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {

    /**
     * Connects to the media scanner as soon as it is built; the scan starts only once the
     * connection is up, and the connection is closed when that scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public class ClearSelectionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Re-lays out the selected cell with the same value for both spacing arguments, then
            // clears the undo button's selected state.
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView collage = activity.collageView;
            int selectedCell = collage.selectedCell;
            int spacing = activity.cellSpacing;
            CollageView.layoutCells(collage, selectedCell, spacing, spacing);
            CollageArtActivity.this.undoButton.setSelected(false);
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button toggles edit
            // mode; any other button leaves the dialog's effect at nothing.
            if (which != -1) {
                return;
            }
            CollageArtActivity.this.toggleEditMode();
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // When the current cell has no single image matrix, the item keeps its own
                    // transform on touch up.
                    Matrix transformMatrix = CollageArtActivity.this.getTransformMatrix();
                    if (transformMatrix != null) {
                        decorateItem.applyMatrix(transformMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    }

    public static int PERMISSION_REQUEST_CODE = 123;

    /**
     * Parallel to SELECTED_TOOL_ICONS: the same index names the same tool in both arrays, so both
     * must keep the same length and order.
     */
    public static final int[] DEFAULT_TOOL_ICONS = {
            R.drawable.columns, R.drawable.like, R.drawable.background, R.drawable.customer,
            R.drawable.ratio, R.drawable.blur_white, R.drawable.cascade,
            R.drawable.square, R.drawable.pen, R.drawable.edit
    };
    public static final int[] SELECTED_TOOL_ICONS = {
            R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue, R.drawable.customer_blue,
            R.drawable.ratio_blue, R.drawable.blur_blue, R.drawable.cascade_blue,
            R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit
    };
    /**
     * Static, so the mode outlives this activity instance and is shared by every instance.
     */
    public static boolean isPreviewMode = false;

    public AdsInitializer appSettings;
    public StickerSelectionHelper stickerSelection;
    public Button[] toolButtons;
    public int listPosition;
    public FrameLayout stickerContainer;
    public int listOffset;
    public RecyclerView colorList;
    public Bitmap[] cellBitmaps;
    public PopupHelper popupHelper;
    public ColorAdapter colorAdapter;
    public float scaleX;
    public String[] itemNames;
    public float scaleY;
    public ArrayList<ColorItem> colorItems;
    public ViewFlipper viewFlipper;
    public GridAdapter gridAdapter;
    public int cellSpacing;
    public RecyclerView gridList;
    public CollageView collageView;
    public b.b.k.b_2 alertDialog;
    public LinearLayout toolbarLayout;
    public LinearLayout colorContainer;
    public int viewWidth;
    public ToolFragment toolFragment;
    public int viewHeight;
    public int selectedToolIndex;
    public Bitmap deleteIcon;
    public ViewGroup rootLayout;
    public Bitmap stickerOverlayBitmap;
    public EditFragment editFragment;
    public Button undoButton;
    public Button moveButton;
    public int tabIndex;
    public Button lockButton;
    public Button applyButton;
    public FrameLayout stickerEditFrame;
    public ColorListPicker colorPicker;
    public FrameLayout eraserFrame;
    public LinearLayout eraserControls;
    public CollageLayout collageLayout;
    public RelativeLayout cropPanel;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout topBar;
    public SeekBar eraserHardnessSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circlePaint;
    public Button doneButton;
    public ImageButton backButton;
    public EffectParams[] effectParams;
    public LinearLayout textPanel;
    public ImagePicker imageLoadTask;
    public LinearLayout stickerPanel;
    public Button[] colorButtons;
    public LinearLayout backgroundPanel;
    public RecyclerView colorList2;
    public ImageButton drawModeIcon;
    public ImageButton eraseModeIcon;
    public SeekBar focalHorizontalSeekBar;
    public ImageButton blurModeIcon;
    public SeekBar focalBar;
    public LinearLayout toolPanel;
    public SeekBar alphaSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar alphaSeekBar2;
    public EraserView eraserView;
    public SeekBar blurSeekBarSticker;
    public StickerView stickerView;
    public SeekBar roundSeekBar;
    public StickerView newStickerView;
    public FrameLayout overlayFrame;
    public SeekBar motionBlurDistanceSeekBar;
    public RelativeLayout stickerAdjustPanel;
    public View toolIndicator;
    public LinearLayout modeEraseLayout;
    public RelativeLayout bottomBar;
    public View selectedView;
    public View previousView;
    public SeekBar hueSeekBar;
    public SeekBar cornerSeekBar;
    public Animation slideInLeft;
    public SeekBar brightnessSeekBar;
    public TextView titleText;
    public Animation slideOutLeft;
    public SeekBar contrastSeekBar;
    public ImageView previewImage;
    public Animation slideInRight;
    public SeekBar saturationSeekBar;
    public DrawingView collageCanvas;
    public Animation slideOutRight;
    public SeekBar rotateSeekBar;
    public int selectedIndex = -1;
    public ArrayList<DrawingView> collageItems = new ArrayList<>();
    public boolean isDrawing = false;
    public Paint paint = new Paint();
    public int defaultCount = 11;
    public Activity activity = this;
    public b.m.a.c_2 fragmentActivity = this;
    public boolean isEditing = false;
    public int strokeWidth = 14;
    public Bitmap sourceBitmap = null;
    public Bitmap resultBitmap = null;
    public Context contextRef = this;
    public EditFragment.Listener editFragmentListener = new EditFragment.Listener() {
        @Override
        public void onClose() {
            b.m.a.n transaction = CollageArtActivity.this.p().a();
            transaction.d(CollageArtActivity.this.editFragment);
            transaction.b();
        }

        @Override
        public void onApply(int first, int second, int third, int fourth) {
            CollageArtActivity.this.collageView.updateCells(first, second, third, fourth);
            // Apply releases the fragment's bitmap before removing it; close removes it without
            // doing so.
            CollageArtActivity.this.editFragment.setBitmap((Bitmap) null);
            b.m.a.n transaction = CollageArtActivity.this.p().a();
            transaction.d(CollageArtActivity.this.editFragment);
            transaction.b();
        }
    };
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean isBusy = false;
    public boolean isReady = false;
    public Matrix transformMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public float textScale = 1.0F;
    public float stickerScale = 1.0F;
    public float canvasScale = 1.0F;
    public boolean isFragmentShown = false;
    public int stickerGridContainerId = R.id.sticker_grid_fragment_container;
    public boolean isStickerGridOpen = false;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public int selectedCellIndex = -1;
    public long lastEditTime = 0L;
    public EraserView.UndoRedoStageListener eraserStageListener = new EraserView.UndoRedoStageListener() {
        @Override
        public void onUndoDisabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    public StickerView.EditModeListener stickerEditModeListener = new StickerView.EditModeListener() {
        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            // The copy is placed slightly to the right of the original sticker
            newStickerView = new StickerView(activity, bitmap, null, deleteIcon, stickerOverlayBitmap, "", "");
            newStickerView.setTextAndStickerSelectedListner(StickerSelectionHelper.createListener(stickerContainer));
            newStickerView.setStickerViewEditModeListener(stickerEditModeListener);
            // Mutates the caller's matrix. postTranslate acts after the existing transform, so the
            // 100 px shift is along the screen's x axis whatever the sticker's rotation or scale.
            matrix.postTranslate(100.0F, 0.0F);
            newStickerView.setMatix(matrix);
            initSticker(newStickerView);
            stickerContainer.addView(newStickerView);
            // The duplicate, not the original, becomes the sticker later edits act on.
            stickerView = newStickerView;
        }

        @Override
        public void onEditFinished(StickerView sticker) {
            stickerView = null;
            stickerEditFrame.setVisibility(View.GONE);
        }

        @Override
        public void onEditStarted(StickerView sticker) {
            switchPanel(10);
            // -1 means no tool is selected while a sticker is being edited.
            selectedToolIndex = -1;
            stickerView = sticker;
            stickerEditFrame.setVisibility(View.VISIBLE);
            eraserControls.setVisibility(View.VISIBLE);
            cropPanel.setVisibility(View.GONE);
            toolPanel.setVisibility(View.GONE);
            stickerEditFrame.bringToFront();
            stickerAdjustPanel.setVisibility(View.GONE);
            modeEraseLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    };
    public int drawingCount = 0;
    public View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first touch starts a drawing; once drawingCount is positive, later touches
                // resume it instead.
                if (drawingCount > 0) {
                    resumeDrawing();
                } else {
                    beginDrawing();
                }
                collageCanvas.touchStart(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                collageCanvas.touchMove(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                collageCanvas.touchUp(x, y);
            }
            // Always consumes the event; returning false on ACTION_DOWN would stop the MOVE and UP
            // events of that gesture from arriving here.
            return true;
        }
    };

    public final float getDefaultScale() {
        return 2.0F;
    }

    public final void startEraser() {
        // stickerView must be non-null here and still be non-null when the delayed block runs 50
        // ms later, since that block reads its bitmap.
        eraserView = new EraserView(this, stickerView);
        // The eraser starts with the sticker's current alpha, so erasing previews at the same
        // opacity.
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserStageListener);
        eraserFrame.addView(eraserView);
        cropPanel.setVisibility(View.VISIBLE);
        eraserControls.setVisibility(View.GONE);
        eraserView.postDelayed(() -> {
            drawModeIcon.setSelected(true);
            blurModeIcon.setSelected(false);
            eraseModeIcon.setSelected(false);
            // Stored slider positions are reused between sessions, with 50 when nothing is stored.
            int sizeProgress = DimenUtils.getInt(this, "sizeEraserSticker", 50);
            int hardnessProgress = DimenUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(sizeProgress);
            eraserHardnessSeekBar.setProgress(hardnessProgress);
            // The size range is capped at one fifth of the sticker bitmap's width using integer
            // division before it becomes a float, e.g. a width of 503 gives 100.
            eraserView.setSizeEraser((int) computeScale(sizeProgress, 0.0F, stickerView.stickerBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardnessProgress);
        }, 50L);

        clearChildSelections();
        // A new eraser view has no history yet, so undo and redo start disabled until the stage
        // listener enables them.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    // Matrix of the current cell's only image combined with the view's matrix; null if the cell holds more than one
    public Matrix getTransformMatrix() {
        CollageView collage = collageView;
        // The checks short-circuit left to right, so each dereference is guarded by the test
        // before it. currentIndex must be a valid index into cellGroups, or get throws.
        if (collage == null || collage.cellGroups == null || this.collageView.cellGroups.get(this.collageView.currentIndex).params == null || this.collageView.cellGroups.get(this.collageView.currentIndex).params[0] == null || this.collageView.cellGroups.get(this.collageView.currentIndex).params.length > 1) {
            return null;
        }
        // The result is the shared transformMatrix field, overwritten on every call. Callers that
        // keep it see later changes.
        this.transformMatrix.set(this.collageView.cellGroups.get(this.collageView.currentIndex).params[0].matrix);
        // The cell's matrix is applied first, then the view's animMatrix on top of it.
        this.transformMatrix.postConcat(collageView.animMatrix);
        return this.transformMatrix;
    }

    public void toggleEditMode() {
        switchPanel(10);
        // Flipped before the grid is rebuilt and the cells refreshed, so both run with the new
        // mode.
        isPreviewMode = !isPreviewMode;
        initGridLayout();
        CollageView.refreshCells(collageView);
        // Passes null when the current cell does not hold exactly one image.
        applyMatrixToChildren(getTransformMatrix());
        collageView.invalidate();
    }

}
