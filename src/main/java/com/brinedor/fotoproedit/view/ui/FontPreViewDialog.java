/*
 * Shows a download prompt for one FontInfo and turns its buttons and its dismissal into
 * PreviewCallback calls. The owner creates it with newInstance, then calls setFontInfo and
 * setCallback before the view is built, because onCreateView reads both fields only at that point.
 * Download passes the stored font back, Cancel reports false, and any dismissal reports
 * onDismissed.
 */
package com.brinedor.fotoproedit.view.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.fotoproedit.model.FontInfo;

/** Offers a font that isn't present yet: its name and size, Download or Cancel. */
public class FontPreViewDialog extends DialogFragment {

    public interface PreviewCallback {
        void onFontConfirmed(FontInfo fontInfo);

        void onPreviewCancelled(Boolean isDownloading);

        void onDismissed();
    }

    private FontInfo fontInfo;
    private PreviewCallback callback;

    public static FontPreViewDialog newInstance() {
        return new FontPreViewDialog();
    }

    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public void setFontInfo(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.calmedex.activity.R.layout.view_font_download_tip, container, false);
        // Without a font, the name and size keep the layout's own text, and Download then confirms
        // with null.
        if (fontInfo != null) {
            ((TextView) view.findViewById(com.calmedex.activity.R.id.tip_font_name)).setText(fontInfo.displayName);
            ((TextView) view.findViewById(com.calmedex.activity.R.id.tip_font_size)).setText(fontInfo.size);
        }
        view.findViewById(com.calmedex.activity.R.id.tip_download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFontConfirmed(fontInfo);
                }
            }
        });
        view.findViewById(com.calmedex.activity.R.id.tip_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    // Cancel always reports false for isDownloading. This handler only reports; it
                    // does not dismiss the dialog.
                    callback.onPreviewCancelled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, so onDismissed can follow an earlier onFontConfirmed or
        // onPreviewCancelled call.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
