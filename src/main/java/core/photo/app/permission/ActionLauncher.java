package core.photo.app.permission;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.MainActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The home screen's actions that read the device's photos, behind the storage permission: with it the action runs
 * at once; without it the screen first explains why (requestPermission / showPermissionDialog, whose request
 * proceeds to the system's question or cancels), and the action runs once the permission is granted.
 */
public class ActionLauncher {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int REQUEST_PICK = 20;
    private static final int REQUEST_PICKER = 21;
    private static final int REQUEST_COLLECTION = 22;

    private static GrantableRequest pending;

    /** pickImage(requestId, action) behind the permission. */
    public static void launch(MainActivity activity, int requestId, int action) {
        run(activity, REQUEST_PICK, true, () -> activity.pickImage(requestId, action));
    }

    /** showGallery(interstitial, launch, mode) behind the permission. */
    public static void launchPicker(MainActivity activity, boolean interstitial, boolean launch, boolean mode) {
        run(activity, REQUEST_PICKER, false, () -> activity.showGallery(interstitial, launch, mode));
    }

    /** openGallery() behind the permission. */
    public static void openCollection(MainActivity activity) {
        run(activity, REQUEST_COLLECTION, false, activity::openGallery);
    }

    /** The answer to the system's question: runs the waiting action when the permission was granted. */
    public static void handlePermission(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode < REQUEST_PICK || requestCode > REQUEST_COLLECTION) return;
        GrantableRequest request = pending;
        pending = null;
        if (request != null && PermissionUtils.verifyPermissions(grantResults)) {
            request.grant();
        }
    }

    private static void run(MainActivity activity, int requestCode, boolean pickRationale, Runnable action) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE)) {
            action.run();
            return;
        }
        pending = new Request(activity, requestCode, action);
        if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE)) {
            ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
        } else if (pickRationale) {
            activity.requestPermission(pending);
        } else {
            activity.showPermissionDialog(pending);
        }
    }

    private static final class Request implements GrantableRequest {
        private final WeakReference<MainActivity> activity;
        private final int requestCode;
        private final Runnable action;

        Request(MainActivity activity, int requestCode, Runnable action) {
            this.activity = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.action = action;
        }

        @Override
        public void proceed() {
            MainActivity target = activity.get();
            if (target != null) ActivityCompat.requestPermissions(target, STORAGE, requestCode);
        }

        @Override
        public void cancel() {
            pending = null;
        }

        @Override
        public void grant() {
            if (activity.get() != null) action.run();
        }
    }
}
