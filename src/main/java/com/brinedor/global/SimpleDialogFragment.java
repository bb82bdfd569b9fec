/*
 * Holds the title, message, button texts, negative-button switch and listener in fields, and reads
 * them all once in onCreateDialog to build an AlertDialog. The setters therefore take effect only
 * if they are called before the dialog is created. Each button click calls the matching
 * DialogListener method if a listener is set. setTwoButtons, setTitleText and setMessageText just
 * call the plain setters.
 */
package com.brinedor.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Message dialog with a positive and an optional negative button, reported to DialogListener.
 */
public class SimpleDialogFragment extends DialogFragment {
    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private boolean mShowNegativeButton;
    private String mPositiveText;
    private String mNegativeText;
    private String mTitle;
    private String mMessage;
    private DialogListener mListener;

    public void setShowNegativeButton(boolean show) {
        mShowNegativeButton = show;
    }

    public void setPositiveText(String text) {
        mPositiveText = text;
    }

    public void setNegativeText(String text) {
        mNegativeText = text;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onPositiveClick();
                    }
                });
        // Without the switch no negative button exists, so onNegativeClick is never called.
        if (mShowNegativeButton) {
            builder.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) mListener.onNegativeClick();
                }
            });
        }
        return builder.create();
    }

    /**
     * true gives both positive and negative buttons; false leaves only the positive one.
     */
    public void setTwoButtons(boolean two) {
        setShowNegativeButton(two);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }
}
