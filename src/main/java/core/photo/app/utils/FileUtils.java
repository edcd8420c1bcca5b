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

import androidx.core.content.ContextCompat;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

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
}
