package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.filter.CameraTabGroup;
import com.brinedor.makeup.Dizzy.CrazyCrossDressDizzyActivity;
import com.brinedor.makeup.FotoMakeupAdvanceActivity;
import com.brinedor.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;
import com.calmedex.view.CamModeSelectedView;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import unnamed.BeautyEngine;

/**
 * GPU camera screen: the preview with a filter / beauty / makeup mode strip. A capture goes to
 * the beauty screen, the makeup editor (makeup mode), or, for a cross-dress look, to the look's
 * editor. The makeup editor reads whether it was started from the camera under fromCameraKey.
 */
public class ActivityCameraNew extends FullscreenActivity {
    public static final String fromCameraKey = "fromCamera";
    public static final String FROM_CAMERA_KEY = fromCameraKey;
    public static final String KEY_FROM_CAMERA = fromCameraKey;
    public static final String captureStateExtra = "captureState";
    public static final String KEY_CAPTURE_STATE = captureStateExtra;
    public static final String makeupExtra = "isMakeup";

    /** What a capture is for; the sticker camera takes photos for the sticker editor. */
    public enum EnumTakePhotoState {
        CAPTURE_NORMAL, CAPTURE_TIEZHI
    }

    private CameraGLSurfaceView cameraView;
    private CameraFilterScrollView filterView;
    private CameraTabGroup mode;

    public static void launch(Activity activity, int requestCode) {
        start(activity, ActivityCameraNew.class, false, requestCode);
    }

    public static void launchMakeup(Activity activity, boolean makeup, int requestCode) {
        start(activity, ActivityCameraNew.class, makeup, requestCode);
    }

    protected static void start(Activity activity, Class<?> camera, boolean makeup, int requestCode) {
        Intent intent = new Intent(activity, camera);
        intent.putExtra(makeupExtra, makeup);
        intent.putExtra(captureStateExtra, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_new);
        cameraView = (CameraGLSurfaceView) findViewById(R.id.camera_preview);
        filterView = (CameraFilterScrollView) findViewById(R.id.camera_filters);
        CamModeSelectedView modeView = (CamModeSelectedView) findViewById(R.id.camera_modes);
        modeView.setListener(new CamModeSelectedView.ModeListener() {
            @Override
            public void onTabSelected(CameraTabGroup t) {
                setMode(t);
            }
        });
        boolean makeup = getIntent().getBooleanExtra(makeupExtra, false);
        modeView.handleData(makeup ? 2 : 1);
        setMode(makeup ? CameraTabGroup.Makeup : CameraTabGroup.Beauty);
        if (getIntent().getBooleanExtra("isCrazy", false)) {
            modeView.setVisibility(View.GONE);
        }

        cameraView.setCameraCaptureCallBack(new CameraGLSurfaceView.b() {
            @Override
            public void a(byte[] jpeg) {
                onPhotoTaken(jpeg);
            }

            @Override
            public void a(boolean beforeCapture) {
            }
        });
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cameraView.getIsTakingPhoto()) {
                    cameraView.takePhoto();
                }
            }
        });
    }

    private void setMode(CameraTabGroup mode) {
        this.mode = mode;
        filterView.setVisibility(mode == CameraTabGroup.Filter ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.setIsTakingPhoto(false);
        cameraView.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.releaseCamera();
    }

    /** The photo goes through BeautyEngine to the next screen, which reads it as source 1 / camera. */
    private void onPhotoTaken(byte[] jpeg) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (photo == null) {
            cameraView.setIsTakingPhoto(false);
            return;
        }
        BeautyEngine.getInstance().setCameraBitmap(photo);
        Intent intent = new Intent();
        if (getIntent().getBooleanExtra("isCrazy", false)) {
            // the cross-dress editors read the look under these names
            BeautyEngine.getInstance().setSourceBitmap(photo, null, false, null);
            intent.setClass(this, getIntent().getBooleanExtra("isDizzy", false)
                    ? CrazyCrossDressDizzyActivity.class : MCrazyCrossBeautyActivity.class);
            intent.putExtra("selectCrazyCrossName", getIntent().getStringExtra("CrazyCrossName"));
            intent.putExtra("selectCrazyCrossGroupName", getIntent().getStringExtra("CrazyCrossGroupName"));
            intent.putExtra(FotoMakeupAdvanceActivity.sourceExtraKey, 1);
        } else if (mode == CameraTabGroup.Makeup) {
            intent.setClass(this, FotoMakeupAdvanceActivity.class);
            intent.putExtra(FotoMakeupAdvanceActivity.sourceExtraKey, 1);
        } else {
            intent.setClass(this, MNewFotoBeautyActivity.class);
            intent.putExtra(MNewFotoBeautyActivity.whereFromKey, "camera");
        }
        intent.putExtra(fromCameraKey, true);
        startActivity(intent);
        finish();
    }
}
