/*
 * Hosts one image-editing screen in four modes chosen by the "mode" argument: blur, colorSplash,
 * eraser_sticker and an overlay default. onCreateView binds the views, builds the brush and blur
 * tool fragments, wires the buttons, then scales the source bitmap to the screen width and builds
 * the ImageEditor from it. That order matters, because createEditor needs brushController and the
 * listeners made earlier. A one-shot layout pass later fits the editor into the free height.
 * Slider changes flow from the tool fragments through brushListener and blurListener into the
 * editor and SharedPreferences, and Save or Back report to the host through EditCallback.
 */
package app.editor.blur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.activity.FrameEditorActivity;
import com.google.android.material.tabs.TabLayout;

import app.editor.util.DisplayUtils;
import core.photo.app.utils.FileUtils;
import app.editor.core.widget.brush.ImageEditor;
import app.editor.core.widget.shape.ShapeEvent;
import app.editor.core.widget.sticker.StickerView;

public class BlurEraserFragment extends Fragment {

    public FragmentActivity activity;
    public BlurEraserFragment.EditCallback callback;
    public ImageEditor editor;
    public BrushController.BrushListener brushListener;
    public CutBlurFragment.BlurChangeListener blurListener;
    public ImageView copedImage;
    public TextView headerText;
    public View rootView;
    public Bitmap originalBitmap;
    public FrameLayout contentFrame;
    public RelativeLayout canvasLayout;
    public BrushController brushController;
    public CutBlurFragment blurController;
    public boolean skipStrokeCallback = false;
    public boolean skipBlurCallback = false;
    public ImageButton btnBack;
    public ImageButton btnSave;
    public String mode;
    public LinearLayout btnToggle;

    public Context context;
    public TabLayout tabLayout;
    public StickerView stickerView;
    public Bitmap overlayBitmap;
    /**
     * Position of the editing area in sticker coordinates; in eraser_sticker mode it is subtracted
     * from the sticker matrix, so setOffset must be called before the view is created.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Sticker-to-editor transform built in createEditor for eraser_sticker mode and inverted again
     * on Save, so both steps use the same mapping.
     */
    public Matrix matrix;

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setCallback(BlurEraserFragment.EditCallback callback) {
        this.callback = callback;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /**
     * The mode set here is read unguarded by initViews and createEditor, so the fragment depends
     * on this argument being present.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            this.mode = this.getArguments().getString("mode", "null");
        }
        if (this.activity == null) {
            this.activity = this.getActivity();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bitmaps, and for eraser_sticker the sticker view and offsets, must already be set,
        // since scaleBitmaps and createEditor read them during this call.
        this.rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        this.context = container.getContext();

        this.initViews();
        this.setupClickListeners();
        this.scaleBitmaps();

        return this.rootView;
    }

    public final void initViews() {
        this.headerText = this.rootView.findViewById(R.id.textView_header);
        this.contentFrame = this.rootView.findViewById(R.id.content);
        this.btnBack = this.rootView.findViewById(R.id.btnBack);
        this.btnSave = this.rootView.findViewById(R.id.btnSave);
        this.canvasLayout = this.rootView.findViewById(R.id.linear);
        this.copedImage = this.rootView.findViewById(R.id.copedImage);
        this.tabLayout = this.rootView.findViewById(R.id.tablayout_cut);
        this.btnToggle = this.rootView.findViewById(R.id.btn_toggle);

        FileUtils.setupTabLayout(tabLayout, context);

        this.createListeners();

        this.setupTabs(this.tabLayout);
        // Sizes are only known after the first layout; the listener removes itself so the fit runs
        // once.
        this.contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    BlurEraserFragment.this.contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    BlurEraserFragment.this.contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int contentWidth = BlurEraserFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Free height is the display height minus the tool area, tabs and header. Example:
                // 2200 − 300 − 150 − 150 = 1600.
                int contentHeight = BlurEraserFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight() - BlurEraserFragment.this.contentFrame.getHeight() - BlurEraserFragment.this.tabLayout.getHeight() - BlurEraserFragment.this.headerText.getHeight();
                int imageHeight = BlurEraserFragment.this.originalBitmap.getHeight();

                // A bitmap taller than the free height is shrunk to fit and centred horizontally.
                // Example: 1080×1620 in 1080×1600 gives scale ≈0.988 and a translate of (1080 −
                // 1066.7)/2 ≈ 6.7. Otherwise only a vertical offset is applied.
                if (imageHeight > contentHeight) {
                    float scale = (float) contentHeight / (float) imageHeight;
                    BlurEraserFragment.this.editor.setScale(scale);
                    BlurEraserFragment.this.editor.setTranslate(((float) contentWidth - (float) BlurEraserFragment.this.originalBitmap.getWidth() * scale) / 2.0F);
                } else {
                    BlurEraserFragment.this.editor.setCavasMatrix(BlurEraserFragment.this.computeAvailableHeight());
                }

            }
        });
        // Only blur mode keeps the second tab (blur strength); the other modes keep just the brush
        // tab.
        if (!this.mode.equals("blur")) {
            this.tabLayout.removeTabAt(1);
        }

    }

    /**
     * Returns the top margin that centres the bitmap vertically in the space left below the tool
     * area, tabs and cut header. Example: 2200 − 150 − 300 − 150 = 1600 free and a bitmap height
     * of 1200 give (1600 − 1200)/2 = 200. The division is integer, so an odd gap rounds toward
     * zero.
     */
    public final float computeAvailableHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int availableHeight = screenHeight - this.tabLayout.getHeight() - this.contentFrame.getHeight() - this.rootView.findViewById(R.id.pip_header_cut).getHeight();
        return (availableHeight - this.originalBitmap.getHeight()) / 2;
    }

    public final void setupTabs(TabLayout tabLayout) {
        // Brush size and hardness start from the saved preferences, which default to 50 each.
        this.brushController = BrushController.newInstance(this.getSetting(0), this.getSetting(1));
        this.brushController.setBrushListener(this.brushListener);
        this.blurController = new CutBlurFragment();
        this.blurController.setMax(100);
        this.blurController.setBlurListener(this.blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    BlurEraserFragment.this.editor.setRestore(false);
                    BlurEraserFragment.this.replaceFragment(BlurEraserFragment.this.brushController);
                } else {
                    BlurEraserFragment.this.replaceFragment(BlurEraserFragment.this.blurController);
                    // On the blur tab both skip flags are raised, so the next stroke-width and the
                    // next blur-radius callbacks are dropped once instead of being applied and
                    // saved.
                    BlurEraserFragment.this.skipStrokeCallback = true;
                    BlurEraserFragment.this.skipBlurCallback = true;
                }

                BlurEraserFragment.this.removeCopedImageView();
            }
        });
        // The brush tab's fragment is shown first, matching tab 0.
        this.replaceFragment(this.brushController);
    }

    /**
     * Reports a back action to the host as if changes were applied, independent of
     * editor.hasChanges().
     */
    public void notifyCallback() {
        if (this.callback != null) {
            this.callback.onBack(true);
        }

    }

    public final void createEditor() {
        if (this.mode.equals("blur")) {
            this.editor = new ImageEditor(this.getContext(), this.originalBitmap, true);
        } else if (this.mode.equals("colorSplash")) {
            this.headerText.setText("Color Splash");
            this.editor = new ImageEditor(this.getContext(), this.originalBitmap, false);
            this.rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            this.btnSave.setImageResource(R.drawable.ic_save);
            this.btnSave.setColorFilter(Color.TRANSPARENT);
        } else if (mode.equals("eraser_sticker")) {
            // Builds a mask the size of the scaled photo, holding the saved sticker bitmap drawn
            // where the sticker sits on screen.
            Bitmap mask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(mask);

            matrix = new Matrix();
            matrix.set(stickerView.getStickerData().getMatrix());
            // The sticker matrix is shifted into the editing area's coordinates, then scaled by
            // the host image matrix's scale around where the sticker origin lands. This needs the
            // host to be a FrameEditorActivity.
            matrix.postTranslate(-offsetX, -offsetY);
            float scaleImage = DisplayUtils.getScale(((FrameEditorActivity) getActivity()).imageMatrix);
            float[] point = {0, 0};
            matrix.mapPoints(point);
            matrix.postScale(scaleImage, scaleImage, point[0], point[1]);
            canvas.setMatrix(matrix);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(stickerView.getSavedStickerBitmap(), stickerView.savedStickerData.left, stickerView.savedStickerData.top, paint);
            this.editor = new ImageEditor(this.getContext(), this.originalBitmap, mask);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            this.editor = new ImageEditor(this.getContext(), this.originalBitmap, this.overlayBitmap);
        }
        // Common to all modes: the brush fragment follows undo state, the editor takes the saved
        // size and hardness, and the brush fragment's undo button drives the editor.
        this.editor.setOnUndoStateListener(this.brushController);
        this.editor.setStrokeWidth(this.getSetting(0));
        this.editor.setBlurRadius(this.getSetting(1));
        this.brushController.setOnUndoClick(this.editor.getOnUndoClick());
        this.addToCanvas(this.editor);
    }

    /**
     * Scales the photo, and the overlay if one is set, to the display width while keeping the
     * aspect ratio, then builds the editor from the result. Example: 1000×1500 on a 1080-wide
     * display becomes 1080×1620.
     */
    public final void scaleBitmaps() {
        int width = this.originalBitmap.getWidth();
        int height = this.originalBitmap.getHeight();
        double scale = (double) width / (double) height;

        //fill win width
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = (int) ((double) width / scale);
        this.originalBitmap = Bitmap.createScaledBitmap(this.originalBitmap, width, height, false);
        if (overlayBitmap != null) {
            int widthOverlay = this.overlayBitmap.getWidth();
            int heightOverlay = this.overlayBitmap.getHeight();
            double scaleOverlay = (double) widthOverlay / (double) heightOverlay;
            widthOverlay = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            heightOverlay = (int) ((double) widthOverlay / scaleOverlay);
            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, widthOverlay, heightOverlay, false);
        }
        createEditor();

    }

    public final void setupClickListeners() {
        this.btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bitmap maskOverlay;
                // In eraser_sticker mode, the edited mask is mapped back into the sticker bitmap's
                // own pixel space and used to cut the sticker. Other modes return the editor's
                // bitmap unchanged.
                if (mode.equals("eraser_sticker")) {
                    Bitmap mask = editor.getMaskBitmap();
                    Bitmap originStickerBitmap = stickerView.getSavedStickerBitmap();

                    // transform matrix to eraser mask
                    Matrix matrixInvert = new Matrix();
                    matrix.invert(matrixInvert);
                    // The sticker was drawn at savedStickerData left/top under matrix, so undoing
                    // both (inverse matrix, then minus left/top) puts mask pixels at
                    // sticker-bitmap coordinates.
                    matrixInvert.postTranslate(-stickerView.savedStickerData.left, -stickerView.savedStickerData.top);
                    Bitmap srcEraserBitmap = Bitmap.createBitmap(originStickerBitmap.getWidth(), originStickerBitmap.getHeight(), originStickerBitmap.getConfig());
                    Canvas canvas = new Canvas(srcEraserBitmap);
                    canvas.setMatrix(matrixInvert);
                    canvas.drawBitmap(mask, 0, 0, null);

                    // get mask sticker
                    maskOverlay = Bitmap.createBitmap(srcEraserBitmap.getWidth(), srcEraserBitmap.getHeight(), srcEraserBitmap.getConfig());
                    Canvas canvasMask = new Canvas(maskOverlay);
                    canvasMask.drawBitmap(srcEraserBitmap, 0, 0, null);
                    Paint paint = new Paint();
                    // SRC_IN keeps sticker pixels only where the mapped mask has alpha, so erased
                    // areas become transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    canvasMask.drawBitmap(stickerView.getSavedStickerBitmap(), 0, 0, paint);
                    // Only the intermediate mask is recycled; maskOverlay is handed to the
                    // callback.
                    srcEraserBitmap.recycle();
                } else {
                    maskOverlay = editor.getOriginalBitmap();
                }
                callback.onSave(maskOverlay);

            }
        });
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    // The host is told whether the editor recorded any change, so it can decide
                    // what Back discards.
                    BlurEraserFragment.this.callback.onBack(editor.hasChanges());
                }
            }
        });

        this.btnToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent toggleIntent = new Intent("toggle-broadcastintent");
                toggleIntent.setAction("toggle-broadcastintent");
                // Flips the editor between modes 1 and 2 and broadcasts the new state locally.
                // isToggle is true exactly when the editor ends up in mode 2.
                if (editor.getMode() == 1) {
                    editor.setMode(2);
                    toggleIntent.putExtra("isToggle", true);
                } else {
                    editor.setMode(1);
                    toggleIntent.putExtra("isToggle", false);
                }
                if (activity != null) {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(toggleIntent);
                }
            }
        });
    }

    public final void createListeners() {
        this.brushListener = new BrushController.BrushListener() {
            public void onShapeEvent(ShapeEvent shapeEvent) {
            }

            public void onZoomStateChanged(boolean v) {
                BlurEraserFragment.this.editor.setStateZoom(v);
            }

            // Touch start and end remove the brush preview so it does not sit over the image while
            // drawing.
            public void onTouchStart() {
                BlurEraserFragment.this.removeFromCanvas(BlurEraserFragment.this.copedImage);
            }

            public void onRestoreRequested() {
                BlurEraserFragment.this.editor.setRestore(true);
            }

            public void onRestoreCancelled() {
                BlurEraserFragment.this.editor.setRestore(false);
            }

            public void onTouchEnd() {
                BlurEraserFragment.this.removeFromCanvas(BlurEraserFragment.this.copedImage);
            }

            public void onStrokeWidthChanged(int size) {
                // A size change is applied to the editor, persisted under "size" and previewed,
                // unless a tab switch armed the skip flag. In that case the value is dropped and
                // the flag cleared.
                if (!BlurEraserFragment.this.skipStrokeCallback) {  //default false
                    BlurEraserFragment.this.editor.setStrokeWidth(size);
                    BlurEraserFragment.this.saveSetting(0, size);
                    BlurEraserFragment.this.updateBrushPreview(0, size);
                } else {
                    BlurEraserFragment.this.skipStrokeCallback = false;
                }

            }

            public void onBlurRadiusChanged(int radius) {
                if (!BlurEraserFragment.this.skipBlurCallback) {
                    BlurEraserFragment.this.editor.setBlurRadius(radius);
                    BlurEraserFragment.this.saveSetting(1, radius);
                    BlurEraserFragment.this.updateBrushPreview(1, radius);
                } else {
                    BlurEraserFragment.this.skipBlurCallback = false;
                }

            }
        };
        // The blur-strength slider value goes straight to the editor without being saved.
        this.blurListener = new CutBlurFragment.BlurChangeListener() {
            public void onBlurChanged(int value) {
                BlurEraserFragment.this.editor.setBlurBitmap(value);
            }
        };
    }

    public final void updateBrushPreview(int type, int value) {
        // The preview is removed first because adding a view that already has a parent throws
        // IllegalStateException.
        this.removeFromCanvas(this.copedImage);
        Bitmap brushFrame = type == 0 ? this.createSizeBrush(value) : this.createBlurBrush(value);
        this.copedImage.setImageBitmap(brushFrame);
        this.addToCanvas(this.copedImage);
    }

    /**
     * Builds the hardness preview: a filled circle whose edge is cleared by a blurred stroke.
     * Values are halved and shifted into 51..100. Example: 40 → 20 → 70, opacity 0.03; with size
     * 50, circleSize is 100 and radius 50 − 1.5 = 48.5. At 100 the radius is the full 50.
     */
    public Bitmap createBlurBrush(int value) {
        value = value / 2;
        // Values 0 and 1 halve to 0 and are raised to 4.
        if (value < 1) {
            value = 4;
        }

        value += 50;
        float opacity = 0.001F * (float) (100 - value);
        // The preview diameter follows the saved brush size, not the value passed in.
        int size = this.getSetting(0);
        int circleSize = 2 * size;
        float center = (float) (circleSize / 2);
        float radius = (float) (circleSize / 2) - (float) (circleSize / 2) * opacity;
        Bitmap outputBitmap = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, radius, paint);
        Bitmap maskBitmap = Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), outputBitmap.getConfig());
        Canvas canvasMask = new Canvas(maskBitmap);
        Path path = new Path();
        path.addCircle(center, center, radius, Path.Direction.CW);
        // The solid circle is copied first so the stroke below has destination pixels to cut.
        canvasMask.drawBitmap(outputBitmap, 0.0F, 0.0F, null);
        Paint strokePaint = this.createStrokePaint(value);
        canvasMask.drawPath(path, strokePaint);
        return maskBitmap;
    }

    /**
     * Returns a stroke paint that clears destination pixels along its path: with DST_IN and alpha
     * 0, destination alpha under the stroke is multiplied by zero. The blur mask spreads that
     * clearing into a soft falloff.
     */
    public final Paint createStrokePaint(int blurAmount) {
        int strokeWidth = this.getSetting(0);
        Paint circlePaint = new Paint();
        circlePaint.setAlpha(0);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth((float) strokeWidth);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter maskFilter = null;
        // Blur radius grows as blurAmount falls. Example: width 50 and blurAmount 70 give 50 × 30
        // × 1.8 / 200 = 13.5. At 100 no filter is set, so the edge is hard.
        if (blurAmount < 100 && blurAmount > 0) {
            if (blurAmount > 0) {
                maskFilter = new BlurMaskFilter(strokeWidth * (100 - blurAmount) * 1.8F / 200.0F, BlurMaskFilter.Blur.NORMAL);
            } else {
                maskFilter = new BlurMaskFilter((float) strokeWidth * 1.8F / 2.0F, BlurMaskFilter.Blur.NORMAL);
            }
        }

        circlePaint.setMaskFilter(maskFilter);
        return circlePaint;
    }

    /**
     * Preview for the brush size. Sizes below 5 are drawn as 5. The bitmap is 10 px wider than
     * the circle, leaving a 5 px margin on each side. Example: size 30 gives a 40x40 bitmap with a
     * radius of 15.
     */
    public Bitmap createSizeBrush(int value) {
        if (value < 5) {
            value = 5;
        }

        int brushWidth = value + 10;
        Bitmap outputBitmap = Bitmap.createBitmap(brushWidth, brushWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0F);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) outputBitmap.getWidth() / 2.0F, (float) outputBitmap.getHeight() / 2.0F, (float) value / 2.0F, paint);
        return outputBitmap;
    }

    public final void addToCanvas(View v) {
        // All overlays (the editor and the brush preview) are children of the same canvas layout.
        this.canvasLayout.addView(v);
    }

    public final void removeFromCanvas(View v) {
        this.canvasLayout.removeView(v);
    }

    public final void removeCopedImageView() {
        // Removes the preview only if it is currently attached, so calling this with no preview
        // shown is harmless.
        for (int i = 0; i < this.canvasLayout.getChildCount(); ++i) {
            View child = this.canvasLayout.getChildAt(i);
            if (child == this.copedImage) {
                this.removeFromCanvas(this.copedImage);
            }
        }

    }

    public final void saveSetting(int key, int value) {
        // Key 0 stores "size" and any other key stores "hardness"; apply() writes asynchronously.
        SharedPreferences.Editor editorShare = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editorShare.putInt(key == 0 ? "size" : "hardness", value);
        editorShare.apply();
    }

    public final int getSetting(int key) {
        SharedPreferences prefs = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Both settings read back as 50 when never saved.
        return prefs.getInt(key == 0 ? "size" : "hardness", 50);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.activity == null) {
            this.activity = this.getActivity();
        }
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        // Uses the activity's fragment manager, not a child manager, to swap the tool panel in
        // R.id.content.
        fragmentTransaction.replace(R.id.content, fragment, "fragmentBlur");
        fragmentTransaction.commit();
    }

    @Override
    public void onDetach() {
        // The editor is released here, so it must not be used after detach; the callback is
        // cleared so no late Save or Back reaches the host.
        super.onDetach();
        this.callback = null;
        this.rootView = null;
        this.editor.release();
    }

    public interface EditCallback {
        /**
         * Receives the finished bitmap: for eraser_sticker the cut sticker, otherwise the editor's
         * bitmap.
         */
        void onSave(Bitmap bitmap);

        /**
         * applied is true when the host should treat the edit as changed.
         */
        void onBack(boolean applied);
    }
}
