package core.media.kit.common.image.io.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import core.photo.app.utils.UriUtils;

/** Turns the photo that a picker app answered with into a file path (imagePath) and tells the listener. */
public class ImagePicker {
    public interface PickListener {
        void onPick();

        void onStart();

        void onEnd();
    }

    public String imagePath;
    private final Activity activity;
    private PickListener listener;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    /** Reads the index-th picked photo of the answer (the only one when a single photo was picked). */
    public void handleResult(Intent data, int index) {
        if (listener != null) listener.onStart();
        try {
            Uri uri = data.getClipData() != null && index < data.getClipData().getItemCount()
                    ? data.getClipData().getItemAt(index).getUri() : data.getData();
            imagePath = uri == null ? null : UriUtils.getPathFromUri(activity, uri);
            if (imagePath != null && listener != null) listener.onPick();
        } finally {
            if (listener != null) listener.onEnd();
        }
    }
}
