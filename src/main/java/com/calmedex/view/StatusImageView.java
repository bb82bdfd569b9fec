/*
 * Draws the image as usual, then draws a frame in pip_selected_frame on top of it while the view
 * is in the selected state.
 */
package com.calmedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmedex.activity.R;

/**
 * Thumbnail that draws a frame around itself while selected.
 */
public class StatusImageView extends ImageView {
    private final Paint mFramePaint = new Paint();

    public StatusImageView(Context context) {
        this(context, null);
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(getResources().getColor(R.color.pip_selected_frame));
        // The stroke is 3 dp in pixels, e.g. 6 px at density 2.
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIsSelected(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // A stroke is centred on the rect's edge, so moving the rect in by half the width
            // keeps the whole frame inside the view; with a 6 px stroke the rect runs from 3 to
            // width minus 3.
            float inset = mFramePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
        }
    }
}
