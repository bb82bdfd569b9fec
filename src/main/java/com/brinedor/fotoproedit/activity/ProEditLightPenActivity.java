/*
 * Runs a light-pen photo editor whose drawing and undo/redo state live in native code behind a
 * Cocos2d-x GL surface, with a Java toolbar laid over it. On creation it reads an optional JSON
 * intent extra; if that extra has an info block, the screen is set up in ad mode with up to four
 * plist paths and a list of compose resources, and otherwise it uses the default source image.
 * Toolbar taps are passed to native handlers on the GL thread. The native side calls the static
 * helpers back; these reach the live activity through getContext() and post UI work to the main
 * thread. Save and cancel share the bWillExit flag, so each exit path runs once. Save then either
 * finishes with RESULT_OK, opens the share screen, or downloads a compose resource before handing
 * off to the compose screen.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.PowerFingerPrint.PowerFingerPrint;
import com.brinedor.ad.ApplicationState;
import com.brinedor.adClasses.ADMagComposeActivity;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.oldlib.Cocos2dxActivity;
import org.cocos2dx.oldlib.Cocos2dxGLSurfaceView;
import org.cocos2dx.oldlib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.MagInfoDownloader;
import unnamed.ResourceManager;

/**
 * Also acts as the listener for compose-resource downloads and for the rate dialog's buttons and
 * cancellation.
 */
public class ProEditLightPenActivity extends PowerFingerPrint implements MagInfoDownloader.MagDownloadListener,DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    static final String TAG = "ProEditLightPenActivity";
    /**
     * Intent extra key for a boolean; when true, a save goes to the save-and-share flow instead of
     * returning a result.
     */
    public static String DIRECT_SHARE = "DIRECT_SHARE";
    /**
     * Intent extra key for the JSON string that switches the screen into ad mode.
     */
    public static String kInfoJsonString = "kinfojsonstring";
    public static final String KIMAGEURL = "KIMAGEURL";
    /**
     * Top strip of the inflated toolbar; it consumes touches, so taps on it never reach the GL
     * view.
     */
    View topView;
    View btn_cancel;
    View btn_check;
    View btn_reset;
    View btn_undo;
    View btn_redo;
    ImageView img_undo;
    ImageView img_redo;

    /**
     * Created on the UI thread in onCreate, so delayed exit runnables posted through it run on the
     * UI thread.
     */
    Handler handler;

    ProgressDialog progressDialog;

    /**
     * Set by the first save or cancel request; any later request finds it true and does nothing.
     */
    boolean bWillExit = false;

    /**
     * Static scale factors derived from the screen's physical size in onCreate; they are shared by
     * all instances of the class.
     */
    static double xScale = 1.0;
    static double yScale = 1.0;

    FrameLayout.LayoutParams progressBar_frame;

    /**
     * The raw JSON from the intent, kept so it can be forwarded unchanged to the compose screen.
     */
    String adInfoJsonString;
    String adLightPenName;
    String adLightPenIcon;

    /**
     * Fixed four slots for plist file paths; slots with no matching entry stay null and are passed
     * to native code that way.
     */
    String[] pliStrings = {null,null,null,null};
    TPhotoMagComposeManager magComposeManager;

    boolean _bIsForAD = false; //从上一个页面传来的数据是否是 广告的光效数据

    boolean directShare = false;

    /**
     * Stays null unless the JSON has a magInfos array; only its first element drives downloading
     * and composing.
     */
    ArrayList<TPhotoComposeInfo> adMagComposeInfos= null;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Path of the source image under the app's private files directory; clearResource later
        // deletes this same file.
        String filePath = this.getContext().getFilesDir().getAbsolutePath() + "/penlighting/penLightSource.jpg";


        // In ad mode the JSON shape is data.info.{name, icon, plists[]} plus optional
        // data.magInfos[]; each field is checked with isNull before it is read.
        if (getIntent() != null && getIntent().hasExtra(kInfoJsonString)) {
            adInfoJsonString = getIntent().getStringExtra(kInfoJsonString);

            try {
                JSONObject obj = new JSONObject(adInfoJsonString);

                // If data is missing, the flag stays false and the default initPath branch runs
                // below.
                if (!obj.isNull("data")) {
                    JSONObject jsDataObject = obj.getJSONObject("data");

                    if (!jsDataObject.isNull("info")) {
                        _bIsForAD = true;
                        JSONObject jsInfoObject = jsDataObject.getJSONObject("info");

                        if (!jsInfoObject.isNull("name")) {
                            adLightPenName = jsInfoObject.getString("name");
                        }
                        if (!jsInfoObject.isNull("icon")) {
                            String adIcon = jsInfoObject.getString("icon");
                            // Only the last path segment of the icon URL is kept, for example
                            // "a/b/star.png" becomes "star.png".
                            adLightPenIcon = getNameByImageUrl(adIcon);
                        }

                        if (!jsInfoObject.isNull("plists")) {
                            JSONArray jsPListArray = jsInfoObject.getJSONArray("plists");

                            if (jsPListArray.length() > 0) {

                                for (int i = 0; i < jsPListArray.length(); ++i) {
                                    // Stops at four entries because pliStrings has exactly four
                                    // slots; further plists are ignored rather than overflowing
                                    // the array.
                                    if (i >= 4) {
                                        break;
                                    }

                                    JSONObject jsPList = jsPListArray.getJSONObject(i);

                                    if (!jsPList.isNull("plistUrl")) {
                                        String plistUrl = jsPList.getString("plistUrl");
                                        pliStrings[i] = this.getContext().getFilesDir().getAbsolutePath() + "/" + adLightPenName + "/" + getNameByImageUrl(plistUrl);
                                    }
                                }
                            }
                        }
                    }

                    if (!jsDataObject.isNull("magInfos")) {
                        JSONArray jsMagInfosArray = jsDataObject.getJSONArray("magInfos");
                        setADMagComposeInfosWithArray(jsMagInfosArray);
                    }

                }
            }
            catch(Exception e) {
                // Any parse failure drops ad mode, but fields already filled (name, icon, some
                // plist slots) keep their values; they are simply not used by initPath.
                _bIsForAD = false;
            }

        }

        directShare = getIntent().getBooleanExtra(DIRECT_SHARE, false);

        // Exactly one native initialiser runs, and it must run before the toolbar can send any
        // button events to native code.
        if (_bIsForAD) {
            initADPath(filePath, pliStrings, adLightPenName, adLightPenIcon);
        }
        else {
            initPath(filePath, true);
        }

        // A single non-cancelable progress dialog is shared by the indicator helpers and the
        // download flow, so the user cannot dismiss it with back while work runs.
        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setMessage(getResources().getString(R.string.processing_tip));
        progressDialog.setCancelable(false);

        handler = new Handler();
        Log.d(TAG, "dpi:" + Cocos2dxHelper.getDPI());
        // Inflated with no parent and then added with addContentView, so the toolbar floats above
        // the GL surface that the base class created.
        View view = LayoutInflater.from(this).inflate(R.layout.view_proedit_action_lightpen_bar, null);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom gravity pins the toolbar to the bottom edge of the screen; the LinearLayout
        // params built just above are not the ones applied.
        frameParams2.gravity = Gravity.BOTTOM;

        addContentView(view, frameParams2);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // widthPixels/xdpi gives physical width in inches, and the diagonal follows by Pythagoras;
        // the result is only logged.
        double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        Log.d("debug", "Screen widthPixels : "+ metrics.widthPixels
                + "heightPixels : " + metrics.heightPixels);
        Log.d("debug", "Screen xdip : "+ metrics.xdpi
                + "ydip : " + metrics.ydpi);
        Log.d("debug", "Screen xs : "+ metrics.widthPixels/metrics.xdpi
                + "ys : " + metrics.heightPixels/metrics.ydpi);
        Log.d("debug", "Screen inches : " + screenInches);

        // Physical inches divided by fixed divisors. For example, 1080 px at 480 dpi is 2.25 in,
        // giving xScale 1.0, and 1920 px at 480 dpi is 4.0 in, giving yScale 1.0.
        xScale = (metrics.widthPixels/metrics.xdpi)/2.25;
        yScale = (metrics.heightPixels/metrics.ydpi)/4.0;

        // Reads the stored rating flag and passes it through setHasGivenRate, which writes it back
        // and also informs the native side.
        boolean hasGivenRate = ((ProEditLightPenActivity) getContext()).getSharedPreferences("apprate_prefs", 0)
                .getBoolean("has_given_rate", false);
        setHasGivenRate(hasGivenRate);

        topView = (View)view.findViewById(R.id.top_frame);
        // Returning true consumes every touch on the top strip, so the user cannot draw through
        // the toolbar area.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btn_cancel = (View)view.findViewById(R.id.cancel_frame);

        btn_check = (View)view.findViewById(R.id.check_frame);

        btn_reset = (View)view.findViewById(R.id.reset_frame);

        img_undo = (ImageView)view.findViewById(R.id.img_undo);
        btn_undo = (View) view.findViewById(R.id.undo_frame);

        img_redo = (ImageView)view.findViewById(R.id.img_redo);
        btn_redo = (View)view.findViewById(R.id.redo_frame);

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView mGLSurfaceView = super.onCreateView();
        return mGLSurfaceView;
    }

    /**
     * Called with the current undo/redo availability. Views may only be changed on the UI thread,
     * so the update is posted there; each button is enabled or disabled and gets its active or
     * greyed icon.
     */
    private static void checkUndoRedoState(final boolean can_undo, final boolean can_redo) {
        ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName() + "start check state");
                ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).btn_undo.setEnabled(can_undo);
                // The icon swap is the visible cue, because a disabled frame alone does not change
                // its look.
                if (can_undo) {
                    ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).img_undo.setImageResource(R.drawable.btn_proedit_undo);
                } else {
                    ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).img_undo.setImageResource(R.drawable.btn_proedit_undo_no);
                }

                ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).btn_redo.setEnabled(can_redo);
                if (can_redo) {
                    ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).img_redo.setImageResource(R.drawable.btn_proedit_redo);
                } else {
                    ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).img_redo.setImageResource(R.drawable.btn_proedit_redo_no);
                }
            }
        });
    }

    /**
     * Each toolbar handler below forwards its tap to the matching native method through
     * runOnGLThread, so native edit state is only touched on the renderer thread.
     */
    public void onCancelClicked(View view) {
        ((ProEditLightPenActivity)getContext()).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName());

                btnCancelClicked();
            }
        });
    }


    public void onCheckClicked(View view) {
        ((ProEditLightPenActivity)getContext()).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName());

                btnCheckClicked();
            }
        });
    }

    public void onResetClicked(View view) {
        ((ProEditLightPenActivity) getContext()).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName());

                btnResetClicked();
            }
        });
    }

    public void onRedoClicked(View view) {
        ((ProEditLightPenActivity) getContext()).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName());

                btnRedoClicked();
            }
        });
    }

    public void onUndoClicked(View view) {
        ((ProEditLightPenActivity) getContext()).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName());

                btnUndoClicked();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Finishes directly with RESULT_CANCELED and the slide-out animation, without going through
     * super or the native cancel path.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed......");
        // Setting the result before finish() ensures the caller receives the cancel code.
        this.setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition( 0, R.anim.slide_out_bottom);
    }
    /**
     * Analytics sessions are opened here and closed in onStop, so each start is paired with one
     * end.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, CalmedexApplication.flurryApiKey);
        ApplicationState.checkAppStateAfterOnStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        ApplicationState.checkAppStateAfterOnStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown......");
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called back for cancel. It first blocks further touches on the GL view, then deletes the
     * temporary files at once, and after 300 ms finishes with RESULT_CANCELED.
     */
    private static void sendPenLightingCancelMessage() {

        // The bWillExit check makes repeated cancel or save callbacks during the 300 ms window do
        // nothing.
        if (!((ProEditLightPenActivity)getContext()).bWillExit) {
            ((ProEditLightPenActivity)getContext()).bWillExit = true;
            ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxGLSurfaceView.getInstance().setCancelTouch(true);
                    Log.d(TAG, "setCancelTouch");
                }
            });

            // Unlike save, cancel deletes the work files before the delay, since nothing further
            // reads them.
            clearResource();

            ((ProEditLightPenActivity)getContext()).handler.postDelayed(new Runnable() {
                // Runs on the UI thread through the handler. getContext() is read again here
                // because the flag and delay mean the activity reference is fetched fresh at exit
                // time.
                @Override
                public void run() {
                    Log.d(TAG, "finish......");
                    ((Activity)Cocos2dxActivity.getContext()).setResult(RESULT_CANCELED);
                    ((Activity)Cocos2dxActivity.getContext()).finish();
                    ((Activity)Cocos2dxActivity.getContext()).overridePendingTransition( 0, R.anim.slide_out_bottom);
                    // Clears the static context after finishing, so static helpers no longer reach
                    // this activity.
                    sContext = null;
                }
            }, 300);
        }
    }

    /**
     * Called back with the path of the saved result. The path is stored in the edit session, and
     * after 300 ms one of three exits is chosen: ad mode, direct share, or plain return with
     * RESULT_OK.
     */
    private static void sendPenLightingSaveMessage(final String filePath) {

        Log.d(TAG, String.valueOf(filePath));

        // A null path returns before bWillExit is set, so a later save or cancel can still
        // proceed.
        if (filePath == null) {
            Log.d(TAG, "filePath == null");
            return;
        }

        if (!((ProEditLightPenActivity)getContext()).bWillExit) {
            ((ProEditLightPenActivity)getContext()).bWillExit = true;

            // Records tool usage only once per exit, because this line is inside the bWillExit
            // guard.
            ResourceManager.recordUsedTool("LightPen");

            ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Blocks further drawing on the GL view while the delayed exit is pending.
                    Cocos2dxGLSurfaceView.getInstance().setCancelTouch(true);
                    Log.d(TAG, "setCancelTouch");
                }
            });
            // Storing the path before the delay lets getEditedBitmap and getEditedImageFile read
            // the result in the steps that follow.
            EditSessionManager.getInstance().setEditedImagePath(filePath);

            ((ProEditLightPenActivity) getContext()).handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Work files are removed first; the result is read from the edit session
                    // rather than from these files.
                    clearResource();

                    // Ad mode and direct share run the same steps: if compose resources exist, the
                    // download/compose flow starts; otherwise the bitmap is saved, added to the
                    // gallery and opened in the share screen.
                    if (((ProEditLightPenActivity) Cocos2dxActivity.getContext())._bIsForAD) {
                        try {

                            // Only the first compose info is used by startDownload, so a non-empty
                            // list is enough to take that path.
                            if (((ProEditLightPenActivity) Cocos2dxActivity.getContext()).adMagComposeInfos != null && ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).adMagComposeInfos.size() > 0) {
                                ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).startDownload();
                            }
                            else {

                                // If the session holds no bitmap, nothing happens here and the
                                // activity stays open with bWillExit already set.
                                Bitmap saveImg = EditSessionManager.getInstance().getEditedBitmap();
                                if (saveImg != null) {
                                    try {
                                        // Saves a copy to a new file and registers it with the
                                        // gallery, so the share screen receives a file URI that
                                        // other apps can see.
                                        File file = FileSaver.saveBitmapToFile(saveImg);
                                        FileSaver.addToGallery(file.getAbsolutePath(), ((ProEditLightPenActivity) Cocos2dxActivity.getContext()));

                                        // The share screen receives the URI as a string extra, and
                                        // this activity finishes right after launching it.
                                        Uri saveUri = Uri.fromFile(file);
                                        if (saveUri != null) {
                                            Intent tempIntent = new Intent(((ProEditLightPenActivity) Cocos2dxActivity.getContext()), NewPhotoShareActivity.class);

                                            tempIntent.putExtra("PhotoShareActivity_ToShareImageUri", saveUri.toString());
                                            ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).startActivity(tempIntent);
                                            ((Activity) Cocos2dxActivity.getContext()).finish();
                                            ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material, 0);
                                            sContext = null;

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The bitmap is recycled whether or not saving succeeded,
                                    // because it is not used again once the share screen has been
                                    // launched or the save has failed.
                                    if (saveImg != null && !saveImg.isRecycled()) {
                                        saveImg.recycle();
                                    }

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (((ProEditLightPenActivity) Cocos2dxActivity.getContext()).directShare) {
                        // Same flow as ad mode; direct share is only checked when ad mode is off.
                        try {

                            // Even without ad mode, a magInfos array in the intent JSON still
                            // sends the save to the compose flow.
                            if (((ProEditLightPenActivity) Cocos2dxActivity.getContext()).adMagComposeInfos != null && ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).adMagComposeInfos.size() > 0) {
                                ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).startDownload();
                            }
                            else {

                                Bitmap saveImg = EditSessionManager.getInstance().getEditedBitmap();
                                if (saveImg != null) {
                                    try {
                                        File file = FileSaver.saveBitmapToFile(saveImg);
                                        FileSaver.addToGallery(file.getAbsolutePath(), ((ProEditLightPenActivity) Cocos2dxActivity.getContext()));

                                        Uri saveUri = Uri.fromFile(file);
                                        if (saveUri != null) {
                                            Intent tempIntent = new Intent(((ProEditLightPenActivity) Cocos2dxActivity.getContext()), NewPhotoShareActivity.class);

                                            tempIntent.putExtra("PhotoShareActivity_ToShareImageUri", saveUri.toString());
                                            ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).startActivity(tempIntent);
                                            ((Activity) Cocos2dxActivity.getContext()).finish();
                                            ((ProEditLightPenActivity) Cocos2dxActivity.getContext()).overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material, 0);
                                            sContext = null;

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (saveImg != null && !saveImg.isRecycled()) {
                                        saveImg.recycle();
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        ((Activity) Cocos2dxActivity.getContext()).setResult(RESULT_OK);
                        ((Activity) Cocos2dxActivity.getContext()).finish();
                        ((Activity) Cocos2dxActivity.getContext()).overridePendingTransition(0, R.anim.slide_out_bottom);
                        // Plain edits return RESULT_OK, and the caller reads the edited image from
                        // the edit session.
                        sContext = null;
                    }
                }
            }, 300);
        }



    }

    /**
     * The count is only logged. The rate dialog is built on the UI thread, and any failure (for
     * example, an activity that is already gone) is swallowed.
     */
    private static void sendRateMessage(final int count) {
        Log.d(TAG, "sendRateMessage" + count);
        ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).showDefaultDialog();

                } catch (Exception e) {

                }


            }
        });
    }

    /**
     * Writes the rating flag and, when it is true, also sets dont_show_again; then it mirrors the
     * value into native code so both sides agree.
     */
    private static void setHasGivenRate(boolean given) {
        Log.d(TAG, "setHasGivenRate " + given);
        SharedPreferences.Editor editor = ((ProEditLightPenActivity)getContext()).getSharedPreferences("apprate_prefs", 0).edit();
        editor.putBoolean("has_given_rate", given);
        if (given) {
            editor.putBoolean("dont_show_again", true);
        }
        // apply() writes to disk in the background and does not block the caller's thread.
        editor.apply();

        nativeSetHasGivenRate(given);
    }


    /**
     * The show and hide helpers both post to the UI thread because the dialog belongs to the
     * activity's window; the println runs right away, before the dialog appears.
     */
    private static void sendShowIndicatorMessage() {
        ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).progressDialog.show();
            }
        });

        System.out.println("sendShowIndicatorMessage......");
    }

    private static void sendHideIndicatorMessage() {
        ((ProEditLightPenActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProEditLightPenActivity)Cocos2dxActivity.getContext()).progressDialog.dismiss();
            }
        });
        System.out.println("sendHideIndicatorMessage......");
    }

    /**
     * Deletes the temporary work files: everything under filesDir/penlighting, then the source
     * image (already gone if the recursive pass found it), then penLightResult.jpg in filesDir.
     */
    private static void clearResource(){
        Log.d(TAG, "clearResource...");
        String desFile = getContext().getFilesDir().getAbsolutePath();
        final File desFilePath = new File(desFile + "/penlighting");
        // The exists checks turn missing files into no-ops, so calling this twice does no harm.
        if(desFilePath.exists()){
            RecursionDeleteFile(desFilePath);
        }
        String fullFileNamed = desFile + "/penlighting/penLightSource.jpg";
        File fileTemp = new File(fullFileNamed);
        if(fileTemp.exists()){
            fileTemp.delete();
        }
        fullFileNamed = desFile + "/penLightResult.jpg";
        fileTemp = new File(fullFileNamed);
        if(fileTemp.exists()){
            fileTemp.delete();
        }
    }

    /**
     * Walks the tree depth first and deletes every regular file; directories are visited but not
     * removed here.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null for I/O errors, and an empty directory has nothing to delete;
            // both cases return at once.
            if (childFile == null || childFile.length == 0) {
                return;
            }

            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
        }
    }

    /**
     * Builds the rate prompt with this activity as the click and cancel listener, so its buttons
     * end up in onClick and a back press ends up in onCancel.
     */
    private void showDefaultDialog() {
        Log.d(TAG, "Create default dialog.");
        String title = getResources().getString(R.string.tip);
        String message = getResources().getString(R.string.penlight_rate_message);
        String ok = getResources().getString(R.string.penlight_rate_ok);
        String cancel = getResources().getString(R.string.dismiss);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, this)
                .setNegativeButton(cancel, this)
                .setOnCancelListener(this)
                .create().show();
    }

    /**
     * Native entry points. One of the init calls sets up the editor in onCreate; the button
     * methods run on the GL thread; nativeSetHasGivenRate receives the rating flag.
     */
    native private static void initPath(String srcPath, boolean dirInDocument);
    native private static void initADPath(String srcPath, String[] plistUrls, String name, String icon);
    native private void btnCancelClicked();
    native private void btnCheckClicked();
    native private void btnResetClicked();
    native private void btnUndoClicked();
    native private void btnRedoClicked();
    native private static void nativeSetHasGivenRate(boolean given);

    /**
     * Dismissing the rate dialog with back is treated like the negative button: nothing is stored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Only the positive button acts: it saves the rating flag as true and opens this app's store
     * page with a market: URI.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                setHasGivenRate(true);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
        }
    }

    /**
     * Returns the text after the last "/": "x/y/z.png" gives "z.png", and a string with no slash
     * is returned whole because lastIndexOf gives -1, plus 1 is 0.
     */
    public String getNameByImageUrl(String imageUrl){
        String retName = null;
        try{
            // A null input throws inside the try and is swallowed, so the method returns null.
            retName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
        }catch(Exception e){

        }
        return retName;
    }
    /**
     * Turns each magInfos entry into a TPhotoComposeInfo; rid, width and height arrive as strings
     * and are parsed into ints.
     */
    public void setADMagComposeInfosWithArray(JSONArray jsArray) {

        try {
            // The list is created before parsing starts, so a magInfos array that is empty or
            // fails at once still leaves an empty, non-null list.
            if(adMagComposeInfos == null) {
                adMagComposeInfos = new ArrayList<TPhotoComposeInfo>();
            }

            // A bad entry (a missing key or a non-numeric string) ends the loop through the catch;
            // entries parsed before it stay in the list.
            for(int i = 0; i < jsArray.length(); ++i) {
                JSONObject magInfoJs = jsArray.getJSONObject(i);
                TPhotoComposeInfo magInfo = new TPhotoComposeInfo();
                magInfo.resId = Integer.parseInt(magInfoJs.getString("rid"));
                magInfo.icon = magInfoJs.getString("icon");
                magInfo.width = Integer.parseInt(magInfoJs.getString("width"));
                magInfo.height = Integer.parseInt(magInfoJs.getString("height"));
                adMagComposeInfos.add(magInfo);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Fetches the shared compose manager once and caches it; a null result is fetched again on the
     * next call.
     */
    public TPhotoMagComposeManager getMagComposeManager() {

        if (magComposeManager == null) {
            magComposeManager = ResourceManager.getInstance().getMagComposeManager();
        }
        return magComposeManager;
    }

    /**
     * Uses the first compose info only. If its resource is already present, the compose screen
     * opens directly; otherwise the progress dialog is shown and a download starts, with the
     * result coming back to downloadFinished or downloadFailed.
     */
    private void startDownload()
    {
        // Both checks must pass; otherwise the method returns quietly and the activity stays open.
        if (this.getMagComposeManager() != null &&adMagComposeInfos.get(0) != null) {
            boolean bIsExisted = this.getMagComposeManager().isExistedByResId(adMagComposeInfos.get(0).resId);
            if (bIsExisted) {
                goComposeActivity();
            }
            else {
                progressDialog.show();

                // This activity is the listener, so it must stay alive until the callback
                // dismisses the progress dialog.
                MagInfoDownloader.getInstance().download(adMagComposeInfos.get(0), this);
            }
        }
    }

    /**
     * Hands the edited image to the compose screen as a one-element list of URI strings, together
     * with the first resource id and the original ad JSON.
     */
    private void goComposeActivity() {
        Intent tempIntent;

        tempIntent = new Intent(this, ADMagComposeActivity.class);
        ArrayList<String> imageUriStrings = new ArrayList<String>();
        // Reads the file registered with setEditedImagePath in the save flow, so this must run
        // after that call.
        imageUriStrings.add(Uri.fromFile((EditSessionManager.getInstance().getEditedImageFile())).toString());

        tempIntent.putStringArrayListExtra("SelectedImageUriStrings", imageUriStrings);

        tempIntent.putExtra("SelectedComposeInfoResId", adMagComposeInfos.get(0).resId);
        tempIntent.putExtra("SelectedComposeInfosStrings", adInfoJsonString);

        startActivity(tempIntent);
        // The compose screen replaces this one, and the static context is cleared like the other
        // exits.
        finish();
        this.sContext = null;
    }

    @Override
    public void downloadStart(TPhotoComposeInfo info) {

    }

    /**
     * Dismisses the progress dialog only while the activity is not finishing; any dismiss error is
     * logged to Crashlytics rather than thrown.
     */
    @Override
    public void downloadFinished(TPhotoComposeInfo info) {

        try {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Every finished resource is registered with the manager, but only one whose id matches
        // the first compose info moves on to the compose screen.
        if (info != null) {
            this.getMagComposeManager().MagInfoDownloadFinished(info);

            if (info.resId == adMagComposeInfos.get(0).resId) {
                goComposeActivity();

            }
        }
    }

    @Override
    public void downloadProgress(TPhotoComposeInfo info, float percent) {

    }

    /**
     * Dismisses the progress dialog and shows a short toast; the activity stays on the editor
     * screen.
     */
    @Override
    public void downloadFailed(TPhotoComposeInfo info) {

        try {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {
        }

        // Errors while dismissing are ignored above, so the toast is always shown.
        Toast.makeText(this, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }
}
