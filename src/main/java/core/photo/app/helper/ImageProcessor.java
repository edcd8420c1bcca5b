package core.photo.app.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.activity.SaveAndShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.editor.blur.BlurEraserFragment;
import app.editor.blur.MotionEraserFragment;

/**
 * Opens a photo in an editor over the screen (the colour splash or motion editor, in containerId) and takes the
 * edited picture back: saved as a JPEG in the app's picture folder, the editor closed, the picture shown to share.
 */
public class ImageProcessor {
    private final FragmentActivity activity;
    private final int containerId;

    public ImageProcessor(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /** Shows the brush editor in mode ("colorSplash") over the photo; callback hears save and back. */
    public void process(String mode, Bitmap bitmap, BlurEraserFragment.EditCallback callback) {
        BlurEraserFragment fragment = BlurEraserFragment.newInstance(mode);
        fragment.setOriginalBitmap(bitmap);
        fragment.setCallback(callback);
        show(fragment, DialogHelper.BLUR_TAG);
    }

    /** Shows the motion editor over the photo; listener hears apply and done. */
    public void processMotion(Bitmap bitmap, MotionEraserFragment.EditListener listener) {
        MotionEraserFragment fragment = MotionEraserFragment.newInstance();
        fragment.setBitmap(bitmap);
        fragment.setListener(listener);
        show(fragment, DialogHelper.MOTION_TAG);
    }

    /**
     * Saves the edited picture, closes the editor shown under tag, and opens the saved picture to share (for
     * requestCode). A picture that cannot be written is told in a toast, and the editor stays.
     */
    public void processResult(Bitmap bitmap, String tag, int requestCode) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (editor != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
        }
        activity.startActivityForResult(new Intent(activity, SaveAndShareActivity.class)
                .putExtra("KEY_CHOOSE", file.getPath()), requestCode);
    }

    private void show(Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
