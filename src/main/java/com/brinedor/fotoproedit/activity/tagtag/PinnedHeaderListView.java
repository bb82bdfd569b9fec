/*
 * Draws a header view that is not one of the list's rows over the top of the list. onMeasure and
 * onLayout size and place the header by hand after the rows. Each layout calls controlPinnedHeader
 * with the first visible position, which asks the adapter how to show and fill the header.
 * dispatchDraw then paints it after the rows.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header of the section at its top drawn over the rows; the next section's
 * header pushes it up. The adapter says per row whether the header shows (state 1), is pushed
 * (state 2) or is gone (state 0), and fills it.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View header;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeader(View view) {
        header = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // setPinnedHeader never adds the header as a child, so nothing else measures it; the
            // list's own specs are reused for it here.
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
            headerWidth = header.getMeasuredWidth();
            headerHeight = header.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, headerWidth, headerHeight);
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    public void controlPinnedHeader(int position) {
        ListAdapter adapter = getAdapter();
        if (header == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        // A state other than 0, 1 or 2 leaves headerVisible as it was, though the list is still
        // invalidated.
        switch (pinned.getPinnedHeaderState(position)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                pinned.configurePinnedHeader(header, position, 255);
                header.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
            case 2:
                View first = getChildAt(0);
                int bottom = first != null ? first.getBottom() : headerHeight;
                // Slides the header up so its bottom meets the first row's bottom. With a header
                // 40 high and a first row ending at 25, y is -15 and the header spans -15..25;
                // once that bottom is at least 40, y is 0. With no child, bottom equals the
                // header's height, so y is 0.
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                pinned.configurePinnedHeader(header, position, 255);
                header.layout(0, y, headerWidth, headerHeight + y);
                headerVisible = true;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after super.dispatchDraw so the header covers the rows beneath it.
            drawChild(canvas, header, getDrawingTime());
        }
    }
}
