package core.photo.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garreza.photo.app.AppController;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import app.collage.lib.base.common.image.storage.StorageUtils;

/** File, store, keyboard and tab-bar helpers of the app's screens. */
public class FileUtils {

    /** The folder sub (for example "/s/", the sticker packs) under the app's files, made when missing, joined with name. */
    public static File getDirectory(Context context, String sub, String name) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        return name.isEmpty() ? dir : new File(dir, name);
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getPath());
            }
        }
        file.delete();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Opens the store page of a package: the store app, or its web page when no store app is there. */
    public static void openStore(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
    }

    /** Whether an app with this package is installed on the device. */
    public static boolean isAppInstalled(String packageName) {
        try {
            AppController.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The longest side an editor's picture gets: the screen's longer side divided by parts, at most limit. */
    public static int calcMaxSize(Context context, int parts, float limit) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) Math.min(limit, Math.max(metrics.widthPixels, metrics.heightPixels) / (float) parts);
    }

    /** Makes the cache folder that the editors write their working files to. */
    public static void prepareCache(Activity activity) {
        activity.getCacheDir().mkdirs();
    }

    /** The picture turned by orientation degrees (by the EXIF orientation of path when orientation is 0). */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        if (bitmap == null) return null;
        int degrees = orientation;
        if (degrees == 0 && path != null) {
            try {
                degrees = getExifOrientation(path);
            } catch (IOException e) {
                degrees = 0;
            }
        }
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A file in the app's cache folder (in its sub folder when given): name followed by suffix. */
    public static File createTempFile(String name, Context context, String folder, String suffix) {
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        return new File(dir, name + suffix);
    }

    /** A file Uri (forPath) or a content Uri of the app's file provider that another app may write to. */
    public static Uri getUriForFile(Context context, File file, boolean forPath) {
        return forPath ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".camera.files", file);
    }

    /** How many degrees the picture's EXIF orientation turns it: 0, 90, 180 or 270. */
    public static int getExifOrientation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Gives a tab bar the app's colours: tab titles and the selected tab's title and indicator.
     */
    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        int selected = ContextCompat.getColor(context, R.color.brush_tab_selected);
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.brush_tab_text), selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }

    /**
     * Creates the folder the collages are saved in, if it is missing.
     */
    public static void ensureDirectories(Context context) {
        StorageUtils.getSavePath(context);
    }

    /**
     * After a collage tool tap: the app's folders are made again if something removed them.
     */
    public static void refresh(Context context) {
        ensureDirectories(context);
    }

    /**
     * Gives the slider the app's accent colour.
     */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_main));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /**
     * Blur slider progress (0-100) to a blur radius (0-25).
     */
    public static float toBlurValue(int progress) {
        return progress / 4.0F;
    }

    /**
     * A blur radius back to the blur slider's progress.
     */
    public static int toProgress(float blur) {
        return Math.round(blur * 4.0F);
    }

    /**
     * A downloaded sticker pack's folder: a plain name, no file extension (not its ".dat").
     */
    public static boolean isStickerFolderName(String name) {
        return !name.isEmpty() && !name.contains(".");
    }

    /**
     * A downloaded pack is whole when its ".dat" sibling exists and it holds an image.
     */
    public static boolean isValidStickerFolder(File folder) {
        File[] files = folder.listFiles();
        if (!new File(folder.getAbsolutePath() + ".dat").exists() || files == null) {
            return false;
        }
        for (File file : files) {
            if (isImageFile(file.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /**
     * The picture of a frame or background material: the first image of the folder its download unpacked
     * ("/s/<package>/"), else the one shipped in the assets ("materials/<package>.png"); null when neither is there.
     */
    public static Bitmap loadMaterial(Context context, String packageName) {
        File[] files = getDirectory(context, "/s/", packageName).listFiles((dir, name) -> isImageFile(name));
        if (files != null && files.length > 0) {
            Arrays.sort(files);
            return BitmapFactory.decodeFile(files[0].getPath());
        }
        try (InputStream in = context.getAssets().open("materials/" + packageName + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
