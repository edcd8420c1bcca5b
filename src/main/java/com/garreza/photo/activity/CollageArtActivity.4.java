package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import beautyroom.light.spiral.photo.editor2.R;
import com.garreza.photo.widgets.textsticker.DecorateView;

import lib.collage.app.data.AssetCatalog;
import lib.collage.app.data.ImagePicker;
import app.editor.blur.CropFragment;
import app.editor.blur.StickerFragment;
import lib.collage.app.util.AdsInitializer;
import lib.collage.app.util.AppData;
import lib.collage.app.util.EventTracker;
import lib.collage.app.util.FileUtils;
import lib.collage.app.view.sticker.BackHandler;
import lib.collage.app.view.sticker.EditorCallback;
import lib.collage.app.view.sticker.StickerView;
import lib.collage.app.view.text.PopupHelper;
import lib.editor.app.decor.model.effect.EffectParams;
import lib.editor.app.decor.model.item.DecorateItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Collage editing screen. Every tool button is dispatched through myClickHandler by view id.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {

    private static final int REQUEST_CODE_2 = 2311;
    public Bitmap[] cellBitmaps;
    public AdsInitializer appSettings;
    public ViewGroup overlayPanel;
    public int borderColorIndex;
    public CollageView collageView2;
    public Activity activity = this;
    public boolean isAnimating = false;
    /**
     * Default blur radius; the blur seek bar shows four times this value.
     */
    public int blurRadius = 14;
    public Context appContext = this;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    public Button contextDeleteButton;
    public Button applyButton;
    public RelativeLayout cropPanel;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public LinearLayout blurLayout;
    public SeekBar blurSeekBar;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public Button moveButton;
    public Button centerButton;

    /**
     * The connection starts in the constructor. The scan is requested once connected, and the
     * connection is closed after the scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScanClient(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        public String filePath;
        public String mimeType;

        public MediaScannerConnection scanner;

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public b.m.a.c_2 contextRef = this;

    public FrameLayout stickerContainer;
    public BackHandler backHandler;
    public PopupHelper collageView;
    public int fragmentContainerId2 = R.id.collage_text_view_fragment_container;
    public LinearLayout colorContainer;

    public ViewFlipper flipper;

    public int currentToolId;
    public ImageButton blurModeIcon;
    public FrameLayout bottomPanel;
    public LinearLayout bottomBar2;
    public ImagePicker imageLoadTask;
    public View dividerLine;
    public LinearLayout eraserControls;
    public CropFragment binding;
    public boolean filterWarningShown = false;

    public View overlayView;
    public View overlayView2;
    public Animation fadeInAnimation;
    public StickerView stickerView;
    public boolean hasChanges = false;
    public ArrayList<DrawingView> collageItems = new ArrayList<>();
    /**
     * Static, so the preview flag is shared by every instance of this activity.
     */
    public static boolean isPreviewMode = false;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public int cellSpacing;
    public EffectParams[] decorateViews;
    public TextView titleText;
    public StickerFragment shopFragment;
    public float displayScale;

    /**
     * Dismisses the dialog without any further action.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    /**
     * Any active bitmap edit is finished and the sticker deselected before dispatch, so no tool
     * starts on top of an unfinished edit.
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
            setModeAndRefresh(10, viewId);
        }
        // ====== Collage full-view modes ======
        else if (viewId == R.id.button_collage_layout) {
            setModeAndRefresh(0, viewId);
        } else if (viewId == R.id.button_collage_ratio) {
            setModeAndRefresh(4, viewId);
        } else if (viewId == R.id.button_collage_blur) {
            // refreshBase runs before the mode switch. Blur passes false and cascade passes true,
            // and only blur starts the delayed update afterwards.
            collageView2.refreshBase(blurRadius, false);
            setModeAndRefresh(5, viewId);
            collageView2.startDelayedUpdate();
        } else if (viewId == R.id.button_collage_cascade) {
            collageView2.refreshBase(blurRadius, true);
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
            // once. With more cells, the selection overlay is shown and isAnimating is set, so
            // back can dismiss it.
            if (collageView2.cellGroups.get(collageView2.currentIndex).cells.length == 2) {
                CollageView.shiftCell(collageView2, 0, 1);
            } else {
                overlayView2.setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        } else if (viewId == R.id.button_collage_context_delete) {
            contextDeleteButton.setSelected(true);
            confirmDeleteImage();
        } else if (viewId == R.id.button_collage_context_crop) {
            // Cropping needs a selected cell; selectedCell is negative when none is selected.
            if (collageView2 != null && collageView2.selectedCell >= 0) {
                showCropFragment(collageView2.cellGroups.get(0).cells[collageView2.selectedCell].getBitmap());
            }
        } else if (viewId == R.id.button_save_collage_image) {
            // hasChanges is set before saving so that a later back press finishes without the
            // discard prompt.
            hasChanges = true;
            setModeAndRefresh(10, viewId);
            new SaveImageTask().execute(new Object[]{3});
        } else if (viewId == R.id.button_cancel_collage_image) {
            confirmDiscardChanges();
        }
        // ====== Aspect ratio buttons ======
        else if (viewId == R.id.button11) {
            // Each ratio button sets the scaleX:scaleY pair before settleCell relayouts the cells.
            // The index passed to updateRatioButtons is the button's position, e.g. 16:9 is 9 and
            // 9:16 is 10.
            scaleX = 1.0F;
            scaleY = 1.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(0);
        } else if (viewId == R.id.button21) {
            scaleX = 2.0F;
            scaleY = 1.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(1);
        } else if (viewId == R.id.button12) {
            scaleX = 1.0F;
            scaleY = 2.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(2);
        } else if (viewId == R.id.button32) {
            scaleX = 3.0F;
            scaleY = 2.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(3);
        } else if (viewId == R.id.button23) {
            scaleX = 2.0F;
            scaleY = 3.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(4);
        } else if (viewId == R.id.button43) {
            scaleX = 4.0F;
            scaleY = 3.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(5);
        } else if (viewId == R.id.button34) {
            scaleX = 3.0F;
            scaleY = 4.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(6);
        } else if (viewId == R.id.button45) {
            scaleX = 4.0F;
            scaleY = 5.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(7);
        } else if (viewId == R.id.button57) {
            scaleX = 5.0F;
            scaleY = 7.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(8);
        } else if (viewId == R.id.button169) {
            scaleX = 16.0F;
            scaleY = 9.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(9);
        } else if (viewId == R.id.button916) {
            scaleX = 9.0F;
            scaleY = 16.0F;
            CollageView.settleCell(collageView2, borderColorIndex, cellSpacing);
            updateRatioButtons(10);
        }
        // ====== Warning overlays ======
        else if (viewId == R.id.hide_select_image_warning) {
            overlayView2.setVisibility(View.INVISIBLE);
            isAnimating = false;
        } else if (viewId == R.id.hide_select_image_warning_filter) {
            dividerLine.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        }
        // ====== Background pattern color ======
        else if (viewId == R.id.hide_color_container) {
            showColorPanel();
        }
        // ====== Sticker shop ======
        else if (viewId == R.id.btn_sticker_shop) {
            // The shop opens only when the device is online and the asset catalog is loaded. Both
            // failures show the same connection-error toast.
            if (FileUtils.isOnline(this)) {
                AssetCatalog catalog = AppData.assetCatalog;

                if (catalog != null && catalog.getCatalog() != null) {
                    Intent shopIntent = new Intent(this, ShopActivity.class);
                    shopIntent.putExtra("is_frame_shop", false);
                    // The request code is also passed as an extra so the shop can report which
                    // request it answers.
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
            // The popup helper is created lazily and shared with onBackPressed, which also creates
            // it if missing.
            if (collageView == null) {
                collageView = new PopupHelper();
            }
            collageView.attach(contextRef, stickerContainer, fragmentContainerId2);
            toggleEditMode();
            updateToolButtons(9);
        } else if (viewId == R.id.button_mirror_pen) {
            setModeAndRefresh(8, viewId);
        } else if (viewId == R.id.button_mirror_sticker) {
            setModeAndRefresh(1, viewId);
        }

        // ====== COLLAGE CONTEXT TRANSFORMS ======
        if (viewId == R.id.button_collage_context_fit) {
            CollageView.cellIndexFor(collageView2, 0);
        } else if (viewId == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.cellIndexFor(collageView2, 1);
        } else if (viewId == R.id.button_collage_context_rotate_left) {
            CollageView.cellIndexFor(collageView2, 3);
        } else if (viewId == R.id.button_collage_context_rotate_right) {
            CollageView.cellIndexFor(collageView2, 2);
        } else if (viewId == R.id.button_collage_context_flip_horizontal) {
            CollageView.cellIndexFor(collageView2, 4);
        } else if (viewId == R.id.button_collage_context_flip_vertical) {
            CollageView.cellIndexFor(collageView2, 5);
        } else if (viewId == R.id.button_collage_context_rotate_negative) {
            CollageView.cellIndexFor(collageView2, 6);
        } else if (viewId == R.id.button_collage_context_rotate_positive) {
            CollageView.cellIndexFor(collageView2, 7);
        } else if (viewId == R.id.button_collage_context_zoom_in) {
            // Zoom and move return an index that picks the hint toast. Fit, center, rotate and
            // flip ignore the result.
            int targetIndex = CollageView.cellIndexFor(collageView2, 8);
            showHintToast(targetIndex);
        } else if (viewId == R.id.button_collage_context_zoom_out) {
            int zoomOutIndex = CollageView.cellIndexFor(collageView2, 9);
            showHintToast(zoomOutIndex);
        } else if (viewId == R.id.button_collage_move) {
            // The move panel's visibility and the move button's icon are toggled together so the
            // icon reflects the panel state.
            if (findViewById(R.id.layout_move).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (viewId == R.id.button_collage_context_move_left) {
            int moveLeftIndex = CollageView.cellIndexFor(collageView2, 10);
            showHintToast(moveLeftIndex);
        } else if (viewId == R.id.button_collage_context_move_right) {
            int moveRightIndex = CollageView.cellIndexFor(collageView2, 11);
            showHintToast(moveRightIndex);
        } else if (viewId == R.id.button_collage_context_move_up) {
            int moveUpIndex = CollageView.cellIndexFor(collageView2, 12);
            showHintToast(moveUpIndex);
        } else if (viewId == R.id.button_collage_context_move_down) {
            int moveDownIndex = CollageView.cellIndexFor(collageView2, 13);
            showHintToast(moveDownIndex);
        }
        // ====== Grid lock / edit toggle ======
        else if (viewId == R.id.button_collage_grid_lock) {
            // In preview mode, unlocking needs confirmation. Both dialog buttons share
            // dialogClickListener, which receives the button that was pressed.
            if (isPreviewMode) {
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
            Intent imagePickerIntent = new Intent();
            imagePickerIntent.setType("image/*");
            imagePickerIntent.setAction("android.intent.action.GET_CONTENT");
            // The picker is prepared before the chooser starts; its result returns in
            // onActivityResult under REQUEST_CODE_1.
            imageLoadTask.open();
            startActivityForResult(Intent.createChooser(imagePickerIntent, "Select Picture"), REQUEST_CODE_1);
        }
        // ====== Cycle screen/border display mode ======
        else if (viewId == R.id.button_collage_screen_mode) {
            // The mode is cycled before editMode is read, so the label shows the new mode. Mode 0
            // and mode 1 have their own labels, and every other value shows the square label.
            collageView2.cycleMode();
            if (applyButton == null) {
                applyButton = (Button) findViewById(R.id.button_collage_screen_mode);
            }

            int mode = collageView2.editMode;
            if (mode == 0) {
                applyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                applyButton.setText(R.string.instagram);
            } else if (mode == 1) {
                applyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                applyButton.setText(R.string.hdr_fx_original);
                // Switching to the original mode highlights the first ratio button again.
                updateRatioButtons(0);
            } else {
                applyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                applyButton.setText(R.string.square);
            }
        }
        // ====== Global cleanup ======
        EventTracker.flush();
        FileUtils.refresh(appContext);
    }

    // ---- Constants ----
    private static final int REQUEST_CODE_1 = 244;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pattern results are used only when the user confirmed. A cancelled pick leaves the
        // panels unchanged.
        if (requestCode == REQUEST_CODE_1 && resultCode == RESULT_OK) {
            if (imageLoadTask == null) {
                // The panel setup may create imageLoadTask, so it is checked again rather than
                // assumed.
                initPatternPanel();
            }
            if (imageLoadTask != null) {
                imageLoadTask.handleResult(resultCode, data);
                View blurButton = findViewById(R.id.button_collage_blur);
                if (blurButton != null && blurButton.getVisibility() != View.VISIBLE) {
                    // The seek bar works in quarter steps of the blur radius, e.g. the default
                    // radius 14 shows as progress 56. Progress is set only the first time the blur
                    // button becomes visible.
                    blurSeekBar.setProgress(4 * blurRadius);
                    blurButton.setVisibility(View.VISIBLE);
                }
                switchPanel(5);
            }
        } else if (requestCode == REQUEST_CODE_2 && resultCode == RESULT_OK) {
            if (data != null) {
                String stickerId = data.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                // After a download, the stickers are reloaded before the page is selected, because
                // reloadStickers returns the page to show. Otherwise a non-empty sticker id only
                // selects that sticker.
                if (isDownloadCompleted) {
                    if (shopFragment != null) {
                        int pageIndex = shopFragment.reloadStickers(stickerId);
                        shopFragment.releaseAdapters();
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
        // While the bottom panel is shown, back never reaches the checks below. If bottomBar2 is
        // hidden, it closes only the innermost open sub-panel. Otherwise it swaps bottomBar2 back
        // for the eraser controls.
        if (bottomPanel.isShown()) {
            if (!bottomBar2.isShown()) {
                if (cropPanel.isShown()) {
                    finishBitmapEdit(false);
                    return;
                } else if (eraserControls.isShown()) {
                    if (stickerView != null) {
                        stickerView.setViewSelected(false);
                    }
                    return;
                } else if (motionBlurLayout.isShown()) {
                    eraserControls.setVisibility(View.VISIBLE);
                    motionBlurLayout.setVisibility(View.GONE);
                    return;
                } else if (focalZoomLayout.isShown()) {
                    eraserControls.setVisibility(View.VISIBLE);
                    focalZoomLayout.setVisibility(View.GONE);
                    return;
                } else if (blurLayout.isShown()) {
                    eraserControls.setVisibility(View.VISIBLE);
                    blurLayout.setVisibility(View.GONE);
                    return;
                } else {
                    return;
                }
            }
            eraserControls.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.GONE);
            return;
        }
        if (backHandler == null) {
            backHandler = new BackHandler();
        }
        if (collageView == null) {
            collageView = new PopupHelper();
        }
        // The order below is the priority for back presses: popups and the image picker, then the
        // crop fragment, overlays, the selected cell and the warning. After that come the tool
        // panel, the overlay panel, and finally leaving the screen.
        if (collageView.consumeBack(contextRef) || ImagePicker.isShowing(this)) {
            return;
        }
        if (binding != null && binding.h0()) {
            binding.abortCrop();
        } else if (collageView != null && collageView.dismissTop(contextRef)) {
            // Only logs; the popup was already dismissed by dismissTop.
            Log.e("onBackPressed", "onBackPressed");
        } else if (backHandler != null && backHandler.handle()) {
        } else if (stickerContainer != null && PopupHelper.hasPopupIn(stickerContainer)) {
        } else if (colorContainer.getVisibility() == View.VISIBLE) {
            showColorPanel();
        } else if (isAnimating) {
            overlayView2.setVisibility(View.INVISIBLE);
            isAnimating = false;
        } else if (collageView2 != null && collageView2.selectedCell >= 0) {
            collageView2.hideControls();
        } else if (filterWarningShown) {
            dividerLine.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        } else if (flipper != null && flipper.getDisplayedChild() != 9) {
            setModeAndRefresh(10, -1);
        } else if (overlayPanel != null && overlayPanel.getVisibility() == View.VISIBLE) {
            overlayPanel.setVisibility(View.INVISIBLE);
        } else if (hasChanges) {
            activity.finish();
        } else {
            confirmDiscardChanges();
        }
    }

    /**
     * Every child added to the watched container is cast to DecorateView, so only DecorateView
     * children may be added there.
     */
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parentView, View childView) {
            ((DecorateView) childView).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem itemPicModel) {
                    // When an item is released, the current transform matrix is applied to it.
                    // This is skipped while no matrix is available.
                    Matrix imageMatrix = CollageArtActivity.this.getTransformMatrix();

                    if (imageMatrix != null) {
                        itemPicModel.applyMatrix(imageMatrix);
                    }
                }
            });

        }

        @Override
        public void onChildViewRemoved(View parentView, View childView) {
        }
    }

    /**
     * Does nothing; clicks on this screen go through myClickHandler.
     */
    @Override
    public void onClick(View v) {
    }
}
