package com.brinedor.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import unnamed.R;

public class FotoViewDialog extends Dialog {

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        protected Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the view shown by the dialog
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public FotoViewDialog create() {
            // instantiate the dialog with the custom Theme
            final FotoViewDialog dialog = new FotoViewDialog(context, R.style.FotoViewDialog);
            dialog.setContentView(contentView);
            return dialog;
        }

        public FotoViewDialog show() {
            final FotoViewDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

    public FotoViewDialog(Context context, int theme) {
	    super(context, theme);
	}

    public FotoViewDialog(Context context) {
        super(context);
    }
}
