/*
 * Lets the user put a border on the image being edited and keep or share the result. A horizontal
 * strip lists recommended online borders that are not yet installed, followed by installed ones.
 * Tapping an installed border renders it over the unbordered source in the background, and tapping
 * an online one downloads it and then applies it. A slide-up library panel loads border categories
 * from a cached or freshly fetched JSON index, leaving out installed items. The pending* fields
 * tie a library tap to removing that entry once its download finishes, and every progress-dialog
 * call is skipped while the activity is paused.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.ui.HorizontalListView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotoproedit.model.BorderHorizontalListAdapter;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Manage.OnlineGridViewAdapter;
import com.calmedex.ResourceOnlineLibrary.border.TBorderManager;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.OnlineIconLoader;
import unnamed.OnlineResGroup;
import unnamed.OnlineResCategory;
import unnamed.OnlineUpdateChecker;
import unnamed.OnlineResTypes;
import unnamed.OnlineJsonParser;
import unnamed.RecommendResManager;
import unnamed.ResAvailabilityChecker;
import unnamed.DensityUtil;
import unnamed.BorderRenderTask;
import unnamed.BorderDownloader;
import unnamed.BatchImageProcessor;
import unnamed.MaterialUrls;
import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.ImageWorker3;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.LocalIconLoader;
import unnamed.JsonCache;
import unnamed.ResourceManager;
import unnamed.PreferenceHelper;
import unnamed.DensityUtil;

/**
 * Screen for the border step. It is the click listener for the strip, the accept/cancel target of
 * the action bar and the item listener of the library grid.
 */
public class ProEditBorderActivity extends FullscreenActivity implements
        OnItemClickListener, ProEidtActionBarView.ActionBarAcceptListener,
        OnlineGridViewAdapter.OnGridItemClickListener {

    private static final String TAG = "ProEditBorderActivity";
    /**
     * Managed dialog ids handled by onCreateDialog. All three store their dialog in the single
     * progressDialog field.
     */
    private static final int DIALOG_BORDER_PROCESSING = 1;
    private static final int DIALOG_BORDER_DOWNLOADING = 2;
    private static final int DIALOG_BORDER_ONLINE_LOADING = 3;

    /**
     * Intent extra key. When true, accepting writes the result to a file and opens the share
     * screen instead of returning RESULT_OK.
     */
    public static String directShareKey = "DIRECT_SHARE";
    ImageView imageDisplay;
    /**
     * Unbordered base image that every render starts from. getCurrentBitmap falls back to the edit
     * session bitmap when this is null or recycled.
     */
    Bitmap sourceBitmap;
    /**
     * Last rendered bordered image. It is recycled only when it is a different object from
     * sourceBitmap, so the base is never freed by a render.
     */
    Bitmap resultBitmap;
    ProEidtActionBarView actionBarView;

    Handler handler;
    BatchImageProcessor imageProcessor;
    /**
     * Used only when the image arrives as a URI in the intent. A null result ends the screen with
     * an error toast, and any other result becomes the new source.
     */
    BatchImageProcessor.CropImagesListener processListener = new BatchImageProcessor.CropImagesListener() {
        @Override
        public void StartProcessing(int count) {
            showProcessingDialog();
        }

        @Override
        public void DidProcessed(ArrayList<Bitmap> results, int index) {
            // processImages passes a single URI, so only index 0 is read.
            Bitmap bitmap = results.get(0);
            if (bitmap == null) {
                hideProcessingDialog();
                Toast.makeText(getApplicationContext(),
                        R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sourceBitmap = bitmap;
                imageDisplay.setImageBitmap(sourceBitmap);
                hideProcessingDialog();
            }
        }
    };

    private HorizontalListView borderListView;
    private BorderHorizontalListAdapter borderAdapter;
    private ProgressDialog progressDialog;

    /**
     * In-app library views and state.
     */
    private Button libraryButton;
    private View libraryPanel;
    private ImageWorker3 gridLoader;
    private ImageWorker3 altGridLoader;
    private ListView onlineListView;
    /**
     * Category key and list index in onlineResMap of the last library tap. removePendingItem uses
     * them after a download; -1 means no position is pending.
     */
    private String pendingCategory;
    private GestureDetector gestureDetector;
    /**
     * Item whose availability check or download is in progress. The share-success broadcast
     * downloads this same item.
     */
    private TResInfo pendingResInfo;

    /**
     * True while a render runs. onItemClick ignores taps on installed borders until
     * onRenderFinished or a paused applyBorder clears it.
     */
    boolean isProcessing = false;
    private BroadcastReceiver materialReceiver = null;
    private OnlineGridViewAdapter onlineAdapter = null;
    // category -> list of resource info
    private LinkedHashMap<String, ArrayList<TResInfo>> onlineResMap = new LinkedHashMap<String, ArrayList<TResInfo>>();
    private int pendingPosition = -1;

    private TResInfo currentResInfo;
    private JsonCache appState;
    boolean libraryOpen = false;
    /**
     * Kept current by the library list's scroll listener. The swipe-down close in onFling only
     * acts while this is true.
     */
    boolean listAtTop = true;
    /**
     * True for online borders picked from the strip, which makes onBorderReady show the processing
     * dialog. It is false for library picks.
     */
    private boolean autoSelectOnlineBorder = false;
    /**
     * Border id passed in the intent. It is applied shortly after creation, and only if the border
     * manager already has a border with that id.
     */
    private int webBorderResId = -1;
    private boolean saveDirectly = false;
    private boolean shareAfterSave = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(io.monsterx.R.color.primary_material_dark);

        // Shared main-thread handler. openLibrary uses it to delay the online load.
        handler = new Handler();
        // create the border listview
        borderListView = (HorizontalListView) findViewById(R.id.horizontalReuseListView1);
        // borderListView must be assigned first, because refreshBorderList sets its adapter and
        // click listener.
        refreshBorderList();

        if (getIntent() != null) {
            webBorderResId = getIntent().getIntExtra("webBorderResId", -1);
        }

        actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        String titleString = getString(R.string.ui_proedit_border_title);
        actionBarView.setActionBarTitle(titleString);
        actionBarView.setOnAcceptListener(this);

        libraryButton = (Button) findViewById(R.id.library_btn);
        libraryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLibrary(v);
            }
        });

        imageDisplay = (ImageView) findViewById(R.id.img_display);

        // A null here means neither this activity nor the edit session holds an image. In that
        // case the intent may supply a URI to load instead.
        sourceBitmap = getCurrentBitmap();
        if (sourceBitmap == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // Both flags are read only when no bitmap was found. Otherwise they stay false.
                shareAfterSave = intent.getBooleanExtra(directShareKey, false);
                saveDirectly = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
                if (saveDirectly) {
                    // The dialog is shown before the asynchronous load starts.
                    // processListener.DidProcessed hides it.
                    showProcessingDialog();

                    String iUrlstr = intent.getStringExtra("KIMAGEURI");
                    Uri iUri = null;
                    if (iUrlstr != null) {
                        ArrayList<Uri> selectedImageURI = new ArrayList<Uri>();
                        iUri = Uri.parse(iUrlstr);
                        selectedImageURI.add(iUri);
                        processImages(selectedImageURI);
                    }
                }
            }
        }
        // This may set null when the image is still loading from a URI. DidProcessed replaces it
        // when the load completes.
        imageDisplay.setImageBitmap(sourceBitmap);


        // Only the share-success branch acts. When the intent carries no TYPE_MATERIAL extra and
        // the share succeeded, it records the share for pendingResInfo and starts downloading that
        // item.
        materialReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v(TAG, "ProEditBorderActivityBroadcastReceiver on receiver");

                if (action != null) {
                    String typeString = intent.getStringExtra("TYPE_MATERIAL");
                    if (typeString != null) {
                        String identiferString = intent.getStringExtra("TYPE_MATERIAL");
                        int rid = intent.getIntExtra("RESID_MATERIAL", -1);
                        boolean downloadState = intent.getBooleanExtra("DOWNLOAD_STATE", false);
                        if (identiferString.equalsIgnoreCase(OnlineResTypes.typeToString(EOnlineResType.BORDER))) {

                        }

                    } else if (action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {
                        boolean haspaiedSucceed = intent.getBooleanExtra("sharesucceed", false);
                        if (haspaiedSucceed) {
                            FlurryAgent.logEvent("ShareToWXSuccess");
                            PreferenceHelper.markShared(pendingResInfo);
                            downloadBorder(pendingResInfo);
                        }
                    }
                }
            }
        };
        // This must follow the assignment above, because registerMaterialReceiver registers the
        // field as it stands. onDestroy unregisters it.
        registerMaterialReceiver();

        // Fed by the library list's touch listener. Only onFling changes state; the other
        // callbacks just print.
        gestureDetector = new GestureDetector(this, new OnGestureListener() {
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
                System.out.println("onScroll");
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                System.out.println("onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                System.out.println("onFling");
                // GestureDetector can pass a null first event. Substituting e2 makes both deltas
                // zero, so the close test below fails and the panel stays open.
                if (e1 == null) e1 = e2;
                Log.i(TAG, "onFling,e1,x:" + (e2.getX() - e1.getX()) + "  y:" + (e2.getY() - e1.getY()) + "  distanceX" + distanceX + "  distanceY" + distanceY);
                // For onFling, GestureDetector passes velocities in the parameters named
                // distanceX/distanceY. Example: a finger dragged 80 px down at 600 px/s while the
                // list shows its first row gives 80 > 50 and 600 > 100, so the panel closes. The
                // same fling with the list scrolled down does nothing.
                if (e2.getY() - e1.getY() > 50 && Math.abs(distanceY) > 100 && listAtTop) {
                    libraryOpen = false;
                    setLibraryVisible(false);
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                System.out.println("onDown");
                // Returning true from onDown lets the detector keep tracking the gesture, so
                // onFling can fire.
                return true;
            }
        });

        // Listens for the update check and switches the library button between its plain and "new"
        // backgrounds.
        checkLibraryBadge();

        // This local handler shadows the field. The runnable runs about 100 ms after onCreate
        // posts it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ids of 0 or below are ignored. A positive id that is not installed is also
                // ignored, because getInfoByResId returning null skips onBorderReady.
                if (webBorderResId > 0) {
                    // there is web border resource to use.
                    TBorderRes info = ResourceManager.getInstance().getBorderManager().getInfoByResId(webBorderResId);
                    if (info != null) {
                        onBorderReady(info);
                    }
                }
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is released here. Without this the activity would
        // leak and still receive broadcasts.
        super.onDestroy();
        imageDisplay.setImageBitmap(null);
        if (materialReceiver != null) {
            unregisterReceiver(materialReceiver);
        }
    }

    /**
     * Rebuilds the strip from scratch with recommended not-installed borders first, then installed
     * ones. Example: 3 recommended and 10 installed give 13 items, with indices 0-2 online. A new
     * adapter replaces the old one, so any highlight is lost.
     */
    private void refreshBorderList() {

        // load all borders
        Collection<TBorderRes> collection = getBorderManager().allItem();
        List<TBorderRes> nListRes = new ArrayList<TBorderRes>();
        Iterator<TBorderRes> iterator = collection.iterator();
        while (iterator.hasNext()) {
            TBorderRes res = (TBorderRes) iterator.next();
            nListRes.add(res);
        }
        // add online borders
        ArrayList<TBorderRes> listRes = getLocalBorders();

        int nLisetSzie = nListRes.size();
        // getLocalBorders returns null when offline, which counts as zero online items.
        int listSize = listRes != null ? listRes.size() : 0;
        // all borders
        ArrayList<TBorderRes> allBordersList = new ArrayList<TBorderRes>(listSize + nLisetSzie);
        if (listRes != null && listRes.size() > 0) {
            for (int i = 0; i < listRes.size(); i++) {
                allBordersList.add(listRes.get(i));
            }
        }

        if (nListRes != null && nListRes.size() > 0) {
            for (int i = 0; i < nListRes.size(); i++) {
                allBordersList.add(nListRes.get(i));
            }
        }

        borderAdapter = new BorderHorizontalListAdapter(this, getGridLoader(), allBordersList);
        borderListView.setAdapter(borderAdapter);
        borderListView.setOnItemClickListener(this);
    }

    /**
     * Returns recommended BORDER items that the border manager does not hold, as TBorderRes
     * entries marked ONLINE. It returns null rather than an empty list when there is no network.
     */
    private ArrayList<TBorderRes> getLocalBorders() {
        if (!DensityUtil.isNetworkAvailable(this)) return null;

        ArrayList<TBorderRes> listRes = new ArrayList<TBorderRes>();
        List<TResInfo> onlinelist = RecommendResManager
                .getInstance().getRecommendList(EOnlineResType.BORDER);
        if (onlinelist != null) {
            Iterator<TResInfo> iterator = onlinelist.iterator();
            while (iterator.hasNext()) {
                TResInfo info = iterator.next();
                TBorderRes res = null;
                // Items already installed are skipped by resId. This keeps the strip from showing
                // the same border twice.
                if (!getBorderManager().isExistInfoByResId(info.resId)) {
                    res = new TBorderRes();
                    res.name = info.name;
                    res.icon = info.icon;
                    res.otherAppStoreId = info.otherAppStoreId;
                    res.dlUrl = info.dlUrl;
                    res.shareStyleID = info.shareStyleID;
                    res.needReviewing = info.needReviewing;
                    res.needSharing = info.needSharing;

                    res.wxdlShareInfo = info.wxdlShareInfo;
                    res.sinadlShareInfo = info.sinadlShareInfo;
                    // ONLINE type is what makes onItemClick send a tap to the download path
                    // instead of rendering.
                    res.setResType(EResType.ONLINE);
                    res.isDownloading = false;

                    res.zipUrl = info.zipUrl;
                    res.resId = info.resId;
                    res.version = info.version;
                    listRes.add(res);
                }
            }
        }
        return listRes;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show/hide calls made while paused were skipped, so any dialog left open is removed here.
        // The flag has to be cleared first, because the hide methods return early while it is set.
        if (isActivityPause) {
            isActivityPause = false;
            this.hideDownloadDialog();
            this.hideProcessingDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPause = true;
    }

    /**
     * Renders res over the current base bitmap in a BorderRenderTask and shows the result. On a
     * paused activity it only clears isProcessing, so a later tap can start a new render.
     */
    private void applyBorder(TBorderRes res) {
        Log.v("test", "show process");
        if (isActivityPause) {
            isProcessing = false;
            return;
        }
        currentResInfo = res;
        // Low-memory devices free the previous result before rendering, and the view is cleared
        // first so it never draws a recycled bitmap. Other devices keep the old result on screen
        // until the new one arrives.
        if (CalmedexApplication.isLowMemoryDevice()) {
            if (resultBitmap != sourceBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                imageDisplay.setImageBitmap(null);
                resultBitmap.recycle();
                resultBitmap = null;
            }
        }
        BorderRenderTask renderTask = new BorderRenderTask();
        // The base is the source image, not resultBitmap, so choosing another border replaces the
        // previous one instead of stacking on top of it.
        renderTask.init(this, getCurrentBitmap(), res);
        renderTask.setListener(new BorderRenderTask.BorderRenderListener() {
            @Override
            public void onRenderFinished(Bitmap resultBitmap2) {
                if (!CalmedexApplication.isLowMemoryDevice()) {
                    if (resultBitmap != sourceBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                        imageDisplay.setImageBitmap(null);
                        resultBitmap.recycle();
                        resultBitmap = null;
                    }
                }

                if (resultBitmap2 != null) {
                    resultBitmap = resultBitmap2;
                    imageDisplay.setImageBitmap(resultBitmap2);
                }
                Log.v("test", "hide process");
                // The dialog is hidden and isProcessing cleared whether or not the render produced
                // a bitmap.
                hideProcessingDialog();
                isProcessing = false;
            }
        });
        renderTask.execute();

    }

    /**
     * Prefers this activity's source image unless it is null or recycled, and otherwise returns
     * the edit session's bitmap.
     */
    public Bitmap getCurrentBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            return sourceBitmap;
        }
        Bitmap bitmap = EditSessionManager.getInstance().getEditedBitmap();
        return bitmap;
    }

    /**
     * Records usage, then takes one of three paths. With no new result it simply closes. With
     * shareAfterSave set it writes a file and opens the share screen, leaving this activity
     * running. Otherwise the edit session saves the result and the screen closes with RESULT_OK.
     */
    @Override
    public void onAcceptClicked() {
        ResourceManager.recordCategory("Border");
        if (currentResInfo != null) {
            ResourceManager.markUsed(currentResInfo.resId);
        }

        try {
            if (resultBitmap != null && resultBitmap != sourceBitmap) {
                showProcessingDialog();

                if (shareAfterSave) {
                    // The file write runs off the UI thread. Every view or dialog change is posted
                    // back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File saveFile = FileSaver.saveBitmap(resultBitmap);
                                if (saveFile == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProEditBorderActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT)
                                                    .show();
                                            hideProcessingDialog();
                                        }
                                    });
                                } else {
                                    // Notifies the media scanner with the saved path so other apps
                                    // can find the new file.
                                    FileSaver.notifyMediaScanner(saveFile.getAbsolutePath(), ProEditBorderActivity.this);
                                    final Uri ioUri = Uri.fromFile(saveFile);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProcessingDialog();
                                            Intent ishareintent = new Intent(
                                                    ProEditBorderActivity.this,
                                                    NewPhotoShareActivity.class);
                                            ishareintent
                                                    .putExtra(
                                                            "PhotoShareActivity_ToShareImageUri",
                                                            ioUri.toString());
                                            startActivity(ishareintent);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProcessingDialog();
                                        finish();
                                        overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // The session saves the result. Its completion callback then sets RESULT_OK
                    // and closes the screen.
                    EditSessionManager.getInstance()
                            .saveImage(new EditSessionManager.OnProcessCompleteListener() {
                                @Override
                                public void onProcessComplete() {
                                    setResult(Activity.RESULT_OK);
                                    hideProcessingDialog();
                                    finish();
                                    overridePendingTransition(0, R.anim.slide_out_bottom);
                                }
                            }, resultBitmap, this);
                }
            } else {
                // Nothing was rendered, or the result is the source itself, so the screen closes
                // with nothing saved.
                hideProcessingDialog();
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy managed dialogs: showDialog calls this the first time an id is shown, and
     * removeDialog discards the instance so the next show builds a new one. All three are
     * cancelable, so the user can dismiss them while work continues in the background.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int dialogID) {
        ProgressDialog dialog = null;

        switch (dialogID) {
            case DIALOG_BORDER_PROCESSING:
                dialog = progressDialog = new ProgressDialog(this);
                dialog.setMessage(getResources().getString(R.string.processing_tip));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                break;
            case DIALOG_BORDER_DOWNLOADING:
                dialog = progressDialog = new ProgressDialog(this);
                dialog.setMessage(getResources().getString(R.string.downloading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                break;
            case DIALOG_BORDER_ONLINE_LOADING:
                dialog = progressDialog = new ProgressDialog(this);
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                break;
            default:
                break;
        }
        return dialog;
    }

    public void showProcessingDialog() {
        // Skipped while paused. onResume removes anything that could not be hidden during that
        // time.
        if (isActivityPause) {
            return;
        }
        showDialog(DIALOG_BORDER_PROCESSING);
    }

    public void hideProcessingDialog() {
        if (isActivityPause) {
            return;
        }
        removeDialog(DIALOG_BORDER_PROCESSING);
        // The field is shared by every dialog id, so hiding any one of them clears it.
        progressDialog = null;
    }

    public void showDownloadDialog() {
        if (isActivityPause) {
            return;
        }
        showDialog(DIALOG_BORDER_DOWNLOADING);
    }

    public void hideDownloadDialog() {
        if (isActivityPause) {
            return;
        }
        removeDialog(DIALOG_BORDER_DOWNLOADING);
        progressDialog = null;
    }

    @Override
    public void onCancelClicked() {
        try {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.slide_out_bottom);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means a held back key acts only once. Back closes an open library
        // panel first and otherwise cancels the whole screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (libraryPanel != null && libraryOpen) {
                libraryOpen = false;
                setLibraryVisible(false);
                return true;
            }
            onCancelClicked();
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void registerMaterialReceiver() {
        // The share action is the only one the receiver acts on, and only when the intent carries
        // no TYPE_MATERIAL extra.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MATERIAL_ADDED");
        intentFilter.addAction("ACTION_MATERIAL_REMOVE");
        intentFilter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");

        registerReceiver(materialReceiver, intentFilter);
    }

    private TBorderManager getBorderManager() {
        return ResourceManager.getInstance().getBorderManager();
    }

    /*
     * ad banner
     */
    protected void showAdBanner() {
        // Any failure creating the banner is reported to Crashlytics and otherwise ignored.
        try {
            FotoAdFactory.createAdBanner(this, this.findViewById(android.R.id.content));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /*
     * library panel
     */
    private void openLibrary(View v) {
        libraryOpen = true;
        libraryButton.setBackgroundResource(R.drawable.btn_tab_library);
        if (libraryPanel == null) {
            // Screens at medium density or lower use the layout without an ad area.
            if (CalmedexApplication.appContext.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                libraryPanel = LayoutInflater.from(this).inflate(R.layout.onlineshow_fragment_no_ad, null);
            } else {
                libraryPanel = LayoutInflater.from(this).inflate(R.layout.onlineshow_fragment, null);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.BOTTOM;
            addContentView(libraryPanel, params);
            View lsView = libraryPanel.findViewById(R.id.listviewFramelayout);

            // If the app already shows a bottom ad, the list gets a 50 dp bottom margin so the ad
            // does not cover it. Otherwise this screen shows its own banner.
            if (CalmedexApplication.getInstance().hasBottomAd(this)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lsView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 50));
                lsView.requestLayout();
            } else {
                showAdBanner();
            }

            setLibraryVisible(true);

            showProcessingDialog();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOnlineData();
                }
            }, 550);

            FrameLayout layout_pre = (FrameLayout) ProEditBorderActivity.this.findViewById(R.id.layout_pre);
            // A tap on this layout closes the panel when it is open. When it is closed, the tap
            // cancels the screen.
            layout_pre.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (!libraryOpen) {
                        onCancelClicked();
                    } else {
                        libraryOpen = false;
                        setLibraryVisible(false);
                    }

                }
            });
            onlineListView = (ListView) libraryPanel.findViewById(R.id.listview);

            // The list has no size before its first layout, and the adapter needs its width and
            // height. The listener removes itself so the adapter is built only once.
            onlineListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            onlineListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            int width = onlineListView.getWidth();
                            int thumbnailSize = getThumbnailSize();

                            int stickerSpacing = getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_spacing);
                            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.online_image_download_height);

                            onlineAdapter = new OnlineGridViewAdapter(ProEditBorderActivity.this, onlineResMap,
                                    onlineListView.getWidth(),
                                    onlineListView.getHeight(), thumbnailSize, getAltGridLoader());
                            onlineAdapter.setItemListener(ProEditBorderActivity.this);
                            onlineListView.setAdapter(onlineAdapter);
                            // The divider height between rows comes from the adapter's gap between
                            // items in a row.
                            onlineListView.setDividerHeight(onlineAdapter.gapBetweenChildrenInRow());
                        }
                    });

            onlineListView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only a first visible item of 0 counts as the top.
                    if (firstVisibleItem == 0) {
                        listAtTop = true;
                        Log.i("log", "滑到顶部");
                    } else listAtTop = false;
                }
            });
            onlineListView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches also feed the gesture detector for swipe-to-close. Returning false
                    // leaves normal list scrolling intact.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

        } else {
            setLibraryVisible(true);
        }
    }

    /**
     * Requires libraryPanel to exist, which means openLibrary has run. INVISIBLE hides the panel
     * but keeps it in the layout.
     */
    public void setLibraryVisible(boolean bContain) {

        if (bContain) {
            Animation slideIn = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_1_material);
            libraryPanel.startAnimation(slideIn);
            libraryPanel.setVisibility(View.VISIBLE);

        } else {
            Animation slideOut = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_2_material);
            libraryPanel.startAnimation(slideOut);
            libraryPanel.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Lazily builds the icon loader for the strip. It uses a PNG disk cache and 5% of available
     * memory for the memory cache. The first call comes from refreshBorderList in onCreate.
     */
    private ImageWorker3 getGridLoader() {
        if (gridLoader == null) {
            ImageCache.ImageCacheParams mp = new ImageCache.ImageCacheParams(getApplicationContext(), ImageCache.IMAGE_CACHE_DIR);
            mp.diskCacheEnabled = true;
            mp.compressFormat = Bitmap.CompressFormat.PNG;
            mp.setMemCacheSizePercent(0.05f);

            gridLoader = new LocalIconLoader(this, getThumbnailSize());
            gridLoader.init(getSupportFragmentManager(), mp);
        }
        return gridLoader;
    }

    /**
     * Same cache setup as getGridLoader, but uses OnlineIconLoader for the library grid's
     * thumbnails.
     */
    private ImageWorker3 getAltGridLoader() {
        if (altGridLoader == null) {
            ImageCache.ImageCacheParams mp = new ImageCache.ImageCacheParams(
                    getApplicationContext(), ImageCache.IMAGE_CACHE_DIR);
            mp.diskCacheEnabled = true;
            mp.compressFormat = Bitmap.CompressFormat.PNG;
            mp.setMemCacheSizePercent(0.05f);

            altGridLoader = new OnlineIconLoader(this, getThumbnailSize());
            altGridLoader.init(getSupportFragmentManager(), mp);
        }
        return altGridLoader;
    }

    private int getThumbnailSize() {
        int thumbnailSize = getResources()
                .getDimensionPixelSize(R.dimen.online_image_thumbnail_size);
        return thumbnailSize;
    }

    /**
     * Lazily takes the application-wide JsonCache. loadOnlineData uses it to cache the index
     * response.
     */
    public JsonCache getAppState() {
        if (appState == null) {
            appState = CalmedexApplication.jsonCache;
        }
        return appState;
    }

    /**
     * With no network it shows an alert and stops. Otherwise it tries the cached index first and
     * requests the index from the server only when the cache is missing or parses to nothing.
     */
    private void loadOnlineData() {
        boolean bneworkOn = DensityUtil.isNetworkConnected(this);
        if (!bneworkOn) {
            hideProcessingDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(getResources().getString(R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        } else {
            boolean loadOnlineData = true;

            // try to read from cache
            JSONObject json = getAppState().get("json_newAllOnline_library");
            if (json != null) {
                Log.v(TAG, "ProEditBorderActivityget data from Cache");

                // A cached index that yields no new borders still leads to a network request.
                if (parseOnlineData(json)) {
                    loadOnlineData = false;
                    refreshOnlinePanel();
                }
            }

            if (loadOnlineData) {
                Log.v(TAG, "ProEditBorderActivityget data from server");
                String indexUrl = MaterialUrls.getIndexUrl();
                HttpRequester requester = new HttpRequester();
                // Requests time out after 20000 ms, which is 20 seconds.
                requester.setTimeout(20000);
                requester.getJson(CalmedexApplication.appContext, indexUrl, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statsCode, JSONObject json) {
                        hideProcessingDialog();
                        if (statsCode == 200 && json != null) {

                            if (parseOnlineData(json)) {
                                // cache the response
                                getAppState().remove("json_newAllOnline_library");
                                getAppState().put("json_newAllOnline_library",
                                        json,
                                        300);
                                refreshOnlinePanel();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error, String content) {
                        // A failed request only hides the dialog. The panel keeps whatever it
                        // showed before.
                        hideProcessingDialog();
                    }
                });
            }
        }
    }

    /**
     * Walks categories, then groups, keeping only BORDER groups and dropping any item whose resId
     * is installed. Each non-empty group is stored under its name, replacing an earlier list with
     * the same name. Example: a group of 4 items with 1 installed is stored with 3. It returns
     * true if the map holds any entry, including entries from earlier calls.
     */
    private boolean parseOnlineData(JSONObject json) {
        if (json == null || json.length() == 0) {
            return false;
        }

        if (json != null) {
            try {
                TBorderManager mgr = getBorderManager();
                ArrayList<OnlineResCategory> list = OnlineJsonParser.parse(json);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        OnlineResCategory category = list.get(i);
                        ArrayList<OnlineResGroup> groups = category.groups;
                        if (groups == null || groups.size() == 0) {
                            continue;
                        }
                        for (int j = 0; j < groups.size(); j++) {
                            OnlineResGroup group = groups.get(j);
                            if (group.type == EOnlineResType.BORDER) {
                                String name = group.name;
                                ArrayList<TResInfo> resInfos = group.resInfos;
                                if (resInfos != null && resInfos.size() > 0) {
                                    ArrayList<TResInfo> filteredItems = new ArrayList<TResInfo>();
                                    for (int k = 0; k < resInfos.size(); k++) {
                                        TResInfo info = resInfos.get(k);
                                        if (!mgr.isExistInfoByResId(info.resId)) {
                                            filteredItems.add(info);
                                        }
                                    }
                                    if (filteredItems.size() > 0) {
                                        onlineResMap.put(name, filteredItems);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                onlineResMap.clear();
                if (onlineAdapter != null) {
                    onlineAdapter.notifyDataSetChanged();
                }
                return false;
            }
        }

        return (onlineResMap.size() != 0);
    }

    /**
     * Stores the current time as this section's seen time and clears the badge. runOnUiThread runs
     * the view update at once on the UI thread, or posts it from any other thread.
     */
    private void refreshOnlinePanel() {
        markBorderSeen();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideProcessingDialog();
                if (onlineAdapter != null) {
                    onlineAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onGridItemClicked(TResInfo info, String category, int position) {
        // Taps are ignored unless the panel is open. The tap's category and position are saved so
        // removePendingItem can drop the entry after download, and autoSelectOnlineBorder is
        // cleared so no processing dialog appears on apply.
        if (libraryOpen) {
            System.out.println(info.getName());
            if (!DensityUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            }

            autoSelectOnlineBorder = false;
            pendingCategory = category;
            pendingPosition = position;

            selectOnlineBorder(info);
        }
    }

    /**
     * Stores the item as pending and runs the availability check. A download starts here only when
     * checkAvailability returns false. Otherwise pendingResInfo stays set for the share-success
     * broadcast, which starts the download.
     */
    public void selectOnlineBorder(TResInfo info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            }
            this.pendingResInfo = info;

            ResAvailabilityChecker sControl = new ResAvailabilityChecker(
                    this, pendingResInfo);
            boolean aValil = sControl.checkAvailability();
            if ((!aValil) && this.pendingResInfo != null) {
                downloadBorder(info);
            }
        }
    }

    /**
     * Called with a border that is now installed. If the strip already has an entry with its
     * resId, that entry is swapped for the installed one and highlighted. Otherwise the strip is
     * rebuilt and position 0 highlighted. The border is then rendered.
     */
    private void onBorderReady(TBorderRes info) {
        if (info != null && borderListView != null) {
            if (borderAdapter != null) {
                boolean isDownloaded = borderAdapter.isExistInfoById(info.resId);
                if (isDownloaded) {
                    borderAdapter.replaceAblsulateInfo(info);
                    int pos = borderAdapter.getPositionByInfo(info);
                    borderAdapter.setSelectPosition(pos);
                } else {
                    // refreshBorderList installs a new adapter, so the position is set on that new
                    // adapter.
                    refreshBorderList();
                    borderAdapter.setSelectPosition(0);
                }
                if (libraryPanel != null && onlineAdapter != null) {
                    removePendingItem();
                }
            }
            // Set before rendering so strip taps on installed borders wait until this render
            // finishes.
            isProcessing = true;
            if (autoSelectOnlineBorder) {
                showProcessingDialog();
            }
            applyBorder(info);
        }
    }

    /**
     * Uses the shared downloader. Progress updates are ignored. On success the border goes to
     * onBorderReady, and on failure only the dialog is hidden.
     */
    public void downloadBorder(TResInfo info) {
        if (info != null) {
            BorderDownloader downloader = BorderDownloader.getInstance();
            downloader.download(info, new BorderDownloader.BorderDownloadListener() {

                @Override
                public void downloadStart(TResInfo info) {
                    // show loading dialog
                    showDownloadDialog();
                }

                @Override
                public void downloadProgress(TResInfo resInfo,
                                             float progress) {
                }

                @Override
                public void downloadFinished(TBorderRes info) {
                    hideDownloadDialog();
                    onBorderReady(info);
                }

                @Override
                public void downloadFailed(TResInfo info) {
                    hideDownloadDialog();
                }
            });
        }
    }

	/*
     * utilities
	 */

    public void removePendingItem() {
        // Removes the entry saved by the last library tap, if the position still falls inside that
        // category's list. A category left empty is removed from the map. Example: with 3 items,
        // removing index 1 leaves 2. With 1 item the key goes away. onlineAdapter must be
        // non-null, which onBorderReady checks before calling.
        if (pendingCategory != null && pendingPosition != -1) {
            ArrayList<TResInfo> resInfos = onlineResMap.get(pendingCategory);
            if (resInfos != null) {
                // remove item at position
                if (pendingPosition > -1 && pendingPosition < (resInfos.size())) {
                    resInfos.remove(pendingPosition);
                    // remove map key
                    if (resInfos.size() == 0) {
                        onlineResMap.remove(pendingCategory);
                        onlineAdapter.notifyDataSetChanged();
                    } else {
                        onlineResMap.put(pendingCategory, resInfos);
                        onlineAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Registers with the shared update checker. A null result leaves the button's background
     * unchanged.
     */
    private void checkLibraryBadge() {
        OnlineUpdateChecker.getInstance().addUpdateListener(new OnlineUpdateChecker.UpdateListener() {
            @Override
            public void onResult(JSONObject json) {
                if (json != null) {
                    boolean hasUpdate = OnlineUpdateChecker.getInstance().hasNewRes(json, EOnlineResType.BORDER);
                    if (hasUpdate && libraryButton != null) {
                        libraryButton.setBackgroundResource(R.drawable.btn_tab_library_new);
                    } else if (libraryButton != null) // clear badge
                    {
                        libraryButton.setBackgroundResource(R.drawable.btn_tab_library);
                    }
                }
            }
        });
    }

    private void markBorderSeen() {
        // The current time in milliseconds, as a string, is saved as the local update time for
        // borders.
        Date time = new Date();
        String update = String.valueOf(time.getTime());
        OnlineUpdateChecker.getInstance().saveLocalUpdateTime(EOnlineResType.BORDER, update);
        if (libraryButton != null) {
            libraryButton.setBackgroundResource(R.drawable.btn_tab_library);
        }

    }

    /**
     * The highlight and scroll run before the type check, so they move even when a render is
     * already running. Online entries go through the download path with autoSelectOnlineBorder
     * set, and installed ones are rendered unless isProcessing is set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        if (borderAdapter != null) {
            if (borderAdapter.getItem(pos) != null && borderAdapter.getItem(pos) instanceof TBorderRes) {
                TBorderRes res = (TBorderRes) borderAdapter.getItem(pos);
                Log.v(TAG, "ProEditBorderActivity info rid:" + res.resId + " type:" + res.getResType());

                selectBorderAt(pos);

                scrollToItem(pos, v);

                if (res.getResType() == EResType.ONLINE) {
                    this.autoSelectOnlineBorder = true;
                    selectOnlineBorder((TResInfo) res);
                } else if (!isProcessing) {
                    isProcessing = true;
                    showProcessingDialog();
                    applyBorder(res);

                }

            }
        }

    }

    /**
     * Only the upper bound is checked. The position always comes from a strip click.
     */
    private void selectBorderAt(int pos) {
        if (borderListView != null && borderListView.getAdapter() != null) {
            BorderHorizontalListAdapter adapter = (BorderHorizontalListAdapter) borderListView.getAdapter();
            if (pos < adapter.getCount()) {
                adapter.setSelectPosition(pos);
            }
        }
    }

    /**
     * Scrolls so the neighbour on the side nearer the strip's edge is fully visible, with a 5 dp
     * gap. Example with a 5 dp gap of 10 px on a 720 px strip: an item at leftX 20 in the left
     * half with a 100 px neighbour gives 20 - 110 < 0, so the strip scrolls by -90.
     */
    private void scrollToItem(int pos, View v) {
        if (borderListView != null && borderListView.getAdapter() != null) {
            int adapterCount = borderListView.getAdapter().getCount();
            int leftX = v.getLeft();
            int rightX = v.getRight();
            int width = v.getWidth();
            int lvWidth = borderListView.getWidth();
            int gapX = DensityUtil.dip2px(this, 5);
            // judge left or right
            boolean imBefore = leftX + (width / 2) < lvWidth / 2;
            if (imBefore) {
                // check left item
                if (pos > 0 && borderAdapter != null) {
                    TBorderRes info = (TBorderRes) borderAdapter.getItem(pos - 1);
                    int previousWidth = borderAdapter.getItemWdithByInfo(info);
                    if ((leftX - (previousWidth + gapX)) < 0) {
                        int scrollX = previousWidth + gapX - leftX;
                        Log.d(TAG, "ProEditBorderActivity left scroll:" + scrollX);
                        borderListView.scrollByHorizolOffset(-scrollX);
                    }
                } else if (pos == 0) {
                    // The first item has no left neighbour, so the strip returns to its start.
                    borderListView.scrollTo(0);
                }
            } else {
                // check right item
                if ((pos + 1) < adapterCount && borderAdapter != null) {
                    TBorderRes info = (TBorderRes) borderAdapter.getItem(pos + 1);
                    int nextViewWidth = borderAdapter.getItemWdithByInfo(info);
                    // Example: rightX 700 with a 100 px next item gives 100 + 20 + 700 = 820 >
                    // 720, so the strip scrolls by 100.
                    if ((nextViewWidth + gapX * 2 + rightX) > lvWidth) {
                        int scrollX = nextViewWidth + gapX * 2 + rightX - lvWidth;
                        borderListView.scrollByHorizolOffset(scrollX);
                        Log.d(TAG, "ProEditBorderActivity right scroll:" + scrollX);
                    }
                } else if ((pos + 1) == adapterCount) {
                    // For the last item, the offset lines its right edge up with the strip's right
                    // edge.
                    borderListView.scrollByHorizolOffset(rightX - lvWidth);
                }
            }
        }
    }

    /**
     * Loads and prepares the URI images using the configured quality. The result arrives through
     * processListener. Exceptions thrown while setting up the processor are only printed.
     */
    private void processImages(ArrayList<Uri> selectedImageURI) {
        try {
            imageProcessor = new BatchImageProcessor();
            imageProcessor.setListener(processListener);
            imageProcessor.setImages(selectedImageURI);
            imageProcessor.setImageQuality(MaterialUrls.getImageQualitySetting());
            imageProcessor.execute(selectedImageURI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
