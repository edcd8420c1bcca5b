/*
 * Runs each download on a new background thread. fetch opens the connection, rejects any response
 * but 200, and then either saves the body as one file or unpacks each zip entry into the folder
 * through save, collecting the written paths. After that, a .dat file beside the folder gets the
 * title as UTF-8. onStart runs on the caller's thread, and the other callbacks are posted through
 * a main-looper Handler.
 */
package app.editor.blur.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import core.photo.app.utils.FileUtils;

/**
 * Downloads a material into its folder: a "zip" pack is unpacked there (a sticker pack becomes a folder of
 * PNGs), any other file is saved there under its name. A sibling "folder.dat" records the title. The callback
 * answers on the main thread; a failed download leaves nothing behind.
 */
public class RewardDownloader {
    public interface DownloadCallback {
        void onStart();

        void onSuccess(List<String> paths);

        void onFailure();
    }

    /**
     * Bound to the main looper, so onSuccess and onFailure run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardDownloader(Activity activity) {
    }

    public void download(Activity activity, String url, String savePath, String fileName, String title,
                         DownloadCallback callback, String format) {
        // Runs on the caller's thread before any network work starts.
        callback.onStart();
        new Thread(() -> {
            File folder = new File(savePath);
            try {
                // The format "zip" unpacks; any other value, null included, saves the body as
                // fileName.
                List<String> paths = fetch(url, folder, fileName, "zip".equals(format));
                // savePath plus ".dat" is a sibling of the folder: /x/pack gives /x/pack.dat.
                try (OutputStream dat = new FileOutputStream(savePath + ".dat")) {
                    dat.write(title.getBytes(StandardCharsets.UTF_8));
                }
                mainHandler.post(() -> callback.onSuccess(paths));
            } catch (IOException e) {
                // Any IOException, whether from the network, the unpacking or the .dat write,
                // deletes the folder before the failure is reported.
                FileUtils.deleteFolder(savePath);
                mainHandler.post(callback::onFailure);
            }
        }).start();
    }

    private static List<String> fetch(String url, File folder, String fileName, boolean zip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status but 200, other 2xx codes included, fails the download.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The folder is created only after a 200 response, so a rejected request leaves no
            // folder.
            folder.mkdirs();
            List<String> paths = new ArrayList<>();
            try (InputStream in = connection.getInputStream()) {
                if (!zip) {
                    paths.add(save(in, new File(folder, fileName)));
                    return paths;
                }
                ZipInputStream zipIn = new ZipInputStream(in);
                for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; ) {
                    if (!entry.isDirectory()) {
                        // Only the entry's last path segment is kept, so the pack is unpacked
                        // flat. Entries with the same file name in different zip folders write to
                        // the same file, and its path is listed twice.
                        paths.add(save(zipIn, new File(folder, new File(entry.getName()).getName())));
                    }
                }
            }
            // A zip with no file entries counts as a failure; the single-file case has already
            // returned and is not checked.
            if (paths.isEmpty()) {
                throw new IOException("empty pack " + url);
            }
            return paths;
        } finally {
            connection.disconnect();
        }
    }

    private static String save(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
