/*
 * Holds one horizontal LinearLayout of VideoStickerTpyeItemView cells, rebuilt by fillData from a
 * list of types. A tap toggles the tapped cell, clears all others and reports the new state
 * through the listener stored by the last fillData. setmCurSelitem and removeAllTypeSelected
 * change highlighting without reporting anything.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.StickerTypeInfo;

/** The sticker type strip. A tap selects a type (or deselects the selected one) and reports it. */
public class VideoStickerTypeScrollView extends HorizontalScrollView {
    private final LinearLayout layout;
    private VideoStickerTpyeItemView.TypeSelectListener listener;

    public VideoStickerTypeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayout(context);
        addView(layout);
    }

    public void fillData(ArrayList<StickerTypeInfo> types, VideoStickerTpyeItemView.TypeSelectListener listener) {
        // Passes -1 as the id, so nothing is selected at the start unless a type has typeId -1.
        fillData(types, -1, listener);
    }

    /** A type with the given id is selected and reported at once. */
    public void fillData(ArrayList<StickerTypeInfo> types, int typeId, VideoStickerTpyeItemView.TypeSelectListener listener) {
        this.listener = listener;
        layout.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            final VideoStickerTpyeItemView item = new VideoStickerTpyeItemView(getContext(), types.get(i), i);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Read before removeAllTypeSelected clears it, so tapping the selected cell
                    // deselects it, and tapping another cell selects that one.
                    boolean select = !item.isSelected();
                    removeAllTypeSelected();
                    item.setSelected(select);
                    report(item, select);
                }
            });
            layout.addView(item);
            // Checked for each cell, so every type with a matching id is selected and reported; a
            // later match does not clear an earlier one.
            if (types.get(i).typeId == typeId) {
                item.setSelected(true);
                // Reported during fillData, after this call's listener has been stored.
                report(item, true);
            }
        }
    }

    private void report(VideoStickerTpyeItemView item, boolean selected) {
        if (listener != null) listener.onTypeSelected(selected, item.typeInfo, item.index);
    }

    /** Highlights the type with this id without reporting it. */
    public void setmCurSelitem(int typeId) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            VideoStickerTpyeItemView item = (VideoStickerTpyeItemView) layout.getChildAt(i);
            // Each child is cast, so the layout must hold only these cells; fillData is the code
            // shown adding to it.
            item.setSelected(item.typeInfo.typeId == typeId);
        }
    }

    public void removeAllTypeSelected() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setSelected(false);
        }
    }
}
