/*
 * Lets the user lay a large and a small caption over a photo and export the result. The photo
 * comes from the edit session's default bitmap, or from a single URI that BatchImageProcessor
 * decodes when the ISDIRECTTOSAVE extra is set; setupPreview then sizes the container to the image
 * and stacks an ImageView and a TWiwTextCenterView in it. Filter taps render the full image on a
 * worker thread and then restyle the text. Text taps open a bottom panel whose keyboard, color,
 * alpha and font controls act on the big or small text according to bigTextSelected. Accept draws
 * the preview bitmap plus text at source size and then shares it, saves it into the edit session,
 * or hands a temp file to ProEditMainActivity.
 */
package com.brinedor.wiw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.fotoproedit.activity.ProEditMainActivity;
import com.brinedor.fotoproedit.activity.font.FontTFontView;
import com.brinedor.fotoproedit.manager.TCustomFontManager;
import com.brinedor.fotoproedit.model.FontInfo;
import com.brinedor.fotoproedit.view.ui.FontPreViewDialog;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.global.ImageView_Color;
import com.brinedor.global.TCustomTextInputView;
import com.brinedor.wiw.view.TMultyColorView;
import com.brinedor.wiw.view.TWiwTextCenterView;
import com.brinedor.wiw.view.TWiwTextFilterItemView;
import com.brinedor.wiw.view.TWiwTextFilterScrollView;
import com.brinedor.wiw.view.TWiwTextGroupListView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BatchImageProcessor;
import unnamed.MaterialUrls;
import unnamed.AppConstants2;
import unnamed.BitmapFileSaver;
import unnamed.BeautyFilter;
import unnamed.BitmapConfigHelper;
import unnamed.DensityUtil;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.FontDownloadManager;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.FilterItem;

/**
 * Most work runs on short-lived Threads that post results back with runOnUiThread, so fields such
 * as sourceBitmap, blurredBitmap and isSaving are written from both worker threads and the UI
 * thread.
 */
public class TWiwActivity extends FullscreenActivity {

    /**
     * Replaced in onCreate by the list that textGroupList provides. setupPreview reads element 0
     * and applyTextStyle uses the size as a modulus, so the list must be non-empty by the time a
     * preview is set up.
     */
    List<TWiwTextGroupListView.TextGroupItem> textGroupItems = new ArrayList<>();
    /**
     * Filled once by createFilterItems. Each item's index field equals its list position, and
     * applyFilterPreview walks the list by that position.
     */
    List<FilterItem> filterItems = new ArrayList<>();

    FrameLayout actionBarFrame;
    FrameLayout bottomView;
    FrameLayout container;
    RelativeLayout bannerContainer;

    ImageView previewImage;
    TWiwTextCenterView textCenterView;

    TWiwTextFilterScrollView filterScrollView;
    TWiwTextGroupListView textGroupList;

    FrameLayout wiwBottomFrame;

    // Edit layout
    LinearLayout editLayout ;
    TCustomTextInputView iTextInput;

    FontTFontView fontView;
    View maskView;

    /**
     * Created in initProcessorListener before processImages can run, and detached from
     * imageProcessor in onDestroy.
     */
    BatchImageProcessor.CropImagesListener processListener;
    BatchImageProcessor imageProcessor;

    /**
     * The full-size photo. It sets the output size in every accept branch and is the input for
     * each filter render. It is assigned either on a worker thread via getSourceBitmap or in
     * DidProcessed.
     */
    Bitmap sourceBitmap;
    /**
     * Computed lazily on the first blur selection and reused after that, so repeated blur taps
     * cost nothing. It is recycled in onDestroy.
     */
    private Bitmap blurredBitmap;

    /**
     * Stays null until the user taps a filter. While it is null, renderResultBitmap skips
     * releasing filter resources.
     */
    FilterItem selectedFilter;

    private RelativeLayout keyboardContainer;

    // Color edit
    RelativeLayout colorContainer;
    SeekBar alphaSeekBar;
    TMultyColorView multyColorView;
    ProEidtActionBarView actionBarView;
    /**
     * Read from the ISDIRECTTOSAVE extra. When true, the image is decoded from a URI, Accept
     * writes a temp file for ProEditMainActivity, and finishWithoutSaving skips the exit
     * transition.
     */
    boolean directToSave = false;
    /**
     * Text taps are two-stage. The first tap sets this and shows the phrase list; later taps open
     * the full edit panel. closeTextPanel clears it.
     */
    boolean textPanelOpen = false;

    LinearLayout buttonFrame;

    private FontInfo selectedFont;
    private FontPreViewDialog fontPreviewDialog;

    /**
     * Source width divided by on-screen frame width. For example, a 1280 px wide source shown in a
     * 640 px frame gives 2.
     */
    float scale = 1f;
    float imageAspect = 1f;
    float screenAspect = 1f;

    /**
     * Stays 0 until updateKeyboardHeight sees a visible-frame shrink of more than 100 px. While it
     * is 0, the keyboard is raised on the hidden textEditor so the height can be measured; after
     * that it goes straight to iTextInput.
     */
    int keyboardHeight;
    /**
     * containerBottom and containerTop are the container margins after setupPreview centres it,
     * and animateBottomLayout restores to them. textBottomY is captured on the first text tap.
     */
    int textBottomY, containerBottom, containerTop;
    /**
     * isLoading is true from the start of onCreate until setupPreview finds a usable bitmap, and
     * filter taps are dropped meanwhile. bigTextSelected routes every color, alpha, font and text
     * edit to the big or the small text.
     */
    boolean isLoading, bigTextSelected ;
    /**
     * Set on the first Accept tap so that a second tap cannot start a second render or save. It is
     * cleared on the UI thread when a branch finishes or fails.
     */
    boolean isSaving = false;
    private boolean isDirectShare = false;
    public static String DIRECT_SHARE_EXTRA = "DIRECT_SHARE";

    /**
     * A phrase-list pick replaces both captions at once.
     */
    TWiwTextGroupListView.TextGroupListener groupListListener = new TWiwTextGroupListView.TextGroupListener() {

        @Override
        public void onTextGroupSelected(String bigText, String smallText) {
            textCenterView.setContentText(bigText, smallText);
        }
    };

    TWiwTextFilterItemView.OnFilterItemClickListener filterItemListener = new TWiwTextFilterItemView.OnFilterItemClickListener() {

        @Override
        public void onFilterItemSelected(FilterItem filter) {

            // Before setupPreview runs, sourceBitmap and previewImage may not exist yet, so a
            // filter tap in that window is ignored.
            if (isLoading)
                return;

            applyFilter(filter);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any view is wired so that filter taps arriving during setup are rejected.
        isLoading = true;

        setContentView(R.layout.activity_proedit_wiw);

        // Must run before processImages near the end of onCreate, because that method hands
        // processListener to the processor.
        initProcessorListener();

        wiwBottomFrame = (FrameLayout) findViewById(R.id.wiwbottom);

        wiwBottomFrame.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_medium_material);
        wiwBottomFrame.startAnimation(anim);

        maskView = findViewById(R.id.maskview);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textPanelOpen)
                    closeTextPanel();
            }
        });

        actionBarFrame = (FrameLayout) findViewById(R.id.ly_action_bar);
        bottomView = (FrameLayout) findViewById(R.id.bottom_view);
        container = (FrameLayout) findViewById(R.id.container);
        bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainerID);

        // The same LayoutParams object is mutated later by setupPreview. The margin set here
        // becomes the base that the centring margins are added to.
        RelativeLayout.LayoutParams editLayoutParam = (RelativeLayout.LayoutParams) container.getLayoutParams();

        if (!MaterialUrls.shouldShowAds(this)) {
            editLayoutParam.topMargin = DensityUtil.dpToPx(this, 5f);
            bannerContainer.setVisibility(View.GONE);
        }

        filterScrollView = (TWiwTextFilterScrollView) findViewById(R.id.filter_scroll_view);
        filterScrollView.setOnWiwTextFilterItemViewLisener(filterItemListener);
        // Items must exist before fillScrollViewWithTextFilterItems builds one view per item.
        createFilterItems();
        filterScrollView.fillScrollViewWithTextFilterItems(filterItems);

        textGroupList = (TWiwTextGroupListView) findViewById(R.id.text_grouplist);
        textGroupList.setTWiwTextGroupListLisener(groupListListener);
        textGroupItems = textGroupList.getTextGroupItems();

        keyboardContainer = (RelativeLayout) findViewById(R.id.keyboard_bottom_contianer);
        colorContainer = (RelativeLayout) findViewById(R.id.color_container);
        alphaSeekBar = (SeekBar) findViewById(R.id.color_alpha);
        // Alpha runs 0 to 255 and starts fully opaque, matching an 8-bit alpha channel.
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgress(255);
        alphaSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // onTextClicked calls setProgress with the current text's alpha, which also lands
                // here. That simply writes back the same value. Changes made while the panel is
                // closed are ignored.
                if (!textPanelOpen || textCenterView == null) return;

                if (bigTextSelected)
                    textCenterView.setBigTextAlpha(progress);
                else
                    textCenterView.setSmallTextAlpha(progress);

            }
        });

        multyColorView = (TMultyColorView) findViewById(R.id.multy_color_view);
        multyColorView.setOnMultyColorSelectorLisener(colorSelectorListener);

        fontView = (FontTFontView) findViewById(R.id.font_view);
        fontView.setCallback(fontViewCallback);

        // A hidden EditText used only to bring up the keyboard before its height is known; focus
        // moves to iTextInput once it is measured.
        textEditor = (EditText) findViewById(R.id.textEditor);
        buttonFrame = (LinearLayout) findViewById(R.id.button_frame);
        editTextFrame = (FrameLayout) findViewById(R.id.edit_text_frame);
        editTextFrame.setOnClickListener(editTextClickListener);
        editTextButton = (ImageView_Color) findViewById(R.id.btn_edit_text);
        editColorFrame = (FrameLayout) findViewById(R.id.edit_color_frame);
        editColorFrame.setOnClickListener(editColorClickListener);
        editColorButton = (ImageView_Color) findViewById(R.id.btn_edit_color);
        editFontFrame = (FrameLayout) findViewById(R.id.edit_font_frame);
        editFontFrame.setOnClickListener(editFontClickListener);
        editFontButton = (ImageView_Color) findViewById(R.id.btn_edit_font);


        iTextInput = (TCustomTextInputView) findViewById(R.id.custom_text_input_view);
        iTextInput.setTCustomTextInputLisener(textInputListener);

        // Each layout pass on the keyboard container may call updateKeyboardHeight, which is how
        // keyboard open and close is detected.
        keyboardContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        textEditor.clearFocus();

        editLayout = (LinearLayout) findViewById(R.id.btn_edit_layout);
        // Hidden until animateBottomLayout raises it for a text tap.
        editLayout.setVisibility(View.INVISIBLE);

        FrameLayout smallFrame = (FrameLayout) findViewById(R.id.btn_edit_small);
        smallFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (textCenterView != null)
                    textCenterView.setSamllTextClicked();
            }
        });

        FrameLayout bigFrame = (FrameLayout) findViewById(R.id.btn_edit_big);
        bigFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (textCenterView != null)
                    textCenterView.setBigTextClicked();

            }
        });


        // Keeps the soft keyboard closed when the screen first appears, even though EditTexts are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        actionBarView = (ProEidtActionBarView)findViewById(R.id.proEidtActionBarView);
        actionBarView.setActionBarTitle("字中字");
        actionBarView.setOnAcceptListener(new ProEidtActionBarView.ActionBarAcceptListener() {
            @Override
            public void onCancel() {
                finishWithoutSaving();
            }

            @Override
            public void onAccept() {

                if (isSaving)
                    return;

                isSaving = true;

                // In the share branch the bitmap is rendered on the UI thread before the worker
                // starts. Only file writing and the media scan run off the main thread.
                if (isDirectShare)
                {

                    final Bitmap result = renderResultBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final File file = FileSaver.saveBitmap(result);
                                // A null file means the save failed. The toast is shown and
                                // isSaving is reset so the user can try again.
                                if (file == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TWiwActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                            isSaving = false;
                                        }
                                    });
                                    return;
                                }

                                // Registers the file with the media store before its file URI is
                                // passed to NewPhotoShareActivity.
                                FileSaver.scanMediaFile(file.getAbsolutePath(), TWiwActivity.this);

                                final Uri uri = Uri.fromFile(file);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSaving = false;
                                        Intent shareIntent = new Intent(TWiwActivity.this, NewPhotoShareActivity.class);
                                        shareIntent.putExtra("PhotoShareActivity_ToShareImageUri", uri.toString());
                                        startActivity(shareIntent);
                                        finish();
                                    }
                                });
                            }
                            catch (Exception e) {
                                // Any exception while saving or scanning ends the activity without
                                // sharing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSaving = false;
                                        finish();
                                        overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                    }
                                });
                            }
                        }
                    }).start();

                }
                else if (! directToSave)
                {
                    ResourceManager.trackEvent("WordInWord");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Rendered off the UI thread. The result is then stored through
                            // EditSessionManager, and setResult(RESULT_OK) and finish run only
                            // when its completion callback fires.
                            final Bitmap result = renderResultBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isSaving = false;

                                    // A null render result leaves the activity open, with isSaving
                                    // already cleared above.
                                    if (result != null) {
                                        EditSessionManager.getInstance().save(new EditSessionManager.OnProcessCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                setResult(RESULT_OK);
                                                finish();
                                                overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                            }
                                        }, result, TWiwActivity.this);
                                    }
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    FlurryAgent.logEvent("PhotoSave_WordInWord");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap result = renderResultBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            if (result != null) {
                                try {
                                    // Saves into the temp directory and opens ProEditMainActivity
                                    // on that file with ProEditTemp set. An exception here prints
                                    // the stack trace and clears isSaving; the activity stays open.
                                    final String savePath = BitmapFileSaver.saveImage(AppConstants2.TEMP_IMAGE_DIR, result);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // ProEditMainActivity receives the temp file path, and
                                            // the ProEditTemp flag marks it as a temporary file.
                                            Intent editIntent = new Intent(TWiwActivity.this, ProEditMainActivity.class);
                                            editIntent.putExtra("FileName", savePath);
                                            editIntent.putExtra("ProEditTemp", true);
                                            startActivity(editIntent);
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isSaving = false;
                                        }
                                    });
                                }

                            }
                        }
                    }).start();
                }
            }
        });


        // Extras choose the source path. With ISDIRECTTOSAVE the single KIMAGEURISTRING URI is
        // decoded; otherwise the session's bitmap is fetched on a worker thread. A missing URI
        // string leaves the screen without a preview.
        if (getIntent() != null) {

            Intent intent = getIntent();

            isDirectShare = intent.getBooleanExtra(TWiwActivity.DIRECT_SHARE_EXTRA, false);
            directToSave = intent.getBooleanExtra("ISDIRECTTOSAVE", false);

            if (directToSave) {
                String imageUriString = intent.getStringExtra("KIMAGEURISTRING");

                if (imageUriString != null) {
                    ArrayList<Uri> imageUriArrayList = new ArrayList<>();
                    imageUriArrayList.add(Uri.parse(imageUriString));

                    processImages(imageUriArrayList);
                }
            } else {
                // getSourceBitmap falls back to EditSessionManager's default bitmap. setupPreview
                // then runs on the UI thread and finishes the activity if that bitmap is still
                // null.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sourceBitmap = getSourceBitmap();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupPreview();
                            }
                        });

                    }
                }).start();

            }

        }
    }

    /**
     * Builds the ten filter entries in display order. The index on each item repeats its list
     * position and is later passed to ResourceManager.releaseFilterResource. Color arguments are
     * written as 0xRRGGBB values or their decimal equivalents.
     */
    private void createFilterItems() {

        FilterItem fItem = new FilterItem("模糊", 255, 0xFFFFFF, 255, 0xFFFFFF, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_BEGIN, true);
        fItem.index = 0;
        filterItems.add(fItem);

        fItem = new FilterItem("旅行", 127, 0x000000, 127, 0x000000, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_LVXING, false);
        fItem.index = 1;
        filterItems.add(fItem);
        fItem = new FilterItem("我们", 153, 0xFFFFFF, 204, 0xFFFFFF, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_WOMEN, false);
        fItem.index = 2;
        filterItems.add(fItem);
        fItem = new FilterItem("毕业", 255, 16773066, 255, 16773066, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_BIYE, false);
        fItem.index = 3;
        filterItems.add(fItem);
        fItem = new FilterItem("这是我", 255, 0xFFFFFF, 255, 0xFFFFFF, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_ZHESHIWO, false);
        fItem.index = 4;
        filterItems.add(fItem);
        fItem = new FilterItem("小确幸", 255, 15785162, 255, 15785162, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_XIAOQUEXING, false);
        fItem.index = 5;
        filterItems.add(fItem);
        fItem = new FilterItem("闺蜜", 255, 16679327, 255, 16559038, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_GUIMI, false);
        fItem.index = 6;
        filterItems.add(fItem);
        fItem = new FilterItem("生活", 173, 0x000000, 173, 0x000000, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_SHENGHUO, false);
        fItem.index = 7;
        filterItems.add(fItem);
        fItem = new FilterItem("处女座", 255, 0xFFFC94, 255, 0xFFFC94, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_CHUNVZUO, false);
        fItem.index = 8;
        filterItems.add(fItem);
        fItem = new FilterItem("瘦子", 255, 0xE64997, 255, 0xE64997, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_ZZZ_SHOUZI, false);
        fItem.index = 9;
        filterItems.add(fItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The blur cache belongs to this activity alone, so it is freed here. Views and
        // sourceBitmap are not recycled.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }

        // Clearing the listener means a DidProcessed that arrives late no longer reaches this
        // destroyed activity's callbacks.
        if (imageProcessor != null)
            imageProcessor.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requested on every resume, but only when ads are enabled; this matches the banner being
        // hidden in onCreate.
        if (MaterialUrls.shouldShowAds(this))
            FotoAdFactory.createAdBanner(this, bannerContainer);

        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "字中字页面");
    }

    // ***************************************************************************************************
    // region Thumbnail filter preview
    // ***************************************************************************************************


    private void applyFilterPreview(final Bitmap source, final int index) {

        // Renders thumbnails one at a time by chaining. Each worker posts its result and then
        // calls the method again for index + 1. The chain stops past the last item, or when
        // isActivityPause is set at the moment the next step starts. With ten items that makes at
        // most ten sequential worker threads.
        if (!isActivityPause && index < filterItems.size()) {
            final FilterItem item = filterItems.get(index);

            if (item.useBlur) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thumbnail blur uses radius 5, while the full image in applyFilter
                        // uses radius 10.
                        final Bitmap result = BitmapConfigHelper.blur(source, 5);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                filterScrollView.setBmpByFilterItem(item, result);
                                applyFilterPreview(source, index + 1);
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // A fresh GPUImage and filter are built for each thumbnail at full
                        // intensity, so nothing is shared between steps of the chain.
                        GPUImage mGPUImage = new GPUImage(TWiwActivity.this);
                        BeautyFilter filter = GPUImageBeautyFilterFactory.a(getBaseContext(), item.filterType);

                        filter.setIntensity(1f);
                        mGPUImage.a(filter);

                        final Bitmap result = mGPUImage.a(source);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterScrollView.setBmpByFilterItem(item, result);
                                applyFilterPreview(source, index + 1);
                            }
                        });
                    }
                }).start();
            }
        }
    }
    // endregion

    private void finishWithoutSaving() {
        // Cancel path. It is also used when decoding or loading the source bitmap fails.
        setResult(RESULT_CANCELED);
        finish();

        // The custom exit transition is skipped when the activity was opened in direct-to-save
        // mode.
        if (! directToSave)
            overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
    }

    // ***************************************************************************************************
    // region Initialization
    // ***************************************************************************************************
    private void initProcessorListener() {
        processListener = new BatchImageProcessor.CropImagesListener() {
            @Override
            public void StartProcessing(int total) {

            }

            @Override
            public void DidProcessed(ArrayList<Bitmap> bmlist, int totalbm) {
                // processImages always passes a single URI, so only the first bitmap in the list
                // is used.
                Bitmap resultBitmap = bmlist.get(0);

                // A failed decode cancels the activity before the toast is shown. The toast uses
                // the application context so it is not tied to the finishing activity.
                if (resultBitmap == null) {
                    finishWithoutSaving();

                    Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                sourceBitmap = resultBitmap;

                setupPreview();
            }
        };

    }

    @SuppressLint("ShowToast")
    private void setupPreview() {
        // With no photo there is nothing to edit, so the activity closes with RESULT_CANCELED.
        if (sourceBitmap == null) {
            Log.e("configView", "The bitmap is null");

            finishWithoutSaving();
        } else {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // Clearing isLoading here is what enables filter taps.
                isLoading = false;

                // One 120x120 thumbnail is first shown on every filter item as a placeholder.
                // applyFilterPreview then replaces each placeholder with its filtered version.
                Bitmap thumb = BitmapConfigHelper.scale(sourceBitmap, 120, 120);

                for (FilterItem filter : filterItems) {
                    filterScrollView.setBmpByFilterItem(filter, thumb);
                }

                applyFilterPreview(thumb, 0);
            }

            // Fits the image inside the area left by the container's margins, preserving aspect.
            // Example: a 1000x1500 area has aspect 0.667; a 2000x1000 image has aspect 2, which is
            // wider, so the frame becomes 1000x500, scale becomes 2, and vMargin is 1000.
            imageAspect = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();

            RelativeLayout.LayoutParams editLayoutParam = (RelativeLayout.LayoutParams) container.getLayoutParams();

            DisplayMetrics dm = getResources().getDisplayMetrics();

            int screenWidth = dm.widthPixels - (editLayoutParam.leftMargin + editLayoutParam.rightMargin);
            int screenHeight = dm.heightPixels - (editLayoutParam.topMargin + editLayoutParam.bottomMargin);

            screenAspect = (float) screenWidth / (float) screenHeight;

            float frameWidth, frameHeight;

            if (imageAspect > screenAspect) {
                // fill width
                frameWidth = (float) screenWidth;
                frameHeight = frameWidth / imageAspect;
            } else {
                // fill height
                frameHeight = (float) screenHeight;
                frameWidth = frameHeight * imageAspect;
            }

            scale = (float) sourceBitmap.getWidth() / frameWidth;

            float hMargin = screenWidth - frameWidth;
            float vMargin = screenHeight - frameHeight;

            editLayoutParam.width = (int) (frameWidth);
            editLayoutParam.height = (int) (frameHeight);

            // Half of each leftover is added to the existing margins on both sides, which centres
            // the frame. In the example above, 500 px goes on top and 500 px on the bottom.
            editLayoutParam.leftMargin += (int) (hMargin / 2);
            editLayoutParam.rightMargin += (int) (hMargin / 2);
            editLayoutParam.bottomMargin += (int) (vMargin / 2);
            editLayoutParam.topMargin += (int) (vMargin / 2);

            container.setLayoutParams(editLayoutParam);

            // These centred margins are the rest position that closeTextPanel returns the
            // container to through animateBottomLayout.
            containerBottom = editLayoutParam.bottomMargin;
            containerTop = editLayoutParam.topMargin;

            // The image view and the text overlay share one size and centre gravity, so text
            // positions line up with the displayed image.
            FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(
                    editLayoutParam.width, editLayoutParam.height);
            LayoutParams.gravity = Gravity.CENTER;
            previewImage = new ImageView(this);
            container.addView(previewImage, LayoutParams);

            previewImage.setImageBitmap(sourceBitmap);

            textCenterView = new TWiwTextCenterView(this);
            // Starts with the first phrase pair. applyTextStyle cycles onward from it until the
            // user types their own text.
            textCenterView.setContentText(textGroupItems.get(0).title, textGroupItems.get(0).content);
            textCenterView.setLisener(textCenterListener);
            container.addView(textCenterView, LayoutParams);
        }
    }

    // endregion

    // ***************************************************************************************************
    // region General Effect
    // ***************************************************************************************************
    private void applyFilter(final FilterItem filter) {

        // The selection highlight and selectedFilter update at once. The image itself changes only
        // when the worker finishes.
        filterScrollView.setSelectedByFilterItem(filter);
        selectedFilter = filter;

        if (filter.useBlur) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The null check and the assignment both run on the worker thread. The first
                    // blur pick pays for a radius-10 blur of the full image, and later picks reuse
                    // it.
                    if (blurredBitmap == null)
                        blurredBitmap = BitmapConfigHelper.blur(sourceBitmap, 10);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewImage.setImageBitmap(blurredBitmap);
                            applyTextStyle(filter);
                        }
                    });
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GPUImage mGPUImage = new GPUImage(TWiwActivity.this);
                    BeautyFilter beautyFilter = GPUImageBeautyFilterFactory.a(getBaseContext(), filter.filterType);

                    beautyFilter.setIntensity(1f);
                    mGPUImage.a(beautyFilter);

                    // The filter runs at source resolution. This bitmap becomes the preview
                    // drawable, and renderResultBitmap later reads it back as the base of the
                    // export.
                    final Bitmap result = mGPUImage.a(sourceBitmap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewImage.setImageBitmap(result);

                            applyTextStyle(filter);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Applies the filter's alpha and color to both captions. Unless the user has confirmed their
     * own text, each call also advances to the next phrase pair. With ten pairs, calls show items
     * 1, 2, …, 9, then 0 again, because the index is taken modulo the list size.
     */
    private void applyTextStyle(FilterItem filter) {
        textCenterView.setBigTextAlpha(filter.bigTextAlpha);
        textCenterView.setBigTextColor(filter.bigTextColor);

        textCenterView.setSmallTextAlpha(filter.smallTextAlpha);
        textCenterView.setSmallTextColor(filter.smallTextColor);

        if (!textEdited) {
            textPhraseIndex ++;
            int i = textPhraseIndex % textGroupItems.size();

            TWiwTextGroupListView.TextGroupItem item = textGroupItems.get(i);
            textCenterView.setStrBig(item.title);
            textCenterView.setStrSmall(item.content);
        }
    }

    // endregion

    // ***************************************************************************************************
    // region Edit Text Panel
    // ***************************************************************************************************
    View.OnClickListener editTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Re-shows the input bar and color panel, defaulting the tab to color. Focus goes to
            // iTextInput once the keyboard height is known; before that it goes to the hidden
            // textEditor so the first layout pass can measure the keyboard.
            iTextInput.setVisibility(View.VISIBLE);

            keyboardContainer.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.VISIBLE);

            fontView.setVisibility(View.INVISIBLE);

            editColorButton.setSelected(true);
            editFontButton.setSelected(false);

            if (keyboardHeight > 0) {
                showKeyboard(iTextInput.getEditText());
            } else {
                showKeyboard(textEditor);
            }
        }
    };
    View.OnClickListener editColorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The color tab and the font tab are mutually exclusive; each toggles the other's
            // visibility and selection state.
            colorContainer.setVisibility(View.VISIBLE);
            fontView.setVisibility(View.INVISIBLE);

            editColorButton.setSelected(true);
            editFontButton.setSelected(false);
        }
    };
    View.OnClickListener editFontClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            colorContainer.setVisibility(View.INVISIBLE);
            fontView.setVisibility(View.VISIBLE);


            editColorButton.setSelected(false);
            editFontButton.setSelected(true);
        }
    };
    FrameLayout editTextFrame;
    ImageView_Color editTextButton;

    // endregion

    // ***************************************************************************************************
    // region Font & Color Change callback
    // ***************************************************************************************************
    FontTFontView.FontSelectListener fontViewCallback = new FontTFontView.FontSelectListener() {
        @Override
        public void onFontSelected(FontInfo fontInfo) {
            selectedFont = fontInfo;

            // Chinese and online fonts must already be on the device. If one is, its Typeface is
            // applied to the selected caption; if not, a preview dialog offers to download it. The
            // null check allows only one dialog at a time.
            if (selectedFont.isCHN || selectedFont.isOnlineFont) {
                if (TCustomFontManager.getInstance().isFontExsitByFontInfo(selectedFont)) {
                    Typeface typee = TCustomFontManager.getInstance().getFontTypefaceWithFont(selectedFont);

                    if (typee != null)
                    {
                        if (bigTextSelected)
                            textCenterView.setBigTextTypeface(typee);
                        else
                            textCenterView.setSmallTextTypeface(typee);
                    }
                } else {
                    if (fontPreviewDialog == null) {
                        fontPreviewDialog = FontPreViewDialog.newInstance();
                        fontPreviewDialog.setCallback(fontPreviewCallback);

                        fontPreviewDialog.setFontInfo(selectedFont);
                        fontPreviewDialog.show(getSupportFragmentManager(), "preview");
                    }
                }
            } else {

                // Built-in fonts apply directly through getNormalFontTypeface.
                if (selectedFont != null) {

                    if (bigTextSelected)
                        textCenterView.setBigTextTypeface(selectedFont.getNormalFontTypeface());
                    else
                        textCenterView.setSmallTextTypeface(selectedFont.getNormalFontTypeface());


                }
            }

        }
    };

    FontPreViewDialog.PreviewCallback fontPreviewCallback = new FontPreViewDialog.PreviewCallback() {

        @Override
        public void onFontConfirmed(FontInfo fontInfo) {

            // The dialog is detached and dismissed before the download starts, so its callbacks
            // cannot fire again.
            fontPreviewDialog.setCallback(null);
            fontPreviewDialog.dismissAllowingStateLoss();
            fontPreviewDialog = null;


            // bigTextSelected is read when the typeface finishes loading, not when the download
            // starts. If the user switches captions in between, the font lands on the caption that
            // is selected at that later moment.
            FontDownloadManager.getInstance(TWiwActivity.this).setListener(new FontDownloadManager.FontDownloadListener() {
                @Override
                public void onTypefaceLoaded(Typeface font) {
                    if (bigTextSelected)
                        textCenterView.setBigTextTypeface(font);
                    else
                        textCenterView.setSmallTextTypeface(font);
                    fontView.refreshFontList();
                }

                @Override
                public void onLoadFailed() {
                    Toast.makeText(CalmedexApplication.appContext, CalmedexApplication.appContext.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
            FontDownloadManager.getInstance(TWiwActivity.this).download(fontInfo, true);
        }

        @Override
        public void onPreviewCancelled(Boolean isDownloading) {

            fontPreviewDialog.setCallback(null);
            fontPreviewDialog.dismissAllowingStateLoss();
            fontPreviewDialog = null;
        }

        @Override
        public void onDismissed() {

            // The dialog is already closing here, so only the reference is dropped; that lets a
            // later font pick open a new dialog.
            fontPreviewDialog = null;
        }
    };


    TMultyColorView.OnMultyColorSelectorListener colorSelectorListener = new TMultyColorView.OnMultyColorSelectorListener() {

        @Override
        public void onTouchRelease() {

        }

        @Override
        public void onTouchPress() {

        }

        @Override
        public void onColorSelected(int newColor) {
            // Applies the picked color only to the caption chosen in the last text tap.
            if (bigTextSelected)
                textCenterView.setBigTextColor(newColor);
            else
                textCenterView.setSmallTextColor(newColor);
        }
    };

    // endregion

    // ***************************************************************************************************
    // Text Center View Listener
    // ***************************************************************************************************
    TWiwTextCenterView.OnTextCenterClickListener textCenterListener = new TWiwTextCenterView.OnTextCenterClickListener() {
        @Override
        public void onTextClicked(String text, boolean isBigText) {

            // First tap: records where the text ends, lifts the edit layout by the phrase list's
            // height, and fades the list in. Later taps open the editor for the tapped caption.
            if (textPanelOpen == false) {
                textPanelOpen = true;
                textBottomY = getTextBottom();
                animateBottomLayout(textGroupList.getHeight(), 300, false);
                textGroupList.setVisibility(View.VISIBLE);
                fadeView(textGroupList, io.monsterx.R.dimen.item_touch_helper_swipe_escape_max_velocity, 300, true);

            } else {
                // The panel is raised by the height of the color panel plus the button row. The
                // phrase list is hidden so the editor takes its place.
                int viewHeight = colorContainer.getHeight() + buttonFrame.getHeight();
                animateBottomLayout(viewHeight, 300, false);
                textGroupList.setVisibility(View.INVISIBLE);

                textCenterView.setTextViewSelected(isBigText);

                keyboardContainer.setVisibility(View.VISIBLE);
                iTextInput.setVisibility(View.VISIBLE);
                buttonFrame.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.VISIBLE);

                fontView.setVisibility(View.INVISIBLE);

                editColorButton.setSelected(true);
                editFontButton.setSelected(false);

                bigTextSelected = isBigText;

                // The big caption accepts up to 4 characters and the small one up to 20. The alpha
                // bar is moved to the tapped caption's current alpha.
                if (isBigText) {
                    iTextInput.setMaxLength(4);
                    alphaSeekBar.setProgress(textCenterView.getBigTextItem().alpha);
                } else {
                    iTextInput.setMaxLength(20);
                    alphaSeekBar.setProgress(textCenterView.getsmallTextItem().alpha);
                }

                iTextInput.setDisplayText(text);

                // Once the keyboard height is known, margins are set straight away and input goes
                // to iTextInput. Otherwise the hidden textEditor raises the keyboard so
                // updateKeyboardHeight can measure it.
                if (keyboardHeight > 0) {
                    setBottomMargin(keyboardHeight);
                    textEditor.clearFocus();
                    showKeyboard(iTextInput.getEditText());
                } else {
                    showKeyboard(textEditor);
                }
            }
        }

        @Override
        public void onBlankAreaClick() {
            if (textPanelOpen)
                closeTextPanel();
        }
    };

    /**
     * Becomes true after the first confirmed text and never resets. From then on applyTextStyle
     * stops replacing the captions with preset phrases.
     */
    private boolean textEdited = false;

    // endregion

    // ***************************************************************************************************
    // Text Input View Listener
    // ***************************************************************************************************
    TCustomTextInputView.TextInputListener textInputListener = new TCustomTextInputView.TextInputListener() {

        @Override
        public void onTextConfirmed(String text) {
            textEdited = true;

            if (bigTextSelected)
            {
                textCenterView.setStrBig(text);
            }
            else
            {
                textCenterView.setStrSmall(text);
            }

            // Drops focus from whichever editor currently holds the keyboard, using the same
            // keyboardHeight test that chose it.
            if (keyboardHeight > 0) {
                hideKeyboardForView(iTextInput.getEditText());
                iTextInput.getEditText().clearFocus();

            } else {
                hideKeyboardForView(textEditor);
                textEditor.clearFocus();
            }

            keyboardContainer.setVisibility(View.INVISIBLE);
            iTextInput.setVisibility(View.INVISIBLE);
        }
    };

    private EditText textEditor;

    // endregion

    // ***************************************************************************************************
    // Miscellaneous
    // ***************************************************************************************************
    private void closeTextPanel() {

        // Tears the panel down in order: keyboard, caption selection, phrase list, input bar,
        // buttons, color and font panels. It ends by animating the container back to
        // containerBottom and clearing textPanelOpen.
        if (keyboardHeight > 0) {
            hideKeyboardForView(iTextInput.getEditText());
            iTextInput.getEditText().clearFocus();

        } else {
            hideKeyboardForView(textEditor);
            textEditor.clearFocus();
        }

        textCenterView.cancelSelected();

        if (textGroupList.getVisibility() == View.VISIBLE)
            fadeView(textGroupList, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, false);

        keyboardContainer.setVisibility(View.INVISIBLE);
        iTextInput.setVisibility(View.INVISIBLE);

        // Slides the button row down by its own height plus the container height. fadeView and
        // slideView only animate views that are still visible, which is why each visibility change
        // comes after the animation starts.
        slideView(buttonFrame, 0, buttonFrame.getHeight() + container.getHeight(), 300, false);
        buttonFrame.setVisibility(View.INVISIBLE);

        fadeView(colorContainer, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, false);
        colorContainer.setVisibility(View.INVISIBLE);
        fadeView(fontView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, false);

        fontView.setVisibility(View.INVISIBLE);

        animateBottomLayout(containerBottom, 300, true);

        textPanelOpen = false;
    }

    /**
     * Sizes the panels to the keyboard height so they can sit in its place. Example: with a 800 px
     * keyboard and a 60 px seek bar, the color grid is 800 − 60 − 10 dp tall and is laid out in 4
     * rows across the screen width.
     */
    public void setBottomMargin(int marginBottom) {

        FrameLayout.LayoutParams textInputParam = (FrameLayout.LayoutParams) iTextInput
                .getLayoutParams();
        textInputParam.bottomMargin = marginBottom;

        FrameLayout.LayoutParams buttonFrameParam = (FrameLayout.LayoutParams) buttonFrame
                .getLayoutParams();
        buttonFrameParam.bottomMargin = marginBottom;

        RelativeLayout.LayoutParams colorParam = (RelativeLayout.LayoutParams) multyColorView
                .getLayoutParams();
        colorParam.height = marginBottom - alphaSeekBar.getHeight() - DensityUtil.dpToPx(this, 10);

        multyColorView.setMaxSizeWithMultyLine(4,
                DensityUtil.getScreenWidth(getApplicationContext()), colorParam.height);

        FrameLayout.LayoutParams fontViewParam = (FrameLayout.LayoutParams) fontView
                .getLayoutParams();
        fontViewParam.height = marginBottom;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Measuring only while the keyboard container is shown keeps unrelated layout passes
            // from changing keyboardHeight.
            if (keyboardContainer.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateKeyboardHeight();
                    }
                });
            }
        }
    };

    /**
     * The keyboard height is the screen height minus the visible window frame. Example: a 1920 px
     * screen with a 1100 px visible frame gives 820; that is above 100, so it is taken as a
     * keyboard. A difference of 100 px or less counts as no keyboard and hides the input bar.
     */
    private void updateKeyboardHeight() {

        Rect r = new Rect();
        keyboardContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int heightDifference = screenHeight - (r.bottom - r.top);

        Log.e("TWiwActivity", "heightDifference：" + heightDifference);

        if (heightDifference > 100) {
            boolean firstTime = false;
            if (keyboardHeight == 0)
                firstTime = true;
            keyboardHeight = heightDifference;
            setBottomMargin(keyboardHeight);

            iTextInput.setVisibility(View.VISIBLE);

            // This handles the first measurement, when the keyboard was raised on the hidden
            // textEditor. The layout is lifted above the keyboard and the buttons, and focus moves
            // to the visible input after a 10 ms delay.
            if (firstTime && textEditor.isFocused()) {
                animateBottomLayout(keyboardHeight + buttonFrame.getHeight(), 300, false);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        textEditor.clearFocus();
                        iTextInput.getEditText().requestFocus();
                    }
                }, 10);
            } else {

                iTextInput.getEditText().requestFocus();
            }

        } else {
            iTextInput.setVisibility(View.INVISIBLE);
        }
    }

    private void showKeyboard(View targetView) {
        // The soft input is shown only if the view actually took focus.
        if (targetView.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard through the window's currently focused view rather than through
     * targetView.
     */
    private void hideKeyboardForView(View targetView) {
        hideKeyboard();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null; the resulting exception is
            // caught and printed.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    FrameLayout editColorFrame;
    ImageView_Color editColorButton;
    FrameLayout editFontFrame;
    ImageView_Color editFontButton;
    /**
     * Starts at 0, matching the first pair shown by setupPreview, so the first filter pick moves
     * to pair 1.
     */
    private int textPhraseIndex = 0;

    // endregion

    // ***************************************************************************************************
    // region Process images
    // ***************************************************************************************************
    private void processImages(ArrayList<Uri> imageUriArrayList) {

        try {

            // Maximum decode edge in pixels. Quality setting 0 gives 1280, or 960 on low-end
            // devices. Any other setting gives 960, or 640 on low-end devices.
            int scaleSize = 960;

            imageProcessor = new BatchImageProcessor();
            imageProcessor.setListener(processListener);
            imageProcessor.setImages(imageUriArrayList);

            SharedPreferences sp = getSharedPreferences("SP", Activity.MODE_PRIVATE);

            int clarity_mode = sp.getInt("setting_func_img_quality", 0);

            if (clarity_mode == 0){
                if (!CalmedexApplication.isLowEndDevice){
                    scaleSize = 1280;
                }

                imageProcessor.setMaxSize(scaleSize);
            } else {

                if (CalmedexApplication.isLowEndDevice){
                    scaleSize = 640;
                }

                imageProcessor.setMaxSize(scaleSize);

            }

            // The result arrives through processListener.DidProcessed, which either calls
            // setupPreview or cancels the activity.
            imageProcessor.process(new ArrayList[]{imageUriArrayList});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // ***************************************************************************************************
    // region Share or Save
    // ***************************************************************************************************
    public Bitmap getSourceBitmap() {
        // Returns the decoded photo while it is usable; otherwise returns EditSessionManager's
        // default bitmap, which onCreate relies on when not in direct-to-save mode.
        if (sourceBitmap == null || (sourceBitmap != null && sourceBitmap.isRecycled()))
            return EditSessionManager.getInstance().getDefaultBitmap();

        return sourceBitmap;
    }

    /**
     * Allocates an ARGB_8888 bitmap of the given size and draws the preview drawable at the
     * origin. That drawable is whatever applyFilter last set, or the source if no filter was
     * applied. The text is drawn over it at the same size. Exceptions and OutOfMemoryError are
     * reported to Crashlytics, so the result can be null or only partly drawn.
     */
    private Bitmap renderResultBitmap(int width, int height) {
        Log.e("TWiwActivity", "TWiwActivity:scale " + scale);

        // Resources for the chosen filter are released by its index before the large bitmap is
        // allocated.
        if (selectedFilter != null)
            ResourceManager.releaseFilterResource(selectedFilter.index);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);

            // The preview bitmap is drawn unscaled at 0,0, so it must match the output size. This
            // holds for the filtered and blurred results, which both come from sourceBitmap at
            // full size.
            Bitmap previewBitmap = ((BitmapDrawable)previewImage.getDrawable()).getBitmap();
            if (previewBitmap != null && !previewBitmap.isRecycled())
                canvas.drawBitmap(previewBitmap, 0, 0, paint);
            else
                canvas.drawBitmap(sourceBitmap, 0, 0, paint);

            // The text view redraws its captions for the full output size rather than the
            // on-screen frame size.
            textCenterView.drawResultInCanvas(canvas, width, height);

        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    // endregion

    // ***************************************************************************************************
    // region Animation
    // ***************************************************************************************************
    private void fadeView(View view, int animResId, long animTime,
                          final boolean showView) {

        try {
        // Views that are not visible are left untouched. For visible ones, the requested final
        // visibility is applied when the animation ends. Any exception is swallowed.
        if(view != null && view.getVisibility() == View.VISIBLE) {

            Animation anim = AnimationUtils
                    .loadAnimation(getApplicationContext(), animResId);
            anim.setDuration(animTime);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (showView && view!=null) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });
            view.startAnimation(anim);
        }
        } catch (Exception e){
        }
    }

    private void slideView(final View view, int fromY, int toY, long animTime,
                           final boolean showView) {

        try {
            // Same contract as fadeView, but uses a vertical translation from fromY to toY.
            if (view != null && view.getVisibility() == View.VISIBLE) {

                Animation anim = new TranslateAnimation(0, 0, fromY, toY);
                anim.setDuration(animTime);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (showView && view != null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                view.startAnimation(anim);
            }
        } catch (Exception e){
        }

    }

    /**
     * Adds the text's offset from its view's bottom to the container's bottom margin. The result
     * is the text's bottom edge measured from the bottom of the layout, in the same units as the
     * bottom margins.
     */
    private int getTextBottom() {
        float textBottomOffset = textCenterView.getCurTextFormBomttom();
        int textBottomY = (int) textBottomOffset + containerBottom;
        return textBottomY;
    }

    private void animateBottomLayout(int bottom, long animTime, boolean animateDown) {

        Log.e("make animation", "containerBottom : " + containerBottom + ", bottom:" + bottom + ", curtextbuttom : "
                + textBottomY);

        // Going up shows the edit layout above the given bottom offset and fades the banner out.
        // Going down hides the edit layout and fades the banner back in.
        if (animateDown == false) {
            editLayout.setVisibility(View.VISIBLE);
            fadeView(bannerContainer, io.monsterx.R.dimen.abc_action_bar_subtitle_bottom_margin_material, animTime, false);

            FrameLayout.LayoutParams editLayoutParam = (FrameLayout.LayoutParams) editLayout.getLayoutParams();
            editLayoutParam.bottomMargin = bottom;

            editLayout.requestLayout();
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
            fadeView(bannerContainer, io.monsterx.R.dimen.abc_action_bar_subtitle_top_margin_material, animTime, true);
        }

        // If the text's bottom edge already sits at or above the panel's top, the photo does not
        // need to move.
        if (textBottomY >= bottom && !animateDown) {
            return;
        }

        try {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();

            int former = layoutParam.height;

            if (animateDown) {
                layoutParam.height = 0;
            } else {
                // Grows the spacer so the text clears the panel by 20 dp. Example: bottom 900,
                // textBottomY 600 and 20 dp = 60 px give a height of 360; with containerTop 200,
                // the container's top margin becomes −160, pulling it upward.
                layoutParam.height = bottom - textBottomY + DensityUtil.dpToPx(this, 20);
            }

            int dHeight = layoutParam.height - former;

            RelativeLayout.LayoutParams layoutParam2 = (RelativeLayout.LayoutParams) container.getLayoutParams();

            // When going down the height is 0, so the top margin returns to containerTop.
            layoutParam2.topMargin = containerTop - layoutParam.height;

            bottomView.requestLayout();
            container.requestLayout();

            // The new layout takes effect at once. The animation starts the container offset by
            // the height change and slides it into its new position, so the jump is not visible.
            TranslateAnimation anim = new TranslateAnimation(0, 0, dHeight, 0);
            anim.setDuration(animTime);

            container.startAnimation(anim);

        } catch (Exception e) {

        }

    }

    // endregion
}
