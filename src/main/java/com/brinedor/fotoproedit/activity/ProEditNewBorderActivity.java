/*
 * Lets the user decorate one photo with a lighting blend, a border or a magazine-style compose
 * layout, one mode at a time, tracked by SelectedState. onCreate reads the image URI and any
 * preselected resource ids, wires the three bottom panels and lists, and waits for imageArea's
 * first layout before loadSourceBitmap fetches the source and picks a starting mode. List taps
 * render the chosen resource off the UI thread into an overlay view stacked in imageArea, and
 * clearStateViews later removes the overlays of the other modes. Resources not yet installed are
 * listed in a slide-in online panel fed from a JSON cache or the server, then downloaded through
 * singleton downloaders before being applied. saveAndFinish exports whichever overlay is present
 * to the share screen, back to the edit session, or to a temp file for ProEditMainActivity.
 */
package com.brinedor.fotoproedit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.ui.HorizontalListView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.model.BorderHorizontalListAdapter;
import com.brinedor.fotoproedit.model.LightingHorizontalListAdapter;
import com.brinedor.fotoproedit.view.ProeditMagComposeView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.global.ImageView_Color;
import com.obrora.activity.commonview.TStyleCollectionView1;
import com.obrora.activity.lib.StyleListAdapter;
import com.obrora.activity.library.activity.NewMagCountListActivity;
import com.obrora.activity.library.model.TResTypeManager;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.ResourceOnlineLibrary.border.TBorderManager;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.ResourceOnlineLibrary.compose.ObroRaType;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.ResourceOnlineLibrary.lighting.TLightingFilterManager;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.utility.ui.ProcessDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import org.json.JSONObject;

import unnamed.AppConstants2;
import unnamed.BatchImageProcessor;
import unnamed.BitmapFileSaver;
import unnamed.BitmapRecycler;
import unnamed.BlendImageFilter;
import unnamed.BlendModeMapper;
import unnamed.BorderDownloader;
import unnamed.BorderRenderTask;
import unnamed.DensityUtil;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.FontDownloadManager;
import unnamed.HttpRequester;
import unnamed.ImageWorker3;
import unnamed.JsonCache;
import unnamed.JsonResponseHandler;
import unnamed.LightThumbnailFetcher;
import unnamed.LightingFilterDownloadManager;
import unnamed.MagInfoDownloadTask;
import unnamed.MagInfoDownloader;
import unnamed.ImageWorker;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.OnlineIconLoader;
import unnamed.OnlineJsonParser;
import unnamed.OnlineResCategory;
import unnamed.OnlineResGroup;
import unnamed.OnlineResTypes;
import unnamed.OnlineUpdateChecker;
import unnamed.PageTracker;
import unnamed.PosterComposeProvider;
import unnamed.PreferenceHelper;
import unnamed.RecommendResManager;
import unnamed.RectFitter;
import unnamed.ResAvailabilityChecker;
import unnamed.ResourceManager;

/**
 * The activity is itself the click listener for all three horizontal lists, the online grid and
 * the action bar, and the mag download listener. onItemClick therefore works out what was tapped
 * from state rather than from which list raised the event. The SurfaceHolder callbacks are
 * implemented with empty bodies.
 */
public class ProEditNewBorderActivity extends FullscreenActivity implements MagInfoDownloader.MagDownloadListener, SurfaceHolder.Callback, AdapterView.OnItemClickListener, ProEidtActionBarView.ActionBarAcceptListener, OnlineGridViewAdapter.ItemListener {
    /**
     * Boolean intent extra. When true, saveAndFinish writes the result to the gallery and opens
     * NewPhotoShareActivity instead of handing it back to the edit session.
     */
    public static String directShareExtra = "DIRECT_SHARE";
    RelativeLayout bannerLayout;
    BatchImageProcessor imageProcessor;
    private SeekBar opacitySeekBar;
    private ImageWorker3 lightThumbFetcher;
    private TResInfo selectedResInfo;
    private TImageFilterInfo selectedLight;
    private ProcessDialogFragment processDialog;
    private View onlinePanel;
    private String currentCategory;
    private RelativeLayout styleContainer;
    private ImageView_Color lightTab;
    private ImageView_Color borderTab;
    private ImageView_Color magTab;
    private ImageView lightImageView;
    private ImageView borderImageView;
    private ProeditMagComposeView magComposeView;
    private EditText textEditor;
    private RelativeLayout textEditorBar;
    private EditText tempEditText;
    private RelativeLayout keyboardContainer;
    private Button lightLibraryButton;
    private Handler handler;
    private JsonCache jsonCache;
    private ListView onlineListView;
    private ImageWorker3 borderThumbFetcher;
    private GestureDetector gestureDetector;
    private BorderHorizontalListAdapter borderAdapter;
    private TResInfo pendingResInfo;
    private TBorderRes selectedBorder;
    private Button borderLibraryButton;
    private TPhotoMagComposeManager magManager;
    private TPhotoComposeInfo selectedMag;
    private TPhotoComposeInfo pendingMag;
    private FrameLayout imageArea;
    private Bitmap sourceBitmap;
    private LinearLayout bottomContainer;
    private FrameLayout lightPanel;
    private FrameLayout borderPanel;
    LightingHorizontalListAdapter lightAdapter;
    TStyleCollectionView1 bottomStyleView;
    HorizontalListView magStyleList;
    StyleListAdapter magAdapter;
    ImageWorker magThumbLoader;
    ImageView downloadButton;
    ProEidtActionBarView actionBar;
    HorizontalListView lightList;
    HorizontalListView borderList;
    TStyleCollectionView1 bottomStyleCollection;
    FrameLayout bottomFrame;
    RelativeLayout panelBanner;
    /**
     * Read from the KISDERECTEDTOSAVE_STRING extra. When true, the source is decoded from the
     * KIMAGEURL extra through BatchImageProcessor rather than taken from the edit session. Saving
     * then writes a temp file and opens ProEditMainActivity.
     */
    boolean directSave = false;
    private boolean onlineLightPending = false;
    private OnlineGridViewAdapter onlineAdapter = null;
    /**
     * Index, within the list under currentCategory, of the grid item last tapped in the online
     * panel. removeOnlineItem deletes that entry once its download has finished; -1 means there is
     * nothing to remove.
     */
    private int categoryPosition = -1;
    /**
     * Maps each category title to the online items not yet installed. parseOnlineResources fills
     * it, and onlineAdapter is given this same map, so the insertion order here is the order of
     * the categories in the panel.
     */
    private LinkedHashMap<String, ArrayList<TResInfo>> onlineCategories = new LinkedHashMap<String, ArrayList<TResInfo>>();
    /**
     * True while the online panel is shown. Grid clicks are ignored while it is false. The tap on
     * the area outside the list closes the panel when this is true and cancels editing when it is
     * false.
     */
    boolean onlinePanelOpen = false;
    /**
     * Updated by the online list's scroll listener. The fling handler closes the panel only while
     * the first row is visible, so a downward fling in the middle of the list just scrolls it.
     */
    boolean listAtTop = false;
    /**
     * True when a border download was started from the bottom list. In that case
     * onBorderDownloaded shows the processing dialog itself; grid clicks clear the flag because
     * the download's own dialog is already covering them.
     */
    private boolean borderOnlinePending = false;
    /**
     * Stops border renders from overlapping. onItemClick drops local border taps while it is true,
     * onBorderDownloaded sets it before rendering, and onRendered clears it whatever the result.
     */
    boolean borderProcessing = false;
    protected Handler mainHandler = new Handler();
    private String logTag = "MagComposeActivity";
    private int composeResId = 0;
    boolean initialFlag = true;
    boolean pendingFlag = false;
    ArrayList<String> imageUris = new ArrayList<String>();
    List<TPhotoComposeInfo> composeInfos = new ArrayList<TPhotoComposeInfo>();
    final int maxSelection;
    /**
     * resId of a mag compose that the library broadcast reported as added for the same image
     * count. onResume applies it; applyMagCompose and downloadFinished reset it to -1 so it is
     * applied only once.
     */
    int pendingResId;
    /**
     * Set when a mag download finishes, so that onStop archives the mag manager's state once and
     * then clears the flag.
     */
    private boolean magDirty;
    private BroadcastReceiver receiver;
    private List<Bitmap> bitmapsToRecycle;
    /**
     * Becomes true on the first global layout of imageArea, whose width and height are needed to
     * fit the base view and to size the overlay views. Until then the tab handlers return at once.
     */
    private boolean layoutReady;
    /**
     * The mode currently chosen. It decides which adapter onItemClick reads, which online groups
     * parseOnlineResources keeps, and which overlay views clearStateViews leaves in place.
     */
    private SelectedState state;
    private int selectedFilterResId;
    private int selectedBorderResId;
    private int selectedMagResId;
    int webLightId;
    int webBorderId;
    int webMagId;
    private boolean directShare;
    BatchImageProcessor.CropImagesListener processListener;
    /**
     * Set when onCreate wants the source loaded before imageArea has been laid out. The layout
     * listener then runs loadSourceBitmap once and clears the flag.
     */
    boolean pendingLoad;
    /**
     * Set on every mode switch, so the next openOnlinePanel throws away the current panel and its
     * categories and inflates a fresh one with the new mode's content.
     */
    boolean needsPanelReset;
    ImageView baseImageView;
    int stateValue;
    /**
     * True from the creation of a new light view until its first successful render, which then
     * calls clearStateViews to remove the other modes' overlays. borderPending does the same for
     * border views.
     */
    boolean lightPending;
    boolean borderPending;
    Bitmap lightBitmap;
    TImageFilterInfo appliedLight;
    Bitmap borderBitmap;
    /**
     * Last soft keyboard height in pixels, as measured by onKeyboardLayoutChanged. 0 means no
     * keyboard has been measured yet, which marks the first time it is shown.
     */
    int keyboardHeight;
    private ProeditMagComposeView.TextEditListener magEditListener;
    ArrayList<TImageFilterInfo> allLights;

    /**
     * Sets the defaults: no mode selected, resource ids at -1 except selectedMagResId, and no
     * bitmaps. The two listeners are built here but touch views that onCreate looks up later, so
     * they can only run after onCreate.
     */
    public ProEditNewBorderActivity() {
        maxSelection = 2;
        pendingResId = -1;
        magDirty = false;
        receiver = null;
        bitmapsToRecycle = null;
        layoutReady = false;
        state = SelectedState.None;
        selectedFilterResId = -1;
        selectedBorderResId = -1;
        selectedMagResId = 30;
        webLightId = -1;
        webBorderId = -1;
        webMagId = -1;
        directShare = false;
        processListener = new BatchImageProcessor.CropImagesListener() {

            @Override
            public void StartProcessing(int groupi) {

            }

            // Result of BatchImageProcessor on the direct-save path. Only the first bitmap is
            // read, since a single URI was passed in. A null result shows a crop error and closes
            // the screen. Otherwise the bitmap becomes sourceBitmap, so loadSourceBitmap's fetch
            // loop is skipped and it goes straight to building the base view.
            @Override
            public void DidProcessed(ArrayList<Bitmap> listBitmap, int groupi) {
                Bitmap bitmap = listBitmap.get(0);

                if (bitmap == null) {
                    dismissProcessDialog();


                    Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    sourceBitmap = bitmap;
                    loadSourceBitmap();
                }
            }

        };
        pendingLoad = false;
        needsPanelReset = false;
        baseImageView = null;
        stateValue = 0;
        lightPending = false;
        borderPending = false;
        lightBitmap = null;
        appliedLight = null;
        borderBitmap = null;
        keyboardHeight = 0;
        magEditListener = new ProeditMagComposeView.TextEditListener() {
            // A tap on the compose text shows keyboardContainer but keeps the editor bar hidden.
            // The bar appears only once onKeyboardLayoutChanged has measured the keyboard and
            // placed the bar just above it.
            @Override
            public void onDecorateTextClicked(final String decorateText) {
                keyboardContainer.setVisibility(View.VISIBLE);
                textEditorBar.setVisibility(View.INVISIBLE);
                textEditor.setText(decorateText);
                prepareTextEditor();
                showKeyboard();
            }

            // A tap on the mask only closes the keyboard, and only while the text editor container
            // is open.
            @Override
            public void onMaskClicked() {
                if (keyboardContainer.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                }
            }
        };

        // Snapshot of the local lights, taken through the ResourceManager singleton when the
        // object is constructed, before onCreate runs.
        allLights = loadAllLights();
    }

    /**
     * The order matters here: views are looked up before the adapters that use them, and the
     * receiver is registered before any download can complete. Loading the source bitmap waits
     * until imageArea has been laid out, because the base view's size depends on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(io.monsterx.R.color.secondary_text_disabled_material_dark);

        this.bottomFrame = ((FrameLayout) findViewById(R.id.newborderbottom));
        bottomFrame.setVisibility(View.VISIBLE);

        // On restore, the ids come from the saved bundle. The WEB*ID extras are only read from a
        // fresh intent, so a restored screen keeps their -1 defaults and starts in Mag mode.
        if (savedInstanceState != null) {
            this.composeResId = savedInstanceState.getInt("SelectedComposeInfoResId");
            final String tmpString = savedInstanceState.getString("SelectedImageUriStrings");
            Log.v(this.logTag, "TMG" + tmpString);
            this.imageUris.add(tmpString);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // composeResId picks the mag compose to highlight in the list. The WEBLIGHTID,
                // WEBBORDERID and WEBMAGID extras choose the starting mode in loadSourceBitmap,
                // and -1 means none was given.
                this.composeResId = intent.getIntExtra("SelectedComposeInfoResId", 0);
                String tmpString = intent.getStringExtra("SelectedImageUriStrings");
                webLightId = intent.getIntExtra("WEBLIGHTID", -1);
                webBorderId = intent.getIntExtra("WEBBORDERID", -1);
                webMagId = intent.getIntExtra("WEBMAGID", -1);

                this.imageUris.add(tmpString);
            }
        }

        this.imageArea = ((FrameLayout) findViewById(R.id.ly_image_area));
        this.bannerLayout = ((RelativeLayout) findViewById(R.id.bannerContainerID));

        FrameLayout.LayoutParams layoutParames = (FrameLayout.LayoutParams) this.imageArea.getLayoutParams();

        // When ads are off, the banner is hidden and the image area moves up to a 5dp top margin.
        if (!MaterialUrls.isAdEnabled(this)) {
            layoutParames.topMargin = DensityUtil.dp2px(this, 5.0F);
            this.bannerLayout.setVisibility(View.GONE);
        }


        // This listener is never removed, so layoutReady is set again on every layout pass. The
        // pendingLoad flag makes sure the deferred source load runs only once.
        imageArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layoutReady = true;

                if (pendingLoad) {
                    pendingLoad = false;
                    loadSourceBitmap();
                }
            }
        });

        this.keyboardContainer = ((RelativeLayout) findViewById(R.id.keyboardcontainer));
        keyboardContainer.setVisibility(View.INVISIBLE);

        // Every layout of the keyboard container measures the visible window again, so the
        // keyboard height stays current while the keyboard opens and closes.
        keyboardContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onKeyboardLayoutChanged();
            }
        });


        this.textEditorBar = ((RelativeLayout) findViewById(R.id.textEditorBar));
        textEditorBar.setVisibility(View.INVISIBLE);

        this.textEditor = ((EditText) findViewById(R.id.textEditor));
        this.tempEditText = ((EditText) findViewById(R.id.temp_edittext));

        // 0 leaves both the soft input state and the adjust mode unspecified. The text editor bar
        // is placed above the keyboard by hand in onKeyboardLayoutChanged instead.
        getWindow().setSoftInputMode(0);

        Button applyTextButton = ((Button) findViewById(R.id.textModifyButton));

        applyTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                applyTextEdit();
            }
        });

        this.actionBar = ((ProEidtActionBarView) findViewById(R.id.proEditActionBarView1));
        String actionbarString = getString(R.string.ui_proedit_main_frame);
        this.actionBar.setActionBarTitle("");
        this.actionBar.setOnAcceptListener(this);

        if (getIntent() != null) {
            Intent intent = getIntent();
            this.directShare = intent.getBooleanExtra(directShareExtra, false);
            this.directSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);

            // The direct-save source is decoded from KIMAGEURL by BatchImageProcessor, and its
            // listener sets sourceBitmap and loads it. That is why the layout-gated load further
            // down is skipped in this mode.
            if (this.directSave) {
                String imageUrl = intent.getStringExtra("KIMAGEURL");
                if (imageUrl != null) {
                    ArrayList<Uri> oldUrls = new ArrayList<Uri>();
                    oldUrls.add(Uri.parse(imageUrl));
                    startImageProcessing(oldUrls);
                }
            }
        }
        // lightList and borderList must be assigned before their refresh calls, because those
        // calls set the adapter and register this activity as the click listener.
        this.lightList = ((HorizontalListView) findViewById(R.id.horizontalReuseListView1));
        refreshLightAdapter();

        this.borderList = ((HorizontalListView) findViewById(R.id.horizontalReuseListView2));
        refreshBorderAdapter();

        this.bottomStyleCollection = ((TStyleCollectionView1) findViewById(R.id.bottomStyleView));

        this.lightPanel = ((FrameLayout) findViewById(R.id.light_ly_bottom));

        this.borderPanel = ((FrameLayout) findViewById(R.id.border_ly_bottom));

        this.styleContainer = ((RelativeLayout) findViewById(R.id.ly_styleview));

        this.bottomStyleView = ((TStyleCollectionView1) findViewById(R.id.bottomStyleView));

        this.magStyleList = ((HorizontalListView) this.bottomStyleView.findViewById(R.id.horizontalReuseListView1));

        this.magStyleList.setOnItemClickListener(this);
        magManager = getMagManager();
        // The preselected compose is looked up now so that refreshMagAdapter, at the end of
        // onCreate, can highlight it and scroll to it.
        selectedMag = magManager.getComposeInfoByResId(composeResId);

        downloadButton = ((ImageView) bottomStyleView.findViewById(R.id.download));
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openMagLibrary();
            }
        });
        // Handles three broadcasts: a mag material added in the library, the result of sharing a
        // mag material, and a font download finishing. The font case reloads the compose view so
        // it can draw with the new font.
        this.receiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ((action != null) && (action.equalsIgnoreCase("ACTION_MATERIAL_ADDED"))) {
                    if ((intent.getStringExtra("TYPE_MATERIAL") != null)
                            && (intent.getStringExtra("TYPE_MATERIAL").equalsIgnoreCase(OnlineResTypes.typeName(EOnlineResType.MAG_MASK_INFO)))) {
                        int kResId = intent.getIntExtra("OBRORA_RESID", -1);
                        int imageCount = intent.getIntExtra("OBRORA_IMAGE_COUNT", -1);

                        // A material is only remembered when it was made for the same number of
                        // images as this screen holds. onResume applies it when the user comes
                        // back from the library.
                        if (imageCount == getImageUris().size()) {
                            ProEditNewBorderActivity.this.pendingResId = kResId;
                        }
                    }
                } else if ((action != null) && (action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT"))) {
                    // A successful share unlocks pendingMag: it is marked as shared and its
                    // download is started. The dialog is later dismissed by downloadFinished or
                    // downloadFailed.
                    if (intent.getBooleanExtra("sharesucceed", false)) {
                        FlurryAgent.logEvent("ShareToWXSuccess");

                        PreferenceHelper.markShared(ProEditNewBorderActivity.this.pendingMag);

                        if ((getMagManager() != null) && (pendingMag != null)) {
                            if (this != null) {
                                showProcessDialog(getResources().getString(
                                        R.string.downloading));
                            }
                            downloadMagResource(pendingMag);
                        }
                    }
                } else if ((action != null) && (action.equalsIgnoreCase(FontDownloadManager.BROADCAST_ACTION))) {
                    reloadMagCompose();
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerActionReceiver();

        // All three bottom panels start hidden; selectTab shows one of them once a mode is chosen.
        lightPanel.setVisibility(View.INVISIBLE);

        borderPanel.setVisibility(View.INVISIBLE);

        styleContainer.setVisibility(View.INVISIBLE);

        lightTab = ((ImageView_Color) findViewById(R.id.light_image));

        borderTab = ((ImageView_Color) findViewById(R.id.border_image));

        magTab = ((ImageView_Color) findViewById(R.id.magzine_image));

        bottomContainer = ((LinearLayout) findViewById(R.id.ly_newborder_container));

        this.handler = new Handler();


        this.lightLibraryButton = ((Button) findViewById(R.id.light_library_btn));

        this.lightLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOnlinePanel(view);
            }
        });


        this.opacitySeekBar = ((SeekBar) findViewById(R.id.scn_opacity_seekbar));


        // The opacity slider stays hidden until a light item is tapped, and starts at 100, full
        // strength.
        this.opacitySeekBar.setVisibility(View.INVISIBLE);

        this.opacitySeekBar.setProgress(100);

        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SuppressLint("NewApi")
            public void onProgressChanged(SeekBar s, int progress, boolean fromTouch) {

                // Progress 0..100 maps to a view alpha of 0..1, so 60 gives 0.6. This fades the
                // light overlay view over the base image as a preview, and saveAndFinish later
                // bakes the same factor into the exported blend.
                float alphanum = progress / 100f;
                if (lightImageView != null) {
                    if (BitmapRecycler.supportsFloatAlpha()) {
                        lightImageView.setAlpha(alphanum);
                    } else {
                        lightImageView.setAlpha(progress);
                    }
                }


            }
        });

        // Only onFling has an effect, closing the online panel. onDown returns true so the
        // detector keeps receiving the rest of the gesture.
        this.gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                System.out.println("onSingleTapUp");
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                System.out.println("onShowPress");
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                System.out.println("onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                System.out.println("onFling");
                // e1 can be null when the down event was never seen. Using e2 in its place makes
                // the drag distance 0, so such a fling is ignored.
                if (e1 == null) {
                    e1 = e2;
                }
                // a downward fling while the list is at its top closes the online panel
                if (((e2.getY() - e1.getY() > 50.0f) && (Math.abs(velocityY) > 100.0f)) && (listAtTop)) {
                    onlinePanelOpen = false;
                    animatePanel(false);
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                System.out.println("onDown");
                return true;
            }
        });
        this.handler = new Handler();

        this.borderLibraryButton = ((Button) findViewById(R.id.border_library_btn));

        this.borderLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBorderLibrary(view);
            }
        });

        // Outside direct-save, the source comes from EditSessionManager. It is loaded now if
        // layout has already run, otherwise the layout listener loads it later.
        if (!this.directSave) {
            if (layoutReady)
                loadSourceBitmap();
            else
                pendingLoad = true;
        }

        // The mag adapter is built last because it needs magStyleList and selectedMag, both
        // assigned above.
        refreshMagAdapter();
    }

    /**
     * Runs the batch crop and resize on the single URI at MaterialUrls.getImageSize(); the result
     * arrives in processListener. Any exception is printed and not passed on.
     */
    private void startImageProcessing(ArrayList<Uri> oldUrls) {
        try {
            imageProcessor = new BatchImageProcessor();
            imageProcessor.setListener(processListener);
            imageProcessor.setImageUris(oldUrls);
            imageProcessor.setImageSize(MaterialUrls.getImageSize());
            imageProcessor.process(new ArrayList[]{oldUrls});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the compose id and the URI list under the same keys that onCreate reads from the
     * restore bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("SelectedComposeInfoResId", this.composeResId);
        outState.putStringArrayList("SelectedImageUriStrings", this.imageUris);
    }

    /**
     * Export takes the first overlay present: the light view, then a border view that has a
     * bitmap, then the mag view. Each goes to one of three places: the share screen for
     * directShare, a temp file plus ProEditMainActivity for directSave, or
     * EditSessionManager.saveResult otherwise. When a light view exists but no light has been
     * applied, nothing is exported.
     */
    @Override
    public void saveAndFinish() {
        hideKeyboard();

        if (lightImageView != null) {
            if (appliedLight != null) {
                // Every branch below dismisses this dialog, on failure too, before it finishes the
                // screen or leaves it open.
                showProcessDialog(getResources().getString(R.string.processing_tip));

                if (this.directShare) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The light is rendered again from the full source instead of reusing
                            // lightBitmap, so the slider can be baked in. The blend opacity is the
                            // light's opacity times progress/100, e.g. 0.8 × 50 / 100 = 0.4.
                            Bitmap lightFilterBitmap = appliedLight.getFrameBitmap();
                            if (lightFilterBitmap != null) {
                                GPUImage mImage = new GPUImage(ProEditNewBorderActivity.this);
                                BlendImageFilter blenFilter = (BlendImageFilter) GPUImageBeautyFilterFactory
                                        .a(ProEditNewBorderActivity.this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
                                blenFilter.setBlendBitmap(lightFilterBitmap);
                                blenFilter.setFitMode(!appliedLight.stretch, sourceBitmap, lightFilterBitmap);

                                blenFilter.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(appliedLight.BlendMode));
                                blenFilter.setOpacity(appliedLight.opacity * opacitySeekBar.getProgress() / 100.0f);

                                mImage.a(blenFilter);
                                Bitmap finalResult = mImage.a(sourceBitmap);
                                // The frame bitmap is only needed for the blend, so it is recycled
                                // as soon as the result exists.
                                lightFilterBitmap.recycle();

                                if (finalResult != null) {
                                    try {


                                        // Files are written off the UI thread. A null file means
                                        // the write failed: only a toast is shown, and the screen
                                        // stays open so the user can try again.
                                        File file = FileSaver.saveBitmap(finalResult);


                                        if (file == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ProEditNewBorderActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                                    dismissProcessDialog();
                                                }
                                            });
                                        } else {
                                            // The file is added to the gallery before its URI is
                                            // passed to the share screen.
                                            FileSaver.addToGallery(file.getAbsolutePath(), ProEditNewBorderActivity.this);

                                            final Uri uri = Uri.fromFile(file);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProcessDialog();
                                                    Intent intent = new Intent(ProEditNewBorderActivity.this,
                                                            NewPhotoShareActivity.class);
                                                    intent.putExtra("PhotoShareActivity_ToShareImageUri",
                                                            uri.toString());
                                                    ProEditNewBorderActivity.this.startActivity(intent);

                                                    ProEditNewBorderActivity.this.finish();
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        // Any exception while saving closes the editor with no
                                        // result and no share screen.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProcessDialog();

                                                ProEditNewBorderActivity.this
                                                        .finish();
                                                ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                            }
                                        });

                                    }


                                } else runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                    }
                                });


                            }
                        }
                    }).start();
                } else if (!this.directSave) {
                    // Edit-session path: the light is rendered on a worker thread, and the bitmap
                    // is then handed to EditSessionManager on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Bitmap lightFilterBitmap = appliedLight.getFrameBitmap();
                            if (lightFilterBitmap != null) {
                                GPUImage mImage = new GPUImage(ProEditNewBorderActivity.this);
                                BlendImageFilter blenFilter = (BlendImageFilter) GPUImageBeautyFilterFactory
                                        .a(ProEditNewBorderActivity.this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
                                blenFilter.setBlendBitmap(lightFilterBitmap);
                                blenFilter.setFitMode(!appliedLight.stretch, sourceBitmap, lightFilterBitmap);

                                blenFilter.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(appliedLight.BlendMode));
                                blenFilter.setOpacity(appliedLight.opacity * opacitySeekBar.getProgress() / 100.0f);

                                mImage.a(blenFilter);
                                final Bitmap finalResult = mImage.a(sourceBitmap);
                                lightFilterBitmap.recycle();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalResult != null) {

                                            if (directShare) {

                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {

                                                            File file = FileSaver.saveBitmap(finalResult);


                                                            if (file == null) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(ProEditNewBorderActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                                                        dismissProcessDialog();
                                                                    }
                                                                });
                                                            } else {
                                                                FileSaver.addToGallery(file.getAbsolutePath(), ProEditNewBorderActivity.this);

                                                                final Uri uri = Uri.fromFile(file);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dismissProcessDialog();
                                                                        Intent intent = new Intent(ProEditNewBorderActivity.this,
                                                                                NewPhotoShareActivity.class);
                                                                        intent.putExtra("PhotoShareActivity_ToShareImageUri",
                                                                                uri.toString());
                                                                        ProEditNewBorderActivity.this.startActivity(intent);
                                                                        ProEditNewBorderActivity.this.finish();
                                                                    }
                                                                });
                                                            }

                                                        } catch (Exception e) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissProcessDialog();
                                                                    ProEditNewBorderActivity.this.finish();
                                                                    ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                                                                }
                                                            });
                                                        }

                                                    }
                                                }).start();

                                            } else {
                                                // saveResult receives finalResult. When it
                                                // completes, the light's resId and the Frames
                                                // category are recorded as used, and RESULT_OK is
                                                // returned to the caller.
                                                EditSessionManager.getInstance().saveResult(new EditSessionManager.OnProcessCompleteListener() {
                                                    @Override
                                                    public void onComplete() {
                                                        ResourceManager.recordLightUse(selectedFilterResId);
                                                        ResourceManager.recordCategory("Frames");
                                                        setResult(Activity.RESULT_OK);
                                                        dismissProcessDialog();

                                                        ProEditNewBorderActivity.this
                                                                .finish();
                                                        ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                                                    }
                                                }, finalResult, ProEditNewBorderActivity.this);
                                            }
                                        } else
                                            dismissProcessDialog();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {

                    // Direct-save path: the blended image is written to AppConstants2.TEMP_DIR,
                    // and its file name is passed to ProEditMainActivity together with ProEditTemp
                    // set to true.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }

                                Bitmap lightFilterBitmap = appliedLight.getFrameBitmap();
                                if (lightFilterBitmap != null) {
                                    GPUImage mImage = new GPUImage(ProEditNewBorderActivity.this);
                                    BlendImageFilter blenFilter = (BlendImageFilter) GPUImageBeautyFilterFactory
                                            .a(ProEditNewBorderActivity.this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
                                    blenFilter.setBlendBitmap(lightFilterBitmap);
                                    blenFilter.setFitMode(!appliedLight.stretch, sourceBitmap, lightFilterBitmap);
                                    blenFilter.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(appliedLight.BlendMode));
                                    blenFilter.setOpacity(appliedLight.opacity * opacitySeekBar.getProgress() / 100.0f);


                                    mImage.a(blenFilter);
                                    final Bitmap finalResult = mImage.a(sourceBitmap);
                                    lightFilterBitmap.recycle();
                                    final String fileName = BitmapFileSaver
                                            .saveToFile(AppConstants2.TEMP_DIR, finalResult);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessDialog();
                                            Intent intent = new Intent(ProEditNewBorderActivity.this, ProEditMainActivity.class);
                                            intent.putExtra("FileName", fileName);
                                            intent.putExtra("ProEditTemp", true);
                                            ProEditNewBorderActivity.this.startActivity(intent);
                                            ProEditNewBorderActivity.this.finish();
                                        }
                                    });
                                }
                            } catch (IOException e) {


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                        ProEditNewBorderActivity.this
                                                .finish();
                                        ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                                    }
                                });
                            }


                        }
                    }).start();
                }
            }

        } else if ((borderImageView != null) && (borderBitmap != null)) {
            // borderBitmap already holds the full-resolution render from applyBorder, so it is
            // saved as it is, without rendering again.
            showProcessDialog(getResources().getString(R.string.processing_tip));

            if (this.directShare) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // borderBitmap is read again on the worker thread because it is a shared
                        // field; when it is null, only the dialog is dismissed.
                        if (borderBitmap != null) {
                            try {


                                File file = FileSaver.saveBitmap(borderBitmap);


                                if (file == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProEditNewBorderActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                            dismissProcessDialog();
                                        }
                                    });
                                } else {
                                    FileSaver.addToGallery(file.getAbsolutePath(), ProEditNewBorderActivity.this);

                                    final Uri uri = Uri.fromFile(file);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessDialog();
                                            Intent intent = new Intent(ProEditNewBorderActivity.this,
                                                    NewPhotoShareActivity.class);
                                            intent.putExtra("PhotoShareActivity_ToShareImageUri",
                                                    uri.toString());
                                            ProEditNewBorderActivity.this.startActivity(intent);
                                            ProEditNewBorderActivity.this.finish();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                        ProEditNewBorderActivity.this
                                                .finish();
                                        ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);

                                    }
                                });
                            }


                        } else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProcessDialog();
                                }
                            });
                    }
                }).start();
            } else {
                if (!this.directSave) {
                    // Once the session has received borderBitmap, the border's resId and the
                    // Frames category are recorded as used.
                    EditSessionManager.getInstance().saveResult(new EditSessionManager.OnProcessCompleteListener() {
                        @Override
                        public void onComplete() {

                            ResourceManager.recordBorderUse(selectedBorderResId);
                            ResourceManager.recordCategory("Frames");
                            setResult(Activity.RESULT_OK);
                            dismissProcessDialog();
                            ProEditNewBorderActivity.this.finish();
                            ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);

                        }
                    }, borderBitmap, ProEditNewBorderActivity.this);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                final String fileName = BitmapFileSaver
                                        .saveToFile(AppConstants2.TEMP_DIR, borderBitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                        Intent intent = new Intent(ProEditNewBorderActivity.this, ProEditMainActivity.class);
                                        intent.putExtra("FileName", fileName);
                                        intent.putExtra("ProEditTemp", true);
                                        ProEditNewBorderActivity.this.startActivity(intent);
                                        ProEditNewBorderActivity.this.finish();
                                    }
                                });
                            } catch (IOException e) {


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                        ProEditNewBorderActivity.this
                                                .finish();
                                        ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                                    }
                                });
                            }


                        }
                    }).start();

                }
            }

        } else if (this.magComposeView != null) {
            // The mag view composes its bitmap when asked. If it returns null, nothing is saved
            // and the screen stays open.
            final Bitmap finalResult = magComposeView.getResultBitmap();
            if (finalResult != null) {
                showProcessDialog(getResources().getString(R.string.processing_tip));

                if (this.directShare) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {


                                File file = FileSaver.saveBitmap(finalResult);


                                if (file == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProEditNewBorderActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                            dismissProcessDialog();
                                        }
                                    });
                                } else {
                                    FileSaver.addToGallery(file.getAbsolutePath(), ProEditNewBorderActivity.this);

                                    final Uri uri = Uri.fromFile(file);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessDialog();

                                            Intent intent = new Intent(ProEditNewBorderActivity.this,
                                                    NewPhotoShareActivity.class);
                                            intent.putExtra("PhotoShareActivity_ToShareImageUri",
                                                    uri.toString());
                                            ProEditNewBorderActivity.this.startActivity(intent);

                                        }
                                    });
                                }

                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessDialog();
                                        ProEditNewBorderActivity.this
                                                .finish();
                                        ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                                    }
                                });
                            }


                        }
                    }).start();
                } else {
                    if (!this.directSave) {
                        // Records selectedMagResId, which applyMagCompose sets, as the compose
                        // that was used.
                        EditSessionManager.getInstance().saveResult(new EditSessionManager.OnProcessCompleteListener() {
                            @Override
                            public void onComplete() {
                                ResourceManager.recordMagUse(selectedMagResId);
                                ResourceManager.recordCategory("Frames");
                                setResult(Activity.RESULT_OK);
                                dismissProcessDialog();

                                ProEditNewBorderActivity.this.finish();
                                ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);


                            }
                        }, finalResult, ProEditNewBorderActivity.this);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    final String fileName = BitmapFileSaver
                                            .saveToFile(AppConstants2.TEMP_DIR, finalResult);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessDialog();
                                            Intent intent = new Intent(ProEditNewBorderActivity.this, ProEditMainActivity.class);
                                            intent.putExtra("FileName", fileName);
                                            intent.putExtra("ProEditTemp", true);
                                            ProEditNewBorderActivity.this.startActivity(intent);
                                            ProEditNewBorderActivity.this.finish();
                                        }
                                    });
                                } catch (IOException e) {


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessDialog();
                                            ProEditNewBorderActivity.this
                                                    .finish();
                                            ProEditNewBorderActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);

                                        }
                                    });
                                }


                            }
                        }).start();

                    }
                }
            }
        }
    }

    /**
     * Keeps only the overlay of the current state: the other modes' views are detached, their
     * bitmaps recycled and their list highlights cleared. It runs after the first render of a new
     * light or border, and just before a mag view is added. The old overlay therefore stays on
     * screen until the new mode has something to show. baseImageView must already exist.
     */
    private void clearStateViews() {
        if (state != SelectedState.BorderState) {
            if (this.borderImageView != null) {
                FrameLayout ll = (FrameLayout) this.borderImageView.getParent();
                if (ll != null) {
                    ll.removeView(this.borderImageView);
                }
                this.borderImageView.setImageBitmap(null);
                this.borderImageView = null;
            }


            // The bitmap is recycled only after the view has let go of it, so the view never draws
            // a recycled bitmap.
            if (this.borderBitmap != null) {
                if (!this.borderBitmap.isRecycled()) {
                    this.borderBitmap.recycle();
                }
                this.borderBitmap = null;
            }

            if (this.borderAdapter != null) {
                this.borderAdapter.setSelectPosition(-1);
            }
        }

        if (this.state != SelectedState.LightState) {
            if (this.lightImageView != null) {
                lightImageView.setVisibility(View.INVISIBLE);
                FrameLayout ll = (FrameLayout) this.lightImageView.getParent();
                if (ll != null) {
                    ll.removeView(this.lightImageView);
                }
                this.lightImageView.setImageBitmap(null);
                this.lightImageView = null;
            }

            if (this.lightBitmap != null) {
                if (!this.lightBitmap.isRecycled()) {
                    this.lightBitmap.recycle();
                }
                this.lightBitmap = null;
            }

            if (this.lightAdapter != null) {
                this.lightAdapter.setSelectPosition(-1);
            }

            // The base image is visible only in light mode, where the slider fades the light view
            // over it; in every other state it is hidden.
            baseImageView.setVisibility(View.INVISIBLE);
        } else {
            baseImageView.setVisibility(View.VISIBLE);
        }

        if (this.state != SelectedState.MagState) {
            if (this.magComposeView != null) {
                FrameLayout ll = (FrameLayout) this.magComposeView.getParent();
                if (ll != null) {
                    ll.removeView(this.magComposeView);
                }

                this.magComposeView = null;
            }
        } else {
            // In mag mode the online panel's references and categories are dropped, so the next
            // openOnlinePanel inflates a new panel.
            if (this.onlinePanel != null) {
                this.onlinePanel = null;
                this.onlineListView = null;
                this.onlineAdapter = null;
                this.onlineCategories.clear();
            }
        }
    }

    /**
     * Fetches the session source off the UI thread, trying up to six times and stopping at the
     * first non-null result; if it is still null, the screen closes. Back on the UI thread, the
     * base view is created once and then the starting mode is chosen.
     */
    public void loadSourceBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while ((sourceBitmap == null) && (count < 6)) {
                    count++;
                    sourceBitmap = EditSessionManager.getInstance().getSourceBitmap();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sourceBitmap == null) {
                            finish();
                        } else {
                            if (baseImageView == null) {
                                // The base view's size comes from RectFitter's fit of the bitmap's
                                // bounds inside imageArea, and the view is centered. This needs
                                // imageArea to have been laid out.
                                Rect rect = RectFitter
                                        .fitRect(new Rect(0, 0,
                                                        imageArea
                                                                .getWidth(),
                                                        imageArea
                                                                .getHeight()),
                                                new Rect(0, 0,
                                                        sourceBitmap.getWidth(),
                                                        sourceBitmap.getHeight())
                                        );
                                baseImageView = new ImageView(ProEditNewBorderActivity.this);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER);
                                imageArea
                                        .addView(
                                                baseImageView, params
                                        );
                                baseImageView.setImageBitmap(sourceBitmap);
                            }

                            // The starting mode is chosen in this order: a web mag id, then a web
                            // light id, then a web border id. Each counts only if it is positive
                            // and installed locally. With none of them, Mag mode opens without
                            // applying a compose.
                            if ((webMagId > 0) && (magManager.isExistedByResId(webMagId))) {
                                TPhotoMagComposeManager magManager = ResourceManager.getInstance().getMagManager();
                                TPhotoComposeInfo photoInfo = magManager.getComposeInfoByResId(webMagId);

                                if (photoInfo != null) {
                                    applyMagCompose(photoInfo);
                                    selectedMag = photoInfo;
                                }

                                // The tab is switched after the resource has been applied, so the
                                // tab handler's reselect step finds the item already set. These
                                // handlers never read their view argument.
                                OnMagClicked(null);
                            } else if ((webLightId > 0) && (ResourceManager.getInstance().getLightManager()
                                    .isExistInfoByResId(webLightId))) {
                                TLightingFilterManager lightM = ResourceManager.getInstance().getLightManager();
                                TImageFilterInfo lightInfo = lightM.getInfoByResId(webLightId);
                                if (lightInfo != null) {
                                    applyLightFilter(lightInfo);
                                    selectedLight = lightInfo;
                                }

                                OnLightClicked(null);
                            } else if ((webBorderId > 0) && (ResourceManager.getInstance().getBorderManager().isExistInfoByResId(webBorderId))) {
                                TBorderManager borderM = ResourceManager.getInstance().getBorderManager();
                                TBorderRes borderInfo = borderM.getInfoByResId(webBorderId);
                                if (borderInfo != null) {
                                    applyBorder(borderInfo);
                                    selectedBorder = borderInfo;
                                }
                                OnBorderClicked(null);
                            } else {
                                OnMagClicked(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Switching into light mode marks the online panel for rebuild and reselects selectedLight in
     * the light list. It also rebuilds the border and mag adapters, which clears their highlights.
     * Tapping the tab that is already active only marks it selected again if it lost that mark.
     * Unlike the other two tab handlers, this one leaves the opacity slider's visibility
     * unchanged.
     */
    public void OnLightClicked(View view) {
        if (!layoutReady)
            return;

        if (this.state == SelectedState.LightState) {
            if (!this.lightTab.isSelected()) {
                resetTextEditor();
                selectTab(this.lightTab, true);
            }
        } else {
            this.state = SelectedState.LightState;
            this.needsPanelReset = true;

            if ((this.selectedLight != null) && (this.lightAdapter != null)) {
                int index = this.lightAdapter.getPositionByInfo(this.selectedLight);
                this.lightAdapter.setSelectPosition(index);
            }

            resetTextEditor();
            refreshBorderAdapter();
            refreshMagAdapter();
            selectTab(this.lightTab, true);
        }
    }

    /**
     * The light overlay fills the whole imageArea. lightPending makes the first successful render
     * call clearStateViews.
     */
    private void createLightImageView() {
        if (this.lightImageView == null) {
            this.lightPending = true;

            Rect rect = new Rect(0, 0, this.imageArea.getWidth(), this.imageArea.getHeight());
            this.lightImageView = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER);
            this.imageArea.addView(this.lightImageView, params);
        }
    }

    /**
     * Works like OnLightClicked, for borders. The opacity slider is hidden first, even when layout
     * is not ready yet.
     */
    public void OnBorderClicked(View view) {
        this.opacitySeekBar.setVisibility(View.INVISIBLE);

        if (!this.layoutReady) return;

        if (this.state == SelectedState.BorderState) {
            if (!this.borderTab.isSelected()) {
                resetTextEditor();
                selectTab(this.borderTab, true);
            }
        } else {
            this.state = SelectedState.BorderState;

            needsPanelReset = true;

            resetTextEditor();
            selectTab(this.borderTab, true);

            // Restores the border that was last applied as the highlighted list item when the user
            // returns to this mode.
            if ((this.selectedBorder != null) && (this.borderAdapter != null)) {
                int index = this.borderAdapter.getPositionByInfo(this.selectedBorder);
                this.borderAdapter.setSelectPosition(index);
            }
            refreshLightAdapter();
            refreshMagAdapter();
        }
    }

    private void createBorderImageView() {
        if (this.borderImageView == null) {
            this.borderPending = true;

            Rect rect = new Rect(0, 0, this.imageArea.getWidth(), this.imageArea.getHeight());
            this.borderImageView = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER);
            this.imageArea.addView(this.borderImageView, params);
        }
    }

    /**
     * Works like OnBorderClicked, for mag composes. The mag list is not rebuilt here, so its
     * highlight survives the switch.
     */
    public void OnMagClicked(View view) {
        this.opacitySeekBar.setVisibility(View.INVISIBLE);

        if (!this.layoutReady) return;

        if (this.state == SelectedState.MagState) {
            if (!this.magTab.isSelected()) {
                selectTab(this.magTab, true);
                resetTextEditor();
            }
        } else {
            this.state = SelectedState.MagState;

            needsPanelReset = true;

            resetTextEditor();
            selectTab(this.magTab, true);

            refreshLightAdapter();
            refreshBorderAdapter();
        }
    }

    /**
     * Creating the mag view clears the other overlays at once. If state is not yet MagState, as
     * when loadSourceBitmap applies a web mag before OnMagClicked, the base view is hidden too.
     * The view draws sourceBitmap and reports text taps to magEditListener.
     */
    private void createMagComposeView() {
        if (this.magComposeView == null) {
            clearStateViews();

            Rect rect = new Rect(0, 0, this.imageArea.getWidth(), this.imageArea.getHeight());
            this.magComposeView = new ProeditMagComposeView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER);

            this.magComposeView.setBitmap(this.sourceBitmap);

            this.magComposeView.setTextEditLisener(this.magEditListener);

            this.imageArea.addView(this.magComposeView, params);

            this.imageArea.requestLayout();

            this.magComposeView.requestLayout();
        }
    }

    /**
     * Setting selectedLight clears selectedBorder, so the tab handlers only restore the highlight
     * of the mode chosen last. The blend runs on a worker thread; a null frame bitmap only closes
     * the dialog.
     */
    private void applyLightFilter(final TImageFilterInfo info) {
        if (info != null) {
            this.selectedLight = info;

            this.selectedBorder = null;

            if (this.lightImageView == null) {
                createLightImageView();
            }

            showProcessDialog(getResources().getString(R.string.processing_tip));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap lightFilterBitmap = info.getFrameBitmap();
                    if (lightFilterBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        });
                    } else {
                        GPUImage mImage = new GPUImage(ProEditNewBorderActivity.this);
                        BlendImageFilter blenFilter = (BlendImageFilter) GPUImageBeautyFilterFactory.a(ProEditNewBorderActivity.this, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_BLEND);
                        blenFilter.setBlendBitmap(lightFilterBitmap);
                        blenFilter.setFitMode(!info.stretch, sourceBitmap, lightFilterBitmap);
                        blenFilter.setBlendMode(BlendModeMapper.gpuBlendModeFromIndex(info.BlendMode));

                        // A non-positive opacity is replaced by 1.0 on the info object itself, so
                        // saveAndFinish later blends with the same value.
                        if (info.opacity <= 0) {
                            info.opacity = 1.0f;
                        }
                        blenFilter.setOpacity(info.opacity);

                        mImage.a(blenFilter);

                        final Bitmap finalResult = mImage.a(sourceBitmap);
                        lightFilterBitmap.recycle();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                if (finalResult != null) {
                                    // appliedLight and selectedFilterResId change only after a
                                    // successful render, so a failed render leaves the previous
                                    // light as the one that gets exported.
                                    appliedLight = info;
                                    selectedFilterResId = info.resId;
                                    // The view is cleared before the old bitmap is recycled, so it
                                    // never draws a recycled bitmap.
                                    if ((lightBitmap != null) && (!lightBitmap.isRecycled())) {
                                        lightImageView.setImageBitmap(null);
                                        lightBitmap.recycle();
                                        lightBitmap = null;
                                    }
                                    lightBitmap = finalResult;
                                    if (lightImageView != null) {
                                        lightImageView.setImageBitmap(lightBitmap);
                                    }
                                    if (lightPending) {
                                        lightPending = false;
                                        clearStateViews();
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * Setting selectedBorder clears selectedLight. BorderRenderTask renders info against
     * sourceBitmap, and the result arrives in onRendered. The tap and download paths set
     * borderProcessing and show the dialog before calling this; the loadSourceBitmap path does
     * neither.
     */
    private void applyBorder(final TBorderRes info) {
        if (info != null) {
            this.selectedBorder = info;

            this.selectedLight = null;

            if (this.borderImageView == null) {
                createBorderImageView();
            }

            BorderRenderTask task = new BorderRenderTask();

            task.init(this, this.sourceBitmap, info);

            task.setListener(new BorderRenderTask.BorderRenderListener() {


                @Override
                public void onRendered(final Bitmap bitmap) {
                    // Results that arrive after the user has left border mode are dropped (and
                    // recycled), so a slow render can't replace another mode's view. The render is
                    // over either way, so later border taps are taken again.
                    borderProcessing = false;
                    if (ProEditNewBorderActivity.this.state == SelectedState.BorderState) {
                        dismissProcessDialog();

                        if (bitmap == null) {
                            Toast.makeText(ProEditNewBorderActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // The previous border bitmap is recycled unless CalmedexApplication says
                            // to skip recycling, or it is the shared source bitmap. The base view
                            // and later renders still use the source bitmap.
                            if ((!CalmedexApplication.skipBitmapRecycle())
                                    && (borderBitmap != sourceBitmap) &&
                                    (borderBitmap != null) && (!borderBitmap.isRecycled())) {
                                if (borderImageView != null)
                                    borderImageView.setImageBitmap(null);
                                borderBitmap.recycle();
                                borderBitmap = null;
                            }

                            if (bitmap != null) {
                                // The resId is recorded only after a successful render, because
                                // saveAndFinish uses it for the recent-use record.
                                selectedBorderResId = info.resId;
                                borderBitmap = bitmap;
                                if (borderImageView != null) {
                                    borderImageView.setImageBitmap(bitmap);
                                }
                            }

                            // The first render into a new border view removes the other modes'
                            // overlays, now that the border has something to show.
                            if (borderPending) {
                                borderPending = false;

                                clearStateViews();
                            }
                        }
                    } else if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });
            task.execute(new String[0]);
        }
    }


    /**
     * pendingResId is reset first so that onResume does not apply a library addition again once
     * any compose has been applied. The view is created if needed and then reloaded with info, and
     * selectedMagResId feeds the recent-use record on save.
     */
    private void applyMagCompose(TPhotoComposeInfo info) {
        pendingResId = -1;

        if (info != null) {
            this.selectedLight = null;

            this.selectedBorder = null;

            if (this.magComposeView == null) {
                createMagComposeView();
            }
            this.selectedMagResId = info.resId;

            this.magComposeView.reloadViewByComposeInfo(info);
        }
    }

    @Override
    public void cancelEditing() {
        hideKeyboard();
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
    }

    /**
     * Clears the selected mark on every tab, then marks tab. With animation, the bottom container
     * plays its hide animation, and 300 ms later the matching panel is shown and the show
     * animation plays. Every caller passes animated as true.
     */
    private void selectTab(ImageView_Color tab, boolean animated) {
        lightTab.setSelected(false);
        borderTab.setSelected(false);
        magTab.setSelected(false);
        final Animation showAnim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_display_2_material);
        Animation hideAnim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_display_1_material);
        if (tab != null && animated) {
            tab.setSelected(true);
            if (tab == lightTab) {
                bottomContainer.startAnimation(hideAnim);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        borderPanel.setVisibility(View.INVISIBLE);
                        styleContainer.setVisibility(View.INVISIBLE);
                        lightPanel.setVisibility(View.VISIBLE);
                        bottomContainer.startAnimation(showAnim);
                    }
                }, 300L);
            }
            if (tab == borderTab) {
                bottomContainer.startAnimation(hideAnim);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightPanel.setVisibility(View.INVISIBLE);
                        styleContainer.setVisibility(View.INVISIBLE);
                        borderPanel.setVisibility(View.VISIBLE);
                        bottomContainer.startAnimation(showAnim);
                    }
                }, 300L);
            }
            if (tab == magTab) {
                bottomContainer.startAnimation(hideAnim);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightPanel.setVisibility(View.INVISIBLE);
                        borderPanel.setVisibility(View.INVISIBLE);
                        styleContainer.setVisibility(View.VISIBLE);
                        bottomContainer.startAnimation(showAnim);
                    }
                }, 300L);
            }
        } else {
            tab.setSelected(true);
            if (tab == lightTab) {
                borderPanel.setVisibility(View.INVISIBLE);
                styleContainer.setVisibility(View.INVISIBLE);
                lightPanel.setVisibility(View.VISIBLE);
            }
            if (tab == borderTab) {
                styleContainer.setVisibility(View.INVISIBLE);
                lightPanel.setVisibility(View.INVISIBLE);
                borderPanel.setVisibility(View.VISIBLE);
            }
            if (tab == magTab) {
                borderPanel.setVisibility(View.INVISIBLE);
                lightPanel.setVisibility(View.INVISIBLE);
                styleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void prepareTextEditor() {
    }

    private void resetTextEditor() {

    }

    /**
     * One handler serves all three horizontal lists. The current state decides which adapter
     * position is looked up in, which works because only the current mode's panel is visible.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (this.state == SelectedState.LightState) {
            this.opacitySeekBar.setVisibility(View.VISIBLE);
            TImageFilterInfo info = (TImageFilterInfo) lightAdapter.getItem(position);
            String filterName = info.filterName;
            selectLightPosition(position);
            scrollLightToPosition(position, view);
            // Online placeholders from buildOnlineLights are downloaded first and rendered when
            // the download completes; installed lights are rendered at once.
            if (info.getResType() == EResType.ONLINE) {
                this.onlineLightPending = true;
                downloadOnlineLight((TResInfo) info);
            } else {
                applyLightFilter(info);
            }

        }
        if (this.state == SelectedState.BorderState) {
            this.opacitySeekBar.setVisibility(View.INVISIBLE);
            if (this.borderAdapter != null) {
                // Entries that are null or are not TBorderRes are ignored.
                if ((this.borderAdapter.getItem(position) != null) && ((this.borderAdapter.getItem(position) instanceof TBorderRes))) {
                    final TBorderRes info = (TBorderRes) this.borderAdapter.getItem(position);

                    Log.v("ProEditBorderActivity", "ProEditBorderActivity info rid:" + info.resId + " type:" + info.getResType());

                    this.selectBorderPosition(position);
                    this.scrollBorderToPosition(position, view);

                    if (info.getResType() == EResType.ONLINE) {
                        this.borderOnlinePending = true;
                        this.downloadOnlineBorder((TResInfo) info);
                    } else {
                        // A local border tap made while a render is still running is dropped;
                        // onRendered clears the flag.
                        if (borderProcessing) return;
                        borderProcessing = true;

                        showProcessDialog(getResources().getString(R.string.processing_tip));

                        applyBorder(info);
                    }
                } else {
                    return;
                }
            }
        }
        if (this.state == SelectedState.MagState) {

            this.opacitySeekBar.setVisibility(View.INVISIBLE);
            if ((this.magAdapter != null) && (this.magAdapter.getItem(position) != null) && ((this.magAdapter.getItem(position) instanceof TPhotoComposeInfo))) {
                // The highlight and scroll are posted to the main handler, so they run after the
                // current click has been handled.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectMagPosition(position);
                        scrollMagToPosition(position, view);
                    }
                });

                TPhotoComposeInfo info = (TPhotoComposeInfo) this.magAdapter.getItem(position);
                if ((info != null) && ((info instanceof TPhotoComposeInfo))) {
                    // A compose that is not installed locally is downloaded first, and
                    // downloadFinished applies it.
                    if (!this.getMagManager().isExistedByResId(info.resId)) {
                        downloadOnlineMag(info);
                    } else {
                        applyMagCompose(info);
                        // The chosen layout's shape is saved as lastTypeInt in the config
                        // preferences: rect 0, square 1, landscape 2, and any other type 0.
                        ObroRaType magType = TPhotoComposeInfo.getObroRaType(info);
                        int typeint = 0;
                        if (magType == ObroRaType.RECT_LIB_SIZE_TYPE)
                            typeint = 0;
                        else if (magType == ObroRaType.SQ_LIB_SIZE_TYPE)
                            typeint = 1;
                        else if (magType == ObroRaType.LANDSCAPE_LIB_SIZE_TYPE)
                            typeint = 2;

                        SharedPreferences sharedPref = getSharedPreferences("config", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("lastTypeInt", typeint);
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Offline, a toast is shown and nothing else happens. selectedResInfo is set before the lock
     * check, and when ResAvailabilityChecker reports the resource as locked, nothing is
     * downloaded.
     */
    public void downloadOnlineLight(TResInfo info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
                Toast.makeText(ProEditNewBorderActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            } else {
                this.selectedResInfo = ((TResInfo) info);

                ResAvailabilityChecker checker = new ResAvailabilityChecker(ProEditNewBorderActivity.this, selectedResInfo);

                if (checker.isLocked()) return;

                downloadLightResource(info);
            }
        }
    }

    /**
     * The download listener shows the dialog on start and dismisses it on finish or failure.
     * Progress reports are ignored.
     */
    private void downloadLightResource(TResInfo info) {
        if (info != null) {
            LightingFilterDownloadManager.getInstance().download(info, new LightingFilterDownloadManager.DownloadListener() {
                @Override
                public void downloadStart(TResInfo info) {
                    ProEditNewBorderActivity.this.showProcessDialog(ProEditNewBorderActivity.this.getResources().getString(R.string.downloading));
                }

                @Override
                public void downloadProgress(TResInfo info, float progress) {

                }

                @Override
                public void downloadFinished(TImageFilterInfo info) {
                    ProEditNewBorderActivity.this.dismissProcessDialog();
                    ProEditNewBorderActivity.this.onLightDownloaded(info);
                }

                @Override
                public void downloadFailed(TResInfo info) {
                    ProEditNewBorderActivity.this.dismissProcessDialog();
                }
            });
        }
    }

    /**
     * The list entry is swapped in place when a placeholder with the same name exists; otherwise
     * the whole adapter is rebuilt. Either way the new item is selected, its grid entry removed,
     * and the light rendered.
     */
    private void onLightDownloaded(TImageFilterInfo info) {
        if ((info != null) && (this.lightList != null)) {
            if (this.lightAdapter != null) {
                if (this.lightAdapter.isExistInfoByName(info.name)) {
                    this.lightAdapter.replaceAblsulateInfo(info);
                    int position = this.lightAdapter.getPositionByInfo(info);
                    this.lightAdapter.setSelectPosition(position);
                } else {
                    this.refreshLightAdapter();
                    int position = this.lightAdapter.getPositionByInfo(info);
                    this.lightAdapter.setSelectPosition(position);
                }

                if ((this.onlinePanel != null) && (this.onlineAdapter != null)) {
                    removeOnlineItem();
                }
            }

            applyLightFilter(info);
        }
    }

    /**
     * Deletes the grid entry recorded by onGridItemClicked from onlineCategories. For example, a
     * category with 3 items and position 1 keeps 2. Removing its last item drops the category, so
     * no empty header remains. Out-of-range positions are ignored.
     */
    public void removeOnlineItem() {
        if ((this.currentCategory != null) && (this.categoryPosition != -1)) {
            ArrayList<TResInfo> temp = this.onlineCategories.get(this.currentCategory);
            if ((temp != null) && (this.categoryPosition > -1) && (this.categoryPosition < temp.size())) {
                temp.remove(this.categoryPosition);

                if (temp.size() == 0) {
                    this.onlineCategories.remove(this.currentCategory);
                    this.onlineAdapter.notifyDataSetChanged();
                } else {
                    this.onlineCategories.put(this.currentCategory, temp);
                    this.onlineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps at most one dialog: while one is showing, further calls are ignored, so the first
     * caption stays. A failure to show it is swallowed.
     */
    public void showProcessDialog(String caption) {
        try {
            if (this.processDialog == null) {
                this.processDialog = ProcessDialogFragment.newInstance(caption);
                this.processDialog.setCancelable(true);
                this.processDialog.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception e) {
        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the state has been saved. processDialog is
     * set to null so the next show creates a new dialog.
     */
    public void dismissProcessDialog() {
        try {
            if (this.processDialog != null) {
                this.processDialog.dismissAllowingStateLoss();
                this.processDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the upper bound is checked, since positions come from the list's own click callback.
     */
    private void selectLightPosition(int position) {
        if ((this.lightList != null) && (this.lightList.getAdapter() != null)) {
            LightingHorizontalListAdapter adapter = (LightingHorizontalListAdapter) this.lightList.getAdapter();
            if (position < adapter.getCount()) {
                adapter.setSelectPosition(position);
            }
        }
    }

    /**
     * Scrolls so the tapped item's neighbour is fully visible. An item centered left of the list's
     * middle shows the previous item: left 50, previous width 120 and padding 10 give diff -80, so
     * the list scrolls by -80. An item on the right shows the next one: right 950, next width 120,
     * padding 10 and width 1000 give 950+120+20-1000 = 90. The last item scrolls by right minus
     * the list width.
     */
    private void scrollLightToPosition(int position, View v) {
        if ((this.lightList != null) && (this.lightList.getAdapter() != null)) {
            int count = this.lightList.getAdapter().getCount();

            int left = v.getLeft();
            int right = v.getRight();
            int ivWidth = v.getWidth();
            int listViewWidth = this.lightList.getWidth();

            int padding = DensityUtil.dp2px(this, 5.0F);
            boolean isFirstHalf = ivWidth / 2 + left < listViewWidth / 2;
            if (isFirstHalf) {
                if ((position > 0) && (this.lightAdapter != null)) {
                    TResInfo info = (TResInfo) this.lightAdapter.getItem(position - 1);

                    int lastWidth = this.lightAdapter.getItemWdithByInfo(info);
                    int diff = left - (lastWidth + padding);
                    if (diff < 0) {
                        this.lightList.scrollByHorizolOffset(-(lastWidth + padding - left));
                    }
                } else if (position == 0) {
                    this.lightList.scrollTo(0);
                }

            } else if ((position + 1 < count) && (this.lightAdapter != null)) {
                TResInfo info = (TResInfo) this.lightAdapter.getItem(position + 1);

                int nextWidth = this.lightAdapter.getItemWdithByInfo(info);
                int diff = right + nextWidth + padding * 2 - listViewWidth;

                if (diff > 0)
                    this.lightList.scrollByHorizolOffset(diff);
            } else if (position + 1 == count) {
                this.lightList.scrollByHorizolOffset(right - listViewWidth);
            }
        }
    }

    private TLightingFilterManager getLightManager() {
        return ResourceManager.getInstance().getLightManager();
    }

    /**
     * Returns null when offline. Otherwise it returns up to two recommended lights that are not
     * installed, copied into TImageFilterInfo entries typed ONLINE so that onItemClick downloads
     * them instead of rendering them.
     */
    private ArrayList<TImageFilterInfo> buildOnlineLights() {
        ArrayList resultOnlineItems = null;

        if (DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
            resultOnlineItems = new ArrayList();
            List<TResInfo> infoList = RecommendResManager.getInstance().getResInfos(EOnlineResType.LIGHT_FILTER);

            if (infoList != null) {
                for (TResInfo info : infoList) {
                    // at most two online recommendations are shown
                    if ((!getLightManager().isExistInfoByResId(info.resId)) && (resultOnlineItems.size() < 2)) {
                        TImageFilterInfo onlineInfo = new TImageFilterInfo();
                        onlineInfo.name = info.name;
                        onlineInfo.icon = info.icon;
                        onlineInfo.otherAppStoreId = info.otherAppStoreId;
                        onlineInfo.dlUrl = info.dlUrl;
                        onlineInfo.needReviewing = info.needReviewing;
                        onlineInfo.shareStyleID = info.shareStyleID;
                        onlineInfo.needSharing = info.needSharing;
                        onlineInfo.wxdlShareInfo = info.wxdlShareInfo;
                        onlineInfo.sinadlShareInfo = info.sinadlShareInfo;
                        onlineInfo.setResType(EResType.ONLINE);
                        onlineInfo.isDownloading = false;
                        onlineInfo.zipUrl = info.zipUrl;
                        onlineInfo.resId = info.resId;
                        onlineInfo.version = info.version;

                        resultOnlineItems.add(onlineInfo);
                    }
                }
            }

        }
        return resultOnlineItems;
    }

    /**
     * Online placeholders come first, then every local light. The new adapter starts with nothing
     * selected, which is why callers select again after a rebuild.
     */
    private void refreshLightAdapter() {
        Iterator<TImageFilterInfo> iterator = getLightManager().getAllItems().iterator();
        ArrayList allItems = new ArrayList();

        while (iterator.hasNext()) {
            allItems.add(iterator.next());
        }
        ArrayList<TImageFilterInfo> resultOnlineItems = buildOnlineLights();
        int localItemsCount = allItems.size();
        int onlineItemsCount = resultOnlineItems != null ? resultOnlineItems.size() : 0;

        ArrayList<TImageFilterInfo> objs = new ArrayList<TImageFilterInfo>(onlineItemsCount + localItemsCount);
        if ((resultOnlineItems != null) && (resultOnlineItems.size() > 0)) {
            for (int i = 0; i < resultOnlineItems.size(); i++) {
                objs.add(resultOnlineItems.get(i));
            }
        }

        if ((allItems != null) && (allItems.size() > 0)) {
            for (int i = 0; i < allItems.size(); i++) {
                objs.add((TImageFilterInfo) allItems.get(i));
            }
        }

        this.lightAdapter = new LightingHorizontalListAdapter(this, createLightThumbFetcher(), objs, LightingHorizontalListAdapter.SelectedlightHorizontal.NewborderLighthorizontal);
        this.lightList.setAdapter(this.lightAdapter);
        this.lightList.setOnItemClickListener(this);
    }


    /**
     * Created once and then cached. Thumbnails use a PNG disk cache and 5% of memory, and the
     * border list's adapter is given this same fetcher.
     */
    private ImageWorker3 createLightThumbFetcher() {
        if (this.lightThumbFetcher == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), ImageCache.CACHE_DIR);

            cacheParams.cacheEnabled = true;

            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

            cacheParams.setMemCachePercent(0.05F);

            this.lightThumbFetcher = new LightThumbnailFetcher(this, getThumbnailSize());
            this.lightThumbFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return this.lightThumbFetcher;
    }

    private int getThumbnailSize() {
        return getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
    }

    /**
     * When offline, only a tip is shown. After a mode switch the old panel is discarded so its
     * categories match the new mode; a panel that is kept simply slides in again. A new panel
     * loads its data 550 ms after its slide-in starts, behind the processing dialog.
     */
    private void openOnlinePanel(View view) {
        if (!DensityUtil.isNetworkConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(getResources().getString(R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } else {
            this.onlinePanelOpen = true;

            if ((this.needsPanelReset) && (this.onlinePanel != null)) {
                this.needsPanelReset = false;

                if (this.onlinePanel != null) {
                    this.onlinePanel = null;
                    this.onlineListView = null;
                    this.onlineAdapter = null;
                    this.onlineCategories.clear();
                }

            }


            if (this.onlinePanel == null) {
                // The layout variant depends on whether this is the no-ad build.
                if (DensityUtil.isNoAdVersion(this)) {
                    this.onlinePanel = LayoutInflater.from(this).inflate(
                            R.layout.onlineshow_fragment_no_ad, null);
                } else {
                    this.onlinePanel = LayoutInflater.from(this).inflate(
                            R.layout.onlineshow_fragment, null);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;

                addContentView(this.onlinePanel, params);


                View framelayoutView = this.onlinePanel.findViewById(R.id.listviewFramelayout);
                // Premium users get 50dp margins above and below the list instead of a banner.
                if (CalmedexApplication.getInstance().isPremium(this)) {
                    FrameLayout.LayoutParams framelayoutParams = (FrameLayout.LayoutParams) framelayoutView.getLayoutParams();
                    framelayoutParams.setMargins(0, DensityUtil.dp2px(this, 50.0f), 0, DensityUtil.dp2px(this, 50.0f));
                    framelayoutView.requestLayout();
                } else {
                    this.panelBanner = ((RelativeLayout) this.onlinePanel.findViewById(R.id.bannerContainerID));


                    if (MaterialUrls.isAdEnabled(this)) {
                        FotoAdFactory.createAdBanner(this, this.panelBanner);
                    }
                }

                animatePanel(true);
                showProcessDialog(getResources().getString(R.string.processing_tip));


                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProEditNewBorderActivity.this.loadOnlineData();
                    }
                }, 550L);

                FrameLayout layout = (FrameLayout) this.onlinePanel.findViewById(R.id.layout_pre);

                // A tap on the area outside the list closes an open panel and puts back the main
                // banner; when the panel is already closed, the same tap cancels editing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ProEditNewBorderActivity.this.onlinePanelOpen) {
                            ProEditNewBorderActivity.this.onlinePanelOpen = false;
                            ProEditNewBorderActivity.this.animatePanel(false);

                            if (MaterialUrls.isAdEnabled(ProEditNewBorderActivity.this)) {
                                FotoAdFactory.createAdBanner(ProEditNewBorderActivity.this, ProEditNewBorderActivity.this.bannerLayout);
                            }
                        } else {
                            ProEditNewBorderActivity.this.cancelEditing();
                        }
                    }

                });


                this.onlineListView = ((ListView) this.onlinePanel.findViewById(R.id.listview));

                this.onlineListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the adapter is built only once, after the
                        // list has a size. The rows hold three cells with four gaps: width 1080
                        // and spacing 12 give (1080 - 48) / 3 = 344 per cell.
                        ProEditNewBorderActivity.this.onlineListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        final int width = (onlineListView.getWidth() - getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_spacing) * 4) / 3;

                        // The adapter holds onlineCategories itself, so a later parse followed by
                        // notifyDataSetChanged is enough to show new data.
                        onlineAdapter = new OnlineGridViewAdapter(ProEditNewBorderActivity.this,
                                onlineCategories, onlineListView.getWidth(), onlineListView.getHeight(), width, createBorderThumbFetcher());

                        onlineAdapter.setItemListener(ProEditNewBorderActivity.this);
                        onlineListView.setAdapter(onlineAdapter);
                        onlineListView.setDividerHeight(onlineAdapter.gapBetweenChildrenInRow());
                    }
                });

                this.onlineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem == 0) {
                            ProEditNewBorderActivity.this.listAtTop = true;
                            Log.i("log", "滑到顶部");
                        } else {
                            ProEditNewBorderActivity.this.listAtTop = false;
                        }
                    }
                });


                // Touches are fed to the gesture detector for fling-to-close. Returning false
                // leaves the list's own scrolling working.
                this.onlineListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        ProEditNewBorderActivity.this.gestureDetector.onTouchEvent(event);
                        return false;
                    }
                });
            } else {

                animatePanel(true);
            }
        }
    }

    /**
     * The visibility changes right after the animation starts. The panel view stays attached and
     * is reused the next time it is shown.
     */
    public void animatePanel(boolean show) {
        if (show) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    io.monsterx.R.dimen.abc_text_size_body_1_material);
            this.onlinePanel.startAnimation(anim);
            this.onlinePanel.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this,
                    io.monsterx.R.dimen.abc_text_size_body_2_material);
            this.onlinePanel.startAnimation(anim);
            this.onlinePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the cached library JSON first. The network is used when there is no cache entry, or
     * when parsing it leaves no categories for the current mode, which is always so outside light
     * and border mode.
     */
    private void loadOnlineData() {
        if (!DensityUtil.isNetworkConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(getResources().getString(R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } else {
            boolean needInternet = false;

            JSONObject response = getJsonCache().get("json_newAllOnline_library");

            if (response != null) {
                Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivityget data from Cache");

                if (parseOnlineResources(response)) {

                    if (this.state == SelectedState.LightState) {
                        refreshOnlineLights();
                    }
                    if (this.state == SelectedState.BorderState) {
                        refreshOnlineBorders();
                    }
                } else {
                    needInternet = true;
                }
            } else {
                needInternet = true;
            }

            if (needInternet) {
                Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivityget data from server");

                String url = MaterialUrls.getOnlineLibraryUrl();

                HttpRequester requester = new HttpRequester();

                requester.setTimeout(20000);

                // On a 200 response with a body, the dialog is dismissed and the response parsed;
                // any failure only dismisses the dialog.
                requester.get(CalmedexApplication.context, url, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if ((statusCode == 200) && (response != null)) {
                            ProEditNewBorderActivity.this.dismissProcessDialog();


                            if (parseOnlineResources(response)) {
                                // The cache entry is replaced only when the response parsed into
                                // at least one category.
                                getJsonCache().remove("json_newAllOnline_library");
                                getJsonCache().put("json_newAllOnline_library", response, 300);

                                if (state == SelectedState.LightState) {
                                    refreshOnlineLights();
                                }

                                if (state == SelectedState.BorderState) {
                                    refreshOnlineBorders();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        ProEditNewBorderActivity.this.dismissProcessDialog();
                    }
                });
            }
        }
    }

    public JsonCache getJsonCache() {
        if (this.jsonCache == null) {
            this.jsonCache = CalmedexApplication.jsonCache;
        }
        return this.jsonCache;
    }

    /**
     * Keeps only the groups that match the current mode, LIGHT_FILTER in light mode and BORDER in
     * border mode, and only items not yet installed; a group with nothing left is skipped. Entries
     * are put by group name, so a repeated name replaces the earlier list, and the map is not
     * cleared first. Parse errors are swallowed. Returns whether the map holds any category,
     * including ones from earlier calls.
     */
    private boolean parseOnlineResources(JSONObject response) {
        boolean res;
        if ((response != null) && (response.length() != 0)) {
            if (response != null) {
                try {
                    ArrayList<OnlineResCategory> cats = OnlineJsonParser
                            .parseCategories(response);
                    if ((cats != null) && (cats.size() > 0)) {
                        for (int j = 0; j < cats.size(); j++) {
                            ArrayList<OnlineResGroup> groups = cats.get(j).groups;

                            if ((groups != null) && (groups.size() > 0)) {
                                for (int i = 0; i < groups.size(); i++) {
                                    OnlineResGroup group = groups.get(i);
                                    if (this.state == SelectedState.LightState) {
                                        TLightingFilterManager manager = getLightManager();
                                        if (group.type == EOnlineResType.LIGHT_FILTER) {
                                            String title = group.name;
                                            ArrayList<TResInfo> allResources = group.resInfos;
                                            if ((allResources != null) && (allResources.size() > 0)) {
                                                ArrayList<TResInfo> filterResources = new ArrayList<TResInfo>();
                                                for (int k = 0; k < allResources.size(); k++) {
                                                    TResInfo info = allResources.get(k);
                                                    if (!manager.isExistInfoByResId(info.resId)) {
                                                        filterResources.add(info);
                                                    }
                                                }

                                                if (filterResources.size() > 0) {
                                                    this.onlineCategories.put(title, filterResources);
                                                }

                                            }
                                        }
                                    }

                                    if (this.state == SelectedState.BorderState) {

                                        TBorderManager manager = getBorderManager();
                                        if (group.type == EOnlineResType.BORDER) {
                                            String title = group.name;
                                            ArrayList<TResInfo> allResources = group.resInfos;
                                            if ((allResources != null) && (allResources.size() > 0)) {
                                                ArrayList<TResInfo> filterResources = new ArrayList<TResInfo>();
                                                for (int k = 0; k < allResources.size(); k++) {
                                                    TResInfo info = allResources.get(k);
                                                    if (!manager.isExistInfoByResId(info.resId)) {
                                                        filterResources.add(info);
                                                    }
                                                }

                                                if (filterResources.size() > 0) {
                                                    this.onlineCategories.put(title, filterResources);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception localException) {
                }
            }
            res = this.onlineCategories.size() != 0;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Records the visit time for light resources, then dismisses the dialog and redraws the grid
     * on the UI thread. runOnUiThread runs at once when already on the UI thread, so the cached
     * and network callers can share this method.
     */
    private void refreshOnlineLights() {
        touchLightTimestamp();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProcessDialog();
                if (onlineAdapter != null)
                    onlineAdapter.notifyDataSetChanged();

            }
        });
    }

    private void refreshOnlineBorders() {
        touchBorderTimestamp();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProcessDialog();
                if (onlineAdapter != null)
                    onlineAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The timestamp is the epoch time in milliseconds, as a decimal string.
     */
    private void touchLightTimestamp() {
        String timeTag = String.valueOf(new Date().getTime());
        OnlineUpdateChecker.getInstance().updateTimestamp(EOnlineResType.LIGHT_FILTER, timeTag);
    }

    private void touchBorderTimestamp() {
        String timeTag = String.valueOf(new Date().getTime());
        OnlineUpdateChecker.getInstance().updateTimestamp(EOnlineResType.BORDER, timeTag);
    }

    /**
     * Grid taps only count while the panel is open and the device is online. The category and
     * position are stored for removeOnlineItem to use after the download. Clearing
     * borderOnlinePending stops onBorderDownloaded from showing a second dialog.
     */
    @Override
    public void onGridItemClicked(TResInfo info, String category, int position) {
        if (this.state == SelectedState.LightState) {
            if (!this.onlinePanelOpen) {
                return;
            }
            if (!DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
                Toast.makeText(ProEditNewBorderActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            }
            this.currentCategory = category;
            this.categoryPosition = position;
            this.onlineLightPending = false;
            downloadOnlineLight(info);
        }
        if (this.state == SelectedState.BorderState) {
            if ((this.onlinePanelOpen)) {
                if (!DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
                    Toast.makeText(ProEditNewBorderActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else {
                    this.borderOnlinePending = false;
                    this.currentCategory = category;
                    this.categoryPosition = position;
                    downloadOnlineBorder(info);
                }
            }
        }
    }

    /**
     * Thumbnail loader for the online grid, created once with a PNG disk cache and 5% of memory.
     */
    private ImageWorker3 createBorderThumbFetcher() {
        if (this.borderThumbFetcher == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), ImageCache.CACHE_DIR);

            cacheParams.cacheEnabled = true;

            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

            cacheParams.setMemCachePercent(0.05F);

            this.borderThumbFetcher = new OnlineIconLoader(this, getThumbnailSize());
            this.borderThumbFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return this.borderThumbFetcher;
    }

    private void selectBorderPosition(int position) {
        if ((this.borderList != null) && (this.borderList.getAdapter() != null)) {
            BorderHorizontalListAdapter adapter = (BorderHorizontalListAdapter) this.borderList.getAdapter();
            if (position < adapter.getCount()) {
                adapter.setSelectPosition(position);
            }
        }
    }

    /**
     * Uses the same neighbour-reveal arithmetic as scrollLightToPosition, applied to borderList
     * and borderAdapter.
     */
    private void scrollBorderToPosition(int position, View v) {
        if ((this.borderList != null) && (this.borderList.getAdapter() != null)) {
            int count = this.borderList.getAdapter().getCount();

            int left = v.getLeft();
            int right = v.getRight();
            int ivWidth = v.getWidth();
            int listViewWidth = this.borderList.getWidth();

            int padding = DensityUtil.dp2px(this, 5.0F);
            boolean isFirstHalf = ivWidth / 2 + left < listViewWidth / 2;
            if (isFirstHalf) {
                if ((position > 0) && (this.borderAdapter != null)) {
                    TBorderRes info = (TBorderRes) this.borderAdapter.getItem(position - 1);

                    int lastWidth = this.borderAdapter.getItemWdithByInfo(info);
                    int diff = left - (lastWidth + padding);

                    if (diff < 0) {
                        int offset = lastWidth + padding - left;
                        Log.d("ProEditBorderActivity", "ProEditBorderActivity left scroll:" + offset);
                        this.borderList.scrollByHorizolOffset(-offset);
                    }
                } else if (position == 0) {
                    this.borderList.scrollTo(0);
                }
            } else if ((position + 1 < count) && (this.borderAdapter != null)) {
                TBorderRes info = (TBorderRes) this.borderAdapter.getItem(position + 1);

                int nextWidth = this.borderAdapter.getItemWdithByInfo(info);
                int diff = right + nextWidth + padding * 2 - listViewWidth;

                if (diff > 0) {
                    this.borderList.scrollByHorizolOffset(diff);
                    Log.d("ProEditBorderActivity", "ProEditBorderActivity right scroll:" + diff);
                }
            } else if (position + 1 == count) {

                this.borderList.scrollByHorizolOffset(right - listViewWidth);
            }
        }
    }

    /**
     * When offline, a toast is shown. pendingResInfo is kept before the lock check, and a locked
     * resource is not downloaded here.
     */
    public void downloadOnlineBorder(TResInfo info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            } else {
                this.pendingResInfo = info;

                ResAvailabilityChecker checker = new ResAvailabilityChecker(this, this.pendingResInfo);

                if (checker.isLocked()) return;

                downloadBorderResource(info);
            }
        }
    }

    public void downloadBorderResource(TResInfo info) {
        if (info != null) {
            BorderDownloader.getInstance().download(info, new BorderDownloader.BorderDownloadListener() {
                @Override
                public void downloadStart(TResInfo info) {
                    ProEditNewBorderActivity.this.showProcessDialog(ProEditNewBorderActivity.this.getResources().getString(R.string.downloading));
                }

                @Override
                public void downloadProgress(TResInfo info, float progress) {
                }

                @Override
                public void downloadFinished(TBorderRes info) {
                    ProEditNewBorderActivity.this.dismissProcessDialog();
                    ProEditNewBorderActivity.this.onBorderDownloaded(info);
                }

                @Override
                public void downloadFailed(TResInfo info) {
                    ProEditNewBorderActivity.this.dismissProcessDialog();
                }
            });
        }
    }

    /**
     * The placeholder is matched by resId (lights are matched by name). The installed entry is
     * then selected, the grid item removed and the border rendered. borderProcessing is set before
     * applyBorder so local taps wait for onRendered. The dialog is shown only for downloads
     * started from the bottom list.
     */
    private void onBorderDownloaded(TBorderRes info) {
        if ((info != null) && (this.borderList != null)) {
            if (this.borderAdapter != null) {
                if (this.borderAdapter.isExistInfoById(info.resId)) {
                    this.borderAdapter.replaceAblsulateInfo(info);
                    int position = this.borderAdapter.getPositionByInfo(info);
                    this.borderAdapter.setSelectPosition(position);
                    Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivityborder.new.add" + info.resId);
                } else {
                    refreshBorderAdapter();


                    int position = this.borderAdapter.getPositionByInfo(info);
                    this.borderAdapter.setSelectPosition(position);
                    Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivityborder.new.add" + info.resId);

                }

                if ((this.onlinePanel != null) && (this.onlineAdapter != null)) {
                    removeOnlineItem();
                }

            }

            borderProcessing = true;
            if (borderOnlinePending) {
                showProcessDialog(getResources().getString(R.string.processing_tip));
            }
            applyBorder(info);
        }
    }

    private TBorderManager getBorderManager() {
        return ResourceManager.getInstance().getBorderManager();
    }

    /**
     * Same as buildOnlineLights, for borders: null when offline, otherwise at most two uninstalled
     * recommendations typed ONLINE.
     */
    private ArrayList<TBorderRes> loadOnlineBorders() {
        ArrayList resultOnlineItems = null;

        if (DensityUtil.isNetworkAvailable(ProEditNewBorderActivity.this)) {
            resultOnlineItems = new ArrayList();
            List<TResInfo> infoList = RecommendResManager
                    .getInstance().getResInfos(EOnlineResType.BORDER);

            if (infoList != null) {
                for (TResInfo info : infoList) {
                    if ((!getBorderManager().isExistInfoByResId(info.resId)) && (resultOnlineItems.size() < 2)) {
                        TBorderRes onlineInfo = new TBorderRes();
                        onlineInfo.name = info.name;
                        onlineInfo.icon = info.icon;
                        onlineInfo.otherAppStoreId = info.otherAppStoreId;
                        onlineInfo.dlUrl = info.dlUrl;
                        onlineInfo.shareStyleID = info.shareStyleID;
                        onlineInfo.needReviewing = info.needReviewing;
                        onlineInfo.needSharing = info.needSharing;
                        onlineInfo.wxdlShareInfo = info.wxdlShareInfo;
                        onlineInfo.sinadlShareInfo = info.sinadlShareInfo;
                        onlineInfo.setResType(EResType.ONLINE);
                        onlineInfo.isDownloading = false;
                        onlineInfo.zipUrl = info.zipUrl;
                        onlineInfo.resId = info.resId;
                        onlineInfo.version = info.version;
                        resultOnlineItems.add(onlineInfo);
                    }
                }
            }

        }
        return resultOnlineItems;
    }

    /**
     * Online border placeholders come first, then the local borders; the new adapter starts with
     * nothing selected.
     */
    private void refreshBorderAdapter() {
        Iterator<TBorderRes> iterator = getBorderManager().allItem().iterator();
        ArrayList allItems = new ArrayList();

        while (iterator.hasNext()) {
            allItems.add(iterator.next());
        }
        ArrayList<TBorderRes> resultOnlineItems = loadOnlineBorders();

        int localItemsCount = allItems.size();
        int onlineItemsCount = resultOnlineItems != null ? resultOnlineItems.size() : 0;

        ArrayList<TBorderRes> objs = new ArrayList<TBorderRes>(onlineItemsCount + localItemsCount);

        if ((resultOnlineItems != null) && (resultOnlineItems.size() > 0))
            for (int i = 0; i < resultOnlineItems.size(); i++) {
                objs.add(resultOnlineItems.get(i));
            }

        if ((allItems != null) && (allItems.size() > 0)) {
            for (int i = 0; i < allItems.size(); i++) {
                objs.add((TBorderRes) allItems.get(i));
            }
        }

        this.borderAdapter = new BorderHorizontalListAdapter(this, createLightThumbFetcher(), objs, BorderHorizontalListAdapter.SelectedHorizontal.Newborderhorizontal);
        this.borderList.setAdapter(this.borderAdapter);
        this.borderList.setOnItemClickListener(this);
    }


    /**
     * Borders use the same online panel; parseOnlineResources picks the border groups because
     * state is BorderState.
     */
    private void openBorderLibrary(View view) {
        openOnlinePanel((View) null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Focus goes to the hidden tempEditText first so the keyboard can open.
     * onKeyboardLayoutChanged moves focus to textEditor once the keyboard has been measured. Flag
     * 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    private void showKeyboard() {
        if ((this.tempEditText != null) && (this.tempEditText.requestFocus())) {
            InputMethodManager inputMethodManager = (InputMethodManager) CalmedexApplication.context.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this.tempEditText, 1);
        }
    }

    /**
     * Hides the keyboard from whichever editor may be holding it; exceptions are printed and
     * ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) CalmedexApplication.context.getSystemService(INPUT_METHOD_SERVICE);
            if ((this.textEditor != null) && (this.textEditor.isFocused())) {
                inputManager.hideSoftInputFromWindow(this.textEditor.getWindowToken(), 0);
            }
            if ((this.tempEditText != null) && (this.tempEditText.isFocusable())) {
                inputManager.hideSoftInputFromWindow(this.tempEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard height is the screen height minus the height of the visible window frame. A
     * 1920 screen with a 0..1100 frame gives 820, so the bar gets an 820 px bottom margin. On the
     * first measurement, with tempEditText focused, focus moves to textEditor 10 ms later. Once a
     * keyboard has been seen, a later small difference means it has closed, and the editor is
     * hidden.
     */
    private void onKeyboardLayoutChanged() {
        if (this.keyboardContainer.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            this.keyboardContainer.getWindowVisibleDisplayFrame(rect);

            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int keyboardHeight = screenHeight - (rect.bottom - rect.top);

            // a height difference above 100px is taken as the soft keyboard being shown
            if (keyboardHeight > 100) {
                boolean initialShowKeyboard = this.keyboardHeight == 0;

                this.keyboardHeight = keyboardHeight;

                if (this.textEditorBar != null) {
                    this.textEditorBar.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.textEditorBar.getLayoutParams();
                    layoutParams.bottomMargin = this.keyboardHeight;
                    this.textEditorBar.requestLayout();
                }

                if ((initialShowKeyboard) && (this.tempEditText.isFocused())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProEditNewBorderActivity.this.tempEditText.clearFocus();
                            ProEditNewBorderActivity.this.textEditor.requestFocus();
                        }
                    }, 10L);
                } else {
                    this.textEditor.requestFocus();
                }
            } else if (this.keyboardHeight != 0) {
                this.keyboardContainer.setVisibility(View.INVISIBLE);
                this.textEditorBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pushes the edited text into the mag view, if there is one, and closes the editor and the
     * keyboard.
     */
    private void applyTextEdit() {
        if (this.magComposeView != null) {
            this.magComposeView.setMagComposeDecorateText(this.textEditor.getText().toString());
        }

        this.keyboardContainer.setVisibility(View.INVISIBLE);
        this.textEditorBar.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    private void selectMagPosition(int position) {
        if ((this.magStyleList != null) && (this.magStyleList.getAdapter() != null)) {
            StyleListAdapter adapter = (StyleListAdapter) this.magStyleList.getAdapter();
            if (position < adapter.getCount()) {
                adapter.setSelectPosition(position);
            }
        }
    }

    /**
     * Neighbour-reveal scroll for the mag list, with the same arithmetic as scrollLightToPosition.
     */
    private void scrollMagToPosition(int position, View v) {
        int count = this.magStyleList.getAdapter().getCount();

        int left = v.getLeft();
        int right = v.getRight();
        int ivWidth = v.getWidth();
        int listViewWidth = this.magStyleList.getWidth();

        int padding = DensityUtil.dp2px(this, 5.0F);
        boolean isFirstHalf = ivWidth / 2 + left < listViewWidth / 2;
        if (isFirstHalf) {
            if ((position > 0) && (this.magAdapter != null)) {
                TPhotoComposeInfo info = (TPhotoComposeInfo) this.magAdapter.getItem(position - 1);

                int lastWidth = this.magAdapter.getItemWdithByInfo(info);
                int diff = left - (lastWidth + padding);

                if (diff < 0) {
                    int offset = lastWidth + padding - left;
                    Log.d(this.logTag, this.logTag + "left scroll:" + offset);
                    this.magStyleList.scrollByHorizolOffset(-offset);
                }
            } else if (position == 0) {
                this.magStyleList.scrollTo(0);
            }
        } else if ((position + 1 < count) && (this.magAdapter != null)) {
            TPhotoComposeInfo info = (TPhotoComposeInfo) this.magAdapter.getItem(position + 1);

            int nextWidth = this.magAdapter.getItemWdithByInfo(info);
            int diff = right + nextWidth + padding * 2 - listViewWidth;

            if (diff > 0) {
                this.magStyleList.scrollByHorizolOffset(diff);
                Log.d(this.logTag, this.logTag + "right scroll:" + diff);
            }
        } else if (position + 1 == count) {
            this.magStyleList.scrollByHorizolOffset(right - listViewWidth);
        }
    }

    /**
     * Fetched once from ResourceManager and cached.
     */
    public TPhotoMagComposeManager getMagManager() {
        if (this.magManager == null) {
            this.magManager = ResourceManager.getInstance().getMagManager();
        }
        return this.magManager;
    }

    /**
     * Lists the composes for the current image count, posters included. Up to two online posters
     * come first, then the local composes sorted by height, tallest first, so heights 800 and 1200
     * put 1200 first. The selected compose is highlighted and scrolled into view when it is in the
     * list.
     */
    private void refreshMagAdapter() {
        List allItems = getMagManager().getInfosByImageCountWithPoster(this.imageUris.size(), true);

        List<TPhotoComposeInfo> warehouseItems = loadPosterComposes(this.imageUris.size());
        int localItemsCount = allItems.size();
        int onlineItemsCount = warehouseItems != null ? warehouseItems.size() : 0;
        ArrayList<TPhotoComposeInfo> objs = new ArrayList<TPhotoComposeInfo>(onlineItemsCount + localItemsCount);
        if ((warehouseItems != null) && (warehouseItems.size() > 0))
            for (int i = 0; i < warehouseItems.size(); i++) {
                objs.add(warehouseItems.get(i));
            }
        Collections.sort(allItems, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByHeight((TPhotoComposeInfo) lhs,
                        (TPhotoComposeInfo) rhs);
            }

            public int compareByHeight(TPhotoComposeInfo oa, TPhotoComposeInfo ob) {
                return oa.height > ob.height ? -1 : oa.height < ob.height ? 1 : 0;
            }
        });
        if ((allItems != null) && (allItems.size() > 0)) {
            for (int i = 0; i < allItems.size(); i++) {
                objs.add((TPhotoComposeInfo) allItems.get(i));
            }
        }
        this.magAdapter = new StyleListAdapter(this, getMagThumbLoader(), objs, StyleListAdapter.SelectedmagazineHorizontal.NewborderMagazinehorizontal);
        this.magStyleList.setAdapter(this.magAdapter);

        if (this.selectedMag != null) {
            int index = findMagIndex(objs, selectedMag.resId);
            if (index >= 0) {
                this.magAdapter.setSelectPosition(index);
                scrollMagToInfo(this.selectedMag);
            }
        }
    }

    /**
     * Mag thumbnails use a JPEG disk cache and 5% of memory; the loader is created once.
     */
    private ImageWorker getMagThumbLoader() {
        if (this.magThumbLoader == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), ImageCache.CACHE_DIR);

            cacheParams.cacheEnabled = true;

            cacheParams.compressFormat = Bitmap.CompressFormat.JPEG;

            cacheParams.setMemCachePercent(0.05F);

            this.magThumbLoader = new ImageWorker(this, 200);
            this.magThumbLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return this.magThumbLoader;
    }

    /**
     * Linear search by resId. Returns -1 when there is no match or objs is null.
     */
    private int findMagIndex(List<TPhotoComposeInfo> objs, int selectedResId) {
        if (objs != null) {
            for (int i = 0; i < objs.size(); i++) {
                if (objs.get(i).resId == selectedResId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when offline. Otherwise it returns at most two poster composes that match the
     * image count and are not installed.
     */
    private List<TPhotoComposeInfo> loadPosterComposes(int currentImageCount) {
        List<TPhotoComposeInfo> resultArrayList = null;
        if (!DensityUtil.isNetworkConnected(this)) {
            return null;
        }

        resultArrayList = new ArrayList<TPhotoComposeInfo>();
        List<TPhotoComposeInfo> list = PosterComposeProvider.getInstance().getPosterInfos();

        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                TPhotoComposeInfo element = list.get(i);
                if ((element.imageCount == currentImageCount) && (element.typeId == TResTypeManager.KRES_POSTER)
                        && (!getMagManager().isExistedByResId(element.resId)) && (resultArrayList.size() < 2)) {
                    resultArrayList.add(element);
                }
            }
        }
        return resultArrayList;
    }

    /**
     * Adds up item width plus padding for every item before position, then subtracts the one just
     * before it so that item stays in view. Position 3 with 100 px items and 10 px padding gives
     * 330 - 110 = 220. The offset is applied from the current scroll position.
     */
    private void scrollMagToInfo(TPhotoComposeInfo info) {
        if ((this.magAdapter != null) && (info != null)) {
            int position = this.magAdapter.getIndexByInfo(info);
            int padding = DensityUtil.dp2px(this, 5.0F);
            if ((position >= 0) && (this.magAdapter != null) && (position < this.magAdapter.getCount())) {
                int leftWidth = 0;
                for (int i = 0; i < position; i++) {
                    TPhotoComposeInfo infoLeft = (TPhotoComposeInfo) this.magAdapter.getItem(i);
                    leftWidth += this.magAdapter.getItemWdithByInfo(infoLeft) + padding;
                }
                if (position > 0) {
                    TPhotoComposeInfo infoLeftLast = (TPhotoComposeInfo) this.magAdapter.getItem(position - 1);
                    leftWidth -= this.magAdapter.getItemWdithByInfo(infoLeftLast) + padding;
                }
                this.magStyleList.scrollByHorizolOffset(leftWidth);
            }
        }
    }

    /**
     * Opens the library filtered to the current image count and the poster type. A material added
     * there comes back through the ACTION_MATERIAL_ADDED broadcast and pendingResId.
     */
    public void openMagLibrary() {
        Intent intent = new Intent(this, NewMagCountListActivity.class);
        intent.putExtra("initalObroRaCount", getImageUris().size());
        intent.putExtra("INITALINSTAMAGFROMBORDER_STRING", true);
        intent.putExtra("initalObroRaType", TResTypeManager.KRES_POSTER);
        startActivity(intent);
        overridePendingTransition(io.monsterx.R.dimen.abc_text_size_display_3_material, io.monsterx.R.dimen.abc_seekbar_track_background_height_material);
    }

    public List<String> getImageUris() {
        return this.imageUris;
    }

    /**
     * pendingMag is remembered so that a later share-success broadcast can start its download.
     * When MagInfoDownloadTask reports it locked, nothing is downloaded now.
     */
    public void downloadOnlineMag(TPhotoComposeInfo info) {
        if (info != null) {
            this.pendingMag = info;
            MagInfoDownloadTask task = new MagInfoDownloadTask(this, info);

            if (!task.isLocked() && (this.pendingMag != null)) {
                downloadMagResource(this.pendingMag);
            }
        }
    }

    public void downloadMagResource(TPhotoComposeInfo info) {
        MagInfoDownloader.getInstance().download(info, this);
    }

    private void reloadMagCompose() {
        if (this.magComposeView != null)
            this.magComposeView.reloadComposeInfo();
    }

    /**
     * These actions match the checks in the receiver's onReceive, which compares them ignoring
     * case.
     */
    protected void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MATERIAL_ADDED");
        filter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
        filter.addAction(FontDownloadManager.BROADCAST_ACTION);
        registerReceiver(this.receiver, filter);
    }

    /**
     * Dismisses any dialog before the window goes away, recycles any bitmaps listed in
     * bitmapsToRecycle, and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        dismissProcessDialog();
        if (this.bitmapsToRecycle != null) {
            Iterator<Bitmap> localIterator = this.bitmapsToRecycle.iterator();
            while (localIterator.hasNext()) {
                Bitmap localBitmap = localIterator.next();

                if ((localBitmap != null) && (!localBitmap.isRecycled())) {
                    Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivity onDestroy recycle bitmap");

                    localBitmap.recycle();
                }
                localIterator.remove();
            }
        }



        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }

        super.onDestroy();

        Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivityonDestroy");
    }

    /**
     * Callbacks from MagInfoDownloader: start shows the dialog, failure dismisses it and shows a
     * toast.
     */
    @Override
    public void downloadStart(TPhotoComposeInfo info) {
        showProcessDialog(getResources().getString(R.string.processing_tip));
    }

    @Override
    public void downloadProgress(TPhotoComposeInfo info, float progress) {
    }

    /**
     * A finished download clears pendingResId and sets magDirty so onStop archives. It also tells
     * the manager, swaps the placeholder in the adapter and applies the compose.
     */
    @Override
    public void downloadFinished(TPhotoComposeInfo info) {
        dismissProcessDialog();
        if (info != null) {
            this.pendingResId = -1;
            this.magDirty = true;
            getMagManager().MagInfoDownloadFinished(info);
            if (this.magAdapter != null)
                this.magAdapter.replaceAblsulateInfo(info);
            applyMagCompose(info);
        }
    }

    @Override
    public void downloadFailed(TPhotoComposeInfo info) {
        dismissProcessDialog();
        Toast.makeText(this, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner and the bottom animation start again on each resume. A compose reported by the
     * library broadcast is applied here.
     */
    @Override
    protected void onResume() {
        Log.v("ProEditNewBorderActivity", "ProEditNewBorderActivity onResume");

        super.onResume();

        if (MaterialUrls.isAdEnabled(this)) {
            FotoAdFactory.createAdBanner(this, this.bannerLayout);
        }
        Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_medium_material);
        this.bottomFrame.startAnimation(anim);

        if (pendingResId > 0) {
            selectMagByResId(pendingResId);
        }
        PageTracker.getInstance().trackPage(CalmedexApplication.context, "边框页面");
    }

    /**
     * After downloads, archives the mag manager's state once and clears the flag.
     */
    @Override
    protected void onStop() {
        if (this.magDirty) {
            this.magDirty = false;
            ResourceManager.getInstance().getMagManager().asynArchive();
        }
        super.onStop();
    }

    /**
     * Ignores resId 0, and calls made before the adapter exists. The adapter is rebuilt so a newly
     * installed compose appears, and that compose is then highlighted and applied.
     */
    protected void selectMagByResId(int magResId) {
        dismissProcessDialog();
        if ((magResId != 0) && (this.magAdapter != null)) {
            TPhotoComposeInfo composeInfo = getMagManager().getComposeInfoByResId(magResId);
            if (composeInfo != null) {
                this.selectedMag = composeInfo;
                refreshMagAdapter();
                applyMagCompose(composeInfo);
            }
        }
    }

    /**
     * Copies every non-null local light into a new list.
     */
    private ArrayList<TImageFilterInfo> loadAllLights() {
        Iterator<TImageFilterInfo> iterator = getLightManager().getAllItems().iterator();
        ArrayList<TImageFilterInfo> res = new ArrayList<TImageFilterInfo>();

        while (iterator.hasNext()) {
            TImageFilterInfo info = iterator.next();
            if (info != null) {
                res.add(info);
            }
        }
        return res;
    }

    /**
     * None holds only until the first tab handler runs; no handler sets it again.
     */
    public enum SelectedState {
        None,
        LightState,
        BorderState,
        MagState
    }
}
