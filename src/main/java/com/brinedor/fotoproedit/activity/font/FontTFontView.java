/*
 * Builds a vertical list of font rows inside a ScrollView from TCustomFontManager, once in the
 * constructor and again on each refreshFontList call. Each row carries its FontInfo as its tag and
 * forwards taps to the callback, which may be unset.
 */
package com.brinedor.fotoproedit.activity.font;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinedor.fotoproedit.manager.TCustomFontManager;
import com.brinedor.fotoproedit.model.FontInfo;

/** The font list: one row per font, in its own typeface when present; a tap reports the font. */
public class FontTFontView extends FrameLayout {

    public interface FontSelectListener {
        void onFontSelected(FontInfo fontInfo);
    }

    private FontSelectListener callback;
    private final LinearLayout list;

    public FontTFontView(Context context) {
        this(context, null);
    }

    public FontTFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        addView(scroll);
        refreshFontList();
    }

    public void setCallback(FontSelectListener callback) {
        this.callback = callback;
    }

    public void refreshFontList() {
        // Rows are rebuilt from scratch, so fonts installed since the last call show up.
        list.removeAllViews();
        TCustomFontManager manager = TCustomFontManager.getInstance();
        for (final FontInfo font : manager.getFontInfos()) {
            TextView row = new TextView(getContext());
            // Installed fonts show their name in their own typeface; the others show the name, a
            // down arrow and the size, in the default typeface.
            row.setText(manager.isFontExsitByFontInfo(font) ? font.displayName : font.displayName + " \u2193 " + font.size);
            row.setTypeface(manager.isFontExsitByFontInfo(font) ? manager.getFontTypefaceWithFont(font) : null);
            row.setTextColor(Color.WHITE);
            row.setTextSize(18);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Each row is at least as tall as a background cell.
            row.setMinHeight(getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.font_bg_cell));
            row.setTag(font);
            row.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFontSelected(font);
                    }
                }
            });
            list.addView(row);
        }
    }
}
