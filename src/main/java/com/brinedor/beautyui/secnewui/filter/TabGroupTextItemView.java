/*
 * A tab item view that inflates a group layout, shows a group name, hides its group frame in
 * battle mode, and marks selection by text size. Its touch area extends 30 px past each edge.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

public class TabGroupTextItemView extends FrameLayout {

    private FrameLayout mGroupView;
    private TextView mGroupNameText;

    private boolean isButtle = false;

    public TabGroupTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_camera_filter_group_item,
                this, true);

        mGroupView = (FrameLayout) findViewById(R.id.group_item_view);
        mGroupNameText = (TextView) findViewById(R.id.group_item_text);
    }

    public void setGroupName(String groupName) {
        // Clears View selection before the new name is shown.
        setSelected(false);

        mGroupNameText.setText(groupName);

    }

    /**
     * Widens the reported hit rectangle by 30 px on every side; a 100×40 view becomes 160×100.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);

        if (outRect != null) {

            int dh = 30;
            int dv = 30;

            outRect.top -= dv;
            outRect.bottom += dv;
            outRect.left -= dh;
            outRect.right += dh;
        }

    }

    public String getGroupName() {
        return mGroupNameText.getText().toString();

    }

    /**
     * True hides the whole group frame, including the name text inside it; false shows it again.
     */
    public void setIsBattle(boolean isBattle) {
        isButtle = isBattle;

        if (isButtle) {
            mGroupView.setVisibility(View.GONE);
        } else {
            mGroupView.setVisibility(View.VISIBLE);
        }

    }

    public boolean isBattle() {

        return isButtle;
    }

    /**
     * Both states use white text; only the size differs, 14 sp when selected and 12 sp otherwise.
     * View selection is not changed.
     */
    public void setIsSelected(boolean isSelected) {
        if (isSelected) {
            mGroupNameText.setTextColor(getResources().getColor(R.color.white));
            mGroupNameText.setTextSize(14);
        } else {
            mGroupNameText.setTextColor(getResources().getColor(R.color.white));
            mGroupNameText.setTextSize(12);

        }
    }

}
