/*
 * Shows a photo, finds a face in it and lets the user pick a cross-dress style from a horizontal
 * strip of items. Each pick renders a fresh copy of the source bitmap through the face engine and
 * fades the result in over the displayed image. onCreate reads the intent extras to choose the
 * source: a shared or picked URI, decoded at a size chosen from core count and memory, or the
 * camera bitmap held by BeautyEngine. It then starts face detection, and when no face is found a
 * dialog offers the manual find-face fragment, whose save callback feeds two points back to the
 * engine. All engine work goes through one single-thread executor, so init, analysis, rendering
 * and release run one at a time in the order they were queued. Saving either writes a JPEG to a
 * caller-supplied URI and returns a result, or writes a watermarked file and then opens the share
 * screen or returns its URI.
 */
package com.brinedor.makeup.Dizzy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.autowakeup.TestService;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFindFaceFragment;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.makeup.MakeUpAdjustDetailFragment;
import com.brinedor.makeup.MakeUpCrazyCrossDress.CrazyCrossThemeDetailItemView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ImageWorker;
import unnamed.DensityUtil;
import unnamed.RateUnlockHelper;
import unnamed.BatchImageProcessor;
import unnamed.AppConstants2;
import unnamed.FaceEditEngine;
import unnamed.DeviceUtils;
import unnamed.BeautyEngine;
import unnamed.BitmapConfigHelper;
import unnamed.DensityUtil;
import unnamed.FacePointHolder;
import unnamed.EngineMode;
import unnamed.CrossDressParam;
import unnamed.FileSaver;
import unnamed.PageTracker;
import unnamed.RatingDialog;
import unnamed.MakeUpCategoryManager;
import unnamed.PackItem;
import unnamed.CustomDialog;

/**
 * Activity that holds the source and rendered bitmaps, the face engine and the item strip;
 * resultBitmap starts as sourceBitmap and is replaced with a new bitmap on each render.
 */
public class CrazyCrossDressDizzyActivity extends FullscreenActivity {
    /**
     * Intent extra keys read in onCreate or written into result intents; sourceKey picks a case in
     * onCreate's switch.
     */
    public static String sourceKey = "sorce_from_where";
    public static String selectedUriKey = "FotoBeautyActivity_SelectedImageUri";
    public static String needReturnUriKey = "FotoBeautyActivity_NeedReturnUri";
    public static String returnImageUriKey = "FotoBeautyActivity_ReturnImageUri";

    public static String presetFilterKey = "preset_filter_select";
    public static String presetSoftKey = "preset_soft_select";

    /**
     * useForFlurryKey carries the entry mode; its values 10, 11 and 12 each pick a different save
     * event in saveAndShare.
     */
    public static String useForFlurryKey = "use_for_flurry";
    public static String saveThreeSuccessKey = "save_three_success";
    /**
     * cameraThreeUriKey carries a target URI; when it is present, saveAndShare writes the JPEG
     * there instead of saving a new file.
     */
    public static String cameraThreeUriKey = "activitycamera_threeuri";
    private RelativeLayout confirmButtonLayout;
    private ImageView nextImage;
    private NewTouchImageView confirmPictureImage;
    private FrameLayout confirmPictureLayout;
    private NewTouchImageView touchImage;
    private ImageWorker iconLoader;
    private String sourceType;
    private Bitmap sourceBitmap;
    /**
     * The bitmap that is shown and saved; before the first render it is the same object as
     * sourceBitmap, afterwards a separate mutable copy.
     */
    private Bitmap resultBitmap;
    private String selectedGroupName;
    private String selectedCrossName;
    private LinearLayout itemContainer;
    private FrameLayout waitingContainer;
    private CrazyCrossThemeDetailItemView selectedItemView;
    private FrameLayout undoLayout;
    private HorizontalScrollView itemScroll;
    /**
     * Overlay for the fade-in: it holds the newly rendered bitmap while touchImage still shows the
     * previous one, and it is hidden once the animation ends.
     */
    private NewTouchImageView animationImage;
    private FrameLayout imageAreaLayout;
    private final String beautyFragmentTag = "basicbeauty";
    private final String mainFragmentTag = "mainfrag";
    private String returnUri;
    private boolean fromCamera;
    private boolean returnForResult;
    /**
     * Single-thread executor that runs all faceEngine work in order; onDestroy shuts it down, and
     * after that applyEffect returns early.
     */
    private ExecutorService backgroundExecutor;
    private FaceEditEngine faceEngine;
    /**
     * Set on the worker thread after the first release, so a second release request does nothing.
     */
    private boolean engineReleased;
    /**
     * Callbacks for the manual find-face fragment, which is opened from the no-face dialog.
     */
    private MNewFindFaceFragment.FindFaceListener findFaceListener;
    private int entryMode;
    /**
     * Style index last chosen by mapEffectIndex, attached to analytics events; it stays 0 until a
     * style is rendered.
     */
    private int currentCrossId;
    /**
     * Horizontal distance that ScrollTask scrolls the strip by; selectInitialItem sets it.
     */
    private int scrollOffset;

    /**
     * No-face dialog; it is non-null while showing, and onKeyDown treats a non-null value as a
     * request to finish.
     */
    private AlertDialog tipDialog;

    /**
     * Creates the single worker thread and the find-face listener before onCreate runs.
     */
    public CrazyCrossDressDizzyActivity() {
        backgroundExecutor = Executors.newSingleThreadExecutor();
        faceEngine = null;
        fromCamera = false;
        returnForResult = false;
        findFaceListener = new MNewFindFaceFragment.FindFaceListener() {
            @Override
            public void onBack() {
                FlurryAgent.logEvent("Manual_Find_Face_Back_Clicked");
                // Back from the manual face search abandons the screen: the engine is released on
                // the worker, then the activity finishes.
                releaseAndFinish();
            }

            @Override
            public void onSave(PointF p1, PointF p2) {
                FlurryAgent.logEvent("Manual_Find_Face_Save_Clicked");
                // Pops the find-face fragment. If the back stack is empty or the pop throws
                // IllegalStateException, the activity finishes, but the engine work below is still
                // queued.
                popBackOrFinish();
                if (faceEngine != null) {
                    // The two user-placed points are copied into the engine's point type before
                    // analysis.
                    FacePointHolder pt1 = new FacePointHolder();
                    pt1.setX(p1.x);
                    pt1.setY(p1.y);
                    FacePointHolder pt2 = new FacePointHolder();
                    pt2.setX(p2.x);
                    pt2.setY(p2.y);
                    faceEngine.setManualFacePoints(pt1, pt2);
                    showWaitingView(true);
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker after every earlier queued task, so it always
                            // follows the engine init queued by detectFaces.
                            faceEngine.analyzeFace(EngineMode.CROSS_DRESS, null);
                            SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                            // Fast mode comes from the 'isfastphone' flag in the 'setting'
                            // preferences and defaults to false.
                            boolean isFastPhone = preferences.getBoolean("isfastphone", false);
                            faceEngine.setFastMode(isFastPhone);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Back on the UI thread, the item named in the intent is
                                    // selected and rendered.
                                    selectInitialItem();
                                    hideWaitingView();
                                }
                            });
                        }
                    });
                }

            }

            @Override
            public Bitmap getBitmap() {
                // Gives the fragment the image to work on, which is whatever resultBitmap holds at
                // call time.
                return resultBitmap;
            }
        };
        entryMode = 0;
        tipDialog = null;
    }

    /**
     * Creates the thumbnail loader lazily with a disk-backed PNG cache and a memory-cache share of
     * 0.2; later calls return the same instance.
     */
    private ImageWorker getIconLoader() {
        if (iconLoader == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                    ImageCache.CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.2f);
            iconLoader = new ImageWorker(this, 320);
            iconLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return iconLoader;
    }

    /**
     * Wires the views. Only when no source bitmap is held yet does it build the item strip from
     * the intent's group and load the source image, then start face detection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.color.abc_tint_default);

        confirmButtonLayout = (RelativeLayout) findViewById(com.calmedex.activity.R.id.confirmimagebutton);
        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmPicture();
            }
        });

        confirmPictureLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.confirmPicture);

        confirmPictureImage = (NewTouchImageView) findViewById(com.calmedex.activity.R.id.confirmPicture_imageview_touch);

        nextImage = (ImageView) findViewById(com.calmedex.activity.R.id.btnnext);
        nextImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAndShare();
            }
        });

        // The undo control only hides the watermarked preview with an animation; it does not
        // revert any render.
        undoLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.iv_undo);
        undoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(CrazyCrossDressDizzyActivity.this, R.dimen.abc_edit_text_inset_horizontal_material);
                confirmPictureLayout.startAnimation(anim);
                confirmPictureLayout.setVisibility(View.GONE);
            }
        });

        itemContainer = (LinearLayout) findViewById(com.calmedex.activity.R.id.crazycrossdizzy);
        imageAreaLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.ly_imgae_area);
        itemScroll = (HorizontalScrollView) findViewById(com.calmedex.activity.R.id.dizzyItemScroll);
        touchImage = (NewTouchImageView) findViewById(com.calmedex.activity.R.id.imageview_touch);
        animationImage = (NewTouchImageView) findViewById(com.calmedex.activity.R.id.imageview_annimation);

        waitingContainer = (FrameLayout) findViewById(com.calmedex.activity.R.id.waittingcontainer);
        // Consumes every touch, so views beneath the waiting overlay cannot be used while work is
        // running.
        waitingContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (sourceBitmap == null) {
            Bundle extra = getIntent().getExtras();
            String action = getIntent().getAction();
            String type = getIntent().getType();
            // The item name picks which strip entry is applied after detection; the group name is
            // parsed as the category id.
            selectedCrossName = getIntent().getStringExtra("selectCrazyCrossName");
            selectedGroupName = getIntent().getStringExtra("selectCrazyCrossGroupName");

            // Fallback category id, used when the group name is missing or not an integer;
            // parseInt throws for both, and the exception is swallowed, so e.g. 'abc' leaves
            // 999990.
            int selectId = 999990;
            try {
                selectId = Integer.parseInt(selectedGroupName);
            } catch (Exception e) {

            }
            // Without extras the activity finishes and no bitmap is loaded.
            if (extra == null) {
                finish();
            } else {
                // The strip is filled before the image loads, so selectInitialItem can later find
                // the named item among its children.
                ArrayList<PackItem> items = MakeUpCategoryManager.getInstance().getItems(selectId);
                populateItems(items);
                returnUri = extra.getString(cameraThreeUriKey);
                fromCamera = extra.getBoolean(ActivityCameraNew.fromCameraKey);
                entryMode = extra.getInt(useForFlurryKey, 0);
                // Source 0, 3 and any unknown value load from the URI extra; 1 takes
                // BeautyEngine's camera bitmap; 2 loads the URI extra without the share-intent or
                // return-URI handling.
                int src = extra.getInt(sourceKey, 0);
                switch (src) {
                    default:
                    case 0:
                    case 3:
                        sourceType = "library";
                        String selectedUri = extra.getString(selectedUriKey);
                        // Any non-null needReturnUriKey extra makes the save hand the file URI
                        // back through setResult instead of opening the share screen.
                        if (extra.getString(needReturnUriKey) != null) {
                            returnForResult = true;
                        }
                        // A shared image (ACTION_SEND with an image MIME type) replaces the URI
                        // extra with EXTRA_STREAM; a missing stream ends the activity.
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            if (type.startsWith("image/")) {
                                Uri uriReceive = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                if (uriReceive == null) {
                                    finish();
                                    return;
                                } else
                                    selectedUri = uriReceive.toString();
                            }
                        }

                        if (selectedUri == null) {
                            finish();
                            return;
                        }
                        // loadBitmap returns null on any decode failure; the null check below
                        // handles that case.
                        sourceBitmap = loadBitmap(Uri.parse(selectedUri));
                        break;
                    case 1:
                        sourceType = "camera";
                        sourceBitmap = BeautyEngine.getInstance().getCameraBitmap();

                        break;
                    case 2:
                        sourceType = "library";
                        String selectedUri2 = extra.getString(selectedUriKey);
                        sourceBitmap = loadBitmap(Uri.parse(selectedUri2));

                        break;

                }

                // A null bitmap ends the activity. Otherwise each later render in applyEffect
                // starts from a fresh copy of sourceBitmap, so styles never build on the previous
                // style's output.
                if (sourceBitmap == null) {
                    finish();
                } else {
                    resultBitmap = sourceBitmap;
                    touchImage.setImageBitmap(sourceBitmap);
                    animationImage.setImageBitmap(sourceBitmap);
                    faceEngine = new FaceEditEngine();
                    // Detection runs on the worker; the waiting overlay stays up until it reports
                    // back on the UI thread.
                    detectFaces();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().logEvent(CalmedexApplication.context, "事件监听", "百变大咖dizzy下一步页面", "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page start and a resume event to PageTracker, using the application context.
        PageTracker.getInstance().onPageStart(CalmedexApplication.context, "百变大咖dizzy下一步页面");
        PageTracker.getInstance().logEvent(CalmedexApplication.context, "事件监听", "百变大咖dizzy下一步页面", "onresume");
    }

    /**
     * Logs save events and raises the waiting overlay. It then writes resultBitmap on a new
     * thread, not the engine worker, by one of two routes chosen by whether a return URI was
     * supplied.
     */
    private void saveAndShare() {

        Map faceMap = new HashMap();
        // currentCrossId is the last style index from mapEffectIndex, or 0 if no style has been
        // rendered.
        faceMap.put("currentCrazyCrossName", "" + currentCrossId);

        // The locale string becomes part of the event name; e.g. en_US is sent as
        // 'Crazycross_CrazyCrosssSavemp_en_US'.
        logCrazyCrossEvent("CrazyCrosssSavemp_" + Locale.getDefault().toString(), faceMap);
        logCrazyCrossEvent("CrazyCrossSavempshareBmp", faceMap);
        showWaitingView(true);
        // A caller-supplied URI gets a full-quality JPEG with no watermark, and the activity
        // returns result code 1244 with a success flag.
        if (returnUri != null) {
            final Uri saveUri = Uri.parse(returnUri);
            Thread saveImage = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean successSave = true;

                    try {
                        // Any exception while opening, compressing or closing marks the save as
                        // failed; the result is still set and the activity still finishes.
                        OutputStream out = getContentResolver().openOutputStream(saveUri);

                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        successSave = false;
                    }
                    Intent resultData = new Intent();
                    resultData.putExtra(saveThreeSuccessKey, successSave);
                    // setResult runs on the save thread before finish is posted to the UI thread,
                    // so the result is in place when the activity closes.
                    setResult(1244, resultData);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitingView();
                            finish();
                        }
                    });
                }
            });
            saveImage.start();
        } else {
            // Without a return URI, a watermarked copy is written by FileSaver and passed to
            // FileSaver.scanFile, then shared or returned on the UI thread.
            Thread saveImage = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = addWatermark(resultBitmap);

                    File saveFile = FileSaver.saveBitmap(bitmap);
                    // A null file means the write failed: a toast shows and the overlay hides, and
                    // the user stays on this screen.
                    if (saveFile == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CrazyCrossDressDizzyActivity.this, com.calmedex.activity.R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                hideWaitingView();
                            }
                        });
                    } else {
                        FileSaver.scanFile(saveFile.getAbsolutePath(), CrazyCrossDressDizzyActivity.this);
                        final Uri fileUri = Uri.fromFile(saveFile);
                        final String absolutePath = saveFile.getAbsolutePath();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a non-empty path leads on to sharing or returning; the
                                // overlay hides either way.
                                if (!absolutePath.equals("")) {
                                    // Without returnForResult, the share screen opens with the
                                    // file URI and the camera flag, and this activity stays open
                                    // underneath it.
                                    if (!returnForResult) {
                                        Intent intent = new Intent(CrazyCrossDressDizzyActivity.this, NewPhotoShareActivity.class);
                                        intent.putExtra("PhotoShareActivity_ToShareImageUri", fileUri.toString());
                                        intent.putExtra(ActivityCameraNew.fromCameraKey, fromCamera);
                                        startActivity(intent);
                                        overridePendingTransition(R.dimen.abc_action_bar_elevation_material, 0);
                                        switch (entryMode) {
                                            case 10:
                                                logCrazyCrossEvent("PhotoSave_Camera_Library");
                                                break;
                                            case 11:
                                                logCrazyCrossEvent("PhotoSave_Camera");
                                                break;
                                            case 12:
                                                logCrazyCrossEvent("PhotoSave_Library");
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // With returnForResult, the saved file's URI goes back
                                        // under returnImageUriKey with RESULT_OK, and the activity
                                        // finishes.
                                        Intent resultData = new Intent();
                                        resultData.putExtra(returnImageUriKey, fileUri.toString());
                                        setResult(RESULT_OK, resultData);
                                        finish();
                                    }
                                }
                                hideWaitingView();
                            }
                        });
                    }
                }
            });
            saveImage.start();
        }
    }

    /**
     * Shows the preview panel with a watermarked copy of the current result; a new copy is built
     * on the UI thread each time the panel opens.
     */
    private void showConfirmPicture() {
        Animation anim = AnimationUtils.loadAnimation(this, R.dimen.abc_edit_text_inset_bottom_material);
        confirmPictureLayout.startAnimation(anim);
        confirmPictureLayout.setVisibility(View.VISIBLE);
        final Bitmap bitmap = addWatermark(resultBitmap);
        confirmPictureImage.setImageBitmap(bitmap);

    }

    /**
     * Draws the watermark chosen by locale into the bottom-right of a new ARGB_8888 copy of
     * bmpsrc, scaled in proportion to the image width; bmpsrc itself is only read.
     */
    private Bitmap addWatermark(Bitmap bmpsrc) {
        Resources res = getResources();
        Bitmap bmpwater = null;
        if (DensityUtil.isChinaLocale()) {
            bmpwater = BitmapFactory.decodeResource(res, com.calmedex.activity.R.drawable.gr_wm_cn);
        } else {
            bmpwater = BitmapFactory.decodeResource(res, com.calmedex.activity.R.drawable.gr_wm);
        }

        int imgWidth = bmpsrc.getWidth();
        int imgHeight = bmpsrc.getHeight();
        int picWidth = bmpwater.getWidth();
        int picHeight = bmpwater.getHeight();
        int rightFix = 25;
        int bottomFix = 30;
        // The watermark scale follows image width relative to 2668 px. E.g. a 1334-px-wide image
        // gives 0.5, so a 400×100 mark is drawn 200×50, from x 1109 to 1309: 25 px from the right
        // and 30 px from the bottom.
        double scale = imgWidth / 2668.0;
        int newWidth = (int) (picWidth * scale);
        int newHeight = (int) (picHeight * scale);

        RectF rectf = new RectF();
        rectf.left = imgWidth - newWidth - rightFix;
        rectf.top = (imgHeight - newHeight - bottomFix);
        rectf.bottom = (imgHeight - bottomFix);
        rectf.right = (newWidth + rectf.left);

        Rect src = new Rect(0, 0, bmpwater.getWidth(), bmpwater.getHeight());

        // These clamps only pull edges that pass the right or bottom bound back inside; negative
        // left or top values are left as they are, and the canvas clips the drawing.
        if (rectf.left > imgWidth) {
            rectf.left = imgWidth - 1;
        }

        if (rectf.right > imgWidth) {
            rectf.right = imgWidth;
        }

        if (rectf.top > imgHeight) {
            rectf.top = imgHeight - 1;
        }

        if (rectf.bottom > imgHeight) {
            rectf.bottom = imgHeight;
        }

        // The watermark goes onto a new bitmap, so the passed bitmap, which is resultBitmap here,
        // stays without it for later renders and saves.
        Bitmap bmpCopy = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmpCopy);

        cv.drawBitmap(bmpsrc, 0, 0, null);

        cv.drawBitmap(bmpwater, src, rectf, null);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return bmpCopy;
    }

    /**
     * Has the signature of a layout onClick handler; it logs the click, then releases the engine
     * on the worker before finishing.
     */
    public void backBtnClicked(View v) {
        logCrazyCrossEvent("CrazyCrossDizzy_Back_Clicked");
        releaseAndFinish();
    }

    /**
     * Renders the style for the given item id on the worker into a fresh copy of sourceBitmap,
     * then fades the result in on the UI thread. Once the executor is shut down it returns without
     * doing anything.
     */
    private void applyEffect(final int effect, boolean animation) {
        if (backgroundExecutor.isShutdown()) {
            return;
        }
        showWaitingView(animation);

        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With no engine the render is skipped, but the UI step still runs and fades in
                // the current resultBitmap.
                if (faceEngine != null) {
                    final int ret = mapEffectIndex(effect);
                    final CrossDressParam filter = new CrossDressParam();
                    filter.setStyle(ret);

                    faceEngine.setParam(filter);

                    // resultBitmap is reassigned on the worker; the UI runnable posted below reads
                    // it, and it is posted only after this assignment.
                    resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    faceEngine.render(resultBitmap);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // animationImage shows the new bitmap and fades from 0 to 1 over 300 ms.
                        // At the end it hides and touchImage takes the same bitmap, so the swap
                        // appears as a crossfade.
                        animationImage.setVisibility(View.VISIBLE);
                        animationImage.setImageBitmap(resultBitmap);

                        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
                        alpha.setDuration(300);
                        alpha.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animationImage.setVisibility(View.INVISIBLE);
                                touchImage.setImageBitmap(resultBitmap);
                            }
                        });
                        animationImage.startAnimation(alpha);

                        onEffectApplied();
                        // The overlay hides when the fade starts, not when it ends, so the strip
                        // is usable during the 300 ms animation.
                        hideWaitingView();
                    }
                });
            }
        });
    }

    private void onEffectApplied() {
    }

    // Maps an item id to the engine's style index and remembers it for event logging
    private int mapEffectIndex(int index) {
        // Item ids 2 and 3 map to themselves, and 4 to 8 map to 7, 8, 9, 11 and 13. Any other id,
        // including 0 and 1, gives style 0. E.g. id 6 gives style 9, which is also stored in
        // currentCrossId.
        int ret = 0;
        switch (index) {
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                ret = 7;
                break;
            case 5:
                ret = 8;
                break;
            case 6:
                ret = 9;
                break;
            case 7:
                ret = 11;
                break;
            case 8:
                ret = 13;
                break;
        }
        currentCrossId = ret;
        return ret;
    }

    /**
     * Queues the engine release behind any pending worker task, so a render already in progress
     * completes first; finish then runs on the UI thread.
     */
    private void releaseAndFinish() {
        showWaitingView(false);
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                releaseFaceEngine();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        hideWaitingView();
                    }
                });
            }
        });

    }

    /**
     * Pops the top back-stack entry inclusively. With no entries, or when the pop throws
     * IllegalStateException, the activity finishes instead.
     */
    public void popBackOrFinish() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {

            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            try {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                fragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                fragmentTransaction.commitAllowingStateLoss();
            } catch (java.lang.IllegalStateException e) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Initialises the engine with sourceBitmap on the worker and counts faces. With at least one
     * face it selects the first and analyses it; the UI thread then opens the no-face dialog or
     * selects the initial strip item.
     */
    private void detectFaces() {

        showWaitingView(true);
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                faceEngine.init(getAssets(), sourceBitmap);
                SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                boolean isFastPhone = preferences.getBoolean("isfastphone", false);
                faceEngine.setFastMode(isFastPhone);

                int fc = faceEngine.getFaceCount();
                Map event = new HashMap();
                // The face count is logged under the key 'facecount:', zero included.
                event.put("facecount:", "" + fc);
                FlurryAgent.logEvent("Facedetect", event);
                if (fc > 0) {
                    faceEngine.selectFace(0);
                    TestService.testFcount(CrazyCrossDressDizzyActivity.this);
                    faceEngine.analyzeFace(EngineMode.CROSS_DRESS, null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero faces also stores 'cameraTakeFaceTip' as true in the 'setting'
                        // preferences, after the dialog is shown.
                        if (faceEngine.getFaceCount() <= 0) {
                            showNoFaceDialog();
                            SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("cameraTakeFaceTip", true);
                            editor.apply();
                        } else {
                            selectInitialItem();
                        }
                        hideWaitingView();
                    }
                });
            }
        });
    }

    private void selectInitialItem() {
        // select the item named in the intent and scroll the strip to it
        View view;
        // One item's width is taken as 83 dp, and the scroll offset is that width times the number
        // of items before the match. E.g. a match at index 3 scrolls by 249 dp, converted to
        // pixels.
        int offset = DensityUtil.dip2px(this, 83);
        boolean shouldApply = true;
        int left = 0;
        if (itemContainer != null && itemContainer.getChildCount() > 0) {
            int i, c;
            for (i = 0, c = itemContainer.getChildCount(); i < c; ++i) {
                view = itemContainer.getChildAt(i);
                PackItem item = (PackItem) view.getTag();
                // Items are matched by a case-insensitive comparison of the intent's name with
                // each item's getNameCn; a null intent name matches nothing, so nothing is
                // selected or rendered.
                if (selectedCrossName != null && selectedCrossName.compareToIgnoreCase(item.getNameCn()) == 0) {
                    if (selectedItemView != null) {
                        selectedItemView.setSelected(false);
                    }

                    selectedItemView = (CrazyCrossThemeDetailItemView) view;
                    selectedItemView.setSelected(true);
                    // Only the first matching item is selected and rendered; the break skips any
                    // later item with the same name.
                    applyEffect(item.getId(), true);
                    shouldApply = false;
                    break;
                } else {
                    left += offset;
                }
            }
        }

        // The scroll is scheduled only when a match was found; otherwise the image stays as
        // loaded.
        if (!shouldApply) {
            scrollOffset = left;
            // ScrollTask runs after 50 ms and posts the scroll to the UI thread.
            itemScroll.postDelayed(new ScrollTask(), 50);
        }
    }



    /**
     * Rebuilds the strip from items and skips null entries; in every locale branch the label is
     * the item's getNameCn.
     */
    private void populateItems(ArrayList<PackItem> items) {
        itemContainer.removeAllViews();
        if (selectedItemView != null) {
            selectedItemView.setSelected(true);
        }

        for (int i = 0; i < items.size(); ++i) {
            PackItem item = items.get(i);
            if (item != null) {
                String name;
                name = item.getNameCn();
                if (DensityUtil.isTraditionalChinese()) {
                    name = item.getNameCn();
                } else if (DensityUtil.isEnglish()) {
                    name = item.getNameCn();
                }
                addThumbnailItem(name, item);
            }
        }
    }

    /**
     * Builds one strip view for a PackItem and sets its badges from version compatibility, rating
     * state and a per-item 'new' flag. It then loads the icon and installs the click handler that
     * applies the item.
     */
    public View addThumbnailItem(String label, Object item) {
        CrazyCrossThemeDetailItemView thumbnailItemView = new CrazyCrossThemeDetailItemView(this, null);
        PackItem packitem = (PackItem) item;
        ImageView imageView = thumbnailItemView.getIconImage();

        thumbnailItemView.setText(label);
        thumbnailItemView.setDownloadFlag(View.GONE);
        String version = packitem.getVer();
        String curVersion = DensityUtil.getVersionName(CalmedexApplication.context);

        // The item counts as usable when either version string is missing or DensityUtil reports
        // them compatible; otherwise only the update badge shows.
        if (version == null || curVersion == null || (version != null && curVersion != null && DensityUtil.isVersionCompatible(version, curVersion))) {
            thumbnailItemView.setNeedupdate(false);
            boolean isNeedCheck = packitem.isNeedReviewing();
            // Items that need review show the rating badge until RateUnlockHelper reports a
            // rating. Otherwise the 'new' badge shows until the item is first applied.
            if (isNeedCheck && !RateUnlockHelper.isRated()) {
                thumbnailItemView.setNeedFiveFraction(true);
                thumbnailItemView.setNeedNewFlag(false);
            } else {
                thumbnailItemView.setNeedFiveFraction(false);
                // The 'new' flags live in the 'seting' preferences, keyed by the item's getNameCn
                // and defaulting to true; the click handler writes false.
                SharedPreferences settings = CalmedexApplication.context.getSharedPreferences("seting",
                        Context.MODE_PRIVATE);
                boolean isNew = settings.getBoolean(packitem.getNameCn(), true);
                if (isNew) {
                    thumbnailItemView.setNeedNewFlag(true);
                } else {
                    thumbnailItemView.setNeedNewFlag(false);
                }
            }
        } else {
            thumbnailItemView.setNeedupdate(true);
            thumbnailItemView.setNeedFiveFraction(false);
            thumbnailItemView.setNeedNewFlag(false);
        }

        // getIconLoader creates the loader on first use, so the icon is always loaded through the
        // cache.
        if (getIconLoader() != null) {
            iconLoader.loadImage(packitem, imageView);
        }

        // The PackItem is stored as the view's tag; selectInitialItem and the click handler read
        // it back.
        thumbnailItemView.setTag(item);
        thumbnailItemView.setSelected(false);

        thumbnailItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the view that is already selected does nothing. Otherwise the version
                // check comes first, then the rating check, before the item is applied.
                if (selectedItemView == null || selectedItemView != v) {
                    final PackItem item = (PackItem) v.getTag();
                    String online = item.getVer();
                    String local = DensityUtil.getVersionName(CalmedexApplication.context);
                    // When both version strings are present and DensityUtil reports them not
                    // compatible, the update dialog opens instead of applying the item.
                    if (online != null && local != null && !DensityUtil.isVersionCompatible(online, local)) {
                        showUpdateDialog();
                    } else {
                        boolean isNeedCheck = item.isNeedReviewing();
                        boolean checkResult = RateUnlockHelper.isRated();
                        if (isNeedCheck && !checkResult) {
                            showTryItDialog();
                        } else {
                            // Deselects the previous item, selects this one and scrolls it into
                            // view before rendering.
                            if (selectedItemView != null) {
                                selectedItemView.setSelected(false);
                            }
                            PackItem sitem = (PackItem) v.getTag();
                            selectedItemView = (CrazyCrossThemeDetailItemView) v;
                            v.setSelected(true);
                            scrollToItem(v);

                            SharedPreferences settings = CalmedexApplication.context.getSharedPreferences("seting",
                                    Context.MODE_PRIVATE);
                            // The first use clears the item's 'new' badge and stores false under
                            // its name, so later strip builds show it as seen.
                            boolean isNew = settings.getBoolean(sitem.getNameCn(), true);
                            if (isNew) {
                                selectedItemView.setNeedNewFlag(false);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean(sitem.getNameCn(), false);
                                editor.apply();
                            }

                            // Renders using the item's id, which mapEffectIndex turns into a style
                            // index.
                            applyEffect(sitem.getId(), true);
                        }
                    }
                }
            }
        });
        thumbnailItemView.setIconTextColor(getResources().getColor(com.calmedex.activity.R.color.wu_item_text_color));
        itemContainer.addView(thumbnailItemView);

        return thumbnailItemView;
    }


    /**
     * Asks the user to rate the app in the market to unlock items that need a review.
     */
    private void showTryItDialog() {
        RatingDialog.RatingDialogBuilder builder = new RatingDialog.RatingDialogBuilder(this);

        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String appPackageName = getPackageName();
                    // Opens the store page for this package, marks the app rated, and rebuilds the
                    // strip so review-gated items lose their rating badge.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                    RateUnlockHelper.markRated();

                    selectedGroupName = getIntent().getStringExtra("selectCrazyCrossGroupName");
                    int selectId = Integer.parseInt(selectedGroupName);
                    ArrayList<PackItem> items = MakeUpCategoryManager.getInstance().getItems(selectId);
                    populateItems(items);
                } catch (ActivityNotFoundException anfe) {
                    Crashlytics.logException(anfe);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    RateUnlockHelper.clearRated();

                }
            }
        };
        builder.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.try_it_now), positiveOnClickListener);

        // Cancel only closes the dialog.
        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setNegativeButton(getResources().getString(com.calmedex.activity.R.string.cancel), negativeOnClickListener);

        builder.create().show();
    }

    /**
     * Non-cancellable dialog with the update message. The positive button opens the update page
     * through AppConstants2, and the negative button only dismisses.
     */
    private void showUpdateDialog() {
        CustomDialog dialog = new CustomDialog.Builder(this).
                setTitleColor(0xFF888888).
                setBackgroundColor(getResources().getColor(com.calmedex.activity.R.color.unselected_bg)).
                setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).
                setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppConstants2.openUpdatePage(CrazyCrossDressDizzyActivity.this, AppConstants2.UPDATE_TARGET);
                                dialog.dismiss();
                            }
                        }
                ).setMessage(com.calmedex.activity.R.string.online_update_alert).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the overlay that blocks touches while worker tasks run; each caller's matching
     * hideWaitingView runs on the UI thread.
     */
    private void showWaitingView(boolean animation) {
        waitingContainer.setVisibility(View.VISIBLE);
    }

    private void hideWaitingView() {
        waitingContainer.setVisibility(View.GONE);
    }

    /**
     * Opens a full-screen translucent dialog with a custom view that offers to finish or to locate
     * the face by hand; the message depends on sourceType.
     */
    protected void showNoFaceDialog() {

        tipDialog = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).create();
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();

        String message;
        if (sourceType == "camera") {
            message = getResources().getString(com.calmedex.activity.R.string.tip_defect_face_camera);

        } else {
            message = getResources().getString(com.calmedex.activity.R.string.tip_defect_face_library);
        }

        View view = (LayoutInflater.from(this)).inflate(com.calmedex.activity.R.layout.view_simple_dialog, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        Button cancelButton = (Button) view.findViewById(com.calmedex.activity.R.id.cancelButton);

        TextView titleText = (TextView) view.findViewById(com.calmedex.activity.R.id.txt_title);
        titleText.setVisibility(View.GONE);

        TextView dialogMessage = (TextView) view.findViewById(com.calmedex.activity.R.id.txt_message);
        dialogMessage.setText(message);

        Button downloadButton = (Button) view.findViewById(com.calmedex.activity.R.id.downloadButton);
        downloadButton.setText(getResources().getString(com.calmedex.activity.R.string.b_ok));
        cancelButton.setText(getResources().getString(com.calmedex.activity.R.string.cancel));

        // Cancel dismisses the dialog and finishes the activity; onDestroy then releases the
        // engine.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logCrazyCrossEvent("choose retake");
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
                finish();
            }
        });

        // OK opens the manual find-face fragment, whose save callback later resumes the analysis.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logCrazyCrossEvent("choose find face manually");
                showFindFaceFragment();
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        });

        // The custom view is set after show() with match-parent size, so it fills the full-screen
        // dialog.
        tipDialog.setContentView(view, params);
    }

    /**
     * Adds the find-face fragment over content_frame under beautyFragmentTag and pushes it onto
     * the back stack, which is what popBackOrFinish later pops.
     */
    private void showFindFaceFragment() {

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

        Fragment effectFragment;

        effectFragment = MNewFindFaceFragment.newInstance();
        ((MNewFindFaceFragment) effectFragment).setListener(findFaceListener);
        fragmentTransaction.setCustomAnimations(0, R.dimen.abc_dropdownitem_icon_width, 0, R.dimen.abc_dropdownitem_icon_width);
        fragmentTransaction.add(com.calmedex.activity.R.id.content_frame, effectFragment, beautyFragmentTag);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Chooses a maximum edge length from CPU cores and total memory, then decodes; any exception
     * gives null. E.g. 4 cores with 1000 MB give 960 px, a single core with 500 MB gives 640, and
     * 4 cores with 2000 MB give 1280.
     */
    public Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;

        int MAX_RETURN_BITMAP_SIZE = 300;
        int cpu = DeviceUtils.countCpuCores();
        int ram = DeviceUtils.getTotalMemoryMb();

        if (cpu == 1) {
            if (ram < 300) {
                MAX_RETURN_BITMAP_SIZE = 300;
            } else if (ram >= 300 && ram < 600) {
                MAX_RETURN_BITMAP_SIZE = 640;
            } else {
                MAX_RETURN_BITMAP_SIZE = 640;
            }
        } else {
            if (ram < 900) {
                MAX_RETURN_BITMAP_SIZE = 800;
            } else if (ram < 1200) {
                MAX_RETURN_BITMAP_SIZE = 960;
            } else {
                MAX_RETURN_BITMAP_SIZE = 1280;
            }
        }

        try {
            bitmap = decodeScaledBitmap(uri, MAX_RETURN_BITMAP_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Reads the rotation from EXIF for file URIs or from the orientation column for content URIs.
     * It then decodes a sampled bitmap, rotates it, and scales it so the longer edge is at most
     * MaxSize and both edges are even.
     */
    private Bitmap decodeScaledBitmap(Uri uri, int MaxSize) throws IOException {
        int rotateOrientation;

        String schema = uri.getScheme();
        if (schema.equalsIgnoreCase("file")) {
            ExifInterface exifInterface = new ExifInterface(uri.getPath());
            int rotatedInfo = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotateOrientation = (int) BatchImageProcessor.exifToDegrees(rotatedInfo);
        } else if (schema.equalsIgnoreCase("content")) {
            rotateOrientation = queryOrientation(this, uri);
        } else {
            // Any other scheme gets -1, which means no rotation is applied.
            rotateOrientation = -1;
        }

        // Two separate streams are opened on the same URI, one for each stream parameter of the
        // helper.
        Bitmap src = BitmapConfigHelper.decodeSampledBitmap(
                getContentResolver().openInputStream(uri),
                getContentResolver().openInputStream(uri), MaxSize,
                MaxSize);
        // A rotation of 0 or -1 is skipped; any other angle makes a new rotated bitmap, and for 90
        // or 270 its width and height swap.
        if (rotateOrientation != -1 && rotateOrientation != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotateOrientation, src.getWidth(), src.getHeight());
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        }
        int destWidth, destHeight;
        if (src == null || Math.max(src.getWidth(), src.getHeight()) <= MaxSize) {
            destWidth = src.getWidth();
            destHeight = src.getHeight();
        } else {
            // The longer edge is clamped to MaxSize and the other edge follows the aspect ratio.
            // E.g. 2000×1000 with MaxSize 960 gives aspect 2.0 and 960×480; a portrait 1000×2000
            // gives 480×960.
            float aspect = (float) src.getWidth() / (float) src.getHeight();
            if (aspect > 1.0f) {
                destWidth = src.getWidth() > MaxSize ? MaxSize
                        : src.getWidth();
                destHeight = (int) (destWidth / aspect);
            } else {
                destHeight = src.getHeight() > MaxSize ? MaxSize
                        : src.getHeight();
                destWidth = (int) (destHeight * aspect);
            }
        }

        // keep both dimensions even
        if (destWidth % 2 != 0 || destHeight % 2 != 0) {
            // An odd edge loses one pixel; e.g. a 601×451 image already within MaxSize becomes
            // 600×450.
            if (destWidth % 2 != 0)
                destWidth -= 1;
            if (destHeight % 2 != 0)
                destHeight -= 1;
        }
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(src, destWidth, destHeight, true);
        return tmpBitmap;
    }

    /**
     * Returns the orientation column of the first row, or -1 when the query yields no cursor or no
     * rows; the cursor is closed on every path.
     */
    protected static int queryOrientation(Context context, Uri photoUri) {
        Cursor c = null;

        try {
            c = context.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null,
                    null);

            // If we can't open the file, we just return -1 which is OK
            if (c == null)
                return -1;

            if (!c.moveToFirst())
                return -1;

            return c.getInt(0);
        } finally {
            if (c != null)
                c.close();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses the no-face dialog and calls release on the BeautyEngine and
        // MakeUpCategoryManager singletons on the UI thread.
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        BeautyEngine.getInstance().release();
        MakeUpCategoryManager.getInstance().release();
        // The engine is released after any queued work, then the worker thread stops.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                releaseFaceEngine();
            }
        });
        // shutdown still lets the queued tasks run, including the release, but from then on
        // applyEffect returns early.
        backgroundExecutor.shutdown();
    }

    /** Runs on the worker thread; the engine is released once. */
    private void releaseFaceEngine() {
        // If releaseAndFinish and onDestroy both queue a release, this flag makes the second one
        // do nothing.
        if (faceEngine != null && !engineReleased) {
            faceEngine.release();
            engineReleased = true;
        }
    }


    /**
     * Handles keys in priority order. An open no-face dialog finishes the activity, a visible
     * preview is hidden, and the top fragment gets the key if its view tag names one of two
     * fragment types; otherwise the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getTopFragment();

        // Any key while the dialog reference is set finishes the activity and returns false.
        if (tipDialog != null) {
            finish();
            tipDialog.dismiss();
            tipDialog = null;
            System.out.println("HOME has been pressed yet1");
            return false;
        }


        if (confirmPictureLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(CrazyCrossDressDizzyActivity.this, R.dimen.abc_edit_text_inset_horizontal_material);
            confirmPictureLayout.startAnimation(anim);
            confirmPictureLayout.setVisibility(View.GONE);
            return true;
        }

        if (fragment != null) {
            if (fragment.getView() != null && fragment.getView().getTag() != null) {
                String fragmentTag = (String) fragment.getView().getTag();
                // The find-face fragment's handler is called, but the method goes on to super, so
                // the default key handling also runs.
                if (fragmentTag.compareToIgnoreCase("MNewFindFaceFragment") == 0) {
                    ((MNewFindFaceFragment) fragment).handleKey(keyCode, event);
                }
                // The adjust-detail fragment takes the key alone: false is returned without
                // calling super.
                if (fragmentTag.compareToIgnoreCase("MakeUpAdjustDetailFragment") == 0) {
                    ((MakeUpAdjustDetailFragment) fragment).handleKey(keyCode, event);

                    return false;
                }

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scrolls the item strip when the item view is near either edge of the screen.
     */
    private void scrollToItem(View view) {
        int screenWidth = DensityUtil.getScreenWidth(CalmedexApplication.context);
        int left = view.getLeft();
        int width = view.getWidth();

        int current = itemScroll.getScrollX();
        // left - current is the item's x within the visible strip. Past screenWidth - 2×width, the
        // strip scrolls so the item sits two widths from the right edge; e.g. screen 1080, width
        // 200, left 1000, scroll 0: 1000 > 680, so it scrolls to 320.
        if (left - current > screenWidth - width * 2 && left - current < screenWidth + width) {
            itemScroll.smoothScrollTo(left - screenWidth + width * 2, view.getTop());
        }

        // Within one width of the left edge, or up to one width past it, the strip scrolls so the
        // item sits one width from the left.
        if (left - current < width && left - current >= -view.getWidth()) {
            itemScroll.smoothScrollTo(left - width, view.getTop());
        }
    }


    /**
     * Takes the last entry of the fragment manager's list as the top fragment, or null when the
     * list is empty or null.
     */
    private Fragment getTopFragment() {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {
            List<Fragment> list = fragmentManager.getFragments();
            if (list != null && list.size() > 0) {
                fragment = list.get(list.size() - 1);
            }
        }
        return fragment;
    }

    /**
     * Used as a plain Runnable through postDelayed, not scheduled on a Timer; it hops to the UI
     * thread and scrolls by scrollOffset from the current position.
     */
    class ScrollTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    itemScroll.smoothScrollBy(scrollOffset, 0);
                }
            });
        }
    }
    /**
     * Prefixes every event name with 'Crazycross_'; this overload sends the caller's map
     * unchanged.
     */
    private void logCrazyCrossEvent(String tag,Map<String, String> eventMap){
        FlurryAgent.logEvent("Crazycross_" + tag,eventMap);
    }
    private void logCrazyCrossEvent(String tag){

        // This overload attaches currentCrossId under the key 'Crazycross_'; e.g. style 9 sends
        // the value '9'.
        Map eventMap = new HashMap();
        eventMap.put("Crazycross_", "" + currentCrossId);
        FlurryAgent.logEvent("Crazycross_" + tag,eventMap);
    }
}
