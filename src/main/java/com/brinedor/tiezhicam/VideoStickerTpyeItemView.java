/*
 * A centred text cell showing a StickerTypeInfo's name. It keeps the info and its position in the
 * strip for the select listener, and shows selection as blue text and non-selection as white.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.StickerTypeInfo;

/** One sticker type cell of the type strip. */
public class VideoStickerTpyeItemView extends TextView {
    public interface TypeSelectListener {
        void onTypeSelected(boolean selected, StickerTypeInfo typeInfo, int index);
    }

    final StickerTypeInfo typeInfo;
    final int index;

    public VideoStickerTpyeItemView(Context context, StickerTypeInfo typeInfo, int index) {
        super(context);
        this.typeInfo = typeInfo;
        this.index = index;
        setText(typeInfo.name);
        setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp.
        setPadding(30, 10, 30, 10);
        // Called so the text colour is set from the start, since the override only colours the
        // text inside setSelected.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.rgb(0, 160, 255) : Color.WHITE);
    }
}
