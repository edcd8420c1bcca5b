/*
 * Loads the picture and leaves at once with a toast if it can't be read. It stacks the picture
 * over a transparent ground of the same size, into which an optional background is stretched, and
 * both go into an ImageEditor that is refitted whenever the canvas lays out. A BrushController
 * fragment drives the editor: its undo button calls the editor, and the editor reports undo state
 * back to it. Brush size and hardness are read from the "setting" preferences at start and written
 * back whenever they change. save() takes the editor's result and writes it to the temp file or a
 * new PNG, depending on "from".
 */
package com.garreza.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.editor.blur.BrushController;
import app.editor.core.widget.brush.ImageEditor;
import app.editor.core.widget.shape.ShapeEvent;
import app.editor.util.BitmapUtils;
import core.photo.app.utils.FileUtils;

/**
 * The cut-out screen: the picture lies over a transparent ground and the brush erases it (or
 * restores it). From the motion editor ("from" 999) the picture is the private file "tmp191119",
 * and the result is written back there. From the home screen it is the photo at "path" turned by
 * "orientationImage" degrees ("from" -4 and -5: the cropped "tmp191119"), and the cut-out is saved
 * as a PNG in the app's picture folder. A background material from the shop ("typeItem" background, "package")
 * lies under the picture, scaled to it, so that what the brush erases shows it. Opened without "from" (Cut and
 * share), the saved PNG is then shown to share.
 */
public class CutActivity extends FragmentActivity {

    /**
     * Read when "from" is 999, -4 or -5, but written back only when it is 999.
     */
    public static final String TEMP_FILE = "tmp191119";

    public int from;
    public ImageEditor editor;
    public BrushController brushController;
    public Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        // A missing extra gives 0, which takes the "path" branch of loadPicture.
        from = getIntent().getIntExtra("from", 0);
        picture = loadPicture();
        if (picture == null) {
            Toast.makeText(this, R.string.cut_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so without a background the erased
        // parts save as clear pixels.
        Bitmap ground = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap background = "background".equals(getIntent().getStringExtra("typeItem"))
                ? FileUtils.loadMaterial(this, getIntent().getStringExtra("package")) : null;
        if (background != null) {
            // A null source rect draws the whole background stretched to the ground, without
            // keeping its aspect ratio.
            new Canvas(ground).drawBitmap(background, null, new Rect(0, 0, ground.getWidth(), ground.getHeight()), null);
        }
        editor = new ImageEditor(this, ground, picture);
        editor.setStrokeWidth(getSetting("size"));
        editor.setBlurRadius(getSetting("hardness"));
        final FrameLayout canvas = findViewById(R.id.cut_canvas);
        canvas.addView(editor);
        // Refits on every layout change, so a resized canvas stays centred.
        canvas.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fit(canvas.getWidth(), canvas.getHeight()));

        brushController = BrushController.newInstance(getSetting("size"), getSetting("hardness"));
        brushController.setBrushListener(createBrushListener());
        // The undo link runs both ways: the controller's button calls the editor, and the editor
        // updates the controller's undo state.
        brushController.setOnUndoClick(editor.getOnUndoClick());
        editor.setOnUndoStateListener(brushController);
        getSupportFragmentManager().beginTransaction().replace(R.id.cut_brush_panel, brushController).commit();

        findViewById(R.id.btn_cut_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_cut_save).setOnClickListener(v -> save());
    }

    private Bitmap loadPicture() {
        if (from == 999 || from == -4 || from == -5) {
            try (FileInputStream input = openFileInput(TEMP_FILE)) {
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                return null;
            }
        }
        String path = getIntent().getStringExtra("path");
        // A missing path or an undecodable file gives null, and onCreate then finishes.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        return bitmap == null ? null : BitmapUtils.rotate(bitmap, getIntent().getIntExtra("orientationImage", 0));
    }

    /** The picture fitted into the canvas and centred. */
    private void fit(int width, int height) {
        // Canvas 1080 x 1920 and picture 2000 x 1000: scale = min(0.54, 1.92) = 0.54, x offset
        // (1080 - 1080) / 2 = 0, y offset (1920 - 540) / 2 = 690.
        float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
        editor.setScale(scale);
        editor.setTranslate((width - picture.getWidth() * scale) / 2f);
        editor.setCavasMatrix((height - picture.getHeight() * scale) / 2f);
    }

    private void save() {
        Bitmap cut = editor.getOriginalBitmap();
        try {
            // Overwrites the temp file in place, so the caller reads the result from it; the
            // result intent carries no data.
            if (from == 999) {
                try (OutputStream out = openFileOutput(TEMP_FILE, Context.MODE_PRIVATE)) {
                    cut.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent());
            } else {
                File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                folder.mkdirs();
                // The millisecond timestamp gives each save a new file name.
                File file = new File(folder, "cut_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    cut.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                // Uses hasExtra rather than the value, so a caller that passes "from" as 0 skips
                // the share screen.
                if (!getIntent().hasExtra("from")) {
                    startActivity(new Intent(this, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", file.getPath()));
                }
            }
            finish();
        } catch (IOException e) {
            Toast.makeText(this, R.string.cut_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The brush settings shared with the other brush editors. */
    private int getSetting(String key) {
        // 50 is used for both settings until a value has been saved.
        return getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(key, 50);
    }

    private void saveSetting(String key, int value) {
        SharedPreferences.Editor prefs = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        prefs.putInt(key, value);
        prefs.apply();
    }

    private BrushController.BrushListener createBrushListener() {
        return new BrushController.BrushListener() {
            public void onShapeEvent(ShapeEvent shapeEvent) {
            }

            public void onZoomStateChanged(boolean zoom) {
                editor.setStateZoom(zoom);
            }

            public void onTouchStart() {
            }

            public void onTouchEnd() {
            }

            public void onRestoreRequested() {
                editor.setRestore(true);
            }

            public void onRestoreCancelled() {
                editor.setRestore(false);
            }

            // Saved so the next opening of a brush editor starts at this size.
            public void onStrokeWidthChanged(int size) {
                editor.setStrokeWidth(size);
                saveSetting("size", size);
            }

            public void onBlurRadiusChanged(int radius) {
                editor.setBlurRadius(radius);
                saveSetting("hardness", radius);
            }
        };
    }
}
