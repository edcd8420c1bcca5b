/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through the app-wide AppController.instance context; no active network counts as
 * offline.
 */
package core.photo.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garreza.photo.app.AppController;

/** Whether the device is online. */
public class NetworkUtils {
    public static boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) AppController.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
