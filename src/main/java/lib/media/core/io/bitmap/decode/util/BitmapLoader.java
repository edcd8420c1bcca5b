/*
 * Assets, file paths and content URIs are each decoded at full size with BitmapFactory and then
 * passed through scale, which shrinks the image only when its longer side exceeds the limit.
 * Stream read failures come back as null rather than being thrown.
 */
package lib.media.core.io.bitmap.decode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images with their longer side brought down to at most maxSize (-1: full size); null
 * when the source can't be read.
 */
public class BitmapLoader {
    public static Bitmap decodeAsset(Context context, String assetPath, int maxSize) {
        // Try-with-resources closes the asset stream after decoding, even when decoding yields
        // null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return scale(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path, int maxSize) {
        return path == null ? null : scale(BitmapFactory.decodeFile(path), maxSize);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int maxSize) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider can return no stream, so the null check keeps decodeStream from being
            // handed one.
            return in == null ? null : scale(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException | SecurityException e) {
            // A SecurityException, for example when permission to the URI is missing, is treated
            // like an unreadable source.
            return null;
        }
    }

    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        // When no resize is needed, the same bitmap instance is returned unchanged.
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // Example: a 4000x3000 image with maxSize 1000 gives ratio 0.25 and a result of 1000x750.
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, ...) keeps very thin images from rounding a side to zero: 5000x2 at 1000
        // gives a height of 0.4, which becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
