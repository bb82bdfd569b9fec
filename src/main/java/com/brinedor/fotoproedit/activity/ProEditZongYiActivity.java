/*
 * Runs the screen where subtitle templates from a library are placed over one photo, then merges
 * them into a single bitmap. The photo comes from one of two places: the edit session, read on a
 * background thread, or an image URI passed in the intent, which is cropped. Either way,
 * layoutPhoto fits it into glContainer and stacks a TZiMuComposeView on top of it. The library
 * view is filled from cached or downloaded JSON. Keyboard state is read by a global layout
 * listener, which shifts the container so the edited subtitle stays above the input bar. Accepting
 * renders off the UI thread and then either shares, saves into the edit session, or hands a temp
 * file to ProEditMainActivity, depending on the intent flags.
 */
package com.brinedor.fotoproedit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.activity.zimu.TZiMuComposeView;
import com.brinedor.fotoproedit.activity.zimu.TZiMuInfoManager;
import com.brinedor.fotoproedit.activity.zimu.TZiMuMainLibraryView;
import com.brinedor.fotoproedit.activity.zimu.TZiMuResInfo;
import com.brinedor.fotoproedit.activity.zimu.TZiMuViewCell;
import com.brinedor.fotoproedit.model.FontInfo;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.global.TCustomFontDownloadTipView;
import com.brinedor.global.TCustomTextInputView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants2;
import unnamed.BatchImageProcessor;
import unnamed.BitmapFileSaver;
import unnamed.DensityUtil;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.FontDownloadManager;
import unnamed.HttpRequester;
import unnamed.ImageWorker;
import unnamed.JsonCache;
import unnamed.JsonResponseHandler;
import unnamed.JsonUtils;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.PageTracker;
import unnamed.PreferenceHelper;
import unnamed.ResourceManager;
import unnamed.TypeInfoParser;
import unnamed.ZiMuTypeInfo;

/**
 * 
 * 综艺字幕控制中心界面
 */
public class ProEditZongYiActivity extends FullscreenActivity {

    // constant --------------
    public static String DIRECT_SHARE_EXTRA = "DIRECT_SHARE";
    /**
     * Holds the same key string as DIRECT_SHARE_EXTRA; onCreate reads the intent flag through the
     * constant, not through this field.
     */
    public static String directShareExtra = DIRECT_SHARE_EXTRA;

    // globals ------------------
    private String TAG = "ProEditZongYiActivity";
    /**
     * Parent of the photo view and the compose view. layoutPhoto sizes and centres it through its
     * margins, and moveCanvas later shifts those same margins up and down.
     */
    FrameLayout glContainer;
    /**
     * Busy overlay toggled by setLoadingState. onAccept treats its visibility as "work in
     * progress" and ignores taps while it is shown.
     */
    FrameLayout indicateMask;
    View maskView;
    ProEidtActionBarView actionBarView;
    ProgressBar progressBar;
    TextView progressLabel;
    TCustomFontDownloadTipView fontDownloadTipView;
    ImageView addButton;
    /**
     * Created lazily by getImageWorker and shared with the library view for loading thumbnails.
     */
    ImageWorker imageWorker = null;

    /**
     * Stays 0 until onKeyboardChanged first measures a keyboard, and is never reset in this class.
     * A positive value also decides which edit text the close paths pass to hideKeyboard.
     */
    int keyboardHeight = 0;
    RelativeLayout keyboardContainer;
    EditText editText;
    TCustomTextInputView textInputView;
    TZiMuMainLibraryView libraryView;
    RelativeLayout bannerContainer;
    private JsonCache jsonCache;
    /**
     * Filled by parseLibraryJson. When the JSON has data, the list ends with the local type info
     * appended after the parsed entries.
     */
    private List<ZiMuTypeInfo> typeInfos = new ArrayList<ZiMuTypeInfo>();
    BatchImageProcessor batchImageProcessor;

    TZiMuComposeView composeView;
    private ImageView photoView;
    /**
     * Written by the loader thread, by the crop listener, or kept from getPhotoBitmap. The render
     * threads in onAccept read it, so it must be non-null and not recycled before any of them
     * start.
     */
    private Bitmap photoBitmap;
    /**
     * Limits layoutPhoto to a single reload attempt when the first load returns no bitmap.
     */
    private boolean hasRetriedPhotoLoad = false;

    /**
     * False only while an HTTP request for the library list is in flight. openLibrary and
     * onNeedReload check it so they do not start a second request.
     */
    boolean isLibraryReady = true;
    boolean directToSave = false;
    /**
     * True during the 300 ms hide animation, so a second hideLibrary call cannot start another
     * one.
     */
    boolean isLibraryHiding = false;
    boolean isTextEditing = false;

    /**
     * Bottom margin of glContainer right after layoutPhoto centres it; a reset in moveCanvas
     * slides the container back to this value.
     */
    int originalBottomMargin;
    int originalTopMargin;

    /**
     * Number of bitmap pixels per displayed pixel. For example, a 4000 px wide photo shown 1080 px
     * wide gives about 3.7; the compose layer is exported at this factor so it lines up with the
     * full-size photo.
     */
    float scaleFactor = 1.f;
    float imageAspect = 1.f;
    float screenAspect = 1.f;

    private BroadcastReceiver shareReceiver = null;
    /**
     * Template id from the intent; -1 means none. Any other value makes layoutPhoto add that
     * template at once instead of pulsing the add button.
     */
    int initialResId = -1;
    private boolean isDirectShare = false;

    /**
     * Font the tip view offers to download; set when a closed label reports a FontInfo.
     */
    FontInfo selectedFont = null;

    /**
     * Handles the user's answer in the font download tip. Confirming with no selected font only
     * hides the tip. Confirming with a font starts the download, and the tip is hidden only when
     * the download succeeds. Declining hides the tip and the label line.
     */
    TCustomFontDownloadTipView.FontDownloadTipListener fontDownloadListener = new TCustomFontDownloadTipView.FontDownloadTipListener() {

        @Override
        public void onTipResult(boolean isConfirm) {
            if (isConfirm) {
                if (selectedFont == null) {
                    fadeView(fontDownloadTipView, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, false);
                    return;
                }
                // The listener is set on the shared manager before downloadFont, so the result of
                // this download reaches this screen.
                FontDownloadManager.getInstance(ProEditZongYiActivity.this).setDownloadListener(new FontDownloadManager.FontDownloadListener() {

                    @Override
                    public void onFontDownloaded(Typeface typeface) {
                        fadeView(fontDownloadTipView, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, false);
                        composeView.setFontDownloadFinished(typeface);

                    }

                    @Override
                    public void onFontDownloadFailed() {
                        // On failure only a toast is shown; the tip stays visible so the user can
                        // confirm again.
                        Toast.makeText(
                                CalmedexApplication.context,
                                CalmedexApplication.context.getResources().getString(
                                        com.calmedex.activity.R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }

                });
                FontDownloadManager.getInstance(ProEditZongYiActivity.this).downloadFont(selectedFont, true);
            } else {
                fadeView(fontDownloadTipView, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, false);
                composeView.setLabelLineHidden();

            }
        }
    };

    /**
     * When input finishes, the text is passed to the compose view first, and then the keyboard and
     * both input layers are hidden.
     */
    TCustomTextInputView.TextInputListener textInputListener = new TCustomTextInputView.TextInputListener() {

        @Override
        public void onInputFinished(String input) {
            composeView.setTextInputFinished(input);
            // A positive keyboardHeight means onKeyboardChanged has already moved focus to the
            // input view's own edit text. Before that, the hidden editText holds focus. Both
            // branches end in forceHideSoftKeyboard.
            if (keyboardHeight > 0) {
                hideKeyboard(textInputView.getEditText());

            } else {
                hideKeyboard(editText);

            }
            keyboardContainer.setVisibility(View.INVISIBLE);
            textInputView.setVisibility(View.INVISIBLE);
        }
    };

    TZiMuComposeView.ComposeViewListener composeListener = new TZiMuComposeView.ComposeViewListener() {

        @Override
        public void onTextEditClosed() {
            closeTextEditor();
        }

        // An open label starts text entry, limited to maxCharacterNum characters and prefilled
        // with the current text. A closed label that carries a FontInfo shows the download tip
        // instead. A closed label with no FontInfo only marks editing as active.
        @Override
        public void onLabelSelected(FontInfo fontInfo, boolean isLabelClose, String text, int maxCharacterNum) {

            isTextEditing = true;
            if (!isLabelClose) {
                textInputView.setVisibility(View.VISIBLE);
                keyboardContainer.setVisibility(View.VISIBLE);
                textInputView.setMaxLength(maxCharacterNum);
                textInputView.setDisplayText(text);

                // Once the keyboard height is known, the input bar is placed before the keyboard
                // appears. The keyboard is then shown for the hidden editText after 300 ms;
                // onKeyboardChanged then moves focus to the visible input.
                if (keyboardHeight > 0) {

                    setInputBottomMargin(keyboardHeight);
                    textInputView.getEditText().clearFocus();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSoftKeyboard(editText);
                        }
                    }, 300);

                } else {
                    // First use: the keyboard height is still unknown, so the keyboard opens on
                    // editText now, and onKeyboardChanged positions the input bar once the layout
                    // reports the smaller visible frame.
                    showSoftKeyboard(editText);

                }
            } else {

                if (fontInfo != null) {
                    selectedFont = fontInfo;
                    fontDownloadTipView.setDisplayName(selectedFont.displayName);
                    fontDownloadTipView.setSize(selectedFont.size);
                    fadeView(fontDownloadTipView, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, true);
                    forceHideSoftKeyboard();
                }
            }
        }

        @Override
        public void onTextInputVisibilityChanged(boolean isShow) {
            if (isShow) {

                // Asks moveCanvas to keep the selected subtitle above a band as tall as the
                // keyboard plus the input bar.
                moveCanvas((keyboardHeight + textInputView.getHeight()), 300, false);
            } else {
                moveCanvas(0, 300, true);
            }

        }
    };

    /**
     * Fires on every layout pass of the keyboard container's tree, but only measures the keyboard
     * while the container is visible, that is, during text entry.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (keyboardContainer.getVisibility() == View.VISIBLE) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onKeyboardChanged();
                    }
                });
            }

        }
    };

    /**
     * Set to true only when an upward moveCanvas animation ends, and cleared at the start of every
     * moveCanvas call. onKeyboardChanged closes the editor on keyboard loss only after such a move
     * has completed.
     */
    private boolean isMoveFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(io.monsterx.R.color.primary_dark_material_dark);

        maskView = findViewById(com.calmedex.activity.R.id.maskview);
        maskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the mask ends text entry only while a label is being edited; otherwise
                // the tap does nothing.
                if (isTextEditing) {
                    closeTextEditor();
                }

            }
        });

        glContainer = (FrameLayout) findViewById(com.calmedex.activity.R.id.gl_container);
        bannerContainer = (RelativeLayout) findViewById(com.calmedex.activity.R.id.bannerContainerID);

        FrameLayout.LayoutParams containerParams = (android.widget.FrameLayout.LayoutParams) glContainer
                .getLayoutParams();

        // With ads off, the banner is hidden and the container gets a 5 dp top margin. layoutPhoto
        // later subtracts this margin from the usable height.
        if (!MaterialUrls.shouldShowAds(this)) {
            int topMargin = DensityUtil.dipToPx(this, 5.0F);
            containerParams.topMargin = topMargin;
            bannerContainer.setVisibility(View.GONE);
        }

        actionBarView = (ProEidtActionBarView) findViewById(com.calmedex.activity.R.id.proEidtActionBarView);

        actionBarView.setActionBarTitle("");

        indicateMask = (FrameLayout) findViewById(com.calmedex.activity.R.id.indicate_mask);
        progressBar = (ProgressBar) findViewById(com.calmedex.activity.R.id.progressBar);
        progressLabel = (TextView) findViewById(com.calmedex.activity.R.id.progressLabel);

        fontDownloadTipView = (TCustomFontDownloadTipView) findViewById(com.calmedex.activity.R.id.custom_fontdownloadview);
        fontDownloadTipView.setLisener(fontDownloadListener);

        libraryView = (TZiMuMainLibraryView) findViewById(com.calmedex.activity.R.id.mainlibraryview);
        // Starts with the busy overlay hidden; loadImageAsync shows it again in normal mode.
        setLoadingState(false, "");

        addButton = (ImageView) findViewById(com.calmedex.activity.R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openLibrary();
            }

        });

        keyboardContainer = (RelativeLayout) findViewById(com.calmedex.activity.R.id.keyboard_bottom_contianer);
        editText = (EditText) findViewById(com.calmedex.activity.R.id.textEditor);
        textInputView = (TCustomTextInputView) findViewById(com.calmedex.activity.R.id.custom_text_input_view);
        textInputView.setTCustomTextInputLisener(textInputListener);

        // Keyboard detection depends on this listener; without it, the input bar would never be
        // moved above the keyboard.
        keyboardContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        textInputView.clearFocus();

        actionBarView.setOnAcceptListener(actionBarListener);

        // DIRECT_SHARE_EXTRA selects the share path on accept. KISDERECTEDTOSAVE_STRING selects
        // loading from a URI and the temp-file save path. KDOWNLOADRESID preselects a template.
        if (getIntent() != null) {
            Intent intent = getIntent();
            isDirectShare = intent.getBooleanExtra(DIRECT_SHARE_EXTRA, false);
            directToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
            String imageUriString = intent.getStringExtra("KIMAGEURI");
            initialResId = intent.getIntExtra("KDOWNLOADRESID", -1);

            // 处理传进来的图片，裁剪和长宽适配好屏幕
            if (directToSave && imageUriString != null) {
                // The single URI is wrapped in a list for the batch processor; its result arrives
                // later in cropListener.DidProcessed.
                ArrayList<Uri> images = new ArrayList<Uri>();
                images.add(Uri.parse(imageUriString));
                cropImages(images);
            }
        }

        // Must be assigned before loadZiMuLibrary reads the cached list. setupLibraryView must
        // also run first, because parsing writes into libraryView.
        jsonCache = CalmedexApplication.jsonCache;

        // 设置字幕显示窗口
        setupLibraryView();
        // 从服务器加载存在的字幕素材
        loadZiMuLibrary();
        // 将图片内容显示到窗口中
        if (!directToSave) {
            // In direct-save mode the photo comes from cropImages instead, so the session bitmap
            // is not loaded.
            loadImageAsync();
        }

        // Listens for the share-result broadcast. After a successful share it stores a non-empty
        // style id other than "0" and reloads the library view.
        shareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action != null && action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {
                    boolean share_success = intent.getBooleanExtra("sharesucceed", false);
                    if (share_success) {

                        String shareStyle = intent.getStringExtra("shareInfoStyleId");

                        // An id of "0", an empty string or a missing extra leaves the stored style
                        // id unchanged, but the library is still reloaded.
                        if (shareStyle != null && shareStyle.length() > 0 && !shareStyle.equalsIgnoreCase("0")) {

                            PreferenceHelper.saveShareStyleId(shareStyle);

                        }

                        libraryView.reload();
                    }

                }

            }
        };

        registerShareReceiver();

    }

    /**
     * Registered once in onCreate and removed in onDestroy, so the receiver is active for the
     * whole life of the activity.
     */
    protected void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");

        registerReceiver(shareReceiver, filter);

    }

    /**
     * The margin is in pixels, from the bottom of the parent FrameLayout, so passing the keyboard
     * height puts the input bar right on top of the keyboard.
     */
    public void setInputBottomMargin(int margin) {
        FrameLayout.LayoutParams param = (android.widget.FrameLayout.LayoutParams) textInputView.getLayoutParams();
        param.bottomMargin = margin;
        textInputView.requestLayout();

    }

    /**
     * 关闭文本输入
     */
    public void closeTextEditor() {
        // Clears the editing flag, hides the font tip, keyboard and input layers, and removes the
        // label line from the compose view. The container's position is not changed here.
        isTextEditing = false;
        fadeView(fontDownloadTipView, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, false);
        if (keyboardHeight > 0) {
            hideKeyboard(textInputView.getEditText());
        } else {
            hideKeyboard(editText);
        }
        keyboardContainer.setVisibility(View.INVISIBLE);
        textInputView.setVisibility(View.INVISIBLE);
        composeView.setLabelLineHidden();
    }

    private void onKeyboardChanged() {
        // Measures the keyboard as the screen height minus the height of the visible window frame.
        Rect r = new Rect();
        keyboardContainer.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenHeight = dm.heightPixels;
        int heightDifference = screenHeight - (r.bottom - r.top);

        Log.e("ZongYiActivity", "keyboardheight " + heightDifference);

        // For example, on a 1920 px screen with a visible frame of 1100 px, the difference is 820,
        // which counts as a keyboard. Smaller differences, such as status bars, stay under the 100
        // px threshold.
        if (heightDifference > 100) { // if more than 100 pixels, its probably a keyboard...
            boolean needAnimation = false;
            // The canvas is animated only the first time a keyboard is measured. Later layout
            // passes update the height and margin without moving the container again.
            if (keyboardHeight == 0) {
                needAnimation = true;
            }

            keyboardHeight = heightDifference;

            setInputBottomMargin(keyboardHeight);
            textInputView.setVisibility(View.VISIBLE);
            // Focus on editText means the keyboard was opened from onLabelSelected. The canvas
            // moves up, and after 10 ms focus passes to the visible input view's edit text.
            if (needAnimation && editText.isFocused()) {
                moveCanvas((keyboardHeight + textInputView.getHeight()), 300, false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textInputView.getEditText().requestFocus();
                    }
                }, 10);

            } else {
                textInputView.getEditText().requestFocus();
            }
        } else {
            // The keyboard went away. The input bar is always hidden, but the full editor close
            // runs only after an upward move has finished, so layout passes during that animation
            // do not close it early.
            textInputView.setVisibility(View.INVISIBLE);
            if (isMoveFinished) {
                if (keyboardHeight > 0) {
                    hideKeyboard(textInputView.getEditText());
                } else {
                    hideKeyboard(editText);
                }
                keyboardContainer.setVisibility(View.INVISIBLE);
                textInputView.setVisibility(View.INVISIBLE);
                composeView.setLabelLineHidden();
            }

        }

    }

    /**
     * Focus must succeed before the keyboard is requested; SHOW_IMPLICIT lets the system decline
     * if the user did not ask for input.
     */
    private void showSoftKeyboard(View view) {
        view.setFocusableInTouchMode(true);
        if (view.requestFocus()) {
            Log.e(TAG, "showSoftKeyboard");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View eText) {
        // Whichever view is passed, hiding goes through forceHideSoftKeyboard, which uses
        // editText's window token.
        forceHideSoftKeyboard();
    }

    private void forceHideSoftKeyboard() {
        try {
            // Both fields lose focus before hiding. Any exception is caught and only printed.
            editText.clearFocus();
            textInputView.clearFocus();
            Log.e(TAG, "forceHideSoftKeyBoard");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Both input views sit in the same window, so editText's token closes the keyboard
            // whichever of them had focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts an asynchronous crop of the given URIs, capped at the image quality setting. Results
     * come back on cropListener, and an exception while starting is only printed.
     */
    private void cropImages(ArrayList<Uri> images) {

        try {
            batchImageProcessor = new BatchImageProcessor();
            batchImageProcessor.setCropListener(cropListener);
            batchImageProcessor.setImageUris(images);

            int quality = MaterialUrls.getImageQualitySetting();
            batchImageProcessor.setMaxSize(quality);

            batchImageProcessor.execute(new ArrayList[] { images });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares the library before any network data arrives: it is hidden, marked unfinished and
     * shows the default type infos, so openLibrary has content even when offline.
     */
    private void setupLibraryView() {

        libraryView.setItemClickLisener(libraryItemListener);
        libraryView.initWithImageWorker(getImageWorker());
        libraryView.setIsFinishLoad(false);
        libraryView.handleData(TZiMuInfoManager.getInstance().getDefaultTypeInfos());
        libraryView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the loading overlay and fetches the bitmap on a worker thread. Layout must run on the
     * UI thread, so it is posted back with runOnUiThread.
     */
    private void loadImageAsync() {
        setLoadingState(true, CalmedexApplication.context.getString(com.calmedex.activity.R.string.loading));

        new Thread(new Runnable() {

            @Override
            public void run() {
                photoBitmap = getPhotoBitmap();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setLoadingState(false, "");
                        layoutPhoto();
                    }
                });
            }
        }).start();
    }

    /**
     * 显示图片到界面
     */
    @SuppressLint("ShowToast")
    private void layoutPhoto() {

        // A missing bitmap starts one more load in normal mode; otherwise it ends the activity.
        if (photoBitmap == null) {
            Log.e("configView", "The bitmap is null");

            // Only normal mode retries, and only once. A second failure, or any failure in
            // direct-save mode, cancels and finishes the activity.
            if (!directToSave && !hasRetriedPhotoLoad) {
                hasRetriedPhotoLoad = true;
                loadImageAsync();
            } else {
                cancelAndFinish();
            }

            Toast.makeText(getApplicationContext(), "The bitmap is null", Toast.LENGTH_SHORT);

        } else {
            // determine layout position
            imageAspect = (float) photoBitmap.getWidth() / (float) photoBitmap.getHeight();
            // Fits the photo inside the container's current margins, keeping its aspect ratio. The
            // leftover space is split evenly between opposite margins so the photo is centred.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glContainer.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float screenWidth = metrics.widthPixels - (params.leftMargin + params.rightMargin);
            float screenHeight = metrics.heightPixels - (params.topMargin + params.bottomMargin);
            screenAspect = screenWidth / screenHeight;
            float displayWidth, displayHeight;

            float marginW = 0;
            float marginH = 0;
            // For example, a 1080×1600 area has aspect 0.675 and a 4000×3000 photo has aspect
            // 1.33. The photo is wider, so it gets width 1080 and height 810, leaving 790 px split
            // as 395 above and 395 below.
            if (imageAspect > screenAspect) { // total width fit, vertical margins
                displayWidth = screenWidth;
                displayHeight = displayWidth / imageAspect;
            } else { // total height fit, horizontal margins
                displayHeight = screenHeight;
                displayWidth = displayHeight * imageAspect;
            }
            scaleFactor = photoBitmap.getWidth() / displayWidth;

            marginW = (screenWidth - displayWidth);
            marginH = (screenHeight - displayHeight);

            params.width = (int) displayWidth;
            params.height = (int) displayHeight;
            params.topMargin = (int) (params.topMargin + marginH / 2);
            params.leftMargin = (int) (params.leftMargin + marginW / 2);
            params.bottomMargin = (int) (params.bottomMargin + marginH / 2);
            params.rightMargin = (int) (params.rightMargin + marginW / 2);

            glContainer.setLayoutParams(params);

            // Recorded after centring, so moveCanvas can slide the container back to its resting
            // place.
            originalBottomMargin = params.bottomMargin;
            originalTopMargin = params.topMargin;

            // Photo and compose view share one size and centre, so compose coordinates map
            // straight onto the photo through scaleFactor.
            FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(params.width, params.height);
            photoParams.gravity = Gravity.CENTER;
            photoView = new ImageView(this);
            glContainer.addView(photoView, photoParams);
            photoView.setImageBitmap(photoBitmap);

            composeView = new TZiMuComposeView(this);
            composeView.setComposeViewLisener(composeListener);
            glContainer.addView(composeView, photoParams);

            // A template id that resolves to a known template is added after a 10 ms delay.
            // Otherwise the add button pulses and the library opens.
            if (initialResId != -1) {
                final TZiMuResInfo info = TZiMuInfoManager.getInstance().getZiMuInfoById(initialResId);
                if (info != null && composeView != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            composeView.addZiMuWithInfo(info, false);
                        }
                    }, 10);
                } else {
                    pulseAddButton();
                }
            } else {
                pulseAddButton();
            }

        }
    }

    /**
     * 获取当前显示的图片
     */
    public Bitmap getPhotoBitmap() {
        // Reuses the bitmap already held if it is usable; otherwise it falls back to the edit
        // session's source bitmap, which may be null and then triggers the retry in layoutPhoto.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            return photoBitmap;
        }

        return EditSessionManager.getInstance().getSourceBitmap();
    }

    /**
     * 关闭字幕库
     */
    private void hideLibrary(boolean animate) {
        // Runs only while the library is showing and not already hiding. The visibility flips to
        // INVISIBLE only after the 300 ms animation delay, and every caller passes animate as
        // true.
        if (libraryView.getVisibility() != View.INVISIBLE && !isLibraryHiding) {
            try {
                if (animate) {
                    Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_display_4_material);
                    libraryView.startAnimation(anim);
                    isLibraryHiding = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            libraryView.setVisibility(View.INVISIBLE);
                            isLibraryHiding = false;
                        }
                    }, 300);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is created on every resume while ads are enabled.
        if (MaterialUrls.shouldShowAds(this))
            FotoAdFactory.createAdBanner(this, bannerContainer);
        PageTracker.getInstance().trackPageView(CalmedexApplication.context, "综艺字幕页面");
    }

    @Override
    protected void onDestroy() {

        // Pairs with registerShareReceiver in onCreate.
        unregisterReceiver(shareReceiver);

        super.onDestroy();
        // Detaching the crop listener keeps a late crop result from laying out a photo on a
        // destroyed activity.
        if (batchImageProcessor != null) {

            batchImageProcessor.setCropListener((BatchImageProcessor.CropImagesListener) null);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnFlag = false;

        // Back first closes the library, then the visible input bar (sliding the canvas back), and
        // only then cancels and leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // if the subtitle library is showing, hide it
            if (libraryView.getVisibility() == View.VISIBLE) {
                hideLibrary(true);
            } else if (textInputView != null && textInputView.getVisibility() == View.VISIBLE) {
                textInputView.setVisibility(View.INVISIBLE);
                moveCanvas(0, 300, true);
            } else {
                cancelAndFinish();
                returnFlag = super.onKeyDown(keyCode, event);
            }
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }

        return returnFlag;
    }

    /**
     * 取消退出当前界面
     */
    private void cancelAndFinish() {
        // Reports cancellation to the caller. The custom exit transition is used only in normal
        // mode, not when the screen was opened for direct save.
        this.setResult(RESULT_CANCELED);
        this.finish();

        if (!directToSave) {
            this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
        }

    }

    /**
     * The prompt text is only updated when showing the overlay; hiding it leaves the old label in
     * place.
     */
    private void setLoadingState(boolean loading, String prompt) {
        if (loading) {
            indicateMask.setVisibility(View.VISIBLE);
            progressLabel.setText(prompt);
        } else {
            indicateMask.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the worker once and reuses it, with a disk cache storing PNG and a memory cache of 5
     * percent of the available memory.
     */
    private ImageWorker getImageWorker() {

        if (imageWorker == null) {

            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            imageWorker = new ImageWorker(this, 200);
            imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
        }

        return imageWorker;
    }

    private void showLibrary(boolean animate) {
        // Makes the view visible before the animation starts, so the library appears even if
        // loading the animation throws.
        if (libraryView.getVisibility() != View.VISIBLE) {
            try {
                libraryView.setVisibility(View.VISIBLE);
                if (animate) {
                    Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_display_3_material);
                    libraryView.startAnimation(anim);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 打开字幕库
     */
    private void openLibrary() {

        // Shows the library first. Loaded data is pushed at once; if no request is pending and
        // nothing is loaded, a fetch starts. If a request is pending, the view stays in its
        // unfinished state until parseLibraryJson fills it.
        showLibrary(true);

        if (isLibraryReady) {
            if (typeInfos.size() > 0) {
                libraryView.setIsFinishLoad(isLibraryReady);
                libraryView.handleData(typeInfos);
            } else {
                loadZiMuLibrary();
            }
        } else {
            libraryView.setIsFinishLoad(false);
        }

    }

    /**
     * 添加字幕按钮的动画
     */
    private void pulseAddButton() {
        // Pulses the add button, then opens the library after 1100 ms unless the user has already
        // opened it.
        try {
            Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_small_material);
            addButton.startAnimation(anim);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (libraryView.getVisibility() != View.VISIBLE) {
                        openLibrary();
                    }
                }
            }, 1100);
        } catch (Exception e) {
        }
    }

    /**
     * Gets the template list in this order: the network check, then the cached JSON, then an HTTP
     * request. Because the network is checked before the cache, an offline device shows only the
     * default type infos already in the view.
     */
    @SuppressLint("ShowToast")
    private void loadZiMuLibrary() {

        if (!DensityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            isLibraryReady = true;
            libraryView.setIsFinishLoad(isLibraryReady);
            return;
        }

        boolean shouldUseLocalResFlag = true;
        JSONObject jsonObject = jsonCache.getJson("json_zimuLibrary");
        if (jsonObject != null) {
            // A cached list counts only if it parses with a non-empty data array; otherwise a
            // fresh request is made.
            if (parseLibraryJson(jsonObject)) {
                shouldUseLocalResFlag = false;
            }
        }

        if (shouldUseLocalResFlag) {
            String url = MaterialUrls.getArtTextMaterialListUrl();

            HttpRequester httpRequester = new HttpRequester();
            httpRequester.setTimeout(20 * 1000);

            // Marks a request as in flight so openLibrary and onNeedReload do not start another.
            isLibraryReady = false;

            FlurryAgent.logEvent("ZiMuRequestStart");

            httpRequester.getJson(CalmedexApplication.context, url, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    // Ready is set back to true on any response. Only a 200 response whose JSON
                    // parses with data replaces the cached entry, using a lifetime argument of 5 *
                    // 60.
                    isLibraryReady = true;
                    if (statusCode == 200 && response != null) {
                        if (parseLibraryJson(response)) {

                            jsonCache.remove("json_zimuLibrary");
                            jsonCache.putJson("json_zimuLibrary", response, 5 * 60);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    // On failure the view is told loading has finished, and the status code is
                    // logged as an analytics event.
                    isLibraryReady = true;
                    libraryView.setIsFinishLoad(isLibraryReady);
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("errorcode", statusCode + "");
                    FlurryAgent.logEvent("ZiMuRequestFailed", eventParams);

                    if (errorResponse != null)
                        Log.v("tag", "tagonFailure errorResponse:" + errorResponse);
                }
            });
        }
    }

    /**
     * Returns true only when the JSON holds a non-empty data array. For example, a cached object
     * with an empty data array makes the default type infos appear and returns false, so
     * loadZiMuLibrary goes on to request the list over HTTP. Any exception also returns false.
     */
    private boolean parseLibraryJson(JSONObject jsonObject) {
        boolean sucess = false;
        try {
            this.isLibraryReady = true;
            if (jsonObject instanceof JSONObject && jsonObject.length() > 0) {
                final JSONArray dataArray = JsonUtils.getJSONArray(jsonObject, "data");

                if (dataArray != null && dataArray.length() > 0) {

                    // The previous list is cleared only once new data is known to exist, so a bad
                    // response keeps the old entries.
                    typeInfos.clear();
                    sucess = true;

                    if (dataArray != null && dataArray.length() > 0) {

                        for (int i = 0; i < dataArray.length(); i++) {
                            final JSONObject item = JsonUtils.getJSONObject(dataArray, i);

                            // Null entries and entries that TypeInfoParser rejects are skipped, so
                            // the list can be shorter than the array.
                            if (item != null && item instanceof JSONObject) {
                                ZiMuTypeInfo typeInfo = TypeInfoParser.parse(item);

                                if (typeInfo != null) {
                                    typeInfos.add(typeInfo);
                                }
                            }
                        }

                    }

                    // The local type info always goes last, so a response with three valid entries
                    // gives four type infos.
                    typeInfos.add(TZiMuInfoManager.getInstance().getLocalTypeInfo());

                    // New data is pushed to the view only while it is visible; otherwise
                    // openLibrary pushes typeInfos the next time it is shown.
                    if (libraryView.getVisibility() == View.VISIBLE && typeInfos.size() > 0) {
                        libraryView.setIsFinishLoad(isLibraryReady);
                        libraryView.handleData(typeInfos);
                    }

                } else {
                    libraryView.setIsFinishLoad(isLibraryReady);
                    libraryView.handleData(TZiMuInfoManager.getInstance().getDefaultTypeInfos());
                }
            }
        } catch (Exception e) {
            sucess = false;
        }

        return sucess;
    }

    /**
     * The first argument is the height of the band at the bottom that must stay clear. itemBottom
     * adds the container's bottom margin to the current subtitle bottom reported by the compose
     * view. The container moves only when the band reaches that point.
     */
    private void moveCanvas(int leftMargin, int duration, boolean isReset) {
        if (composeView != null) {
            FrameLayout.LayoutParams containerParams = (android.widget.FrameLayout.LayoutParams) glContainer
                    .getLayoutParams();
            int itemBottom = containerParams.bottomMargin + composeView.getCurZiMuViewBottom();
            isMoveFinished = false;

            // Reset returns the bottom margin to its original value. For example, after an upward
            // move from 395 to 595, deltaY is -200, the top margin grows by 200 and the container
            // slides down.
            if (isReset) {
                int deltaY = originalBottomMargin - containerParams.bottomMargin;

                containerParams.topMargin -= deltaY;
                containerParams.bottomMargin += deltaY;

                glContainer.requestLayout();

                Animation anim = new TranslateAnimation(0, 0, deltaY, 0);
                anim.setDuration(duration);
                glContainer.startAnimation(anim);

            } else {
                // For example, with a band of 900 and an itemBottom of 700, deltaY is 200. The
                // margins shift the container up by 200 px, and the animation starts 200 px lower
                // so the move looks smooth instead of a jump.
                if (leftMargin >= itemBottom) {// move canvasview up

                    int deltaY = leftMargin - itemBottom;

                    containerParams.topMargin -= deltaY;
                    containerParams.bottomMargin += deltaY;

                    glContainer.requestLayout();

                    Animation anim = new TranslateAnimation(0, 0, deltaY, 0);
                    anim.setDuration(duration);
                    glContainer.startAnimation(anim);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only this upward branch ever sets the flag back to true; resets and
                            // calls that do not move the container leave it false.
                            isMoveFinished = true;

                        }
                    });

                }

            }

        }
    }

    /**
     * 字体下载状态提示的动画
     *
     * @param view
     * @param animId
     * @param duration
     * @param setVisible
     */
    private void fadeView(final View view, int animId, long duration, final boolean setVisible) {

        // Does nothing for a null view or one already in the target state. When showing, the view
        // becomes visible before the animation starts; the final visibility is set when the
        // animation ends, and any exception is ignored.
        try {
            if (view == null) {
                return;
            }

            if ((view.getVisibility() == View.VISIBLE && setVisible)
                    || (view.getVisibility() == View.INVISIBLE && !setVisible)) {
                return;
            }

            if (view.getVisibility() == View.INVISIBLE && setVisible) {
                view.setVisibility(View.VISIBLE);
            }
            Animation fadeOutAnimation = null;
            fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            fadeOutAnimation.setDuration(duration);

            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (setVisible && view != null) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

            view.startAnimation(fadeOutAnimation);
        } catch (Exception e) {
        }
    }

    /**
     * 先得到背景图片，再得到综艺合成图，再合成
     * 
     * @param bgwidth
     * @param bgheight
     */
    private Bitmap renderComposite(int bgwidth, int bgheight) {
        // Draws the photo and then the compose layer, exported at scaleFactor, both at the origin,
        // into a new ARGB_8888 bitmap of the given size. It returns null if allocation fails, and
        // errors are only logged to Crashlytics. Callers pass the photo's own size, so the layers
        // line up.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bgwidth, bgheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setStrokeWidth(4);
            canvas.drawBitmap(photoBitmap, 0, 0, p);
            canvas.drawBitmap(composeView.saveDecorationViewAsBmp(scaleFactor), 0, 0, p);

        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }
        return bitmap;
    }

    ProEidtActionBarView.ActionBarAcceptListener actionBarListener = new ProEidtActionBarView.ActionBarAcceptListener() {

        @Override
        public void onCancel() {
            cancelAndFinish();
        }

        @Override
        public void onAccept() {

            // Accept is ignored while the overlay is busy, while the library covers the photo, or
            // when there is no usable photo to render.
            if (indicateMask.getVisibility() == View.VISIBLE || // busy with processing
                    (libraryView != null && libraryView.getVisibility() == View.VISIBLE)
                    || photoBitmap == null 
                    || photoBitmap.isRecycled()) {
                return;
            }

            // The share flag takes priority over the direct-save flag. In the share path the
            // activity stays open underneath the share screen.
            if (isDirectShare) {

                setLoadingState(true, "");

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Runs on a worker thread and reads photoBitmap and composeView
                            // directly, so neither may change while the overlay is shown.
                            Bitmap bitmap = renderComposite(photoBitmap.getWidth(), photoBitmap.getHeight());

                            File imageFile = FileSaver.saveBitmap(bitmap);

                            // A failed save shows a toast and leaves the editor open so the user
                            // can try again.
                            if (imageFile == null) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(ProEditZongYiActivity.this,
                                                com.calmedex.activity.R.string.photo_share_save_fail, Toast.LENGTH_SHORT)
                                                .show();
                                        setLoadingState(false, "");
                                    }
                                });

                            } else {
                                FileSaver.registerSavedFile(imageFile.getAbsolutePath(), ProEditZongYiActivity.this);

                                final Uri uri = Uri.fromFile(imageFile);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        setLoadingState(false, "");
                                        Intent it = new Intent(ProEditZongYiActivity.this, NewPhotoShareActivity.class);
                                        it.putExtra("PhotoShareActivity_ToShareImageUri", uri.toString());
                                        startActivity(it);

                                    }
                                });

                            }
                        } catch (Exception e) {

                            // Any exception in the share path finishes the activity without
                            // setting a result.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setLoadingState(false, "");
                                    finish();
                                    overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);

                                }
                            });

                        }

                    }
                }).start();

            } else if (!directToSave) {

                // Records the use of this template type before saving into the edit session.
                ResourceManager.markTypeUsed("zimu");

                setLoadingState(true, "");

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        final Bitmap bitmap = renderComposite(photoBitmap.getWidth(), photoBitmap.getHeight());

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A successful render is saved into the session; RESULT_OK and
                                // finish wait for the save callback. A failed render only clears
                                // the overlay, and the user stays on the screen.
                                if (bitmap != null) {

                                    EditSessionManager.getInstance().saveEditedBitmap(new EditSessionManager.OnProcessCompleteListener() {

                                        @Override
                                        public void onProcessComplete() {
                                            setResult(RESULT_OK);
                                            setLoadingState(false, "");
                                            finish();
                                            overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);

                                        }
                                    }, bitmap, ProEditZongYiActivity.this);

                                } else {
                                    setLoadingState(false, "");
                                }

                            }
                        });

                    }
                }).start();

            } else {

                FlurryAgent.logEvent("PhotoSave_Zongyi");
                setLoadingState(true, "");

                Thread thread = new Thread(new Runnable() {

                    public void run() {

                        final Bitmap bitmap = renderComposite(photoBitmap.getWidth(), photoBitmap.getHeight());

                        if (bitmap != null) {
                            try {

                                // In direct-save mode the result goes to a temp file, and
                                // ProEditMainActivity opens it by FileName with the ProEditTemp
                                // flag.
                                String fileName = BitmapFileSaver.saveBitmap(AppConstants2.TEMP_IMAGE_DIR, bitmap);
                                final String extras = fileName;

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(ProEditZongYiActivity.this, ProEditMainActivity.class);
                                        intent.putExtra("FileName", extras);
                                        intent.putExtra("ProEditTemp", true);
                                        startActivity(intent);

                                        finish();

                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingState(false, "");
                                    }
                                });
                            }

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingState(false, "");
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        }
    };

    /**
     * Receives the crop result for the direct-save URI. Only the first bitmap is used: null
     * cancels the screen with an error toast, and anything else becomes the photo and is laid out.
     */
    BatchImageProcessor.CropImagesListener cropListener = new BatchImageProcessor.CropImagesListener() {

        @Override
        public void StartProcessing(int numPhotos) {
        }

        @Override
        public void DidProcessed(ArrayList<Bitmap> resources, int numPhotos) {
            setLoadingState(false, "");

            Bitmap bitmap = resources.get(0);

            if (bitmap == null) {
                cancelAndFinish();

                Toast.makeText(getApplicationContext(), com.calmedex.activity.R.string.error_crop_image, Toast.LENGTH_SHORT).show();
            } else {
                photoBitmap = bitmap;
                layoutPhoto();
            }

        }

    };

    TZiMuViewCell.ZiMuCellListener libraryItemListener = new TZiMuViewCell.ZiMuCellListener() {

        @Override
        public void onNeedReload(boolean needRetry) {
            // A retry request refetches the list only when no request is pending; otherwise the
            // view just reloads its current content.
            if (needRetry) {
                if (isLibraryReady)
                    loadZiMuLibrary();
            } else {
                libraryView.reload();
            }
        }

        @Override
        public void onResItemSelected(TZiMuResInfo resInfo, boolean isFromLocal) {
            setLoadingState(false, "");
            if (resInfo != null) {
                hideLibrary(true);
                composeView.addZiMuWithInfo(resInfo, true);
            }
        }

        @Override
        public void onDownloadStart() {
            // Template downloads reuse the busy overlay, which also blocks accept until
            // onDownloadEnd clears it.
            setLoadingState(true, "");

        }

        @Override
        public void onDownloadEnd(boolean closeLibrary) {
            setLoadingState(false, "");

        }

        @Override
        public void onCloseLibrary() {
            hideLibrary(true);
        }

    };
}
