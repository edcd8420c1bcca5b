package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.flask.colorpicker.ColorPickerView;

import editor.collage.core.adapter.ColorAdapter;
import app.editor.blur.CropFragment;
import editor.collage.core.model.ColorItem;
import editor.collage.core.picker.ImagePicker;
import editor.collage.core.util.DimenUtils;
import editor.collage.core.util.ScreenUtils;
import editor.collage.core.widget.view.EditorCallback;
import editor.collage.core.widget.view.EraserView;
import editor.collage.core.widget.view.StickerView;
import editor.colorpicker.core.builder.ColorPickerBuilder;
import editor.sticker.core.view.decor.config.DecorateConfig;
import editor.sticker.core.view.decor.model.DecorateItem;
import editor.sticker.core.view.decor.model.ItemMatrix;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    public static int PERMISSION_REQUEST_CODE = 123;
    /**
     * Static, so the lock state outlives any single activity instance.
     */
    public static boolean isPreviewMode = false;

    public int shownItemIndex;
    public FrameLayout stickerContainer;
    public int penColor;
    public RecyclerView colorList;
    public Bitmap[] cellBitmaps;
    public ColorAdapter colorAdapter;
    public String[] colorNames;
    public ArrayList<ColorItem> colorItems;
    public RecyclerView gridList;
    public CollageView collageView2;
    public LinearLayout colorContainer;
    public LinearLayout patternContainer;
    public int collageMode;
    public int accentColor;
    public int currentToolId;
    public ViewGroup rootView;
    public CropFragment binding;
    public Button lockButton;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public ImageButton backButton;
    public LinearLayout drawModeLayout;
    public ImagePicker imageLoadTask;
    public LinearLayout modeEraseLayout;
    public LinearLayout eraserPanel;
    public RecyclerView colorList2;
    public ImageButton drawModeIcon;
    public ImageButton eraseModeIcon;
    public ImageButton blurModeIcon;
    public LinearLayout bottomBar2;
    public EraserView eraserView;
    public SeekBar rotateSeekBar;
    public FrameLayout overlayFrame;
    public View overlayView;
    public SeekBar alphaSeekBar2;
    public TextView titleText;
    public Animation fadeOutAnimation;
    public ImageView previewImage;
    /**
     * Stays -1 until readWhereFrom runs, which matches the default used when the extra is missing.
     */
    public int selectedIndex2 = -1;
    public ArrayList<DrawingView> collageItems = new ArrayList<>();
    public boolean hasChanges = false;
    public Paint paint = new Paint();
    /**
     * Holds the activity itself.
     */
    public b.m.a.c_2 contextRef = this;
    public boolean blurMode = false;
    /**
     * Applied to the collage in setupFreeStyleMode.
     */
    public int blurRadius = 14;
    /**
     * Holds the activity itself, not the application context.
     */
    public Context appContext = this;
    public DialogInterface.OnClickListener dialogClickListener = new DialogClickListener();
    public boolean borderHidden = false;
    public boolean isSaving = false;
    public float baseScale = 1.0F;
    public int pendingShowCount = 0;

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }

        /**
         * Connecting starts the scan. The file is scanned only once the connection is up, and the
         * connection is dropped after the first completed scan.
         */
        public MediaScanClient(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            // The scanner field must be assigned before connect(), because onMediaScannerConnected
            // reads this.scanner to start the scan.
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }
    }

    public final void readWhereFrom() {
        int intExtra = getIntent().getIntExtra("wherefrom", -1);
        this.selectedIndex2 = intExtra;
        // A missing extra gives -1. Only the exact value 123, shared with PERMISSION_REQUEST_CODE,
        // hides the layout button (8 is View.GONE).
        if (intExtra == PERMISSION_REQUEST_CODE) {
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_layout).setVisibility(8);
        }
    }

    public final void clearChildSelections() {
        // Only StickerView children are affected; other views in the container are skipped.
        for (int i2 = 0; i2 < this.stickerContainer.getChildCount(); i2++) {
            View childAt = this.stickerContainer.getChildAt(i2);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).clearSelection();
            }
        }
    }

    public final void showColorPanel() {
        // patternContainer must already be set by initPatternPanel, or the next steps fail.
        // INVISIBLE (4) keeps the colour container's space in the layout.
        if (this.colorContainer == null) {
            this.colorContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.color_container);
        }
        this.colorContainer.setVisibility(4);
        this.patternContainer.setVisibility(0);
    }

    public final void initPenPanel() {
        this.overlayView = findViewById(beautyroom.light.spiral.photo.editor2.R.id.view_transparent);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_ok_pent);
        this.titleText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tv_pecent_transparent_pen);
        this.previewImage = findViewById(beautyroom.light.spiral.photo.editor2.R.id.img_point_pent);
        this.alphaSeekBar2 = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seek_bar);
        this.alphaSeekBar2.setMax(100);
        this.alphaSeekBar2.setProgress(100);
        this.titleText.setText(String.valueOf(100));
        this.colorNames = getResources().getStringArray(beautyroom.light.spiral.photo.editor2.R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        for (int i2 = 0; i2 < this.colorNames.length; i2++) {
            this.colorItems.add(i2, new ColorItem(this.colorNames[i2], false));
        }
        // The pen colour array must not be empty, and every entry must be a string
        // Color.parseColor accepts, or this throws.
        this.previewImage.setColorFilter(Color.parseColor(this.colorItems.get(0).getColor()));
        this.colorList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color);
        this.colorAdapter = new ColorAdapter(this.colorItems, this, position -> {
            // Negative positions are ignored, so the pen colour stays as it was.
            if (position >= 0) {
                this.penColor = Color.parseColor(this.colorItems.get(position).getColor());
                this.paint.setColor(this.penColor);
                this.previewImage.setColorFilter(this.penColor);
                this.stickerContainer.requestLayout();
            }
        });
        this.colorAdapter.setOnMoreClickListener(() -> this.showColorPicker());
        // Span count is screen width divided by item width, using integer division; for example
        // 1080 / 120 gives 9. GridLayoutManager rejects a count below 1, and an item width of 0
        // throws ArithmeticException.
        int screenWidth = ScreenUtils.screenWidth / ScreenUtils.getItemWidth();
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, screenWidth);
        gridLayoutManager.j(1);
        this.colorList.setLayoutManager(gridLayoutManager);
        this.colorList.setAdapter(this.colorAdapter);
        this.alphaSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                // Progress 0-100 becomes an alpha of 0.0-1.0; for example 40 gives 0.4. Only the
                // preview image and the label change.
                CollageArtActivity.getPointImage(CollageArtActivity.this).setAlpha(((float) i2) / 100.0f);
                CollageArtActivity.getPercentText(CollageArtActivity.this).setText(String.valueOf(i2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getPointImage(CollageArtActivity.this).setAlpha(((float) seekBar.getProgress()) / 100.0f);
                CollageArtActivity.getPercentText(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    public void initPatternPanel() {
        // The list and its layout manager are created only once. The pattern container and the
        // ImagePicker are looked up and rebuilt on every call.
        if (this.colorList2 == null) {
            this.colorList2 = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
            linearLayoutManager.j(0);
            this.colorList2.setLayoutManager(linearLayoutManager);
        }
        this.patternContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.pattern_container);
        this.imageLoadTask = new ImagePicker(this, new ImageLoadCallback(), this.patternContainer, this.colorContainer, this.colorList2, getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4), this.accentColor);
        this.imageLoadTask.init(this, getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4), this.accentColor);
    }

    public final void showNextChildView() {
        // Each call uses up one pending show, even when every item is already on screen. This
        // keeps pendingShowCount paired with the removals counted in hideLastChildView.
        if (this.pendingShowCount > 0) {
            // shownItemIndex counts how many items have been added to overlayFrame, and is kept
            // within 0..collageItems.size().
            if (this.shownItemIndex < 0) {
                this.shownItemIndex = 0;
            }
            if (this.shownItemIndex < this.collageItems.size()) {
                this.overlayFrame.addView(this.collageItems.get(this.shownItemIndex));
                this.overlayFrame.invalidate();
                this.shownItemIndex++;
            }
            this.pendingShowCount--;
        }
    }

    public final void hideLastChildView() {
        // The list may have shrunk since the last show, so the index is first clamped to its size.
        // Each removal hands one show back to pendingShowCount, so show and hide behave like redo
        // and undo.
        if (this.shownItemIndex > this.collageItems.size()) {
            this.shownItemIndex = this.collageItems.size();
        }
        int i2 = this.shownItemIndex;
        if (i2 > 0) {
            this.shownItemIndex = i2 - 1;
            this.overlayFrame.removeView(this.collageItems.get(this.shownItemIndex));
            this.overlayFrame.invalidate();
            this.pendingShowCount++;
        }
    }

    public class ClearSelectionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i2) {
            CollageArtActivity collageActivity = CollageArtActivity.this;
            CollageView collageView = collageActivity.collageView2;
            int i3 = collageView.selectedCell;
            int i4 = collageActivity.borderColorIndex;
            // The same index is passed for both of the last two arguments. Afterwards the undo
            // button is deselected.
            CollageView.layoutCells(collageView, i3, i4, i4);
            CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Every child added to this container is cast to DecorateView, so adding any other view
         * type throws ClassCastException. On touch-up the item takes the current transform matrix;
         * when that matrix is null the item keeps its own.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    Matrix matrix = CollageArtActivity.this.getTransformMatrix();
                    if (matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    // Maps a 0-100 progress value linearly onto the range [f2, f3].
    public float computeScale(int i2, float f2, float f3) {
        // Example: progress 50 with range 0 to 200 gives 100, and progress 0 always returns f2.
        return ((f3 - f2) * ((float) i2)) / 100.0f + f2;
    }

    public void initGridLayout() {
        // isPreviewMode is static and shared by every instance. The fit button is hidden while
        // locked and shown while unlocked.
        if (isPreviewMode) {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, beautyroom.light.spiral.photo.editor2.R.drawable.ic_locked_sel, 0, 0);
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(8);
        } else {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, beautyroom.light.spiral.photo.editor2.R.drawable.ic_unlock_sel, 0, 0);
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(0);
        }
    }

    public final void hideCollageButtons() {
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_layout).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_custom).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_swap).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_fit).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_center).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_delete).setVisibility(8);
        this.lockButton.setVisibility(8);
    }

    public final void setupFreeStyleMode() {
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_corner_container).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_space_container).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_blur).setVisibility(0);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_delete).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_context_swap).setVisibility(8);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_cascade).setVisibility(0);
        findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_screen_mode).setVisibility(0);
        if (!this.borderHidden) {
            // setVisibility(0) is View.VISIBLE and 8 is View.GONE throughout this method.
            findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_border).setVisibility(0);
        }
        if (!this.borderHidden) {
            CollageView collageView = this.collageView2;
            // The border value 45 and the rotate seek bar are set together so the control matches
            // the view. The seek bar is updated only once it exists.
            CollageView.updateBorder(collageView, 0, collageView.cellSpacing, 45, false);
            SeekBar rotateSeekBar = this.rotateSeekBar;
            if (rotateSeekBar != null) {
                rotateSeekBar.setProgress(45);
            }
        }
        this.collageView2.applyBlurRadius(this.blurRadius, false);
        // While saving, panel 0 wins. Otherwise panel 3 opens only when the border is shown, and
        // the current panel stays if neither applies.
        if (this.isSaving) {
            switchPanel(0);
        } else if (!this.borderHidden) {
            switchPanel(3);
        }
        // A zero or negative base scale would make maxScale infinite or negative, so it falls back
        // to 1. For example, baseScale 1.5 gives maxScale 6.
        if (this.baseScale <= 0.0F) {
            this.baseScale = 1.0F;
        }
        DecorateConfig.maxScale = 9.0F / this.baseScale;
    }

    public final void setupModeButtons() {
        backButton.setOnClickListener(view -> onBackPressed());
        // Each mode button sets the eraser mode when an eraser exists. The icons are updated
        // either way, so exactly one of the three is selected.
        drawModeLayout.setOnClickListener(view -> {
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            this.drawModeIcon.setSelected(true);
            this.eraseModeIcon.setSelected(false);
            this.blurModeIcon.setSelected(false);
        });
        modeEraseLayout.setOnClickListener(view -> {
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            this.drawModeIcon.setSelected(false);
            this.blurModeIcon.setSelected(false);
            this.eraseModeIcon.setSelected(true);
        });
        eraserPanel.setOnClickListener(view -> {
            this.drawModeIcon.setSelected(false);
            this.blurModeIcon.setSelected(true);
            this.eraseModeIcon.setSelected(false);
            EraserView eraserView = this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });
    }

    // ── ERASER PANEL ───────────────────────────────────────────────

    public final void setupEraserSeekBars() {
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
                    EraserView eraserView = CollageArtActivity.getEraserView(CollageArtActivity.this);
                    CollageArtActivity collageActivity = CollageArtActivity.this;
                    // Progress 0-100 maps to an eraser size of 0 up to a fifth of the width, using
                    // integer division. For example, width 1000 gives a top size of 200, and
                    // progress 50 gives 100.
                    eraserView.setSizeEraser((int) collageActivity.computeScale(i2, 0.0f, (float) (CollageArtActivity.getStickerView(collageActivity).binding.getWidth() / 5)));
                    CollageArtActivity.getSizeLabel(CollageArtActivity.this).setText("" + i2);
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setSize(i2);
                    // Stored under this key so the last size is remembered between sessions.
                    DimenUtils.saveInt(CollageArtActivity.this, "sizeEraserSticker", i2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Before the thumb moves, the preview circle is filled from the eraser's current
                // values, so it never shows stale size or hardness.
                if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setShow(true);
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getCirclePaint(CollageArtActivity.this).setShow(false);
            }
        });
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean z) {
                if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
                    CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(i2);
                    CollageArtActivity.getHardnessLabel(CollageArtActivity.this).setText("" + i2);
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setHardness(i2);
                    // Stored under this key so the last hardness is remembered between sessions.
                    DimenUtils.saveInt(CollageArtActivity.this, "hardnessEraser", i2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setShow(true);
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
                    CollageArtActivity.getCirclePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getCirclePaint(CollageArtActivity.this).setShow(false);
            }
        });
    }

    // ── COLOR PICKER ──────────────────────────────────────────────

    public void showColorPicker() {
        ColorPickerBuilder builder = ColorPickerBuilder.with(this);
        builder.setTitle("Choose color");
        // -1 is opaque white, the colour the picker starts on.
        builder.initialColor(-1);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorChanged(color -> {
        });
        // Confirming a picked colour applies it the same way a list tap does. Cancel and live
        // colour changes leave the pen untouched.
        builder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            this.penColor = selectedColor;
            this.paint.setColor(selectedColor);
            this.previewImage.setColorFilter(selectedColor);
            this.stickerContainer.requestLayout();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.build().show();
    }

    // ── MODE MANAGEMENT ────────────────────────────────────────────

    public final void disableChildEditing() {
        // Only StickerView children are affected; other views in the container are skipped.
        for (int i2 = 0; i2 < this.stickerContainer.getChildCount(); i2++) {
            View childAt = this.stickerContainer.getChildAt(i2);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).disableEditing();
            }
        }
    }

    public void setModeAndRefresh(int mode, int toolId) {
        // Mode 10 always clears the tool id to -1 before the panel switch.
        if (mode == 10) {
            toolId = -1;
        }
        this.currentToolId = toolId;
        switchPanel(mode);
    }

    // ── GENERAL HELPERS ────────────────────────────────────────────

    public int countPhotoIds(Bundle extras) {
        long[] longArray = extras.getLongArray("photo_id_list");
        // A missing id array counts as one photo, while an empty array counts as zero. extras
        // itself must not be null.
        return longArray == null ? 1 : longArray.length;
    }

    public void showCropFragment(Bitmap bitmap) {
        ((FrameLayout) findViewById(beautyroom.light.spiral.photo.editor2.R.id.crop_fragment_container)).bringToFront();
        // An existing fragment found by tag is reused so a second crop fragment is never added.
        // The intent extras are applied only when the fragment is first created.
        this.binding = (CropFragment) p().a("crop_fragment");
        if (this.binding == null) {
            this.binding = new CropFragment();
            this.binding.setCropListener(this.stickerCallback);
            this.binding.setBitmap(bitmap);
            this.binding.m(getIntent().getExtras());
            b.m.a.n transaction = this.p().a();
            transaction.a(beautyroom.light.spiral.photo.editor2.R.id.crop_fragment_container, this.binding, "crop_fragment");
            transaction.b();
        } else {
            // The reused fragment gets the current listener and bitmap so it works on the new
            // image.
            this.binding.setCropListener(this.stickerCallback);
            this.binding.setBitmap(bitmap);
        }
    }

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
                    itemMatrix = new ItemMatrix(data.getSourceMatrix());
                    itemMatrix.postConcat(matrix);
                    decorateView.setMatrix(itemMatrix);
                    decorateView.postInvalidate();
                }
            }
        }
    }
}
