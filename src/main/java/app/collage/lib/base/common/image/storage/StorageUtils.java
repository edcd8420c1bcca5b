package app.collage.lib.base.common.image.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /**
     * The folder saved collages go to, ending with a separator: the app's own pictures folder.
     */
    public static String getSavePath(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Collage");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
