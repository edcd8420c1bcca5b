/*
 * Builds an alert dialog from the given texts and shows it at once, returning the dialog already
 * on screen so the caller can keep it and dismiss it later.
 */
package core.photo.app.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import beautyroom.light.spiral.photo.editor2.R;

/** A question with a confirming button (which runs onConfirm) and, when asked for, a Cancel button. */
public class ConfirmDialog {
    /**
     * cancelable decides whether Back or a tap outside may close the dialog without pressing
     * either button.
     */
    public static AlertDialog show(Activity activity, String title, String message, String positive,
                                   boolean cancelable, boolean withCancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onConfirm);
        if (withCancel) {
            // With a null listener, Cancel only closes the dialog and no callback runs.
            builder.setNegativeButton(R.string.cancel, null);
        }
        return builder.show();
    }
}
