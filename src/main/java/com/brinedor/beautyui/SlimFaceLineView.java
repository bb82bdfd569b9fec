package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/** Guide line of a drag, from its first to its second point. */
public class SlimFaceLineView extends View {
    public enum LineType { MAKEUP }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point first, second;

    public SlimFaceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public void setLineType(LineType type) {
    }

    public void setFirPt(Point p) {
        first = new Point(p);
        second = new Point(p);
        invalidate();
    }

    public void setSecPt(Point p) {
        second = new Point(p);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (first != null && second != null) {
            canvas.drawLine(first.x, first.y, second.x, second.y, paint);
        }
    }
}
