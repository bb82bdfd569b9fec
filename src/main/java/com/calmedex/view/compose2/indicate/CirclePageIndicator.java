/*
 * Draws one dot per page of the attached ViewPager's adapter: the current page's dot is filled
 * blue and the others are outlined grey. As a page-change listener, it redraws only when a page is
 * selected. Scroll callbacks are empty, so the filled dot jumps instead of sliding. After the
 * adapter's count changes, callers must call notifyDataSetChanged to redraw.
 */
package com.calmedex.view.compose2.indicate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of a pager, the current page's dot filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private boolean centered;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detach from the previous pager so it stops redrawing this view. viewPager must not be
        // null, because the listener is added to it directly.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // No pager, no adapter, or a single page draws nothing.
        if (count < 2) {
            return;
        }
        // The dot size follows the view height. With a height of 40, the radius is 10 and the
        // centres are 30 apart.
        float radius = getHeight() / 4f, gap = radius * 3;
        // Centred example: with a width of 200 and 3 dots, start is (200 - 60) / 2 = 70, so the
        // centres are 70, 100 and 130. When not centred, the first centre sits one diameter from
        // the left edge.
        float start = centered ? (getWidth() - (count - 1) * gap) / 2 : radius * 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == pager.getCurrentItem() ? 0xff007aff : Color.GRAY);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
