/*
 * Inflates the same download tip layout that FontPreViewDialog uses and turns its two buttons into
 * one callback with a boolean. The name and size are plain text setters with no link to a
 * FontInfo. Nothing here hides the view after either tap.
 */
package com.brinedor.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Asks whether to download a label's missing font: its name and size, Download and Cancel. */
public class TCustomFontDownloadTipView extends FrameLayout {

    public interface FontDownloadTipListener {
        void onTipResult(boolean isConfirm);
    }

    private final TextView nameView;
    private final TextView sizeView;
    private FontDownloadTipListener listener;

    public TCustomFontDownloadTipView(Context context) {
        this(context, null);
    }

    public TCustomFontDownloadTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come before the lookups, because the final fields are set from views of
        // this layout.
        inflate(context, com.calmedex.activity.R.layout.view_font_download_tip, this);
        nameView = (TextView) findViewById(com.calmedex.activity.R.id.tip_font_name);
        sizeView = (TextView) findViewById(com.calmedex.activity.R.id.tip_font_size);
        findViewById(com.calmedex.activity.R.id.tip_download).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // Download reports true and Cancel reports false; with no listener set, both
                    // taps do nothing.
                    listener.onTipResult(true);
                }
            }
        });
        findViewById(com.calmedex.activity.R.id.tip_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipResult(false);
                }
            }
        });
    }

    public void setLisener(FontDownloadTipListener listener) {
        this.listener = listener;
    }

    public void setDisplayName(String name) {
        nameView.setText(name);
    }

    public void setSize(String size) {
        sizeView.setText(size);
    }
}
