package com.garreza.photo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import app.editor.blur.BlurEraserFragment;
import app.editor.core.widget.sticker.StickerView;
import app.editor.util.BitmapUtils;
import app.editor.util.DisplayUtils;

/**
 * The frame editor: it opens the photo of "selectedImagePath", no larger than "MAX_SIZE" and
 * turned by "orientationImage" degrees, fits it into its view through imageMatrix, holds the
 * stickers placed over it and opens the brush editor over it.
 */
public class FrameEditorActivity extends AppCompatActivity {

    public Matrix imageMatrix = new Matrix();
    public Bitmap photo;
    public ImageView photoView;
    public FrameLayout stickerLayer;
    public StickerView stickerView;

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

    private void fitPhoto() {
        if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
            imageMatrix.set(DisplayUtils.createFitMatrix(photo, photoView.getWidth(), photoView.getHeight()));
            photoView.setImageMatrix(imageMatrix);
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                ((StickerView) stickerLayer.getChildAt(i)).setDisplayScale(DisplayUtils.getScale(imageMatrix));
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
    private void closeTool(BlurEraserFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        Fragment panel = getSupportFragmentManager().findFragmentByTag("fragmentBlur");
        if (panel != null) {
            transaction.remove(panel);
        }
        transaction.commit();
    }
}
