/*
 * Keeps its own copy of the rectangles to outline and draws each one with the same dashed white
 * stroke. Each call to setTargetRects replaces the set and redraws it. Rectangles are drawn as
 * given, in this view's coordinates.
 */
package com.obrora.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Hint shown over a poster: a dashed outline around each editable text. */
public class TDecorateInfosLayerTextHelpView extends View {
    private final List<Rect> targets = new ArrayList<Rect>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TDecorateInfosLayerTextHelpView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke width is 2 dp converted with the screen density, so it is 6 px on a density-3
        // screen.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // The dash pattern is 8 px drawn and 6 px of gap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public void setTargetRects(List<Rect> rects) {
        targets.clear();
        // A null list only clears the outlines.
        if (rects != null) {
            targets.addAll(rects);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Rect rect : targets) {
            canvas.drawRect(rect, paint);
        }
    }
}
