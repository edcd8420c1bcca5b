/*
 * Builds and shows a modal confirmation dialog for an Activity through an AlertDialog builder:
 * title, message, a positive button wired to the caller's listener, an optional cancel button, and
 * whether back or outside taps may dismiss it.
 */
package lib.collage.core.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    /**
     * Shows a confirm dialog; the positive button runs onPositive, the negative one (when asked for)
     * only closes it.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, String positive,
                                                boolean withNegative, boolean cancelable,
                                                DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, onPositive);
        if (withNegative) {
            // A null listener needs no handling code, because the button's tap alone closes the
            // dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.setCancelable(cancelable);
        // show() creates and displays the dialog in one call, so the returned instance is already
        // visible and can be kept to dismiss it later.
        return builder.show();
    }
}
