/*
 * Hosts the sticker camera screen: the static launchers start it for a result with a capture
 * state, an optional sticker resource id and an ad-mode flag in the intent extras, and onCreate
 * reads those extras to choose between the empty photo-preview path and installing a
 * VideoStickerFragment in the selfie container. Camera events arrive through the callback methods
 * the class implements, and most of them are forwarded to whichever VideoStickerFragment sits in
 * that container, looked up by id each time rather than held in a field. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy pushes sticker selections to the fragments.
 * cameraView must be supplied through setCameraView before the callbacks that dereference it run.
 */
package com.brinedor.tiezhicam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.sketch.activity.TTieZhiActivity;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.CameraContract;
import unnamed.CameraHandler;
import unnamed.CameraFragmentListener;
import unnamed.CameraOrientationHelper;
import unnamed.StickerBroadcast;

public class StickerActivityCameraNew extends FullscreenActivity implements CameraFragmentListener, CameraGLSurfaceView.c, CameraHandler.Callback, CameraContract.Host {
    public enum SELECT_CAM_PHOTO_USE {
        SELF_CAPTURE,
        STICKER_SWIPEFACE,
    }

    /**
     * Read only by onActivityResult: when it is STICKER_SWIPEFACE, result 1243 is forwarded to the
     * sticker fragments; when it is SELF_CAPTURE or still null, the result is dropped.
     */
    public SELECT_CAM_PHOTO_USE photoUse;
    CameraHandler handler;
    CameraContract.Presenter cameraPresenter;

    private CameraGLSurfaceView cameraView;

    private AlertDialog hintDialog;

    /**
     * Extra key for the requested sticker resource id. It is assigned in the static initializer,
     * so it is set before any launcher or onCreate reads it.
     */
    public static String selectResIdKey;
    private int pendingResId = 0;

    private Uri outputUri;

    BroadcastReceiver stickerReceiver;

    private int displayOrientation = 0;
    private int screenWidth;
    private int screenHeight;
    private boolean isRecordingLocked = false;
    /**
     * Last surface size reported to onPreviewSizeChanged, which g() hands back to cameraView; both
     * stay 0 until the first report.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;

    static {
        // Loads the native engine once, when the class is initialised. Any failure, including a
        // missing library, is only printed, so the activity class still loads.
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        selectResIdKey = "SELECT_RESID";
    }

    /**
     * Starts the screen in video-sticker state with no resource id, so onCreate keeps resID at -1
     * and ad mode false.
     */
    public static void launchVideoSticker(Activity mactivity, int requestCode) {
        Intent intent = new Intent(mactivity, StickerActivityCameraNew.class);
        intent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_VIDEOSTICKER);
        mactivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as launchVideoSticker but also puts a sticker resource id under selectResIdKey. Ad mode
     * stays false because the flag extra is absent.
     */
    public static void launchVideoStickerWithResId(Activity mactivity, int reqestID, int requestCode) {
        Intent intent = new Intent(mactivity, StickerActivityCameraNew.class);
        intent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_VIDEOSTICKER);
        intent.putExtra(selectResIdKey, reqestID);
        mactivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the ad-mode flag as well. When ismode is true, onCreate builds the fragment with
     * createFragmentWithSticker instead of createFragment.
     */
    public static void launchVideoStickerAdMode(Activity mactivity, int resourceid, int requestCode, boolean ismode) {
        Intent adintent = new Intent(mactivity, StickerActivityCameraNew.class);
        adintent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_VIDEOSTICKER);
        adintent.putExtra("VIDEOSTICKERISADMODEL", ismode);
        adintent.putExtra(selectResIdKey, resourceid);
        mactivity.startActivityForResult(adintent, requestCode);
    }

    @Override
    protected void onPause() {
        Log.e("ActivityCameraNew", "onPause -- releasing camera");

        this.isCameraRunning = false;

        super.onPause();
        Log.e("ActivityCameraNew", "onPause complete");
    }

    private void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Stores the preview view and registers this activity as its operate callback. If this has not
     * happened by onResume, the activity finishes. onSwitchCamera, d(), g() and onVideoSaved use
     * cameraView directly and expect it to be set.
     */
    public void setCameraView(CameraGLSurfaceView slk_cameraView) {
        this.cameraView = slk_cameraView;

        cameraView.setCameraOperateCallBack(this);
    }

    private boolean startFromShortcut = false;

    private boolean isCameraRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls stay ahead of
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videosticker_activity_camera_new_main);

        initScreenSize();

        // Handler and presenter exist before addStickerFragment runs, because both are passed into
        // the fragment factories.
        handler = new CameraHandler(this);
        cameraPresenter = new CameraContract.Presenter(this);

        // Video-sticker state is the default when there are no extras or no capture_state extra.
        // resID -1 means no sticker was requested.
        CameraGLSurfaceView.EnumCameraCaptureState state = CameraGLSurfaceView.EnumCameraCaptureState.STATE_VIDEOSTICKER;

        boolean isADMode = false;
        int resID = -1;
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            if (extraBundle.get("capture_state") != null) {
                // The enum travels as a Serializable extra, so it is read with get() and cast
                // back.
                state = (CameraGLSurfaceView.EnumCameraCaptureState) extraBundle.get("capture_state");
            }

            // Presence is checked with get() first because getInt returns 0 for a missing key,
            // which would overwrite the -1 default.
            if (extraBundle.get(selectResIdKey) != null) {
                resID = extraBundle.getInt(selectResIdKey);
            }

            startFromShortcut = extraBundle.getBoolean("StartCameraFromShortCut", false);

            if (startFromShortcut) {
                FlurryAgent.logEvent("camera_start_from_shortcut");
            }

            // A caller-supplied output Uri under the standard capture extra is only stored and
            // counted as an analytics event.
            outputUri = extraBundle.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (outputUri != null) {
                FlurryAgent.logEvent("camera_start_from_three");
            }

            isADMode = extraBundle.getBoolean("VIDEOSTICKERISADMODEL", false);
        }

        // Only the two photo states take the preview path, whose method body is empty. Every other
        // state, including the default, installs the sticker fragment.
        if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO ||
                state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            prepareCameraPreview();
        } else {
            addStickerFragment(resID, isADMode);
        }

        // Registered once per create and unregistered in onDestroy, which keeps the
        // register/unregister pair balanced across recreation.
        registerStickerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stickerReceiver);
    }

    private void prepareCameraPreview() {
    }

    /**
     * A fragment is always built, but it is installed only when the container does not already
     * hold a VideoStickerFragment. After recreation, the restored fragment is kept and the new one
     * is discarded. commitAllowingStateLoss lets the replace run even after state has been saved.
     */
    private void addStickerFragment(int reqresID, boolean isadmode) {
        VideoStickerFragment videoStickerFragment = null;

        if (isadmode) {
            videoStickerFragment = VideoStickerFragment.createFragmentWithSticker(handler, cameraPresenter, reqresID, true);
        } else {
            videoStickerFragment = VideoStickerFragment.createFragment(handler, cameraPresenter, reqresID);
        }

        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.selfie_layout_contrainer);

        if (fragment instanceof VideoStickerFragment == false) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.selfie_layout_contrainer, videoStickerFragment).
                    commitAllowingStateLoss();
        }
    }

    /**
     * Once cameraView is set, every key code is offered to the fragment's handleVolumeKey. The
     * superclass still gets the key afterwards, so it is not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraView == null) {
            // Do not accept keycode at this point
        } else {
            Fragment fragment;
            fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
            if (fragment instanceof VideoStickerFragment) {
                ((VideoStickerFragment) fragment).handleVolumeKey(keyCode);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("CameraActivity", "onResume");
        // entercamera is raised in both onStart and onResume and lowered in onStop, so it follows
        // whether this screen is visible.
        FotoAdFactory.entercamera = true;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window brightness is fixed at 70% of full while this screen is shown.
        params.screenBrightness = 0.7f;
        getWindow().setAttributes(params);

        FlurryAgent.onPageView();

        // An activity that has no camera view attached by resume time closes itself.
        if (cameraView == null) {
            finish();
        }
    }

    @Override
    public void onFocusTapped() {
        // Without an open camera, the screen closes instead of focusing.
        if (cameraView.getCamera() == null) {
            finish();
        } else {
            try {
                // Each focus pass is cancelled as soon as it reports back, whether or not it
                // succeeded, so focus is not held. Errors while cancelling are swallowed.
                cameraView.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
                        try {
                            cameraView.getCamera().cancelAutoFocus();
                        } catch (Throwable e) {
                        }
                    }
                });
            } catch (Exception e) {
                // If starting autofocus throws, the error is printed and reported, and a cancel is
                // still attempted.
                e.printStackTrace();
                Crashlytics.logException(e);
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
                try {
                    cameraView.getCamera().cancelAutoFocus();
                } catch (Throwable t) {
                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1243 is handled. The result is passed to every VideoStickerFragment
        // the manager lists, not just the one in the container.
        switch (requestCode) {
            case 1243: {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (this.photoUse == SELECT_CAM_PHOTO_USE.SELF_CAPTURE) {

                    } else {
                        if (this.photoUse == SELECT_CAM_PHOTO_USE.STICKER_SWIPEFACE) {
                            for (Fragment fragment : fragments) {
                                if (fragment instanceof VideoStickerFragment) {
                                    fragment.onActivityResult(requestCode, resultCode, data);
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("CameraActivity", "onStart");
        // The analytics session opened here is closed in onStop, pairing the two lifecycle calls.
        FotoAdFactory.entercamera = true;
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        ApplicationState.checkAppStateAfterOnStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("CameraActivity", "onStop");
        FotoAdFactory.entercamera = false;
        FlurryAgent.onEndSession(this);

        ApplicationState.checkAppStateAfterOnStop(this);
    }

    @Override
    public void c() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The camera is released first, on the calling thread. The hint dialog is then built on the UI
     * thread, where dialogs must be created. showHintDialog keeps repeated calls to a single
     * dialog.
     */
    @Override
    public void a(String camType, Exception ex) {
        if (cameraView != null) {
            cameraView.releaseCamera();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHintDialog();
            }
        });
    }

    /**
     * The fragment work is posted to the UI thread, but the switching flag is cleared directly on
     * the calling thread. The flag can therefore be reset before the posted hide-and-refresh runs.
     */
    @Override
    public void d() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
                if (fragment instanceof VideoStickerFragment) {
                    ((VideoStickerFragment) fragment).setSwitchCamVisibility(View.GONE);
                    ((VideoStickerFragment) fragment).refreshFlashMode();
                }

            }
        });
        cameraView.setIsSwitchCamera(false);
    }

    /**
     * The count is logged as a string parameter, so 24 is sent as "24". The current sticker
     * fragment is then told the camera is ready, on the calling thread rather than through
     * runOnUiThread.
     */
    @Override
    public void a(int preview_FPS_count) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FPS Count", "" + preview_FPS_count);

        FlurryAgent.logEvent("camera_fps_count", params);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (fragment instanceof VideoStickerFragment) {
            ((VideoStickerFragment) fragment).onCameraReady();
        }
    }

    public void switchCamera() {
        if (cameraView != null) {
            cameraView.switchCamera();
        }
    }

    @Override
    public void onSwitchCamera() {

        // The orientation is computed for the facing the camera is about to take, the negation of
        // isFrontFacing, and set before the switch. The taking-photo flag is then cleared.
        cameraView.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(this, !cameraView.isFrontFacing()));
        switchCamera();
        cameraView.setIsTakingPhoto(false);
    }

    @Override
    public void onPhotoCaptured(ActivityCameraNew.EnumTakePhotoState takePhotoState, String imageUri, float scalexWithWidth, String imagepath, boolean isFrontCam, boolean isCaptureWithFilter, int reqCode) {
        // Opens the sticker editor on the saved file path. Only when the capture used a filter
        // does the FILTERNAME extra carry imageUri, together with the front-camera flag.
        Intent intent = new Intent(this, TTieZhiActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", imagepath);
        if (isCaptureWithFilter) {
            intent.putExtra("FILTERNAME", imageUri);
            intent.putExtra("ISFRONTFACING", isFrontCam);
        }

        startActivity(intent);
    }

    @Override
    public void onVideoSaved(String filepath) {
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", filepath);
        // Preview height goes to video_width and preview width to video_height. For example, a
        // preview of 1280 wide by 720 high is passed on as 720 by 1280.
        bundle.putInt("video_width", cameraView.getPreviewHeight());
        bundle.putInt("video_height", cameraView.getPreviewWidth());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPreviewSizeChanged(int _surfaceWidth, int _surfaceHeight) {
        // Stores the size for g() to pass back to cameraView, then sends message code 2 to the
        // camera handler. How that code is handled is up to CameraHandler.
        surfaceWidth = _surfaceWidth;
        surfaceHeight = _surfaceHeight;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2));
        }

    }

    @Override
    public void f() {

    }

    @Override
    public void onPhotoSaved(String picpath) {
        // Opens the player screen with only the picture path, under a different extra key from the
        // one onVideoSaved uses.
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("capturephotopath", picpath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void g() {
        // Gives cameraView the size last stored by onPreviewSizeChanged, or 0 by 0 if none has
        // arrived yet.
        cameraView.setSurfaceContainerSize(surfaceWidth, surfaceHeight);
    }

    @Override
    public void a(boolean isRestart) {
        // Passes isRestart to the current sticker fragment's finishRecording. Nothing happens when
        // the container holds another fragment or none.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (fragment instanceof VideoStickerFragment) {
            ((VideoStickerFragment) fragment).finishRecording(isRestart);
        }
    }

    @Override
    public void h() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showHintDialog() {
        // Only one hint dialog at a time. The sure button clears the reference, so a later call
        // builds a new one. Cancelling by back or an outside touch clears it as well.
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(this).create();
            hintDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            hintDialog.setCanceledOnTouchOutside(true);
            hintDialog.setCancelable(true);
            hintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hintDialog = null;
                }
            });
            hintDialog.show();

            // The custom layout is installed after show(), because an AlertDialog sets up its own
            // content when first shown and would replace a view set earlier.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.hint_dialog_view, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            hintDialog.setContentView(view, params);

            Button sureBtn = (Button) view.findViewById(R.id.surebutton);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                    hintDialog = null;
                }
            });
        }

    }

    public void registerStickerReceiver() {
        // Each broadcast carries a resource id (0 when absent) and an ad-mode flag (false when
        // absent). Both are passed to updateStickerById on every VideoStickerFragment the manager
        // lists.
        IntentFilter filter = new IntentFilter(StickerBroadcast.ACTION);

        BroadcastReceiver receiver;
        // The instance is also kept in stickerReceiver so that onDestroy unregisters the same
        // object.
        this.stickerReceiver = receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The action is checked again, ignoring case, on top of the filter match.
                if (intent.getAction().equalsIgnoreCase(StickerBroadcast.ACTION)) {
                    int groupresID = intent.getIntExtra(StickerBroadcast.EXTRA_RES_ID, 0);
                    boolean isadmode = intent.getBooleanExtra(StickerBroadcast.EXTRA_AD_MODE, false);
                    Log.e("ActivityCameraNew", "VIDEOSTICKER get data");
                    FragmentManager fragmentManager = StickerActivityCameraNew.this.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        List<Fragment> fragments = fragmentManager.getFragments();
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof VideoStickerFragment) {
                                ((VideoStickerFragment) fragment).updateStickerById(groupresID, isadmode);
                            }
                        }
                    }
                }
            }
        };

        this.registerReceiver(receiver, filter);
    }
}
