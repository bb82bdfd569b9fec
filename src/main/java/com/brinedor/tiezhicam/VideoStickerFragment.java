/*
 * Runs a camera screen that shows a live GL preview with face stickers and colour filters, records
 * video through an encoder, captures photos, and passes the saved results to the host activity's
 * listener. onCreateView finds the views, wires the listeners and sets up the camera view before
 * any sticker is applied. A sticker picked in the type and icon strips goes through applySticker,
 * which schedules prepareSticker on the UI thread. prepareSticker swaps the background music,
 * reloads the per-item sound players and pushes the sticker configuration to the camera view.
 * Recording goes through startContinuousRecord, startRecording and stopContinuousRecord, and only
 * finishRecording sets canStartRecord again so that a later startRecording can succeed. A
 * background microphone probe and a one-second record timer report back to the UI thread through
 * MessageHandler.
 */
package com.brinedor.tiezhicam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.CameraFilterScrollView;
import com.brinedor.global.SimpleDialogFragment;
import com.brinedor.music.ProduceMusicPlayManager;
import com.calmedex.activity.R;
import com.calmedex.activity.photoselector.SinglePhotoSelectorActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.VideoStickerGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;
import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

import unnamed.AppConstants2;
import unnamed.AudioEncodeRunnable;
import unnamed.AudioPlayTask;
import unnamed.BaseEncoder;
import unnamed.BeautyEngine;
import unnamed.BitmapProcessTask;
import unnamed.CameraFragmentListener;
import unnamed.CameraOrientationHelper;
import unnamed.DensityUtil;
import unnamed.DeviceUtils;
import unnamed.FileSaver;
import unnamed.FilterTypeMapper;
import unnamed.GeocoderFactory;
import unnamed.MediaDurationHelper;
import unnamed.PermissionDialogHelper;
import unnamed.PermissionManager;
import unnamed.PreferenceHelper;
import unnamed.ProcessingDialog;
import unnamed.RenderEvent;
import unnamed.StickerConfig;
import unnamed.StickerDownloadManager;
import unnamed.StickerEvent;
import unnamed.StickerGroup;
import unnamed.StickerTypeInfo;
import unnamed.StorageHelper;
import unnamed.VideoEncodeRunnable;
import unnamed.VideoEncoder;
import unnamed.WatermarkParam;

/**
 * The camera view calls a(byte[]) with photo bytes and a(boolean) around a capture once findViews
 * registers this object with setCameraCaptureCallBack. The other overrides answer the audio,
 * sticker and render listeners that initCameraController registers, and several of them are empty.
 */
public class VideoStickerFragment extends Fragment implements View.OnClickListener, AudioPlayTask.Listener,
        AudioEncodeRunnable.AudioEncodeRunListener, StickerEvent.Listener, RenderEvent.Listener,
        CameraGLSurfaceView.b {
    /**
     * Both fields are filled by readScreenSize from the default display and stay 0 if the fragment
     * had no activity at that moment.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Written by the layout listener with the size it gives the preview container; in the code
     * shown they are only logged.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private VideoStickerGLSurfaceView cameraView;

    private VideoTopContainer topContainer;
    private FrameLayout selfieVideoLayout;
    private FrameLayout selfiePhotoLayout;
    private VideoStickerCaptureButton captureButton;
    private Button takePhotoButton;
    private FrameLayout previewContainer;
    private ImageView focusView;

    private GestureDetector gestureDetector;
    private MessageHandler messageHandler;

    private TResInfo currentSticker;
    private WatermarkParam watermarkParameter;
    private VideoEncoder.VideoParam videoParameter;

    /**
     * Stays false until testMicrophone reports through MessageHandler, which happens at least one
     * second after creation. startContinuousRecord refuses to record and shows the microphone
     * dialog while this is false.
     */
    private boolean micAvailable;
    /**
     * A new Timer and task are created for each successful recording start. cancelRecordTimer
     * cancels both, nulls them and sets recordSeconds back to 0.
     */
    private Timer recordTimer;
    private RecordTimerTask recordTimerTask;

    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Holds the latest reading from the light sensor listener. a(boolean) compares it with 10 when
     * flashIndex is 0 to decide whether to show the fill light.
     */
    private float lightLevel;

    /**
     * testMicrophone tries these sources in this order and keeps the first AudioRecord that
     * initializes.
     */
    private static final int[] audioSources = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};
    private AlertDialog exitDialog;
    private ProcessingDialog progressDialog;

    private VideoStickerTypeScrollView typeScrollView;
    private VideoStickerIconScrollView iconScrollView;
    private TextView labelView;
    private FrameLayout stickerBar;

    private View switchCamView;

    private CameraFilterScrollView filterScroll;
    private FrameLayout filterToolContainer;
    private MNewImageItemView switchCamButton;

    private MNewImageItemView filterButtonPhoto;
    private MNewImageItemView filterButton;
    /**
     * Request code for the gallery picker started in onClick; onActivityResult sends this code to
     * the tail after its switch, not to the default branch.
     */
    private final int pickRequestCode = 4356;

    private CameraFragmentListener callback = null;

    private MNewImageItemView galleryButton;

    private View filllightView;
    private FrameLayout refectTouchContainer;

    private int captureIndex = 0;
    /**
     * Cleared in onPause and set in onResume. finishRecording keeps the file only when this is
     * true, so a recording that ends after onPause is deleted.
     */
    boolean isResumed = true;
    private ArrayList<String> pathList = new ArrayList<String>();
    boolean pendingSave = false;

    /**
     * A stickerResId above 0 preselects that sticker in onCreateView.
     */
    public static VideoStickerFragment createFragment(WatermarkParam watermarkParameter, VideoEncoder.VideoParam videoParam, int stickerResId) {
        // The values are stored only in fields, not in an arguments Bundle.
        VideoStickerFragment videoStickerFragment = new VideoStickerFragment();
        videoStickerFragment.watermarkParameter = watermarkParameter;
        videoStickerFragment.videoParameter = videoParam;
        videoStickerFragment.stickerResId = stickerResId;
        return videoStickerFragment;
    }

    /**
     * Also takes the single sticker type and the filter-output flag from PermissionManager. With
     * singleStickerMode only that type is listed and the tab switch is hidden.
     */
    public static VideoStickerFragment createFragmentWithSticker(WatermarkParam watermarkParameter, VideoEncoder.VideoParam videoParam, int stickerResId, boolean singleStickerMode) {
        VideoStickerFragment videoStickerFragment = new VideoStickerFragment();
        videoStickerFragment.watermarkParameter = watermarkParameter;
        videoStickerFragment.videoParameter = videoParam;
        videoStickerFragment.stickerResId = stickerResId;
        // The single sticker type and the filter-output flag are read from PermissionManager once,
        // when the fragment is created.
        videoStickerFragment.singleSticker = PermissionManager.getInstance().getSingleStickerType();
        videoStickerFragment.singleStickerMode = singleStickerMode;
        videoStickerFragment.allowFilterOutput = PermissionManager.getInstance().getAllowFilterOutput();
        return videoStickerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement CameraFragmentListener, the cast fails, the exception
        // is logged and callback stays null. Save and capture notifications that check callback
        // for null are then skipped.
        try {
            this.callback = (CameraFragmentListener)activity;
        }
        catch (ClassCastException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without attaching it; the framework adds the returned view to the
        // container.
        View view = layoutInflater.inflate(R.layout.fragment_video_sticker, viewGroup, false);
        // A clickable root takes the touches that no child handles, so they do not reach views
        // underneath the fragment.
        view.setClickable(true);
        // findViews must run first because setScrollViewListener and initCameraController use the
        // fields it assigns.
        this.findViews(view);
        this.setScrollViewListener();
        this.initCameraController();
        try {
            // sdkSupported requires API 18 or higher. Below that, no sticker is preselected and
            // the type strip is not filled here.
            if (this.sdkSupported) {
                if (this.stickerResId > 0) {
                    this.currentSticker = PermissionManager.getInstance().getStickerById(this.stickerResId);
                    if (this.currentSticker != null) {
                        // A sticker that still needs its files is downloaded first, with a
                        // progress dialog shown. updateStickerById later dismisses the dialog and
                        // applies the sticker when the download for this resId finishes.
                        if (((VideoStickerInfo)this.currentSticker).needLoad) {
                            this.showProgress(true, this.getResources().getString(R.string.downloading));
                            StickerDownloadManager.getInstance().startDownload((VideoStickerInfo)this.currentSticker);
                        } else {
                            this.applySticker(this.currentSticker);
                        }
                    }
                }
                // Passing the sticker's typeId lets the type strip open with that type
                // preselected. Without a sticker the strip is filled with no selection.
                if (this.currentSticker != null && this.currentSticker instanceof VideoStickerInfo) {
                    this.typeScrollView.fillData(this.getStickerList(), ((VideoStickerInfo)this.currentSticker).typeId, this.typeListener);
                } else {
                    this.typeScrollView.fillData(this.getStickerList(), this.typeListener);
                }
            }
            return view;
        }
        catch (Throwable e) {
            // Any Throwable during preselection falls back to a plain fill of the type strip, so
            // the view is still returned.
            this.typeScrollView.fillData(this.getStickerList(), this.typeListener);
            return view;
        }
    }

    private void findViews(View view) {
        this.bottomSwitchContainer = (LinearLayout)view.findViewById(R.id.bottomswitchcontainer);
        this.cameraView = (VideoStickerGLSurfaceView)view.findViewById(R.id.videosticker_surfaceView);
        ((StickerActivityCameraNew)this.getActivity()).setCameraView(this.cameraView);
        this.filterButtonPhoto = (MNewImageItemView)view.findViewById(R.id.btn_showfilterbar_photo);
        this.filterButton = (MNewImageItemView)view.findViewById(R.id.btn_showfilterbar);
        this.selfieVideoLayout = (FrameLayout)view.findViewById(R.id.selfie_video_layout);
        this.selfiePhotoLayout = (FrameLayout)view.findViewById(R.id.selfie_photo_layout);
        this.topContainer = (VideoTopContainer)view.findViewById(R.id.selfie_top_container);
        this.captureButton = (VideoStickerCaptureButton)view.findViewById(R.id.button_continous_record);
        this.takePhotoButton = (Button)view.findViewById(R.id.button_continous_record_photo);
        this.galleryButton = (MNewImageItemView)view.findViewById(R.id.btn_fromgallery_photo);
        this.previewContainer = (FrameLayout)view.findViewById(R.id.videosticker_afl);
        this.focusView = (ImageView)view.findViewById(R.id.img_touch_focus);
        this.switchCamView = view.findViewById(R.id.view_switchcam_use);
        this.filterScroll = (CameraFilterScrollView)view.findViewById(R.id.video_filter_container);
        this.filterToolContainer = (FrameLayout)view.findViewById(R.id.filtertoolcontianer);
        this.typeScrollView = (VideoStickerTypeScrollView)view.findViewById(R.id.videostickertypeview);
        this.iconScrollView = (VideoStickerIconScrollView)view.findViewById(R.id.videostickericonview);
        this.labelView = (TextView)view.findViewById(R.id.showlabel);
        this.labelView.setVisibility(View.GONE);
        this.videoTabButton = (Button)view.findViewById(R.id.videobutton);
        this.photoTabButton = (Button)view.findViewById(R.id.photobutton);
        this.photoTabLine = view.findViewById(R.id.decorationbutton_selline);
        this.videoTabLine = view.findViewById(R.id.stickerbutton_selline);
        this.captureScrollView = (VideoStickerCaptureHScrollView)view.findViewById(R.id.capturescrollview);
        this.captureContainer = (FrameLayout)view.findViewById(R.id.captureContainer);
        this.stickerBar = (FrameLayout)view.findViewById(R.id.videostickerbar);
        this.switchCamButton = (MNewImageItemView)view.findViewById(R.id.btn_switchcamphoto);
        this.refectTouchContainer = (FrameLayout)view.findViewById(R.id.refect_touch_container);
        this.filllightView = view.findViewById(R.id.view_filllight_use);
        // Registers this fragment so the camera view delivers captured photo bytes to a(byte[])
        // and pre-capture notices to a(boolean).
        this.cameraView.setCameraCaptureCallBack(this);
        this.applyCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        // Preview sizing has to wait for the first layout pass, so it is deferred to a global
        // layout listener.
        this.setupLayoutListener();
        this.switchCamButton.setResourceID(R.drawable.btn_switch_photo, this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.white));
        this.switchCamButton.setImageViewPadding(10);
        this.filterButton.setResourceID(R.drawable.btn_vid_filter_l, this.getResources().getColor(R.color.color_btn_blue_txt), this.getResources().getColor(R.color.white));
        this.filterButton.setImageViewPadding(10);
        this.filterButton.setSelected(false);
        this.filterButtonPhoto.setResourceID(R.drawable.btn_vid_filter_l, this.getResources().getColor(R.color.color_btn_blue_txt), this.getResources().getColor(R.color.white));
        this.filterButtonPhoto.setImageViewPadding(10);
        this.filterButtonPhoto.setSelected(false);
        this.galleryButton.setResourceID(io.monsterx.R.attr.windowActionBar, this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.white));
        this.galleryButton.setImageViewPadding(7);
        this.photoTabLine.setVisibility(View.GONE);
        this.videoTabLine.setVisibility(View.VISIBLE);
        this.filllightView.setVisibility(View.GONE);
        this.refectTouchContainer.setVisibility(View.GONE);
        this.filterScroll.setVisibility(View.GONE);
        // The capture button starts in video mode with click capture turned on, which matches
        // videoMode's initial value of true.
        this.captureButton.setClickCap(true);
        this.captureButton.setIsVideoCap(true);
        this.captureButton.setListener(new VideoStickerCaptureButton.CaptureListener() {
            @Override
            public void onTakePhoto() {
                Log.e("VideoStickerFragment", "VideoStickerCaptureButton  CaptureClicked");
                // A non-cancelable progress dialog with the default text covers the capture.
                // onBitmapRendered dismisses it after saving, and so does the JPEG path in
                // a(byte[]).
                VideoStickerFragment.this.showProgress(false, "");
                VideoStickerFragment.this.cameraView.setCapturePhoto(true);
            }

            @Override
            public void onRecordStop() {
                Log.e("VideoStickerFragment", "VideoStickerCaptureButton  endCapture");
                // Stops only when a recording is actually running. A start that failed leaves the
                // state at prepare, so releasing the button does nothing to the encoder.
                if (VideoStickerFragment.this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    VideoStickerFragment.this.stopContinuousRecord();
                }
                // isPressingCapture is cleared on every release, and the mode switch is enabled
                // again even when no recording was running.
                VideoStickerFragment.this.isPressingCapture = false;
                VideoStickerFragment.this.switchCamButton.setEnabled(true);
            }

            @Override
            public void onRecordStart() {
                Log.e("VideoStickerFragment", "VideoStickerCaptureButton startCapture");
                // Recording starts only from the prepare state. isPressingCapture then blocks the
                // tab buttons in onClick until the button is released.
                if (VideoStickerFragment.this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                    VideoStickerFragment.this.startContinuousRecord();
                    VideoStickerFragment.this.isPressingCapture = true;
                }
                // The mode switch is disabled on every press, even when the start was refused;
                // onRecordStop enables it again.
                VideoStickerFragment.this.switchCamButton.setEnabled(false);
            }
        });
        // A tab's selected flag is the opposite of its underline: the active tab is drawn
        // unselected. onClick keeps the two in that inverse pairing.
        this.photoTabButton.setSelected(true);
        this.videoTabButton.setSelected(false);
        this.galleryButton.setOnClickListener(this);
        this.videoTabButton.setOnClickListener(this);
        this.photoTabButton.setOnClickListener(this);
        this.takePhotoButton.setOnClickListener(this);
        this.topContainer.setListener(this.topListener);
    }

    /**
     * Called from the switch button's click listener with the current value flipped. The icon
     * shows the mode the user can switch to, and captureButton's video flag decides whether a
     * press records or takes a photo.
     */
    private void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
        if (this.videoMode) {
            this.switchCamButton.setResourceID(R.drawable.btn_switch_photo, this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.white));
            this.captureButton.setIsVideoCap(true);
            return;
        }
        this.switchCamButton.setResourceID(R.drawable.btn_switch_video, this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.white));
        this.captureButton.setIsVideoCap(false);
    }

    /**
     * Returns a new list each call, so changes made by the type strip do not touch
     * PermissionManager's list. In single-sticker mode the list holds exactly the one configured
     * type.
     */
    private ArrayList<StickerTypeInfo> getStickerList() {
        ArrayList<StickerTypeInfo> arrayList = new ArrayList<StickerTypeInfo>();
        if (this.singleStickerMode) {
            arrayList.add(this.singleSticker);
            return arrayList;
        }
        arrayList.addAll(PermissionManager.getInstance().stickerTypes);
        return arrayList;
    }

    /**
     * A non-null info that is not a VideoStickerInfo is ignored completely, and a null info clears
     * the sticker. The previous sticker's configuration is reset before it is replaced.
     */
    private void applySticker(final TResInfo info) {
        if (info != null) {
            if (info instanceof VideoStickerInfo) {
                this.cameraView.setFaceEffectMode(BaseVideoRender.Face_Effect_Mode.Mode_Sticker);
                // When iconListener calls this, currentSticker has already been set to info, so
                // the reset here applies to info's own configuration.
                if (this.currentSticker != null) {
                    ((VideoStickerInfo)this.currentSticker).baseInfo.reset();
                }
                this.currentSticker = info;
                this.showLabel(((VideoStickerInfo)this.currentSticker).getActionTip());
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise, so callers on other threads can use applySticker.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoStickerFragment.this.prepareSticker(info);
                    }
                });
            }
        } else {
            // Clearing currentSticker first makes prepareSticker take its else branch and remove
            // any sticker from the camera view.
            this.currentSticker = null;
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoStickerFragment.this.prepareSticker(info);
                }
            });
        }
    }

    /**
     * Slides the sticker bar down 84 dp over 300 ms. At the end it replaces the animation with a
     * real bottom margin of -55 dp and hides the bar. The type selection is cleared even when the
     * bar is already hidden.
     */
    private void hideStickerBar() {
        this.typeScrollView.removeAllTypeSelected();
        if (this.stickerBar.getVisibility() == View.VISIBLE) {
            this.stickerBar.clearAnimation();
            int offset = DensityUtil.dip2px(CalmedexApplication.context, 84.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)offset);
            translateAnimation.setDuration(300L);
            // fillAfter holds the bar in its moved position until onAnimationEnd replaces the
            // transform with layout params. Without it the bar would jump back for one frame.
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoStickerFragment.this.stickerBar.clearAnimation();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)VideoStickerFragment.this.stickerBar.getLayoutParams();
                    // Gravity 80 is Gravity.BOTTOM, so bottomMargin is measured from the bottom of
                    // the parent.
                    layoutParams.gravity = 80;
                    layoutParams.bottomMargin = -DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
                    VideoStickerFragment.this.stickerBar.setLayoutParams(layoutParams);
                    VideoStickerFragment.this.isPanelAnimating = false;
                    VideoStickerFragment.this.stickerBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.stickerBar.startAnimation(translateAnimation);
            // isPanelAnimating is shared by both bars. gestureListener ignores flings until an
            // onAnimationEnd clears it.
            this.isPanelAnimating = true;
        }
    }

    /**
     * Reselects the last chosen type id before showing the bar. The bar slides up 55 dp and is
     * then pinned with bottomMargin 0. If it is already visible, only the selection is set.
     */
    private void showStickerBar() {
        this.typeScrollView.setmCurSelitem(this.stickerResIdOrigin);
        if (this.stickerBar.getVisibility() != View.VISIBLE) {
            this.stickerBar.setVisibility(View.VISIBLE);
            this.stickerBar.clearAnimation();
            int offset = DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)(- offset));
            translateAnimation.setDuration(300L);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoStickerFragment.this.stickerBar.clearAnimation();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)VideoStickerFragment.this.stickerBar.getLayoutParams();
                    layoutParams.gravity = 80;
                    layoutParams.bottomMargin = 0;
                    VideoStickerFragment.this.stickerBar.setLayoutParams(layoutParams);
                    VideoStickerFragment.this.isPanelAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.stickerBar.startAnimation(translateAnimation);
            this.isPanelAnimating = true;
        }
    }

    /**
     * The same hide sequence as the sticker bar, but the slide distance and the final margin are
     * both 55 dp. Both filter buttons lose their selected state so either one reopens the bar on
     * its next click.
     */
    private void hideFilterBar() {
        this.filterButton.setSelected(false);
        this.filterButtonPhoto.setSelected(false);
        if (this.filterScroll.getVisibility() == View.VISIBLE) {
            this.filterScroll.clearAnimation();
            int offset = DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)offset);
            translateAnimation.setDuration(300L);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoStickerFragment.this.filterScroll.clearAnimation();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)VideoStickerFragment.this.filterScroll.getLayoutParams();
                    layoutParams.gravity = 80;
                    layoutParams.bottomMargin = -DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
                    VideoStickerFragment.this.filterScroll.setLayoutParams(layoutParams);
                    VideoStickerFragment.this.isPanelAnimating = false;
                    VideoStickerFragment.this.filterScroll.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.filterScroll.startAnimation(translateAnimation);
            this.isPanelAnimating = true;
        }
    }

    /**
     * Both filter buttons are marked selected before the bar slides up 55 dp, so a second click on
     * either one hides it.
     */
    private void showFilterBar() {
        this.filterButton.setSelected(true);
        this.filterButtonPhoto.setSelected(true);
        if (this.filterScroll.getVisibility() != View.VISIBLE) {
            this.filterScroll.setVisibility(View.VISIBLE);
            this.filterScroll.clearAnimation();
            int offset = DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)(- offset));
            translateAnimation.setDuration(300L);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoStickerFragment.this.filterScroll.clearAnimation();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)VideoStickerFragment.this.filterScroll.getLayoutParams();
                    layoutParams.gravity = 80;
                    layoutParams.bottomMargin = 0;
                    VideoStickerFragment.this.filterScroll.setLayoutParams(layoutParams);
                    VideoStickerFragment.this.isPanelAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.filterScroll.startAnimation(translateAnimation);
            this.isPanelAnimating = true;
        }
    }

    /**
     * Reads the full display size with the older Display getters. When the fragment is detached
     * the fields keep their previous values.
     */
    private void readScreenSize() {
        if (this.getActivity() != null) {
            Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }
    }

    /**
     * The gesture detector and the handler must exist before the camera view is used:
     * startAudioCheck gives messageHandler to the microphone probe, and touchListener uses
     * gestureDetector.
     */
    private void initCameraController() {

        this.gestureDetector = new GestureDetector(CalmedexApplication.context, this.gestureListener);

        this.messageHandler = new MessageHandler();

        this.cameraView.setUseAutoFocus(true);
        // Camera.AutoFocusMoveCallback exists only from API 16, so older devices get no focus
        // indicator while continuous focus moves.
        if (Build.VERSION.SDK_INT >= 16) {
            this.cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean moving, Camera camera) {
                    // While focus moves, the indicator blinks at its current position
                    // (keepPosition true); when focus stops, it is hidden and its animation
                    // cleared.
                    if (moving) {
                        VideoStickerFragment.this.showFocusIndicator(0.0f, 0.0f, true);
                    } else {
                        VideoStickerFragment.this.focusView.setVisibility(View.INVISIBLE);
                        VideoStickerFragment.this.focusView.clearAnimation();
                    }
                }
            });
        }

        // The screen size must be read before applyCaptureState, which passes it to
        // initCameraPreviewSize. The prepare-record state chooses the 4:3 ratio from
        // getPreviewRatio.
        this.readScreenSize();
        this.applyCaptureState(this.screenWidth, this.screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        this.startAudioCheck();
        Log.e("VideoStickerFragment", "main threadId:" + Thread.currentThread().getId());

        this.cameraView.setStickerCallBack(this);
        this.cameraView.setRenderCallBack(this);
        // The watermark image is chosen by locale: a Chinese asset when DensityUtil reports a
        // Chinese locale, an English one otherwise.
        if (DensityUtil.isChineseLocale()) {
            this.cameraView.setWaterMarkPath("watermark/watermark_cn.png");
            return;
        }
        this.cameraView.setWaterMarkPath("watermark/watermark_en.png");
    }

    /**
     * The icon strip is marked busy until onStickerApplied clears the flag. Music is stopped and
     * the old players are released before new ones are loaded, because preloadStickerSounds only
     * empties the map. Music is chosen from info, but the configuration comes from currentSticker.
     * A non-null currentSticker that is not a VideoStickerInfo leaves the camera view unchanged.
     */
    private void prepareSticker(TResInfo info) {
        this.iconScrollView.setIsSetting(true);
        this.stopMusicPlayer();
        this.releaseStickerSounds();
        this.playStickerMusic(info);
        if (this.currentSticker != null) {
            if (this.currentSticker instanceof VideoStickerInfo) {
                this.preloadStickerSounds(((VideoStickerInfo)this.currentSticker).baseInfo);
                // The camera view gets the same map of players, keyed by item a, that
                // preloadStickerSounds just filled.
                this.cameraView.setCurVideoStickerInfo(((VideoStickerInfo)this.currentSticker).baseInfo, this.soundPlayers, true);
                return;
            }
        } else {
            this.cameraView.setCurVideoStickerInfo(null, null, false);
        }
    }

    /**
     * The map is emptied, not released, so callers release players first, as prepareSticker does.
     * Every item with q set gets a player loaded from r, started and paused at once. A player
     * whose source fails to load is released and not stored. Keys are the item's a in decimal,
     * so a repeated a replaces the earlier entry.
     */
    private void preloadStickerSounds(StickerConfig config) {
        // Clearing drops the references without releasing them; prepareSticker has already
        // released them through releaseStickerSounds.
        this.soundPlayers.clear();
        if (config != null && config.groups != null) {
            for (int i = 0; i < config.groups.size(); ++i) {
                StickerGroup group = config.groups.get(i);
                for (int j = 0; j < group.items.size(); ++j) {
                    VideoStickerItemInfo videoStickerItemInfo = group.items.get(j);
                    if (!videoStickerItemInfo.q) continue;
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setDataSource(videoStickerItemInfo.r);
                        // prepare is synchronous and blocks the UI thread while each source loads.
                        player.prepare();
                        // Starting and then pausing moves the MediaPlayer into its Paused state,
                        // from which a later start resumes playback.
                        player.start();
                        player.pause();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        player.release();
                        continue;
                    }
                    this.soundPlayers.put(String.format("%d", videoStickerItemInfo.a), player);
                }
            }
        }
    }

    /**
     * Every stored player is stopped and released, null entries are skipped, and the map is then
     * emptied so no released player can be reused.
     */
    private void releaseStickerSounds() {
        for (String key : this.soundPlayers.keySet()) {
            MediaPlayer mediaPlayer = this.soundPlayers.get(key);
            if (mediaPlayer == null) continue;
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        this.soundPlayers.clear();
    }

    private void stopMusicPlayer() {
        ProduceMusicPlayManager.getInstance(CalmedexApplication.context).stop();
    }

    /**
     * Only a VideoStickerInfo whose configuration has music starts playback. The track loops and
     * is played as a local file from 0 to its duration; the long duration is narrowed to int.
     */
    private void playStickerMusic(TResInfo tResInfo) {
        if (tResInfo instanceof VideoStickerInfo) {
            StickerConfig baseVideoStickerInfo = ((VideoStickerInfo)tResInfo).baseInfo;
            if (baseVideoStickerInfo.hasMusic) {
                long duration = MediaDurationHelper.getDuration(baseVideoStickerInfo.musicPath);
                ProduceMusicPlayManager.getInstance(CalmedexApplication.context).play(baseVideoStickerInfo.musicPath, true, ProduceMusicPlayManager.MUSICTYPE.LOCAL, 0, (int)duration);
                return;
            }
        }
    }

    private void setScrollViewListener() {
        // Swipes on the capture strip call performClick on the tab buttons, so the same guards in
        // onClick apply as for a tap.
        this.captureScrollView.setListener(new VideoStickerCaptureHScrollView.PageListener(){
            @Override
            public void onSwipeToPhoto() {
                VideoStickerFragment.this.photoTabButton.performClick();
            }

            @Override
            public void onSwipeToVideo() {
                VideoStickerFragment.this.videoTabButton.performClick();
            }
        });
        this.cameraView.setOnTouchListener(this.touchListener);
        this.filterScroll.setListener(this.filterListener);
        // Despite its name, this button toggles between video and photo capture; it does not
        // switch cameras.
        this.switchCamButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                VideoStickerFragment.this.setVideoMode(!VideoStickerFragment.this.videoMode);
            }
        });
        this.filterButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Opening the filter bar closes the sticker bar, so the two panels are never open
                // at the same time through this button.
                if (!VideoStickerFragment.this.filterButton.isSelected()) {
                    VideoStickerFragment.this.showFilterBar();
                    VideoStickerFragment.this.hideStickerBar();
                    return;
                }
                VideoStickerFragment.this.hideFilterBar();
            }
        });
        this.filterButtonPhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (!VideoStickerFragment.this.filterButtonPhoto.isSelected()) {
                    VideoStickerFragment.this.showFilterBar();
                    VideoStickerFragment.this.hideStickerBar();
                    return;
                }
                VideoStickerFragment.this.hideFilterBar();
            }
        });
    }

    /**
     * Does nothing before the camera view exists. Photo states use no fixed ratio; every other
     * state uses getPreviewRatio. The ratio is set before the preview size is computed from width
     * and height.
     */
    public void applyCaptureState(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState enumCameraCaptureState) {
        if (this.cameraView == null) {
            return;
        }
        this.cameraView.setCaptureState(enumCameraCaptureState);
        // Photo states leave the preview ratio free so photos use the whole preview. Video states
        // lock it to the ratio from getPreviewRatio before the size is computed.
        if (enumCameraCaptureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO || enumCameraCaptureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            this.cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
            this.cameraView.initCameraPreviewSize(width, height);
            return;
        }
        CameraGLSurfaceView.EnumPreviewRatio previewRatio = this.getPreviewRatio();
        this.cameraView.setPreviewRatio(previewRatio);
        this.cameraView.initCameraPreviewSize(width, height);
    }

    /**
     * Blinks until hideFocusIndicator clears it: alpha 1 to 0 over 500 ms, repeated forever (-1) in
     * reverse mode (2). With keepPosition true the coordinates are ignored and the view stays where
     * it was.
     */
    private void showFocusIndicator(float x, float y, boolean keepPosition) {
        this.focusView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        this.focusView.startAnimation(alphaAnimation);
        if (!keepPosition) {
            this.focusView.setX(x);
            this.focusView.setY(y);
        }
    }

    public void hideFocusIndicator() {
        this.focusView.setVisibility(View.INVISIBLE);
        this.focusView.clearAnimation();
    }

    /**
     * Null-guarded so the host can call it before onCreateView has found the view.
     */
    public void setSwitchCamVisibility(int visibility) {
        if (this.switchCamView != null) {
            this.switchCamView.setVisibility(visibility);
        }
    }

    /**
     * Applies the stored flashIndex again, for example after the camera has changed and its flash
     * list may differ.
     */
    public void refreshFlashMode() {
        this.updateFlashMode(this.flashIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dismissProgress();
        StickerDownloadManager.getInstance().cancelAll();
        this.stopMusicPlayer();
        this.releaseStickerSounds();
        this.dismissExitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The light listener is removed so the sensor stops delivering readings in the background.
        this.unregisterLightSensor();
        // isResumed is cleared before stopRecording, so if finishRecording runs after this stop,
        // it deletes the file instead of reporting it.
        this.isResumed = false;
        if (this.cameraView != null) {
            this.cameraView.pauseAll();
        }
        ProduceMusicPlayManager.getInstance(CalmedexApplication.context).pause();
        this.stopRecording();
    }

    @Override
    public void onResume() {
        // The display orientation is computed for the current camera facing and set before
        // super.onResume and before the preview restarts.
        int displayOrientation = CameraOrientationHelper.getDisplayOrientation(this.getActivity(), this.cameraView.isFrontFacing());
        this.cameraView.setCamDisplayOrientation(displayOrientation);
        super.onResume();
        this.registerLightSensor();
        // Resetting the button and clearing the taking-photo flag drops any press or capture that
        // onPause interrupted.
        this.captureButton.resetButton();
        this.isResumed = true;
        this.cameraView.resumeAll();
        this.cameraView.startPreview();
        this.cameraView.setIsTakingPhoto(false);
        // The flash mode is applied again because resumeAll and startPreview may come back with
        // the camera's defaults.
        this.updateFlashMode(this.flashIndex);
        this.cameraView.setUseVideoSticker(this.useVideoSticker);
        ProduceMusicPlayManager.getInstance(CalmedexApplication.context).resume();
    }

    /**
     * Only while recording are the volume keys (Android key codes 24, 25 and 164: up, down, mute)
     * sent to the music stream, stream 3.
     */
    public void handleVolumeKey(int keyCode) {
        this.cameraView.getCaptureState();
        if (this.cameraView != null && this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD && (keyCode == 24 || keyCode == 25 || keyCode == 164)) {
            this.getActivity().setVolumeControlStream(3);
        }
    }

    @Override
    public void onClick(View view) {
        // The photo tab case leaves the switch without returning and runs the code after it. Every
        // other id that is not matched returns at default.
        switch (view.getId()) {
            default: {
                return;
            }
            case R.id.button_continous_record_photo: {
                // Taps are ignored while a photo is being taken, so one press cannot start two
                // captures.
                if (this.cameraView.getIsTakingPhoto()) return;
                {
                    this.cameraView.takePhoto();
                    return;
                }
            }
            case R.id.btn_fromgallery_photo: {
                if (this.getActivity() == null) return;
                // The picked image comes back in onActivityResult under pickRequestCode.
                this.startActivityForResult(new Intent(this.getActivity(), SinglePhotoSelectorActivity.class), pickRequestCode);
                return;
            }
            case R.id.videobutton: {
                // The video tab does nothing on old SDKs, in single-sticker mode, or while the
                // capture button is held.
                if (!this.sdkSupported) return;
                if (this.singleStickerMode) return;
                if (this.isPressingCapture) return;
                this.typeScrollView.setVisibility(View.VISIBLE);
                // fullScroll(17) is FOCUS_LEFT, so the capture strip scrolls to its left end.
                this.captureScrollView.fullScroll(17);
                this.photoTabLine.setVisibility(View.GONE);
                this.videoTabLine.setVisibility(View.VISIBLE);
                this.videoTabButton.setSelected(false);
                this.photoTabButton.setSelected(true);
                // Applying the current sticker again restarts its music and configuration. After a
                // visit to the photo tab currentSticker is null, so the video tab returns with no
                // sticker.
                this.applySticker(this.currentSticker);
                return;
            }
            case R.id.photobutton: 
        }
        if (!this.sdkSupported) return;
        if (this.singleStickerMode) return;
        if (this.isPressingCapture) return;
        // Photo mode hides the sticker strip, scrolls the capture strip to its right end (66 is
        // FOCUS_RIGHT) and clears the sticker through applySticker(null).
        this.hideStickerBar();
        this.typeScrollView.setVisibility(View.GONE);
        this.captureScrollView.fullScroll(66);
        this.photoTabLine.setVisibility(View.VISIBLE);
        this.videoTabLine.setVisibility(View.GONE);
        this.videoTabButton.setSelected(true);
        this.photoTabButton.setSelected(false);
        this.applySticker((TResInfo) null);
    }

    private void startContinuousRecord() {
        // Without a confirmed microphone, a dialog explains why and the button is reset so it does
        // not stay in its pressed state.
        if (!this.micAvailable) {
            PermissionDialogHelper.showMicDenied(this.getActivity(), new PermissionDialogHelper.Callback(){

                @Override
                public void onClose() {
                }
            });
            this.captureButton.resetButton();
            return;
        }
        // The file goes in the app's video directory with a timestamped name. recordStartTime is
        // taken right after, for the minimum-length check in stopContinuousRecord.
        this.recordingPath = new File(StorageHelper.getVideoDirectory(CalmedexApplication.context).toString(), VideoStickerFragment.newVideoFileName()).toString();
        this.recordStartTime = System.nanoTime();
        // recordCancelled is reset for each new recording because finishRecording reads it to
        // decide whether to keep the file.
        this.recordCancelled = false;
        switch (this.startRecording(this.recordingPath)) {

            case RESULT_SUCCESS: {
                this.cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                this.applyCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                // The timer fires at once and then every 1000 ms, so recordSeconds reaches 1 right
                // at the start. Any result other than success leaves the state and the timer
                // unchanged.
                this.recordTimer = new Timer();
                this.recordTimerTask = new RecordTimerTask();
                this.recordTimer.schedule(this.recordTimerTask, 0L, 1000L);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Safe to call when nothing is running. recordSeconds always goes back to 0, so the next
     * recording counts from zero.
     */
    private void cancelRecordTimer() {
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer = null;
        }
        if (this.recordTimerTask != null) {
            this.recordTimerTask.cancel();
            this.recordTimerTask = null;
        }
        this.recordSeconds = 0;
    }

    private void stopContinuousRecord() {
        // Recordings shorter than half a second are discarded.
        if (System.nanoTime() - this.recordStartTime < 500000000L) {
            // For example, a press held 0.3 s gives 300,000,000 ns, which is under 500,000,000, so
            // it is cancelled. The state stays at record until finishRecording sees
            // recordCancelled, deletes the file and returns the view to prepare.
            this.recordCancelled = true;
            this.stopRecording();
            return;
        }
        // A kept recording returns to the prepare state at once, and its file is scanned so the
        // media store picks it up.
        this.stopRecording();
        this.cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        this.applyCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        FileSaver.scanFile(this.recordingPath, CalmedexApplication.context);
    }

    private void startAudioCheck() {
        // The Handler belongs to the calling thread's looper, which is the UI thread when called
        // from onCreateView, and the probe starts 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoStickerFragment.this.testMicrophone(VideoStickerFragment.this.messageHandler);
            }
        }, 1000L);
    }

    // Tries the audio sources in turn and reports to the handler whether the microphone can record.
    private boolean testMicrophone(final MessageHandler messageHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] sources = audioSources;
                AudioRecord audioRecord = null;
                for (int i = 0; i < sources.length; ++i) {
                    try {
                        // The probe uses 44100 Hz, channel mask 16 (mono input), encoding 2
                        // (16-bit PCM) and a 25600-byte buffer. A source that throws or fails to
                        // initialize is skipped.
                        audioRecord = new AudioRecord(sources[i], 44100, 16, 2, 25600);
                        // State 1 is AudioRecord.STATE_INITIALIZED; any other state means the
                        // source could not be opened.
                        if (audioRecord.getState() != 1) {
                            audioRecord = null;
                        }
                    }
                    catch (Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord == null) continue;
                    break;
                }
                // When no source works, message 3 carries false, and micAvailable stays false.
                if (audioRecord == null && messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, false));
                    return;
                }
                boolean micWorks = true;
                try {
                    // The ByteBuffer overload of AudioRecord.read needs a direct buffer; 1024
                    // bytes are enough to prove that reading works.
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1024);
                    try {
                        audioRecord.startRecording();
                    }
                    catch (Exception e) {
                        micWorks = false;
                        // This return is inside the outer try, so the outer finally still releases
                        // the recorder and reports false.
                        return;
                    }
                    try {
                        byteBuffer.clear();
                        // A negative count from read is an error code, so the microphone is
                        // treated as unusable.
                        if (audioRecord.read(byteBuffer, 1024) < 0) {
                            micWorks = false;
                        }
                    }
                    catch (Exception e) {
                        micWorks = false;
                    }
                    finally {
                        byteBuffer.clear();
                        audioRecord.stop();
                    }
                }
                catch (Exception e) {
                    micWorks = false;
                }
                finally {
                    // The recorder is released in every case, and the result is sent as message 3,
                    // where MessageHandler stores it in micAvailable.
                    audioRecord.release();
                    if (messageHandler != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, micWorks));
                    }
                }
            }
        }).start();
        // The returned value is always true; the real result arrives later through the handler.
        return true;
    }

    public void startRecordingTimer() {
    }

    public void onCameraReady() {
    }

    @Override
    public void onRenderReady() {
    }

    @Override
    public void onAudioProgress(long recorded, long total) {
    }

    @Override
    public void onAudioRecordState(boolean recording, long time) {
    }

    @Override
    public void onPlayStart() {
    }

    /**
     * Always sets canStartRecord so recording can start again. suppressNextResume swallows exactly
     * one call. Outside the two recording states nothing else happens, and with cancelled true only
     * the timer is cancelled. With cancelled false, a recording that was neither cancelled nor
     * interrupted by onPause goes to the callback and is logged. Otherwise the file is deleted, the
     * deletion is scanned so the media store drops it, and the view returns to the prepare state.
     */
    public void finishRecording(boolean cancelled) {
        this.canStartRecord = true;
        if (this.suppressNextResume) {
            this.suppressNextResume = false;
            return;
        }
        CameraGLSurfaceView.EnumCameraCaptureState enumCameraCaptureState = this.cameraView.getCaptureState();
        if (enumCameraCaptureState != CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD && enumCameraCaptureState != CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
            return;
        }
        this.cancelRecordTimer();
        if (!cancelled) {
            if (!this.recordCancelled && this.isResumed) {
                if (this.callback != null) {
                    this.callback.onVideoSaved(this.recordingPath);
                }
                // The Flurry parameter key is the language name, and its value names the sticker
                // id. For example, resId 27 on an English system logs English with the value
                // videosticker_27. No sticker logs videosticker_0.
                String language = "Chinese";
                if (!DensityUtil.isChineseSystem()) {
                    language = "English";
                }
                if (this.currentSticker != null) {
                    GeocoderFactory.logEvent(CalmedexApplication.context, "VideostickerSave", "videosticker_" + String.valueOf(this.currentSticker.resId));
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(language, "videosticker_" + this.currentSticker.resId);
                    FlurryAgent.logEvent("Videosticker_Playvideo", hashMap);
                    return;
                }
                GeocoderFactory.logEvent(CalmedexApplication.context, "VideostickerSave", "videosticker_0");
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(language, "videosticker_0");
                FlurryAgent.logEvent("Videosticker_Playvideo", hashMap);
                return;
            }
            // Files that were cancelled, or whose recording ended after onPause, are deleted, and
            // the path is scanned so the media store drops any entry. The view then returns to the
            // prepare state for the next press.
            this.deleteRecursively(new File(this.recordingPath));
            FileSaver.scanFile(this.recordingPath, CalmedexApplication.context);
            this.cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            this.applyCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        }
    }

    protected EnumRecordResult startRecording(String path) {
        // A recording starts only when no encoder exists and canStartRecord is true.
        // canStartRecord becomes false here and only finishRecording sets it back to true, so each
        // recording needs finishRecording before the next one.
        if (this.encoder == null && this.canStartRecord) {
            try {
                this.encoder = new VideoEncoder(path, this.videoParameter);
                this.canStartRecord = false;
                // The video encoder is given the camera view's video height and width in that
                // order, and the same video parameters as the VideoEncoder.
                new VideoEncodeRunnable(this.encoder, this.encoderListener, this.cameraView.mVideoHeight, this.cameraView.mVideoWidth, true, this.videoParameter);
                new AudioEncodeRunnable(this.encoder, this.encoderListener, this);
                // If prepare returns false, the half-built encoder is stopped and dropped, and the
                // result reports a permission failure.
                if (!this.encoder.prepare()) {
                    this.stopRecording();
                    return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
                }
                this.encoder.startRecording();
                this.encoder.startCapture();
                return EnumRecordResult.RESULT_SUCCESS;
            }
            catch (IOException e) {
                // An IOException, from building or preparing the encoder, is reported as an
                // unknown failure.
                return EnumRecordResult.RESULT_FAIL_UNKOWN;
            }
        }
        return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
    }

    /**
     * Returns true only when an encoder existed and stopped without error. After any call the
     * encoder field is null, so a later startRecording can build a new one.
     */
    protected boolean stopRecording() {
        boolean stopped;
        try {
            if (this.encoder != null) {
                this.encoder.stopRecording();
                this.encoder = null;
                return true;
            }
            stopped = false;
        } catch (Exception e){
            Crashlytics.logException(e);
            this.encoder = null;
            stopped =  false;
        }
        return stopped;
    }

    @Override
    public void a(byte[] bytes) {
        this.getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                VideoStickerFragment.this.filllightView.setVisibility(View.INVISIBLE);
            }
        });
        // When the path resolves to null, a toast reports it and resumePreviewAfterError restarts
        // the preview or closes the screen.
        final String filePath = DeviceUtils.resolveResourcePath(CalmedexApplication.context, "camphoto.bat");
        if (filePath == null) {
            Toast.makeText(CalmedexApplication.context, "no sdcard!", Toast.LENGTH_SHORT).show();
            this.resumePreviewAfterError();
        } else {
            final String fileUri = Uri.fromFile(new File(filePath)).toString();
            // The preview stays stopped while the file is written. It resumes only on an error,
            // through resumePreviewAfterError.
            this.cameraView.stopPreview();
            this.showProgress(false, "");
            if (!BeautyEngine.getInstance().saveJpeg(bytes, filePath, new BeautyEngine.BitmapCallback(){

                @Override
                public void onComplete() {
                    VideoStickerFragment.this.getActivity().runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            // In single-sticker mode the listener is told only when filter output
                            // is not allowed. Otherwise it is told whenever callback is set. The
                            // progress dialog closes in both cases.
                            if (VideoStickerFragment.this.singleStickerMode) {
                                if (!VideoStickerFragment.this.allowFilterOutput && VideoStickerFragment.this.callback != null) {
                                    VideoStickerFragment.this.callback.onPhotoCaptured(ActivityCameraNew.EnumTakePhotoState.CAPTURE_TIEZHI, VideoStickerFragment.this.filterName, 0.6f, fileUri, VideoStickerFragment.this.cameraView.isFrontFacing(), true, -1);
                                }
                            } else if (VideoStickerFragment.this.callback != null) {
                                VideoStickerFragment.this.callback.onPhotoCaptured(ActivityCameraNew.EnumTakePhotoState.CAPTURE_TIEZHI, VideoStickerFragment.this.filterName, 0.6f, fileUri, VideoStickerFragment.this.cameraView.isFrontFacing(), true, -1);
                            }
                            VideoStickerFragment.this.dismissProgress();
                        }
                    });
                }
            })) {
                // A false result from saveJpeg means the save did not start, so the preview is
                // restored at once.
                this.resumePreviewAfterError();
            }
        }
    }

    @Override
    public void a(boolean beforeCapture) {
        this.getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Fill light is used only with the front camera. flashIndex 2 always turns it on;
                // flashIndex 0 turns it on only below 10 lux. Each time it turns on, the window
                // brightness is set to full.
                if (!VideoStickerFragment.this.cameraView.isFrontFacing()) {
                    return;
                }
                if (VideoStickerFragment.this.flashIndex == 2) {
                    VideoStickerFragment.this.filllightView.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams layoutParams = VideoStickerFragment.this.getActivity().getWindow().getAttributes();
                    // screenBrightness 1.0 is the window's maximum brightness.
                    layoutParams.screenBrightness = 1.0f;
                    VideoStickerFragment.this.getActivity().getWindow().setAttributes(layoutParams);
                    return;
                }
                if (VideoStickerFragment.this.flashIndex == 0 && VideoStickerFragment.this.lightLevel < 10.0f) {
                    VideoStickerFragment.this.filllightView.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams layoutParams = VideoStickerFragment.this.getActivity().getWindow().getAttributes();
                    layoutParams.screenBrightness = 1.0f;
                    VideoStickerFragment.this.getActivity().getWindow().setAttributes(layoutParams);
                    return;
                }
                VideoStickerFragment.this.filllightView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void registerLightSensor() {
        this.sensorManager = (SensorManager)this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Sensor type 5 is the light sensor. Devices without one get no listener, and lightLevel
        // keeps its last value.
        this.lightSensor = this.sensorManager.getDefaultSensor(5);
        if (this.lightSensor != null) {
            Log.e("VideoStickerFragment", "light sensor maximum = " + this.lightSensor.getMaximumRange());
            this.lightSensorListener = new SensorEventListener(){

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e("VideoStickerFragment", "accuracy = " + accuracy);
                }

                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    // values[0] of a light event is the illuminance in lux.
                    VideoStickerFragment.this.lightLevel = sensorEvent.values[0];
                }
            };
            // Rate 2 is SENSOR_DELAY_UI. A new listener is created on each resume and onPause
            // removes it.
            this.sensorManager.registerListener(this.lightSensorListener, this.lightSensor, 2);
        }
    }

    private void unregisterLightSensor() {
        // Without a sensor no listener was registered, so there is nothing to remove.
        if (this.lightSensorListener != null && this.lightSensor != null) {
            this.sensorManager.unregisterListener(this.lightSensorListener, this.lightSensor);
        }
    }

    private void resumePreviewAfterError() {
        this.getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // With no open camera the preview cannot restart, so the activity is finished.
                // Otherwise the preview, the fill light, the capture UI and the progress dialog
                // are all reset.
                if (VideoStickerFragment.this.cameraView.getCamera() == null) {
                    VideoStickerFragment.this.getActivity().finish();
                    return;
                }
                VideoStickerFragment.this.cameraView.startPreview();
                VideoStickerFragment.this.filllightView.setVisibility(View.INVISIBLE);
                VideoStickerFragment.this.resetCaptureUi();
                VideoStickerFragment.this.dismissProgress();
            }
        });
    }

    private void resetCaptureUi() {
        this.cameraView.setIsTakingPhoto(false);
        this.refectTouchContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked. The gallery request code goes to the tail after the switch;
        // any other code decodes the image and runs a BitmapProcessTask whose listener ignores its
        // results.
        switch (requestCode) {
            default: {
                if (intent == null || this.getActivity() == null) {
                    return;
                }
                Uri data = intent.getData();
                if (data == null) return;
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), data);
                    BitmapProcessTask task = new BitmapProcessTask(bitmap);
                    task.setListener(new BitmapProcessTask.Listener(){

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onComplete(Bitmap bitmap, int size) {
                        }

                        @Override
                        public void onError(Exception exception) {
                        }
                    });
                    // The task receives the application context. Any Throwable from decoding or
                    // starting the task is logged and the call ends.
                    task.execute(new Context[]{CalmedexApplication.context});
                    return;
                }
                catch (Throwable e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    return;
                }
            }
            case pickRequestCode: 
        }
        if (intent == null) return;
        Uri uri = intent.getData();
        // The picked URI goes to the listener as a tiezhi capture with level 0.7, the current
        // filter name and the marker 1234.
        this.callback.onPhotoCaptured(ActivityCameraNew.EnumTakePhotoState.CAPTURE_TIEZHI, this.filterName, 0.7f, uri.toString(), true, false, 1234);
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onStickerApplied() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    VideoStickerFragment.this.iconScrollView.setIsSetting(false);
                }
            });
        }
    }

    @Override
    public void onBitmapRendered(final Bitmap bitmap) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    FileSaver.saveBitmap(bitmap, VideoStickerFragment.this.getActivity(), new FileSaver.SaveCallback(){

                        @Override
                        public void onSaved(boolean saved, String path) {
                            FileSaver.scanFile(path, CalmedexApplication.context);
                            if (saved && path != null && VideoStickerFragment.this.callback != null) {
                                VideoStickerFragment.this.callback.onPhotoSaved(path);
                            }
                            VideoStickerFragment.this.dismissProgress();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStopPreviewRequested() {
        // Null-guarded because the request can arrive before the view is found.
        if (this.cameraView != null) {
            this.cameraView.stopPreview();
        }
    }

    private void dismissExitDialog() {
        // The dialog reference is cleared after dismissal so a later call does nothing.
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog = null;
        }
    }

    /**
     * An empty message shows the default processing text without the message flag. message must
     * not be null because equals is called on it. Any dialog already showing is replaced, and
     * cancelling it clears the reference through dismissProgress.
     */
    public void showProgress(boolean cancelable, String message) {
        if (this.getActivity() != null) {
            boolean showMessage = false;
            String text = this.getResources().getString(R.string.processing_tip);
            if (!message.equals("")) {
                text = message;
                showMessage = true;
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = ProcessingDialog.showDialog(this.getActivity(), text, true, cancelable, new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    VideoStickerFragment.this.dismissProgress();
                }
            }, showMessage);
        }
    }

    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The outcomes of startRecording. Only RESULT_SUCCESS moves startContinuousRecord into the
     * recording state.
     */
    public static enum EnumRecordResult {
        RESULT_SUCCESS,
        RESULT_FAIL_NOT_PREPARE,
        RESULT_FAIL_PERMISSION_DENY,
        RESULT_FAIL_UNKOWN;
    }

    /**
     * Created on the UI thread in initCameraController, so handleMessage runs there. what 1
     * arrives from the record timer each second, and what 3 carries the Boolean result of the
     * microphone probe.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    VideoStickerFragment.this.formatDuration(VideoStickerFragment.this.recordSeconds);
                    return;
                }
                case 3: {
                    VideoStickerFragment.this.micAvailable = (Boolean)message.obj;
                    return;
                }
            }
        }
    }

    /**
     * With the rear camera it indexes the camera's flash-mode list. With the front camera in photo
     * states it cycles 0 to 2, where 0 means light-dependent fill light and 2 means fill light
     * always on in a(boolean).
     */
    private int flashIndex = 0;

    private String recordingPath;
    /**
     * A System.nanoTime value taken at start; it is compared with the release time for the
     * half-second minimum.
     */
    private long recordStartTime = 0L;

    private long recordingStartTime = 0L;

    /**
     * Read from preferences in the layout listener, updated by filterListener, and passed with
     * every photo the listener receives.
     */
    private String filterName = "";
    /**
     * Counts whole seconds of the current recording; RecordTimerTask increments it and
     * cancelRecordTimer sets it to zero.
     */
    private int recordSeconds = 0;
    /**
     * modeIndex indexes the camera's supported flash-mode list. On the front camera only the icon
     * state is set and the camera is untouched. An index past the list is ignored. auto, off, on
     * and torch each set a matching icon and mode; torch shares the icon of on.
     */
    public void updateFlashMode(int modeIndex) {
        ArrayList<String> arrayList = this.cameraView.getFlashLightList();
        if (this.cameraView.isFrontFacing()) {
            this.topContainer.setFlashState(8, io.monsterx.R.attr.multiChoiceItemLayout);
            return;
        }
        if (this.cameraView.isFrontFacing() || modeIndex >= arrayList.size()) return;
        // The checks are separate ifs on the same string, so only the matching branch sets the
        // icon and the flash mode.
        if (arrayList.get(modeIndex).equals("auto")) {
            this.topContainer.setFlashState(0, io.monsterx.R.attr.measureWithLargestChild);
            this.cameraView.setCameraFlashlight("auto");
        }
        if (arrayList.get(modeIndex).equals("off")) {
            this.topContainer.setFlashState(0, io.monsterx.R.attr.multiChoiceItemLayout);
            this.cameraView.setCameraFlashlight("off");
        }
        if (arrayList.get(modeIndex).equals("on")) {
            this.topContainer.setFlashState(0, io.monsterx.R.attr.navigationContentDescription);
            this.cameraView.setCameraFlashlight("on");
        }
        if (!arrayList.get(modeIndex).equals("torch")) return;
        this.topContainer.setFlashState(0, io.monsterx.R.attr.navigationContentDescription);
        this.cameraView.setCameraFlashlight("torch");
    }

    private void applyCaptureState(CameraGLSurfaceView.EnumCameraCaptureState enumCameraCaptureState) {
        switch (enumCameraCaptureState) {
            default: {
                return;
            }
        }
    }

    private void setupLayoutListener() {
        // Sizes the preview and the bars from the camera preview size once, after the first
        // layout, and then removes itself.
        this.selfieVideoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightPixels = getResources().getDisplayMetrics().heightPixels;
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                int switchBarHeight = DensityUtil.dip2px(CalmedexApplication.context, 30.0f);
                int sdkInt = Build.VERSION.SDK_INT;
                // Without SDK support the mode switch, the video bar and the type strip are
                // hidden. Single-sticker mode hides the switch and the photo bar. In both cases
                // the switch bar takes no height.
                if (!sdkSupported) {
                    bottomSwitchContainer.setVisibility(View.GONE);
                    selfieVideoLayout.setVisibility(View.GONE);
                    typeScrollView.setVisibility(View.GONE);
                    switchBarHeight = 0;
                } else if (singleStickerMode) {
                    bottomSwitchContainer.setVisibility(View.GONE);
                    selfiePhotoLayout.setVisibility(View.GONE);
                    switchBarHeight = 0;
                }
                int takingBarHeight = DensityUtil.dip2px(CalmedexApplication.context, 111.0f);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)previewContainer.getLayoutParams();
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)selfieVideoLayout.getLayoutParams();
                int previewWidth = cameraView.getPreviewWidth();
                int previewHeight = cameraView.getPreviewHeight();
                // When the camera has not reported a preview size yet, sizing is skipped, but the
                // filter setup below still runs and the listener is still removed.
                if (previewWidth != 0 && previewHeight != 0) {
                    int srcWidth = getResources().getDisplayMetrics().widthPixels;
                    int srcHeight = getResources().getDisplayMetrics().heightPixels;
                    // For example, on a 1080x1920 screen at density 3 the capture bar is 333 px
                    // and the switch bar 90 px, which leaves 1920-333-90 = 1497 px for the
                    // preview.
                    int containerHeight = srcHeight - takingBarHeight - 0 - switchBarHeight;
                    int containerWidth;
                    // Fit the preview into the space above the capture bar, keeping the camera's aspect ratio.
                    if ((float)srcWidth / containerHeight < (float)previewHeight / previewWidth) {
                        // With a 1280x960 preview, 1080/1497 = 0.72 is below 960/1280 = 0.75. The
                        // height becomes 1080*1280/960 = 1440, and the capture bar grows to
                        // 1920-1440-90 = 390 px.
                        containerHeight = (int)((float)srcWidth * previewWidth / previewHeight);
                        takingBarHeight = srcHeight - containerHeight - 0 - switchBarHeight;
                        containerWidth = srcWidth;
                    } else {
                        // For example, on a 1600 px wide screen, 1600/1497 = 1.07, so the width
                        // becomes 1497*960/1280 = 1122, and the left margin below is (1600-1122)/2
                        // = 239.
                        containerWidth = (int)((float)containerHeight * previewHeight / previewWidth);
                    }
                    FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(-1, -1);
                    // Centres the preview horizontally; it is pinned to the top with gravity 48
                    // (Gravity.TOP).
                    previewParams.leftMargin = (srcWidth - containerWidth) / 2;
                    previewParams.topMargin = 0;
                    previewParams.height = containerHeight;
                    previewParams.width = containerWidth;
                    previewParams.gravity = 48;
                    previewContainer.setLayoutParams(previewParams);
                    surfaceWidth = containerWidth;
                    surfaceHeight = containerHeight;
                    LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(-1, -1);
                    photoParams.leftMargin = 0;
                    photoParams.bottomMargin = 0;
                    photoParams.height = takingBarHeight;
                    photoParams.width = srcWidth;
                    photoParams.gravity = 80;
                    selfiePhotoLayout.setLayoutParams(photoParams);
                    LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(-1, -1);
                    videoParams.leftMargin = 0;
                    videoParams.bottomMargin = 0;
                    videoParams.height = takingBarHeight;
                    videoParams.width = srcWidth;
                    videoParams.gravity = 80;
                    selfieVideoLayout.setLayoutParams(videoParams);
                    FrameLayout.LayoutParams captureParams = new FrameLayout.LayoutParams(-1, -1);
                    captureParams.leftMargin = 0;
                    captureParams.gravity = 80;
                    captureParams.width = srcWidth;
                    captureParams.height = takingBarHeight;
                    // The capture container sits on top of the switch bar, and the filter
                    // container sits on top of both, so the three stack without overlap.
                    captureParams.bottomMargin = switchBarHeight;
                    captureContainer.setLayoutParams(captureParams);
                    FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(-1, -1);
                    filterParams.leftMargin = 0;
                    filterParams.gravity = 80;
                    filterParams.width = srcWidth;
                    filterParams.bottomMargin = switchBarHeight + takingBarHeight;
                    filterToolContainer.setLayoutParams(filterParams);
                    FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-1, -2);
                    labelParams.gravity = 49;
                    // Gravity 49 is top and centre-horizontal, so with half the preview height as
                    // its top margin the label sits centred on the preview.
                    labelParams.topMargin = containerHeight / 2;
                    labelView.setLayoutParams(labelParams);
                    if (callback != null) {
                        // The host learns the final preview container size.
                        callback.onPreviewSizeChanged(containerWidth, containerHeight);
                    }
                    Log.e("VideoStickerFragment", "srcH=" + srcHeight + ", srcW=" + srcWidth);
                    Log.e("VideoStickerFragment", "mCameraPreviewWidth=" + previewWidth + ", mCameraPreviewHeight=" + previewHeight);
                    Log.e("VideoStickerFragment", "mSurfaceContainerWidth=" + surfaceWidth + ", mSurfaceContainerHeight=" + surfaceHeight);
                    Log.e("VideoStickerFragment", "surfaceH=" + containerHeight + ", takingBarH=" + takingBarHeight);
                }
                // The saved filter is restored, or the original-look name when none is stored, and
                // marked in the filter strip.
                filterName = PreferenceHelper.getString(PreferenceHelper.KEY_FILTER, CalmedexApplication.context, CalmedexApplication.context.getResources().getString(R.string.origin));
                filterScroll.setItemSelected(filterName);
                // Puts the filter strip in the same parked position hideFilterBar leaves it in: at
                // the bottom, 55 dp below, invisible.
                FrameLayout.LayoutParams filterScrollParams = (FrameLayout.LayoutParams)filterScroll.getLayoutParams();
                filterScrollParams.gravity = 80;
                filterScrollParams.bottomMargin = -DensityUtil.dip2px(CalmedexApplication.context, 55.0f);
                filterScroll.setLayoutParams(filterScrollParams);
                isPanelAnimating = false;
                filterScroll.setVisibility(View.INVISIBLE);
                // removeOnGlobalLayoutListener exists from API 16; older versions use the
                // deprecated method of the same purpose.
                if (Build.VERSION.SDK_INT >= 16) {
                    selfieVideoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                selfieVideoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private static final String newVideoFileName() {
        // The name has second resolution, so two recordings started within the same second get the
        // same file name.
        return "FOTORUS-" + VideoStickerFragment.currentTimestamp() + ".mp4";
    }

    /**
     * Locale.US keeps the digits of the timestamp in ASCII whatever the device language.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    private static final String currentTimestamp() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        return timestampFormat.format(gregorianCalendar.getTime());
    }

    /**
     * Deletes a file, or a directory's contents depth first and then the directory itself. A
     * missing path does nothing. For a plain file the final delete runs a second time and has no
     * effect.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; ++i) {
                this.deleteRecursively(files[i]);
            }
        }
        file.delete();
    }

    /**
     * Caps the value at 3599 seconds and formats it as zero-padded minutes and seconds. For
     * example, 125 gives 2 and 5, so "02:05"; 4000 is capped to "59:59".
     */
    private String formatDuration(int n) {
        int n2 = 3599;
        if (n <= 3599) {
            n2 = n;
        }
        n = n2 / 60;
        n2 %= 60;
        return (n < 10 ? String.format("0%d", n) : String.format("%d", n)) + ":" + (n2 < 10 ? String.format("0%d", n2) : String.format("%d", n2));
    }

    /**
     * Hands the video encoder to the renderer, or detaches it when given null.
     */
    public void setRenderEncoder(final VideoEncodeRunnable videoEncodeRunnable) {
        final BaseVideoRender baseVideoRender = (BaseVideoRender)this.cameraView.getRender();
        // The work runs on the GL thread through queueEvent, so eglGetCurrentContext returns the
        // renderer's context for the encoder to share.
        this.cameraView.queueEvent(new Runnable() {
            @SuppressLint(value={"NewApi"})
            @Override
            public void run() {
                // Locking the renderer keeps it from reading X while the field is swapped.
                synchronized (baseVideoRender) {
                    if (videoEncodeRunnable != null) {
                        videoEncodeRunnable.setEglContext(EGL14.eglGetCurrentContext(), baseVideoRender.k());
                    }
                    baseVideoRender.X = videoEncodeRunnable;
                }
            }
        });
    }

    /**
     * Always returns 4:3; applyCaptureState uses it for every non-photo state.
     */
    public CameraGLSurfaceView.EnumPreviewRatio getPreviewRatio() {
        CameraGLSurfaceView.EnumPreviewRatio enumPreviewRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
        return enumPreviewRatio;
    }

    /**
     * When suppressNextResume is true, the next finishRecording sets canStartRecord again and
     * returns without handling the recording.
     */
    protected boolean canStartRecord = true;
    protected boolean suppressNextResume = false;
    Button videoTabButton;
    Button photoTabButton;
    View photoTabLine;
    View videoTabLine;
    VideoStickerCaptureHScrollView captureScrollView;

    FrameLayout captureContainer;

    LinearLayout bottomSwitchContainer;

    SensorEventListener lightSensorListener;
    SimpleDialogFragment adDialog;
    private boolean useVideoSticker = true;

    private int stickerResId = -1;

    private HashMap<String, AudioPlayTask> typeCache = new HashMap<String, AudioPlayTask>();
    /**
     * Maps each sound item's a, in decimal, to its prepared player; preloadStickerSounds fills it
     * and releaseStickerSounds empties it.
     */
    private HashMap<String, MediaPlayer> soundPlayers = new HashMap<String, MediaPlayer>();
    /**
     * Set while either bar animates and cleared in each onAnimationEnd and in the layout listener;
     * flings are ignored while it is true.
     */
    private boolean isPanelAnimating = false;

    private boolean videoMode = true;
    private boolean sdkSupported = Build.VERSION.SDK_INT >= 18;
    private boolean isPressingCapture = false;
    /**
     * Holds the last selected type id; showStickerBar selects that type again when the bar opens.
     */
    private int stickerResIdOrigin = 0;

    private boolean singleStickerMode = false;
    private StickerTypeInfo singleSticker = null;

    private boolean allowFilterOutput = false;
    private VideoStickerTpyeItemView.TypeSelectListener typeListener = new VideoStickerTpyeItemView.TypeSelectListener(){

        // Selecting a type remembers its id, closes the filter bar, rebuilds the icon strip and
        // shows the sticker bar. Deselecting it hides the bar. The icon strip highlights the
        // current sticker's resId when there is one, and the first type (index 0) passes true for
        // the extra flag.
        @Override
        public void onTypeSelected(boolean selected, StickerTypeInfo typeInfo, int index) {
            if (selected) {
                VideoStickerFragment.this.stickerResIdOrigin = typeInfo.typeId;
                VideoStickerFragment.this.hideFilterBar();
                if (typeInfo.isSwipeFace) {
                    VideoStickerFragment.this.iconScrollView.createScrollViewForSwipeFace(typeInfo.swipeFaceStickers, VideoStickerFragment.this.iconListener);
                } else {
                    if (index == 0) {
                        if (VideoStickerFragment.this.currentSticker != null) {
                            VideoStickerFragment.this.iconScrollView.createScrollView(typeInfo.stickers, true, VideoStickerFragment.this.currentSticker.resId, true, VideoStickerFragment.this.iconListener);
                        } else {
                            VideoStickerFragment.this.iconScrollView.createScrollView(typeInfo.stickers, true, true, VideoStickerFragment.this.iconListener);
                        }
                    } else if (VideoStickerFragment.this.currentSticker != null) {
                        VideoStickerFragment.this.iconScrollView.createScrollView(typeInfo.stickers, true, VideoStickerFragment.this.currentSticker.resId, false, VideoStickerFragment.this.iconListener);
                    } else {
                        VideoStickerFragment.this.iconScrollView.createScrollView(typeInfo.stickers, true, false, VideoStickerFragment.this.iconListener);
                    }
                }
                VideoStickerFragment.this.showStickerBar();
                return;
            }
            VideoStickerFragment.this.hideStickerBar();
        }
    };
    VideoStickerIconItemView.OnItemSelectListener iconListener = new VideoStickerIconItemView.OnItemSelectListener(){

        @Override
        public void onItemSelected(TResInfo tResInfo) {
            if (tResInfo instanceof VideoStickerInfo && ((VideoStickerInfo)tResInfo).curinfostate == VideoStickerInfo.INFOSTATE.ADSTATE) {
                VideoStickerFragment.this.showAdDialog((VideoStickerInfo)tResInfo);
                return;
            }
            VideoStickerFragment.this.currentSticker = tResInfo;
            VideoStickerFragment.this.applySticker(tResInfo);
        }
    };
    private CameraFilterScrollView.FilterListener filterListener = new CameraFilterScrollView.FilterListener(){

        @Override
        public void onFilterSelected(String filterKey, int index, String name) {
            VideoStickerFragment.this.filterName = name;
            float filterLevel = VideoStickerFragment.this.filterName.equals(VideoStickerFragment.this.getResources().getString(R.string.bw)) ? 1.0f : 0.7f;
            VideoStickerFragment.this.cameraView.setFilterType(FilterTypeMapper.getFilterType(CalmedexApplication.context, name));
            VideoStickerFragment.this.cameraView.setFilterLevel(filterLevel);
            PreferenceHelper.putString(PreferenceHelper.KEY_FILTER, CalmedexApplication.context, VideoStickerFragment.this.filterName);
            VideoStickerFragment.this.showLabel(VideoStickerFragment.this.filterName);
        }
    };
    private View.OnClickListener captureListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            Log.e("VideoStickerFragment", "continousRecordListener");
            if (VideoStickerFragment.this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) return;
            {
                if (VideoStickerFragment.this.cameraView.getCaptureState() != CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) return;
                {
                    VideoStickerFragment.this.startContinuousRecord();
                    return;
                }
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.videosticker_surfaceView) {
                VideoStickerFragment.this.gestureDetector.onTouchEvent(motionEvent);
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1.getX() - e2.getX() > 50.0f && Math.abs(velocityX) > 0.0f && !VideoStickerFragment.this.isPanelAnimating) {
                VideoStickerFragment.this.filterScroll.setScrollSelected(true);
            } else if (e2.getX() - e1.getX() > 50.0f && Math.abs(velocityX) > 0.0f && !VideoStickerFragment.this.isPanelAnimating) {
                VideoStickerFragment.this.filterScroll.setScrollSelected(false);
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            new PointF(motionEvent.getX(), motionEvent.getY());
            if (VideoStickerFragment.this.cameraView != null && !VideoStickerFragment.this.cameraView.isFrontFacing() && !VideoStickerFragment.this.cameraView.getSupportAutoFocus()) {
                VideoStickerFragment.this.showFocusIndicator(motionEvent.getX() - (float)(VideoStickerFragment.this.focusView.getHeight() / 2), motionEvent.getY(), false);
                if (VideoStickerFragment.this.callback != null) {
                    VideoStickerFragment.this.callback.onFocusTapped();
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return super.onSingleTapUp(motionEvent);
        }
    };
    private VideoTopContainer.TopBarListener topListener = new VideoTopContainer.TopBarListener(){

        @Override
        public void onClose() {
            if (VideoStickerFragment.this.getActivity() != null) {
                VideoStickerFragment.this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        VideoStickerFragment.this.getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void onFlashClick() {
            if (VideoStickerFragment.this.cameraView.getFlashLightList().size() != 0 && !VideoStickerFragment.this.cameraView.isFrontFacing()) {
                ++VideoStickerFragment.this.flashIndex;
                VideoStickerFragment.this.flashIndex = VideoStickerFragment.this.flashIndex % VideoStickerFragment.this.cameraView.getFlashLightList().size();
                VideoStickerFragment.this.updateFlashMode(VideoStickerFragment.this.flashIndex);
                return;
            }
            if ((VideoStickerFragment.this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO || VideoStickerFragment.this.cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) && VideoStickerFragment.this.cameraView.isFrontFacing()) {
                ++VideoStickerFragment.this.flashIndex;
                VideoStickerFragment.this.flashIndex = VideoStickerFragment.this.flashIndex % 3;
                VideoStickerFragment.this.updateFlashMode(VideoStickerFragment.this.flashIndex);
                return;
            }
        }

        @Override
        public void onSwitchCamera() {
            VideoStickerFragment.this.hideFocusIndicator();
            if (VideoStickerFragment.this.callback != null) {
                VideoStickerFragment.this.callback.onSwitchCamera();
            }
            if (VideoStickerFragment.this.encoder != null) {
                VideoStickerFragment.this.startRecording(VideoStickerFragment.this.encoder.getOutputPath());
            }
        }
    };
    private final BaseEncoder.Listener encoderListener = new BaseEncoder.Listener(){

        @Override
        public void onPrepared(BaseEncoder baseEncoder) {
            Log.i("VideoStickerFragment", "onPrepared:encoder=" + baseEncoder);
            if (baseEncoder instanceof VideoEncodeRunnable) {
                VideoStickerFragment.this.setRenderEncoder((VideoEncodeRunnable)baseEncoder);
                return;
            }
        }

        @Override
        public void onStopped(BaseEncoder baseEncoder) {
            Log.i("VideoStickerFragment", "onStopped:encoder=" + baseEncoder);
            if (baseEncoder instanceof VideoEncodeRunnable) {
                VideoStickerFragment.this.setRenderEncoder(null);
                return;
            }
        }

    };

    /**
     * The text is set and the label shown before the fade animation runs; the label goes back to
     * GONE when the animation ends.
     */
    public void showLabel(String text) {
        this.labelView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this.getActivity(), io.monsterx.R.dimen.abc_config_prefDialogWidth);
        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VideoStickerFragment.this.labelView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.labelView.setText(text);
        this.labelView.startAnimation(animation);
    }

    /**
     * Called when a sticker download finishes. If it is the current sticker, the progress closes
     * and the sticker is reloaded and applied. The icon strip is updated with the success flag for
     * any resId.
     */
    public void updateStickerById(int resId, boolean success) {
        if (this.currentSticker != null && resId == this.currentSticker.resId) {
            this.dismissProgress();
            this.currentSticker = PermissionManager.getInstance().reloadStickerById(resId);
            this.applySticker(this.currentSticker);
        }
        this.iconScrollView.updateScrollViewByResId(resId, success);
    }

    /**
     * Runs on the Timer's own thread. It only counts and posts message 1, so the UI work happens
     * on the handler's thread.
     */
    class RecordTimerTask
            extends TimerTask {

        @Override
        public void run() {
            ++VideoStickerFragment.this.recordSeconds;
            if (VideoStickerFragment.this.messageHandler != null) {
                VideoStickerFragment.this.messageHandler.sendEmptyMessage(1);
            }
        }
    }
    /**
     * Set by stopContinuousRecord for recordings under half a second; finishRecording then deletes
     * the file.
     */
    private boolean recordCancelled = false;

    /**
     * Not null while a recording is running. stopRecording always sets it to null, and
     * startRecording refuses to start while it is set.
     */
    private VideoEncoder encoder = null;

    /**
     * The show event is logged on every call, but only one dialog exists at a time. A positive
     * answer dismisses it, logs the click and opens the sticker's download target.
     */
    public void showAdDialog(final VideoStickerInfo info) {
        FlurryAgent.logEvent("MagADBtnToPIPShow");
        if (this.adDialog == null) {
            if (this.getActivity() == null) {
                return;
            }
            this.adDialog = new SimpleDialogFragment();
            this.adDialog.setTwoButtons(true);
            this.adDialog.setNegativeText("Cancel");
            this.adDialog.setPositiveText("Get");
            this.adDialog.setTitleText(this.getResources().getString(R.string.tip));
            this.adDialog.setMessageText("Download FaceSwap to get more effects.");
            this.adDialog.setListener(new SimpleDialogFragment.DialogListener(){

                @Override
                public void onPositiveClick() {
                    if (VideoStickerFragment.this.adDialog != null) {
                        VideoStickerFragment.this.adDialog.dismiss();
                        VideoStickerFragment.this.adDialog = null;
                    }
                    FlurryAgent.logEvent("MagADBtnToCalmedexDownload");
                    VideoStickerFragment.this.openStickerDownload(info);
                }

                @Override
                public void onNegativeClick() {
                    if (VideoStickerFragment.this.adDialog != null) {
                        VideoStickerFragment.this.adDialog.dismiss();
                        VideoStickerFragment.this.adDialog = null;
                    }
                }
            });
            this.adDialog.show(this.getActivity().getSupportFragmentManager(), "VideoStickerFragment");
        }
    }

    public void openStickerDownload(VideoStickerInfo videoStickerInfo) {
        // A non-empty download URL opens in the in-app browser. Otherwise the sticker's scheme URL
        // is handed to AppConstants2.openScheme.
        if (videoStickerInfo.dlUrl != null && !videoStickerInfo.dlUrl.equals("")) {
            Intent intent = new Intent(this.getActivity(), TWebBrowActivity.class);
            intent.putExtra("webUriString", videoStickerInfo.dlUrl);
            this.getActivity().startActivity(intent);
            return;
        }
        AppConstants2.openScheme(this.getActivity(), videoStickerInfo.schemeUrl);
    }
}
