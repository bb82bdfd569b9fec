/*
 * Builder collects the image, the button texts and the listeners. create then builds a vertical
 * layout: the optional image, then OK and cancel buttons that carry the platform's button1 and
 * button2 ids. A button with a listener calls it with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. A button without one simply dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.alertad.FotoAlert;

/**
 * Promo dialog: an image with OK and cancel. A button text of 0 shows the system OK/cancel
 * text. An ad alert, when given, is only kept (no ad network runs).
 */
public class AdDialog extends Dialog {
    /**
     * Private, so dialogs are built only through Builder.create.
     */
    private AdDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private Bitmap image;
        private FotoAlert alert;
        /**
         * Passed to setAdjustViewBounds, letting the image view size itself to the picture's
         * aspect ratio.
         */
        private boolean imageMode;
        /**
         * String resource ids, where 0 means unset.
         */
        private int okText, cancelText;
        private DialogInterface.OnClickListener okListener, cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImage(Bitmap image) { this.image = image; return this; }
        public Builder setFotoAlert(FotoAlert alert) { this.alert = alert; return this; }
        public Builder setImageMode(boolean imageMode) { this.imageMode = imageMode; return this; }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener l) {
            okText = text;
            okListener = l;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener l) {
            cancelText = text;
            cancelListener = l;
            return this;
        }

        public AdDialog create() {
            final AdDialog dialog = new AdDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            if (image != null) {
                ImageView iv = new ImageView(context);
                iv.setImageBitmap(image);
                iv.setAdjustViewBounds(imageMode);
                root.addView(iv);
            }
            // OK is added first, so it sits above cancel. The standard ids let other code find the
            // buttons.
            root.addView(button(dialog, okText == 0 ? android.R.string.ok : okText, okListener, DialogInterface.BUTTON_POSITIVE, android.R.id.button1));
            root.addView(button(dialog, cancelText == 0 ? android.R.string.cancel : cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE, android.R.id.button2));
            dialog.setContentView(root);
            return dialog;
        }

        private Button button(final AdDialog dialog, int text, final DialogInterface.OnClickListener l, final int which, int id) {
            Button b = new Button(context);
            b.setId(id);
            b.setText(text);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, the dialog stays open unless the listener dismisses
                    // it.
                    if (l != null) {
                        l.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return b;
        }
    }
}
