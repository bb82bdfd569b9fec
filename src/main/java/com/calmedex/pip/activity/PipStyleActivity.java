/*
 * Hosts a fullscreen picture-in-picture editing screen. onCreate takes the image URI and scene id
 * from saved state or the launching intent, resolves the scene, and shows the style fragment in
 * the container. Fragments share data through the public getters and setters: the source and
 * background bitmaps are kept in BitmapCache, and the cover bitmap, matrix and scene are fields.
 * The back key first closes the style fragment's online view, then pops the process fragment, then
 * may ask discard-or-keep before exitEditor clears the caches and finishes.
 */
package com.calmedex.pip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.calmedex.ResourceOnlineLibrary.pip.PipResourceManager;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.pip.model.TDFSceneInfo;
import com.calmedex.piprender.ESceneCatalog;
import com.calmedex.piprender.ESceneMode;
import com.calmedex.utility.ui.ProcessDialogFragment;

import unnamed.BitmapCache;
import unnamed.BitmapFileSaver;
import unnamed.EditBackDialog;
import unnamed.PreferenceHelper;
import unnamed.JsonCache;
import unnamed.ResourceManager;
import unnamed.PageTracker;

public class PipStyleActivity extends FullscreenActivity {
    /**
     * Both imageUri and sceneId are written to the saved-state bundle and read back in onCreate,
     * so the same image and scene survive recreation.
     */
    private String imageUri = "";
    private Bitmap sourceBitmap;
    private Bitmap coverBitmap;
    private JsonCache calmedexHelper;
    private Bitmap tempBitmap;
    private PipStyleFragment styleFragment;
    private Matrix matrix;//返回图片未编辑的变幻矩阵

    private TDFSceneInfo sceneInfo;
    /**
     * -1 means no scene chosen; only positive ids are looked up by id, anything else falls back to
     * the first local rectangle-shaped scene.
     */
    private int sceneId = -1;

    /**
     * Non-null while a process dialog is up, which stops showProcessDialog from stacking a second
     * one.
     */
    ProcessDialogFragment processDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android refuses the feature
        // request once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pip_style_frg_container);
        // Saved state wins over the intent, so a scene picked after launch (recorded in sceneId by
        // setSceneInfo) is kept across recreation.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getString("SelectedImageUri");
            sceneId = savedInstanceState.getInt("SelectedInfoId");
        } else {
            Intent intent = getIntent();
            if(intent != null) {
                imageUri = intent.getStringExtra("SelectedImageUri");
                // The home screen's route 205 sends the id as a String.
                String infoId = intent.getStringExtra("SelectedInfoId");
                // Example: "12" parses to 12; a missing or non-numeric string such as "abc" falls
                // through to the int extra, defaulting to -1.
                sceneId = infoId != null && infoId.matches("\\d+") ? Integer.parseInt(infoId) : intent.getIntExtra("SelectedInfoId", -1);
            }
        }

        //初始化main scene
        if (sceneId > 0) {
            sceneInfo = getResourceManager().getSceneInfoById(sceneId, ESceneMode.SCENE_MODE1);
        }

        // Covers both a non-positive sceneId and an id the resource manager cannot resolve.
        if (sceneInfo == null) {
            sceneInfo = getResourceManager().getFirstLocalInfo(ESceneCatalog.SCENE_RECTANGLE_SHAPE, ESceneMode.SCENE_MODE1);
        }

        styleFragment = PipStyleFragment.newInstance(imageUri);

        // replace rather than add, so on recreation a fragment restored into the container is
        // swapped for a fresh instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pip_style_contrainer, styleFragment)
                .commitAllowingStateLoss();

        //保持退出确认弹框广告预加载
        FotoAdFactory.createEditBackDlgAD(null, this);

    }

    private EditBackDialog editBackDialog;
    /**
     * Returns true when the dialog was shown and the caller should wait for the user; false tells
     * the caller to exit at once. The tip preference defaults to true when unset.
     */
    private boolean showEditBackDialog(){
        if (ApplicationState.needEditBack()
                && PreferenceHelper.getBoolean(ApplicationState.getmContext(), "NeedBackTip", true)) {
            if (editBackDialog != null) {
                editBackDialog = null;
            }

            editBackDialog = new EditBackDialog.Builder(this)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.editback_discard_txt:
                                    // The static flag is set before exitEditor runs so code
                                    // reading it sees the discard.
                                    EditBackDialog.discarded = true;
                                    editBackDialog.dismiss();

                                    exitEditor();
                                    break;
                                case R.id.editback_keep_txt:
                                    editBackDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }

                        }
                    }).create();
            editBackDialog.show();
            return true;
        }

        return false;
    }

    /**
     * If a dialog is already showing this does nothing, and msg is not applied. Exceptions are
     * swallowed, so a call after state is saved simply shows nothing.
     */
    public void showProcessDialog(String msg) {
        try {
            if(processDialog == null) {
                processDialog = ProcessDialogFragment.newInstance(msg);
                processDialog.setCancelable(true);
                processDialog.show(getSupportFragmentManager(), "process");
            }

        } catch (Exception e) {
            //java.lang.IllegalStateException can be thrown
        }

    }

    /**
     * dismissAllowingStateLoss lets this work after onSaveInstanceState; clearing the field lets
     * the next showProcessDialog create a new dialog.
     */
    public void dismissProcessDialog() {
        try {
            if (processDialog != null) {
                processDialog.dismissAllowingStateLoss();
                processDialog = null;
            }

        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计画中画编辑，在画中画进入时进行记录，在本activity进行记录
        PageTracker.getInstance().trackEvent(CalmedexApplication.appContext, "事件监听", "画中画页面", "onresume");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the save-screen ad is requested again each time the activity
        // becomes visible.
        FotoAdFactory.createSaveWallAD(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().trackEvent(CalmedexApplication.appContext, "事件监听", "画中画页面", "onpause");
    }

    @Override
    public void onDestroy() {
        // The same sourceBitmap object is stored in BitmapCache under "pipsourceimage". On a
        // configuration change it is kept there for the recreated activity; otherwise that cache
        // entry is unusable after recycling unless the cache was cleared first, as exitEditor does.
        if (!isChangingConfigurations() && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putString("SelectedImageUri", imageUri);
        savedInstanceState.putInt("SelectedInfoId", sceneId);

        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * When the process fragment is on the back stack, popping inclusively from the first entry
     * removes every entry and returns to the style fragment; only with an empty stack does back
     * lead toward exiting.
     */
    public void handleBackPress() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            FragmentManager.BackStackEntry backStackEntry = fragmentManager
                    .getBackStackEntryAt(0);
            fragmentManager.popBackStack(backStackEntry.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            ft.commitAllowingStateLoss();

        } else {
            boolean showDialog = showEditBackDialog();
            if(!showDialog) {
                exitEditor();
            }
        }
    }

    private void exitEditor(){
        // Clearing the cache drops the "pipsourceimage" and "pipbgsourceimage" entries before
        // onDestroy recycles sourceBitmap.
        BitmapCache.getInstance().clear();
        BitmapFileSaver.getInstance().release();

        finish();
        // Called right after finish so the slide-in-left, slide-out-right pair is used as the exit
        // animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        super.onBackPressed();
        System.gc();
    }

    /**
     * The count check keeps at most one process fragment; addToBackStack is what lets
     * handleBackPress pop back to the style fragment.
     */
    public void showProcessFragment() {

        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count >= 1) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PipProcessFragment frag = new PipProcessFragment();
        ft = ft.setCustomAnimations(
                io.monsterx.R.dimen.abc_edit_text_inset_top_material,
                io.monsterx.R.dimen.abc_floating_window_z,
                io.monsterx.R.dimen.abc_list_item_padding_horizontal_material,
                io.monsterx.R.dimen.abc_panel_menu_list_width
        );
        ft.replace(R.id.pip_style_contrainer, frag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The cache copy lets getSourceBitmap recover the bitmap in a recreated activity whose field
     * starts null.
     */
    public void setSourceBitmap(Bitmap bitmap){
        BitmapCache.getInstance().put("pipsourceimage", bitmap);
        sourceBitmap = bitmap;
    }

    public Bitmap getSourceBitmap() {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapCache.getInstance().get("pipsourceimage");
        }
        return sourceBitmap;

    }

    /**
     * The background bitmap lives only in the cache, with no field, so onDestroy does not recycle
     * it.
     */
    public void setBgSourceBitmap(Bitmap bitmap) {
        BitmapCache.getInstance().put("pipbgsourceimage", bitmap);
    }

    public Bitmap getBgSourceBitmap() {
        return BitmapCache.getInstance().get("pipbgsourceimage");
    }

    //返回图片未编辑的变幻矩阵
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }


    public PipResourceManager getResourceManager() {
        return ResourceManager.getInstance().getPipResourceManager();
    }

    /**
     * Lazy: a positive sceneId is looked up by id; otherwise the first local rectangle scene is
     * taken and its resId stored so onSaveInstanceState records it.
     */
    public TDFSceneInfo getSceneInfo() {
        if (sceneInfo == null) {

            if (sceneId > 0) {
                sceneInfo = getResourceManager().getSceneInfoById(sceneId, ESceneMode.SCENE_MODE1);
            } else {
                sceneInfo = getResourceManager().getFirstLocalInfo(ESceneCatalog.SCENE_RECTANGLE_SHAPE, ESceneMode.SCENE_MODE1);
                sceneId = sceneInfo.resId;
            }
        }

        return sceneInfo;
    }

    /**
     * A null info is ignored; sceneId is kept in step so the current scene is what gets saved.
     */
    public void setSceneInfo(TDFSceneInfo info) {
        if (info != null) {
            this.sceneInfo = info;
            sceneId = sceneInfo.resId;
        }
    }

    /**
     * Returns null for a null info.
     */
    public Bitmap getSceneMaskBitmap(TDFSceneInfo info) {
        Bitmap mask = null;

        if (info != null) {
            mask = info.getPipMaskBitmap();
        }

        return mask;
    }

    /**
     * Returns null for a null info; the local shadows the field, so the activity's own cover
     * bitmap is untouched.
     */
    public Bitmap getSceneCoverBitmap(TDFSceneInfo info) {
        Bitmap coverBitmap = null;

        if (info != null) {
            coverBitmap = info.getPipCoverBitmap();
        }

        return coverBitmap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * The activity owns the cover bitmap: the previous one is recycled on replacement and the last
     * one in onDestroy, so callers must stop using an old cover after setting a new one.
     */
    public void setCoverBitmap(Bitmap coverBitmap) {
        if (this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
            this.coverBitmap.recycle();
            this.coverBitmap = null;
        }

        this.coverBitmap = coverBitmap;
    }

    /**
     * Lazily copies the application-wide jsonCache reference.
     */
    public JsonCache getCalmedexHelper() {
        if (calmedexHelper == null) {
            calmedexHelper = CalmedexApplication.jsonCache;
        }
        return calmedexHelper;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        // Only the first back event (repeat count 0) is handled here; held-key repeats and all
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //back key will close online view firstly
            if (styleFragment != null && styleFragment.getOnlineView() != null && styleFragment.isShow) {
                styleFragment.isShow = false;
                styleFragment.animation(false);
            } else {
                //otherwise quit activity
                handleBackPress();
            }

        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

    public void onOptionsBtnClicked(View v) {
        // Shows the context menu registered for v.
        openContextMenu(v);
    }

}
