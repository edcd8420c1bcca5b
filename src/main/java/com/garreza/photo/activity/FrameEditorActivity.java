package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import app.editor.blur.BlurEffectFragment;
import app.editor.blur.BlurEraserFragment;
import app.editor.blur.EffectFragment;
import app.editor.blur.GlitchFragment;
import app.editor.blur.MotionEraserFragment;
import app.editor.blur.StickerFragment;
import app.editor.blur.TextFragment;
import app.editor.blur.adapter.StickerListAdapter;
import app.editor.blur.model.text.TextSticker;
import app.editor.core.widget.sticker.StickerView;
import app.editor.util.BitmapUtils;
import app.editor.util.DisplayUtils;

import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The frame editor: it opens the photo of "selectedImagePath", no larger than "MAX_SIZE" and
 * turned by "orientationImage" degrees, fits it into its view through imageMatrix, holds the
 * stickers placed over it and opens the brush editor over it. Its tool row opens the tools over
 * the photo (effects, glitch, blur, stickers, text, the sticker eraser); a tool's result replaces
 * the photo, and save writes the photo with its stickers as a JPEG to the app's pictures folder.
 * Given "selectedSticker", it opens the sticker tool at that pack. A material from the shop ("typeItem" and
 * "package") is used: a sticker pack opens the sticker tool at it, a frame lies stretched over the photo and is saved
 * with it.
 */
public class FrameEditorActivity extends AppCompatActivity implements MotionEraserFragment.EditListener,
        TextFragment.OnTextConfirmedListener, EditorCallback {

    public Matrix imageMatrix = new Matrix();
    public Bitmap photo;
    public ImageView photoView;
    public FrameLayout stickerLayer;
    public StickerView stickerView;
    /** The tool open over the photo, or null. */
    public Fragment tool;
    /** The photo as the effect tool shows it. */
    public Bitmap preview;
    /** The frame material over the photo, or null. */
    public Bitmap frame;
    /** Where the photo shows in its view, from the last fit. */
    private final RectF photoRect = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_editor);
        photoView = findViewById(R.id.frame_photo);
        stickerLayer = findViewById(R.id.frame_sticker_layer);
        String path = getIntent().getStringExtra("selectedImagePath");
        int maxSize = getIntent().getIntExtra("MAX_SIZE", 1500);
        Bitmap bitmap = decode(path, maxSize);
        if (bitmap == null) {
            finish();
            return;
        }
        photoView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitPhoto());
        setPhoto(BitmapUtils.rotate(bitmap, getIntent().getIntExtra("orientationImage", 0)));
        String typeItem = getIntent().getStringExtra("typeItem");
        if ("sticker".equals(typeItem)) {
            getIntent().putExtra("selectedSticker", getIntent().getStringExtra("package"));
        } else if ("frame".equals(typeItem)) {
            frame = FileUtils.loadMaterial(this, getIntent().getStringExtra("package"));
        }
        if (frame != null) {
            photoView.getOverlay().add(new BitmapDrawable(getResources(), frame) {
                @Override
                public void draw(Canvas canvas) {
                    canvas.save();
                    canvas.concat(imageMatrix);
                    canvas.drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), getPaint());
                    canvas.restore();
                }
            });
        }
        findViewById(R.id.frame_effect).setOnClickListener(v -> showEffect());
        findViewById(R.id.frame_sticker).setOnClickListener(v -> showSticker());
        findViewById(R.id.frame_glitch).setOnClickListener(v -> showGlitch());
        findViewById(R.id.frame_blur).setOnClickListener(v -> showBlur());
        findViewById(R.id.frame_blur_brush).setOnClickListener(v -> showBlurFragment("blur", photo, null));
        findViewById(R.id.frame_text).setOnClickListener(v -> showText());
        findViewById(R.id.frame_erase_sticker).setOnClickListener(v -> {
            if (stickerView != null) {
                showBlurFragment("eraser_sticker", photo, null);
            }
        });
        findViewById(R.id.frame_save).setOnClickListener(v -> save());
        if (savedInstanceState == null && getIntent().hasExtra("selectedSticker")) {
            showSticker();
        }
    }

    /** The image file decoded with its longer side at most maxSize. */
    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            bitmap = BitmapUtils.resize(bitmap, maxSize, maxSize);
        }
        return bitmap;
    }

    /** Shows a new photo, fitted into the view. */
    public void setPhoto(Bitmap bitmap) {
        this.photo = bitmap;
        photoView.setImageBitmap(bitmap);
        fitPhoto();
    }

    /**
     * Fits the photo into its view; each sticker moves and scales with the shown photo, so it keeps
     * its place and size on the photo.
     */
    private void fitPhoto() {
        if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
            imageMatrix.set(DisplayUtils.createFitMatrix(photo, photoView.getWidth(), photoView.getHeight()));
            photoView.setImageMatrix(imageMatrix);
            RectF shown = new RectF(0, 0, photo.getWidth(), photo.getHeight());
            imageMatrix.mapRect(shown);
            Matrix move = new Matrix();
            move.setRectToRect(photoRect, shown, Matrix.ScaleToFit.FILL);
            photoRect.set(shown);
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                StickerView sticker = (StickerView) stickerLayer.getChildAt(i);
                sticker.savedStickerData.matrix.postConcat(move);
                float[] origin = {0, 0};
                sticker.savedStickerData.matrix.mapPoints(origin);
                float scale = sticker.displayScale / DisplayUtils.getScale(imageMatrix);
                sticker.savedStickerData.matrix.postScale(scale, scale, origin[0], origin[1]);
                sticker.setDisplayScale(DisplayUtils.getScale(imageMatrix));
            }
        }
    }

    /** Places a sticker at the middle of the photo's view; it becomes the current sticker. */
    public StickerView addSticker(Bitmap bitmap) {
        stickerView = new StickerView(this, bitmap, photoView.getWidth() / 2f, photoView.getHeight() / 2f);
        stickerView.setDisplayScale(DisplayUtils.getScale(imageMatrix));
        stickerLayer.addView(stickerView);
        return stickerView;
    }

    /**
     * Opens the brush editor in the given mode over the photo. Its result replaces the photo, or
     * in "eraser_sticker" mode the current sticker's bitmap.
     */
    public void showBlurFragment(final String mode, Bitmap original, Bitmap overlay) {
        final BlurEraserFragment fragment = BlurEraserFragment.newInstance(mode);
        fragment.setOriginalBitmap(original);
        fragment.setOverlayBitmap(overlay);
        fragment.setStickerView(stickerView);
        float[] values = new float[9];
        imageMatrix.getValues(values);
        fragment.setOffset(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        fragment.setCallback(new BlurEraserFragment.EditCallback() {
            @Override
            public void onSave(Bitmap bitmap) {
                if (mode.equals("eraser_sticker")) {
                    stickerView.setStickerBitmap(bitmap);
                } else {
                    setPhoto(bitmap);
                    closeTool(tool);
                }
                closeTool(fragment);
            }

            @Override
            public void onBack(boolean applied) {
                closeTool(fragment);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.frame_tool_container, fragment, "blur_fragment").commit();
    }

    /** Removes a tool and the panel it showed in the shared container. */
    private void closeTool(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment == tool) {
            tool = null;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        Fragment panel = getSupportFragmentManager().findFragmentByTag("fragmentBlur");
        if (panel != null) {
            transaction.remove(panel);
        }
        transaction.commitNow();
    }

    /** Shows a tool in the given container in place of the open one. */
    private void open(Fragment fragment, int container) {
        closeTool(tool);
        tool = fragment;
        getSupportFragmentManager().beginTransaction().add(container, fragment, "frame_tool").commitNow();
    }

    /**
     * The effect tool at its light panel. Its renders are shown over the photo; OK makes the shown
     * photo the photo, cancel restores the photo.
     */
    public void showEffect() {
        final EffectFragment effect = EffectFragment.newInstance();
        effect.setSourceBitmap(photo);
        effect.setNavVisible(true);
        effect.setBitmapListener(new EffectFragment.OnBitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                showPreview(bitmap);
            }

            @Override
            public void onBitmapChanged(Bitmap bitmap) {
                showPreview(bitmap);
            }
        });
        preview = null;
        open(effect, R.id.frame_panel_container);
        effect.loadFilterLibrary(BitmapUtils.resize(photo, 100, 100));
        effect.onButtonClick(R.id.button_light);
        View view = effect.getView();
        view.findViewById(R.id.btn_filter_change_style).setOnClickListener(v -> effect.onButtonClick(R.id.btn_filter_change_style));
        view.findViewById(R.id.button_lib_ok).setOnClickListener(v -> {
            effect.onButtonClick(R.id.button_lib_ok);
            if (preview != null) {
                setPhoto(preview);
            }
            closeTool(effect);
        });
        view.findViewById(R.id.button_lib_cancel).setOnClickListener(v -> {
            effect.onButtonClick(R.id.button_lib_cancel);
            photoView.setImageBitmap(photo);
            closeTool(effect);
        });
    }

    /** An effect render, which may be partly clear, over the photo. */
    private void showPreview(Bitmap bitmap) {
        preview = photo.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(preview).drawBitmap(bitmap, 0, 0, null);
        photoView.setImageBitmap(preview);
    }

    /** The sticker tool, at the pack of the "selectedSticker" extra when there is one. */
    public void showSticker() {
        open(StickerFragment.newInstance(getIntent().getExtras(), false), R.id.frame_panel_container);
    }

    /** A sticker picked in the sticker tool is placed on the photo. */
    @Override
    public void onStickerSelected(StickerItem item, int position) {
        Bitmap bitmap = StickerListAdapter.thumbnail(this, item);
        if (bitmap != null) {
            addSticker(bitmap);
            closeTool(tool);
        }
    }

    /** A pack downloaded meanwhile shows in the open sticker tool. */
    @Override
    public void onStickerChanged(StickerItem item, int position) {
        if (tool instanceof StickerFragment) {
            ((StickerFragment) tool).selectPage(((StickerFragment) tool).reloadStickers(item.getPackageName()));
        }
    }

    public void showGlitch() {
        GlitchFragment glitch = new GlitchFragment();
        glitch.setBitmap(photo);
        glitch.setListener(this);
        open(glitch, R.id.frame_tool_container);
    }

    public void showBlur() {
        BlurEffectFragment blur = BlurEffectFragment.newInstance();
        blur.setSourceBitmap(photo);
        blur.setCallback(this);
        open(blur, R.id.frame_tool_container);
    }

    public void showText() {
        TextFragment text = new TextFragment();
        text.setOnTextConfirmedListener(this);
        open(text, R.id.frame_tool_container);
    }

    @Override
    public void onBitmapApplied(Bitmap bitmap) {
        setPhoto(bitmap);
        closeTool(tool);
    }

    @Override
    public void onEditDone(boolean success) {
        closeTool(tool);
    }

    /** Places the text as a sticker, at the size it had in the text tool. */
    @Override
    public void onTextConfirmed(TextSticker text) {
        Paint paint = new Paint(text.paint);
        paint.setTextSize(paint.getTextSize() / DisplayUtils.getScale(imageMatrix));
        String[] lines = text.text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(text.getBackgroundColor());
        Paint.Align align = paint.getTextAlign();
        float x = align == Paint.Align.CENTER ? width / 2 : align == Paint.Align.RIGHT ? width : 0;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, i * lineHeight - metrics.ascent, paint);
        }
        addSticker(bitmap);
        closeTool(tool);
    }

    /** The photo with its frame and stickers drawn in, as a JPEG in the app's pictures folder; the result is its Uri. */
    public void save() {
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Matrix toPhoto = new Matrix();
        imageMatrix.invert(toPhoto);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            StickerView sticker = (StickerView) stickerLayer.getChildAt(i);
            Matrix matrix = sticker.getDrawMatrix();
            matrix.postConcat(toPhoto);
            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(sticker.getSavedStickerBitmap(), sticker.savedStickerData.left, sticker.savedStickerData.top, paint);
            canvas.restore();
        }
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, "frame_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            Toast.makeText(this, R.string.frame_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
