package jp.co.cyberagent.android.gpuimage.camera.export;

// Stand-in for the GPUImage fork's camera view (a native-backed GL SurfaceView with the camera
// device behind it), which can't be had here. It is a plain View that shows one frame of a
// stand-in camera (a drawn test scene) and opens android.hardware.Camera where the host gives one
// (Robolectric's ShadowCamera). takePhoto hands back a JPEG of that frame.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CameraGLSurfaceView extends View {
    public enum EnumCameraCaptureState {
        STATE_VIDEOSTICKER, STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_four2three
    }

    /** Capture callback: a(boolean) runs before a photo is taken, a(byte[]) gets its JPEG. */
    public interface b {
        void a(byte[] jpeg);

        void a(boolean beforeCapture);
    }

    /** Camera operation callback of the hosting activity. */
    public interface c {
        void a(int previewFpsCount);

        void a(String camType, Exception ex);

        void a(boolean isRestart);

        void c();

        void d();

        void f();

        void g();

        void h();
    }

    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    protected c operateCallback;
    protected b captureCallback;
    private Camera camera;
    private boolean frontFacing = true;
    private boolean takingPhoto;
    protected boolean previewRunning;
    private int displayOrientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraOperateCallBack(c callback) {
        this.operateCallback = callback;
    }

    public void setCameraCaptureCallBack(b callback) {
        this.captureCallback = callback;
    }

    public Camera getCamera() {
        return camera;
    }

    protected void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open(frontFacing ? 1 : 0);
        } catch (Throwable e) {
            camera = null;
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewRunning = false;
    }

    public void startPreview() {
        openCamera();
        previewRunning = true;
        invalidate();
    }

    public void stopPreview() {
        previewRunning = false;
    }

    public void setIsSwitchCamera(boolean switching) {
    }

    public void switchCamera() {
        releaseCamera();
        frontFacing = !frontFacing;
        startPreview();
    }

    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public int getPreviewWidth() {
        return PREVIEW_WIDTH;
    }

    public int getPreviewHeight() {
        return PREVIEW_HEIGHT;
    }

    public void setSurfaceContainerSize(int width, int height) {
    }

    /** The stand-in camera's current frame: a sky, a ground and a face-like disc. */
    public Bitmap grabFrame() {
        Bitmap frame = Bitmap.createBitmap(PREVIEW_HEIGHT, PREVIEW_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(frontFacing ? Color.rgb(90, 150, 220) : Color.rgb(70, 120, 70));
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawCircle(PREVIEW_HEIGHT / 2f, PREVIEW_WIDTH / 2f, PREVIEW_HEIGHT / 4f, paint);
        drawOverlay(canvas);
        return frame;
    }

    /** Hook for subclasses that draw on the frame (the sticker view draws its sticker). */
    protected void drawOverlay(Canvas canvas) {
    }

    public void takePhoto() {
        takingPhoto = true;
        if (captureCallback != null) {
            captureCallback.a(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            grabFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
            captureCallback.a(out.toByteArray());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.drawBitmap(grabFrame(), null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public ArrayList<String> getFlashLightList() {
        ArrayList<String> modes = new ArrayList<String>();
        if (!frontFacing) {
            modes.add("auto");
            modes.add("off");
            modes.add("on");
        }
        return modes;
    }

    public void setCameraFlashlight(String mode) {
    }
}
