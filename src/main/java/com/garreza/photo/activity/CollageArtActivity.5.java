package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import photo.app.core.adapter.AdjustAdapter;
import photo.app.core.collage.frame.EditorCallback;
import photo.app.core.helper.ImagePicker;
import photo.app.core.helper.PremiumUtil;
import photo.app.core.util.AdsInitializer;
import photo.app.core.util.FileUtils;
import photo.kit.base.module.ads.AdLoader;
import photo.kit.base.module.ads.AdRequestBuilder;
import photo.kit.base.module.collage.layout.GridPresets;
import photo.kit.base.module.collage.sticker.DecorateItem;

import java.io.File;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {

    public b.m.a.c_2 contextRef = this;

    public Context appContext = this;

    public int bgColor;
    public int accentColor;

    public LinearLayout colorContainer;
    public FrameLayout stickerEditFrame;

    public Animation fadeInAnimation;

    public float baseScale = 1.0f;
    public int blurRadius = 14;
    public ViewFlipper flipper;
    public int width;
    public boolean borderHidden = false;
    public int cellSpacing;
    public float baseScaleX, baseScaleY;
    public ImagePicker imageLoadTask;
    public AdjustAdapter adjustData;
    public RecyclerView colorList;
    public RecyclerView penList;
    public Button contextDeleteButton;
    public Button moveButton;
    public Button lockButton;
    public Button centerButton;
    public RecyclerView gridList;
    public ImageButton backButton;
    public LinearLayout eraserPanel;
    public ImageButton blurModeIcon;
    public ImageButton drawModeIcon;
    public ImageButton eraseModeIcon;
    public SeekBar borderSeekBar, blurSeekBar, blurSeekBarSticker;
    public SeekBar roundSeekBar, contrastSeekBar, rotateSeekBar, opacitySeekBar, blurBar, alphaSeekBar;
    public SeekBar eraserSizeSeekBar, eraserHardnessSeekBar;
    public LinearLayout blurPanel, modeEraseLayout;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    public AdsInitializer appSettings;

    public Bitmap[] cellBitmaps;
    public CircleSizePaint circlePaint;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public TextView sizeCountText, hardnessCountText;
    public CollageView collageView2;
    public LinearLayout bottomBar2;
    public RelativeLayout cropPanel;
    public FrameLayout bottomPanel;
    public LinearLayout eraserControls;
    public FrameLayout overlayFrame;
    public View overlayView;
    public ViewGroup contentGroup;

    public RelativeLayout motionBlurLayout, focalZoomLayout;
    public LinearLayout blurLayout;
    public SeekBar motionBlurDistanceSeekBar, motionBlurAngleSeekBar, focalBar, focalHorizontalSeekBar;

    /**
     * Asks the media scanner to index one saved file. The connection is opened in the constructor,
     * but the scan request waits for onMediaScannerConnected, because scanFile can only be called
     * on a connected MediaScannerConnection.
     */
    public final class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScannerNotifier(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each notifier scans exactly one path, so the connection is closed as soon as that
            // scan reports back.
            connection.disconnect();
        }
    }

    /**
     * Does nothing, so pressing this button only closes the dialog.
     */
    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Only the positive button toggles edit mode. Any other button just closes the dialog and
     * leaves the mode as it was.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            CollageArtActivity.this.toggleEditMode();
        }
    }

    /**
     * Casts every child added to the watched group to DecorateView, so adding any other view type
     * there throws ClassCastException.
     */
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // When a touch on a decoration ends, the current transform is applied to its
                    // item. A null matrix leaves the item unchanged.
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

    // Handles clicks in the pen toolbar.
    public void onClickPent(View view) {
        int id = view.getId();
        View target;
        if (id == beautyroom.light.spiral.photo.editor2.R.id.btn_transparent_pen) {
            if (overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
                penList.setVisibility(View.GONE);
                return;
            }
            target = overlayView;
        } else {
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
                    // 10 is the panel index passed to switchPanel, paired with the mirror-pen
                    // button id.
                    switchPanel(10, beautyroom.light.spiral.photo.editor2.R.id.button_mirror_pen);
                }
                return;
            }
            int visibility = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color).getVisibility();
            target = findViewById(beautyroom.light.spiral.photo.editor2.R.id.list_color);
            if (visibility != View.VISIBLE) {
                target.setVisibility(View.VISIBLE);
                // The colour list has just been shown, so the overlay is retargeted and the final
                // line hides it instead of the list.
                target = overlayView;
            }
        }
        target.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        // cellSpacing receives the display height here, not a spacing value.
        width = display.getWidth();
        cellSpacing = display.getHeight();
        FileUtils.ensureDirectories(appContext);
        float density = getResources().getDisplayMetrics().density;
        // These sizes scale with screen density, e.g. density 2.0 gives 184 px and 280 px.
        // baseScale is overwritten with the density itself, replacing its 1.0 default.
        baseScaleX = density * 92;
        baseScaleY = density * 140.0f;
        baseScale = density;
        setContentView(beautyroom.light.spiral.photo.editor2.R.layout.activity_collage_art);

        Bundle incomingExtras = getIntent().getExtras();
        readWhereFrom();
        FrameLayout ads_layout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fml_collage_sponsor);
        // bringToFront keeps the banner container drawn above sibling views added later in the
        // layout.
        AdLoader.loadBanner(CollageArtActivity.this, ads_layout, 1, AdRequestBuilder.builder().build(this));
        ads_layout.bringToFront();
        appSettings = new AdsInitializer(this);
        int photoCount = countPhotoIds(incomingExtras);
        TextView headerTitleText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.textView_header);
        roundSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_round);
        roundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, roundSeekBar);
        contrastSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_padding);
        contrastSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, contrastSeekBar);
        rotateSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_size);
        rotateSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, rotateSeekBar);
        blurSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, blurSeekBar);
        borderSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_border);
        borderSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, borderSeekBar);
        blurBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_collage_blur_cascade);
        blurBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, blurBar);
        alphaSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_cascade_number);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        FileUtils.styleSeekBar(this, alphaSeekBar);
        gridList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_grid);


        bgColor = getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.bg_main4);
        accentColor = getResources().getColor(beautyroom.light.spiral.photo.editor2.R.color.red_main);

        LinearLayoutManager layoutManagerGrid = new LinearLayoutManager(appContext);
        layoutManagerGrid.j(0);
        gridList.setLayoutManager(layoutManagerGrid);


        // photoCount picks the preset row: 3 photos selects presets[2]. A count of 0, or one above
        // the number of rows, throws ArrayIndexOutOfBoundsException.
        int[] options = GridPresets.presets[photoCount - 1];


        adjustData = new AdjustAdapter(options, new AdjustAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int i) {
                // Pages are shown on collageView2, which onCreate does not assign, so it must be
                // set before the user can pick a grid item.
                collageView2.showPage(i);
            }
        }, bgColor, accentColor, false, true);
        gridList.setAdapter(adjustData);
        gridList.setItemAnimator(new b.s.c.c_2());
        flipper = findViewById(beautyroom.light.spiral.photo.editor2.R.id.collage_view_flipper);
        // Index 9 is the tenth child. ViewAnimator falls back to the first child when the index is
        // not below the child count.
        flipper.setDisplayedChild(9);
        RecyclerView bgList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_pattern);

        LinearLayoutManager manager2 = new LinearLayoutManager(appContext);
        manager2.j(0);
        colorContainer = findViewById(beautyroom.light.spiral.photo.editor2.R.id.color_container);

        bgList.setLayoutManager(manager2);
        // Must run before the next line, which reads imageLoadTask.adapter. onCreate never assigns
        // imageLoadTask itself.
        initPatternPanel();
        bgList.setAdapter(imageLoadTask.adapter);
        bgList.setItemAnimator(new b.s.c.c_2());

        colorList = findViewById(beautyroom.light.spiral.photo.editor2.R.id.recyclerView_color);

        LinearLayoutManager manager1 = new LinearLayoutManager(appContext);
        manager1.j(0);
        colorList.setLayoutManager(manager1);
        if (PremiumUtil.isPremium(this)) {

            final HorizontalScrollView collage_layout_view_preview = findViewById(beautyroom.light.spiral.photo.editor2.R.id.collage_footer_scrollview);
            collage_layout_view_preview.bringToFront();
            // Posted with a delay because measured widths are still 0 during onCreate. The scroll
            // to the end needs the child's real width.
            collage_layout_view_preview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collage_layout_view_preview.scrollTo(collage_layout_view_preview.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            collage_layout_view_preview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 17 is View.FOCUS_LEFT, so the strip later scrolls back to its start.
                    collage_layout_view_preview.fullScroll(17);
                }
            }, 1500);
        }

        LoadImagesTask task = new LoadImagesTask();
        task.setActivity(this);
        // Both the launch extras and any saved state go to the task. Either may be null, because
        // getExtras returns null when the intent has no extras.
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
        lockButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.button_collage_grid_lock);

        initPenPanel();

        stickerEditFrame = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fl_sticker_edit);
        bottomPanel = findViewById(beautyroom.light.spiral.photo.editor2.R.id.fl_eraser_sticker);
        eraserControls = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_option);
        cropPanel = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_eraser);
        bottomBar2 = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_transparent);
        sizeCountText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tvSizeCount);
        hardnessCountText = findViewById(beautyroom.light.spiral.photo.editor2.R.id.tvHardnessCount);
        eraserSizeSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_size_cut);
        eraserHardnessSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_hardness_cut);
        // Starting values of the eraser size and hardness bars, set before setupEraserSeekBars
        // runs.
        eraserSizeSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_opacity);
        blurSeekBarSticker = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_blur);
        circlePaint = findViewById(beautyroom.light.spiral.photo.editor2.R.id.circleSize);
        circlePaint.setShow(false);

        backButton = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btnBackEraser);
        blurPanel = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_eraser);
        modeEraseLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_redraw);
        eraserPanel = findViewById(beautyroom.light.spiral.photo.editor2.R.id.layout_zoom);
        blurModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_zoom_cut);
        drawModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_eraser_cut);
        // The eraser-cut mode starts selected, so the first edit mode shown is erase.
        drawModeIcon.setSelected(true);
        eraseModeIcon = findViewById(beautyroom.light.spiral.photo.editor2.R.id.btn_redraw_cut);

        setupEraserSeekBars();
        setupModeButtons();
        opacitySeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_opacity);
        FileUtils.styleSeekBar(this, opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        motionBlurLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_motion_blur);
        blurLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_blur);
        focalZoomLayout = findViewById(beautyroom.light.spiral.photo.editor2.R.id.ll_sticker_edit_focal_zoom);

        motionBlurDistanceSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);

        motionBlurAngleSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);

        focalHorizontalSeekBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalBar = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_focal_zoom_vertical);
        focalBar.setOnSeekBarChangeListener(seekBarListener);

        blurSeekBarSticker = findViewById(beautyroom.light.spiral.photo.editor2.R.id.seekbar_sticker_blur);
        blurSeekBarSticker.setOnSeekBarChangeListener(seekBarListener);

    }

    @Override
    public void onDestroy() {
        // Everything below tolerates null fields, because the activity can be destroyed before the
        // loading task has filled them.
        super.onDestroy();

        if (cellBitmaps != null) {
            for (int i = 0; i < cellBitmaps.length; i++) {
                if (cellBitmaps[i] != null)
                    cellBitmaps[i].recycle();
            }
        }

        if (collageView2 != null) {
            if (collageView2.cellGroups != null) {
                for (int i = 0; i < collageView2.cellGroups.size(); i++) {
                    for (int j = 0; j < collageView2.cellGroups.get(i).cells.length; j++) {
                        if (collageView2.cellGroups.get(i).cells[j] != null) {
                            collageView2.cellGroups.get(i).cells[j].release();
                        }
                    }
                }
            }
            if (collageView2.bitmaps != null) {
                for (int i = 0; i < collageView2.bitmaps.length; i++) {
                    if (collageView2.bitmaps[i] != null) {
                        if (collageView2.bitmaps[i] != null && !collageView2.bitmaps[i].isRecycled()) {
                            collageView2.bitmaps[i].recycle();
                        }
                        // Entries are cleared after recycling so later reads see null rather than
                        // a recycled bitmap.
                        collageView2.bitmaps[i] = null;
                    }
                }
            }
        }

        // imageLoadTask can still be null here, because it is never assigned in onCreate itself.
        if (imageLoadTask != null) {
            if (imageLoadTask.bitmap != null) {
                imageLoadTask.bitmap.recycle();
            }
        }

        if (collageView2 != null) {
            if (collageView2.bitmapHelper != null) {
                collageView2.bitmapHelper.release();
            }
        }
    }

}
