/*
 * Wraps a ProgressDialog that is shown as soon as showDialog builds it. showDialog is the only way
 * to make an instance.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** The "processing" spinner dialog. */
public class ProcessingDialog {
    private final ProgressDialog dialog;

    private ProcessingDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static ProcessingDialog showDialog(Activity activity, String message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener, boolean showMessage) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setMessage(message);
        dialog.show();
        // The dialog is already visible when the wrapper is returned.
        return new ProcessingDialog(dialog);
    }

    public void dismiss() {
        // Does nothing when the dialog is no longer showing, so calling it twice is harmless.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
