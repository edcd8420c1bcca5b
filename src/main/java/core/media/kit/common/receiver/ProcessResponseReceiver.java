/*
 * Turns one broadcast into one of two callbacks: onSuccess when the EXTRA_SUCCESS extra is true,
 * and onFailure when it is false or missing, because the extra is read with a default of false.
 */
package core.media.kit.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears the answer of the config request (ConnectivityChecker): whether the server's config arrived. */
public class ProcessResponseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.frmart.photoframe.PROCESS_RESPONSE";
    public static final String EXTRA_SUCCESS = "success";

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives before setCallback is dropped, and no answer is kept for later.
        if (callback == null) return;
        if (intent.getBooleanExtra(EXTRA_SUCCESS, false)) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
