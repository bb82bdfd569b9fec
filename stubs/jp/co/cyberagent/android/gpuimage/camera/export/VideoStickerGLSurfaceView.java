/*
 * Unlike GLSurfaceView, whose queueEvent runs work on its own render thread, this stub posts every
 * event to the main looper, so queued work runs later on the UI thread and shares that thread with
 * drawing and with the 66 ms ticker that hands frames to an attached encoder.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

// Stand-in for the GPUImage fork's sticker camera view (GL renderer with face tracking), which
// can't be had here. It draws the current sticker's image over the stand-in camera frame, hands
// frames to an attached video encoder every 66 ms, and reports as the fork's view does: the
// sticker is applied, a "photo" render gives the frame bitmap, and detaching the encoder ends the
// recording (operate callback a(false)). Filters are only remembered.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;
import unnamed.RenderEvent;
import unnamed.StickerConfig;
import unnamed.StickerEvent;

public class VideoStickerGLSurfaceView extends CameraGLSurfaceView {
    public int mVideoWidth = PREVIEW_HEIGHT;
    public int mVideoHeight = PREVIEW_WIDTH;

    private final BaseVideoRender render = new BaseVideoRender();
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_VIDEOSTICKER;
    private StickerEvent.Listener stickerListener;
    private RenderEvent.Listener renderListener;
    private StickerConfig sticker;
    private Bitmap stickerBitmap;
    private int filterType;
    private float filterLevel;
    private boolean useVideoSticker = true;
    private boolean paused;

    public VideoStickerGLSurfaceView(Context context) {
        super(context);
    }

    public VideoStickerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCapturePhoto(boolean capture) {
        if (capture && renderListener != null) {
            renderListener.onBitmapRendered(grabFrame());
        }
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        this.captureState = state;
    }

    public void setFaceEffectMode(BaseVideoRender.Face_Effect_Mode mode) {
    }

    public void setUseAutoFocus(boolean use) {
    }

    public void setAutoFocusCallBack(Camera.AutoFocusMoveCallback callback) {
    }

    public boolean getSupportAutoFocus() {
        return false;
    }

    public void setStickerCallBack(StickerEvent.Listener listener) {
        this.stickerListener = listener;
    }

    public void setRenderCallBack(RenderEvent.Listener listener) {
        this.renderListener = listener;
    }

    public void setWaterMarkPath(String assetPath) {
    }

    public StickerConfig getCurVideoStickerInfo() {
        return sticker;
    }

    public void setCurVideoStickerInfo(StickerConfig config, HashMap<String, MediaPlayer> sounds, boolean play) {
        this.sticker = config;
        this.stickerBitmap = config != null && config.imagePath != null ? BitmapFactory.decodeFile(config.imagePath) : null;
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerApplied();
        }
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
    }

    public void initCameraPreviewSize(int width, int height) {
    }

    public void pauseAll() {
        paused = true;
        releaseCamera();
    }

    public void resumeAll() {
        paused = false;
    }

    public void setFilterType(int type) {
        this.filterType = type;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterLevel(float level) {
        this.filterLevel = level;
    }

    public void setUseVideoSticker(boolean use) {
        this.useVideoSticker = use;
    }

    public Object getRender() {
        return render;
    }

    /** Runs on the "GL thread" (posted); ends the recording when the encoder gets detached. */
    public void queueEvent(final Runnable event) {
        glThread.post(new Runnable() {
            public void run() {
                Object before = render.X;
                event.run();
                if (before != null && render.X == null) {
                    if (operateCallback != null) operateCallback.a(false);
                } else if (before == null && render.X != null) {
                    glThread.postDelayed(frameTick, 66);
                }
            }
        });
    }

    private final Runnable frameTick = new Runnable() {
        public void run() {
            Object encoder = render.X;
            if (encoder instanceof BaseVideoRender.FrameSink && !paused) {
                ((BaseVideoRender.FrameSink) encoder).onFrame(grabFrame());
                glThread.postDelayed(this, 66);
            }
        }
    };

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (useVideoSticker && stickerBitmap != null) {
            float w = canvas.getWidth() / 2f;
            float h = w * stickerBitmap.getHeight() / stickerBitmap.getWidth();
            float left = (canvas.getWidth() - w) / 2f;
            float top = canvas.getHeight() / 2f - h;
            canvas.drawBitmap(stickerBitmap, null, new RectF(left, top, left + w, top + h), null);
        }
    }
}
