/*
 * Shows a filtered image by drawing on the View's canvas, not through the surface. Setters pass
 * the source, filter name and opacity to ImageRender and invalidate; onDraw has the
 * BackgroundRenderer paint the result found under the renderer's result key. processImage queues
 * filtering on the renderer and posts the output to a Handler. getHolder returns a wrapper with
 * its own callback list, driven by view events: the first size after creation or attach sends
 * surfaceCreated then surfaceChanged, later sizes send only surfaceChanged, and detaching sends
 * surfaceDestroyed and re-arms surfaceCreated.
 */
package com.calmedex.imagerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BackgroundRenderer;
import unnamed.ImageRender;

/**
 * Filter preview surface. The GL renderer is replaced by ImageRender, which filters on the CPU;
 * a BackgroundRenderer draws the filtered bitmap stretched over the view. Surface callbacks registered
 * through getHolder() are told once the view has a size, and when it leaves the window.
 */
public class ImageGLSurfaceView extends SurfaceView {
    private final ImageRender mRender;
    /**
     * Callbacks added through the wrapper holder land here and never reach the real surface
     * holder.
     */
    private final List<SurfaceHolder.Callback> mCallbacks = new ArrayList<SurfaceHolder.Callback>();
    private SurfaceHolder mHolder;
    private final BackgroundRenderer mBackgroundRenderer;
    /**
     * Whether surfaceCreated has been sent since the last detach.
     */
    private boolean mSurfaceCreated;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRender = new ImageRender(context);
        mBackgroundRenderer = new BackgroundRenderer(Collections.singletonList(mRender.getResultKey()));
        // SurfaceView skips onDraw by default; clearing this flag makes onDraw run, which is the
        // only place the image is drawn.
        setWillNotDraw(false);
    }

    public ImageRender getRender() {
        return mRender;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        mRender.setSourceBitmap(bitmap);
        invalidate();
    }

    public void setFilterName(String filterName) {
        mRender.setFilterName(filterName);
        invalidate();
    }

    /**
     * Filters a copy of bitmap on the render thread, in the order asked; msg.obj holds the new
     * bitmap.
     */
    public void processImage(final Bitmap bitmap, final String filterName, final Handler handler) {
        mRender.queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap result = mRender.processImage(bitmap, filterName);
                if (handler != null) {
                    // The message has what = 0; with a null handler the result is dropped.
                    handler.sendMessage(handler.obtainMessage(0, result));
                }
            }
        });
    }

    public void fastProcessImage(Bitmap bitmap, String filterName, Handler handler) {
        // Runs the same queued path as processImage.
        processImage(bitmap, filterName, handler);
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * No render thread to pause or resume, so both calls do nothing.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBackgroundRenderer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer gets the view size so the bitmap is stretched to fill the whole view.
        mBackgroundRenderer.setWidth(w);
        mBackgroundRenderer.setHeight(h);
        // Posted, so callbacks run after the current layout pass rather than inside onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                // The flag is read and set when the post runs, so two size changes before the
                // first run give surfaceCreated plus surfaceChanged, then only surfaceChanged.
                final boolean created = mSurfaceCreated;
                mSurfaceCreated = true;
                // Iterates a copy, so a callback can add or remove callbacks during the loop
                // without a ConcurrentModificationException.
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(mCallbacks)) {
                    if (!created) {
                        callback.surfaceCreated(getHolder());
                    }
                    callback.surfaceChanged(getHolder(), PixelFormat.RGBA_8888, w, h);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int w = getWidth();
        final int h = getHeight();
        if (w > 0 && h > 0) {
            // A reattached view keeps its old size, so onSizeChanged would not fire; replaying it
            // sends surfaceCreated again.
            onSizeChanged(w, h, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before notifying, so the next attach or size change sends surfaceCreated again.
        mSurfaceCreated = false;
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(mCallbacks)) {
            callback.surfaceDestroyed(getHolder());
        }
        super.onDetachedFromWindow();
    }

    @Override
    public SurfaceHolder getHolder() {
        // Built once and reused, so callbacks added through any getHolder call share one list.
        if (mHolder == null) {
            final SurfaceHolder base = super.getHolder();
            mHolder = new SurfaceHolder() {
                public void addCallback(Callback callback) {
                    // Adding the same callback twice keeps one entry.
                    if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
                }
                public void removeCallback(Callback callback) {
                    mCallbacks.remove(callback);
                }
                public boolean isCreating() {
                    return false;
                }
                public void setType(int type) {
                }
                public void setFixedSize(int width, int height) {
                    base.setFixedSize(width, height);
                }
                public void setSizeFromLayout() {
                    base.setSizeFromLayout();
                }
                public void setFormat(int format) {
                    base.setFormat(format);
                }
                public void setKeepScreenOn(boolean screenOn) {
                    base.setKeepScreenOn(screenOn);
                }
                // Both lockCanvas forms return null, so callers cannot draw on the surface; all
                // drawing goes through onDraw.
                public Canvas lockCanvas() {
                    return null;
                }
                public Canvas lockCanvas(Rect dirty) {
                    return null;
                }
                public void unlockCanvasAndPost(Canvas canvas) {
                }
                // The frame is the view's current size, not a surface buffer size.
                public Rect getSurfaceFrame() {
                    return new Rect(0, 0, getWidth(), getHeight());
                }
                public Surface getSurface() {
                    return base.getSurface();
                }
            };
        }
        return mHolder;
    }

    public void setOpacity(float opacity) {
        mRender.setOpacity(opacity);
        invalidate();
    }

    /** Light filters are named filters of the same renderer. */
    public void setLightFilterName(String filterName) {
        setFilterName(filterName);
    }
}
