/*
 * Shows the current edit-session bitmap in a GL surface view, lets the user pick a filter from a
 * list built from ad JSON passed in the launching intent, adjust its opacity, and then save the
 * result. onCreate parses that JSON into filterInfos, magInfos and gifUrl, wires the views, and
 * waits for a layout pass to size the GL view and add it inside the image area. A filter click can
 * first show a cached GIF and then applies the filter after a delay. Accepting requests a renderer
 * snapshot and saves it through the edit session. It then either opens the share screen with a
 * temp file or, when mag infos exist, downloads the first one if needed and opens the compose
 * screen. useChangeState, read from the JSON, switches between two ways of parsing and applying
 * filters and must be known before getFilterManager first builds the manager.
 */
package com.brinedor.adClasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brinedor.adClasses.adListView.ADFilterListView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.tgifview.TGifView;
import com.calmedex.ResourceOnlineLibrary.CGBlendMode;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.imagelib.filter.TImageFilterManager;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.utility.ui.ProcessDialogFragment;

import io.monsterx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BlendModeConverter;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.HashUtils;
import unnamed.ImageRender;
import unnamed.JsonUtils;
import unnamed.MagInfoDownloader;
import unnamed.PreferenceHelper;
import unnamed.ProEditActionListener;
import unnamed.RectFitter;
import unnamed.ResourceManager;

/**
 * Acts as its own listener for mag resource downloads, surface holder events (left empty), filter
 * list clicks, and the action bar's accept and cancel.
 */
public class ADProEditFilterActivity extends FullscreenActivity implements MagInfoDownloader.MagDownloadListener,
        SurfaceHolder.Callback, ADFilterListView.FilterItemCallback, ProEidtActionBarView.ActionBarAcceptListener, ProEditActionListener {
    ProEidtActionBarView actionBarView;

    private final String logTag = "ADProEditFilterActivity";
    private ImageGLSurfaceView glSurfaceView;
    private TImageFilterManager filterManager;
    private ImageRender renderer;
    /**
     * Pixels cut from each side of the image area before fitting the bitmap; a 1080x1200 area
     * becomes Rect(4,4,1076,1196), 1072x1192 wide and high.
     */
    private int inset = 4;
    ADFilterListView filterListView;
    private SeekBar opacitySeekBar;

    /**
     * Set only in the change-state path of onItemClicked, where it stops a second click on the
     * same filter from re-running the effect.
     */
    private String selectedFilterName;

    /**
     * Filled by parseAdFilters or parseFilters from the intent JSON and handed to the filter
     * manager the first time getFilterManager runs; stays null when the JSON has no infos.
     */
    ArrayList<TImageFilterInfo> filterInfos;
    /**
     * True only when data.changeState equals "1", ignoring case; it picks the parser, the list
     * source and the filter call used on click.
     */
    boolean useChangeState = false;
    TGifView gifView = null;
    String gifUrl = null;
    /**
     * Once set it is never cleared, so every later click waits the longer GIF delay.
     */
    boolean gifShown = false;
    /**
     * Only the first entry is ever downloaded or passed to the compose screen.
     */
    ArrayList<TPhotoComposeInfo> magInfos = null;
    TPhotoMagComposeManager magComposeManager;


    //imageRect相对坐标
    Rect imageRect;
    private ToggleButton opacityButton;
    private RelativeLayout opacityLayout;
    private FrameLayout imageAreaLayout;

    /**
     * Non-null while a dialog is on screen, so repeated showProcessDialog calls do not stack
     * dialogs.
     */
    private ProcessDialogFragment processDialog;
    private String processTip;
    /**
     * Kept as raw text so it can be forwarded unchanged to the compose screen.
     */
    String adInfoJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.color.primary_text_default_material_light);

        PreferenceHelper.putString(CalmedexApplication.appContext, "ADFilterInfoManager", "bIsForAD","true");//设置是为广告处理，要对filter 做特殊处理

        // Parsing must run before setupFilterList so useChangeState and filterInfos are set when
        // the list and filter manager are built; without the extra both keep their defaults.
        if (getIntent() != null && getIntent().hasExtra("kadinfojsonstring")) {
            adInfoJson = getIntent().getStringExtra("kadinfojsonstring");
            parseAdInfo(adInfoJson);
        }



        actionBarView = (ProEidtActionBarView) findViewById(com.calmedex.activity.R.id.proEidtActionBarView1);
        String actionBarTitle = getString(com.calmedex.activity.R.string.ui_proedit_main_filter);
        actionBarView.setActionBarTitle(actionBarTitle);
        actionBarView.setOnAcceptListener(this);
        filterListView = (ADFilterListView) findViewById(com.calmedex.activity.R.id.tADFilterListView);

        opacityLayout = (RelativeLayout) findViewById(com.calmedex.activity.R.id.opacity_layout);
        opacityButton = (ToggleButton) findViewById(com.calmedex.activity.R.id.opacity_btn);
        // All three texts are set because a ToggleButton replaces its text with textOn or textOff
        // whenever its checked state changes.
        opacityButton.setText(String.valueOf(100) + "%");
        opacityButton.setTextOff(String.valueOf(100) + "%");
        opacityButton.setTextOn(String.valueOf(100) + "%");

        setProcessTip(getResources().getString(com.calmedex.activity.R.string.processing_tip));

        // Checked hides the seek bar; unchecking shows it again and forces the image area to lay
        // out and redraw.
        opacityButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton etextview, boolean isChecked) {
                if (isChecked) {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                } else {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    imageAreaLayout.requestLayout();
                    imageAreaLayout.invalidate();
                }

            }
        });

        opacitySeekBar = (SeekBar) findViewById(com.calmedex.activity.R.id.scn_opacity_seekbar);
        // Starts at 100 to match the "100%" label set above.
        opacitySeekBar.setProgress(100);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean arg2) {
                if (glSurfaceView != null) {
                    glSurfaceView.setOpacity((float)progress / 100.0f);
                    opacityButton.setText(String.valueOf(progress) + "%");
                    opacityButton.setTextOff(String.valueOf(progress) + "%");
                    opacityButton.setTextOn(String.valueOf(progress) + "%");

                }
            }
        });

        setupFilterList();

        // Stays up until the layout listener below has built the GL view or found no bitmap.
        showProcessDialog();
        imageAreaLayout = (FrameLayout) findViewById(com.calmedex.activity.R.id.ly_imgae_area);

        ViewTreeObserver viewTreeObserver = imageAreaLayout.getViewTreeObserver();
        // The listener stays registered and fires on every layout pass; the null check makes the
        // body run only until the GL view exists, and a missing bitmap lets it try again on a
        // later pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (glSurfaceView == null) {
                    Rect bounds = new Rect(0, 0, imageAreaLayout.getWidth(), imageAreaLayout.getHeight());
                    // The bounds are the image area minus the inset, and imageRect's width and
                    // height become the GL view's size and, later, the GIF's size.
                    bounds.inset(inset, inset);

                    Bitmap processBitmap = EditSessionManager.getInstance().getProcessBitmap();
                    if (processBitmap == null) {
                        Log.e(logTag, "process bitmap is null");
                        dismissProcessDialog();
                    } else {
                        // Both branches build the same view; the change-state branch sets the
                        // source bitmap and surface callback before adding it and also brings the
                        // opacity layout to the front, while the other adds the view first.
                        if (useChangeState) {
                            if (glSurfaceView == null) {
                                Rect bounds2 = new Rect(0, 0, processBitmap.getWidth(), processBitmap.getHeight());
                                imageRect = RectFitter.fit(bounds, bounds2);

                                glSurfaceView = new ImageGLSurfaceView(ADProEditFilterActivity.this);
                                FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(imageRect.width(),
                                        imageRect.height(), Gravity.CENTER);

                                glSurfaceView.setSourceBitmap(processBitmap);
                                glSurfaceView.getHolder().addCallback(ADProEditFilterActivity.this);
                                renderer = glSurfaceView.getRender();
                                imageAreaLayout.bringChildToFront(opacityLayout);
                                imageAreaLayout.requestLayout();
                                imageAreaLayout.invalidate();
                                // Index 0 puts the GL view beneath the other children of the image
                                // area, so the opacity controls draw over it.
                                imageAreaLayout.addView(glSurfaceView, 0, rlp);
                            }



                        } else {
                            if (glSurfaceView == null) {
                                Rect bounds2 = new Rect(0, 0, processBitmap.getWidth(), processBitmap.getHeight());
                                imageRect = RectFitter.fit(bounds, bounds2);

                                glSurfaceView = new ImageGLSurfaceView(ADProEditFilterActivity.this);
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageRect.width(),
                                        imageRect.height(), Gravity.CENTER);

                                imageAreaLayout.addView(glSurfaceView, 0, lp);
                                glSurfaceView.setSourceBitmap(processBitmap);
                                renderer = glSurfaceView.getRender();
                                glSurfaceView.getHolder().addCallback(ADProEditFilterActivity.this);
                            }

                        }
                        // Dismissed only after the GL view has been added, so the dialog covers
                        // the wait for the first layout.
                        dismissProcessDialog();

                    }
                }
            }
        });
    }

    private void setupFilterList() {
        // In the change-state path the list is filled from the manager's "kadfilter" catalogue,
        // looking each name up in the manager's dictionary; in the other path no items are added
        // here.
        if (useChangeState) {
            Map<String, TImageFilterInfo> dict = getFilterManager(ADProEditFilterActivity.this).getmFilterDict();
            List<String> filterNames = getFilterManager(ADProEditFilterActivity.this).filterNamesByCatalogeName("kadfilter");
            for (String filterName : filterNames) {
                TImageFilterInfo info = dict.get(filterName);
                // Falls back to the filter's own icon name when the entry has no icon.
                if (info.icon == null)
                    info.icon = info.filterIconName;
                filterListView.addFilterItem(info);
            }
        }
        filterListView.setCallback(this);
    }


    /**
     * Reads an object shaped like {"data":{"changeState","infos","gifurl","magInfos"}}. A
     * JSONException ends parsing at that point and keeps whatever fields were already set.
     */
    public void parseAdInfo(String adJsonStr) {

        try {
            JSONObject jsonObject = new JSONObject(adJsonStr);
            if (!jsonObject.isNull("data")) {
                JSONObject dataobj = jsonObject.getJSONObject("data");

                // changeState is read before infos because it decides which parser handles the
                // infos array.
                if (!dataobj.isNull("changeState")) {
                    String changeState = dataobj.getString("changeState");
                    if (changeState.compareToIgnoreCase("1") == 0) {
                        useChangeState = true;
                    }
                }

                if (!dataobj.isNull("infos")) {
                    JSONArray infos = dataobj.getJSONArray("infos");
                    if (useChangeState)
                        parseAdFilters(infos);
                    else
                        parseFilters(infos);
                }
                if (!dataobj.isNull("gifurl")) {
                    gifUrl = dataobj.getString("gifurl");
                    // An empty gifurl is turned into null, so it is treated the same as a missing
                    // one.
                    if (gifUrl.equalsIgnoreCase(""))
                        gifUrl = null;
                }

                if (!dataobj.isNull("magInfos")) {
                    JSONArray magarray = dataobj.getJSONArray("magInfos");
                    parseMagInfos(magarray);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry must have name, icon and changefiltername; the ad name goes to adFilterName and
     * changefiltername becomes the real filterName. A missing key throws, ends the loop and keeps
     * the entries already added.
     */
    public void parseAdFilters(final JSONArray filterarray) {
        try {
            if (filterInfos == null)
                filterInfos = new ArrayList<TImageFilterInfo>();
            for (int i = 0; i < filterarray.length(); i++) {
                JSONObject fobj = filterarray.getJSONObject(i);
                TImageFilterInfo info = new TImageFilterInfo();
                String filterName = fobj.getString("name");
                String icon = fobj.getString("icon");
                String targetFilter = fobj.getString("changefiltername");
                info.adFilterName = filterName;
                info.icon = icon;
                info.filterName = targetFilter;
                filterInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * rid, width and height are sent as strings and parsed to int. Any exception, including a bad
     * number, silently stops the loop and keeps the entries before it. The list is created even
     * for an empty array, which is why onAccept also checks its size.
     */
    public void parseMagInfos(final JSONArray infoarray) {
        try {
            if (magInfos == null)
                magInfos = new ArrayList<TPhotoComposeInfo>();
            for (int i = 0; i < infoarray.length(); i++) {
                JSONObject magobj = infoarray.getJSONObject(i);
                TPhotoComposeInfo magInfo = new TPhotoComposeInfo();
                magInfo.resId = Integer.parseInt(magobj.getString("rid"));
                magInfo.icon = magobj.getString("icon");
                magInfo.width = Integer.parseInt(magobj.getString("width"));
                magInfo.height = Integer.parseInt(magobj.getString("height"));
                magInfos.add(magInfo);
            }

        } catch (Exception e) {

        }
    }

    /**
     * name becomes both name and filterName, and icon fills the icon, filter icon and frame icon
     * fields. Each process step may set frameUrl and opacity and, for setBlendMode, the blend
     * mode, with later steps overwriting earlier ones.
     */
    public void parseFilters(final JSONArray filterarray) {
        try {
            if (filterInfos == null)
                filterInfos = new ArrayList<TImageFilterInfo>();
            for (int i = 0; i < filterarray.length(); i++) {
                JSONObject fobj = filterarray.getJSONObject(i);
                TImageFilterInfo info = new TImageFilterInfo();
                info.name = JsonUtils.getString(fobj, "name");
                info.filterName = info.name;

                info.icon = JsonUtils.getString(fobj, "icon");
                info.filterIconName = info.icon;
                info.frameIconUrl = info.icon;

                if (fobj.has("process")) {
                    JSONArray process = JsonUtils.getJsonArray(fobj, "process");
                    for (int ii = 0; ii < process.length(); ii++) {
                        JSONObject pobj = process.getJSONObject(ii);
                        if (pobj.has("type")) {
                            // url and alpha are taken from any step that has a type, not only from
                            // blend steps.
                            String paramType = JsonUtils.getString(pobj, "type");

                            if (pobj.has("url")) {
                                String url = JsonUtils.getString(pobj, "url");
                                if (url != null && url.length() > 0)
                                    info.frameUrl = url;
                            }

                            if (pobj.has("alpha")) {
                                info.opacity = JsonUtils.getFloat(pobj, "alpha");
                            }

                            if (paramType.compareTo("setBlendMode") == 0) {
                                if (pobj.has("blendMode")) {
                                    int mode = JsonUtils.getInt(pobj, "blendMode");
                                    // The JSON number is used as an index into CGBlendMode's
                                    // constants and then converted; a value equal to or above the
                                    // constant count is ignored and leaves BlendMode unchanged.
                                    if (mode < CGBlendMode.values().length)
                                        info.BlendMode = BlendModeConverter.toBlendMode(CGBlendMode.values()[mode]).ordinal();
                                }
                            }
                        }
                    }
                }
                filterInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the GL view only once it exists and has a renderer.
        if (glSurfaceView != null) {
            if (glSurfaceView.getRender() != null) {
                glSurfaceView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (glSurfaceView != null) {
            // Forwards the activity pause to the GL view whenever it exists.
            glSurfaceView.onPause();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer is set only once the GL view is built, so nothing is released if the layout
        // never produced one.
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    public void itemSelected(String filterName, Object data) {
        if (glSurfaceView != null) {
            glSurfaceView.setFilterName(filterName);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    /**
     * Built once and then reused; it captures filterInfos and useChangeState as they are at that
     * first call, so later changes to them never reach it.
     */
    private TImageFilterManager getFilterManager(Context context) {
        if (filterManager == null) {
            filterManager = new TImageFilterManager(context, filterInfos, useChangeState);
        }
        return filterManager;
    }

    @Override
    public void onAccept() {
        // Does nothing until the GL view and renderer exist.
        if (renderer != null && glSurfaceView != null) {
            showProcessDialog();

            // A Handler made with no Looper argument is bound to the calling thread's looper, so
            // the snapshot bitmap in msg.obj is handled there.
            renderer.requestSnapshot(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Bitmap bmp = (Bitmap) msg.obj;
                        if (bmp != null) {
                            EditSessionManager.getInstance().saveBitmap(bmp, new EditSessionManager.ImageSaveListener() {
                                @Override
                                public void imageSaved(String filePath) {

                                    try {
                                        dismissProcessDialog();

                                        // With at least one mag info the compose flow takes over;
                                        // otherwise the result goes straight to the share screen.
                                        if (magInfos != null && magInfos.size() > 0) {
                                            startMagComposeFlow();
                                        } else {
                                            // The file written for sharing comes from the
                                            // session's process bitmap, not from the snapshot bmp,
                                            // and is media-scanned before its file URI is passed
                                            // on.
                                            Bitmap bitmap = EditSessionManager.getInstance().getProcessBitmap();
                                            if (bitmap != null) {
                                                Uri   outUri = null;

                                                try {
                                                    File outFile = FileSaver.saveToTempFile(bitmap);
                                                    FileSaver.scanFile(outFile.getAbsolutePath(), ADProEditFilterActivity.this);
                                                    outUri = Uri.fromFile(outFile);

                                                    if (outUri != null) {

                                                        Intent intent = new Intent(ADProEditFilterActivity.this, NewPhotoShareActivity.class);
                                                        intent.putExtra("PhotoShareActivity_ToShareImageUri", outUri.toString());
                                                        startActivity(intent);
                                                        overridePendingTransition(R.dimen.abc_action_bar_elevation_material, 0);// 切换动画
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // The share screen receives only the file URI, so
                                                // the bitmap is recycled here once that intent has
                                                // been started or its save has failed.
                                                if (bitmap != null && bitmap.isRecycled() == false) {
                                                    bitmap.recycle();
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, true);


                        } else {
                            dismissProcessDialog();
                        }
                    } catch (Exception e) {
                        Log.e(logTag, e.getMessage());
                        dismissProcessDialog();
                    }

                }
            });
            // The render is requested after the snapshot request is registered, so the next frame
            // produces the snapshot.
            glSurfaceView.requestRender();
        }
    }

    /**
     * Does nothing while a dialog is already showing; any exception while creating or showing it
     * is ignored.
     */
    public void showProcessDialog() {
        try {
            if (processDialog == null) {
                processDialog = ProcessDialogFragment.newInstance(this.getProcessTip());
                processDialog.setCancelable(false);
                processDialog.show(ADProEditFilterActivity.this.getSupportFragmentManager(), "process");
            }

        } catch (Exception e) {

        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the activity's state has been saved; the
     * tip is reset to the default processing text for the next dialog.
     */
    public void dismissProcessDialog() {
        try{
        if (processDialog != null) {
            processDialog.dismissAllowingStateLoss();
            processDialog = null;
            this.setProcessTip(this.getResources().getString(com.calmedex.activity.R.string.processing_tip));
        }
        } catch (Exception e) {

        }
    }

    public String getProcessTip() {
        return processTip;
    }

    public void setProcessTip(String processTip) {
        this.processTip = processTip;
    }

    @Override
    public void onCancel() {
        // Reports RESULT_CANCELED to the caller and slides the screen out to the bottom.
        setResult(RESULT_CANCELED);
        ADProEditFilterActivity.this.finish();
        overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);// 切换动画

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClicked(final TImageFilterInfo info, final int index, final View itemView) {

        // Ignores clicks before the GL view exists or on the filter already selected; because
        // selectedFilterName is set only in the change-state path, the other path reapplies the
        // filter on every click.
        if (glSurfaceView != null && !(selectedFilterName != null && selectedFilterName.equals(info.filterName))) {

            //这里先播放一个gif动画，然后再设定滤镜
            String cachedFileName = CalmedexApplication.appContext.getFilesDir().getAbsolutePath() + "/tadgif/" + HashUtils.hash(gifUrl) + ".gif";
            File file = new File(cachedFileName);
            if (file.exists() == true) {
                gifShown = true;
                if (gifView == null) {

                    gifView = new TGifView(this, false);
                    byte[] cachedData = readFileBytes(cachedFileName);

                    gifView.setGifImage(cachedData);
                    // The GIF is a square sized to imageRect's shorter side: 600x800 gives 600x600
                    // and 900x500 gives 500x500, so the 200 defaults are always replaced.
                    int gwidth = 200, gheight = 200;
                    if (imageRect.width() < imageRect.height()) {
                        gwidth = (int) (imageRect.width());
                        gheight = gwidth;
                    } else {
                        gheight = (int) (imageRect.height());
                        gwidth = gheight;
                    }

                    FrameLayout.LayoutParams rlp0 = new FrameLayout.LayoutParams(gwidth,
                            gheight, Gravity.CENTER);
                    gifView.setShowDimension(gwidth, gheight);
                    // Index 1 places the GIF just above the GL view at index 0.
                    imageAreaLayout.addView(gifView, 1, rlp0);
                } else {
                    gifView.setVisibility(View.VISIBLE);
                }
            }

            //调度一下，模拟使用效果
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (gifShown)
                                gifView.setVisibility(View.INVISIBLE);

                            filterListView.setItemSelected(index, itemView);

                            // The change-state path applies the filter with setFilterName and
                            // remembers it; the other path uses setLightFilterName. Both reset
                            // opacity to 1.0 and the bar to 100, which through the bar's listener
                            // also resets the label to "100%".
                            if (useChangeState) {
                                selectedFilterName = info.filterName;
                                glSurfaceView.setFilterName(selectedFilterName);
                                glSurfaceView.setOpacity(1.0f);
                                opacitySeekBar.setProgress(100);

                                Log.v(logTag, info.filterName + "is selected");
                                boolean requestLayout = false;
                                // The layout is redone only when the opacity button was hidden
                                // before, since only then does the visible layout change.
                                if (opacityButton.getVisibility() == View.INVISIBLE) {
                                    requestLayout = true;
                                }
                                opacityButton.setVisibility(View.VISIBLE);
                                if (!opacityButton.isChecked())
                                    opacitySeekBar.setVisibility(View.VISIBLE);

                                if (requestLayout) {
                                    imageAreaLayout.requestLayout();
                                    imageAreaLayout.invalidate();
                                }

                            } else {

                                boolean requestLayout = false;
                                if (opacityButton.getVisibility() == View.INVISIBLE) {
                                    requestLayout = true;
                                }
                                opacityButton.setVisibility(View.VISIBLE);
                                if (!opacityButton.isChecked())
                                    opacitySeekBar.setVisibility(View.VISIBLE);

                                if (requestLayout) {
                                    imageAreaLayout.requestLayout();
                                    imageAreaLayout.invalidate();
                                }

                                String filterName = info.filterName;
                                if (glSurfaceView != null) {
                                    glSurfaceView.setLightFilterName(filterName);
                                    glSurfaceView.setOpacity(1.0f);
                                }
                                opacitySeekBar.setProgress(100);
                            }
                        }
                    },
                    gifShown ? 1000 : 10);
        }
    }



    /**
     * Reads the whole file in 1000-byte chunks into memory and returns null when the file is
     * missing or a read fails.
     */
    public  static byte[] readFileBytes(String fileName) {
        byte[] buffer = null;
        try {
            File f = new File(fileName);
            FileInputStream FIOS = new FileInputStream(f);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] tmpBuffer = new byte[1000];
            int readLength;
            while ((readLength = FIOS.read(tmpBuffer)) != -1) {
                bos.write(tmpBuffer, 0, readLength);
            }
            FIOS.close();
            bos.close();

            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    @Override
    public void downloadStart(TPhotoComposeInfo composeInfo) {

    }

    @Override
    public void downloadFinished(TPhotoComposeInfo composeInfo) {
        // The dialog shown by startMagComposeFlow is dismissed first; the compose screen opens
        // only when the finished resource is the first mag info, the one that was requested.
        dismissProcessDialog();
        if (composeInfo != null) {
            getMagComposeManager().MagInfoDownloadFinished(composeInfo);
            if (composeInfo.resId == magInfos.get(0).resId) {
                startMagComposeActivity();
            }
        }
    }

    @Override
    public void downloadProgress(TPhotoComposeInfo composeInfo, float fraction) {

    }

    @Override
    public void downloadFailed(TPhotoComposeInfo composeInfo) {
        // On failure the user stays on this screen with a short toast and can accept again to
        // retry.
        dismissProcessDialog();
        Toast.makeText(this, getResources().getString(com.calmedex.activity.R.string.download_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetched once from the resource manager singleton and cached in the field.
     */
    public TPhotoMagComposeManager getMagComposeManager() {
        if (magComposeManager == null) {

            magComposeManager = ResourceManager.getInstance().getMagComposeManager();
        }
        return magComposeManager;
    }


    private void startMagComposeFlow() {
        TPhotoMagComposeManager magComposeManager = getMagComposeManager();

        // When the first mag resource is not present yet it is downloaded under the process
        // dialog, and downloadFinished later opens the compose screen; otherwise that screen opens
        // at once.
        if (magComposeManager != null && magInfos.get(0) != null) {
            if (!magComposeManager.isExistedByResId(magInfos.get(0).resId)) {
                showProcessDialog();
                MagInfoDownloader downloader = MagInfoDownloader.getInstance();
                downloader.download(magInfos.get(0), this);
            } else {
                startMagComposeActivity();
            }
        }
    }

    private void startMagComposeActivity() {

        // Passes the session's output file as a one-element list of URI strings, together with the
        // first mag info's resource id and the raw ad JSON.
        Intent intent = new Intent(this, ADMagComposeActivity.class);
        ArrayList<String> uriArray = new ArrayList<String>();

        String uriString = Uri.fromFile(EditSessionManager.getInstance().getOutputFile()).toString();
        uriArray.add(uriString);
        intent.putStringArrayListExtra("SelectedImageUriStrings", uriArray);
        intent.putExtra("SelectedComposeInfoResId", magInfos.get(0).resId);
        intent.putExtra("SelectedComposeInfosStrings", adInfoJson);
        startActivity(intent);
    }
}
