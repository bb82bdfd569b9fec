/*
 * Shows a message dialog about the microphone and calls the optional callback once the user
 * dismisses it, by OK or by cancelling.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calmedex.activity.R;

/** Tells the user that the microphone can't be used. */
public class PermissionDialogHelper {
    public interface Callback {
        void onClose();
    }

    public static void showMicDenied(Activity activity, final Callback callback) {
        // A null activity shows nothing, and the callback never runs.
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mic_denied)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onClose();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling, e.g. with Back, would otherwise close the dialog without telling
                    // the callback.
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) callback.onClose();
                    }
                }).show();
    }
}
