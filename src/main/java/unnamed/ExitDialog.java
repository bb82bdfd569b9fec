/*
 * Builds a confirmation dialog entirely in code: a vertical, centred column holding a prompt, an
 * Exit button and a Cancel button. The Builder collects a context and an optional listener, and
 * create() wires both buttons to dismiss the dialog. Only Exit then goes on to call the listener's
 * onExit. Each call to create() builds a new dialog and a new view tree.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/** Asks before leaving the app; Exit tells the listener, Cancel closes the dialog. */
public class ExitDialog extends Dialog {

    public interface Listener {
        void onExit();
    }

    public ExitDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private boolean showAd;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The ad slot of the dialog; no ad network is reached here, so it stays empty. */
        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ExitDialog create() {
            // Declared final so the click listeners below can reach it and dismiss it.
            final ExitDialog dialog = new ExitDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            TextView text = new TextView(context);
            text.setText(R.string.exit_confirm);
            root.addView(text);
            Button exit = new Button(context);
            exit.setId(R.id.exit_dialog_exit);
            exit.setText(R.string.exit_button);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before onExit runs, so the listener never sees it
                    // still showing.
                    dialog.dismiss();
                    // Without a listener, Exit only closes the dialog, the same as Cancel.
                    if (listener != null) {
                        listener.onExit();
                    }
                }
            });
            root.addView(exit);
            Button cancel = new Button(context);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            root.addView(cancel);
            // The whole layout is this code-built tree, so the Exit button is found by its id
            // rather than through a layout file.
            dialog.setContentView(root);
            return dialog;
        }
    }
}
