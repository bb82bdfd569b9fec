package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.calmedex.activity.R;

/**
 * Asks whether to discard the edits when leaving an editor. The keep and discard texts report
 * to the click listener the builder was given.
 */
public class EditBackDialog extends Dialog {
    /** Set by the editor once the user discards. */
    public static boolean discarded;
    /** No ad is placed in the dialog. */
    public static boolean hasAdView;

    private EditBackDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity mActivity;
        private View.OnClickListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public EditBackDialog create() {
            EditBackDialog dialog = new EditBackDialog(mActivity);
            dialog.setContentView(R.layout.dialog_edit_back);
            dialog.findViewById(R.id.editback_discard_txt).setOnClickListener(mListener);
            dialog.findViewById(R.id.editback_keep_txt).setOnClickListener(mListener);
            return dialog;
        }
    }
}
