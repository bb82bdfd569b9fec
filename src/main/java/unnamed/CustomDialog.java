/*
 * Provides a themed dialog built through a fluent Builder. Setters store texts, colours and
 * listeners in any order. Each build() or create() call then inflates a fresh layout, hides the
 * title, buttons and check-tip sections whose values were not set, and applies only the colours
 * that are non-zero. Button clicks call the stored listener with the dialog and a button constant
 * and then dismiss. Changes made after build() do not reach a dialog already built.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.monsterx.R;

/**
 * Adds no behaviour of its own; it exists so build() can pass the theme through the two-argument
 * constructor.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the same Builder for chaining. The builder can be reused, and every
     * build() call makes an independent dialog that shares the stored listeners.
     */
    public static class Builder {

        private Context context;
        private String message, title, positiveText, negativeText, checkText;
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, which the nested class
         * inherits through Dialog, so listeners receive the dialog and a button constant.
         */
        private OnClickListener positiveListener, negativeListener;
        private CompoundButton.OnCheckedChangeListener checkListener;
        private View contentView;
        private CheckBox checkBox = null;
        private boolean showCheckTip;
        private boolean cancelable = true;
        /**
         * All four colours start at 0 and stay 0 unless set; build() treats 0 as "not set".
         */
        private int textColor, buttonColor, backgroundColor, titleColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Colour of the message text (0 keeps the layout's). */
        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Colour of the button texts (0 keeps the layout's). */
        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        /**
         * Same as build(); each call inflates a new layout and returns a new dialog.
         */
        public CustomDialog create() {
            return build();
        }

        /** Colour of the dialog's background (0 keeps the layout's). */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Colour of the title text (0 keeps the layout's). */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowCheckTip(boolean showCheckTip) {
            this.showCheckTip = showCheckTip;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCheckTip(String text, CompoundButton.OnCheckedChangeListener listener) {
            this.checkText = text;
            this.checkListener = listener;
            return this;
        }

        /**
         * A null title, button text or showCheckTip hides the matching view instead of leaving an
         * empty one. The listener wrappers capture this call's dialog, so each built dialog
         * dismisses itself.
         */
        public CustomDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogTheme);
            View layout = inflater.inflate(com.calmedex.activity.R.layout.dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Hides the whole title container, not just the text, so no empty title row remains.
            if (title == null) {
                layout.findViewById(com.calmedex.activity.R.id.title_view).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(com.mobi.sdk.R.id.title)).setText(title);
                if (titleColor != 0) {
                    ((TextView) layout.findViewById(com.mobi.sdk.R.id.title)).setTextColor(titleColor);
                }
            }
            if (backgroundColor != 0) {
                layout.setBackgroundColor(backgroundColor);
            }

            // A button with text but no listener is shown, but build() attaches no click handler
            // to it, so tapping it does not dismiss the dialog.
            if (positiveText != null) {
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(com.calmedex.activity.R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                // The listener runs before dismiss(), so it sees the dialog still
                                // showing; dismiss follows even if the listener does nothing.
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(com.calmedex.activity.R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(com.calmedex.activity.R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(com.calmedex.activity.R.id.negativeButton).setVisibility(View.GONE);
            }

            // The checkbox is looked up only when the tip is shown, so the checkBox field stays
            // null otherwise. A null checkText keeps the layout's text.
            if (showCheckTip) {
                checkBox = (CheckBox) layout.findViewById(com.calmedex.activity.R.id.check_box_tip);
                if (checkText != null) {
                    checkBox.setText(checkText);
                }
                if (checkListener != null) {
                    // The wrapper only forwards the view and the checked state to the stored
                    // listener.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            checkListener.onCheckedChanged(buttonView, isChecked);
                        }
                    });
                }
            } else {
                layout.findViewById(com.calmedex.activity.R.id.check_tip).setVisibility(View.GONE);
            }

            // With a null message, the message view keeps whatever text the layout gives it.
            if (message != null) {
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(com.calmedex.activity.R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(com.calmedex.activity.R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Applied whatever branch ran above; buttonColor is set on both buttons even when one
            // is hidden.
            if (textColor != 0) {
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.message)).setTextColor(textColor);
            }
            if (buttonColor != 0) {
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.positiveButton)).setTextColor(buttonColor);
                ((TextView) layout.findViewById(com.calmedex.activity.R.id.negativeButton)).setTextColor(buttonColor);
            }
            // cancelable defaults to true, so back-press dismissal stays on unless
            // setCancelable(false) was called.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
