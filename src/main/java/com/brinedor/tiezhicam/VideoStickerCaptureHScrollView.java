/*
 * Records the x position of each touch-down and, on release, compares the horizontal travel with a
 * quarter of the view's width to tell the listener which page was chosen.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** The two capture pages (video left, photo right); a swipe reports the page it goes to. */
public class VideoStickerCaptureHScrollView extends HorizontalScrollView {
    public interface PageListener {
        void onSwipeToPhoto();

        void onSwipeToVideo();
    }

    private PageListener listener;
    private float downX;

    public VideoStickerCaptureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float dx = ev.getX() - downX;
            // A left swipe beyond a quarter means photo: on a 1080-wide view, dx below -270.
            // Beyond +270 means video, and shorter moves report nothing.
            if (dx < -getWidth() / 4f) listener.onSwipeToPhoto();
            else if (dx > getWidth() / 4f) listener.onSwipeToVideo();
            return true;
        }
        // Every event is consumed without calling super, so the scroll view's own dragging does
        // not act on these touches.
        return true;
    }
}
