/*
 * Inflates its layout into itself and keeps references to the icon, the label and five marks: the
 * selection mark and four badges. Each setter only changes a text, a colour or a visibility, and
 * the view keeps no state of its own beyond that. Callers such as the group strip set every badge
 * and the selection explicitly after creating a tile.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

/** A look tile: icon, name and the download / update / rate-lock / new badges. */
public class CrazyCrossThemeDetailItemView extends FrameLayout {
    private final ImageView icon;
    private final TextView text;
    private final View selectedMark, downloadFlag, updateFlag, fiveFlag, newFlag;

    public CrazyCrossThemeDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this frame, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_crazycross_detail_item, this, true);
        icon = (ImageView) findViewById(R.id.item_icon);
        text = (TextView) findViewById(R.id.item_text);
        selectedMark = findViewById(R.id.item_selected);
        downloadFlag = findViewById(R.id.flag_download);
        updateFlag = findViewById(R.id.flag_update);
        fiveFlag = findViewById(R.id.flag_five);
        newFlag = findViewById(R.id.flag_new);
    }

    public ImageView getIconImage() {
        return icon;
    }

    public void setText(String label) {
        text.setText(label);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) directly, unlike the boolean
     * badge setters.
     */
    public void setDownloadFlag(int visibility) {
        downloadFlag.setVisibility(visibility);
    }

    /**
     * Hidden badges use GONE, so they take no layout space.
     */
    public void setNeedupdate(boolean need) {
        updateFlag.setVisibility(need ? VISIBLE : GONE);
    }

    public void setNeedFiveFraction(boolean need) {
        fiveFlag.setVisibility(need ? VISIBLE : GONE);
    }

    public void setNeedNewFlag(boolean need) {
        newFlag.setVisibility(need ? VISIBLE : GONE);
    }

    public void setIconTextColor(int color) {
        text.setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The mark uses INVISIBLE when off, so it keeps its space and selecting a tile does not
        // shift its layout.
        selectedMark.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
