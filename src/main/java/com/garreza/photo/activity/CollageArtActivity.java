/*
 * Runs a collage editor screen. A background task decodes the chosen photos, then builds a custom
 * view that draws them into the cells of layout pages over a colour, pattern or blurred
 * background, with a sticker layer and a pen overlay stacked above it. myClickHandler maps button
 * ids either to a panel index for switchPanel and the view flipper or to a numbered cell operation
 * on the collage view, and one seek-bar listener routes slider changes by view id to the collage
 * view or the selected sticker. Text items on the sticker layer are re-pinned to the current
 * photo's transform through getTransformMatrix and applyMatrixToChildren whenever the collage
 * moves. Saving renders the background, cells and overlay children again into a bitmap in the save
 * task, writes a JPEG and passes its path on. Many collage calls assume collageView, cellGroups
 * and cellBitmaps exist, and these are only set once the load task finishes.
 */
package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import core.photo.app.utils.AdsInitializer;
import app.collage.lib.base.common.image.BitmapHelper;
import app.collage.lib.base.common.image.storage.StorageUtils;
import app.editor.blur.CropFragment;
import app.editor.blur.StickerFragment;
import app.editor.core.view.text.TextDrawer;
import app.editor.core.widget.sticker.StickerData;
import app.editor.core.widget.sticker.StickerView;
import app.editor.util.DisplayUtils;
import beautyroom.light.spiral.photo.editor2.R;
import com.flask.colorpicker.ColorPickerView;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import core.photo.app.utils.AppData;
import core.photo.app.helper.AssetCatalog;
import core.photo.app.helper.PremiumUtil;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.utils.DimenUtils;
import core.photo.app.utils.FileUtils;
import core.photo.app.utils.NetworkUtils;
import core.photo.app.utils.ScreenUtils;
import editor.collage.app.adapter.ColorAdapter;
import editor.collage.app.model.ColorItem;
import editor.collage.app.picker.ImagePicker;
import editor.collage.app.widget.layout.CollageLayout;
import editor.collage.app.widget.popup.PopupHelper;
import editor.collage.app.widget.sticker.EraserView;
import editor.colorpicker.core.builder.ColorPickerBuilder;
import editor.decor.lib.graphics.draw.effect.EffectParams;
import editor.decor.lib.graphics.draw.item.DecorateItem;
import editor.sticker.core.view.decor.config.DecorateConfig;
import editor.sticker.core.view.decor.model.ItemMatrix;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import lib.collage.app.util.EventTracker;
import lib.collage.app.view.sticker.BackHandler;
import lib.collage.core.dialog.DialogUtils;
import lib.collage.maker.util.Utils;
import lib.collagekit.core.collage.shape.model.HandlePoint;
import lib.collagekit.core.collage.shape.model.StickerGroup;
import lib.collagekit.core.collage.shape.model.StickerItem;
import lib.collagekit.core.collage.shape.model.StickerLayout;
import lib.common.base.support.ads.AdListener;
import lib.common.base.support.ads.AdLoader;
import lib.common.base.support.ads.AdRequestBuilder;
import lib.common.base.support.task.BackgroundTask;
import lib.editor.art.collage.model.layout.LayoutBuilder;
import lib.editor.art.collage.model.layout.SlotLink;
import lib.editor.art.collage.model.scale.ScaleStore;
import lib.media.core.io.bitmap.decode.util.BitmapLoader;
import lib.shape.grid.draw.model.dimen.ShapeDimens;
import photo.app.core.adapter.AdjustAdapter;
import photoeditor.graphics.core.model.collage.border.BorderConfig;

/**
 * The activity keeps all editor state in public fields that its inner classes and the nested
 * CollageView read and write directly through CollageArtActivity.this, so a field's readers may
 * sit far from where it is assigned. Many fields are only filled in onCreate, in
 * onRestoreInstanceState or in the load task's onPostExecute, and methods that run earlier see
 * null.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements EditorCallback, View.OnClickListener {

    /**
     * Negative button of the delete-image dialog. An AlertDialog closes itself when any of its
     * buttons is pressed, so the empty body is enough to cancel.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    /**
     * Installed on stickerContainer by onRestoreInstanceState and by the load task, so each view
     * added to that container afterwards passes through onChildViewAdded. It binds each new text
     * to the current photo's transform and registers a touch-up hook that binds it again whenever
     * the user lets go of it.
     */
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            DecorateView decorateView = (DecorateView) child;
            // A text placed over a zoomed photo keeps its place on the photo from the start.
            Matrix current = CollageArtActivity.this.getTransformMatrix();
            // getTransformMatrix is null for pages with several photos, and the text then keeps
            // only its own matrix.
            if (null != current) {
                decorateView.getData().applyMatrix(current);
            }
            // After each drag the item's matrix is recombined with the photo's current matrix, so
            // moving a text while the photo is zoomed keeps the two in step.
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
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

    /**
     * A mutable static int. readWhereFrom compares the launching intent's wherefrom extra against
     * its current value, so changing it changes which caller hides the layout button.
     */
    public static int PERMISSION_REQUEST_CODE = 123;
    /**
     * The "wherefrom" value MainActivity sends; unlike PERMISSION_REQUEST_CODE it keeps the layout button.
     */
    public static final int FROM_MAIN = 1;

    /**
     * Icons for toolButtons[0..9] in their normal state, in the same order that updateToolButtons
     * fills the button array. Index 9 uses the same drawable here and in SELECTED_TOOL_ICONS, so
     * the text tool's icon looks the same whether or not it is highlighted.
     */
    public static final int[] DEFAULT_TOOL_ICONS = {
            R.drawable.columns, R.drawable.like, R.drawable.background, R.drawable.customer,
            R.drawable.ratio, R.drawable.blur_white, R.drawable.cascade,
            R.drawable.square, R.drawable.pen, R.drawable.edit
    };
    /**
     * Highlighted icons, parallel to DEFAULT_TOOL_ICONS. updateToolButtons puts entry k on the
     * newly chosen button and puts the matching default entry back on the previous one, so both
     * arrays need ten entries in matching order.
     */
    public static final int[] SELECTED_TOOL_ICONS = {
            R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue, R.drawable.customer_blue,
            R.drawable.ratio_blue, R.drawable.blur_blue, R.drawable.cascade_blue,
            R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit
    };
    /**
     * Static, so it carries over to the next instance of this screen, and onPause also writes it
     * to the default preferences. It is passed into most StickerItem calls, which decide per cell
     * how a locked grid behaves. toggleGridLock is the only method here that flips it.
     */
    public static boolean isGridLocked = false;

    public AdsInitializer adsHelper;
    public BackHandler stickerBackHandler;
    public Button[] toolButtons;
    public int listPosition;
    public FrameLayout stickerContainer;
    public int listOffset;
    public RecyclerView colorList;
    /**
     * The photos as decoded by LoadImagesTask, one per cell and index-aligned with each page's
     * items and with effectParams. Swap, move-to-top, remove and crop reorder or replace entries
     * here in the same step as the items, so these arrays must change together.
     */
    public Bitmap[] cellBitmaps;
    public PopupHelper popupHelper;
    public ColorAdapter colorAdapter;
    public String[] itemNames;
    /**
     * Pen colours as ColorItem entries in string-array order; the colour adapter's position
     * indexes this list.
     */
    public ArrayList<ColorItem> colorItems;
    public ViewFlipper viewFlipper;
    public int displayHeight;
    public RecyclerView gridList;
    public AlertDialog alertDialog;
    public LinearLayout toolbarLayout;
    public LinearLayout colorContainer;
    public int viewWidth;
    public int viewHeight;
    /**
     * The delete and zoom icons are decoded on the first sticker pick and then shared by each
     * StickerView created afterwards, duplicates included.
     */
    public Bitmap deleteIcon;
    public ViewGroup rootLayout;
    public Bitmap stickerOverlayBitmap;
    public Button moveButton;
    public int tabIndex;
    public Button lockButton;
    public Button screenModeButton;
    public FrameLayout stickerEditFrame;
    public LinearLayout stickerEditOptions;
    public RelativeLayout eraserLayout;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout topBar;
    public SeekBar eraserHardnessSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circlePaint;
    public Button doneButton;
    public ImageButton backButton;
    /**
     * One EffectParams per photo, created in LoadImagesTask. cropSelection advances an entry's
     * version from the shared counter, and swaps and reorders move the entries along with
     * cellBitmaps.
     */
    public EffectParams[] effectParams;
    public LinearLayout textPanel;
    public ImagePicker backgroundPicker;
    public LinearLayout stickerPanel;
    public Button[] ratioButtons;
    public LinearLayout backgroundPanel;
    public RecyclerView backgroundColorList;
    public ImageButton eraseModeIcon;
    public ImageButton redrawModeIcon;
    public SeekBar focalHorizontalSeekBar;
    public ImageButton zoomModeIcon;
    public SeekBar focalVerticalSeekBar;
    public SeekBar cascadeCountSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar penAlphaSeekBar;
    /**
     * The eraser that startEraser creates over the selected sticker. It is non-null only while the
     * eraser panel is open, and finishBitmapEdit clears it. The seek-bar and mode listeners check
     * it for null, so they do nothing outside that window.
     */
    public EraserView eraserView;
    public SeekBar blurSeekBarSticker;
    /**
     * The sticker whose edit panel is open. onEditStarted sets it and onEditFinished clears it.
     * The blur, opacity, motion-blur, focal-zoom and eraser controls all act on it.
     */
    public StickerView stickerView;
    public SeekBar roundSeekBar;
    public StickerView newStickerView;
    /**
     * A full-size frame that the load task inserts above the collage. Pen layers are added here,
     * and the pen's touch listener is attached to it only while tool 8 is active.
     */
    public FrameLayout overlayFrame;
    public SeekBar motionBlurDistanceSeekBar;
    public View toolIndicator;
    public LinearLayout redrawModeLayout;
    public View selectedView;
    public View previousView;
    public SeekBar hueSeekBar;
    public SeekBar cornerSeekBar;
    public Animation slideInLeft;
    public SeekBar brightnessSeekBar;
    public TextView penAlphaText;
    public Animation slideOutLeft;
    public SeekBar spaceSeekBar;
    public ImageView penPreview;
    public Animation slideInRight;
    public SeekBar saturationSeekBar;
    /**
     * The pen layer that receives the current gesture. addStrokeView or replaceStrokeView replaces
     * it on each ACTION_DOWN.
     */
    public DrawingView strokeView;
    public Animation slideOutRight;
    public SeekBar collageSizeSeekBar;
    /**
     * Index of the toolbar button currently showing its highlighted icon, or -1 for none.
     * updateToolButtons uses it to restore that button before it highlights the next one.
     */
    public int selectedIndex = -1;
    /**
     * Every pen layer in creation order. The first shownItemIndex entries are attached to
     * overlayFrame; the rest have been undone and wait to be redone or discarded.
     */
    public ArrayList<DrawingView> strokeViews = new ArrayList<>();
    public boolean isDrawing = false;
    /**
     * Shared by every DrawingView. A layer's finished strokes are already baked into its bitmap,
     * but the stroke in progress is drawn with this paint, so colour and alpha changes apply from
     * the next drawn path onward.
     */
    public Paint paint = new Paint();
    public int defaultCount = 11;
    public Activity activity = this;
    public FragmentActivity fragmentActivity = this;
    public boolean isEditing = false;
    public int strokeWidth = 14;
    public Bitmap sourceBitmap = null;
    public Bitmap resultBitmap = null;
    /**
     * Callbacks from the crop fragment. Both paths remove the fragment in a new transaction. A
     * crop first forwards the rectangle to the collage view and then drops the fragment's bitmap
     * reference.
     */
    public CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }

        @Override
        public void onCrop(int first, int second, int third, int fourth) {
            // The four ints are passed in the order cropSelection takes them: left, top, right and
            // bottom, in the selected photo's pixel space.
            CollageArtActivity.this.collageView.cropSelection(first, second, third, fourth);
            CollageArtActivity.this.cropFragment.setBitmap((Bitmap) null);
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }
    };
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean isBusy = false;
    public boolean isReady = false;
    /**
     * Reused buffer that getTransformMatrix returns. Each call overwrites it, so a caller that
     * needs the value after the next call must copy it.
     */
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
    /**
     * Time in milliseconds of the last blur refresh or of the start of a blur drag.
     * SeekBarListener uses it to skip refreshes that come less than 350 ms apart.
     */
    public long lastEditTime = 0L;
    /**
     * Keeps the eraser's undo and redo buttons enabled only while the EraserView reports history
     * in that direction. startEraser disables both before the first report.
     */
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
    /**
     * Reacts to a sticker entering edit mode, leaving it or duplicating itself, and keeps
     * stickerView pointing at the sticker the edit panel works on.
     */
    public StickerView.EditModeListener stickerEditModeListener = new StickerView.EditModeListener() {
        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            // The copy is placed slightly to the right of the original sticker
            newStickerView = new StickerView(activity, bitmap, null, deleteIcon, stickerOverlayBitmap, "", "");
            // The copy gets the same back handler and edit listener as stickers created in
            // onStickerSelected, so it behaves like any other sticker.
            newStickerView.setTextAndStickerSelectedListner(BackHandler.forContainer(stickerContainer));
            newStickerView.setStickerViewEditModeListener(stickerEditModeListener);
            matrix.postTranslate(100.0F, 0.0F);
            newStickerView.setMatix(matrix);
            // selectSticker clears the selection of the stickers already in the container before
            // the copy is added, so only the copy ends up selected.
            selectSticker(newStickerView);
            stickerContainer.addView(newStickerView);
            stickerView = newStickerView;
        }

        @Override
        public void onEditFinished(StickerView sticker) {
            // Dropping the reference stops the edit controls from acting on a sticker that has
            // left edit mode.
            stickerView = null;
            stickerEditFrame.setVisibility(View.GONE);
        }

        @Override
        public void onEditStarted(StickerView sticker) {
            // switchPanel(10) closes any open bottom panel. Clearing currentToolId means the next
            // toolbar tap opens its panel instead of being taken as a second tap. The edit frame
            // then opens on the options bar with every sub-panel hidden.
            switchPanel(10);
            currentToolId = -1;
            stickerView = sticker;
            stickerEditFrame.setVisibility(View.VISIBLE);
            stickerEditOptions.setVisibility(View.VISIBLE);
            eraserLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
            stickerEditFrame.bringToFront();
            motionBlurLayout.setVisibility(View.GONE);
            transparencyLayout.setVisibility(View.GONE);
            focalZoomLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Attached to overlayFrame only while the pen tool (index 8) is active. Each gesture gets its
     * own DrawingView layer, and that layer's touch methods build and commit the stroke.
     */
    public View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first touch starts a drawing; once pendingShowCount is positive, later touches
                // resume it instead.
                if (pendingShowCount > 0) {
                    replaceStrokeView();
                } else {
                    addStrokeView();
                }
                // The layer is created before touchDown, so the strokeView used by the later moves
                // of this gesture is the new one.
                strokeView.touchDown(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                strokeView.touchMove(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                strokeView.touchUp(x, y);
            }
            // Returning true consumes the gesture, so move and up events keep arriving here and do
            // not reach the views below.
            return true;
        }
    };

    /**
     * Factor from the 0-100 pen transparency slider to paint alpha: progress 100 gives alpha 200
     * and progress 50 gives 100, so the pen never reaches the full opacity of 255.
     */
    public final float getDefaultScale() {
        return 2.0F;
    }

    /**
     * Opens the eraser over stickerView, which must be non-null. The EraserView is layered into
     * eraserFrame and the option bar is swapped for the eraser controls; the delayed block then
     * restores the saved size and hardness.
     */
    public final void startEraser() {
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserStageListener);
        eraserFrame.addView(eraserView);
        eraserLayout.setVisibility(View.VISIBLE);
        stickerEditOptions.setVisibility(View.GONE);
        // Runs 50 ms later on the view's handler. The saved values default to 50 when nothing was
        // stored.
        eraserView.postDelayed(() -> {
            eraseModeIcon.setSelected(true);
            zoomModeIcon.setSelected(false);
            redrawModeIcon.setSelected(false);
            int sizeProgress = DimenUtils.getInt(this, "sizeEraserSticker", 50);
            int hardnessProgress = DimenUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(sizeProgress);
            eraserHardnessSeekBar.setProgress(hardnessProgress);
            // The brush size maps the slider onto 0 to one fifth of the sticker width: with a 500
            // px sticker and progress 50 this is computeScale(50, 0, 100) = 50. The width is
            // divided as an int first, so a 499 px sticker gives a maximum of 99.
            eraserView.setSizeEraser((int) computeScale(sizeProgress, 0.0F, stickerView.stickerBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardnessProgress);
        }, 50L);

        clearChildSelections();
        // Both buttons start disabled, and eraserStageListener enables them once the eraser
        // reports an undo or redo step.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    // Matrix of the current cell's only image combined with the view's matrix; null if the cell holds more than one
    public Matrix getTransformMatrix() {
        CollageView collage = collageView;
        // The conditions are tested from left to right, so a null view or list stops before any
        // indexing. currentIndex has to be a valid page, which showPage ensures, and the first
        // item must exist.
        if (collage == null || collage.cellGroups == null || this.collageView.cellGroups.get(this.collageView.currentIndex).items == null || this.collageView.cellGroups.get(this.collageView.currentIndex).items[0] == null || this.collageView.cellGroups.get(this.collageView.currentIndex).items.length > 1) {
            return null;
        }
        // set copies the photo's matrix into the shared buffer, and postConcat applies animMatrix
        // after it. A point therefore goes through the photo's own transform first and the collage
        // zoom second.
        this.transformMatrix.set(this.collageView.cellGroups.get(this.collageView.currentIndex).items[0].matrix);
        this.transformMatrix.postConcat(collageView.animMatrix);
        return this.transformMatrix;
    }

    /**
     * Flips the static lock and updates everything that depends on it: the panel is closed, the
     * lock icon redrawn, every cell reset, the text items re-pinned and the view redrawn.
     */
    public void toggleGridLock() {
        switchPanel(10);
        isGridLocked = !isGridLocked;
        updateLockButton();
        // refreshCells calls reset on every cell of every page and passes the new lock value.
        CollageView.refreshCells(collageView);
        // The cell reset changes the current photo's matrix, so the text items are recombined with
        // it afterwards.
        applyMatrixToChildren(getTransformMatrix());
        collageView.invalidate();
    }

    /**
     * Number of pen layers currently attached to overlayFrame. It is also the point in strokeViews
     * that divides shown layers from undone ones.
     */
    public int shownItemIndex;
    /**
     * Pen colour as an ARGB int. It starts at 0, and addStrokeView sets it and then overrides the
     * alpha, so the pen draws black until a colour is picked.
     */
    public int penColor;
    public String[] colorNames;
    /**
     * Created by LoadImagesTask.onPostExecute, so it is null while the photos load. Handlers and
     * listeners that use it assume loading has finished unless they check for null.
     */
    public CollageView collageView;
    public LinearLayout patternContainer;
    public int collageMode;
    public int accentColor;
    public int currentToolId;
    public ViewGroup rootView;
    public CropFragment cropFragment;
    public LinearLayout zoomModeLayout;
    public LinearLayout transparencyLayout;
    public View penAlphaPanel;
    public Animation fadeOutAnimation;
    /**
     * The wherefrom extra from the launching intent, or -1 when it is missing. readWhereFrom reads
     * it once during onCreate.
     */
    public int whereFrom = -1;
    /**
     * Set when the save button is pressed. onBackPressed then finishes directly instead of asking
     * whether to discard.
     */
    public boolean isSaved = false;
    public FragmentActivity contextRef = this;
    public boolean blurMode = false;
    /**
     * The background blur level. refreshBase overwrites it with the helper's current index after
     * each render. onActivityResult multiplies it by 4 to position the blur slider, because the
     * slider listener divides progress by 4.
     */
    public int blurRadius = 14;
    public Context appContext = this;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    /**
     * The is_scrap_book extra, read when loading finishes. When it is true the collage runs in
     * frame mode: cells are photos that can be moved, rotated and scaled by touch, the border and
     * spacing controls are hidden, and several grid-only steps are skipped.
     */
    public boolean borderHidden = false;
    /**
     * When true, setupFreeStyleMode opens panel 0 instead of panel 3.
     */
    public boolean isSaving = false;
    /**
     * Screen density copied in onCreate. It scales the border width and the text zoom limit, and
     * it is reset to 1 where a non-positive value would break a division or a scaling.
     */
    public float baseScale = 1.0F;
    /**
     * Number of undone pen layers that the redo button can still bring back. hideLastChildView
     * raises it and showNextChildView lowers it.
     */
    public int pendingShowCount = 0;

    public final void readWhereFrom() {
        int intExtra = getIntent().getIntExtra("wherefrom", -1);
        this.whereFrom = intExtra;
        // A missing extra gives -1. Only the exact value 123, shared with PERMISSION_REQUEST_CODE,
        // hides the layout button.
        if (intExtra == PERMISSION_REQUEST_CODE) {
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Calls clearSelection on each StickerView child; other child types, such as text views, are
     * left alone.
     */
    public final void clearChildSelections() {
        for (int i2 = 0; i2 < this.stickerContainer.getChildCount(); i2++) {
            View childAt = this.stickerContainer.getChildAt(i2);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).clearSelection();
            }
        }
    }

    public final void showColorPanel() {
        // patternContainer must already be set by initPatternPanel, or the next steps fail.
        // INVISIBLE keeps the colour container's space in the layout.
        if (this.colorContainer == null) {
            this.colorContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.color_container);
        }
        this.colorContainer.setVisibility(View.INVISIBLE);
        this.patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the pen panel: the transparency slider (0-100, starting at 100), the colour grid
     * built from the list_colors_pen string array, and the custom-colour button.
     */
    public final void initPenPanel() {
        this.penAlphaPanel = findViewById(beautyroom.light.spiral.photo.editor2.R.id.view_transparent);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_ok_pent);
        this.penAlphaText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tv_pecent_transparent_pen);
        this.penPreview = findViewById(beautyroom.light.spiral.photo.editor2.R.id.img_point_pent);
        this.penAlphaSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seek_bar);
        this.penAlphaSeekBar.setMax(100);
        this.penAlphaSeekBar.setProgress(100);
        this.penAlphaText.setText(String.valueOf(100));
        // Each string is later passed to Color.parseColor, so entries must be in a format it
        // accepts, such as #RRGGBB or #AARRGGBB; otherwise picking that colour throws.
        this.colorNames = getResources().getStringArray(beautyroom.light.spiral.photo.editor2.R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        for (int i2 = 0; i2 < this.colorNames.length; i2++) {
            this.colorItems.add(i2, new ColorItem(this.colorNames[i2], false));
        }
        // Only the preview takes the first colour here; penColor itself stays unset until the user
        // picks one.
        this.penPreview.setColorFilter(Color.parseColor(this.colorItems.get(0).getColor()));
        this.colorList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color);
        // Negative positions are ignored. A pick updates penColor, the shared paint and the
        // preview at once, so both the stroke being drawn and the next stroke use it.
        this.colorAdapter = new ColorAdapter(this.colorItems, this, position -> {
            if (position >= 0) {
                this.penColor = Color.parseColor(this.colorItems.get(position).getColor());
                this.paint.setColor(this.penColor);
                this.penPreview.setColorFilter(this.penColor);
                this.stickerContainer.requestLayout();
            }
        });
        this.colorAdapter.setOnMoreClickListener(() -> this.showColorPicker());
        // The number of columns is the integer quotient of the two widths: a 1080 px screen with
        // 120 px items gives 9. GridLayoutManager rejects a span count below 1, so the item width
        // must not exceed the screen width.
        int spanCount = ScreenUtils.screenWidth / ScreenUtils.getItemWidth();
        // Held as its superclass type; setOrientation still applies to the grid.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.colorList.setLayoutManager(gridLayoutManager);
        this.colorList.setAdapter(this.colorAdapter);
        // Moving the slider updates only the preview dot and the label. The paint alpha is read
        // from this slider when the next pen layer is created, so a stroke in progress keeps its
        // alpha.
        this.penAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                CollageArtActivity.this.penPreview.setAlpha(((float) i2) / 100.0f);
                CollageArtActivity.this.penAlphaText.setText(String.valueOf(i2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.this.penPreview.setAlpha(((float) seekBar.getProgress()) / 100.0f);
                CollageArtActivity.this.penAlphaText.setText(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Builds the background picker over the pattern and colour containers. The horizontal colour
     * list is set up once, but a new ImagePicker is created on every call. onCreate relies on this
     * call to have backgroundPicker ready before it reads the picker's adapter.
     */
    public void initPatternPanel() {
        if (this.backgroundColorList == null) {
            this.backgroundColorList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            this.backgroundColorList.setLayoutManager(linearLayoutManager);
        }
        this.patternContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.pattern_container);
        // colorContainer is passed as it is when this runs. onCreate looks it up just before the
        // call, and onActivityResult may call this later with it already set.
        this.backgroundPicker = new ImagePicker(this, new ImageLoadCallback(), this.patternContainer, this.colorContainer, this.backgroundColorList, getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4), this.accentColor);
        this.backgroundPicker.init(this, getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4), this.accentColor);
    }

    /**
     * Redo for the pen: attaches the next undone layer to overlayFrame again. It acts only while
     * pendingShowCount is positive.
     */
    public final void showNextChildView() {
        if (this.pendingShowCount > 0) {
            // shownItemIndex counts how many items have been added to overlayFrame, and is kept
            // within 0..strokeViews.size().
            if (this.shownItemIndex < 0) {
                this.shownItemIndex = 0;
            }
            if (this.shownItemIndex < this.strokeViews.size()) {
                this.overlayFrame.addView(this.strokeViews.get(this.shownItemIndex));
                this.overlayFrame.invalidate();
                this.shownItemIndex++;
            }
            // The pending count drops even when no layer was left to attach.
            this.pendingShowCount--;
        }
    }

    /**
     * Undo for the pen: detaches the most recently shown layer but keeps it in strokeViews, so
     * showNextChildView can add it back. With three layers shown, two undos leave shownItemIndex
     * at 1 and pendingShowCount at 2.
     */
    public final void hideLastChildView() {
        // Clamping first keeps the get below inside the list when the index has run past its end.
        if (this.shownItemIndex > this.strokeViews.size()) {
            this.shownItemIndex = this.strokeViews.size();
        }
        int i2 = this.shownItemIndex;
        if (i2 > 0) {
            this.shownItemIndex = i2 - 1;
            this.overlayFrame.removeView(this.strokeViews.get(this.shownItemIndex));
            this.overlayFrame.invalidate();
            // Only an actual removal raises the pending count, so an undo with nothing shown
            // changes nothing.
            this.pendingShowCount++;
        }
    }

    /**
     * Positive button of confirmDeleteImage. It removes the selected cell from the collage and
     * rebuilds the layouts for one photo fewer.
     */
    public class DeleteCellClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i2) {
            CollageArtActivity collageActivity = CollageArtActivity.this;
            int selected = collageView.selectedCell;
            int width = collageActivity.displayWidth;
            // The display width is passed as both layout sizes. Afterwards the delete button is
            // deselected.
            CollageView.removeCell(collageView, selected, width, width);
            CollageArtActivity.this.contextDeleteButton.setSelected(false);
        }
    }

    // Maps a 0-100 progress value linearly onto the range [min, max].
    public float computeScale(int progress, float min, float max) {
        // Example: progress 50 with range 0 to 200 gives 100, and progress 0 always returns min.
        return ((max - min) * ((float) progress)) / 100.0f + min;
    }

    public void updateLockButton() {
        // isGridLocked is static and shared by every instance. The fit button is hidden while
        // locked and shown while unlocked.
        if (isGridLocked) {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, beautyroom.light.spiral.photo.editor2.R.drawable.ic_locked_sel, 0, 0);
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, beautyroom.light.spiral.photo.editor2.R.drawable.ic_unlock_sel, 0, 0);
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used in frame mode, where the layout, custom, swap, fit, center and delete controls and the
     * grid lock do not apply to free cells.
     */
    public final void hideCollageButtons() {
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_delete).setVisibility(View.GONE);
        this.lockButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the single-photo screen, reached when one photo loads or when deletions leave only
     * one. It shows the blur, cascade and screen-mode tools, hides the spacing sliders, renders
     * the blurred background and opens a panel, then derives the text zoom limit from the density.
     */
    public final void setupFreeStyleMode() {
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.borderHidden) {
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.borderHidden) {
            // Outside frame mode the photo is scaled on page 0 to size value 45, which
            // spacingScale turns into 1 - 45/200 = 0.775, and the size slider is moved to match.
            CollageView.transformCell(collageView, 0, collageView.animMatrix, 45, false);
            SeekBar collageSizeSeekBar = this.collageSizeSeekBar;
            if (collageSizeSeekBar != null) {
                collageSizeSeekBar.setProgress(45);
            }
        }
        // A false cascade flag makes refreshBase set drawMode 1, so the background becomes the
        // photo blurred at the current blurRadius, which is 14 on a fresh screen.
        this.collageView.refreshBase(this.blurRadius, false);
        if (this.isSaving) {
            switchPanel(0);
        } else if (!this.borderHidden) {
            switchPanel(3);
        }
        if (this.baseScale <= 0.0F) {
            this.baseScale = 1.0F;
        }
        // The text zoom limit shrinks as density grows: density 3 gives 9 / 3 = 3.0. The guard
        // above stops a zero density from dividing by zero.
        DecorateConfig.maxScale = 9.0F / this.baseScale;
    }

    /**
     * Wires the eraser's back button and its three mode rows. Each row selects exactly one of the
     * three mode icons and, when an eraser is open, switches its mode.
     */
    public final void setupModeButtons() {
        backButton.setOnClickListener(view -> onBackPressed());
        eraseModeLayout.setOnClickListener(view -> {
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(EraserView.MODE_ERASE);
            }
            this.eraseModeIcon.setSelected(true);
            this.redrawModeIcon.setSelected(false);
            this.zoomModeIcon.setSelected(false);
        });
        redrawModeLayout.setOnClickListener(view -> {
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(EraserView.MODE_REDRAW);
            }
            this.eraseModeIcon.setSelected(false);
            this.zoomModeIcon.setSelected(false);
            this.redrawModeIcon.setSelected(true);
        });
        zoomModeLayout.setOnClickListener(view -> {
            this.eraseModeIcon.setSelected(false);
            this.zoomModeIcon.setSelected(true);
            this.redrawModeIcon.setSelected(false);
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(EraserView.MODE_ZOOM);
            }
        });
    }

    // ── ERASER PANEL ───────────────────────────────────────────────

    public final void setupEraserSeekBars() {
        // Size slider: while an eraser is open, it maps progress onto 0 to one fifth of the
        // sticker width, shows the value, resizes the preview circle and stores the progress under
        // the key that startEraser reads.
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                if (CollageArtActivity.this.eraserView != null) {
                    EraserView eraserView = CollageArtActivity.this.eraserView;
                    CollageArtActivity collageActivity = CollageArtActivity.this;
                    eraserView.setSizeEraser((int) collageActivity.computeScale(i2, 0.0f, (float) (collageActivity.stickerView.stickerBitmap.getWidth() / 5)));
                    CollageArtActivity.this.sizeCountText.setText("" + i2);
                    CollageArtActivity.this.circlePaint.setSize(i2);
                    // The progress is saved on every change, so reopening the eraser restores the
                    // last slider position.
                    DimenUtils.saveInt(CollageArtActivity.this, "sizeEraserSticker", i2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (CollageArtActivity.this.eraserView != null) {
                    // The preview circle is shown only while a slider is being dragged, starting
                    // from the eraser's current size and hardness.
                    CollageArtActivity.this.circlePaint.setShow(true);
                    CollageArtActivity.this.circlePaint.setHardness(CollageArtActivity.this.eraserView.getHardness());
                    CollageArtActivity.this.circlePaint.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.this.circlePaint.setShow(false);
            }
        });
        // Hardness slider: passes the raw 0-100 progress to the eraser and to the preview, and
        // stores it under hardnessEraser for startEraser.
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                if (CollageArtActivity.this.eraserView != null) {
                    CollageArtActivity.this.eraserView.setHardnessEraser(i2);
                    CollageArtActivity.this.hardnessCountText.setText("" + i2);
                    CollageArtActivity.this.circlePaint.setHardness(i2);
                    DimenUtils.saveInt(CollageArtActivity.this, "hardnessEraser", i2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (CollageArtActivity.this.eraserView != null) {
                    CollageArtActivity.this.circlePaint.setShow(true);
                    CollageArtActivity.this.circlePaint.setHardness(CollageArtActivity.this.eraserView.getHardness());
                    CollageArtActivity.this.circlePaint.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.this.circlePaint.setShow(false);
            }
        });
    }

    // ── COLOR PICKER ──────────────────────────────────────────────

    public void showColorPicker() {
        // Opens a colour-wheel dialog starting at white. Only OK changes the pen, making the same
        // three updates as a grid pick; live changes and Cancel do nothing.
        ColorPickerBuilder builder = ColorPickerBuilder.with(this);
        builder.setTitle("Choose color");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorChanged(color -> {
        });
        builder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            this.penColor = selectedColor;
            this.paint.setColor(selectedColor);
            this.penPreview.setColorFilter(selectedColor);
            this.stickerContainer.requestLayout();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.build().show();
    }

    // ── MODE MANAGEMENT ────────────────────────────────────────────

    public final void disableChildEditing() {
        // Calls disableEditing on each StickerView child. finishBitmapEdit uses it when the eraser
        // closes, so no sticker stays in edit mode.
        for (int i2 = 0; i2 < this.stickerContainer.getChildCount(); i2++) {
            View childAt = this.stickerContainer.getChildAt(i2);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).disableEditing();
            }
        }
    }

    /**
     * Opens panel mode and records which toolbar view opened it. Mode 10 closes panels, and
     * storing -1 in that case means the next tap on any tool opens that tool's panel instead of
     * being taken as a second tap.
     */
    public void setModeAndRefresh(int mode, int toolId) {
        if (mode == 10) {
            toolId = -1;
        }
        // myClickHandler compares this id with the tapped view's id, so a second tap on the blur
        // button, for example, calls this method again with mode 10.
        this.currentToolId = toolId;
        switchPanel(mode);
    }

    // ── GENERAL HELPERS ────────────────────────────────────────────

    public int countPhotoIds(Bundle extras) {
        // The extras must not be null. Without an id list a single photo path is assumed, and the
        // count is 1.
        long[] longArray = extras.getLongArray("photo_id_list");
        return longArray == null ? 1 : longArray.length;
    }

    /**
     * Shows the crop screen for bitmap, reusing the fragment found by its tag when one is already
     * attached. The callback and bitmap are set on both paths, and a new fragment also gets the
     * intent's extras as its arguments.
     */
    public void showCropFragment(Bitmap bitmap) {
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.crop_fragment_container).bringToFront();
        // Looking the fragment up by tag avoids adding a second crop fragment when the first one
        // survived a recreation.
        this.cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setCropListener(this.cropCallback);
            this.cropFragment.setBitmap(bitmap);
            this.cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(beautyroom.light.spiral.photo.editor2.R.id.crop_fragment_container, this.cropFragment, "crop_fragment");
            transaction.commit();
        } else {
            this.cropFragment.setCropListener(this.cropCallback);
            this.cropFragment.setBitmap(bitmap);
        }
    }

    /**
     * Re-pins each text item on the sticker layer to matrix: each DecorateView that has a matrix
     * gets its source matrix followed by the given one. A null matrix, which getTransformMatrix
     * returns for multi-photo pages, leaves the texts where they are.
     */
    public void applyMatrixToChildren(Matrix matrix) {
        ItemMatrix itemMatrix;
        if (matrix == null || this.stickerContainer == null || this.stickerContainer.getChildCount() <= 0) {
            return;
        }
        int childCount = this.stickerContainer.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            if (this.stickerContainer.getChildAt(i2) instanceof DecorateView) {
                DecorateView decorateView = (DecorateView) this.stickerContainer.getChildAt(i2);
                DecorateItem data = decorateView.getData();
                ItemMatrix matrixX = data.getMatrix();
                if (matrixX != null) {
                    decorateView.setMatrix(matrixX);
                    // The new matrix starts from the item's source matrix rather than its current
                    // one, so repeated calls do not stack the photo transform.
                    itemMatrix = new ItemMatrix(data.getSourceMatrix());
                    itemMatrix.postConcat(matrix);
                    decorateView.setMatrix(itemMatrix);
                    decorateView.postInvalidate();
                }
            }
        }
    }
    public ViewFlipper flipper;
    public FrameLayout eraserFrame;
    
    /**
     * Number of aspect-ratio buttons. updateRatioButtons sizes its array with it and loops over
     * it.
     */
    public int ratioButtonCount = 11;
    public Animation fadeInAnimation;
    public Animation fadeInAnimation2;
    public Animation fadeOutAnimation2;

  
    @Override
    public void onStickerSelected(core.photo.app.store.item.StickerItem item, int position) {
        // Decoded once and then shared, so later stickers reuse the same bitmaps.
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_delete);
        }

        if (this.stickerOverlayBitmap == null) {
            this.stickerOverlayBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_zoom);
        }

        StickerView newSticker;
        // Type 0 is a bundled asset and type 2 a downloaded file; any other type is ignored
        // without feedback. A failed decode shows a toast and adds nothing.
        if (item.getType() == 0) {
            Bitmap assetBitmap = BitmapLoader.decodeAsset(this, item.assetPath, -1);
            if (assetBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            newSticker = new StickerView(this.activity, assetBitmap, null, this.deleteIcon, this.stickerOverlayBitmap, item.assetPath, null);
        } else {
            if (item.getType() != 2) {
                return;
            }

            Bitmap fileBitmap = BitmapLoader.decodeFile(item.filePath, -1);
            if (fileBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            newSticker = new StickerView(this.activity, fileBitmap, null, this.deleteIcon, this.stickerOverlayBitmap, item.tag, item.filePath);
        }

        // Each sticker gets a back handler bound to the container and the shared edit listener, so
        // edit mode and back presses work for it.
        newSticker.setTextAndStickerSelectedListner(BackHandler.forContainer(this.stickerContainer));
        newSticker.setStickerViewEditModeListener(this.stickerEditModeListener);
        this.stickerContainer.addView(newSticker);
        // Placement runs after addView: applyTextItem sizes and centres the sticker and then
        // selects it.
        this.applyTextItem(newSticker);
    }
    /**
     * Deselects each StickerView in the container, then selects the given one. The given sticker
     * need not be in the container yet.
     */
    public void selectSticker(StickerView sticker) {
        FrameLayout container = this.stickerContainer;
        if (container != null && container.getChildCount() > 0) {
            for(int index = 0; index < this.stickerContainer.getChildCount(); ++index) {
                View child = this.stickerContainer.getChildAt(index);
                if (child != null && child instanceof StickerView) {
                    ((StickerView)child).setViewSelected(false);
                }
            }
        }

        sticker.setViewSelected(true);
    }



    /**
     * Places a new sticker. The fit matrix maps its bitmap into the screen size, and the matrix is
     * then scaled to 40% about the bitmap's mapped centre, so the sticker stays centred where the
     * fit put it. A bitmap fitted to 1000 px wide ends up 400 px wide.
     */
    public final void applyTextItem(StickerView sticker) {
        Matrix matrix = DisplayUtils.createFitMatrix(sticker.getSavedStickerBitmap(),
                    this.getResources().getDisplayMetrics().widthPixels,
                    this.getResources().getDisplayMetrics().heightPixels);
        // The centre is taken in bitmap coordinates and mapped through the fit matrix, so the
        // shrink pivots on the screen position of the bitmap's middle.
        float[] center = new float[]{(float)sticker.getSavedStickerBitmap().getWidth() / 2.0F, (float)sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        matrix.postScale(0.4F, 0.4F, center[0], center[1]);
        sticker.setMatix(matrix);
        this.selectSticker(sticker);

    }
    /**
     * Closes the eraser if one is open. With apply, the erased bitmap replaces the sticker's
     * bitmap and its transform offsets are reset. On both paths the eraser is cleaned up and
     * removed, its alpha is copied back and the option bar is shown again. Without an open eraser
     * it does nothing.
     */
    public final void finishBitmapEdit(boolean apply) {
        if (this.eraserView != null) {
            if (apply) {
                this.stickerView.setStickerBitmap(this.eraserView.getSourceBitmap());
                this.stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
            }

            this.eraserView.cleanUp();
            this.disableChildEditing();
            // The eraser may change the alpha while it is open, so the value flows back to the
            // sticker even on cancel.
            this.stickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
            this.eraserFrame.removeView(this.eraserView);
            this.eraserView = null;
            this.eraserLayout.setVisibility(View.GONE);
            this.stickerEditOptions.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Part of EditorCallback; sticker changes need no action on this screen.
     */
    @Override
    public void onStickerChanged(core.photo.app.store.item.StickerItem item, int position) {
    }
    // Shows panel k in the flipper, sliding forward or back depending on the current panel.
    public void switchPanel(int k){
        // The whole body runs only after onCreate has found flipper. A k of 0 to 8 shows flipper
        // child k and highlights tool button k; k 10 shows child 9, the empty panel, and clears
        // the highlight. Any other value runs only the shared steps at the top.
        if (this.flipper != null) {

        // The branch for k overwrites this highlight of tool 0, so only panel 0 and unmatched
        // values keep it.
        updateToolButtons(0);
        int j=flipper.getDisplayedChild();
        // Leaving any panel except 1 hides the colour list and brings the pattern list back in its
        // place.
        if(j!=1)showColorPanel();
        if(k==0){
            if(j!=0){
            // Nothing animates when the requested panel is already shown; each branch checks for
            // that first.
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            flipper.setDisplayedChild(0);}
        }
        else if(k==1)
            {
            updateToolButtons(1);
            if(j!=1){
            // Moving forward, from a lower child, uses fadeInAnimation2 with fadeOutAnimation.
            // Moving back uses fadeInAnimation with fadeOutAnimation2.
            if(j==0){
            flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            else {
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            }
            flipper.setDisplayedChild(1);
        }
        }

else if(k==2) {
            updateToolButtons(2);
            if(j!=2){
            if (j==0||j==1) {
                flipper.setInAnimation(fadeInAnimation2);
                flipper.setOutAnimation(fadeOutAnimation);
            }
            else{
                flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(2);}
        }
else if(k==3) {
            updateToolButtons(3);
            if(j!=3){
            // Panel 3 animates backward only when coming from child 9, and forward from every
            // other panel.
            if(j==9){
                flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            }
            else{
            flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);}
            flipper.setDisplayedChild(3);}
        }

        else if(k==4) {updateToolButtons(4);
            if(j!=4){
            // Panel 4 is entered forward only from panel 0; from panel 1 or any higher child it
            // uses the backward pair.
            if(j==0){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(4);}
        }
        else if(k==5) {updateToolButtons(5);
            if(j!=5){
            // Panels 5 to 8 compare indexes directly: coming from a lower child is forward, and
            // coming from a higher one, child 9 included, is backward.
            if( j<5){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(5);}
        }
        else if(k==6) {updateToolButtons(6);
            if(j!=6){
            if( j<6){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(6);}
        }
        else if(k==7) {updateToolButtons(7);
            if(j!=7){
            if( j<7){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(7);}
        }
        else if(k==8) {updateToolButtons(8);
            if(j!=8){
            if( j<8){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(8);}
        }
        
        // Mode 10 shows flipper child 9 with the forward pair and clears the tool highlight.
        if(k==10){updateToolButtons(-1);
        if(j!=10){
        flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            
            flipper.setDisplayedChild(9);}
        }
    }}
    public final void updateToolButtons(int k) {
        
        // The ten buttons are looked up on the first call. Their order matches DEFAULT_TOOL_ICONS
        // and SELECTED_TOOL_ICONS, and k must be -1 or 0 to 9.
        if (this.toolButtons == null) {
            this.toolButtons = new Button[10];
this.toolButtons[0] = findViewById(R.id.button_collage_layout);
        this.toolButtons[1] = findViewById(R.id.button_mirror_sticker);
        this.toolButtons[2] = findViewById(R.id.button_collage_background);
        this.toolButtons[3] = findViewById(R.id.button_collage_custom);
        this.toolButtons[4] = findViewById(R.id.button_collage_ratio);
        this.toolButtons[5] = findViewById(R.id.button_collage_blur);
        this.toolButtons[6] = findViewById(R.id.button_collage_cascade);
        this.toolButtons[7] = findViewById(R.id.button_collage_border);
        this.toolButtons[8] = findViewById(R.id.button_mirror_pen);
         this.toolButtons[9] = findViewById(R.id.button_mirror_text);
        
            
        }
        // The previous button gets its default icon back before the new one is highlighted, so
        // only the latest button keeps a highlighted icon. Going from 2 to 5, button 2 is restored
        // and button 5 highlighted.
        if(this.selectedIndex>=0){
        this.toolButtons[selectedIndex].setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this, DEFAULT_TOOL_ICONS[this.selectedIndex]), null,null);
    }
        if(k>=0){
        this.toolButtons[k].setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this, SELECTED_TOOL_ICONS[k]),null,null);
    }
        // lockButton must have been found by onCreate before the first call.
        selectedIndex=k;
        // The lock icon is refreshed from isGridLocked on every call.
        this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0,isGridLocked?R.drawable.ic_locked:R.drawable.ic_unlock,0,0);
        // Only the pen tool (index 8) receives touches on the overlay.
        if (k==8) {
            this.overlayFrame.setOnTouchListener(this.canvasTouchListener);
            Log.e("pentouch","pentouch");
        } else {
            this.overlayFrame.setOnTouchListener(null);
            Log.e("pentouch","null");
        }
        
    }

    
    /**
     * Turns the code returned by a cell operation into a toast: 1 and 2 are the zoom limits, and 3
     * to 6 are the left, right, top and bottom limits. Any other code, including -1 for no
     * selected cell, shows nothing.
     */
    public void showHintToast(int hintType) {
        String message = null;
        int messageRes;
        if (hintType == 1) {
            messageRes = R.string.collage_lib_maximum_zoom;
            message = this.getString(messageRes);
        } else if (hintType == 2) {
            messageRes = R.string.collage_lib_minimum_zoom;
            message = this.getString(messageRes);
        } else if (hintType == 6) {
            messageRes = R.string.collage_lib_max_bottom;
            message = this.getString(messageRes);
        } else if (hintType == 5) {
            messageRes = R.string.collage_lib_max_top;
            message = this.getString(messageRes);
        } else if (hintType == 4) {
            messageRes = R.string.collage_lib_max_right;
            message = this.getString(messageRes);
        } else if (hintType == 3) {
            messageRes = R.string.collage_lib_max_left;
            message = this.getString(messageRes);
        }

        if (message != null) {
            Toast toast = Toast.makeText(this.appContext, message, Toast.LENGTH_SHORT);
            // The default offsets are halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * selected must be 0 to ratioButtonCount - 1. Every button is reset to black_50 before the chosen one
     * gets bg_main2.
     */
    public final void updateRatioButtons(int selected) {
        if (this.ratioButtons == null) {
            // ratioButtonCount (11) must match the number of ids assigned below.
            this.ratioButtons = new Button[this.ratioButtonCount];
            this.ratioButtons[0] = this.findViewById(R.id.button11);
            this.ratioButtons[1] = this.findViewById(R.id.button21);
            this.ratioButtons[2] = this.findViewById(R.id.button12);
            this.ratioButtons[3] = this.findViewById(R.id.button32);
            this.ratioButtons[4] = this.findViewById(R.id.button23);
            this.ratioButtons[5] = this.findViewById(R.id.button43);
            this.ratioButtons[6] = this.findViewById(R.id.button34);
            this.ratioButtons[7] = this.findViewById(R.id.button45);
            this.ratioButtons[8] = this.findViewById(R.id.button57);
            this.ratioButtons[9] = this.findViewById(R.id.button169);
            this.ratioButtons[10] = this.findViewById(R.id.button916);
        }
        for (int index = 0; index < this.ratioButtonCount; ++index) {
            this.ratioButtons[index].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        this.ratioButtons[selected].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Request code for the sticker shop; onActivityResult routes its result back to the shop
     * fragment.
     */
    private static final int REQUEST_CODE_2 = 2311;
    public int displayWidth;
    /**
     * True while the swap overlay waits for the second cell. selectCellAt then swaps the
     * previously selected cell with the tapped one, and back or the overlay's close button cancels
     * the swap.
     */
    public boolean swapPending = false;
    public Button contextDeleteButton;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public LinearLayout blurLayout;
    public SeekBar blurSeekBar;
    public Button centerButton;
    public BackHandler backHandler;
    public PopupHelper textPopupHelper;
    public int fragmentContainerId2 = R.id.collage_text_view_fragment_container;
    /**
     * Mirrors filterWarningView's visibility so that back can hide it.
     */
    public boolean filterWarningShown = false;
    public View swapWarningView;
    /**
     * Aspect ratio of the collage as width and height parts, set by the ratio buttons and by the
     * layout modes. CollageView.computeScale turns them into its own scale pair, with the height
     * taken relative to the width.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    /**
     * Created by showShopFragment at the end of loading; onActivityResult forwards shop results to
     * it when it exists.
     */
    public StickerFragment shopFragment;
    public float displayScale;

    /**
     * Click handler for the editor's buttons, dispatched by view id. It first closes any open
     * eraser without applying it and deselects the selected sticker. Panel and action buttons go
     * through the first chain; cell transforms, the grid lock, the pattern image and screen mode
     * go through a second, independent chain. Every click ends with the two global refresh calls.
     */
    public void myClickHandler(View view) {
        // Finish any active bitmap edit and deselect the sticker
        finishBitmapEdit(false);
        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }

        int viewId = view.getId();

        // ====== Toggle: if same tool tapped again, return to mode 10 ======
        if (currentToolId == viewId) {
            // A repeat tap on the tool whose panel is open closes the panel; no other branch of
            // the first chain runs in that case.
            setModeAndRefresh(10, viewId);
        }
        // ====== Collage full-view modes ======
        else if (viewId == R.id.button_collage_layout) {
            setModeAndRefresh(0, viewId);
        } else if (viewId == R.id.button_collage_ratio) {
            setModeAndRefresh(4, viewId);
        } else if (viewId == R.id.button_collage_blur) {
            // The background is rendered again without cascade frames before the blur panel opens,
            // and then the size pulse animation plays on the first photo.
            collageView.refreshBase(blurRadius, false);
            setModeAndRefresh(5, viewId);
            collageView.startSizeAnimation();
        } else if (viewId == R.id.button_collage_cascade) {
            // A true cascade flag makes refreshBase draw the nested frames and push the size
            // slider to its maximum, except in frame mode or edit mode 2.
            collageView.refreshBase(blurRadius, true);
            setModeAndRefresh(6, viewId);
        } else if (viewId == R.id.button_collage_background) {
            setModeAndRefresh(2, viewId);
        } else if (viewId == R.id.button_collage_custom) {
            setModeAndRefresh(3, viewId);
        }
        // ====== Collage border mode ======
        else if (viewId == R.id.button_collage_border) {
            setModeAndRefresh(7, viewId);
        }
        // ====== COLLAGE CONTEXT OPERATIONS ======
        else if (viewId == R.id.button_collage_context_swap) {
            // With exactly two cells, the swap partner is implied and the cells are swapped at
            // once. With more cells, the selection overlay is shown and swapPending is set, so
            // back can dismiss it.
            if (collageView.cellGroups.get(collageView.currentIndex).items.length == 2) {
                CollageView.swapCells(collageView, 0, 1);
            } else {
                swapWarningView.setVisibility(View.VISIBLE);
                swapPending = true;
            }
        } else if (viewId == R.id.button_collage_context_delete) {
            // The button stays marked selected until the dialog's positive button clears it.
            // confirmDeleteImage refuses with a toast when only one photo is left.
            contextDeleteButton.setSelected(true);
            confirmDeleteImage();
        } else if (viewId == R.id.button_collage_context_crop) {
            // Needs a selected cell. The crop starts from the bitmap that cell currently displays.
            if (collageView != null && collageView.selectedCell >= 0) {
                showCropFragment(collageView.cellGroups.get(collageView.currentIndex).items[collageView.selectedCell].getBitmap());
            }
        } else if (viewId == R.id.button_save_collage_image) {
            // isSaved is set before saving so that a later back press finishes without the
            // discard prompt.
            isSaved = true;
            setModeAndRefresh(10, viewId);
            // Mode 3 makes the save task show an ad after the file is written and then open the
            // share screen with the saved path.
            new SaveImageTask().execute(new Object[]{3});
        } else if (viewId == R.id.button_cancel_collage_image) {
            // Cancel asks whether to discard the changes; on confirm an ad is shown before the
            // screen finishes.
            confirmDiscardChanges();
        }
        // ====== Aspect ratio buttons ======
        else if (viewId == R.id.button11) {
            // Each ratio button stores width and height parts, relayout then rebuilds every page
            // at that ratio, and the matching button is highlighted. The parts need no reducing,
            // because computeScale only uses scaleY / scaleX.
            scaleX = 1.0F;
            scaleY = 1.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(0);
        } else if (viewId == R.id.button21) {
            scaleX = 2.0F;
            scaleY = 1.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(1);
        } else if (viewId == R.id.button12) {
            scaleX = 1.0F;
            scaleY = 2.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(2);
        } else if (viewId == R.id.button32) {
            scaleX = 3.0F;
            scaleY = 2.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(3);
        } else if (viewId == R.id.button23) {
            scaleX = 2.0F;
            scaleY = 3.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(4);
        } else if (viewId == R.id.button43) {
            scaleX = 4.0F;
            scaleY = 3.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(5);
        } else if (viewId == R.id.button34) {
            scaleX = 3.0F;
            scaleY = 4.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(6);
        } else if (viewId == R.id.button45) {
            scaleX = 4.0F;
            scaleY = 5.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(7);
        } else if (viewId == R.id.button57) {
            scaleX = 5.0F;
            scaleY = 7.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(8);
        } else if (viewId == R.id.button169) {
            // 16:9 gives computeScale a height ratio of 9 / 16 = 0.5625, so the collage is full
            // width and just over half as tall.
            scaleX = 16.0F;
            scaleY = 9.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(9);
        } else if (viewId == R.id.button916) {
            scaleX = 9.0F;
            scaleY = 16.0F;
            CollageView.settleCell(collageView, displayWidth, displayHeight);
            updateRatioButtons(10);
        }
        // ====== Warning overlays ======
        else if (viewId == R.id.hide_select_image_warning) {
            // Closing the swap overlay also cancels the pending swap, so the next tap selects a
            // cell normally.
            swapWarningView.setVisibility(View.INVISIBLE);
            swapPending = false;
        } else if (viewId == R.id.hide_select_image_warning_filter) {
            filterWarningView.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        }
        // ====== Background pattern color ======
        else if (viewId == R.id.hide_color_container) {
            // Hides the colour list and shows the pattern list again.
            showColorPanel();
        }
        // ====== Sticker shop ======
        else if (viewId == R.id.btn_sticker_shop) {
            // The shop opens only with a network connection and a loaded asset catalog; if either
            // is missing, the same connection error is shown.
            if (NetworkUtils.isConnected()) {
                AssetCatalog catalog = AppData.assetCatalog;

                if (catalog != null && catalog.getItems() != null) {
                    Intent shopIntent = new Intent(this, ShopActivity.class);
                    shopIntent.putExtra("is_frame_shop", false);
                    shopIntent.putExtra("request", REQUEST_CODE_2);
                    startActivityForResult(shopIntent, REQUEST_CODE_2);
                } else {
                    Toast.makeText(this,
                            getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
        // ====== Mirror / text/pen tools ======
        else if (viewId == R.id.button_mirror_text) {
            if (textPopupHelper == null) {
                textPopupHelper = new PopupHelper();
            }
            // The text popup is attached to the sticker layer and the text fragment container each
            // time the button is pressed.
            textPopupHelper.attach(contextRef, stickerContainer, fragmentContainerId2);
            // Opening text also toggles the grid lock without the confirmation dialog, and tool 9
            // is highlighted afterwards.
            toggleGridLock();
            updateToolButtons(9);
        } else if (viewId == R.id.button_mirror_pen) {
            setModeAndRefresh(8, viewId);
        } else if (viewId == R.id.button_mirror_sticker) {
            setModeAndRefresh(1, viewId);
        }

        // ====== COLLAGE CONTEXT TRANSFORMS ======
        if (viewId == R.id.button_collage_context_fit) {
            // This chain runs after the first one and independently of it. The ints sent to
            // setActiveCellValue select cell operations: 0 fit, 1 center, 2 and 3 rotate right and
            // left, 4 and 5 flip, 6 and 7 rotate, 8 and 9 zoom, and 10 to 13 move. Each acts only
            // on the selected cell.
            CollageView.setActiveCellValue(collageView, 0);
        } else if (viewId == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.setActiveCellValue(collageView, 1);
        } else if (viewId == R.id.button_collage_context_rotate_left) {
            CollageView.setActiveCellValue(collageView, 3);
        } else if (viewId == R.id.button_collage_context_rotate_right) {
            CollageView.setActiveCellValue(collageView, 2);
        } else if (viewId == R.id.button_collage_context_flip_horizontal) {
            CollageView.setActiveCellValue(collageView, 4);
        } else if (viewId == R.id.button_collage_context_flip_vertical) {
            CollageView.setActiveCellValue(collageView, 5);
        } else if (viewId == R.id.button_collage_context_rotate_negative) {
            CollageView.setActiveCellValue(collageView, 6);
        } else if (viewId == R.id.button_collage_context_rotate_positive) {
            CollageView.setActiveCellValue(collageView, 7);
        } else if (viewId == R.id.button_collage_context_zoom_in) {
            // The zoom and move operations report a limit code, which showHintToast turns into a
            // toast.
            showHintToast(CollageView.setActiveCellValue(collageView, 8));
        } else if (viewId == R.id.button_collage_context_zoom_out) {
            showHintToast(CollageView.setActiveCellValue(collageView, 9));
        } else if (viewId == R.id.button_collage_move) {
            // Toggles the move arrows and switches the move button between its plain and active
            // icons.
            if (findViewById(R.id.layout_move).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (viewId == R.id.button_collage_context_move_left) {
            showHintToast(CollageView.setActiveCellValue(collageView, 10));
        } else if (viewId == R.id.button_collage_context_move_right) {
            showHintToast(CollageView.setActiveCellValue(collageView, 11));
        } else if (viewId == R.id.button_collage_context_move_up) {
            showHintToast(CollageView.setActiveCellValue(collageView, 12));
        } else if (viewId == R.id.button_collage_context_move_down) {
            showHintToast(CollageView.setActiveCellValue(collageView, 13));
        }
        // ====== Grid lock / edit toggle ======
        else if (viewId == R.id.button_collage_grid_lock) {
            // Unlocking asks for confirmation through ConfirmClickListener, which toggles only on
            // the positive button; locking happens at once.
            if (isGridLocked) {
                AlertDialog.Builder lockDialog = new AlertDialog.Builder(appContext);
                lockDialog.setMessage(R.string.collage_lib_unlock_message);
                lockDialog.setPositiveButton("Ok", dialogClickListener);
                lockDialog.setNegativeButton("cancel", dialogClickListener);
                lockDialog.show();
            } else {
                toggleGridLock();
            }
        }
        // ====== Pick pattern image ======
        else if (viewId == R.id.button_collage_pattern_image) {
            // The intent asks for any image through ACTION_GET_CONTENT inside a chooser. The
            // result returns with REQUEST_CODE_1 and goes to backgroundPicker.handleResult.
            Intent imagePickerIntent = new Intent();
            imagePickerIntent.setType("image/*");
            imagePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            backgroundPicker.open();
            startActivityForResult(Intent.createChooser(imagePickerIntent, "Select Picture"), REQUEST_CODE_1);
        }
        // ====== Cycle screen/border display mode ======
        else if (viewId == R.id.button_collage_screen_mode) {
            // cycleMode steps editMode through 0, 1 and 2 and back to 0. The button then shows the
            // icon and label of the mode now active, and entering mode 1 highlights the 1:1 ratio
            // button.
            collageView.cycleMode();
            if (screenModeButton == null) {
                screenModeButton = findViewById(R.id.button_collage_screen_mode);
            }

            int mode = collageView.editMode;
            if (mode == 0) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                screenModeButton.setText(R.string.instagram);
            } else if (mode == 1) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                screenModeButton.setText(R.string.hdr_fx_original);
                updateRatioButtons(0);
            } else {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                screenModeButton.setText(R.string.square);
            }
        }
        // ====== Global cleanup ======
        EventTracker.flush();
        // Runs after every click, whichever branch handled it.
        FileUtils.refresh(appContext);
    }

    // ---- Constants ----
    private static final int REQUEST_CODE_1 = 244;

    /**
     * Handles the results of the pattern-image picker and the sticker shop. Other request codes,
     * including the share screen's, fall through after the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call lets attached fragments receive their own results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_1 && resultCode == RESULT_OK) {
            if (backgroundPicker == null) {
                // The panel setup may create backgroundPicker, so it is checked again rather than
                // assumed.
                initPatternPanel();
            }
            if (backgroundPicker != null) {
                // The picker decodes the chosen image. If the blur button was hidden, it is now
                // shown and the blur slider is set to 4 × blurRadius, so the listener's division
                // by 4 gives back the same radius (14 becomes 56).
                backgroundPicker.handleResult(resultCode, data);
                View blurButton = findViewById(R.id.button_collage_blur);
                if (blurButton != null && blurButton.getVisibility() != View.VISIBLE) {
                    blurSeekBar.setProgress(4 * blurRadius);
                    blurButton.setVisibility(View.VISIBLE);
                }
                // Opens the blur panel so the picked background can be blurred.
                switchPanel(5);
            }
        } else if (requestCode == REQUEST_CODE_2 && resultCode == RESULT_OK) {
            if (data != null) {
                // is_use_sticker names a sticker to select, and is_download_completed means new
                // stickers were downloaded.
                String stickerId = data.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                // After a download, the sticker list is reloaded and the page holding stickerId is
                // shown; otherwise the named sticker is just selected.
                if (isDownloadCompleted) {
                    if (shopFragment != null) {
                        int pageIndex = shopFragment.reloadStickers(stickerId);
                        shopFragment.releaseResources();
                        shopFragment.selectPage(pageIndex);
                    }
                } else if (stickerId != null && !stickerId.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.selectSticker(stickerId);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the bottom panel is shown, back never reaches the checks below. If transparencyLayout is
        // hidden, it closes only the innermost open sub-panel. Otherwise it swaps transparencyLayout back
        // for the eraser controls.
        if (eraserFrame.isShown()) {
            if (!transparencyLayout.isShown()) {
                if (eraserLayout.isShown()) {
                    finishBitmapEdit(false);
                    return;
                } else if (stickerEditOptions.isShown()) {
                    if (stickerView != null) {
                        stickerView.setViewSelected(false);
                    }
                    return;
                } else if (motionBlurLayout.isShown()) {
                    stickerEditOptions.setVisibility(View.VISIBLE);
                    motionBlurLayout.setVisibility(View.GONE);
                    return;
                } else if (focalZoomLayout.isShown()) {
                    stickerEditOptions.setVisibility(View.VISIBLE);
                    focalZoomLayout.setVisibility(View.GONE);
                    return;
                } else if (blurLayout.isShown()) {
                    stickerEditOptions.setVisibility(View.VISIBLE);
                    blurLayout.setVisibility(View.GONE);
                    return;
                } else {
                    return;
                }
            }
            stickerEditOptions.setVisibility(View.VISIBLE);
            transparencyLayout.setVisibility(View.GONE);
            return;
        }
        // Outside sticker editing, each press closes one layer, checked from the top: text popup
        // or image picker, crop, popup dismissal, sticker back handler, popups in the sticker
        // layer, colour list, swap overlay, selected cell, filter overlay, open panel and context
        // menu. Only when none is open does back finish a saved collage or ask whether to discard.
        if (backHandler == null) {
            backHandler = new BackHandler();
        }
        if (textPopupHelper == null) {
            textPopupHelper = new PopupHelper();
        }
        // Either helper may consume the press itself, and then nothing else runs.
        if (textPopupHelper.consumeBack(contextRef) || ImagePicker.isShowing(this)) {
            return;
        }
        // An open crop is aborted instead of closing the screen.
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.abortCrop();
        } else if (textPopupHelper != null && textPopupHelper.dismissTop(contextRef)) {
            Log.e("onBackPressed", "onBackPressed");
        } else if (backHandler != null && backHandler.handle()) {
        } else if (stickerContainer != null && PopupHelper.hasPopupIn(stickerContainer)) {
        } else if (colorContainer.getVisibility() == View.VISIBLE) {
            showColorPanel();
        } else if (swapPending) {
            swapWarningView.setVisibility(View.INVISIBLE);
            swapPending = false;
        } else if (collageView != null && collageView.selectedCell >= 0) {
            collageView.hideControls();
        } else if (filterWarningShown) {
            filterWarningView.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        } else if (flipper != null && flipper.getDisplayedChild() != 9) {
            // Any flipper child other than 9 counts as an open panel, and back closes it with mode
            // 10.
            setModeAndRefresh(10, -1);
        } else if (contextMenu != null && contextMenu.getVisibility() == View.VISIBLE) {
            contextMenu.setVisibility(View.INVISIBLE);
        } else if (isSaved) {
            // A saved collage finishes without the discard dialog.
            activity.finish();
        } else {
            confirmDiscardChanges();
        }
    }

    /**
     * Part of View.OnClickListener. Buttons are handled through myClickHandler and the other named
     * handlers instead.
     */
    @Override
    public void onClick(View v) {
    }

    public int bgColor;
    public float baseScaleX;
    public float baseScaleY;
    public AdjustAdapter adjustData;
    public SeekBar opacitySeekBar;
    public SeekBar cascadeBlurSeekBar;
    public LinearLayout eraseModeLayout;
    public ViewGroup contentGroup;
    public SeekBar motionBlurAngleSeekBar;

    /**
     * Positive button of the grid unlock dialog; any other button leaves the lock as it is.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            CollageArtActivity.this.toggleGridLock();
        }
    }

    // Handles clicks in the pen toolbar.
    public void onClickPent(View view) {
        int id = view.getId();
        View target;
        // The transparency button shows the alpha panel and hides the colour grid when the panel
        // is hidden. When the panel is already shown, target is set to it and it is hidden at the
        // end.
        if (id == beautyroom.light.spiral.photo.editor2.R.id.btn_transparent_pen) {
            if (penAlphaPanel.getVisibility() != View.VISIBLE) {
                penAlphaPanel.setVisibility(View.VISIBLE);
                colorList.setVisibility(View.GONE);
                return;
            }
            target = penAlphaPanel;
        } else {
            // Left and right are undo and redo for pen layers, and OK closes the pen panel with
            // mode 10. Other ids do nothing.
            if (id != beautyroom.light.spiral.photo.editor2.R.id.btn_pen_color) {
                if (id == beautyroom.light.spiral.photo.editor2.R.id.btn_pen_left) {
                    hideLastChildView();
                    return;
                }
                if (id == beautyroom.light.spiral.photo.editor2.R.id.btn_pen_right) {
                    showNextChildView();
                    return;
                }
                if (id == beautyroom.light.spiral.photo.editor2.R.id.btn_ok_pent) {
                    Log.e("pentouch", "dv btn_ok_pent");
                    setModeAndRefresh(10, beautyroom.light.spiral.photo.editor2.R.id.button_mirror_pen);
                }
                return;
            }
            // The colour button shows a hidden colour list and hides the alpha panel; a visible
            // list is hidden instead.
            int visibility = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color).getVisibility();
            target = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color);
            if (visibility != View.VISIBLE) {
                target.setVisibility(View.VISIBLE);
                target = penAlphaPanel;
            }
        }
        // This single hide at the end serves both buttons: target is either the view to close or
        // the other panel.
        target.setVisibility(View.GONE);
    }

    /**
     * Builds the screen in a fixed order: sizes, layout, ads, the seek bars, the grid list, the
     * flipper and the background picker. It then starts loading the photos, and only after that
     * looks up the remaining buttons and the sticker edit views. collageView does not exist until
     * loading finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raw display size, used as the collage width and height throughout.
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        FileUtils.ensureDirectories(appContext);
        float density = getResources().getDisplayMetrics().density;
        // Density-scaled offsets used by centerContent; at density 3 they are 276 and 420 px.
        baseScaleX = density * 92;
        baseScaleY = density * 140.0f;
        baseScale = density;
        setContentView(beautyroom.light.spiral.photo.editor2.R.layout.activity_collage_art);

        Bundle incomingExtras = getIntent().getExtras();
        // Must run after setContentView, because it may hide the layout button.
        readWhereFrom();
        FrameLayout ads_layout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fml_collage_sponsor);
        AdLoader.loadBanner(CollageArtActivity.this, ads_layout, 1, AdRequestBuilder.builder().build(this));
        ads_layout.bringToFront();
        adsHelper = new AdsInitializer(this);
        // The photo count is used only to choose the preset row for the layout list.
        int photoCount = countPhotoIds(incomingExtras);
        TextView headerTitleText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.textView_header);
        roundSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_round);
        // All the collage sliders share seekBarListener, which routes by view id.
        roundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, roundSeekBar);
        spaceSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_padding);
        spaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, spaceSeekBar);
        collageSizeSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_size);
        collageSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, collageSizeSeekBar);
        blurSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, blurSeekBar);
        borderSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_border);
        borderSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, borderSeekBar);
        cascadeBlurSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_blur_cascade);
        cascadeBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, cascadeBlurSeekBar);
        cascadeCountSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_cascade_number);
        cascadeCountSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, cascadeCountSeekBar);
        gridList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_grid);


        bgColor = getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4);
        accentColor = getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.red_main);

        LinearLayoutManager layoutManagerGrid = new LinearLayoutManager(appContext);
        layoutManagerGrid.setOrientation(RecyclerView.HORIZONTAL);
        gridList.setLayoutManager(layoutManagerGrid);


        // Rows are indexed by photo count minus one, so one photo reads row 0.
        int[] options = LayoutBuilder.presets[photoCount - 1];


        // Picking a layout shows that page on collageView. When a cell is deleted, the adapter is
        // later pointed at the preset row for the new count.
        adjustData = new AdjustAdapter(options, new AdjustAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int i) {
                // Pages are shown on collageView, which onCreate does not assign, so it must be
                // set before the user can pick a grid item.
                collageView.showPage(i);
            }
        }, bgColor, accentColor, false, true);
        gridList.setAdapter(adjustData);
        gridList.setItemAnimator(new DefaultItemAnimator());
        flipper = findViewById(beautyroom.light.spiral.photo.editor2.R.id.collage_view_flipper);
        // Child 9 is the empty panel, the same one switchPanel(10) shows.
        flipper.setDisplayedChild(9);
        RecyclerView bgList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_pattern);

        LinearLayoutManager manager2 = new LinearLayoutManager(appContext);
        manager2.setOrientation(RecyclerView.HORIZONTAL);
        // Found before initPatternPanel so that the picker receives the container.
        colorContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.color_container);

        bgList.setLayoutManager(manager2);
        // Must run before the next line, which reads backgroundPicker.adapter. onCreate never assigns
        // backgroundPicker itself.
        initPatternPanel();
        bgList.setAdapter(backgroundPicker.adapter);
        bgList.setItemAnimator(new DefaultItemAnimator());

        colorList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_color);

        LinearLayoutManager manager1 = new LinearLayoutManager(appContext);
        manager1.setOrientation(RecyclerView.HORIZONTAL);
        colorList.setLayoutManager(manager1);
        // For premium users, the footer is scrolled to its end after 350 ms and back to the start
        // after 1.5 s.
        if (PremiumUtil.isPremium(this)) {

            final HorizontalScrollView collage_layout_view_preview = findViewById(beautyroom.light.spiral.photo.editor2.R.id.collage_footer_scrollview);
            collage_layout_view_preview.bringToFront();
            collage_layout_view_preview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolling by the child's measured width goes past the end, and scrollTo
                    // stops at the furthest position.
                    collage_layout_view_preview.scrollTo(collage_layout_view_preview.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            collage_layout_view_preview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The strip later scrolls back to its start.
                    collage_layout_view_preview.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }

        // Decodes the photos. Its onPostExecute creates collageView, overlayFrame and the shop
        // fragment. The saved state is passed along so that the layout page shown before a
        // recreation can be restored.
        LoadImagesTask task = new LoadImagesTask();
        task.setActivity(this);
        task.execute(new Bundle[]{incomingExtras, savedInstanceState});

        contextDeleteButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_delete);
        Button contextSwapButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_swap);
        Button cascadeToggleButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_cascade);
        Button screenModeButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_screen_mode);
        centerButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_center);
        Button fitButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit);
        Button cropLeftButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_crop);
        Button rotateLeftButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_rotate_left);
        Button rotateRightButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_rotate_right);
        Button flipHButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_flip_horizontal);
        Button flipVButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_flip_vertical);
        Button zoomInButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_zoom_in);
        Button zoomOutButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_zoom_out);
        moveButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_move);
        // updateToolButtons redraws this button's icon on every call, so it must be found before
        // any panel switch.
        lockButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_grid_lock);

        // Sets up the pen panel. Its listeners touch stickerContainer and paint only once the user
        // interacts.
        initPenPanel();

        stickerEditFrame = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fl_sticker_edit);
        eraserFrame = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fl_eraser_sticker);
        stickerEditOptions = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_option);
        eraserLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_eraser);
        transparencyLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_transparent);
        sizeCountText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tvSizeCount);
        hardnessCountText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tvHardnessCount);
        eraserSizeSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_size_cut);
        eraserHardnessSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_hardness_cut);
        // Starting positions only; startEraser replaces them with the saved values each time the
        // eraser opens.
        eraserSizeSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_opacity);
        blurSeekBarSticker = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_blur);
        circlePaint = findViewById(beautyroom.light.spiral.photo.editor2.R.id.circleSize);
        // The size preview circle stays hidden until an eraser slider is dragged.
        circlePaint.setShow(false);

        backButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btnBackEraser);
        eraseModeLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_eraser);
        redrawModeLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_redraw);
        zoomModeLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_zoom);
        zoomModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_zoom_cut);
        eraseModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_eraser_cut);
        eraseModeIcon.setSelected(true);
        redrawModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_redraw_cut);

        // Both setups need the seek bars, labels, circle and mode views found above.
        setupEraserSeekBars();
        setupModeButtons();
        opacitySeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_opacity);
        FileUtils.styleSeekBar(this, opacitySeekBar);
        // The opacity, motion-blur, focal-zoom and sticker blur sliders join the shared listener,
        // which acts on stickerView.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        motionBlurLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_motion_blur);
        blurLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_blur);
        focalZoomLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_focal_zoom);

        motionBlurDistanceSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_motion_blur_distance);
        // Motion blur is applied in onStopTrackingTouch, which reads both sliders, so dragging
        // either one changes nothing until it is released.
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);

        motionBlurAngleSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);

        focalHorizontalSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalVerticalSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);

        blurSeekBarSticker = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_blur);
        blurSeekBarSticker.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * Frees bitmaps after the superclass call: the photos, each item's resources, the view's
     * bitmap array, the picked background and the blur helper. Each step checks for null, because
     * loading may not have finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cellBitmaps != null) {
            for (int i = 0; i < cellBitmaps.length; i++) {
                if (cellBitmaps[i] != null)
                    cellBitmaps[i].recycle();
            }
        }

        if (collageView != null) {
            // Items are released on every page; null items are skipped.
            if (collageView.cellGroups != null) {
                for (int i = 0; i < collageView.cellGroups.size(); i++) {
                    for (int j = 0; j < collageView.cellGroups.get(i).items.length; j++) {
                        if (collageView.cellGroups.get(i).items[j] != null) {
                            collageView.cellGroups.get(i).items[j].release();
                        }
                    }
                }
            }
            // Bitmaps that are already recycled are skipped, and each slot is cleared.
            if (collageView.bitmaps != null) {
                for (int i = 0; i < collageView.bitmaps.length; i++) {
                    if (collageView.bitmaps[i] != null) {
                        if (collageView.bitmaps[i] != null && !collageView.bitmaps[i].isRecycled()) {
                            collageView.bitmaps[i].recycle();
                        }
                        collageView.bitmaps[i] = null;
                    }
                }
            }
        }

        // backgroundPicker can still be null here, because it is never assigned in onCreate itself.
        if (backgroundPicker != null) {
            if (backgroundPicker.bitmap != null) {
                backgroundPicker.bitmap.recycle();
            }
        }

        if (collageView != null) {
            if (collageView.bitmapHelper != null) {
                collageView.bitmapHelper.release();
            }
        }
    }
	public CircleSizePaint circleSizePaint;
	/**
	 * Overlay toggled together with filterWarningShown; it is hidden on restore and by its close
	 * button or back.
	 */
	public View filterWarningView;
	/**
	 * The floating menu of cell operations, shown when a cell is selected and hidden by
	 * hideControls.
	 */
	public ViewGroup contextMenu;
	public TextView labelText;

	/**
	 * Adds a saved file to the media store. The client connects when it is constructed, scans once
	 * connected and disconnects when the scan completes.
	 */
	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		/**
		 * The type given to the constructor; with null the scanner infers the type from the file
		 * extension.
		 */
		public String mimeType;
		public String filePath;
		public MediaScannerConnection scanner;

		public MediaScanClient(Context context, File file, String str) {
			this.filePath = file.getAbsolutePath();
			this.mimeType = str;
			// connect is asynchronous, so the scan waits for onMediaScannerConnected.
			this.scanner = new MediaScannerConnection(context, this);
			this.scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.scanner.scanFile(this.filePath, this.mimeType);
		}

		@Override
		public void onScanCompleted(String str, Uri uri) {
			// Disconnecting after the single scan releases the scanner service connection.
			this.scanner.disconnect();
		}
	}

	/**
	 * Buttons of the sticker edit UI, all acting on stickerView, which onEditStarted sets. Each
	 * tool's panel is loaded with the sticker's current value before it is shown.
	 */
	public void onEditStickerBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sticker_blur:
				// Each tool hides the bottom bar and shows
				// its own panel, and each done button reverses the swap.
				stickerEditOptions.setVisibility(View.GONE);
				blurLayout.setVisibility(View.VISIBLE);
				// toProgress converts the sticker's blur into slider units, and the listener
				// applies toBlurValue on the way back.
				blurSeekBarSticker.setProgress(FileUtils.toProgress(stickerView.getBlurSticker()));
				return;
			case R.id.btn_sticker_eraser:
				startEraser();
				return;
			case R.id.btn_eraser_undo:
				// Undo and redo act on the open eraser; eraserStageListener keeps the buttons
				// disabled when there is no step to take.
				eraserView.undo();
				return;
			case R.id.btn_eraser_redo:
				eraserView.redo();
				return;
			case R.id.btn_eraser_sticker_done:
				// Done applies the erased bitmap; back instead closes the eraser through
				// finishBitmapEdit(false).
				finishBitmapEdit(true);
				return;
			case R.id.btn_sticker_transparent:
				stickerEditOptions.setVisibility(View.GONE);
				transparencyLayout.setVisibility(View.VISIBLE);
				// Opacity is read and written as the same number on both sides, so the slider
				// shows the sticker's alpha directly.
				opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
				return;
            case R.id.btn_sticker_motion_blur:
				stickerEditOptions.setVisibility(View.GONE);
				motionBlurLayout.setVisibility(View.VISIBLE);
				// Distance is stored on the slider in tenths: 2.5 becomes progress 25, and the
				// release handler divides by 10. The maximum of 50 limits the distance to 5.
				int distVal = (int) (stickerView.getMotionBlurDistance() * 10.0f);
				SeekBar seekBar = motionBlurDistanceSeekBar;
				seekBar.setProgress(distVal);
				seekBar.setMax(50);
				// The angle uses 0.45 degrees per step, the inverse of what the release handler
				// does, so 45 degrees becomes progress 100.
				int angleVal = (int) (stickerView.getMotionBlurAngle() / 0.45f);
				motionBlurAngleSeekBar.setProgress(angleVal);
				return;
			case R.id.btn_motion_blur_sticker_done:
				stickerEditOptions.setVisibility(View.VISIBLE);
				motionBlurLayout.setVisibility(View.GONE);
				return;
			case R.id.btn_sticker_focal_zoom:
				stickerEditOptions.setVisibility(View.GONE);
				focalZoomLayout.setVisibility(View.VISIBLE);
				// Both focal zoom values are ints used as they are; the release handler sends
				// vertical first, then horizontal.
				focalHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
				focalVerticalSeekBar.setProgress(stickerView.getFocalZoomVertical());
				return;
			case R.id.btn_focal_zoom_sticker_done:
				stickerEditOptions.setVisibility(View.VISIBLE);
				focalZoomLayout.setVisibility(View.GONE);
				return;
			case R.id.btn_blur_sticker_done:
				stickerEditOptions.setVisibility(View.VISIBLE);
				blurLayout.setVisibility(View.GONE);
				return;
			case R.id.btn_transparent_sticker_done:
				stickerEditOptions.setVisibility(View.VISIBLE);
				transparencyLayout.setVisibility(View.GONE);
				return;
			default:
		}
	}

	/**
	 * Stores the lock on every pause with commit, which writes synchronously.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// persist the flag across sessions
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("is_grid_locked2", isGridLocked);
		editor.commit();
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// lazily create the helpers and the views stacked above the collage, then restore stickers
		if (textPopupHelper == null) {
			textPopupHelper = new PopupHelper();
		}
		if (backHandler == null) {
			backHandler = new BackHandler();
		}
		// Runs only when the load task has not already found the container. It also brings the
		// footer, flipper, header, decoration layer, context menu and both overlays to the front
		// in that order, so the later ones end up on top.
		if (stickerContainer == null) {
			stickerContainer = findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
			stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
			findViewById(R.id.collage_footer_container).bringToFront();
			if (flipper == null) {
				flipper = findViewById(R.id.collage_view_flipper);
			}
			if (flipper != null) {
				flipper.bringToFront();
			}
			View editBtn = findViewById(R.id.collage_header);
			if (editBtn != null) {
				editBtn.bringToFront();
			}
			findViewById(R.id.rlt_collage_decoration).bringToFront();
			if (contextMenu == null) {
				contextMenu = findViewById(R.id.collage_context_menu);
			}
			if (contextMenu != null) {
				contextMenu.bringToFront();
			}
			swapWarningView = findViewById(R.id.select_image_swap);
			if (swapWarningView != null) {
				swapWarningView.bringToFront();
				swapWarningView.setVisibility(View.INVISIBLE);
			}
			filterWarningView = findViewById(R.id.select_image_filter);
			if (filterWarningView != null) {
				filterWarningView.bringToFront();
				filterWarningView.setVisibility(View.INVISIBLE);
			}
		}
		if (textPopupHelper != null) {
			// Recreates the sticker and text views from the bundle into stickerContainer, after
			// the container and its hierarchy listener are ready.
			textPopupHelper.restoreState(contextRef, bundle, stickerContainer, this.fragmentContainerId2, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// save sticker state to bundle
		if (textPopupHelper == null) {
			textPopupHelper = new PopupHelper();
		}
		if (collageView != null) {
			// LoadImagesTask reads the page index back from the same bundle.
			bundle.putInt("collage_page", collageView.currentIndex);
		}
		if (textPopupHelper != null) {
			// Saves the sticker layer's state for restoreState.
			textPopupHelper.saveState(bundle, stickerContainer, null);
		}
		// The superclass saves view and fragment state after the keys above are written.
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Attaches the sticker shop fragment once, reusing one found by its tag after a recreation. It
	 * is called when loading finishes.
	 */
	public void showShopFragment() {
		if (shopFragment == null) {
			shopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
			if (shopFragment == null) {
				Bundle extras = getIntent().getExtras();
				shopFragment = StickerFragment.newInstance(extras, true);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
				transaction.commit();
			}
		}
	}

	public final void confirmDiscardChanges() {
		// On confirm, an ad is shown first, and the screen finishes when the ad completes.
		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true,
				(dialog, which) -> AdLoader.showAd(this, () -> finish()));
	}

	/**
	 * Returns to the plain editor, with no open panel and no highlighted tool.
	 */
	public void showCollageEditor() {
		setModeAndRefresh(10, -1);
		flipper.setDisplayedChild(9);
		updateToolButtons(-1);
	}

	// keeps the strokes up to the current count, appends the active canvas and advances the count
	public final ArrayList<DrawingView> buildStrokeList() {
		// shownItemIndex serves as the count of strokes in use. It is clamped to the list size
		// first, so get(i) below can never go out of range.
		if (shownItemIndex > strokeViews.size()) {
			shownItemIndex = strokeViews.size();
		}
		ArrayList<DrawingView> items = new ArrayList<>();
		int i = 0;
		while (i < shownItemIndex) {
			items.add(strokeViews.get(i));
			i++;
		}
		// Keeps the first shownItemIndex strokes, appends the active canvas and advances the
		// count. With five strokes and a count of 3, this returns strokes 0 to 2 plus the new
		// canvas, and the count becomes 4.
		items.add(items.size(), strokeView);
		shownItemIndex++;
		// The caller replaces strokeViews with this list, so layers past the old count are dropped
		// from it.
		return items;
	}

	/**
	 * Asks before deleting the selected cell. Page 0's cell count stands for all pages; with one
	 * cell left, deletion is refused with a toast.
	 */
	public void confirmDeleteImage() {
		if (collageView.cellGroups.get(0).items.length == 1) {
			Toast toast = Toast.makeText(appContext, R.string.collage_lib_delete_last_image_error_message,
					Toast.LENGTH_LONG);
			// The default offsets are halved.
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage(R.string.delete_image_message);
		builder.setCancelable(true);
		// The delete listener reads collageView.selectedCell when it is clicked, so the cell must
		// still be selected then.
		builder.setPositiveButton(getString(R.string.positive_dialog_button), new DeleteCellClickListener());
		builder.setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener());
		alertDialog = builder.create();
		alertDialog.show();
	}

	public final void addStrokeView() {
		// create a new draw layer
		strokeView = new DrawingView(this);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12.0f);
		// The alpha comes from the transparency slider times 2. It is applied after the colour
		// because setColor also sets the alpha; with penColor 0 the result is black.
		paint.setAlpha((int) (penAlphaSeekBar.getProgress() * getDefaultScale()));
		Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * getDefaultScale()));
		// The new layer is attached and added at the end of the list, and shownItemIndex becomes
		// the list size, so every layer counts as shown.
		overlayFrame.addView(strokeView);
		strokeViews.add(strokeView);
		shownItemIndex = strokeViews.size();
	}

	public final void replaceStrokeView() {
		// drop the strokes past the current count and append a fresh draw layer
		strokeView = new DrawingView(this);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12.0f);
		paint.setAlpha((int) (penAlphaSeekBar.getProgress() * getDefaultScale()));
		Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * getDefaultScale()));
		// hideLastChildView has already detached the undone layers, so after the list is rebuilt
		// the overlay's children match the list.
		overlayFrame.addView(strokeView);
		// The list must be built before clear(), because buildStrokeList reads strokeViews.
		ArrayList<DrawingView> items = buildStrokeList();
		strokeViews.clear();
		strokeViews.addAll(items);
	}

	/**
	 * One pen layer. A bitmap the size of the view holds its finished strokes, while the stroke in
	 * progress and a blue circle at the finger are drawn on top in onDraw. Touch events arrive
	 * from the activity's canvas listener.
	 */
	public class DrawingView extends View {
		/**
		 * Created in onSizeChanged, so onDraw relies on the view having been laid out first.
		 */
		public Bitmap bitmap;
		public Canvas bitmapCanvas;
		/**
		 * Horizontal offset used when the layer's drawing cache is drawn during saving; it stays 0
		 * unless setxLeft is called.
		 */
		public int xLeft;
		public float lastX;
		public float lastY;
		public Path strokePath = new Path();
		public Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
		/**
		 * Outline paint for the 30 px cursor circle around the last touch point.
		 */
		public Paint circlePaint = new Paint();
		public Path circlePath = new Path();

		public DrawingView(Context c) {
			super(c);
			this.circlePaint.setAntiAlias(true);
			this.circlePaint.setColor(Color.BLUE);
			this.circlePaint.setStyle(Paint.Style.STROKE);
			this.circlePaint.setStrokeJoin(Paint.Join.MITER);
			this.circlePaint.setStrokeWidth(4.0f);
		}

		/**
		 * Ends the stroke at the last sampled point, bakes it into the bitmap with the shared pen
		 * paint, and clears the live path and the cursor.
		 */
		public final void finishStroke() {
			strokePath.lineTo(lastX, lastY);
			this.circlePath.reset();
			if (bitmapCanvas != null) {
				// bitmapCanvas is null only before the first layout, and a stroke finished then is
				// dropped.
				bitmapCanvas.drawPath(strokePath, CollageArtActivity.this.paint);
			}
			strokePath.reset();
		}

		public void touchDown(float x, float y) {
			startStroke(x, y);
			invalidate();
		}

		public void touchMove(float x, float y) {
			extendStroke(x, y);
			invalidate();
		}

		public void touchUp(float x, float y) {
			finishStroke();
			invalidate();
		}

		/**
		 * Adds a smoothed segment. Moves under 4 px on both axes are ignored, and each accepted
		 * move curves through the previous point to the midpoint: from (100, 100) to (110, 104)
		 * the control point is (100, 100) and the end (105, 102).
		 */
		public final void extendStroke(float x, float y) {
			float dx = Math.abs(x - this.lastX);
			float dy = Math.abs(y - this.lastY);
			if (dx >= 4.0f || dy >= 4.0f) {
				this.strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
				this.lastX = x;
				this.lastY = y;
				this.circlePath.reset();
				// The cursor circle follows the last accepted point.
				this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
			}
		}

		/**
		 * Starts a new path at the touch point. The remembered point is what the first move
		 * smooths against.
		 */
		public final void startStroke(float x, float y) {
			this.strokePath.reset();
			this.strokePath.moveTo(x, y);
			this.lastX = x;
			this.lastY = y;
		}

		public int getxLeft() {
			return xLeft;
		}

		/**
		 * Drawing order: baked strokes, then the live path with the shared paint, then the cursor.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
			canvas.drawPath(this.strokePath, CollageArtActivity.this.paint);
			canvas.drawPath(this.circlePath, this.circlePaint);
		}

		/**
		 * A new, empty bitmap is made on every size change, so the layer needs its final size
		 * before anything is drawn.
		 */
		@Override
		public void onSizeChanged(int w, int h, int oldW, int oldH) {
			super.onSizeChanged(w, h, oldW, oldH);
			this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.bitmapCanvas = new Canvas(bitmap);
		}

		public void setxLeft(int xLeft) {
			this.xLeft = xLeft;
		}
	}

	/**
	 * Writes the collage to a JPEG in doInBackground and acts on the result by mode: 0 and 4 show
	 * a toast and scan the file (4 then finishes), 1 shares the file, and 3 shows an ad and opens
	 * the share screen. The saving dialog is shown before the work and dismissed after it.
	 */
	public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
		public int mode;
		public String savedPath;

		public SaveImageTask() {
			this.mode = 0;
			this.savedPath = null;
		}

		@Override
		public Object doInBackground(Object... params) {
			// The first parameter is the mode; without parameters it stays 0.
			if (params != null) {
				this.mode = (Integer) params[0];
			}
			// savedPath is null when the file could not be written, and each branch below checks
			// it.
			this.savedPath = CollageView.saveCollage(collageView, displayWidth, displayHeight);
			return null;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.getSavingDialog(CollageArtActivity.this).show();
		}

		@Override
		public void onPostExecute(Object result) {
			CollageArtActivity.getSavingDialog(CollageArtActivity.this).dismiss();
			// Modes 0 and 4 need a saved file; a failed save falls through to the other checks.
			if ((this.mode == 0 || this.mode == 4) && savedPath != null) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(appContext,
						String.format(getString(R.string.save_image_message), getString(R.string.directory)),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanClient(getApplicationContext(), new File(savedPath), null);
				if (this.mode == 4) {
					finish();
				}
			} else if (this.mode == 1) {
				super.onPostExecute(result);
				try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					// If nothing handles ACTION_SEND, the exception is caught below and shown as a
					// toast.
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendIntent.setType("image/jpeg");
					if (savedPath != null) {
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
						startActivity(sendIntent);
					}
				} catch (Exception ex) {
					Toast toast = Toast.makeText(appContext, R.string.save_image_lib_no_email_app,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			} else if (this.mode == 3) {
				// The share screen opens only after the ad finishes, and only when a path exists.
				AdLoader.showAd(CollageArtActivity.this, new AdListener() {
					@Override
					public void onAdFinished() {
						Intent intent = new Intent(appContext, SaveAndShareActivity.class);
						if (savedPath != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", savedPath);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1543);
						}
					}
				});
			}
			// Modes 0 and 4 have scanned the file above; a save that failed has no file to scan.
			if (savedPath != null && this.mode != 0 && this.mode != 4) {
				new MediaScanClient(getApplicationContext(), new File(savedPath), null);
			}
		}
	}
    public int borderColor;
    public ViewGroup toolContainer;
    public CollageLayout stickerTextPanel;
    public SeekBar sizeBar;
    public SeekBar mirrorSeekBar;
    public View contentView;
    public int indexToFlip = -1;
    public ArrayList<DrawingView> decorationViews = new ArrayList<>();
    public int currentMode = 11;
    public Bitmap backgroundBitmap = null;
    public Bitmap collageBitmap = null;
    public int fragmentContainerId = R.id.sticker_grid_fragment_container;
    public int lastSelectedIndex = -1;
    public AdsInitializer adsInitializer;
    public SeekBar brushSeekBar;
    public TextView sizeTextView;
    public RecyclerView recyclerView;
    public SeekBar sizeSeekBar;
    public ImageView imageView;
    public DrawingView drawingView;
    public int toolIndex = 11;
    public DialogInterface.OnClickListener exitClickListener = new ConfirmClickListener();
    public float zoomScale = 1.0F;
    public boolean isProcessing = false;
    public int stickerContainerId = beautyroom.light.spiral.photo.editor2.R.id.sticker_grid_fragment_container;
    public float pivotX;
    public float pivotY;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListener();
    public float imageScale = 1.0F;
    public AdsInitializer mAppSettings_Xml;
    public BackHandler mBackHandler;
    public Bitmap[] mTexturesBitmapArray;
    public float mLayoutScale;
    public ViewFlipper mViewFlipper;
    public RecyclerView mTextureListView;
    public LinearLayout mToolbarLayout;
    public int mCollageWidth;
    public int mCollageHeight;
    public ViewGroup mImageContainer;
    public AdjustAdapter grid_bottom_list;
    public int mBackgroundColor;
    public SeekBar mTransparencySeekBar;
    public RelativeLayout mBottomView;
    public SeekBar mAngleSeekBar;
    public TextView mEraserIntensityValue;
    public NinePatchDrawable mNinePatchBackground;
    public CircleSizePaint mCircleSizePaint;
    public Button mApplyButton;
    public ImageButton mBackButton;
    public EffectParams[] mEffectMatrixParams;
    public ImagePicker mImagePicker;
    public Button[] cell_shape_buttons;
    public SeekBar mCornerSizeSeekBar;
    public SeekBar mBlurSeekBar;
    public SeekBar mRotationSeekBar;
    public SeekBar mAlphaSeekBar;
    public FrameLayout mContentFrame;
    public View mTopPanel;
    public View mRootView;
    public View mBottomPanel;
    public SeekBar mBorderSizeSeekBar;
    public Animation mFadeInAnimation;
    public TextView mHeaderText;
    public Animation mFadeOutAnimation;
    public SeekBar mSaturationSeekBar;
    public ImageView item_Image;
    public SeekBar mHorizontalFocusSeekBar;
    public int mSelectedViewIndex = -1;
    public boolean isShapeViewVisible = false;
    public int mDefaultCellIndex = 11;
    public Activity mActivity = this;
    public FragmentActivity mFragmentActivity = this;
    public int mDefaultColorIndex = 14;
    public Bitmap mBackgroundPreviewBitmap = null;
    public Bitmap bitmap_filterPreview = null;
    public float mCollageScaleX = 1.0F;
    public float mScaleY = 1.0F;
    public boolean isfilterWarningShown = false;
    public ViewGroup containerLayout;
    public boolean processing = false;

    /**
     * A single listener for the collage and sticker sliders, dispatched by view id. Grid sliders
     * act on the current page and sticker sliders on stickerView. Both blur sliders go through a
     * throttled refresh while being dragged and an unthrottled one on release.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isCascade;
            int id = seekBar.getId();

            if (id == R.id.seekbar_round) {
                if (collageView != null) {
                    CollageView.applyCornerRadius(collageView, progress);
                }
            } else if (id == R.id.seekbar_padding) {
                if (collageView != null) {
                    // Spacing applies to the current page only; showPage reapplies the stored
                    // value when the page changes.
                    CollageView.applyStrength(collageView, collageView.currentIndex, progress, false);
                }
            } else if (id == R.id.seekbar_size) {
                if (collageView != null) {
                    // The size slider rescales the collage with the direct formula, so progress 45
                    // gives 0.775.
                    CollageView.transformCell(collageView, collageView.currentIndex, collageView.animMatrix, progress, false);
                }
            } else if (id != R.id.seekbar_collage_blur) {
                if (id == R.id.seekbar_sticker_opacity) {
                    if (CollageArtActivity.this.stickerView != null) {
                        CollageArtActivity.this.stickerView.setBitmapAlpha(progress);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                    if (CollageArtActivity.this.stickerView != null) {
                        // toBlurValue converts progress into the sticker's blur value.
                        int valueBlur = (int) FileUtils.toBlurValue(progress);
                        CollageArtActivity.this.stickerView.setBlurSticker(valueBlur);
                    }
                } else if (id == R.id.seekbar_cascade_number) {
                    if (collageView != null) {
                        // The frame count is progress plus one, so progress 0 still draws one
                        // frame.
                        collageView.gridCount = progress + 1;
                        collageView.invalidate();
                    }
                } else if (id == R.id.seekbar_collage_border) {
                    if (baseScale <= 0) {
                        baseScale = 1;
                    }
                    float scale2 = (float) (progress - 1);
                    // The border width is (progress - 1) × density × 0.4: progress 11 at density 3
                    // gives 12, and progress 0 gives a negative width of -1.2.
                    BorderConfig.borderWidth = scale2 * baseScale * 0.4f;
                    if (collageView != null) {
                        collageView.invalidate();
                    }
                }
            }
            // While a slider is dragged, a blur refresh runs at most once per 350 ms.
            // onStartTrackingTouch resets the clock, so the first change of a drag waits too.
            if ((id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade) && System.currentTimeMillis() - CollageArtActivity.this.lastEditTime > 350) {
                CollageArtActivity.this.lastEditTime = System.currentTimeMillis();
                // The radius is progress / 4, clamped to 0-25: 60 gives 15, and anything above 100
                // gives 25.
                float scale = ((float) progress) / 4.0f;
                isCascade = id == R.id.seekbar_collage_blur_cascade;
                if (scale > 25) {
                    scale = 25.0f;
                }
                if (scale < 0.0f) {
                    scale = 0.0f;
                }
                // The other blur slider is moved to the same progress. Its own change callback
                // then comes within 350 ms of the timestamp just taken, so it does not render a
                // second time.
                if (isCascade) {
                    if (blurSeekBar != null) {
                        blurSeekBar.setProgress(progress);
                    }
                } else if (cascadeBlurSeekBar != null) {
                    cascadeBlurSeekBar.setProgress(progress);
                }
                if (collageView != null) {
                    // The radius is truncated to an int: progress 10 gives 2.5 and renders as 2.
                    collageView.refreshBase((int) scale, isCascade);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting the throttle clock here delays the first refresh of a drag by 350 ms.
            CollageArtActivity.this.lastEditTime = System.currentTimeMillis();
        }

        /**
         * Release applies the final values: the blur sliders without the throttle, and the
         * motion-blur and focal-zoom sliders, which change nothing while being dragged.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            boolean cascade;
            int id = seekBar.getId();
            if (id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade) {
                int val = seekBar.getProgress();
                float blur = ((float) val) / 4.0f;
                cascade = id == R.id.seekbar_collage_blur_cascade;
                if (blur > 25) {
                    blur = 25.0f;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                if (cascade) {
                    if (blurSeekBar != null) {
                        blurSeekBar.setProgress(val);
                    }
                } else if (cascadeBlurSeekBar != null) {
                    cascadeBlurSeekBar.setProgress(val);
                }
                if (collageView != null) {
                    collageView.refreshBase((int) blur, cascade);
                }
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (CollageArtActivity.this.stickerView != null) {
                    // Distance is in tenths and the angle uses 0.45 degrees per step, matching how
                    // the panel loaded them: progress 25 and 100 give 2.5 and 45 degrees.
                    float distance = CollageArtActivity.this.motionBlurDistanceSeekBar.getProgress() / 10.0f;
                    float angle = ((float) CollageArtActivity.this.motionBlurAngleSeekBar.getProgress()) * 0.45f;
                    CollageArtActivity.this.stickerView.setMotionBlur(distance, angle);
                }
            } else if (id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (CollageArtActivity.this.stickerView != null) {
                    CollageArtActivity.this.stickerView.setFocalZoom(CollageArtActivity.this.focalVerticalSeekBar.getProgress(), CollageArtActivity.this.focalHorizontalSeekBar.getProgress());
                }
            }
        }
    }


    /**
     * Corner radius of the square mode's shape (0 = square corners).
     */
    public int currentShape = 0;
    public ProgressDialog savingDialog;

    /**
     * The progress dialog shown while the collage is saved.
     */
    public static ProgressDialog getSavingDialog(CollageArtActivity activity) {
        // Created once per activity and made non-cancellable, so the user waits for the save to
        // finish.
        if (activity.savingDialog == null) {
            activity.savingDialog = new ProgressDialog(activity);
            activity.savingDialog.setCancelable(false);
        }
        return activity.savingDialog;
    }

    /**
     * Hands the background panel's picks to the collage: a plain colour, a tiled pattern or a
     * picked photo (shown blurred).
     */
    public class ImageLoadCallback implements ImagePicker.Callback {
        @Override
        public void onColorSelected(int color) {
            if (collageView != null) {
                // drawMode 0 makes onDraw and the save fill the collage area with fillPaint.
                collageView.drawMode = 0;
                collageView.setFillColor(color);
            }
        }

        @Override
        public void onPatternSelected(Bitmap pattern) {
            if (collageView != null) {
                collageView.drawMode = 0;
                // Index 0 means a real pattern; a null or recycled bitmap is ignored.
                collageView.setShaderBitmap(0, pattern);
            }
        }

        @Override
        public void onImagePicked(Bitmap picked) {
            if (collageView != null) {
                // The picked bitmap itself is not used here. refreshBase reads
                // backgroundPicker.bitmap, and the current blurRadius with a false cascade flag
                // selects blurred mode 1.
                collageView.refreshBase(blurRadius, false);
            }
        }
    }

    /**
     * Decodes the chosen photos (turned by their orientations, scaled to the screen) into
     * cellBitmaps, then builds the collage view, which shows the first layout for that count.
     * One photo comes as "selected_image_path", several as MediaStore ids in "photo_id_list".
     */
    public class LoadImagesTask extends BackgroundTask<Bundle, Void, Bitmap[]> {
        /**
         * Set through setActivity before execute; the task reads sizes, extras and views through
         * it.
         */
        public CollageArtActivity activity;
        /** The state saved before a recreation (null on a fresh start): the layout page shown. */
        public Bundle saved;

        public void setActivity(CollageArtActivity activity) {
            this.activity = activity;
        }

        @Override
        public Bitmap[] doInBackground(Bundle... params) {
            Bundle extras = params[0];
            saved = params[1];
            // The longest screen side, given to each decode as its size bound.
            int maxSize = Math.max(activity.displayWidth, activity.displayHeight);
            long[] ids = extras.getLongArray("photo_id_list");
            int[] orientations = extras.getIntArray("photo_orientation_list");
            Bitmap[] bitmaps;
            if (ids == null) {
                bitmaps = new Bitmap[]{BitmapLoader.decodeFile(extras.getString("selected_image_path"), maxSize)};
            } else {
                bitmaps = new Bitmap[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    // Ids are rows of the external images table, turned into content URIs.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
                    bitmaps[i] = BitmapLoader.decodeUri(activity, uri, maxSize);
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                // Any failed decode aborts the whole load, and onPostExecute then shows an error
                // and closes the screen.
                if (bitmaps[i] == null) {
                    return null;
                }
                // Orientations that are multiples of 360 need no copy. Otherwise a filtered,
                // rotated copy replaces the decoded bitmap; 90 degrees swaps width and height.
                if (orientations != null && i < orientations.length && orientations[i] % 360 != 0) {
                    Matrix rotation = new Matrix();
                    rotation.postRotate(orientations[i]);
                    bitmaps[i] = Bitmap.createBitmap(bitmaps[i], 0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight(), rotation, true);
                }
            }
            return bitmaps;
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            if (bitmaps == null) {
                Toast.makeText(activity, R.string.collage_load_error_message, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            // cellBitmaps and borderHidden must be set before the CollageView constructor runs,
            // because it builds the cells from both.
            cellBitmaps = bitmaps;
            effectParams = new EffectParams[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                effectParams[i] = new EffectParams();
            }
            borderHidden = getIntent().getBooleanExtra("is_scrap_book", false);
            // The container may already have been set by onRestoreInstanceState, which also
            // installs the hierarchy listener.
            if (stickerContainer == null) {
                stickerContainer = findViewById(R.id.sticker_view_container);
                stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
            }
            contextMenu = findViewById(R.id.collage_context_menu);
            swapWarningView = findViewById(R.id.select_image_swap);
            filterWarningView = findViewById(R.id.select_image_filter);
            collageView = new CollageView(activity, displayWidth, displayHeight);
            ViewGroup root = (ViewGroup) stickerContainer.getParent();
            // Index 0 puts the collage behind every other child of the sticker layer's parent, and
            // the pen overlay goes in at index 1, just above it.
            root.addView(collageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (saved != null) {
                // Restores the page shown before a recreation.
                collageView.showPage(saved.getInt("collage_page"));
            }
            overlayFrame = new FrameLayout(activity);
            root.addView(overlayFrame, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (borderHidden) {
                // Frame mode hides the grid tools before anything else is shown.
                hideCollageButtons();
            }
            if (bitmaps.length == 1) {
                setupFreeStyleMode();
            }
            // The shop fragment is attached last, once the collage exists.
            showShopFragment();
        }
    }

    /**
     * Draws and edits the collage. cellGroups holds one StickerGroup per layout page with one
     * StickerItem per photo, and currentIndex picks the page shown. In grid mode cells are drawn
     * under animMatrix, the collage zoom, and border handles in cellPaths reshape the cells; in
     * frame mode cells are moved, rotated and scaled directly by touch. The activity reaches it
     * through static forwarders.
     */
    public class CollageView extends View {
        public RectF contentRect;
        public float rotation;
        public float minScale = 0.1F;
        /**
         * The step at which the size pulse turns back: 31 / 2 + 1 = 16.
         */
        public int pulseMidStep;
        public int pulseBase;
        public int animStep;
        /**
         * Milliseconds per animation step; the runnable counts how many steps the elapsed time
         * covers.
         */
        public int frameInterval;
        /**
         * Length of the size pulse in steps, copied into stepCount when a pulse starts.
         */
        public int cellCount;
        public Runnable invalidateTask;
        /**
         * Background mode: 0 is a fill colour or pattern, 1 a blurred base bitmap, and 2 a blurred
         * base with nested frames.
         */
        public int drawMode;
        public RectF cellRect;
        public Rect clipRect;
        public Paint highlightPaint;
        public RectF canvasRect;
        /**
         * Number of nested frames in mode 2; cellRects has room for four.
         */
        public int gridCount;
        public float baseWidth;
        public float baseHeight;
        public RectF[] cellRects;
        public float cornerRadius;
        /**
         * Index into cellGroups of the page on screen; showPage wraps it into range.
         */
        public int currentIndex;
        public RectF leftRect;
        public float rotationAngle;
        public int animDelay;
        public Matrix transformMatrix;
        public boolean isAnimating;
        public boolean isLocked;
        public RectF stickerBounds;
        public Paint paint;
        /**
         * One StickerLayout per page, holding the border handles. They are built only outside
         * frame mode.
         */
        public ArrayList<StickerLayout> cellPaths;
        public int pendingIndex;
        /**
         * The selected cell's x scale after a selection, and the last pinch factor during a pinch.
         */
        public float scale;
        public Matrix startMatrix;
        /**
         * Matrix values of the selected cell, refreshed on each selection. Index 0 is its x scale,
         * which is copied into scale.
         */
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
        public CollageLayout.OnRotateListener moveListener;
        /**
         * Index of the selected cell on the current page, or -1 for none.
         */
        public int selectedCell;
        /**
         * Pages of cells, each array index-aligned with cellBitmaps and effectParams.
         */
        public List<StickerGroup> cellGroups;
        /**
         * The collage zoom. applyScaleMatrix resets it to a scale about the collage centre, and
         * onDraw draws the grid cells under it.
         */
        public Matrix animMatrix;
        /**
         * The last factor computed by spacingScale; saving uses it again.
         */
        public float sizeScale;
        /**
         * For each page, the smallest item size from minimumSize. It scales the spacing in
         * applyStrength and spacingScale.
         */
        public ArrayList<Float> pageWeights;
        public float lastAngle;
        public long lastFrameTime;
        public float[] tempValues;
        public float[] matrixBuffer;
        /**
         * Screen mode cycled by the screen-mode button, with values 0, 1 and 2 as applyLayoutMode
         * handles them.
         */
        public int editMode;
        /**
         * This view's own width and height factors from computeScale; inside CollageView these
         * names hide the activity's ratio fields.
         */
        public float scaleX;
        public float scaleY;
        public PointF center;
        public int moveState;
        public float offsetStart;
        public int borderWidth;
        public int maxBottom;
        public Paint cellPaint;
        public RectF topLeftRect;

        /**
         * Attached by the constructor. A double tap selects the cell under the finger and applies
         * operation 1 to it, as the center button does. A single tap selects a cell, and tapping
         * the same cell again hides the controls.
         */
        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!isLocked) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view.currentIndex < 0) {
                    return false;
                }
                CollageView.setActiveCellValue(view, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Returning true only claims the event; the selection already happened in
                // onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!isLocked) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), true);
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

        /**
         * i and i2 are the display width and height. The highlight stroke, handle radius and
         * handle outline sizes scale with the width. The cells are built from cellBitmaps, and the
         * gesture detectors are created here.
         */
        @SuppressLint("NewApi")
        public CollageView(Context context, int i, int i2) {
            super(context);
            pulseBase = 0;
            animStep = 0;
            frameInterval = 50;
            cellCount = 31;
            pulseMidStep = cellCount / 2 + 1;
            invalidateTask = new AnimationRunnable();
            drawMode = 0;
            cellRect = new RectF();
            clipRect = new Rect();
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dimension = 45.0F;
            invalidRect = new Rect();
            dirtyRect = new RectF();
            moveListener = new RotationSnapListener();
            selectedCell = -1;
            cellGroups = new ArrayList<>();
            animMatrix = new Matrix();
            sizeScale = 1.0f;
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
            // The highlight stroke is width / 144: 7.5 px on a 1080 px screen.
            highlightPaint.setStrokeWidth(((float) borderWidth) / 144.0f);

            // Handle radius: 1080 / 29 ≈ 37.2 px.
            dimension = borderWidth / 29.0F;
            cellPaint = new Paint();
            cellPaint.setColor(Color.RED);
            transformMatrix.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            // The handle outline is width / 240: 4.5 px on a 1080 px screen.
            paint.setStrokeWidth(((float) borderWidth) / 240.0f);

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
            // Both detectors receive every touch first, in onTouchEvent.
            mGestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // The rotation widget used in frame mode, which reports to RotationSnapListener; it is
            // stored on the activity.
            CollageArtActivity.this.stickerTextPanel = new CollageLayout(moveListener);
            // The offsets must exist before rebuildCells, which passes them to every StickerItem.
            centerContent();
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.WHITE);
            // Builds all pages from the loaded photos, so cellBitmaps must be set before this view
            // is created.
            rebuildCells(cellBitmaps.length, i, i2);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.bg_main3));

            if (blurMode) {
                ImagePicker backgroundPicker = CollageArtActivity.this.backgroundPicker;
                if (backgroundPicker != null) {
                    Bitmap bitmap = backgroundPicker.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        refreshBase(CollageArtActivity.this.blurRadius, false);
                        drawMode = 1;
                        invalidate();
                        blurMode = false;
                    }
                }
            }

            moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        /**
         * Static forwarders used by the activity and its listeners. Each passes its arguments
         * unchanged to the instance method named in its body, so transformCell reaches
         * applyScaleMatrix and settleCell reaches relayout.
         */
        public static int setActiveCellValue(CollageView collageView, int index) {
            return collageView.setActiveCellValue(index);
        }

        public static String saveCollage(CollageView collageView, int width, int height) {
            return collageView.saveCollage(width, height);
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

        public static void applyStrength(CollageView collageView, int index, float strength, boolean isRealTime) {
            collageView.applyStrength(index, strength, isRealTime);
        }

        public static void removeCell(CollageView collageView, int index, int size, int height) {
            collageView.removeCell(index, size, height);
        }

        public static void transformCell(CollageView collageView, int index, Matrix matrix, int ssize, boolean animate) {
            collageView.applyScaleMatrix(index, matrix, ssize, animate);
        }

        public static void swapCells(CollageView collageView, int from, int to) {
            collageView.swapCells(from, to);
        }

        /**
         * Its two ints become relayout's width and height, and only the first sizes the new
         * layout.
         */
        public static void settleCell(CollageView collageView, int angle, int rotationAngle) {
            collageView.relayout(angle, rotationAngle);
        }

        /**
         * Returns a multiplier for cell size. With flag set it equals D / (D + t), where D is
         * displayWidth and t = value * 2 * weight / 500. With value 10, weight 250 and D 1000,
         * t is 10 and the result is about 0.990. A D of 0 gives NaN. Without the flag it is 1 -
         * value / 200: 50 gives 0.75, 200 gives 0, and larger values go negative.
         */
        public float spacingScale(int index, float value, boolean flag) {
            if (flag) {
                float temp = value * 2.0f * (pageWeights.get(index) / 500.0f);
                float dimension = (float) displayWidth;
                dimension = (dimension - ((temp * dimension) / (dimension + temp))) / ((float) displayWidth);
                return dimension;

            } else {
                float temp = value / 200.0f;
                return 1.0f - temp;
            }
        }

        /**
         * Reads the rotation of a matrix in whole degrees. For a pure rotation by θ, MSKEW_X is
         * -sin θ and MSCALE_X is cos θ, so a matrix rotated by 30 degrees reads -30. Results lie
         * in -180 to 180.
         */
        public float getRotationAngle(Matrix matrix) {
            matrix.getValues(matrixBuffer);
            double lastAngle = Math.atan2(matrixBuffer[Matrix.MSKEW_X], matrixBuffer[Matrix.MSCALE_X]);
            // 57.2957… is 180 / π, which converts radians to degrees.
            return (float) Math.round(lastAngle * 57.29577951308232d);
        }

        /**
         * Smallest getSize among the items. The first item must be non-null, and a single item
         * returns its own size.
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
            // With cellCount 31, i = 20 gives step 11 and an offset of pulseBase + 22.
            int step = i >= pulseMidStep ? cellCount - i : i;
            return pulseBase + Math.round(step * 2);
        }

        /**
         * Centres the scaled content. With displayWidth 1000 and a scale x of 0.8, the
         * horizontal margin is (1000 - 800) / 2 = 100. The int casts truncate.
         */
        public final void centerContent() {
            // computeScale also stores the pair in this view's scaleX and scaleY.
            PointF pointF = computeScale();
            // cellWidth and cellHeight are the left and top offsets of the collage area.
            cellWidth = (int) ((((float) displayWidth) - (((float) displayWidth) * pointF.x)) / 2.0f);
            // Vertically the area sits between reserved bands: at density 3 on a 1080x1920 screen
            // with scale 1, the top offset is 276 + (1920 - 420 - 1080) / 2 = 486.
            cellHeight = (int) (baseScaleX + ((((float) displayHeight) - baseScaleY) - (((float) displayWidth) * pointF.y)) / 2.0f);
        }

        /**
         * Sets the corner effect on the current page only. showPage and relayout reapply
         * cornerRadius, so other pages get it when they are shown.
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
         * Finds the largest centred rectangle with the collage's aspect inside an f by f2 bitmap;
         * it is used as the source rectangle when the base bitmap is drawn. A 1000x1000 bitmap at
         * 16:9 gives (0, 218, 1000, 780).
         */
        public void updateClipRect(float f, float f2) {
            CollageArtActivity activity = CollageArtActivity.this;
            float ratioHeight = activity.scaleY;
            float ratioWidth = activity.scaleX;
            float f3, f4;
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

        /**
         * Frame mode hit-tests the free cells from the top down and raises the one hit; grid mode
         * selects by cell bounds.
         */
        public final void dispatchMove(float f, float f2, boolean z) {
            if (borderHidden) {
                selectFreeCellAt(f, f2, z);
            } else {
                selectCellAt(f, f2, z);
            }
        }

        /**
         * Rebuilds the border handles of every page from the items' points, at a size of i by i2.
         * The spacing is half of the page weight.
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
                stickerLayout.spacing = ((float) pageWeights.get(pageIndex)) / 2.0f;
                cellPaths.add(stickerLayout);
            }
        }

        /**
         * Builds every layout page for count photos from LayoutBuilder at a square size of i, with
         * one StickerItem per photo. Cells listed in a page's links get the link target; the
         * others get slot data and mode 4 for the page's highlight cell, or 1 otherwise.
         * Afterwards grid mode applies the default spacing and size and builds the border handles.
         */
        public final void rebuildCells(int count, int i, int i2) {
            cellGroups.clear();
            pageWeights.clear();
            LayoutBuilder layoutResult = LayoutBuilder.build(CollageArtActivity.this, count, i, i, borderHidden);

            // Every page's arrays are sized by page 0's point count, and cells 0 to count - 1 are
            // filled, so each page must have at least count point lists.
            int stickerItemsLength = layoutResult.pages.get(0).points.size();
            for (int layoutPageIndex = 0; layoutPageIndex < layoutResult.pages.size(); layoutPageIndex++) {
                StickerItem[] stickerItems = new StickerItem[stickerItemsLength];
                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    boolean isLinked = false;
                    int mode = -1;
                    // For a linked cell, the last matching link wins.
                    if (layoutResult.pages.get(layoutPageIndex).links == null || layoutResult.pages.get(layoutPageIndex).links.isEmpty()) {
                        isLinked = false;
                    } else {
                        for (SlotLink cellLink : layoutResult.pages.get(layoutPageIndex).links) {
                            if (cellIndex == cellLink.slot) {
                                mode = cellLink.target;
                                isLinked = true;
                            }
                        }
                    }
                    if (isLinked) {
                        PointF[] pointFs = layoutResult.pages.get(layoutPageIndex).points.get(cellIndex);
                        Bitmap bmp = cellBitmaps[cellIndex];

                        stickerItems[cellIndex] = new StickerItem(pointFs, bmp, null, cellWidth, cellHeight, borderHidden, cellIndex, false, backgroundBitmap, collageBitmap, borderWidth, layoutResult.pages.get(layoutPageIndex).isFlipped(), mode, i, i, isGridLocked);
                        if (borderHidden) {
                            stickerItems[cellIndex].applyFrame(backgroundDrawable);
                        }
                    } else {
                        int mode2;
                        if (cellIndex == layoutResult.pages.get(layoutPageIndex).getHighlight()) {
                            mode2 = 4;
                        } else {
                            mode2 = 1;
                        }
                        PointF[] pointFs = layoutResult.pages.get(layoutPageIndex).points.get(cellIndex);
                        Bitmap bmp = cellBitmaps[cellIndex];

                        stickerItems[cellIndex] = new StickerItem(pointFs, bmp, layoutResult.pages.get(layoutPageIndex).getSlots(cellIndex), cellWidth, cellHeight, borderHidden, cellIndex, false, backgroundBitmap, collageBitmap, borderWidth, mode2, layoutResult.pages.get(layoutPageIndex).isFlipped(), i, i, isGridLocked);
                        if (borderHidden) {
                            stickerItems[cellIndex].applyFrame(backgroundDrawable);
                        }
                    }
                }

                // The weight is taken after all items of the page exist, because minimumSize reads
                // each one.
                pageWeights.add(Float.valueOf(minimumSize(stickerItems)));
                StickerGroup stickerGroup = new StickerGroup(stickerItems);
                stickerGroup.label = layoutResult.pages.get(layoutPageIndex).label;
                stickerGroup.setHighlight(layoutResult.pages.get(layoutPageIndex).getHighlight());
                cellGroups.add(stickerGroup);
            }
            // A one-cell page gets the default size only when exactly one photo was loaded.
            // Several photos get the default spacing on every page and then the default size,
            // applied with the other formula.
            if (!borderHidden) {
                if (count == 1) {
                    if (cellBitmaps.length == 1) {
                        applyScaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                    }
                } else {
                    // Spacing is set on every page before the size is applied once, for page 0.
                    for (int j = 0; j < cellGroups.size(); j++) {
                        applyStrength(j, getResources().getInteger(R.integer.default_space_value), false);
                    }

                    applyScaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            if (!borderHidden) {
                // The handles are built at the ratio-scaled size.
                rebuildCellPaths((int) (scaleX * i), (int) (i * scaleY));
            }
        }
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
        public Paint bitmapPaint;
        public Paint borderPaint;
        public RectF bounds2;
        public ScaleGestureDetector scaleDetector;

        /**
         * Crops the selected photo to the rectangle, given in the photo's pixels. When the stored
         * original and the bitmap the cell displays differ, each is cropped separately.
         */
        public void cropSelection(int left, int top, int right, int bottom) {
            if (selectedCell >= 0) {
                Bitmap bitmap = CollageArtActivity.this.cellBitmaps[selectedCell];
                // Page currentIndex decides whether the cell shows a bitmap that differs from the
                // stored original.
                boolean update = bitmap != cellGroups.get(currentIndex).items[selectedCell].getBitmap();
                boolean done = false;
                // When the cell shows a different bitmap, crop the stored original first, then the shown one
                if (update) {
                    cropBitmap(left, top, right, bottom, bitmap, false, false);
                    bitmap = cellGroups.get(currentIndex).items[selectedCell].getBitmap();
                    done = true;
                }
                cropBitmap(left, top, right, bottom, bitmap, done, true);

                // The effect version is advanced from the shared counter only when the displayed
                // bitmap differed.
                if (update && effectParams != null && effectParams[selectedCell] != null) {
                    effectParams[selectedCell].setVersion(EffectParams.counter.getAndIncrement());
                }
                invalidate();
            }
        }

        /**
         * Right and bottom are clamped to the bitmap, while left and top are used as given, and a
         * rectangle with no area does nothing. On an 800x600 bitmap, (100, 50, 900, 700) becomes a
         * 700x550 crop at (100, 50).
         */
        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean isOriginal, boolean update) {
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            if (right > bw) right = bw;
            if (bottom > bh) bottom = bh;
            int w = right - left, h = bottom - top;
            if (w > 0 && h > 0) {
                Bitmap newBmp;
                // API levels below 12 use the helper's crop instead of the platform call.
                if (Build.VERSION.SDK_INT < 12) {
                    newBmp = BitmapHelper.cropCompat(bitmap, left, top, w, h, false);
                } else {
                    newBmp = Bitmap.createBitmap(bitmap, left, top, w, h);
                }
                // createBitmap can return the source itself when the crop covers all of it, so the
                // source is recycled only when a new bitmap came back.
                if (bitmap != newBmp) {bitmap.recycle();}

                // With isOriginal false the result is stored as the photo's original. With update
                // true it is shown in this cell on every page, and frame mode refreshes each of
                // those cells.
                if (!isOriginal) {CollageArtActivity.this.cellBitmaps[selectedCell] = newBmp;}

                if (update) {
                    for (int i = 0; i < cellGroups.size(); i++) {
                        cellGroups.get(i).items[selectedCell].setBitmap(newBmp, false, CollageArtActivity.isGridLocked);
                        if (CollageArtActivity.this.borderHidden) {cellGroups.get(i).items[selectedCell].refresh();}
                    }
                }
            }
        }

        /**
         * Index -1 clears the pattern back to plain white; otherwise a valid bitmap is tiled in
         * both directions. A null or recycled bitmap returns before the redraw.
         */
        public void setShaderBitmap(int index, Bitmap bitmap) {
            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(Color.WHITE);
            }
            if (index == -1) {
                fillPaint.setShader(null);
                fillPaint.setColor(Color.WHITE);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                shaderBitmap = bitmap;
                fillPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                return;
            }
            postInvalidate();
        }

        /**
         * Resets matrix to a pure scale about the collage centre, then re-pins the texts. The int
         * stored in currentRotation is the size value for spacingScale, and isRealTime picks its
         * formula. With no offsets, a 1080 px screen and scaleX 1, the pivot x is 540.
         */
        public final void applyScaleMatrix(int index, Matrix matrix, int rotation, boolean isRealTime) {
            currentRotation = rotation;
            matrix.reset();
            sizeScale = spacingScale(index, rotation, isRealTime);
            int offset = CollageArtActivity.this.displayWidth;
            // The pivot is the middle of the collage area: the offset plus half of displayWidth
            // times the scale.
            matrix.postScale(sizeScale, sizeScale, (cellWidth + cellWidth + offset * scaleX) / 2.0F, (cellHeight + cellHeight + offset * scaleY) / 2.0F);
            invalidate();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        /**
         * Rebuilds the background bitmap. The int parameter shadows the field, so a bare drawMode
         * below is the requested blur level and this.drawMode is the background mode. highlight
         * selects mode 2 with nested frames; otherwise mode 1 is used.
         */
        public void refreshBase(int drawMode, boolean highlight) {
            // Nested frames are not used in edit mode 2.
            if (CollageArtActivity.this.collageView.editMode == 2) {highlight = false;}
            if (bitmapHelper == null) {bitmapHelper = new BitmapHelper();}

            // Outside frame mode and edit mode 2, nested frames also push the size slider to its
            // maximum, which rescales the collage through the slider listener.
            if (highlight) {
                this.drawMode = 2;
                if (!CollageArtActivity.this.borderHidden && editMode != 2) {
                    collageSizeSeekBar.setProgress(collageSizeSeekBar.getMax());
                }
            } else {
                this.drawMode = 1;
            }
            // A picked background at level 0 is shown unblurred, and the radius is recorded as 0.
            if (backgroundPicker != null && backgroundPicker.bitmap != null && !backgroundPicker.bitmap.isRecycled() && drawMode == 0) {
                baseBitmap = backgroundPicker.bitmap;
                CollageArtActivity.this.blurRadius = 0;
            } else {
                // Otherwise the helper renders the picked background at the requested level, or
                // the first photo when there is none, and the radius then comes from the helper.
                if (backgroundPicker != null && backgroundPicker.bitmap != null && !backgroundPicker.bitmap.isRecycled()) {
                    baseBitmap = bitmapHelper.renderBitmap(CollageArtActivity.this, backgroundPicker.bitmap, drawMode);
                } else {
                    baseBitmap = bitmapHelper.renderBitmap(CollageArtActivity.this, CollageArtActivity.this.cellBitmaps[0], drawMode);
                }
                CollageArtActivity.this.blurRadius = bitmapHelper.getCurrentIndex();
            }

            if (baseBitmap != null) {
                // The clip rectangle is recomputed for the new bitmap's size.
                updateClipRect((float) baseBitmap.getWidth(), (float) baseBitmap.getHeight());
            }
            postInvalidate();
        }

        // Renders background, cells, stickers, drawings and texts into a JPEG file and returns its path
        public final String saveCollage(int width, int height) {
            // Both output sides are scaled from the width, so the scaleX:scaleY ratio is kept.
            float widthF = width;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int outWidth = (int) (view.scaleX * widthF);
            int outHeight = (int) (view.scaleY * widthF);
            // ratio brings the longest output side to the helper's size for 1500. If that is 1500
            // and the collage is 1080x1080, ratio is about 1.389 and the output is 1500x1500.
            float ratio = (float) DisplayUtils.getScaledSize(activity.appContext, 1500.0F) / Math.max(outWidth, outHeight);
            float outWidthF = outWidth;
            int scaledWidth = (int) (outWidthF * ratio);
            float outHeightF = outHeight;
            int scaledHeight = (int) (outHeightF * ratio);
            // A scaled side that truncates to 0 keeps the unscaled size.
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
            // The background layers are drawn in view coordinates multiplied by ratio.
            matrix.preScale(ratio, ratio);
            canvas.setMatrix(matrix);
            if (drawMode == 0) {
                canvas.drawRect(0.0F, 0.0F, outWidthF, outHeightF, fillPaint);
            }
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                if (drawMode == 1 || drawMode == 2) {
                    if (drawMode == 2) {
                        // Mirrors onDraw's nested frames for the output size, reusing cellRects.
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
            // The cells are drawn with the same zoom as on screen, about the output centre, and
            // shifted so that the top-left of the collage area lands at the origin.
            matrix.postScale(sizeScale, sizeScale, outWidth / 2.0F, outHeight / 2.0F);
            matrix.preTranslate(-cellWidth, -cellHeight);
            canvas.setMatrix(matrix);
            // The layer bounds reach a full view size beyond the
            // cell area on every side, so zoomed items are not clipped before restoreToCount
            // merges them.
            int saveLayer = canvas.saveLayer(-width / sizeScale, -height / sizeScale,
                    cellWidth + widthF / sizeScale, cellHeight + height / sizeScale, null, Canvas.ALL_SAVE_FLAG);
            // Each cell is drawn the way onDraw draws it for its mode; grid mode passes the layer
            // id and whether the page has a single cell.
            for (int i = 0; i < group.items.length; i++) {
                boolean selected = i == group.getSelectedIndex();
                if (CollageArtActivity.this.borderHidden) {
                    group.items[i].draw(canvas, outWidth, outHeight, false, false);
                } else {
                    StickerItem[] items = group.items;
                    items[i].draw(canvas, outWidth, outHeight, saveLayer, selected, true, items.length == 1);
                }
            }
            // Sticker-layer children are drawn in z-order with their own matrices, shifted by the
            // collage offsets and scaled by ratio.
            if (CollageArtActivity.this.stickerContainer != null) {
                for (int i = 0; i < CollageArtActivity.this.stickerContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View child = CollageArtActivity.this.stickerContainer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView stickerView = (StickerView) child;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        // setMatrix replaces the zoomed matrix. Overlay children get only their
                        // own matrix, the cell offset and the output ratio, never sizeScale.
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, stickerView.stickerPaint);
                        }
                    } else if (child instanceof DrawingView) {
                        // Pen layers in the sticker layer are drawn from their drawing cache at
                        // their x offset.
                        DrawingView drawing = (DrawingView) child;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.bitmapPaint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    } else if (child instanceof DecorateView) {
                        // A text item starts from the identity matrix unless it has a non-default
                        // matrix.
                        DecorateItem textData = ((DecorateView) child).getData();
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
            // Pen layers on overlayFrame are drawn the same way after the stickers, so they end up
            // on top.
            if (CollageArtActivity.this.overlayFrame != null) {
                for (int i = 0; i < CollageArtActivity.this.overlayFrame.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View child = CollageArtActivity.this.overlayFrame.getChildAt(i);
                    if (child instanceof DrawingView) {
                        DrawingView drawing = (DrawingView) child;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-cellWidth, -cellHeight);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.bitmapPaint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    }
                }
            }
            canvas.restoreToCount(saveLayer);
            // The file name is the current time in milliseconds under the save folder, and any
            // missing folders are created.
            String path = StorageUtils.getSavePath(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            new File(path).getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(path)) {
                // Writes a quality-90 JPEG; a write failure returns null as the path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The rendered bitmap is freed here; callers receive only the path, or null when the
            // file could not be written.
            bitmap.recycle();
            return path;
        }

        /**
         * Steps editMode 0 → 1 → 2 → 0. Entering mode 2 also resets every cell and clears the
         * selection.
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

        /**
         * applyLayoutMode rebuilds the layout for the new mode before the texts are re-pinned.
         */
        public final void setMode(int mode) {
            editMode = mode;
            applyLayoutMode();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        /**
         * Grid selection by cell bounds. The last cell whose bounds contain the point wins, and a
         * point inside none keeps the previous selection. The selection then drives a pending
         * swap, a deselect on a repeated tap, or the context menu.
         */
        public final void selectCellAt(float x, float y, boolean allowGif) {
            int lastIdx = selectedCell;
            for (int i = 0; i < cellGroups.get(currentIndex).items.length; i++) {
                if (cellGroups.get(currentIndex).items[i].bounds.contains((int) x, (int) y)) {
                    selectedCell = i;
                }
            }
            // swapPending is cleared only once a swap of two
            // distinct valid cells has happened.
            if (CollageArtActivity.this.swapPending) {
                // A pending swap exchanges the previously and the newly selected cell
                if (lastIdx != selectedCell && lastIdx > -1 && selectedCell > -1) {
                    swapCells(selectedCell, lastIdx);
                    CollageArtActivity.this.swapPending = false;
                }
            } else if (lastSelectedCell == selectedCell && allowGif) {
                // lastSelectedCell is recorded at ACTION_DOWN, so a second single tap on the same
                // cell hides the controls.
                hideControls();
            } else if (selectedCell >= 0 && cellGroups.get(0).items.length > 0) {
                // Showing the menu closes any open panel.
                CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setModeAndRefresh(10, -1);
            }

            // scale follows the selected cell's x scale.
            if (selectedCell >= 0) {
                cellGroups.get(currentIndex).items[selectedCell].setMatrixValues(matrixValues);
                scale = matrixValues[0];
            }

            postInvalidate();
        }

        /**
         * Sets the spacing value for a page. Each item's inset is weight / 500 × value, so weight
         * 250 and value 10 give 5. Grid mode also updates each item's snap and lock state.
         */
        public final void applyStrength(int index, float fValue, boolean isRealTime) {
            scaleFactor = fValue;

            float offset2;
            for (int i = 0; i < cellGroups.get(index).items.length; i++) {
                StickerItem item = cellGroups.get(index).items[i];
                // The inset depends only on the page, so every item on it gets the same value.
                offset2 = pageWeights.get(index).floatValue() / 500f * fValue;
                item.setScale(offset2, borderWidth, borderWidth);
                if (!CollageArtActivity.this.borderHidden) {
                    cellGroups.get(index).items[i].setSnapped(isRealTime, CollageArtActivity.isGridLocked);
                    cellGroups.get(index).items[i].setLocked(isRealTime, CollageArtActivity.isGridLocked);
                }
            }

            postInvalidate();
        }
        public RectF boundsRect;
        public int rotation2;
        public float touchAngle;
        public Bitmap[] sourceBitmaps;
        public boolean isMoving;
        public int touchMode;
        public int startSize;
        public int animationFrame;
        public Runnable animationRunnable;
        public Rect srcRect;
        public float touchX;
        public RectF drawRect;
        public boolean isScaling;
        public boolean isDragging;
        public int savedSize;
        public boolean drawBorder;
        public RectF selectedRect;
        public PointF midPoint;
        public int savedPageIndex;
        public float savedScaleValue;

        // Removes the cell at index and rebuilds every layout page with one cell fewer.
        public final void removeCell(int index, int size, int height) {
            // Kept before the rebuild so that frame mode can copy the old transforms.
            StickerItem[] oldItems = this.cellGroups.get(0).items;
            // An index outside the page does nothing.
            if(index >= 0 && index < this.cellGroups.get(0).items.length) {
                int newCount = this.cellGroups.get(0).items.length - 1;
                Bitmap[] bitmaps = new Bitmap[newCount];
                Bitmap[] bitmaps1 = new Bitmap[newCount];
                int count2 = 0;
                // Copies every cell except index, keeping their order: removing cell 1 of 3 keeps
                // cells 0 and 2 as the new 0 and 1. Displayed bitmaps and originals are collected
                // separately.
                for(int count = 0; count < bitmaps.length + 1; ++count) {
                    if(count != index) {
                        bitmaps[count2] = this.cellGroups.get(0).items[count].getBitmap();
                        bitmaps1[count2] = CollageArtActivity.this.cellBitmaps[count];
                        ++count2;
                    }
                }

                // The removed photo's original and displayed bitmaps are recycled before the pages
                // are rebuilt.
                CollageArtActivity.this.cellBitmaps[index].recycle();
                this.cellGroups.get(0).items[index].getBitmap().recycle();
                this.cellGroups.clear();
                this.pageWeights.clear();
                // The new layout uses size for both sides, as rebuildCells does.
                LayoutBuilder layoutBuilder1 = LayoutBuilder.build(CollageArtActivity.this, newCount, size, size, CollageArtActivity.this.borderHidden);
                int max = layoutBuilder1.pages.get(0).points.size();
                CollageArtActivity.this.cellBitmaps = bitmaps1;
                for(int count1 = 0; count1 < layoutBuilder1.pages.size(); ++count1) {
                    StickerItem[] items = new StickerItem[max];
                    for(int count = 0; count < bitmaps.length; ++count) {
                        boolean linked = false;
                        int link = -1;
                        if(layoutBuilder1.pages.get(count1).links != null && !layoutBuilder1.pages.get(count1).links.isEmpty()) {
                            for(SlotLink slotLink: layoutBuilder1.pages.get(count1).links) {
                                if(count == slotLink.slot) {
                                    link = slotLink.target;
                                    linked = true;
                                }
                            }
                        }

                        // Linked cells take the originals; unlinked cells take the previously
                        // displayed bitmaps, so their effects survive.
                        if(linked) {
                            items[count] = new StickerItem(layoutBuilder1.pages.get(count1).points.get(count), CollageArtActivity.this.cellBitmaps[count], null, this.cellWidth, this.cellHeight, CollageArtActivity.this.borderHidden, count, false, CollageArtActivity.this.backgroundBitmap, CollageArtActivity.this.collageBitmap, this.borderWidth, layoutBuilder1.pages.get(count1).isFlipped(), link, size, size, CollageArtActivity.isGridLocked);
                            if(CollageArtActivity.this.borderHidden) {
                                items[count].applyFrame(CollageArtActivity.this.backgroundDrawable);
                            }
                        }
                        else {
                            items[count] = new StickerItem(layoutBuilder1.pages.get(count1).points.get(count), bitmaps[count], layoutBuilder1.pages.get(count1).getSlots(count), this.cellWidth, this.cellHeight, CollageArtActivity.this.borderHidden, count, true, CollageArtActivity.this.backgroundBitmap, CollageArtActivity.this.collageBitmap, this.borderWidth, count == layoutBuilder1.pages.get(count1).getHighlight() ? 4 : 1, layoutBuilder1.pages.get(count1).isFlipped(), size, size, CollageArtActivity.isGridLocked);
                            if(CollageArtActivity.this.borderHidden) {
                                items[count].applyFrame(CollageArtActivity.this.backgroundDrawable);
                            }
                        }
                    }

                    // In frame mode the remaining cells keep their previous transforms
                    if(CollageArtActivity.this.borderHidden) {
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

                // The rebuilt collage starts at page 0, and the layout list switches to the preset
                // row for the new count.
                this.currentIndex = 0;
                CollageArtActivity.this.adjustData.index = 0;
                CollageArtActivity.this.adjustData.setPresets(LayoutBuilder.presets[newCount - 1]);
                CollageArtActivity.this.adjustData.refresh();
                if(!CollageArtActivity.this.borderHidden) {
                    // Grid mode lays the pages out again at the current ratio.
                    this.relayout(size, height);
                }

                this.hideControls();
                this.invalidate();
                // A single remaining photo switches to the free-style setup.
                if(bitmaps.length == 1) {
                    CollageArtActivity.this.setupFreeStyleMode();
                }

                // With one cell left, the strength is reset. Outside frame mode the default size
                // is also applied when sizeScale is still 1.
                if(newCount == 1) {
                    this.applyStrength(0, 0f, false);
                    if(this.sizeScale == 1f && !CollageArtActivity.this.borderHidden) {
                        this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                    }
                }

                if(!CollageArtActivity.this.borderHidden) {
                    float sizeF = size;
                    this.rebuildCellPaths(((int)(this.scaleX * sizeF)), ((int)(sizeF * this.scaleY)));
                }
            }
        }

        public PointF computeScale() {
            this.scaleY = 1f;
            this.scaleX = 1f;
            // scaleY is the height-to-width ratio. Outside frame mode it is capped at 1.25 and
            // scaleX shrinks to keep the ratio. For example, scaleX 0.5 and scaleY 1 give
            // 2.0, which becomes scaleX 0.625 and scaleY 1.25, still 2:1.
            this.scaleY = CollageArtActivity.this.scaleY / CollageArtActivity.this.scaleX;
            if(!CollageArtActivity.this.borderHidden && this.scaleY > 1.25f) {
                this.scaleX = 1.25f / this.scaleY;
                this.scaleY = 1.25f;
            }

            // The pair is also left in the fields that onDraw and centerContent read.
            return new PointF(this.scaleX, this.scaleY);
        }

        // Selects the touched cell and moves it to the end of the page so that it is drawn on top.
        public final void selectFreeCellAt(float px, float py, boolean force) {
            // Frame selection: cells are hit-tested from the last, which is drawn on top,
            // downwards. A hit cell is moved to the end of the array on every page, together with
            // its photo and effect params. With four cells, tapping cell 1 gives the order 0, 2,
            // 3, 1 and selectedCell 3.
            boolean found = false;
            int count = this.cellGroups.get(this.currentIndex).items.length;
            int last = count - 1;
            int i = last;
            while(true) {
                if(i < 0) {
                    break;
                }
                if(this.cellGroups.get(this.currentIndex).items[i].hitTest(px, py)) {
                    this.selectedCell = i;
                    found = true;
                    break;
                }
                --i;
            }

            // A miss, or a second single tap on the same cell, clears the selection.
            if(this.lastSelectedCell == this.selectedCell && force || !found) {
                this.hideControls();
            }
            else if(this.selectedCell >= 0 && this.selectedCell < count) {
                StickerItem item1 = this.cellGroups.get(this.currentIndex).items[this.selectedCell];
                Bitmap bm = CollageArtActivity.this.cellBitmaps[this.selectedCell];
                EffectParams params = CollageArtActivity.this.effectParams[this.selectedCell];
                // Shifts the cells after the selected one down by one and puts the selected cell
                // last.
                for(int lastCell = 0; lastCell < count; ++lastCell) {
                    if(lastCell >= this.selectedCell) {
                        if(lastCell < last) {
                            this.cellGroups.get(this.currentIndex).items[lastCell] = this.cellGroups.get(this.currentIndex).items[lastCell + 1];
                            CollageArtActivity.this.cellBitmaps[lastCell] = CollageArtActivity.this.cellBitmaps[lastCell + 1];
                            CollageArtActivity.this.effectParams[lastCell] = CollageArtActivity.this.effectParams[lastCell + 1];
                        }
                        else {
                            this.cellGroups.get(this.currentIndex).items[lastCell] = item1;
                            CollageArtActivity.this.cellBitmaps[lastCell] = bm;
                            CollageArtActivity.this.effectParams[lastCell] = params;
                        }
                    }
                }

                // The other pages make the same move, so that each stays index-aligned with
                // cellBitmaps and effectParams.
                for(StickerGroup group : this.cellGroups) {
                    if(group != this.cellGroups.get(this.currentIndex)) {
                        StickerItem moved = group.items[this.selectedCell];
                        System.arraycopy(group.items, this.selectedCell + 1, group.items, this.selectedCell, last - this.selectedCell);
                        group.items[last] = moved;
                    }
                }

                // lastSelectedCell follows the move: if it was the moved cell it now points to the
                // end, and if it sat above the moved cell it shifts down by one.
                if(this.lastSelectedCell == this.selectedCell) {
                    this.lastSelectedCell = last;
                }
                else if(this.lastSelectedCell > this.selectedCell) {
                    this.lastSelectedCell = this.lastSelectedCell - 1;
                }

                this.selectedCell = last;
                if(this.selectedCell >= 0 && this.cellGroups.get(0).items.length > 0) {
                    // Mode 10 is set while a cell is selected.
                    CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setModeAndRefresh(10, -1);
                }
            }

            if(this.selectedCell >= 0) {
                this.cellGroups.get(this.currentIndex).items[this.selectedCell].setMatrixValues(this.matrixValues);
                this.scale = this.matrixValues[0];
            }

            this.postInvalidate();
        }

        /**
         * Shows page idx, wrapping out-of-range values: past the end goes to 0, and a negative
         * value to the last page. Corner radius, spacing and size are reapplied for the new page,
         * and the texts are re-pinned.
         */
        public void showPage(int idx) {
            this.currentIndex = idx;
            if(this.currentIndex >= this.cellGroups.size()) {
                this.currentIndex = 0;
            }

            if(this.currentIndex < 0) {
                this.currentIndex = this.cellGroups.size() - 1;
            }

            this.setCornerRadius(this.cornerRadius);
            this.applyStrength(this.currentIndex, this.scaleFactor, false);
            int idx2 = this.currentIndex;
            Matrix matrix1 = this.animMatrix;
            int header = this.rotation2;
            boolean isDefault = false;
            // The size formula is chosen by comparing rotation2 with the default size value.
            if(header == this.getResources().getInteger(R.integer.default_ssize_value)) {
                isDefault = true;
            }

            this.applyScaleMatrix(idx2, matrix1, header, isDefault);
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        /**
         * Exchanges two cells' displayed bitmaps on every page and re-centres both with operation
         * 1. It then swaps the originals and effect params to match, hides the swap overlay and
         * clears the selection.
         */
        public final void swapCells(int firstIndex, int secondIndex) {
            Bitmap first = this.cellGroups.get(0).items[firstIndex].getBitmap();
            Bitmap second = this.cellGroups.get(0).items[secondIndex].getBitmap();
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                this.cellGroups.get(i).items[firstIndex].setBitmap(second, false, CollageArtActivity.isGridLocked);
                this.cellGroups.get(i).items[firstIndex].applyEffect(1, CollageArtActivity.isGridLocked);
                this.cellGroups.get(i).items[secondIndex].setBitmap(first, false, CollageArtActivity.isGridLocked);
                this.cellGroups.get(i).items[secondIndex].applyEffect(1, CollageArtActivity.isGridLocked);
            }

            Bitmap tmp = CollageArtActivity.this.cellBitmaps[firstIndex];
            CollageArtActivity.this.cellBitmaps[firstIndex] = CollageArtActivity.this.cellBitmaps[secondIndex];
            CollageArtActivity.this.cellBitmaps[secondIndex] = tmp;
            EffectParams tmpParams = CollageArtActivity.this.effectParams[firstIndex];
            CollageArtActivity.this.effectParams[firstIndex] = CollageArtActivity.this.effectParams[secondIndex];
            CollageArtActivity.this.effectParams[secondIndex] = tmpParams;
            CollageArtActivity.this.swapWarningView.setVisibility(View.INVISIBLE);
            this.hideControls();
        }

        /**
         * Applies operation 0, the fit, to the first cell of the current page and re-pins the
         * texts.
         */
        public final void resetCell() {
            this.cellGroups.get(this.currentIndex).items[0].applyEffect(0, CollageArtActivity.isGridLocked);
            this.invalidate();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
        }

        /**
         * Solid-colour background; any pattern shader is cleared.
         */
        public void setFillColor(int p3) {
            if(this.fillPaint == null) {
                this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            this.fillPaint.setShader(null);
            this.fillPaint.setColor(p3);
            this.postInvalidate();
        }

        /**
         * Fits every page to the current ratio again. Both layout sides come from the width
         * parameter, which shadows the field cellWidth, while updateLayout receives the field
         * offsets. Weights, spacing, corners, the clip rectangle and the handles are recomputed,
         * and in grid mode each photo is re-centred.
         */
        public final void relayout(int cellWidth, int cellHeight) {
            StickerItem[] items = this.cellGroups.get(0).items;
            int count = items.length;
            PointF scale = this.computeScale();
            this.centerContent();
            LayoutBuilder layoutBuilder = LayoutBuilder.build(CollageArtActivity.this, count, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.this.borderHidden);
            this.pageWeights.clear();
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                // A single-photo page updates only its first item.
                if(count == 1) {
                    this.cellGroups.get(i).items[0].updateLayout(layoutBuilder.pages.get(i).points.get(0), null, this.cellWidth, this.cellHeight, CollageArtActivity.this.borderHidden, 0, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.isGridLocked);
                }
                else {
                    for(int itemCount = 0; itemCount < count; ++itemCount) {
                        this.cellGroups.get(i).items[itemCount].updateLayout(layoutBuilder.pages.get(i).points.get(itemCount), null, this.cellWidth, this.cellHeight, CollageArtActivity.this.borderHidden, itemCount, ((int)(scale.x * cellWidth)), ((int)(scale.y * cellWidth)), CollageArtActivity.isGridLocked);
                    }
                }

                // The page weights are recomputed from the updated items before the spacing is
                // reapplied, because applyStrength reads them.
                this.pageWeights.add(Float.valueOf(minimumSize(this.cellGroups.get(i).items)));
                this.applyStrength(i, this.scaleFactor, false);
                if(!CollageArtActivity.this.borderHidden) {
                    items = this.cellGroups.get(i).items;
                    for(StickerItem item : items) {
                        item.applyEffect(1, CollageArtActivity.isGridLocked);
                    }
                }
            }

            // Corners are reapplied to the current page after the items were rebuilt.
            this.setCornerRadius(this.cornerRadius);
            if(this.baseBitmap != null) {
                this.updateClipRect(((float)this.baseBitmap.getWidth()), ((float)this.baseBitmap.getHeight()));
            }

            if(!CollageArtActivity.this.borderHidden) {
                this.rebuildCellPaths(((int)(scale.x * cellWidth)), ((int)(cellWidth * scale.y)));
            }

            // Edit mode 2 also fits the first cell, and resetCell re-pins the texts itself.
            if(this.editMode == 2) {
                this.resetCell();
            }
            else {
                this.postInvalidate();
                CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
            }
        }

        /**
         * Applies cell operation itemValue to the selected cell on the current page and returns
         * its result code for showHintToast, or -1 when no cell is selected.
         */
        public final int setActiveCellValue(int itemValue) {
            if(this.selectedCell < 0) {
                return -1;
            }

            int itemAValue = this.cellGroups.get(this.currentIndex).items[this.selectedCell].applyEffect(itemValue, CollageArtActivity.isGridLocked);
            this.invalidate();
            CollageArtActivity.this.applyMatrixToChildren(CollageArtActivity.this.getTransformMatrix());
            return itemAValue;
        }

        /**
         * Resets every cell of every page with the current lock value.
         */
        public final void resetAllCells() {
            for(int i = 0; i < this.cellGroups.size(); ++i) {
                StickerItem[] stickerArray = this.cellGroups.get(i).items;
                for(StickerItem sticker: stickerArray) {
                    sticker.reset(CollageArtActivity.isGridLocked);
                }
            }
        }

        // Switches between the grid (0), single-image ratio (1) and default (2) layouts.
        public void applyLayoutMode() {
            int mode = this.editMode;
            // Mode 0 restores what mode 1 saved: the scale store value, the page and the size
            // slider, whose saved size is reapplied only if the slider is still at 0.
            if(mode == 0) {
                ScaleStore.value = this.savedScaleValue;
                CollageArtActivity.this.scaleX = 1.0F;
                CollageArtActivity.this.scaleY = 1.0F;
                this.relayout(CollageArtActivity.this.displayWidth, CollageArtActivity.this.displayHeight);
                this.showPage(this.savedPageIndex);
                if(CollageArtActivity.this.collageSizeSeekBar.getProgress() == 0) {
                    this.applyScaleMatrix(0, this.animMatrix, this.savedSize, true);
                    CollageArtActivity.this.collageSizeSeekBar.setProgress(this.savedSize);
                }
            }
            else if(mode == 1) {
                // The first image's aspect ratio drives the single-image layout. A 1200x800 image
                // gives scaleX 1.5, so computeScale yields scaleY of about 0.667.
                CollageArtActivity.this.scaleX = (float) CollageArtActivity.this.cellBitmaps[0].getWidth() / CollageArtActivity.this.cellBitmaps[0].getHeight();
                CollageArtActivity.this.scaleY = 1.0F;
                // Saved before the relayout so that returning to mode 0 can put them back.
                this.savedScaleValue = ScaleStore.value;
                this.savedPageIndex = this.currentIndex;
                this.relayout(CollageArtActivity.this.displayWidth, CollageArtActivity.this.displayHeight);
                // Mode 1 remembers the size slider position and then sets the slider to 0.
                this.savedSize = CollageArtActivity.this.collageSizeSeekBar.getProgress();
                this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                CollageArtActivity.this.collageSizeSeekBar.setProgress(0);
            }
            else if(mode == 2) {
                // Mode 2 clears the scale store, applies the shape's corners, squares the ratio
                // and shows page 0.
                ScaleStore.value = 0.0F;
                this.applyShape(CollageArtActivity.this.currentShape, false);
                CollageArtActivity.this.scaleX = 1.0F;
                CollageArtActivity.this.scaleY = 1.0F;
                this.relayout(CollageArtActivity.this.displayWidth, CollageArtActivity.this.displayHeight);
                this.applyScaleMatrix(0, this.animMatrix, this.getResources().getInteger(R.integer.default_ssize_value), true);
                CollageArtActivity.this.collageSizeSeekBar.setProgress(0);
                // Page 0 is shown last, which reapplies the corners, spacing and size for it.
                this.showPage(0);
            }

            this.invalidate();
        }

        /**
         * Starts the size pulse: it snapshots animMatrix, sets the animation state and posts
         * AnimationRunnable after 150 ms.
         */
        public void startSizeAnimation() {
            SeekBar collageSizeSeekBar = CollageArtActivity.this.collageSizeSeekBar;
            if(collageSizeSeekBar != null) {
                this.startSize = collageSizeSeekBar.getProgress();
            }
            else {
                this.startSize = 0;
            }

            this.startMatrix = new Matrix(this.animMatrix);
            this.animationFrame = 0;
            // The names AnimationRunnable reads: it pulses the size up from the slider's value and
            // back over cellCount steps, then puts the snapshot back.
            this.animationRunnable = this.invalidateTask;
            this.savedMatrix = this.startMatrix;
            this.animStep = this.animationFrame;
            this.pulseBase = this.startSize;
            this.stepCount = this.cellCount;
            // Removing a pending run first keeps two pulses from interleaving.
            this.removeCallbacks(this.animationRunnable);
            this.postDelayed(this.animationRunnable, 150L);
        }

        public void hideControls() {
            // selectedCell -1 means no cell is selected.
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
            this.selectedCell = -1;
            this.postInvalidate();
        }
        /**
         * Optional overlay bitmap, drawn over the cells into mFrameRect when it is set.
         */
        public Bitmap mFrameBitmap;
        public RectF mFrameRect;
        public float dx;
        public Bitmap[] mCellBitmaps;
        public boolean isMoved;
        /**
         * onDraw draws only when this is 5, its initial value.
         */
        public int mDrawMode = 5;
        public RectF mTopCellRect = new RectF();
        public int mAnimationIndex;
        public int mAnimationDuration;
        public int mCanvasWidth;
        public int mCanvasHeight;
        public RectF mFillRect2 = new RectF();
        public RectF mBottomCellRect = new RectF();
        public RectF mFullBounds = new RectF();
        public RectF mLeftCellRect = new RectF();
        public Matrix matrix = new Matrix();
        /**
         * Set while a frame-mode rotation is snapped to a right angle, and passed to each cell's
         * draw.
         */
        public boolean isNeedOptimizeCell;
        public RectF rectF;
        /**
         * Set when ACTION_DOWN lands on the selected cell's delete handle. Moves are ignored while
         * it is set, and the release asks whether to delete the image.
         */
        public boolean isDeleteLockActive;
        /**
         * Set when ACTION_DOWN lands on the rotate handle; moves then rotate and scale the cell
         * instead of dragging it.
         */
        public boolean isRotationLockActive;
        /**
         * Id of the pointer being tracked, or -1 between gestures.
         */
        public int mPointerId = -1;
        /**
         * The previous touch, used to measure scale during a rotate-handle drag.
         */
        public PointF mPinchCenterPointF = new PointF();
        /**
         * Centre of the selected cell in screen coordinates, as getCenterPoint returns it.
         */
        public float[] cellPivot;
        public float dy;
        public float rotationDegreeF;

        /**
         * The angle in whole degrees, folded into -180..180 like getRotationAngle.
         */
        public float normalizeAngle(float angle) {
            // Folding examples: 270 gives -90 and -200 gives 160. The remainder keeps the sign of
            // the input, so inputs below -360 still land in range after one correction.
            float folded = Math.round(angle) % 360;
            if (folded > 180.0F) {
                folded -= 360.0F;
            } else if (folded < -180.0F) {
                folded += 360.0F;
            }
            return folded;
        }

        /**
         * The square mode: the photos fill their cells again, and no cell stays selected.
         */
        public void applyFreeMode() {
            // The reset uses the current lock value, and hideControls then clears the selection
            // and the context menu.
            resetAllCells();
            hideControls();
        }

        /**
         * Gives every cell of the current page the corner radius of the shape (0 = square corners).
         */
        public void applyShape(int shape, boolean animate) {
            // The same value goes to the round slider, whose listener applies it again through
            // applyCornerRadius.
            setCornerRadius(shape);
            if (roundSeekBar != null) {
                roundSeekBar.setProgress(shape);
            }
        }

        /**
         * The same tap handling as CollageGestureListener, but gated by the delete-handle lock
         * instead of isLocked.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (!isDeleteLockActive) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView, event.getX(), event.getY(), false);
                }
                if (collageView.currentIndex < 0) {
                    return false;
                }
                CollageView.setActiveCellValue(collageView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (!isDeleteLockActive) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.collageView, event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas1) {
            // Draws in this order: the backdrop paint, the background (a fill, or the blurred base
            // with nested frames), the cells, the selection highlight, an optional overlay, the
            // cover around the collage area and the border handles.
            if (this.mDrawMode == 5) {
                int canvasWidth_ = getWidth();
                int canvasHeight_ = getHeight();
                float viewWidth = canvasWidth_;
                // The base for the nested frame insets is a quarter of the collage area's size.
                baseWidth = scaleX * viewWidth / 4.0F;
                baseHeight = scaleY * viewWidth / 4.0F;
                canvas1.save();
                if (drawMode == 2) {
                    // The steps divide the base size into gridCount + 1 parts. With baseWidth
                    // 100 and 3 frames the step is 25, so the inner frames are inset 25, 50 and
                    // 75. cellRects must hold at least gridCount rects.
                    float scalePW_ = baseWidth / (gridCount + 1);
                    float scalePH_ = baseHeight / (gridCount + 1);
                    // Each inner frame is inset one more step from the full bounds
                    for (int i = 0; i < gridCount; i++) {
                        float step = i + 1;
                        float insetX = step * scalePW_;
                        float insetY = step * scalePH_;
                        cellRects[i].set(cellWidth + insetX, cellHeight + insetY,
                                cellWidth + scaleX * viewWidth - insetX, cellHeight + scaleY * viewWidth - insetY);
                    }
                }

                // mFullBounds is the collage area on screen: the offsets plus the view width times
                // the scale pair.
                mFullBounds.set(cellWidth, cellHeight, cellWidth + scaleX * viewWidth,
                        cellHeight + scaleY * viewWidth);
                canvas1.drawPaint(backgroundPaint);
                if (drawMode == 0) {
                    canvas1.drawRect(mFullBounds, fillPaint);
                }
                if (baseBitmap != null && !baseBitmap.isRecycled()
                        && (drawMode == 1 || drawMode == 2)) {
                    mFillRect2.set(mFullBounds);
                    // clipRect picks the part of the base bitmap that matches the collage's
                    // aspect.
                    canvas1.drawBitmap(baseBitmap, clipRect, mFillRect2, this.bitmapPaint);
                    if (drawMode == 2) {
                        for (int i = 0; i < gridCount; i++) {
                            canvas1.drawBitmap(baseBitmap, clipRect, cellRects[i], this.bitmapPaint);
                        }
                    }
                }
                // Grid cells are drawn under the collage zoom; frame cells are drawn without it.
                if (!borderHidden) {
                    canvas1.setMatrix(animMatrix);
                }
                int layer;
                if (!borderHidden) {
                    float margin = ShapeDimens.margin;
                    // The layer spans the full view width plus ShapeDimens.margin on each side,
                    // and the full height.
                    layer = canvas1.saveLayer(-margin, 0.0F, margin + viewWidth, canvasHeight_, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    layer = 0;
                }
                for (int cellCount = 0; cellCount < cellGroups.get(currentIndex).items.length; cellCount++) {
                    boolean isSelectCell = cellCount == cellGroups.get(currentIndex).getSelectedIndex();
                    if (borderHidden)
                        cellGroups.get(currentIndex).items[cellCount].draw(
                                canvas1, canvasWidth_, canvasHeight_, cellCount == selectedCell,
                                isNeedOptimizeCell);
                    else
                        cellGroups.get(currentIndex).items[cellCount].draw(canvas1, canvasWidth_, canvasHeight_,
                                layer, isSelectCell, false,
                                cellGroups.get(currentIndex).items.length == 1);
                }
                if (!borderHidden && selectedCell >= 0) {
                    if (cellGroups.get(0).items.length > 1) {
                        canvas1.drawRect(cellGroups.get(currentIndex).items[selectedCell].bounds, highlightPaint);
                    }
                }

                if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) {
                    canvas1.drawBitmap(mFrameBitmap, null, mFrameRect, bitmapPaint);
                }
                if (borderHidden) {
                    canvas1.restore();
                    mTopCellRect.set(0, 0, canvas1.getWidth(),
                            mFullBounds.top);
                    mLeftCellRect.set(0, mFullBounds.top, mFullBounds.left, mFullBounds.bottom);
                    dirtyRect.set(mFullBounds.right, mFullBounds.top,
                            canvas1.getWidth(), mFullBounds.bottom);
                    mBottomCellRect.set(0, mFullBounds.bottom, canvas1.getWidth(),
                            canvas1.getHeight());
                    canvas1.drawRect(mTopCellRect, backgroundPaint);
                    canvas1.drawRect(mLeftCellRect, backgroundPaint);
                    canvas1.drawRect(dirtyRect, backgroundPaint);
                    canvas1.drawRect(mBottomCellRect, backgroundPaint);
                } else {
                    // Cover the area outside the collage with the background paint
                    if (cellWidth == 0) {
                        canvas1.restore();
                        canvas1.setMatrix(transformMatrix);
                        canvas1.drawRect(0, 0, borderWidth, cellHeight, backgroundPaint);
                        canvas1.drawRect(cellWidth, cellHeight + viewWidth * scaleY, borderWidth, maxBottom, backgroundPaint);
                    } else {
                        canvas1.restore();
                        if (cellHeight == 0) {
                            canvas1.setMatrix(transformMatrix);
                            canvas1.drawRect(0, 0, cellWidth, maxBottom, backgroundPaint);
                            canvas1.drawRect(cellWidth + viewWidth * scaleX, cellHeight, borderWidth, maxBottom, backgroundPaint);
                        }
                    }
                }
                if (!borderHidden && cellPaths != null && cellPaths.get(currentIndex).isEditable) {
                    canvas1.setMatrix(animMatrix);
                    canvas1.translate(cellWidth, cellHeight);
                    ArrayList<HandlePoint> lstHV = cellPaths.get(currentIndex).handles;
                    if (lstHV != null && !lstHV.isEmpty()) {
                        for (int iv = 0; iv < lstHV.size(); iv++) {
                            if (!lstHV.get(iv).hidden) {
                                handlePaint.setColor(Color.WHITE);
                                if (cellPaths.get(currentIndex).selectedHandle == iv) {
                                    handlePaint.setColor(ContextCompat.getColor(CollageArtActivity.this.appContext,
                                            R.color.collage_double_arrow_selected));
                                }
                                canvas1.drawCircle(lstHV.get(iv).position.x, lstHV.get(iv).position.y, dimension, handlePaint);
                                canvas1.drawCircle(lstHV.get(iv).position.x, lstHV.get(iv).position.y, dimension, paint);
                                matrix.reset();
                                matrix.postTranslate(lstHV.get(iv).position.x - moveBitmap.getWidth() / 2,
                                        lstHV.get(iv).position.y - moveBitmap.getHeight() / 2);
                                matrix.postRotate(-(float) (Math.atan(1.0f / lstHV.get(iv).slope) * (180 / Math.PI)),
                                        lstHV.get(iv).position.x, lstHV.get(iv).position.y);
                                canvas1.drawBitmap(moveBitmap, matrix, handlePaint);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            if (borderHidden) {
                CollageArtActivity.this.stickerTextPanel.onTouch(event);
            }
            int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastSelectedCell = selectedCell;
                    final float x = event.getX();
                    final float y = event.getY();
                    lastX = x;
                    lastY = y;
                    isNeedOptimizeCell = false;
                    mPointerId = event.getPointerId(0);
                    if (borderHidden && selectedCell >= 0) {
                        mPinchCenterPointF.set(x, y);
                        cellPivot = cellGroups.get(currentIndex).items[selectedCell].getCenterPoint();
                        if (cellPivot != null)
                            lastAngle = -Utils.getRotationDegree(x, y, cellPivot[0], cellPivot[1]);
                        isRotationLockActive = cellGroups.get(currentIndex).items[selectedCell].isOnRotateHandle(x, y);
                        isDeleteLockActive = cellGroups.get(currentIndex).items[selectedCell].isOnDeleteHandle(x, y);
                    } else {
                        dispatchMove(x, y, false);
                    }
                    if (!borderHidden) {
                        if (cellPaths != null && !cellPaths
                                .isEmpty() && cellPaths
                                .get(currentIndex).isEditable) {
                            animMatrix.getValues(tempValues);
                            final float scale_ = tempValues[Matrix.MSCALE_X];
                            final float translateX_ = tempValues[Matrix.MTRANS_X];
                            final float translateY_ = tempValues[Matrix.MTRANS_Y];
                            dx = x - cellWidth;
                            dy = y - cellHeight;
                            // Maps the screen touch into collage space by undoing the animMatrix
                            // translation and scale, then the grid offset. The X scale is used for
                            // both axes. Example: x 300, translate 20, scale 2, cellWidth 40 gives
                            // 100.
                            final float scaledX = (x - translateX_) / scale_ - cellWidth;
                            final float scaledY = (y - translateY_) / scale_ - cellHeight;
                            cellPaths.get(currentIndex).selectedHandle = -1;
                            for (int i = 0; i < cellPaths.get(currentIndex).handles.size(); i++) {
                                HandlePoint item = cellPaths.get(currentIndex).handles.get(i);
                                // Divides the hit dimension by the view scale so a handle's touch
                                // target stays the same size on screen. When several handles
                                // overlap, the last one in the list wins.
                                if (item.contains(scaledX, scaledY, dimension * 2.0f / scale_) && !item.hidden)
                                    cellPaths.get(currentIndex).selectedHandle = i;
                            }
                            // Lock the screen while a border handle is being dragged
                            if (cellPaths.get(currentIndex).selectedHandle >= 0)
                                hideControls();

                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (!isDeleteLockActive) {
                        final int pointerIndex = event.findPointerIndex(mPointerId);
                        final float x_1 = event.getX(pointerIndex);
                        final float y_1 = event.getY(pointerIndex);
                        if (!borderHidden && cellPaths != null && !cellPaths.isEmpty()
                                && cellPaths.get(currentIndex).isEditable
                                && cellPaths.get(currentIndex).selectedHandle >= 0) {
                            animMatrix.getValues(tempValues);
                            // dx and dy hold the previous touch relative to the grid, so this
                            // passes the finger movement since the last event. Example: from x 120
                            // to 130 with cellWidth 40 moves the handle by 10.
                            cellPaths.get(currentIndex).moveSelectedHandle(x_1 - dx - cellWidth, y_1 - dy - cellHeight);
                            dx = x_1 - cellWidth;
                            dy = y_1 - cellHeight;
                            cellPaths.get(currentIndex).updateShapes();
                            for (int cellsCount_ = 0; cellsCount_ < cellGroups.get(currentIndex).items.length; cellsCount_++) {
                                cellGroups.get(currentIndex).items[cellsCount_].applyPoints(
                                        cellGroups.get(currentIndex).items[cellsCount_].points, isGridLocked);
                                applyStrength(currentIndex, scaleFactor, true);
                            }
                            invalidate();
                            return true;
                        }
                        if (selectedCell < 0)
                            dispatchMove(x_1, y_1, false);
                        if (selectedCell >= 0) {
                            if (borderHidden && isRotationLockActive) {
                                cellPivot = cellGroups.get(currentIndex).items[selectedCell].getCenterPoint();
                                float degreeOffset = -Utils.getRotationDegree(x_1, y_1, cellPivot[0], cellPivot[1]);
                                float currentAngle = getRotationAngle(cellGroups.get(currentIndex).items[selectedCell].matrix);
                                // Snap to a right angle when within 4 degrees of one; hold still when already on one
                                if (currentAngle != 0.0F && currentAngle != 90.0F && currentAngle != 180.0F
                                        && currentAngle != -180.0F && currentAngle != -90.0F
                                        || !(Math.abs(lastAngle - degreeOffset) < 4.0F)) {
                                    if (Math.abs(currentAngle - lastAngle + degreeOffset) < 4.0F) {
                                        degreeOffset = lastAngle - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(90.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + 90.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(180.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + 180.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(-180.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + -180.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (!(Math.abs(-90.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F)) {
                                        isNeedOptimizeCell = false;
                                    } else {
                                        degreeOffset = lastAngle + -90.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    }
                                    cellGroups.get(currentIndex).items[selectedCell].rotateBy(lastAngle - degreeOffset);
                                    lastAngle = degreeOffset;
                                } else {
                                    isNeedOptimizeCell = true;
                                }
                                final float rotationCenterDistance = (float) Math.sqrt((x_1 - cellPivot[0]) * (x_1 - cellPivot[0]) + (y_1 - cellPivot[1]) * (y_1 - cellPivot[1]));
                                final float newRotatedTouchdownDef = (float) Math.sqrt((mPinchCenterPointF.x - cellPivot[0]) * (mPinchCenterPointF.x - cellPivot[0]) + (mPinchCenterPointF.y - cellPivot[1]) * (mPinchCenterPointF.y - cellPivot[1]));
                                final float rotationScale = rotationCenterDistance / newRotatedTouchdownDef;
                                float cellScale = cellGroups.get(currentIndex).items[selectedCell].getScale();
                                // Below minScale a cell may only grow, so it cannot shrink past
                                // the minimum by further pinching in.
                                if (cellScale >= minScale || cellScale < minScale && rotationScale > 1.0F) {
                                    cellGroups.get(currentIndex).items[selectedCell].scaleBy(rotationScale, rotationScale);
                                    mPinchCenterPointF.set(x_1, y_1);
                                }
                            } else {
                                cellGroups.get(currentIndex).items[selectedCell].translate(
                                        x_1 - lastX, y_1
                                                - lastY, isGridLocked);
                                lastX = x_1;
                                lastY = y_1;
                            }
                            this.invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!borderHidden) {
                        if (cellPaths != null && !cellPaths.isEmpty() && cellPaths.get(currentIndex).isEditable
                                && cellPaths.get(currentIndex).selectedHandle >= 0) {
                            cellPaths.get(currentIndex).updateShapes();
                            for (int cellsCount__ = 0; cellsCount__ < cellGroups.get(currentIndex).items.length; cellsCount__++) {
                                cellGroups.get(currentIndex).items[cellsCount__].applyPoints(
                                        cellGroups.get(currentIndex).items[cellsCount__].points, isGridLocked);
                                applyStrength(currentIndex, scaleFactor, true);
                            }
                            cellPaths.get(currentIndex).selectedHandle = -1;
                        }
                    }
                    isNeedOptimizeCell = false;
                    this.mPointerId = -1;
                    if (isDeleteLockActive) {
                        CollageArtActivity.this.confirmDeleteImage();
                    }
                    isRotationLockActive = false;
                    isDeleteLockActive = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.mPointerId = -1;
                    isRotationLockActive = false;
                    isDeleteLockActive = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    rotationDegreeF = 0.0F;
                    int pointerIndex = (action & 0xff00) >> 8;
                    // Hand the gesture over to the other pointer when the tracked one lifts
                    if (event.getPointerId(pointerIndex) == mPointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        mPointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            applyMatrixToChildren(getTransformMatrix());
            return true;
        }
        public StickerItem selectedPage;
        public Matrix savedMatrix;
        public float pageScale;
        public int stepCount;

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selectedCell >= 0) {
                    scale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        scale = Math.max(0.1f, Math.min(scale, 5.0f));
                        selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    } else {
                        scale = Math.max(0.1f, Math.min(scale, 5.0f));
                        selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    }

                    if (CollageArtActivity.this.borderHidden) {
                        selectedPage.scaleBy(scale, scale);
                    } else {
                        selectedPage.scaleAt(scale, scale, selectedPage.bounds.centerX(), selectedPage.bounds.centerY());
                    }

                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }

                return true;
            }
        }

        public class AnimationRunnable implements Runnable {

            @Override
            public void run() {
                boolean continueAnimation = true;
                long curTime = System.nanoTime();
                int rate = (int) (((float) (curTime - lastFrameTime)) / 1000000.0f);
                rate /= frameInterval;
                if (rate <= 0) {
                    rate = 1;
                }

                if (animStep == 0) {
                    animStep++;
                } else {
                    animStep += rate;
                }

                transformCell(CollageView.this, 0, animMatrix, computeOffset(animStep), false);
                if (animStep >= stepCount) {
                    continueAnimation = false;
                    dragging = false;
                }

                if (continueAnimation) {
                    postDelayed(this, (long) animDelay);
                } else {
                    animMatrix.set(savedMatrix);
                }

                cellGroups.get(currentIndex).items[0].frame.roundOut(invalidRect);
                invalidate(invalidRect);
                lastFrameTime = System.nanoTime();
            }
        }

        public class RotationSnapListener implements CollageLayout.OnRotateListener {
            @Override
            public void onRotate(CollageLayout rotationWidget) {
                if (selectedCell >= 0) {
                    float angle = rotationWidget.getAngle();
                    selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    float galleryRotation = normalizeAngle(selectedPage.angle);
                    if ((galleryRotation == 0.0f || galleryRotation == 90.0f || galleryRotation == 180.0f || galleryRotation == -180.0f || galleryRotation == -90.0f)
                            && Math.abs(rotation - angle) < 4.0f) {
                        isAnimating = true;
                        return;
                    } else {
                        float stripRight = galleryRotation - rotation;
                        if (Math.abs(stripRight + angle) < 4.0f) {
                            angle = rotation - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(90.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation + 90.0f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(180.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation + 180.0f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(-180.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation - 180.0f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(-90.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation - 90.0f) - galleryRotation;
                            isAnimating = true;
                        } else {
                            isAnimating = false;
                        }
                    }

                    selectedPage.rotateBy(rotation - angle);
                    rotation = angle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }
    }
}
