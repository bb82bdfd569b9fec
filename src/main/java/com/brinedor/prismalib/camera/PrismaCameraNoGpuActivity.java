/*
 * Runs a camera preview with a shutter button and an album button, then passes the chosen photo
 * on. A capture arrives as JPEG bytes, is written to a cache file and opens PrismaHandleActivity
 * with source type 0. An album pick opens it with type 1 and the picked uri. Both paths set
 * directShareExtra, so the next screen shares its result rather than returning it, and both pass
 * on the style id this activity was started with.
 */
package com.brinedor.prismalib.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

/**
 * Art-style camera: take a photo or pick one from the album; either goes to PrismaHandleActivity
 * with the style id the camera was started with.
 */
public class PrismaCameraNoGpuActivity extends FullscreenActivity {
    private static final int PICK_REQUEST = 3021;
    private CameraGLSurfaceView cameraView;
    private int sourceId;

    public static void launch(Activity activity, int requestCode) {
        launchWithSource(activity, requestCode, null);
    }

    /**
     * A null or empty sourceId becomes -1, which PrismaHandleActivity treats as no preselected
     * style. A non-numeric one makes parseInt throw NumberFormatException here, before any
     * activity starts.
     */
    public static void launchWithSource(Activity activity, int requestCode, String sourceId) {
        Intent intent = new Intent(activity, PrismaCameraNoGpuActivity.class);
        int id = -1;
        if (sourceId != null && !sourceId.isEmpty()) {
            id = Integer.parseInt(sourceId);
        }
        intent.putExtra(PrismaHandleActivity.sourceIdExtra, id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prisma_camera);
        sourceId = getIntent().getIntExtra(PrismaHandleActivity.sourceIdExtra, -1);
        cameraView = (CameraGLSurfaceView) findViewById(R.id.camera_preview);
        // The byte-array overload hands the captured bytes to onPhotoTaken; the boolean overload
        // does nothing here.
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
                cameraView.takePhoto();
            }
        });
        findViewById(R.id.prisma_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_REQUEST);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with releaseCamera in onPause, so each resume starts the preview again after it
        // was released.
        cameraView.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.releaseCamera();
    }

    private void onPhotoTaken(byte[] jpeg) {
        // Each capture overwrites the same cache file.
        File file = new File(getCacheDir(), "prisma_capture.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        openHandle(Uri.fromFile(file), 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results are ignored.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            openHandle(data.getData(), 1, false);
        }
    }

    /**
     * Here sourceType is 0 for the camera and 1 for the album, and sourceId is the style id read
     * in onCreate.
     */
    private void openHandle(Uri uri, int sourceType, boolean fromCamera) {
        Intent intent = new Intent(this, PrismaHandleActivity.class);
        intent.putExtra(PrismaHandleActivity.sourceTypeExtra, sourceType);
        intent.putExtra(PrismaHandleActivity.directShareExtra, true);
        intent.putExtra(PrismaHandleActivity.fromCameraExtra, fromCamera);
        intent.putExtra(PrismaHandleActivity.imageUriExtra, uri.toString());
        intent.putExtra(PrismaHandleActivity.sourceIdExtra, sourceId);
        startActivity(intent);
    }
}
