/*
 * Runs a photo makeup editor: onCreate loads one picture, sizes the image area to its aspect ratio
 * and queues face detection on a single-thread executor that carries the heavier FaceEditEngine
 * work. Bottom-bar callbacks update shared selection state (currentLook, currentLayer,
 * selectedLayers, pendingLayers, currentStrength) and then call an apply method. That method runs
 * engine work on the executor and, back on the UI thread, copies sourceBitmap into a fresh
 * workBitmap, renders the engine result into it and shows it. Face picking, manual eye marking and
 * a fine-tune fragment feed the same engine. saveAndReturn flattens workBitmap with the sticker
 * overlay and routes the result by where the picture came from.
 */
package com.brinedor.makeup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.autowakeup.TestService;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFindFaceFragment;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.sketch.info.TTieZhiInfo;
import com.brinedor.sketch.info.TTieZhiListInfo;
import com.brinedor.sketch.view.TTieZhiComposeView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BatchImageProcessor;
import unnamed.EditBackDialog;
import unnamed.FaceEditEngine;
import unnamed.EffectInfo;
import unnamed.EditState;
import unnamed.EffectParams;
import unnamed.MaterialInfo;
import unnamed.DeviceUtils;
import unnamed.BeautyEngine;
import unnamed.ViewAnimator;
import unnamed.BitmapConfigHelper;
import unnamed.DensityUtil;
import unnamed.FaceKeyPointsHolder;
import unnamed.PreferenceHelper;
import unnamed.FaceKeyPoints;
import unnamed.FacePointHolder;
import unnamed.FaceRegion;
import unnamed.FaceRegionList;
import unnamed.MakeUpType;
import unnamed.EngineMode;
import unnamed.FileSaver;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.EditableLayer;
import unnamed.ViewFlags;
import unnamed.MakeUpCategoryManager;

/**
 * Edit state lives in plain fields that both the UI thread and executor tasks read and write.
 * Ordering comes from the executor having one thread: tasks queued by successive callbacks run one
 * after another in the order they were submitted.
 */
public class FotoMakeupAdvanceActivity extends FullscreenActivity {
    static {
        // Constructs and drops one FaceEditEngine when the class is initialized, before any
        // instance exists, so whatever that constructor does has already happened before onCreate
        // builds the engine that is actually used.
        new FaceEditEngine();
    }

    /**
     * Intent extra whose int value picks the picture source in onCreate. 1 is the camera bitmap, 2
     * a library URI, 3 the beauty bitmap and 4 a web URI. Anything else, including a missing extra
     * read as 0, takes the library path with share-intent support.
     */
    public static String sourceExtraKey = "sorce_from_where";
    public static String selectedImageUriKey = "FotoBeautyActivity_SelectedImageUri";
    /**
     * Only the presence of this extra matters: any non-null string makes saving return the file
     * URI to the caller instead of opening the share screen.
     */
    public static String needReturnUriKey = "FotoBeautyActivity_NeedReturnUri";
    /**
     * Extra under which the saved file URI goes back in the result intent when needReturnUri is
     * set.
     */
    public static String returnImageUriKey = "FotoBeautyActivity_ReturnImageUri";
    public static String useForFlurryKey = "use_for_flurry";
    /**
     * Boolean result extra telling the caller whether writing to the caller-supplied saveUri
     * succeeded.
     */
    public static String saveSuccessKey = "save_three_success";
    /**
     * When this extra holds a URI, saveAndReturn writes the JPEG straight to it and skips the
     * other save routes.
     */
    public static String cameraThreeUriKey = "activitycamera_threeuri";
    public static String imageUriKey = "imgUriForMakeUp";

    private FrameLayout imageArea;
    private TextView labelName;
    private NewTouchImageView touchImageView;
    private ImageView backButton;
    private FrameLayout rbButtonContainer;
    private FrameLayout rtButtonContainer;
    private SeekBar strengthSeekBar;
    private SeekBar horizontalSeekBar;
    private ImageView nextButton;
    private TTieZhiComposeView composeView;
    private FrameLayout waitingContainer;
    private MakeUpAdvBottomBarView bottomBar;
    private Button compareButton;
    private Button partButton;
    private Button helpButton;
    private View faceHighlightView;
    private FrameLayout faceSelectContent;
    private ImageView changeFaceButton;
    private FrameLayout changeFaceContainer;
    private LinearLayout colorListLayout;
    private ScrollView colorListScroll;
    private FrameLayout seekBarContainer;
    private FrameLayout horizontalSeekBarContainer;
    /**
     * Decoded input picture. It is the base for each re-render, and it is what the compare button
     * and the long-press preview display.
     */
    private Bitmap sourceBitmap;
    private final String tagName = "FotoMakeupAdvanceActivity";
    private final String makeupFragmentTag = "makeupadv";
    private final String mainFragmentTag = "mainfrag";
    private String imageUriString;
    private String saveUri;
    private String sourceType;
    private boolean needReturnUri = false;
    private int flurryMode;
    private boolean fromCamera = false;
    /**
     * Mutable ARGB_8888 copy of sourceBitmap holding the latest engine render. It is replaced
     * wholesale after each apply pass and by the fine-tune fragment's result.
     */
    private Bitmap workBitmap;
    private boolean useDefaultImage = false;
    private EditBackDialog editBackDialog;

    /**
     * Created in onCreate after checkDeviceSpeed, so it is still null while the speed check runs.
     */
    private FaceEditEngine faceEngine = null;
    /**
     * One worker thread, so engine tasks submitted from different callbacks run one at a time in
     * submission order. This is what keeps a release queued by exit or onDestroy behind any edit
     * still running.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set on the worker thread once faceEngine has been released.
     */
    private boolean engineReleased = false;
    /**
     * When false, partButton may open the fine-tune fragment. loadSavedLook and a back-stack pop
     * set it false; the tap itself sets it true, so repeat taps do nothing until then.
     */
    private boolean noFragmentShown = true;
    /**
     * Active whole look, held as a copy of the catalog entry. While it is non-null, single-layer
     * edits are merged into its layers list instead of standing alone.
     */
    private EffectParams currentLook;
    /**
     * Layers currently on the face, kept to one entry per style in single-layer mode. It is read
     * when re-applying after a face switch and by save analytics, and it is handed as a copy to
     * the fine-tune session.
     */
    private ArrayList<EditState> selectedLayers = new ArrayList<EditState>();
    private MakeUpType currentType;
    /**
     * Strength in the range 0..1, derived as seek bar progress / 100; progress 65 gives 0.65.
     */
    private float currentStrength = 1f;
    /**
     * Layer being edited. The bottom bar's EditState is stored by reference, so applyStrength
     * writing its values changes that same object.
     */
    private EditState currentLayer;
    private EffectInfo currentMakeUpItem;
    private MaterialInfo currentColorItem;
    /**
     * When true, edits target the whole look. applyCurrentLayer, applyStrength and applyLookChange
     * branch on it.
     */
    private boolean lookMode;
    private boolean itemFlag;

    /**
     * True while the decoration category is open. It blocks the slide-up panel and changes the
     * face selector's animation anchor.
     */
    private boolean decoratePending = false;
    /**
     * Records whether the slide-up panel was last shown or hidden. The face selector uses it to
     * choose anchor 0.68 or 0.5.
     */
    private boolean showBottomPanel = true;

    /**
     * Decoration infos currently held by composeView. While the list is non-empty, image-area
     * moves are not forwarded for panning.
     */
    private ArrayList<TTieZhiListInfo> decorateInfos = new ArrayList<TTieZhiListInfo>();
    /**
     * Preview-to-bitmap width ratio set by setFaceKeyPoints, -1 until then. createCompositeBitmap
     * divides by it to map stickers back to bitmap pixels.
     */
    private float previewScale = -1f;
    /**
     * Index into the engine's detected faces. It stays 0 until the user picks another face in the
     * selector.
     */
    private int selectedFaceIndex = 0;
    /**
     * True between multi-face detection and the first face pick, so that pick runs full detection.
     * False marks a later switch, which first bakes the current render into sourceBitmap.
     */
    private boolean changingFace = false;
    /**
     * Multiplier on the look scale sent to the engine. detectFaces sets it to 0.5 when more than
     * one face is found, so a look scale of 0.7 reaches the engine as 0.35.
     */
    private float strengthScale = 1f;
    /**
     * Layers added through onItemSelected. They are merged into one EditState before being sent to
     * the engine.
     */
    private ArrayList<EditState> pendingLayers = new ArrayList<EditState>();
    /**
     * Set by loadSavedLook when no saved look exists. The next onItemAdjusted clears it instead of
     * showing the first-use help, and onTypeChanged skips the help while it is set.
     */
    private boolean skipAutoLook = false;
    /**
     * Pattern index from the last onLipTypeChanged, reused by later colour and material picks for
     * the same type.
     */
    private int selectedPatternIndex = 0;
    /**
     * Press position used for the 20-pixel drag threshold; it is null after ACTION_UP.
     */
    private PointF touchDownPoint;
    /**
     * Created once in startTouchPreview and reused, so the same instance can be removed from the
     * handler.
     */
    private Runnable restoreRunnable;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * runnables posted here run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Non-null while the no-face dialog is open; onKeyDown checks it before anything else.
     */
    private AlertDialog errorDialog;

    /**
     * Returns the last element of the fragment manager's list, or null when there is no manager or
     * the list is empty. onKeyDown, onConfigurationChanged and checkPendingFragments treat that
     * element as the fragment on screen.
     */
    private Fragment topFragment() {
        Fragment topFragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0)
                topFragment = (Fragment) fragments.get(fragments.size() - 1);
        }
        return topFragment;
    }

    /**
     * Shows the discard/keep dialog only when ApplicationState reports it is needed and the
     * NeedBackTip preference (true when unset) allows it. The return value tells callers whether
     * to hold off their own exit. Discard raises the static EditBackDialog.discarded flag and
     * leaves through exitWithoutSaving; keep only dismisses.
     */
    private boolean showEditBackDialog() {
        if (ApplicationState.needEditBack() && PreferenceHelper.getBoolean(ApplicationState.getmContext(), "NeedBackTip", true)) {
            if (editBackDialog != null) {
                editBackDialog = null;
            }

            editBackDialog = new EditBackDialog.Builder(this).setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.editback_discard_txt:
                            EditBackDialog.discarded = true;
                            editBackDialog.dismiss();
                            exitWithoutSaving();
                            break;
                        case R.id.editback_keep_txt:
                            editBackDialog.dismiss();
                            break;
                    }
                }
            }).create();
            editBackDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks FotoAdFactory for its save-wall ad on every start, with a null argument.
        FotoAdFactory.createSaveWallAD(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the content view is set and on the UI thread, so the timing pass adds to
        // startup time on devices not yet marked fast.
        checkDeviceSpeed();

        setContentView(io.monsterx.R.color.highlighted_text_material_dark);

        colorListLayout = (LinearLayout) findViewById(R.id.showColor);
        colorListScroll = (ScrollView) findViewById(R.id.showColorcontainter);
        faceSelectContent = (FrameLayout) findViewById(R.id.selectfacecontent);
        changeFaceButton = (ImageView) findViewById(R.id.changeface);
        changeFaceContainer = (FrameLayout) findViewById(R.id.changefacebuttoncontent);
        helpButton = (Button) findViewById(R.id.adjustTip);
        labelName = (TextView) findViewById(R.id.labelname);
        imageArea = (FrameLayout) findViewById(R.id.ly_imgae_area);
        touchImageView = (NewTouchImageView) findViewById(R.id.imageview_touch);

        // Fill-parent, centred parameters make composeView cover imageArea exactly, so sticker
        // coordinates share the photo's preview space.
        FrameLayout.LayoutParams phCont = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        phCont.gravity = Gravity.CENTER;

        composeView = new TTieZhiComposeView(this);
        // Touch handling starts off. onTypeSelected switches it on when the decoration category
        // opens, and onTypeChanged switches it off again.
        composeView.changeTouchHandleResult(false);

        composeView.setComposeHandleLisener(new TTieZhiComposeView.ComposeHandleListener() {
            @Override
            public void onTieZhiHandled(TTieZhiInfo info) {
            }
        });

        imageArea.addView(composeView, phCont);

        waitingContainer = (FrameLayout) findViewById(R.id.waittingcontainer);
        // Consumes every touch, so input does not reach the image or the bars underneath while the
        // loading overlay is visible.
        waitingContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        compareButton = (Button) findViewById(R.id.btncompare);
        backButton = (ImageView) findViewById(R.id.btnback);
        seekBarContainer = (FrameLayout) findViewById(R.id.seekbarcontainer);
        // Both bar containers swallow touches, so a drag that misses the thumb does not fall
        // through to imageArea and pan the picture.
        seekBarContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        horizontalSeekBarContainer = (FrameLayout) findViewById(R.id.horizontalseekbarcontainer);
        horizontalSeekBarContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rbButtonContainer = (FrameLayout) findViewById(R.id.rbbtncontainer);
        rtButtonContainer = (FrameLayout) findViewById(R.id.rtbtncontainer);
        strengthSeekBar = (SeekBar) findViewById(R.id.seekbar_caizhuang);
        horizontalSeekBar = (SeekBar) findViewById(R.id.horizontalseekbar);
        nextButton = (ImageView) findViewById(R.id.btnnext);
        // Both bars share one listener, and that listener acts only when the finger lifts.
        strengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        horizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Not clickable itself; imageArea's touchListener forwards events to it through
        // setViewTouchEvent.
        touchImageView.setClickable(false);

        nextButton.setOnClickListener(clickListener);
        imageArea.setOnTouchListener(touchListener);
        bottomBar = (MakeUpAdvBottomBarView) findViewById(R.id.makeuplcontianer);

        partButton = (Button) findViewById(R.id.btnpart);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("MakeUPAdv_Back_Clicked");
                confirmExit();
            }
        });

        // Bottom-bar callbacks. Each one updates the selection fields, then usually ends with a
        // bar update plus one apply call that re-renders.
        bottomBar.setListener(new MakeUpAdvBottomBarView.ItemListener() {
            @Override
            public void onItemAdjusted(Object item, boolean isLook, boolean flag) {
                lookMode = isLook;
                itemFlag = flag;
                // Suppresses the first-use help exactly once after loadSavedLook found no saved
                // look.
                if (skipAutoLook) {
                    skipAutoLook = false;
                } else {
                    showFirstSelectHelp();
                }
                // For a look the catalog entry is copied, so strength edits leave it untouched; a
                // single layer is kept by reference.
                if (isLook) {
                    currentLook = new EffectParams((EffectParams) item);
                    strengthSeekBar.setProgress((int) (currentLook.strength * 100));
                } else {
                    currentLayer = (EditState) item;
                    // A layer's strength is the last entry of its values list, so 0.65 shows as
                    // progress 65.
                    strengthSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                }
                showSlideUpPanel(null);
                // Reading the progress back gives the value the bar actually holds after
                // setProgress clamped it to its range, and that becomes currentStrength.
                currentStrength = strengthSeekBar.getProgress() / 100f;
                // Passing false shows the horizontal bar and hides the vertical one.
                setStrengthProgress((int) (currentStrength * 100), false);
                applyCurrentLayer();
            }

            @Override
            public void onItemTypeSelected(Object item, MakeUpType itemType) {
                if (composeView != null) {
                    // Works on a copy of the bar's info and pushes each non-null sticker into
                    // composeView. decorateInfos is then rebuilt from everything composeView now
                    // holds and handed back to the bar.
                    TTieZhiListInfo info = new TTieZhiListInfo((TTieZhiListInfo) item);

                    for (TTieZhiInfo viewInfo : info.infos) {
                        if (viewInfo != null) {
                            composeView.changeCurTieZhiWithInfo(viewInfo);
                        }
                    }

                    decorateInfos.clear();
                    decorateInfos.addAll(composeView.getAllViewInfo());

                    bottomBar.handleSelectedDecorateInfo(decorateInfos);
                }
            }

            @Override
            public void onItemSelected(Object item) {
                // A copy is queued, then the whole pending list is merged and re-applied.
                pendingLayers.add(new EditState((EditState) item));
                applyPendingLayers();
            }

            // removePendingLayer deletes one id match per call, so the empty while loop repeats
            // until no entry with that id (ignoring case) is left; then the rest is re-applied.
            @Override
            public void onItemRemoved(Object item) {
                while (removePendingLayer((EditState) item)) ;
                applyPendingLayers();
            }

            @Override
            public void onLipTypeChanged(Object item, int index) {
                if (item != null) {
                    // Creates an empty layer when none is being edited, then fills it from the
                    // picked item and remembers the pattern index for later colour picks.
                    currentMakeUpItem = (EffectInfo) item;
                    if (currentLayer == null) {
                        currentLayer = new EditState();
                    }
                    selectedPatternIndex = index;
                    MakeUpCategoryManager.getInstance().applyColorInfo(currentLayer, (EffectInfo) item, currentType, selectedPatternIndex);
                    strengthSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                    // Passing true shows the vertical strength bar.
                    setStrengthProgress(strengthSeekBar.getProgress(), true);
                    showSlideUpPanel(currentType);
                    applyCurrentLayer();
                }
            }

            @Override
            public void onColorSelected(Object item) {
                // Same fill as a lip-type change but with the stored pattern index, which is 0
                // until one was chosen. It ends on the horizontal bar.
                if (item != null) {
                    if (currentLayer == null) {
                        currentLayer = new EditState();
                    }
                    MakeUpCategoryManager.getInstance().applyColorInfo(currentLayer, (EffectInfo) item, currentType, selectedPatternIndex);
                    strengthSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                    setStrengthProgress((int) (100 * (currentLayer.values.get(currentLayer.values.size() - 1))), false);
                    showSlideUpPanel(currentType);
                    applyCurrentLayer();
                }
            }

            // With isStrength, the layer is rebuilt from its colour item (looked up by name when
            // none is current) and the material is layered on top. If no colour item is found, the
            // layer is left as is but still re-applied. Otherwise only the material is applied and
            // both bars follow the layer's last value.
            @Override
            public void onItemFlagSelected(Object item, boolean isStrength) {
                if (item != null) {
                    currentColorItem = (MaterialInfo) item;
                    if (currentLayer == null) {
                        currentLayer = new EditState();
                    }
                    if (isStrength) {
                        if (currentMakeUpItem == null)
                            currentMakeUpItem = findItemByName(currentColorItem.itemName);
                        if (currentMakeUpItem != null) {
                            MakeUpCategoryManager.getInstance().applyColorInfo(currentLayer, currentMakeUpItem, currentType, selectedPatternIndex);
                            MakeUpCategoryManager.getInstance().applyMaterialInfo(currentLayer, currentColorItem, currentType);
                            strengthSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                        }
                    } else {
                        MakeUpCategoryManager.getInstance().applyMaterialInfoOnly(currentLayer, currentColorItem, currentType);
                        horizontalSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                        strengthSeekBar.setProgress((int) ((currentLayer.values.get(currentLayer.values.size() - 1)) * 100));
                    }
                    setStrengthProgress(strengthSeekBar.getProgress(), isStrength);
                    showSlideUpPanel(currentType);
                    applyCurrentLayer();
                }
            }

            // Entering the decoration category hides the bars and the panel, lets composeView take
            // touches and resets the touch image view.
            @Override
            public void onTypeSelected(MakeUpType item) {
                decoratePending = true;
                hideSeekBars();
                composeView.changeTouchHandleResult(true);
                composeView.changeSelectedMakeUpType(item);
                hideSlideUpPanel();
                touchImageView.resetImage();
            }

            // A category switch clears the current item. In single-layer mode it then looks for an
            // existing layer of this style, first in the active look and otherwise in
            // selectedLayers, so reopening a category edits what is already applied.
            @Override
            public void onTypeChanged(MakeUpType type, boolean lookSelected, boolean isCaiZhuangMode) {
                lookMode = isCaiZhuangMode;
                itemFlag = lookSelected;
                decoratePending = false;
                composeView.changeSelectedMakeUpType(type);
                composeView.changeTouchHandleResult(false);
                currentType = type;
                if (!skipAutoLook)
                    showFirstSelectHelp();
                currentMakeUpItem = null;
                currentColorItem = null;
                currentLayer = null;
                if (!isCaiZhuangMode) {
                    if (currentLook != null) {
                        for (EditState ss : currentLook.layers) {
                            if (ss != null && ss.style.equals(type)) {
                                currentLayer = ss;
                                currentMakeUpItem = findItemByName(currentLayer.itemName);
                                syncStrengthBar(type, lookSelected);
                                break;
                            }
                        }
                    } else if (selectedLayers != null && selectedLayers.size() > 0) {
                        for (EditState ss : selectedLayers) {
                            if (ss != null && ss.style.equals(type)) {
                                currentLayer = ss;
                                currentMakeUpItem = findItemByName(currentLayer.itemName);
                                syncStrengthBar(type, lookSelected);
                                break;
                            }
                        }
                    }
                }
                // The panel is requested in isCaiZhuangMode, or when a matching layer exists and
                // the type is neither FACE nor BLUSHER. showSlideUpPanel still refuses FACE and
                // BLUSHER itself, so they stay hidden either way.
                if ((isCaiZhuangMode || currentLayer != null) && (isCaiZhuangMode || isSupportedType(type))) {
                    showSlideUpPanel(type);
                } else {
                    hideSlideUpPanel();
                }
            }
        });

        bottomBar.setWuListener(new MakeUpAdvBottomBarView.WuListener() {
            // Removes the decoration infos whose type equals this category's value, using the
            // iterator so removal during the walk is allowed, then deletes the matching views from
            // composeView.
            @Override
            public void onWuTypeClicked(MakeUpType type) {
                if (decorateInfos != null) {
                    Iterator<TTieZhiListInfo> iterator = decorateInfos.iterator();
                    while (iterator.hasNext()) {
                        TTieZhiListInfo info = iterator.next();
                        if (info.type == type.getValue()) {
                            iterator.remove();
                        }
                    }
                    composeView.deleteViewWithType(type.getValue());
                }
            }

            // Clears a category. With firstTime, lookMode becomes true, so applyLookChange wipes
            // all makeup and drops the look. Otherwise the style's layers are pulled out of the
            // active look, or, without a look, didExist records whether the current layer has this
            // style so that layer alone gets removed.
            @Override
            public void onWuTypeChanged(MakeUpType type, boolean firstTime) {
                lookMode = firstTime;
                currentColorItem = null;
                currentMakeUpItem = null;
                boolean didExist = false;
                if (firstTime) {
                    currentLook = null;
                } else {
                    Map<MakeUpType, Integer> typeToIndex = new HashMap<MakeUpType, Integer>();
                    if (currentLook != null) {
                        Iterator<EditState> iterator = currentLook.layers.iterator();
                        while (iterator.hasNext()) {
                            EditState st = iterator.next();
                            if (st != null && st.style == type) {
                                iterator.remove();
                            }
                        }
                    } else if (currentLayer != null) {
                        didExist = currentLayer.style.equals(type) ? true : false;
                    }
                }
                hideSeekBars();
                hideSlideUpPanel();
                // Nothing is re-rendered before the engine exists.
                if (faceEngine != null) {
                    applyLookChange(didExist);
                }
            }

            @Override
            public void onWuClicked() {
                pendingLayers.clear();
                applyPendingToEngine();
            }
        });

        bottomBar.setSeekBarListen(new MakeUpAdvBottomBarView.SeekBarListener() {
            // Shows the strength for a category: the look's strength, or the last value of the
            // first layer with that style in the look or in selectedLayers, or 0 when none
            // matches. showAuto picks the vertical bar when true and the horizontal one when
            // false.
            @Override
            public void onTypeChanged(MakeUpType type, boolean isLook, boolean showAuto) {
                int progressValue = 0;
                if (isLook) {
                    progressValue = (int) (currentLook.strength * 100);
                } else {
                    if (currentLook != null) {
                        for (EditState ss : currentLook.layers) {
                            if (ss.style.equals(type)) {
                                progressValue = (int) (100 * ss.values.get(ss.values.size() - 1));
                                break;
                            }
                        }
                    } else {
                        if (selectedLayers != null) {
                            for (EditState ss : selectedLayers) {
                                if (ss.style.equals(type)) {
                                    progressValue = (int) (100 * ss.values.get(ss.values.size() - 1));
                                    break;
                                }
                            }
                        }
                    }
                }
                setStrengthProgress(progressValue, showAuto);
            }

            @Override
            public void onHidden() {
                hideSeekBars();
            }
        });

        bottomBar.setDownLoadButtonListener(new MakeUpAdvBottomBarView.DownloadListener() {
            @Override
            public void onDownloadClick() {
            }
        });

        waitingContainer.setVisibility(View.GONE);

        // Holding the button shows the untouched sourceBitmap. Any action other than down or move,
        // such as up or cancel, puts workBitmap back. Returning true keeps the rest of the gesture
        // coming to the button.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FlurryAgent.logEvent("MakeUp_Adv_BtnCompare_Clicked_Down");
                        if (sourceBitmap != null) {
                            touchImageView.setImageBitmap(sourceBitmap);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        FlurryAgent.logEvent("MakeUp_Adv_Btncompare_Clicked_Up");
                        touchImageView.setImageBitmap(workBitmap);
                        break;
                }
                return true;
            }
        });
        partButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens fine-tune only after loadSavedLook has cleared the flag. Setting the flag
                // true first ignores further taps until the fragment is popped.
                if (!noFragmentShown) {
                    noFragmentShown = true;
                    openFineTune();
                }
            }
        });
        // sourceBitmap starts null for each new instance, so the picture is loaded from the intent
        // here.
        if (sourceBitmap == null) {
            useDefaultImage = false;
            if (!useDefaultImage) {
                Bundle extras = getIntent().getExtras();
                String action = getIntent().getAction();
                String type = getIntent().getType();
                if (extras != null) {
                    // A non-null saveUri means the caller wants the result written to that URI.
                    saveUri = extras.getString(cameraThreeUriKey);
                    fromCamera = extras.getBoolean(ActivityCameraNew.fromCameraKey);
                    imageUriString = extras.getString(imageUriKey);
                    if (bottomBar != null) {
                        bottomBar.setMakeUpImgUri(imageUriString);
                    }

                    flurryMode = extras.getInt(useForFlurryKey, 0);

                    int retSource = extras.getInt(sourceExtraKey, 0);
                    String intnet;
                    if (retSource == 1) {
                        sourceType = "camera";
                        // Sources 1 and 3 take a bitmap already held by BeautyEngine; sources 2
                        // and 4 decode a URI string extra.
                        sourceBitmap = BeautyEngine.getInstance().getCameraBitmap();
                    } else if (retSource == 2) {
                        sourceType = "library";
                        intnet = extras.getString(selectedImageUriKey);
                        sourceBitmap = loadBitmap(Uri.parse(intnet));
                    } else if (retSource == 3) {
                        sourceType = "beauty";
                        sourceBitmap = BeautyEngine.getInstance().getBeautyBitmap();
                    } else if (retSource == 4) {
                        sourceType = "web";
                        intnet = extras.getString(selectedImageUriKey);
                        sourceBitmap = loadBitmap(Uri.parse(intnet));
                    } else {
                        // Default path: the URI comes from selectedImageUriKey and is replaced by
                        // EXTRA_STREAM when the intent is an image ACTION_SEND. With neither, the
                        // activity finishes.
                        sourceType = "library";
                        intnet = extras.getString(selectedImageUriKey);
                        if (extras.getString(needReturnUriKey) != null) {
                            needReturnUri = true;
                        }
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            if (type.startsWith("image/")) {
                                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                if (uri == null) {
                                    // An image share without a stream has nothing to edit.
                                    finish();
                                    return;
                                }
                                intnet = uri.toString();
                            }
                        }
                        if (intnet == null) {
                            finish();
                            return;
                        }
                        sourceBitmap = loadBitmap(Uri.parse(intnet));
                    }
                } else {
                    // No extras at all means no source, so the screen closes.
                    finish();
                    return;
                }
            } else {
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gr_bg);
            }
            // Catches each failed load above, including a null bitmap from BeautyEngine or a
            // decode that returned null.
            if (sourceBitmap == null) {
                finish();
                return;
            }
            // This is the editable copy; sourceBitmap stays untouched as the base for re-renders.
            workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            touchImageView.setImageBitmap(sourceBitmap);
        }

        // Fits imageArea to the picture's aspect ratio inside the screen minus its margins, then
        // centres it by splitting the leftover space. Example: a 1080x1920 screen with zero
        // margins and a 1000x500 image. Ratio 2.0 exceeds 0.5625, so the area becomes 1080x540 and
        // 690 px is added above and below.
        float imgRatio = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageArea.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float deviceWidth = metrics.widthPixels - (lp.leftMargin + lp.rightMargin);
        float deviceHeight = metrics.heightPixels - (lp.topMargin + lp.bottomMargin);
        float viewWidth, viewHeight;
        if (imgRatio > (deviceWidth / deviceHeight)) {
            viewWidth = deviceWidth;
            viewHeight = viewWidth / imgRatio;
        } else {
            viewHeight = deviceHeight;
            viewWidth = viewHeight * imgRatio;
        }
        float marginWidth = deviceWidth - viewWidth;
        float marginHeight = deviceHeight - viewHeight;

        lp.width = (int) viewWidth;
        lp.height = (int) viewHeight;
        // The int casts round down, so an odd leftover leaves one pixel unassigned.
        lp.topMargin += (int) (marginHeight / 2);
        lp.leftMargin += (int) (marginWidth / 2);
        lp.bottomMargin += (int) (marginHeight / 2);
        lp.rightMargin += (int) (marginWidth / 2);

        imageArea.setLayoutParams(lp);

        // The engine is created before detectFaces so the queued task can load the picture into
        // it.
        faceEngine = new FaceEditEngine();
        detectFaces();
        // Runs setUseMatrix once, after the first layout, when the view has its size. The listener
        // removes itself through the API 16 method, or through the deprecated one on older
        // systems.
        touchImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            touchImageView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            touchImageView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        touchImageView.setUseMatrix();
                    }
                });
        // The random button stays hidden until loadSavedLook finds no saved look.
        bottomBar.showRandomOnkey(false);
        FotoAdFactory.createEditBackDlgAD(null, this);
    }

    /**
     * Removes the first pending layer whose id equals the given one, ignoring case, and reports
     * whether it found one.
     */
    private boolean removePendingLayer(EditState layer) {
        boolean result = false;
        for (int i = 0; i < pendingLayers.size(); i++) {
            EditState ss = pendingLayers.get(i);
            if (ss.id.compareToIgnoreCase(layer.id) == 0) {
                pendingLayers.remove(ss);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sets the vertical bar from currentLayer's last value ×100, or 0 when there is no layer. type
     * and flag do not change the result.
     */
    private void syncStrengthBar(MakeUpType type, boolean flag) {
        float value = currentLayer != null ? currentLayer.values.get(currentLayer.values.size() - 1) * 100F : 0F;
        strengthSeekBar.setProgress((int) value);
    }

    /**
     * Keeps one bar visible. Strength mode sets and shows the vertical bar and hides the
     * horizontal one; the other mode does the reverse. Visibility is only written when it differs
     * from the target.
     */
    private void setStrengthProgress(int progress, boolean isStrengthMode) {
        DensityUtil.dpToPx(this, 35F);
        if (isStrengthMode) {
            strengthSeekBar.setProgress(progress);
            if (seekBarContainer.getVisibility() != View.VISIBLE) {
                seekBarContainer.setVisibility(View.VISIBLE);
            }
            if (horizontalSeekBarContainer.getVisibility() == View.VISIBLE) {
                horizontalSeekBarContainer.setVisibility(View.GONE);
            }
        } else {
            if (seekBarContainer.getVisibility() == View.VISIBLE) {
                seekBarContainer.setVisibility(View.GONE);
            }
            horizontalSeekBar.setProgress((int) progress);
            if (horizontalSeekBarContainer.getVisibility() != View.VISIBLE) {
                horizontalSeekBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides whichever bars are visible; the dp conversion result is not used.
     */
    private void hideSeekBars() {
        DensityUtil.dpToPx(this, 35F);
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            seekBarContainer.setVisibility(View.GONE);
        }
        if (horizontalSeekBarContainer.getVisibility() == View.VISIBLE) {
            horizontalSeekBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early for FACE or BLUSHER, while the decoration category is open, or when the panel
     * is already showing; a null type skips the type test. Otherwise the panel slides down from
     * partButton's height above into place while fading in over 300 ms.
     */
    private void showSlideUpPanel(MakeUpType type) {
        if ((type != null && !isSupportedType(type)) || decoratePending || rtButtonContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        showBottomPanel = true;
        int distance = partButton.getHeight();
        ViewAnimator.getInstance().animateTranslateYAlpha(rtButtonContainer, 300, -distance, 0, 0.0f, 1f, true);
    }

    /**
     * Reverse slide and fade, run only when the panel is showing. It clears showBottomPanel so the
     * face selector picks anchor 0.5.
     */
    private void hideSlideUpPanel() {
        if (rtButtonContainer.getVisibility() == View.VISIBLE) {
            showBottomPanel = false;
            int distance = partButton.getHeight();
            ViewAnimator.getInstance().animateTranslateYAlpha(rtButtonContainer, 300, 0, -distance, 1f, 0.0f, false);
        }
    }

    /**
     * One-time help. The FistSelectMakeUp preference is cleared before the overlay appears, so it
     * shows at most once per stored settings. A transparent full-screen view is added on top to
     * catch the dismissing tap; afterwards that view stays attached but GONE.
     */
    private void showFirstSelectHelp() {
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean needShowHelp = sp.getBoolean("FistSelectMakeUp", true);
        if (needShowHelp) {
            View helpShadowView = new View(this);
            addContentView(helpShadowView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            final View overlay = helpShadowView;
            editor.putBoolean("FistSelectMakeUp", false);
            editor.apply();
            helpButton.setVisibility(View.VISIBLE);
            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            an.setDuration(700);
            int res = R.drawable.first_in_adv_help_en;
            helpButton.setBackgroundResource(res);
            helpButton.startAnimation(an);
            helpShadowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    overlay.setVisibility(View.GONE);
                    helpButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Leaves directly unless the discard/keep dialog was shown, in which case that dialog decides.
     */
    private void confirmExit() {
        boolean needShowDlg = showEditBackDialog();
        if (!needShowDlg) {
            exitWithoutSaving();
        }
    }

    /**
     * The release is queued behind any engine task still running, so it cannot cut into one.
     * engineReleased then stops onDestroy from releasing a second time. finish runs back on the UI
     * thread.
     */
    private void exitWithoutSaving() {
        showLoading(true);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    faceEngine.release();
                    engineReleased = true;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * In lookMode it wipes all makeup and the selection. Otherwise it re-applies the pruned look
     * and mirrors it into selectedLayers, or, without a look, removes the current layer when
     * didExist says it matched the cleared style.
     */
    private void applyLookChange(final boolean didExist) {
        showLoading(false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    if (lookMode) {
                        faceEngine.resetMakeup();
                        currentLook = null;
                        currentLayer = null;
                        // Calling removeAll with the list itself empties it, the same as clear.
                        selectedLayers.removeAll(selectedLayers);
                    } else {
                        if (currentLook != null) {
                            faceEngine.applyLook(currentLook.layers, currentLook.strength, true, currentLook.scale * strengthScale);
                            selectedLayers.clear();
                            selectedLayers.addAll(currentLook.layers);
                        } else {
                            if (didExist) {
                                faceEngine.removeLayer(currentLayer);
                                selectedLayers.remove(currentLayer);
                                currentLayer = null;
                            }
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each render starts from a fresh copy of sourceBitmap, so engine output
                        // does not stack on the previous frame. Each apply method below ends the
                        // same way.
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Merges the pending list into one layer: a copy of the first entry plus the first item and
     * first value of each later entry. For example, pending A, B and C give A's items and values
     * followed by B's and C's first ones. It is applied with fixed strength 0.5 and scale 0.2.
     * With nothing pending, the engine is left alone and only the re-render runs.
     */
    private void applyPendingLayers() {
        showLoading(false);
        executor.execute(new Runnable() {
            public void run() {
                if (faceEngine != null && pendingLayers != null && pendingLayers.size() > 0) {
                    EditState state = new EditState(pendingLayers.get(0));
                    for (int i = 1; i < pendingLayers.size(); i++) {
                        EditState temp = pendingLayers.get(i);
                        state.items.add(temp.items.get(0).toString());
                        state.values.add(temp.values.get(0));
                    }
                    faceEngine.applyLayer(state, 0.5f, true, 0.2f);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Applies currentLook with its own strength and its scale times strengthScale; loadSavedLook
     * calls it for the restored look.
     */
    private void applyLookFull() {
        showLoading(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    faceEngine.applyLook(currentLook.layers, currentLook.strength, true, currentLook.scale * strengthScale);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * In look mode, applies the whole look and mirrors its layers into selectedLayers. In
     * single-layer mode with a look, the layer uses the look's strength and scaled scale, or fixed
     * 0.5 and 0.2 when the look strength is under 0.01, and it replaces the look's entry for
     * currentType. Without a look it goes in with 0.5 and 0.2.
     */
    private void applyCurrentLayer() {
        showLoading(false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    if (lookMode) {
                        if (currentLook != null)
                            faceEngine.applyLook(currentLook.layers, currentLook.strength, true, currentLook.scale * strengthScale);
                        selectedLayers.clear();
                        if (currentLook != null && currentLook.layers != null)
                            selectedLayers.addAll(currentLook.layers);
                    } else {
                        if (currentLook != null) {
                            if (currentLook.strength < 0.01) {
                                faceEngine.applyLayer(currentLayer, 0.5f, true, 0.2f);
                            } else {
                                faceEngine.applyLayer(currentLayer, currentLook.strength, true, currentLook.scale * strengthScale);
                            }
                            // Drops null entries met on the way and the first entry whose style is
                            // currentType, then appends currentLayer, so the look keeps one layer
                            // for that style.
                            Iterator<EditState> iterator = currentLook.layers.iterator();
                            while (iterator.hasNext()) {
                                EditState st = iterator.next();
                                if (st == null) {
                                    iterator.remove();
                                } else if (currentType == st.style) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            if (currentLayer != null) {
                                currentLook.layers.add(currentLayer);
                                selectedLayers.clear();
                                if (currentLook != null && currentLook.layers != null)
                                    selectedLayers.addAll(currentLook.layers);
                            }
                        } else {
                            faceEngine.applyLayer(currentLayer, 0.5f, true, 0.2f);
                        }
                        // Keeps selectedLayers to one entry per style: entries sharing
                        // currentLayer's style are removed, then currentLayer is appended at the
                        // end.
                        Iterator<EditState> iterator = selectedLayers.iterator();
                        while (iterator.hasNext()) {
                            EditState st = iterator.next();
                            if (st == null) {
                                iterator.remove();
                            } else if (currentLayer != null && currentLayer.style.equals(st.style)) {
                                iterator.remove();
                            }
                        }
                        if (currentLayer != null)
                            selectedLayers.add(currentLayer);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Applies currentStrength from the bars. Look mode stores it as the look strength and as its
     * scale clamped to 0.2..0.7: 0.9 gives scale 0.7, 0.1 gives 0.2, and 0.5 stays 0.5. With two
     * or more faces, strengthScale halves that scale again. Single-layer mode overwrites the
     * layer's last value and updates that layer in the engine.
     */
    private void applyStrength() {
        showLoading(false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    if (lookMode) {
                        if (currentLook != null) {
                            currentLook.strength = currentStrength;
                            currentLook.scale = currentStrength;
                            if (currentStrength < 0.2)
                                currentLook.scale = 0.2f;
                            if (currentStrength > 0.7)
                                currentLook.scale = 0.7f;

                            faceEngine.updateLook(currentLook.layers, currentStrength, true, currentLook.scale * strengthScale);
                            selectedLayers.removeAll(selectedLayers);
                            selectedLayers.addAll(currentLook.layers);
                        }
                    } else {
                        if (currentLayer != null) {
                            int pointIndex = currentLayer.values.size() - 1;
                            // The last slot of values is the strength; the other slots keep their
                            // values.
                            currentLayer.values.set(pointIndex, new Float(currentStrength));
                            if (currentLook == null) {
                                faceEngine.updateLayer(currentLayer, 0.5f, true, 0.2f);

                                Iterator<EditState> iterator = selectedLayers.iterator();
                                while (iterator.hasNext()) {
                                    EditState st = iterator.next();
                                    if (currentLayer != null && currentLayer.style.equals(st.style)) {
                                        iterator.remove();
                                    }
                                }
                                selectedLayers.add(currentLayer);
                            } else {
                                // Same 0.01 threshold as applyCurrentLayer: a look at near-zero
                                // strength falls back to 0.5 and 0.2 for the layer.
                                if (currentLook.strength < 0.01) {
                                    faceEngine.updateLayer(currentLayer, 0.5f, true, 0.2f);
                                } else {
                                    faceEngine.updateLayer(currentLayer, currentLook.strength, true, currentLook.scale * strengthScale);
                                }
                                // selectedLayers is rebuilt from the look, then deduplicated by
                                // style, with currentLayer put back last.
                                selectedLayers.clear();
                                selectedLayers.addAll(currentLook.layers);

                                Iterator<EditState> iterator = selectedLayers.iterator();
                                while (iterator.hasNext()) {
                                    EditState st = iterator.next();
                                    if (currentLayer != null && currentLayer.style.equals(st.style)) {
                                        iterator.remove();
                                    }
                                }
                                selectedLayers.add(currentLayer);
                            }
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Builds the same merged layer as applyPendingLayers but asks the engine to remove it instead
     * of applying it.
     */
    private void applyPendingToEngine() {
        showLoading(false);
        executor.execute(new Runnable() {
            public void run() {
                if (faceEngine != null && pendingLayers != null && pendingLayers.size() > 0) {
                    EditState state = new EditState(pendingLayers.get(0));
                    for (int i = 1; i < pendingLayers.size(); i++) {
                        EditState temp = pendingLayers.get(i);
                        state.items.add(temp.items.get(0).toString());
                        state.values.add(temp.values.get(0));
                    }
                    faceEngine.removeLayer(state);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        faceEngine.renderTo(workBitmap);
                        touchImageView.setImageBitmap(workBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Progress changes during a drag do nothing. The engine runs once when the finger lifts,
     * whichever bar was moved, and both bars write the same currentStrength.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (bar == strengthSeekBar) {
                currentStrength = bar.getProgress() / 100f;
                applyStrength();
            }
            if (bar == horizontalSeekBar) {
                currentStrength = bar.getProgress() / 100f;
                applyStrength();
            }
        }
    };

    /**
     * A press starts a 100 ms timer that swaps in the original picture, so holding still previews
     * before and after. A single-finger move of 20 px or more on either axis cancels that and
     * forwards the move. For a press at (100,100), a move to (115,110) keeps the preview pending,
     * while a move to (125,100) forwards. A second finger also cancels the preview; lifting the
     * finger shows workBitmap again.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // While any decoration exists, moves are not forwarded, so the picture does
                    // not shift under a sticker drag.
                    if (decorateInfos == null || decorateInfos.size() == 0) {
                        if (event.getPointerCount() == 1) {
                            if (!(Math.abs(event.getX() - touchDownPoint.x) < 20 && Math.abs(event.getY() - touchDownPoint.y) < 20)) {
                                cancelTouchPreview();
                                touchImageView.setImageBitmap(workBitmap);
                                touchImageView.setViewTouchEvent(event);
                            }
                        } else {
                            touchImageView.setViewTouchEvent(event);
                            touchImageView.setImageBitmap(workBitmap);
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchDownPoint = new PointF(event.getX(), event.getY());
                    startTouchPreview();
                    touchImageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    cancelTouchPreview();
                    touchImageView.setImageBitmap(workBitmap);
                    touchImageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchImageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    touchDownPoint = null;
                    handler.removeCallbacks(restoreRunnable);
                    touchImageView.setImageBitmap(workBitmap);
                    touchImageView.setViewTouchEvent(event);
                    break;
                default:
                    touchImageView.setViewTouchEvent(event);
                    break;
            }
            // Consuming every event keeps the whole gesture coming to this listener.
            return true;
        }
    };

    /**
     * One runnable is reused so cancelTouchPreview and ACTION_UP can remove it. Each press posts
     * it again with a 100 ms delay; it already runs on the main looper, so runOnUiThread executes
     * its body directly.
     */
    private void startTouchPreview() {
        if (restoreRunnable == null) {
            restoreRunnable = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            touchImageView.setImageBitmap(sourceBitmap);
                        }
                    });
                }
            };
        }

        handler.postDelayed(restoreRunnable, 100);
    }

    private void cancelTouchPreview() {
        if (restoreRunnable != null)
            handler.removeCallbacks(restoreRunnable);
    }

    /**
     * Copies the list itself, not its layers. The fine-tune session cannot change selectedLayers'
     * membership, but it shares the EditState objects.
     */
    private ArrayList<EditState> copySelectedLayers() {
        ArrayList<EditState> list = new ArrayList<EditState>();
        list.addAll(selectedLayers);
        return list;
    }

    /**
     * bringToFront lifts the overlay above views added after it, such as composeView, before it is
     * made visible.
     */
    private void showLoading(boolean delay) {
        waitingContainer.bringToFront();
        waitingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        waitingContainer.setVisibility(View.GONE);
    }

    // Times one processing pass on a small test image to decide whether the device counts as fast
    private void checkDeviceSpeed() {
        // Re-tests on each start until a pass qualifies or 100 tries have been counted. Once
        // isfastphone is stored true, the test is skipped from then on. A pass counts as fast when
        // its thread CPU time is under 200 ms; for example, 150,000,000 ns / 1,000,000 = 150 ms
        // qualifies.
        try {
            SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            int checkCount = settings.getInt("checkcount", 0);
            boolean isFastPhone = settings.getBoolean("isfastphone", false);
            if (checkCount < 100 && !isFastPhone) {
                Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                c.drawColor(Color.GRAY);
                FaceEditEngine tempEngine = new FaceEditEngine();
                tempEngine.loadImage(getAssets(), bm);
                tempEngine.setFastMode(true);

                // Thread CPU time leaves out time the thread spends waiting, and the measured span
                // covers both process and release.
                long startTime = Debug.threadCpuTimeNanos();
                tempEngine.process(EngineMode.QUICK_TEST, null);
                tempEngine.release();
                long endTime = Debug.threadCpuTimeNanos();

                if (((endTime - startTime) / 1000000) < 200) {
                    isFastPhone = true;
                    editor.putBoolean("isfastphone", isFastPhone);
                    editor.apply();
                }
                checkCount++;
                editor.putInt("checkcount", checkCount);
                editor.apply();
            }
        } catch (Exception e) {
            // An exception from the engine calls skips both preference writes, so that launch does
            // not count toward the 100 tries.
            e.printStackTrace();
            Crashlytics.logException(e);
            if (faceEngine != null)
                faceEngine.setFastMode(false);
        }
    }

    /**
     * On the worker, loads sourceBitmap into the engine and counts faces; with exactly one face it
     * also selects it and runs full detection there. The UI part branches on the count. None opens
     * the manual-marking dialog. One sets key points and loads the saved look. More halves
     * strengthScale and opens the face selector with changingFace set.
     */
    private void detectFaces() {
        showLoading(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                faceEngine.loadImage(getAssets(), sourceBitmap);
                SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                boolean isFastPhone = settings.getBoolean("isfastphone", false);
                faceEngine.setFastMode(isFastPhone);
                int faceCount = faceEngine.getFaceCount();
                Map<String, String> map = new HashMap<String, String>();
                map.put("facecount:", faceCount + "");
                FlurryAgent.logEvent("Facedetectadv", map);
                if (faceCount == 1) {
                    faceEngine.selectFace(0);
                    // Full detection for a lone face finishes on the worker before the UI part
                    // reads key points.
                    faceEngine.process(EngineMode.FULL_DETECT, null);
                    TestService.testFcount(FotoMakeupAdvanceActivity.this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count is read again on the UI thread; the worker task has already
                        // finished by then, so it sees the same engine state.
                        int faceCount = faceEngine.getFaceCount();
                        if (faceCount <= 0) {
                            showFaceDialog();
                        } else if (faceCount == 1) {
                            setFaceKeyPoints();
                            loadSavedLook();
                        } else {
                            strengthScale = 0.5f;
                            changingFace = true;
                            showFaceSelector();
                            changeFaceContainer.setVisibility(View.VISIBLE);
                            changeFaceButton.setVisibility(View.VISIBLE);
                            // Later face changes come through this button with changingFace
                            // cleared, so a switch bakes the makeup already on the previous face
                            // into the base picture.
                            changeFaceButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    changingFace = false;
                                    composeView.deleteSelected();
                                    FlurryAgent.logEvent("ChangeFaceButtonClicked");
                                    showFaceSelector();
                                }
                            });
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Hands the selected face's key points to composeView, scaled from bitmap pixels to preview
     * pixels. The immediate pass uses the screen width, for example 1080 / 1280 = 0.84375; the
     * layout listener later recomputes with composeView's real width. That listener stays
     * registered, so it runs again on later layout passes.
     */
    private void setFaceKeyPoints() {
        if (composeView != null) {
            composeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    FaceKeyPoints point = new FaceKeyPoints();
                    faceEngine.getFaceKeyPoints(point, selectedFaceIndex);
                    previewScale = composeView.getWidth() * 1.0f / sourceBitmap.getWidth();
                    FaceKeyPointsHolder holder = new FaceKeyPointsHolder(point);
                    holder.setScale(previewScale);
                    composeView.setFaceKeyPoint(holder);
                }
            });
        }
        FaceKeyPoints point = new FaceKeyPoints();
        faceEngine.getFaceKeyPoints(point, selectedFaceIndex);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        previewScale = wm.getDefaultDisplay().getWidth() * 1.0f / sourceBitmap.getWidth();

        FaceKeyPointsHolder holder = new FaceKeyPointsHolder(point);
        holder.setScale(previewScale);
        composeView.setFaceKeyPoint(holder);
    }

    /**
     * Builds the face picker: an image view holding the dimmed mask from renderFaceThumbnails,
     * plus one button per face, scaled in from the anchor that matches the panel state. A touch on
     * the mask that misses every face button closes the picker. On the first pick with face 0
     * still selected, it also runs full detection for face 0.
     */
    private void showFaceSelector() {
        final FaceRegionList regions = new FaceRegionList();
        faceEngine.getFaceRegions(regions);

        final ImageView faceSelectImageView = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        faceSelectContent.addView(faceSelectImageView, params);

        Bitmap bmp = renderFaceThumbnails(regions);

        faceSelectImageView.setScaleType(ImageView.ScaleType.MATRIX);
        float anchor = 0.5f;
        if (!decoratePending && showBottomPanel)
            anchor = 0.68f;
        // Grows from zero at horizontal anchor 0.5 or 0.68 of its width and 5% of its height, over
        // 300 ms.
        ScaleAnimation an = new ScaleAnimation(0.0f, 1.0f, 0.05f, 1.0f, Animation.RELATIVE_TO_SELF, anchor,
                Animation.RELATIVE_TO_SELF, 0.05f);
        an.setDuration(300);
        faceSelectContent.startAnimation(an);

        if (bmp != null) {
            faceHighlightView = new View(this);
            faceHighlightView.setBackgroundColor(getResources().getColor(R.color.black_80));
            params.gravity = Gravity.TOP;
            params.width = bmp.getWidth();
            params.height = bmp.getHeight();
            faceSelectImageView.setLayoutParams(params);
            faceSelectImageView.setBackgroundDrawable(new BitmapDrawable(bmp));
            faceSelectContent.setVisibility(View.VISIBLE);
            final float scale = anchor;
            faceSelectImageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            final Point touch = new Point();
                            touch.x = (int) event.getX();
                            touch.y = (int) event.getY();
                            for (int i = 0; i < regions.size(); i++) {
                                // Face buttons are found by their integer tag. A touch inside one
                                // returns false so the button's own click handler takes it.
                                View faceButton = faceSelectContent.findViewWithTag(i);
                                Rect fg = new Rect();
                                faceButton.getHitRect(fg);
                                if (fg.contains(touch.x, touch.y)) {
                                    return false;
                                }
                            }
                            if (selectedFaceIndex == 0 && changingFace) {
                                showLoading(true);
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!changingFace) {
                                            faceEngine.renderTo(sourceBitmap);
                                            faceEngine.reloadImage(getAssets(), sourceBitmap);
                                        }
                                        faceEngine.selectFace(0);

                                        if (changingFace) {
                                            changingFace = false;
                                            faceEngine.process(EngineMode.FULL_DETECT, null);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setFaceKeyPoints();
                                                    hideLoading();
                                                    loadSavedLook();
                                                }
                                            });
                                        } else {
                                            reapplyLayers();
                                        }
                                    }
                                });
                            }
                            // Shrinks back toward the same anchor and removes the picker views
                            // when the animation ends.
                            ScaleAnimation an = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, scale,
                                    Animation.RELATIVE_TO_SELF, 0.05f);
                            an.setDuration(300);
                            an.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    faceSelectContent.removeAllViews();
                                    faceSelectContent.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            faceSelectContent.startAnimation(an);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Draws a screen-sized mask in black at alpha 204 (80%) and cuts a rounded hole over each face
     * with CLEAR. It also adds a tagged button per face over the same spot. Face rectangles are in
     * bitmap pixels and are mapped by imageArea width / bitmap width plus imageArea's margins.
     * With 1080 / 1280 = 0.84375, a face at left 400 lands at 337 + leftMargin.
     */
    private Bitmap renderFaceThumbnails(final FaceRegionList regions) {
        WindowManager wm = (WindowManager) getWindowManager();
        int canvasWidth = wm.getDefaultDisplay().getWidth();
        int canvasHeight = wm.getDefaultDisplay().getHeight();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        try {
            // getRealSize includes the system bars. If it throws, the earlier getWidth and
            // getHeight values stay.
            display.getRealSize(size);
            canvasWidth = size.x;
            canvasHeight = size.y;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Same anchor rule as showFaceSelector: 0.68 while the slide-up panel is up outside
        // decoration mode, 0.5 otherwise.
        final float scale = (decoratePending || !showBottomPanel ? 0.5f : 0.68f);
        Bitmap faceBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        FrameLayout.LayoutParams paramBounds = (FrameLayout.LayoutParams) imageArea.getLayoutParams();
        final float scaleFactor = paramBounds.width * 1.0f / sourceBitmap.getWidth();
        try {
            Canvas canvas = new Canvas(faceBmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);
            paint.setARGB(204, 0, 0, 0);
            canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);

            for (int i = 0; i < regions.size(); i++) {
                // CLEAR makes the round rect drawn below erase the mask to transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                FaceRegion region = regions.get(i);
                Button selectButton = new Button(this);
                selectButton.setTag(i);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.width = (int) (region.getWidth() * scaleFactor);
                params.height = (int) (region.getHeight() * scaleFactor);
                params.leftMargin = (int) (region.getLeft() * scaleFactor) + paramBounds.leftMargin;
                params.gravity = Gravity.LEFT;
                params.topMargin = (int) (region.getTop() * scaleFactor) + paramBounds.topMargin;
                faceSelectContent.addView(selectButton);
                selectButton.setBackgroundResource(io.monsterx.R.attr.expandActivityOverflowButtonDrawable);
                selectButton.setLayoutParams(params);
                selectButton.setSelected(i == selectedFaceIndex);
                final float anchor = scale;
                final FrameLayout.LayoutParams lp = params;
                selectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A tap acts when it picks a different face or happens during the first
                        // pick. Tapping the already selected face later only closes the picker.
                        if (selectedFaceIndex != Integer.valueOf(v.getTag().toString()) || changingFace) {
                            FlurryAgent.logEvent("ChangeFaceAndSelectedANewFace");
                            showLoading(true);
                            selectedFaceIndex = Integer.valueOf(v.getTag().toString());
                            for (int j = 0; j < regions.size(); j++) {
                                View faceButton = faceSelectContent.findViewWithTag(j);
                                faceButton.setSelected(false);
                            }
                            v.setSelected(true);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // For a later switch, the current render is drawn into
                                    // sourceBitmap and reloaded, so makeup on the old face becomes
                                    // part of the base before the new face is selected.
                                    // reapplyLayers then puts the selection on the new face.
                                    if (!changingFace) {
                                        faceEngine.renderTo(sourceBitmap);
                                        faceEngine.reloadImage(getAssets(), sourceBitmap);
                                    }
                                    faceEngine.selectFace(selectedFaceIndex);
                                    if (changingFace) {
                                        faceEngine.process(EngineMode.FULL_DETECT, null);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (changingFace) {
                                                changingFace = false;
                                                setFaceKeyPoints();
                                                hideLoading();
                                                loadSavedLook();
                                            } else {
                                                reapplyLayers();
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        ScaleAnimation an = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, anchor,
                                Animation.RELATIVE_TO_SELF, 0.05f);
                        an.setDuration(300);
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                faceSelectContent.removeAllViews();
                                faceSelectContent.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        faceSelectContent.startAnimation(an);
                    }
                });
                TextView selectTxt = new TextView(this);
                FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                param2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The prompt's bottom edge sits 50 px below the image's bottom edge, centred
                // horizontally.
                param2.bottomMargin = paramBounds.bottomMargin - 50;
                faceSelectContent.addView(selectTxt, param2);
                selectTxt.setText(R.string.selected_a_face_to_makeup);
                selectTxt.setBackgroundResource(R.drawable.select_face_text_circle_bg);
                selectTxt.setLayoutParams(param2);

                // The prompt is shown only during the first pick.
                if (!changingFace) {
                    selectTxt.setVisibility(View.GONE);
                }

                RectF rect = new RectF();
                rect.left = getMarginByMode(lp, 0);
                rect.top = lp.topMargin;
                rect.right = lp.leftMargin + lp.width;
                rect.bottom = lp.topMargin + lp.height;
                canvas.drawRoundRect(rect, 5, 5, paint);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }

        return faceBmp;
    }

    /**
     * On API 17 and later, mode 0 gives the start margin and any other mode the end margin. Older
     * systems get leftMargin.
     */
    private int getMarginByMode(FrameLayout.LayoutParams lp, int mode) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                (mode == 0 ? lp.getMarginStart() : lp.getMarginEnd()) : lp.leftMargin);
    }

    /**
     * Adds the manual eye-marking fragment over content_frame and puts it on the back stack.
     * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
     */
    private void openFindFace() {
        FlurryAgent.logEvent("Manual_Find_Face_Clicked");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = MNewFindFaceFragment.newInstance();
        ((MNewFindFaceFragment) fragment).setListener(findFaceListener);
        fragmentTransaction.setCustomAnimations(0, io.monsterx.R.dimen.abc_dropdownitem_icon_width, 0,
                io.monsterx.R.dimen.abc_dropdownitem_icon_width);
        fragmentTransaction.add(R.id.content_frame, fragment, makeupFragmentTag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens fine-tune only when the back stack is empty, so at most one such fragment sits on top;
     * the fragment gets fineTuneCallback as its session.
     */
    private void openFineTune() {
        FlurryAgent.logEvent("MakeUpAdv_Fine\u2014tune_Clicked");
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() < 1) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MakeUpAdjustDetailFragment fragment = MakeUpAdjustDetailFragment.newInstance();
            fragment.setSession(fineTuneCallback);
            fragmentTransaction.setCustomAnimations(io.monsterx.R.dimen.abc_edit_text_inset_top_material,
                    io.monsterx.R.dimen.abc_floating_window_z, io.monsterx.R.dimen.abc_list_item_padding_horizontal_material,
                    io.monsterx.R.dimen.abc_panel_menu_list_width);
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pops the top back-stack entry, inclusively and immediately, or finishes when the stack is
     * empty. The transaction committed afterwards carries no changes.
     */
    public void goBackOrFinish() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            noFragmentShown = false;
            FragmentTransaction trans = fm.beginTransaction();
            FragmentManager.BackStackEntry en = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            fm.popBackStackImmediate(en.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            trans.commitAllowingStateLoss();
        } else {
            noFragmentShown = true;
            finish();
        }
    }

    /**
     * Reads the look name that recordSaveAnalytics stored at the last save. When the catalog has a
     * look with that name, ignoring case, it copies and applies it; otherwise it raises
     * skipAutoLook and shows the random button. It also enables partButton, since face data now
     * exists.
     */
    private void loadSavedLook() {
        partButton.setEnabled(true);
        partButton.setClickable(true);
        noFragmentShown = false;
        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String savedLook = settings.getString("saveLookName", "");
        boolean hasSaved = hasSavedLook(savedLook);
        if (!savedLook.isEmpty() && hasSaved) {
            for (EffectParams item : MakeUpCategoryManager.getInstance().getLooks(this)) {
                // The loop has no break, so each catalog look whose name matches is copied and
                // applied in turn.
                if (item.name.compareToIgnoreCase(savedLook) == 0) {
                    currentLook = new EffectParams(item);
                    selectedLayers.addAll(currentLook.layers);
                    bottomBar.setSelectedLookByInfo(item);
                    applyLookFull();
                }
            }
        } else {
            skipAutoLook = true;
            bottomBar.showRandomOnkey(true);
        }
    }

    /**
     * True when any catalog look's name equals the keyword, ignoring case.
     */
    private boolean hasSavedLook(String keyword) {
        boolean result = false;
        for (EffectParams item : MakeUpCategoryManager.getInstance().getLooks(this)) {
            if (item.name.compareToIgnoreCase(keyword) == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * After a face switch, re-applies the active look, or each selected layer on its own.
     */
    private void reapplyLayers() {
        showLoading(true);
        if (currentLook != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    faceEngine.applyLook(currentLook.layers, currentLook.strength, true, currentLook.scale * strengthScale);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            faceEngine.renderTo(workBitmap);
                            touchImageView.setImageBitmap(workBitmap);
                            hideLoading();
                        }
                    });
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Iterator<EditState> iterator = selectedLayers.iterator();
                    while (iterator.hasNext()) {
                        EditState st = iterator.next();
                        // Each layer goes in with its own last value as strength and scale 0.2.
                        faceEngine.applyLayer(st, st.values.get(st.values.size() - 1), true, 0.2f);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            faceEngine.renderTo(workBitmap);
                            touchImageView.setImageBitmap(workBitmap);
                            hideLoading();
                        }
                    });
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnnext:
                    saveAndReturn();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Manual eye marking. The fragment is popped first, then the two eye points go to the engine
     * and full detection runs on the worker. Only after that are key points set and the saved look
     * loaded on the UI thread.
     */
    private MNewFindFaceFragment.FindFaceListener findFaceListener = new MNewFindFaceFragment.FindFaceListener() {
        @Override
        public void onSave(PointF eyeA, PointF eyeB) {
            FlurryAgent.logEvent("Manual_Find_Face_Save_Clicked");
            goBackOrFinish();
            if (faceEngine != null) {
                final FacePointHolder l = new FacePointHolder();
                l.setX(eyeA.x);
                l.setY(eyeA.y);
                final FacePointHolder r = new FacePointHolder();
                r.setX(eyeB.x);
                r.setY(eyeB.y);

                faceEngine.setEyePoints(l, r);
                showLoading(true);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        faceEngine.process(EngineMode.FULL_DETECT, null);
                        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        boolean isFastPhone = settings.getBoolean("isfastphone", false);
                        faceEngine.setFastMode(isFastPhone);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setFaceKeyPoints();
                                loadSavedLook();
                                hideLoading();
                            }
                        });
                    }
                });
            }
        }

        // Gives the fragment the current render.
        @Override
        public Bitmap getBitmap() {
            return workBitmap;
        }

        @Override
        public void onBack() {
            // Back from eye marking leaves the whole editor through confirmExit, not just the
            // fragment.
            FlurryAgent.logEvent("Manual_Find_Face_Back_Clicked");
            confirmExit();
        }
    };

    /**
     * Session for the fine-tune fragment. It exposes the engine, workBitmap, current strength,
     * face index, editing type (null in look mode) and a copy of selectedLayers. setBitmap adopts
     * the fragment's bitmap and pops the fragment; release only pops it.
     */
    private EditableLayer fineTuneCallback = new EditableLayer() {
        @Override
        public FaceEditEngine getFilter() {
            return faceEngine;
        }

        @Override
        public Bitmap getBitmap() {
            return workBitmap;
        }

        @Override
        public void setBitmap(Bitmap back) {
            FlurryAgent.logEvent("Fine-tune_Save_clicked");
            FragmentManager fm = getSupportFragmentManager();
            touchImageView.setImageBitmap(back);
            // workBitmap now holds the fine-tuned result; the next apply pass rebuilds it from
            // sourceBitmap.
            workBitmap = back;
            goBackOrFinish();
        }

        @Override
        public void release() {
            FlurryAgent.logEvent("Fine-tune_Back_Clikced");
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 1) {
            }
            goBackOrFinish();
        }

        @Override
        public float getScale() {
            return currentStrength;
        }

        @Override
        public ViewFlags getOptions() {
            return null;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getType() {
            return selectedFaceIndex;
        }

        @Override
        public MakeUpType getBlendMode() {
            return lookMode ? null : currentType;
        }

        @Override
        public ArrayList<EditState> getLayers() {
            return copySelectedLayers();
        }
    };

    /**
     * Shown when detection finds no face. OK opens manual eye marking; cancel pops a fragment or
     * finishes. A failure while building it is logged and swallowed, which leaves the screen
     * without the dialog.
     */
    @SuppressLint("NewApi")
    protected void showFaceDialog() {
        try {
            errorDialog = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).create();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            String message = getResources().getString(R.string.tip_defect_face);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.view_simple_dialog, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
            ((TextView) dialogView.findViewById(R.id.txt_title)).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.txt_message)).setText(message);
            Button okButton = (Button) dialogView.findViewById(R.id.downloadButton);
            okButton.setText(getResources().getString(R.string.b_ok));
            cancelButton.setText(getResources().getString(R.string.cancel));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                    goBackOrFinish();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openFindFace();
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                }
            });
            errorDialog.setContentView(dialogView, params);
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("advance", "----onResume---");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fragment restored on top without its session or listener has no link to this
        // activity's engine, so checkPendingFragments pops it.
        checkPendingFragments();
        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "美妆页面");
    }

    private void checkPendingFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            noFragmentShown = false;
            Fragment top = topFragment();
            if (top != null) {
                if (top instanceof MakeUpAdjustDetailFragment) {
                    MakeUpAdjustDetailFragment detail = (MakeUpAdjustDetailFragment) top;
                    if (detail.getSession() == null) {
                        FragmentTransaction trans = fm.beginTransaction();
                        FragmentManager.BackStackEntry en = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                        fm.popBackStackImmediate(en.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        trans.commitAllowingStateLoss();
                    }
                }
                if (top instanceof MNewFindFaceFragment) {
                    MNewFindFaceFragment detail = (MNewFindFaceFragment) top;
                    if (detail.getListener() == null) {
                        FragmentTransaction trans = fm.beginTransaction();
                        FragmentManager.BackStackEntry en = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                        fm.popBackStackImmediate(en.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        trans.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (editBackDialog != null) {
                if (EditBackDialog.hasAdView && FotoAdFactory.editBackDlgAdView != null) {
                    // The shared ad view is destroyed and cleared only when the back dialog
                    // carried one.
                    FotoAdFactory.editBackDlgAdView.destroyAdWall();
                    FotoAdFactory.editBackDlgAdView = null;
                }
                editBackDialog.dismiss();
                editBackDialog = null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        // Release is queued behind any remaining tasks and skipped when exitWithoutSaving already
        // did it. shutdown then lets queued tasks finish but accepts no new ones.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null && !engineReleased) {
                    faceEngine.release();
                    engineReleased = true;
                }
            }
        });
        executor.shutdown();
        // MakeUpCategoryManager is reached through getInstance, so this release acts on the shared
        // instance.
        MakeUpCategoryManager.getInstance().release();
    }

    /**
     * Recognises the fine-tune fragment by its view tag, then gives a fresh fragment instance the
     * session, building the session first if the field is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("advance", "----onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        Fragment top = topFragment();
        if (top != null && top.getView() != null && top.getView().getTag() != null) {
            if (((String) top.getView().getTag()).compareToIgnoreCase("MakeUpAdjustDetailFragment") == 0) {
                Fragment detail = MakeUpAdjustDetailFragment.newInstance();
                if (fineTuneCallback == null) {
                    createFineTuneCallback();
                }
                ((MakeUpAdjustDetailFragment) detail).setSession(fineTuneCallback);

            }
        }
    }

    /**
     * Builds a session with the same behaviour as the fineTuneCallback field initializer.
     */
    private void createFineTuneCallback() {
        fineTuneCallback = new EditableLayer() {
            @Override
            public FaceEditEngine getFilter() {
                return faceEngine;
            }

            @Override
            public Bitmap getBitmap() {
                return workBitmap;
            }

            @Override
            public void setBitmap(Bitmap back) {
                FlurryAgent.logEvent("Fine-tune_Save_clicked");
                FragmentManager fm = getSupportFragmentManager();
                touchImageView.setImageBitmap(back);
                workBitmap = back;
                goBackOrFinish();
            }

            @Override
            public void release() {
                FlurryAgent.logEvent("Fine-tune_Back_Clikced");
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() == 1) {
                }
                goBackOrFinish();
            }

            @Override
            public float getScale() {
                return currentStrength;
            }

            @Override
            public ViewFlags getOptions() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public int getType() {
                return selectedFaceIndex;
            }

            @Override
            public MakeUpType getBlendMode() {
                return lookMode ? null : currentType;
            }

            @Override
            public ArrayList<EditState> getLayers() {
                return copySelectedLayers();
            }
        };
    }

    /**
     * Draws workBitmap at the origin, then composeView's stickers scaled by 1 / previewScale to
     * map preview coordinates back to bitmap pixels; previewScale 0.84375 gives 1.185. Returns
     * null only when the bitmap itself cannot be created. A failure while drawing still returns
     * the partly drawn bitmap.
     */
    private Bitmap createCompositeBitmap(int width, int height) {
        Bitmap compositeBmp = null;
        try {
            compositeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(compositeBmp);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setStrokeWidth(4);
            canvas.drawBitmap(workBitmap, 0, 0, p);
            composeView.drawInCanvas(canvas, 1f / previewScale, p);
        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }
        return compositeBmp;
    }

    /**
     * Flattens the result and routes it. A caller URI gets a quality-100 JPEG and result code 1244
     * with a success flag. The beauty source goes back through BeautyEngine with RESULT_OK. A
     * plain library source is handed to MNewFotoBeautyActivity. Anything else is saved as a file,
     * then shared or returned as a URI.
     */
    private void saveAndReturn() {
        recordSaveAnalytics();
        showLoading(true);
        // Sized to workBitmap, which may be the fine-tune result.
        final Bitmap result = createCompositeBitmap(workBitmap.getWidth(), workBitmap.getHeight());
        if (result != null) {
            if (saveUri != null) {
                final Uri uri = Uri.parse(saveUri);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;

                        OutputStream os = null;
                        try {
                            os = getContentResolver().openOutputStream(uri);
                            // The stream is closed on success and, when opened, on failure, and
                            // success is only true when both compress and close went through.
                            result.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.close();
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra(saveSuccessKey, success);
                        // The result is set on the worker before finish runs on the UI thread, and
                        // it is delivered when the activity finishes.
                        setResult(1244, intent);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                finish();
                            }
                        });
                    }
                }).start();
            } else {
                if (sourceType.equalsIgnoreCase("beauty")) {
                    ResourceManager.track("MakeUpSaveOut");
                    showLoading(true);
                    BeautyEngine.getInstance().saveBitmap(result, new BeautyEngine.BitmapCallback() {
                        @Override
                        public void onFinished() {
                            // runOnUiThread makes hideLoading and finish run on the UI thread,
                            // whichever thread calls onFinished.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    });
                } else if (sourceType.equalsIgnoreCase("library") && !needReturnUri) {
                    // The bitmap travels through BeautyEngine while the original URI string goes
                    // in the intent, and this screen closes.
                    BeautyEngine.getInstance().setResultBitmap(result, null, false, null);
                    Intent intent = new Intent(this, MNewFotoBeautyActivity.class);
                    intent.putExtra(MNewFotoBeautyActivity.imageUriKey, imageUriString);
                    intent.putExtra("whereFrom", "library");
                    intent.putExtra(MNewFotoBeautyActivity.sourceKey, 1);
                    startActivity(intent);
                    finish();
                } else {
                    if (sourceType.equalsIgnoreCase("web")) {
                        ResourceManager.track("MakeUpSaveWeb");
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // File writing and media scanning run on a plain thread. A null file
                            // means the save failed, and the user sees a toast while staying on
                            // this screen.
                            final File file = FileSaver.saveBitmap(result);
                            if (file == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FotoMakeupAdvanceActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                        hideLoading();
                                    }
                                });
                            } else {
                                FileSaver.scanFile(file.getAbsolutePath(), FotoMakeupAdvanceActivity.this);

                                final Uri fileUri = Uri.fromFile(file);
                                final String absolutePath = file.getAbsolutePath();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!absolutePath.equals("")) {
                                            // Without needReturnUri, the share screen opens and
                                            // this activity stays. With it, the URI is returned
                                            // and the activity finishes.
                                            if (!needReturnUri) {
                                                Intent intent = new Intent(FotoMakeupAdvanceActivity.this, NewPhotoShareActivity.class);
                                                intent.putExtra("PhotoShareActivity_ToShareImageUri", fileUri.toString());
                                                intent.putExtra(ActivityCameraNew.fromCameraKey, fromCamera);
                                                startActivity(intent);
                                                overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material, 0);
                                            } else {
                                                Intent i = new Intent();
                                                i.putExtra(returnImageUriKey, fileUri.toString());
                                                setResult(RESULT_OK, i);
                                                finish();
                                            }
                                        }
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Handles any key. An open no-face dialog finishes the screen. An open face picker passes the
     * key to default handling during the first pick and otherwise closes with a shrink animation.
     * With no fragment, the discard dialog may take over. With one, the key is forwarded by view
     * tag, and the fine-tune fragment's keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = topFragment();
        boolean bHandled = true;
        if (errorDialog != null) {
            finish();
            errorDialog.dismiss();
            errorDialog = null;
            bHandled = false;
            System.out.println("HOME has been pressed yet1");
        } else {
            // During the first pick the key goes straight to the default handler, and the picker
            // stays open.
            if (faceSelectContent.getVisibility() == View.VISIBLE) {
                if (!changingFace)
                    bHandled = false;
                else
                    return super.onKeyDown(keyCode, event);
                ScaleAnimation an = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.05f);
                an.setDuration(300);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        faceSelectContent.removeAllViews();
                        faceSelectContent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                faceSelectContent.startAnimation(an);
            } else if (top == null) {
                boolean needShowBackDialog = showEditBackDialog();
                if (needShowBackDialog) {
                    bHandled = false;
                } else {
                    bHandled = super.onKeyDown(keyCode, event);
                }
            } else {
                if (top.getView() != null && top.getView().getTag() != null) {
                    String tag = (String) top.getView().getTag();
                    if (tag.compareToIgnoreCase("MNewFindFaceFragment") == 0) {
                        MNewFindFaceFragment p = (MNewFindFaceFragment) top;
                        p.handleKey(keyCode, event);
                    }
                    if (tag.compareToIgnoreCase("MakeUpAdjustDetailFragment") == 0) {
                        MakeUpAdjustDetailFragment p = (MakeUpAdjustDetailFragment) top;
                        p.handleKey(keyCode, event);
                        return false;
                    }
                }
                bHandled = super.onKeyDown(keyCode, event);
            }
        }

        return bHandled;
    }

    /**
     * Stores the active look's name for loadSavedLook on the next launch and logs the save event
     * twice, once with the locale in its name. Strengths are sent ×10 and truncated, so 0.73
     * becomes 7. An exception here does not stop the save.
     */
    private void recordSaveAnalytics() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            if (currentLook == null) {
                map.put("currentLook", "none");
            } else {
                map.put("currentLook", currentLook.name);
                map.put("currentLook_barvalue", (int) (10 * currentLook.strength) + "");
                SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("saveLookName", currentLook.name);
                editor.apply();
            }

            if (selectedLayers != null) {
                for (EditState state : selectedLayers) {
                    // COSMETIC and LIP report the fourth value; the other styles report the first.
                    if (state.style == MakeUpType.EYEBROW) {
                        map.put("brow", state.name);
                        map.put("brow_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.EYELINER) {
                        map.put("line", state.name);
                        map.put("line_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.EYELASH) {
                        map.put("lash", state.name);
                        map.put("lash_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.EYESHADOW) {
                        map.put("shadow", state.name);
                        map.put("shadow_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.DOUBLE_EYELID) {
                        map.put("doublelid", state.name);
                        map.put("doublelid_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.BLUSHER) {
                        map.put("blush", state.name);
                        map.put("blush_alpha", (int) (10 * state.values.get(0)) + "");
                    } else if (state.style == MakeUpType.COSMETIC) {
                        map.put("contact", state.name);
                        map.put("contact_alpha", (int) (10 * state.values.get(3)) + "");
                    } else if (state.style == MakeUpType.LIP) {
                        map.put("lip", state.name);
                        map.put("lip_alpha", (int) (10 * state.values.get(3)) + "");
                    }
                }
            }

            FlurryAgent.logEvent("MakeupAdv_Savebmp" + "_" + Locale.getDefault().toString(), map);
            FlurryAgent.logEvent("MakeupAdv_Savebmp", map);
            if (decorateInfos != null) {
                Map<String, String> map2 = new HashMap<String, String>();
                Iterator<TTieZhiListInfo> iterator = decorateInfos.iterator();

                while (iterator.hasNext()) {
                    TTieZhiListInfo temp = iterator.next();
                    map2.put("decorate_id", temp.id + "");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the colour entry for a layer name in the current type's list. Only EYEBROW, EYELASH,
     * EYELINER and BLUSHER have a list, so other types and a null name give null. Names match
     * ignoring case, and the loop has no break, so the last match wins.
     */
    private EffectInfo findItemByName(String name) {
        EffectInfo item = null;
        ArrayList<EffectInfo> list = null;

        if (name == null)
            return item;

        if (currentType == MakeUpType.EYEBROW) {
            list = MakeUpCategoryManager.getInstance().getEyebrowColors();
        } else if (currentType == MakeUpType.EYELASH) {
            list = MakeUpCategoryManager.getInstance().getEyelashColors();
        } else if (currentType == MakeUpType.EYELINER) {
            list = MakeUpCategoryManager.getInstance().getEyelinerColors();
        } else if (currentType == MakeUpType.EYESHADOW) {
        } else if (currentType == MakeUpType.BLUSHER) {
            list = MakeUpCategoryManager.getInstance().getBlusherColors();
        } else if (currentType == MakeUpType.LIP) {
        } else if (currentType == MakeUpType.DOUBLE_EYELID) {
        } else if (currentType == MakeUpType.FACE) {
        } else if (currentType == MakeUpType.DECORATION) {
        }

        if (list != null) {
            for (EffectInfo ef : list) {
                if (ef != null && (name.compareToIgnoreCase(ef.name) == 0)) {
                    item = ef;
                }
            }
        }

        return item;
    }

    /**
     * FACE and BLUSHER get no slide-up panel; every other type does.
     */
    private boolean isSupportedType(MakeUpType type) {
        if (type == MakeUpType.FACE || type == MakeUpType.BLUSHER) {
            return false;
        }
        return true;
    }

    /**
     * Picks the decode size from cores and memory. A multi-core device gets 800 below 900 MB, 960
     * below 1200 MB and 1280 otherwise. A single core gets 640 from 300 MB up and 300 below that;
     * 4 cores with 1000 MB decode at 960. Any exception yields null, which onCreate turns into
     * finish.
     */
    public Bitmap loadBitmap(Uri imgUri) {
        int loadWidth = 300;
        Bitmap bitmap1 = null;
        int coreCount = DeviceUtils.countCpuCores();
        int memory = DeviceUtils.getTotalMemoryMb();
        if (coreCount != 1) {
            if (memory < 900) {
                loadWidth = 800;
            } else if (memory < 1200) {
                loadWidth = 960;
            } else {
                loadWidth = 1280;
            }
        } else {
            if (memory >= 300) {
                loadWidth = 640;
            }
        }

        try {
            bitmap1 = decodeBitmap(imgUri, loadWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap1;
    }

    /**
     * Takes the rotation from EXIF for file URIs or from MediaStore for content URIs; other
     * schemes keep -1, meaning no rotation. It decodes through BitmapConfigHelper with two fresh
     * streams, rotates, caps the longer side at maxWidth keeping the ratio, and trims odd sides by
     * one. A decoded 1200x1601 at max 960 has ratio 0.7495, so height 960 and width 719, trimmed
     * to 718x960.
     */
    private Bitmap decodeBitmap(final Uri imgUri, int maxWidth) throws IOException {
        String scheme = imgUri.getScheme();
        int orientation = -1;
        if (scheme.equalsIgnoreCase("file")) {
            ExifInterface exif = new ExifInterface(imgUri.getPath());
            int orientation2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = (int) BatchImageProcessor.exifToDegrees(orientation2);
        } else if (scheme.equalsIgnoreCase("content")) {
            orientation = queryOrientation(FotoMakeupAdvanceActivity.this, imgUri);
        }
        Bitmap newBitmap = BitmapConfigHelper.decodeSampled(
                getContentResolver().openInputStream(imgUri),
                getContentResolver().openInputStream(imgUri),
                maxWidth, maxWidth);

        if (orientation != -1 && orientation != 0) {
            Matrix m = new Matrix();
            m.setRotate(orientation, newBitmap.getWidth(), newBitmap.getHeight());

            // createBitmap sizes the output to the rotated bounds, so a 90 degree turn swaps width
            // and height.
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), m, true);
        }

        int finalWidth = newBitmap.getWidth();
        int finalHeight = newBitmap.getHeight();
        if (newBitmap != null && Math.max(newBitmap.getWidth(), newBitmap.getHeight()) > maxWidth) {
            float ratio = 1.0f * newBitmap.getWidth() / newBitmap.getHeight();

            if (ratio > 1.0f) {
                finalWidth = finalWidth > maxWidth ? maxWidth : finalWidth;
                finalHeight = (int) (finalWidth / ratio);
            } else {
                finalHeight = finalHeight > maxWidth ? maxWidth : finalHeight;
                finalWidth = (int) (finalHeight * ratio);
            }
        }

        // Leaves both sides even: any odd side loses one pixel.
        if (finalWidth % 2 != 0 || finalHeight % 2 != 0) {
            if (finalWidth % 2 != 0) {
                finalWidth--;
            }
            if (finalHeight % 2 != 0) {
                finalHeight--;
            }
        }

        return Bitmap.createScaledBitmap(newBitmap, finalWidth, finalHeight, true);
    }

    /**
     * Returns the orientation column of the first row, or -1 when the query gives no cursor or no
     * rows; finally closes the cursor on every path.
     */
    protected static int queryOrientation(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    imageUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                    null, null, null);

            if (cursor == null) return -1;
            if (!cursor.moveToFirst()) return -1;
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
