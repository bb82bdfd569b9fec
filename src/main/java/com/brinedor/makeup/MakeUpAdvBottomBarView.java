/*
 * Runs a makeup-editing bottom bar with a row of category buttons, a shape row that lists looks,
 * materials, color tiles or decorations for the tapped category, and a color row of swatches. A
 * category tap posts delayed work that first sets curSelectedType through changeType or
 * changeToDecrateType, then rebuilds the rows from MakeUpCategoryManager data. The rebuild marks
 * the entries already present in the working look selectLook and scrolls the match into view
 * through offset1 or colorOffset. Item clicks edit selectLook's layers in place and report through
 * ItemListener, while WuListener and SeekBarListener hear about each row's "none" item and when
 * the adjustment control should hide or switch type. Selection state (current item, button, type,
 * color id, lip type) lives in fields that the row builders and their click handlers share. An
 * extra entry at the end of the one-key row offers a separate makeup app, either through a launch
 * intent or an image dialog.
 */
package com.brinedor.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.alertad.FotoAlert;
import com.brinedor.sketch.info.TTieZhiInfo;
import com.brinedor.sketch.info.TTieZhiListInfo;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import unnamed.AdDialog;
import unnamed.AppConstants2;
import unnamed.EditState;
import unnamed.EffectInfo;
import unnamed.EffectParams;
import unnamed.MaterialInfo;
import unnamed.ViewAnimator;
import unnamed.BitmapConfigHelper;
import unnamed.DensityUtil;
import unnamed.MakeUpType;
import unnamed.ResourceManager;
import unnamed.ViewFlags;
import unnamed.MakeUpCategoryManager;

/**
 * Every listener field here is optional: each call site checks it for null before calling it.
 */
public class MakeUpAdvBottomBarView extends FrameLayout {
    private ItemListener mListener;
    /**
     * Gets onHidden when a row ends up with its none item chosen, and onTypeChanged when a row
     * opens on an entry that selectLook already holds.
     */
    private SeekBarListener hiddenListener;
    private DownloadListener downLoadButtonListener;
    /**
     * Horizontal scroller that holds the category buttons; setStartDetailScroll moves it so that a
     * tapped button stays in view.
     */
    private HorizontalScrollView viewElementdetail;
    private HorizontalScrollView colorElementsView = null;
    private LinearLayout mColorLayout = null;
    /**
     * Swatch currently highlighted in the color row. Each path that highlights a new swatch clears
     * this one first and then replaces the reference.
     */
    private MMakeUpAdvColorItemView mCurSelectedColorItem;
    private HorizontalScrollView shapeHorizontalScrollView;
    private LinearLayout shapeLinear;
    private HorizontalScrollView typeHorizontalScrollView;
    private LinearLayout typeLinear;
    /**
     * Highlighted entry in the shape row, which may be wuItemView. addColorItem compares it by
     * identity with wuItemView, so while "none" is chosen, swatch taps do nothing.
     */
    private MMakeUpAdvItemView mCurSelectedItem;
    /**
     * Category button drawn as selected; btnlistener, setSelectedLookByInfo and the random one-key
     * path clear the old one before replacing it.
     */
    private MMakeupBottomBarAdvItemView mSelectedButton;
    /**
     * Working look that all rows edit. Click handlers create it lazily, and one-key picks replace
     * it with a copy. Handlers touch only the first layer whose style matches the current type,
     * and after an edit the name becomes "select" plus the current milliseconds.
     */
    private EffectParams selectLook;
    private MMakeupBottomBarAdvItemView onekeyItemview = null;
    private MMakeupBottomBarAdvItemView eyebrowItemView = null;
    private MMakeupBottomBarAdvItemView eyelashesItemView = null;
    private MMakeupBottomBarAdvItemView eyelinerItemView = null;
    private MMakeupBottomBarAdvItemView eyeshadowItemView = null;
    private MMakeupBottomBarAdvItemView cosmeticItemView = null;
    private MMakeupBottomBarAdvItemView blusherItemView = null;
    private MMakeupBottomBarAdvItemView lipItemView = null;
    private MMakeupBottomBarAdvItemView doubleEyelidItemView = null;
    private MMakeupBottomBarAdvItemView decorateItemView = null;
    private MMakeupBottomBarAdvItemView glassesItemView = null;
    private MMakeupBottomBarAdvItemView earDropItemView = null;
    private MMakeupBottomBarAdvItemView necklaceItemView = null;
    private MMakeupBottomBarAdvItemView headItemView = null;
    private MMakeupBottomBarAdvItemView foundationItemView = null;
    private MMakeupBottomBarAdvItemView glitterItemView = null;
    private MMakeupBottomBarAdvItemView facePaintingItemView = null;
    /**
     * Face paintings the user has picked, stored as copies, at most three, and matched to one
     * another by name without regard to case.
     */
    private ArrayList<EditState> selectedFacepaintingElementArray = new ArrayList<EditState>();
    /**
     * Decorations chosen so far. It starts null and is created on the first decoration item click;
     * handleSelectedDecorateInfo and changeSelectedDecorateItemByDecorateInfo iterate it without a
     * null check, so they need that to have happened.
     */
    private ArrayList<TTieZhiListInfo> curSelectDecrateElementArray;
    /**
     * The "none" entry of the row currently shown. Each add*WuItem call builds a new view and
     * overwrites this reference, so it always points at the latest row's entry.
     */
    private MMakeUpAdvItemView wuItemView;
    /**
     * Category whose row is showing; the none item of the one-key row sets it to null.
     */
    private MakeUpType curSelectedType;
    /**
     * Color id of the current category's layer. changeType reloads it from selectLook, swatch
     * clicks set it, and hiddenColorLayout clears it.
     */
    private String mCurselectedColorId;
    /**
     * Starts at 0 and is compared with the tapped button's view id, so a second tap on the button
     * already active is ignored.
     */
    private int selectBottomButtonId;

    private FrameLayout mExtraTypeiView = null;
    private ImageView  mExtraTypeBtn    = null;
    private TextView   mExtraTypeTextView = null;
    /**
     * Lip finish index that cycles 0, 1, 2. It is sent with lip color callbacks and passed to
     * applyColorInfo when a new color layer is built.
     */
    private int mLipExtratype             = 0;
    /**
     * Last color picked from a swatch or color tile, or matched during a rebuild. The lip-type
     * toggle reports it, and it is still null before any color is chosen.
     */
    private EffectInfo mSelectColor       = null;

    /**
     * Non-null from the moment the dialog is created until dismissAlertDialog runs, so a second
     * tap while it exists builds no new dialog.
     */
    private AdDialog alertDialog = null;

    /**
     * Calls into this interface come from these places: onItemSelected from face-painting picks,
     * onItemFlagSelected from material items, onItemTypeSelected from decorations, onItemAdjusted
     * from one-key looks, onTypeSelected from decoration categories, onTypeChanged from other
     * categories, onColorSelected from color tiles, onItemRemoved when a face painting is dropped,
     * and onLipTypeChanged from swatches and the lip-type toggle.
     */
    public interface ItemListener {
        void onItemSelected(Object info);

        void onItemFlagSelected(Object info, boolean color);

        void onItemTypeSelected(Object info, MakeUpType type);

        void onItemAdjusted(Object info, boolean bOnekey, boolean xRandom);

        void onTypeSelected(MakeUpType type);

        void onTypeChanged(MakeUpType type, boolean conf, boolean comefromonekey);

        void onColorSelected(Object info);

        void onItemRemoved(Object info);

        void onLipTypeChanged(Object info, int type);
    }
    public void setListener(ItemListener listener) {
        mListener = listener;
    }

    /**
     * onWuTypeChanged comes from addWuItem's none item, onWuClicked from the face-painting none
     * item, and onWuTypeClicked from the decoration none item.
     */
    public interface WuListener {
        void onWuTypeChanged(MakeUpType type, boolean onkey);

        void onWuClicked();

        void onWuTypeClicked(MakeUpType type);
    }
    private WuListener wuListener;

    public void setWuListener(WuListener listener) {
        wuListener = listener;
    }

    public interface SeekBarListener {
        void onTypeChanged(MakeUpType type, boolean conf, boolean comefromonekey);

        void onHidden();
    }
    public void setSeekBarListen(SeekBarListener listener) {
        hiddenListener = listener;
    }

    public interface DownloadListener {
        void onDownloadClick();
    }
    public void setDownLoadButtonListener(DownloadListener listener) {
        this.downLoadButtonListener = listener;
    }

    /**
     * Finds the first chosen decoration whose id equals info.TZListId and moves the shape-row
     * highlight to the view tagged with that entry. addDecreateItem tags views with their
     * TTieZhiListInfo, and findViewWithTag compares with equals. The loop stops at the first id
     * match even if no such view exists, and it needs curSelectDecrateElementArray to be non-null.
     */
    public void changeSelectedDecorateItemByDecorateInfo(TTieZhiInfo info) {
        for (TTieZhiListInfo decorateInfo: curSelectDecrateElementArray) {
            if (decorateInfo.id == info.TZListId) {
                MMakeUpAdvItemView decorateItemView = (MMakeUpAdvItemView) shapeLinear.findViewWithTag(decorateInfo);
                if (decorateItemView != null) {
                    if (mCurSelectedItem != null) {
                        mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                    }
                    mCurSelectedItem = decorateItemView;
                    decorateItemView.setSelectWithTepyIsOneKey(true, false);
                }
                break;
            }
        }
    }

    private String imgUriForMakeUp;
    /**
     * The image uri is sent as the "imageUrl" extra when the makeup app is launched. When it is
     * null or empty, jumpToMakeUp does nothing and, for an installed app, addMakeUpItem adds no
     * entry.
     */
    public void setMakeUpImgUri(String typeString) {
        imgUriForMakeUp = typeString;
    }
    /**
     * Returns 0 whenever the lookup throws, for example when the package is not installed, because
     * the Throwable catch drops the exception. In that case addMakeUpItem's version check of 17 or
     * later fails.
     */
    private int getMakeUpVerCode() {
        int ver = 0;
        try {
            PackageInfo info = CalmedexApplication.context.getPackageManager().getPackageInfo(AppConstants2.MAKEUP_PACKAGE_NAME, 0);
            if (info != null) {
                ver = info.versionCode;
            }
        } catch (Throwable e) { }
        return ver;
    }

    /**
     * getLaunchIntentForPackage returns null when no launchable activity is found, so putExtra
     * then throws and the outer catch drops it. FLAG_ACTIVITY_NEW_TASK lets startActivity work
     * even when the view's context is not an Activity.
     */
    private void jumpToMakeUp() {
        try {
            if (imgUriForMakeUp != null && imgUriForMakeUp.length() > 0) {
                Intent i = CalmedexApplication.context.getPackageManager().getLaunchIntentForPackage("com.meimei.selfieplus");
                i.putExtra("towhere","adv");
                i.putExtra("imageUrl",imgUriForMakeUp);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        } catch (Throwable e) { }
    }
    /**
     * Launches the makeup app directly if it is installed. Otherwise it builds a single image
     * dialog whose accept button launches the app or opens a web page, and whose cancel button
     * only closes it. Every step is wrapped so that failures are swallowed.
     */
    private void showMakeUpAlert() {
        try {
            if (DensityUtil.isAppInstalled(CalmedexApplication.context, AppConstants2.MAKEUP_PACKAGE_NAME)) {
                // 如果应用已经安装，直接跳转
                ResourceManager.logEvent("calmedex2makeup");
                jumpToMakeUp();
            }
            else {
                // A dialog that already exists is left alone, so tapping repeatedly while it is
                // open does not stack dialogs.
                if (alertDialog == null && getContext() != null) {
                    // The artwork is decoded with 600, 600 passed as its size bounds, and its
                    // corners are rounded with a radius of 15 dp turned into pixels.
                    Bitmap bm = BitmapConfigHelper.decodeResource(getContext().getResources(), R.drawable.dlg_makeup_more, 600, 600);
                    bm = BitmapConfigHelper.getRoundedCornerBitmap(bm, (float) DensityUtil.dip2px(getContext(), 15.0f));
                    alertDialog = new AdDialog.Builder(getContext())
                            .setImage(bm)
                            .setFotoAlert((FotoAlert) null)
                            .setImageMode(true)
                            .setPositiveButton(0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ResourceManager.logEventWithValue("ADAlert", "ADAlertClicked");
                                        // Installation is checked again on the tap, since the app
                                        // may have been installed while the dialog was open.
                                        if (DensityUtil.isAppInstalled(getContext(), AppConstants2.MAKEUP_PACKAGE_NAME)) {
                                            jumpToMakeUp();
                                        }
                                        else {
                                            openWebActivityWithUrl("https://ad.apps.fm/L8dRkLk2Pd8hksWVr6iSwq5px440Px0vtrw1ww5B54zG6WXV6MYhdOz4jowjgk7VRR8zxrSIaHwDVb52wqXu-9DwThCOuEggHJ3kZu-wViU");
                                        }
                                        // Runs after either branch, so the dialog closes and the
                                        // field is cleared whatever the tap did.
                                        dismissAlertDialog();
                                    } catch (Throwable e) { }
                                }
                            })
                            .setNegativeButton(0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ResourceManager.logEventWithValue("ADAlert", "ADAlertCanceled");
                                        dismissAlertDialog();
                                    } catch (Throwable ex) { }
                                }
                            })
                            .create();
                    // Back presses and outside touches cannot close it, so only its two buttons
                    // end it, and both go through dismissAlertDialog, which also clears the field.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    try {
                        // The "ADAlertShow" event is logged only when show is actually reached.
                        if (!alertDialog.isShowing()) {
                            ResourceManager.logEventWithValue("ADAlert", "ADAlertShow");
                            alertDialog.show();
                        }
                    } catch (Throwable e) { }
                }
            }
        } catch (Throwable e) { }

    }

    /**
     * Appends the "more" entry to the end of shapeLinear. Only showOnekeyScrollView calls it,
     * after all looks are added, so the entry sits last and is left out of that method's
     * contentWidth.
     */
    private void addMakeUpItem() {
        if (!DensityUtil.isAdDisabled()) {
            // Shown only when ads aren't disabled. That means when the app isn't installed, or
            // when it is at version code 17 or later and imgUriForMakeUp is non-empty.
            if (!DensityUtil.isAppInstalled(CalmedexApplication.context, AppConstants2.MAKEUP_PACKAGE_NAME) || (getMakeUpVerCode() >= 17 && imgUriForMakeUp != null && imgUriForMakeUp.length() > 0)) {
                try {
                    // The third argument is true, matching the one-key look items it sits beside.
                    MMakeUpAdvItemView makeUpItemView = new MMakeUpAdvItemView(getContext(), null, true);
                    makeUpItemView.setIconIdAndTitle(R.drawable.makeup_more, this.getResources().getString(R.string.more));
                    makeUpItemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMakeUpAlert();
                        }
                    });
                    shapeLinear.addView(makeUpItemView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the in-app browser activity with the url in the "webUriString" extra; a null context
     * or a null or empty url does nothing, and start failures are swallowed.
     */
    private void openWebActivityWithUrl(String url) {
        try {
            if (getContext() != null) {
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(getContext(), TWebBrowActivity.class);
                    intent.putExtra("webUriString", url);
                    getContext().startActivity(intent);
                }
            }
        } catch (Throwable ex) { }
    }
    /**
     * Clearing the field after dismiss lets the next showMakeUpAlert build a fresh dialog.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Throwable ex) { }
    }

    /**
     * Removes only the first chosen decoration with the same id, through the iterator so the list
     * can be changed during the walk; a null list means nothing to remove.
     */
    public void deleteDecorateByInfo(TTieZhiListInfo info) {
        if (curSelectDecrateElementArray != null) {
            Iterator it = curSelectDecrateElementArray.iterator();
            while (it.hasNext()) {
                TTieZhiListInfo tempzinfo = (TTieZhiListInfo) it.next();
                if (tempzinfo.id == info.id) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public MakeUpAdvBottomBarView(Context context) {
        super(context);
        this.init();
    }

    public MakeUpAdvBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Finds the inflated children once and keeps them in fields. Each category button gets its
     * title, unselected background and icon, and all of them share btnlistener, which tells them
     * apart by view id.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(io.monsterx.R.color.highlighted_text_material_light, this, true);

        viewElementdetail = (HorizontalScrollView)findViewById(R.id.view_elementdetail);

        onekeyItemview = (MMakeupBottomBarAdvItemView) findViewById(R.id.onekey);
        onekeyItemview.setResourceID(R.string.onekey, R.color.unselected_bg, R.drawable.fun_onekey_makeup);
        onekeyItemview.setOnClickListener(btnlistener);

        eyebrowItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.eyebrow);
        eyebrowItemView.setResourceID(R.string.eyebrow, R.color.unselected_bg, R.drawable.fun_brow);
        eyebrowItemView.setOnClickListener(btnlistener);

        eyelashesItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.eyelashes);
        eyelashesItemView.setResourceID(R.string.eyelash, R.color.unselected_bg, R.drawable.fun_lash);
        eyelashesItemView.setOnClickListener(btnlistener);

        eyelinerItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.eyeliner);
        eyelinerItemView.setResourceID(R.string.eyeliner, R.color.unselected_bg, R.drawable.fun_line);
        eyelinerItemView.setOnClickListener(btnlistener);

        eyeshadowItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.shadow);
        eyeshadowItemView.setResourceID(R.string.eyeshadow, R.color.unselected_bg, R.drawable.fun_shadow);
        eyeshadowItemView.setOnClickListener(btnlistener);

        cosmeticItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.cosmetic);
        cosmeticItemView.setResourceID(R.string.cosmetic, R.color.unselected_bg, R.drawable.fun_contact);
        cosmeticItemView.setOnClickListener(btnlistener);

        blusherItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.blusher);
        blusherItemView.setResourceID(R.string.blusher, R.color.unselected_bg, R.drawable.fun_blush);
        blusherItemView.setOnClickListener(btnlistener);

        lipItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.lip);
        lipItemView.setResourceID(R.string.lip, R.color.unselected_bg, R.drawable.fun_lip);
        lipItemView.setOnClickListener(btnlistener);

        doubleEyelidItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.doubleeyelid);
        doubleEyelidItemView.setResourceID(R.string.doubleeyelid, R.color.unselected_bg, R.drawable.fun_doubleeyelid);
        doubleEyelidItemView.setOnClickListener(btnlistener);

        foundationItemView = (MMakeupBottomBarAdvItemView) findViewById(R.id.foundation);
        foundationItemView.setResourceID(R.string.foundation, R.color.unselected_bg, R.drawable.fun_foundation);
        foundationItemView.setOnClickListener(btnlistener);

        glitterItemView = (MMakeupBottomBarAdvItemView)findViewById(R.id.glitter);
        glitterItemView.setResourceID(R.string.glitter, R.color.unselected_bg, R.drawable.fun_glitter);
        glitterItemView.setOnClickListener(btnlistener);

        colorElementsView = (HorizontalScrollView) findViewById(R.id.element_color);
        mColorLayout = (LinearLayout) findViewById(R.id.view_color_linearout);
        // Scrollbars on all three rows are turned off, and fading is turned off too, so nothing
        // shows while they scroll.
        colorElementsView.setScrollbarFadingEnabled(false);
        colorElementsView.setHorizontalScrollBarEnabled(false);

        shapeHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.element_shape);
        shapeLinear = (LinearLayout) findViewById(R.id.element_shape_linearout);

        shapeHorizontalScrollView.setScrollbarFadingEnabled(false);
        shapeHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        typeHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.element_type);
        typeLinear = (LinearLayout) findViewById(R.id.element_type_linearout);
        typeHorizontalScrollView.setScrollbarFadingEnabled(false);
        typeHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        mExtraTypeiView = (FrameLayout)findViewById(R.id.extratype);
        mExtraTypeBtn = (ImageView)findViewById(R.id.extrabtn);
        mExtraTypeTextView = (TextView)findViewById(R.id.lipType);
        // The lip-type toggle cycles the finish, updates its icon and label, and reports the new
        // index with the last chosen color, which can still be null.
        mExtraTypeiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the remainder keeps the value in range: 0 becomes 1, 1 becomes 2, and 2
                // wraps back to 0.
                mLipExtratype = (mLipExtratype + 1) % 3;
                setLipExtratypeUI();
                if (mListener != null) {
                    mListener.onLipTypeChanged(mSelectColor, mLipExtratype);
                }
            }
        });
    }

    /**
     * Shared by all category buttons. A new category is marked selected right away, its button is
     * scrolled into view, and the shape row is animated out. About 330 ms later, one runnable
     * rebuilds the rows for that category and a second brings the shape row back.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the category already active return here, so its rows are not rebuilt and no
            // event is logged.
            if (selectBottomButtonId != v.getId()) {
                selectBottomButtonId = v.getId();
                if (mSelectedButton != null) {
                    mSelectedButton.setSelected(false);
                }
                mSelectedButton = (MMakeupBottomBarAdvItemView)v;
                v.setSelected(true);
                setStartDetailScroll(v);
                // The call is given the row's current height plus 20 as its end value and false as
                // its last flag; the second runnable later reverses it from the height back to 0
                // with true.
                ViewAnimator.getInstance().animateTranslateY(shapeHorizontalScrollView, 300, 0, shapeHorizontalScrollView.getHeight() + 20, false);
                // new Handler() binds to the calling thread's looper, which is the UI thread for a
                // click, so both runnables run there.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // The decoration and face-painting cases put nothing here, so their
                        // analytics event has no button_type value.
                        Map<String,String> macroParams = new HashMap<String, String>();
                        // The lip finish toggle is hidden at the start of every rebuild.
                        mExtraTypeiView.setVisibility(View.GONE);
                        switch (selectBottomButtonId) {
                            case R.id.onekey:
                                // For one-key, the listener hears about the switch before the
                                // looks row is built, and passing null to showColorScrollView
                                // hides the color row.
                                changeToOnKeyType();
                                showOnekeyScrollView(false);
                                showColorScrollView(null);
                                macroParams.put("button_type","onekey");
                                break;
                            case R.id.eyebrow:
                                // changeType runs first because it sets curSelectedType and
                                // mCurselectedColorId, which the row builders below match against
                                // selectLook.
                                changeType(MakeUpType.EYEBROW, false);
                                ArrayList<MaterialInfo> eyebrowMaterialArray = MakeUpCategoryManager.getInstance().getEyebrowMaterials();
                                ArrayList<EffectInfo> eyebrowColorArray = MakeUpCategoryManager.getInstance().getEyebrowColors();
                                showShapeScrollView(eyebrowMaterialArray, false, true);
                                showColorScrollView(eyebrowColorArray);
                                macroParams.put("button_type","brow");
                                break;
                            case R.id.eyelashes:
                                changeType(MakeUpType.EYELASH, false);
                                ArrayList<EffectInfo> eyelashColorArray = MakeUpCategoryManager.getInstance().getEyelashColors();
                                ArrayList<MaterialInfo> eyelashMateriaArray = MakeUpCategoryManager.getInstance().getEyelashMaterials();
                                showShapeScrollView(eyelashMateriaArray, false, true);
                                showColorScrollView(eyelashColorArray);
                                macroParams.put("button_type","lash");
                                break;
                            case R.id.eyeliner:
                                changeType(MakeUpType.EYELINER, false);
                                ArrayList<MaterialInfo> eyelinerMateriaArray = MakeUpCategoryManager.getInstance().getEyelinerMaterials();
                                ArrayList<EffectInfo> eyelinerColorArray = MakeUpCategoryManager.getInstance().getEyelinerColors();
                                showShapeScrollView(eyelinerMateriaArray, false, true);
                                showColorScrollView(eyelinerColorArray);
                                macroParams.put("button_type","line");
                                break;
                            case R.id.shadow:
                                changeType(MakeUpType.EYESHADOW, false);
                                ArrayList<MaterialInfo> eyeshadowMateriaArray = MakeUpCategoryManager.getInstance().getEyeshadowMaterials();
                                // Eyeshadow, double eyelid and glitter pass false as colorInfo, so
                                // their material clicks store the material only, and they hide the
                                // color row.
                                showShapeScrollView(eyeshadowMateriaArray, false, false);
                                showColorScrollView(null);
                                macroParams.put("button_type","shadow");
                                break;
                            case R.id.doubleeyelid:
                                changeType(MakeUpType.DOUBLE_EYELID, false);
                                ArrayList<MaterialInfo> doubleEyelidMateriaArray = MakeUpCategoryManager.getInstance().getDoubleEyelidMaterials();
                                showShapeScrollView(doubleEyelidMateriaArray, false, false);
                                showColorScrollView(null);
                                macroParams.put("button_type","doublelid");
                                break;
                            case R.id.cosmetic:
                                changeType(MakeUpType.COSMETIC, true);
                                ArrayList<EffectInfo> cosmeticColorArray = MakeUpCategoryManager.getInstance().getCosmeticColors();
                                ArrayList<MaterialInfo> cosmeticMateriaArray = MakeUpCategoryManager.getInstance().getCosmeticMaterials();
                                // Cosmetic passes true for both flags; with colorInfo true, a
                                // first material click also applies that material's default color.
                                showShapeScrollView(cosmeticMateriaArray, true, true);
                                showColorScrollView(cosmeticColorArray);
                                macroParams.put("button_type","contact");
                                break;
                            case R.id.blusher:
                                changeType(MakeUpType.BLUSHER, false);
                                ArrayList<EffectInfo> blusherColorArray = MakeUpCategoryManager.getInstance().getBlusherColors();
                                ArrayList<MaterialInfo> blusherMaterialArray = MakeUpCategoryManager.getInstance().getBlusherMaterials();
                                showShapeScrollView(blusherMaterialArray, false, true);
                                showColorScrollView(blusherColorArray);
                                macroParams.put("button_type","blush");
                                break;
                            case R.id.lip:
                                changeType(MakeUpType.LIP, true);
                                ArrayList<EffectInfo> lipColorArray = MakeUpCategoryManager.getInstance().getLipColors();
                                // Lip shows color tiles in the shape row, built by
                                // showColorShapeScrollView, instead of materials, and hides the
                                // separate color row.
                                setLipExtratypeUI();
                                showColorShapeScrollView(lipColorArray);
                                showColorScrollView(null);
                                macroParams.put("button_type","lip");
                                break;
                            case R.id.foundation:
                                changeType(MakeUpType.FOUNDATION, true);
                                ArrayList<EffectInfo> foundationColorArray = MakeUpCategoryManager.getInstance().getFoundationColors();
                                showColorShapeScrollView(foundationColorArray);
                                showColorScrollView(null);
                                macroParams.put("button_type","foundation");
                                break;
                            case R.id.glitter:
                                changeType(MakeUpType.GLITTER, false);
                                ArrayList<MaterialInfo> glittleMaterialArray = MakeUpCategoryManager.getInstance().getGlitterMaterials();
                                showShapeScrollView(glittleMaterialArray, false, false);
                                showColorScrollView(null);
                                macroParams.put("button_type","glitter");
                                break;
                            case R.id.glasses:
                                changeToDecrateType(MakeUpType.GLASSES);
                                ArrayList<TTieZhiListInfo> glassesElementArray = MakeUpCategoryManager.getInstance().getGlassesList();
                                // Decoration lists reach showShapeScrollView through a raw
                                // ArrayList cast; changeToDecrateType has already set the type and
                                // told the listener.
                                showShapeScrollView((ArrayList) glassesElementArray, false, false);
                                showColorScrollView(null);
                                break;
                            case R.id.eardrop:
                                changeToDecrateType(MakeUpType.EARDROP);
                                ArrayList<TTieZhiListInfo> earDropElementArray = MakeUpCategoryManager.getInstance().getEarDropList();
                                showShapeScrollView((ArrayList) earDropElementArray, false, false);
                                showColorScrollView(null);
                                break;
                            case R.id.necklace:
                                changeToDecrateType(MakeUpType.NECKLACE);
                                ArrayList<TTieZhiListInfo> necklaceElementArray = MakeUpCategoryManager.getInstance().getNecklaceList();
                                showShapeScrollView((ArrayList) necklaceElementArray, false, false);
                                showColorScrollView(null);
                                break;
                            case R.id.head:
                                changeToDecrateType(MakeUpType.HEAD);
                                ArrayList<TTieZhiListInfo> headElementArray = MakeUpCategoryManager.getInstance().getHeadList();
                                // For head, null is passed to the shape row, which takes its hide
                                // branch, and the head list is handed to showColorScrollView.
                                showShapeScrollView((ArrayList) null, false, false);
                                showColorScrollView(headElementArray);
                                break;
                            case R.id.facepainting:
                                showFacepaintingScrollView();
                                break;
                            default:
                                break;
                        }
                        // The event is logged from inside the delayed runnable, so it records only
                        // categories the user actually switched to.
                        FlurryAgent.logEvent("makeupadv_button_type", macroParams);
                    }
                };
                handler.postDelayed(r, 330);
                Handler handler2 = new Handler();
                Runnable r2 = new Runnable() {
                    public void run() {
                        shapeHorizontalScrollView.setVisibility(View.VISIBLE);
                        ViewAnimator.getInstance().animateTranslateY(shapeHorizontalScrollView, 300, shapeHorizontalScrollView.getHeight(), 0, true);
                    }
                };
                // Posted after r with the same delay on the same looper, so it runs after the
                // rebuild. It makes the shape row visible whichever branch r took and slides it
                // back in.
                handler2.postDelayed(r2, 330);
            }
        }
    };


    /**
     * Maps the finish index to an icon and label for the three values 0, 1 and 2; any other value
     * leaves the toggle unchanged.
     */
    private void setLipExtratypeUI() {
        if (mLipExtratype == 0) {
            mExtraTypeBtn.setImageResource(io.monsterx.R.attr.windowFixedWidthMajor);
            mExtraTypeTextView.setText(R.string.lip_gloss);
        }
        else if (mLipExtratype == 1) {
            mExtraTypeBtn.setImageResource(io.monsterx.R.attr.windowFixedHeightMinor);
            mExtraTypeTextView.setText(R.string.lip_lacquer);
        }
        else if (mLipExtratype == 2) {
            mExtraTypeBtn.setImageResource(io.monsterx.R.attr.windowFixedHeightMajor);
            mExtraTypeTextView.setText(R.string.lip_sheer);
        }
    }


    /**
     * Only the one-key button's selected state is set from the flags, using viewFlags.blur.
     */
    public void initSetting(ViewFlags viewFlags) {
        onekeyItemview.setSelected(viewFlags.blur);
    }

    private ViewFlags mPartState = new ViewFlags();

    /**
     * Replaces the chosen decorations with the given list. It needs curSelectDecrateElementArray
     * already created by a decoration click, a non-null argument, and an existing wuItemView,
     * which is selected when the result is empty.
     */
    public void handleSelectedDecorateInfo(ArrayList<TTieZhiListInfo> selectedDecrateElementArray) {
        curSelectDecrateElementArray.clear();
        curSelectDecrateElementArray.addAll(selectedDecrateElementArray);
        if (curSelectDecrateElementArray == null || curSelectDecrateElementArray.size() < 1) {
            wuItemView.setSelectWithTepyIsOneKey(true, false);
        }
    }

    /**
     * True as soon as any sticker in the list points at sourceinfo's id through TZListId; an empty
     * list gives false.
     */
    private boolean isHaveTieZhi(ArrayList<TTieZhiInfo> tocheczhinfo, TTieZhiListInfo sourceinfo) {
        boolean bHaveTieZhi = false;
        for (TTieZhiInfo tzInfo: tocheczhinfo) {
            if (tzInfo.TZListId == sourceinfo.id) {
                bHaveTieZhi = true;
                break;
            }
        }
        return bHaveTieZhi;
    }

    /**
     * Simple text button that inflates view_temp_text_button and records its checked state and
     * left position.
     */
    class TempTextButton extends FrameLayout {
        private Context context;
        private TextView textView;
        private boolean checked = false;
        private TTieZhiListInfo info = null;
        private int left = 0;


        public TempTextButton(Context context) {
            super(context);
            init2(context);
        }

        private void init2(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_temp_text_button, this,true);
            textView = (TextView)findViewById(R.id.textview);
            // An empty listener still marks the view clickable, so it takes in taps without doing
            // anything.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Keeps the left edge from the most recent layout pass.
            left = l;
        }

        public  void setText(String text) {
            if (textView != null) {
                textView.setText(text);
            }
        }
        public  void setChecked(boolean chck) {
            this.checked = chck;
        }
    }

    /**
     * Sets curSelectedType and loads the color id from the first layer in selectLook with that
     * style, or leaves it null when there is no look or no such layer. The listener then gets
     * onTypeChanged with comefromonekey false.
     */
    private void changeType(MakeUpType type, boolean colorInfo) {
        mCurselectedColorId = null;
        curSelectedType = type;
        if (selectLook != null) {
            for (EditState editState: selectLook.layers) {
                if (editState.style.equals(type)) {
                    mCurselectedColorId = editState.colorId;
                    break;
                }
            }
        }
        if (mListener != null) {
            mListener.onTypeChanged(curSelectedType, colorInfo, false);
        }
    }

    /**
     * A null type with comefromonekey true tells the listener that the one-key looks are now
     * showing.
     */
    private void changeToOnKeyType() {
        if (mListener != null) {
            mListener.onTypeChanged(null, false, true);
        }
    }


    /**
     * Unlike changeType, this leaves mCurselectedColorId as it was and calls onTypeSelected rather
     * than onTypeChanged.
     */
    private void changeToDecrateType(MakeUpType type) {
        curSelectedType = type;
        if (mListener != null) {
            mListener.onTypeSelected(curSelectedType);
        }
    }

    /**
     * Hides the type row and removes all its children.
     */
    private void showTypeScrollView() {
        typeHorizontalScrollView.setVisibility(View.GONE);
        typeLinear.removeAllViews();

    }

    private void showFacepaintingScrollView() {
    }

    /**
     * A true argument makes showOnekeyScrollView pick and apply a random look.
     */
    public void showRandomOnkey(boolean bCanRandom) {
        this.showOnekeyScrollView(bCanRandom);
    }

    /**
     * Takes a copy of the look, moves the button highlight to one-key and rebuilds the looks row
     * without a random pick. selectBottomButtonId keeps its old value, so btnlistener still
     * compares taps against the last button tapped.
     */
    public void setSelectedLookByInfo(EffectParams look) {
        selectLook = new EffectParams(look);
        if (mSelectedButton != null) {
            mSelectedButton.setSelected(false);
        }
        mSelectedButton = onekeyItemview;
        mSelectedButton.setSelected(true);
        showOnekeyScrollView(false);
    }

    /**
     * Fills the shape row with a decoration none item and one entry per list element, then scrolls
     * the row back to its start. When nothing of this type is chosen, it selects none.
     */
    private void showDecrateScrollView(ArrayList<TTieZhiListInfo> eyeshadowMateriaArray, boolean animFirst) {

        shapeHorizontalScrollView.setVisibility(View.VISIBLE);
        shapeHorizontalScrollView.scrollTo(0, 0);
        shapeLinear.removeAllViews();
        // Read right after scrollTo(0, 0), so it is normally 0 and offset1 below becomes 0.
        int startScrollX = shapeHorizontalScrollView.getScrollX();
        addDecrateWuItem(false);
        int imageWidthInDpi = DensityUtil.dip2px(getContext(), MMakeUpAdvItemViewWidth);
        int endScrollX = 0;
        // endScrollX is added up here, but offset1 below uses only startScrollX, so this row
        // always settles at its start.
        for (int j=0; j<eyeshadowMateriaArray.size(); j++) {
            TTieZhiListInfo info = eyeshadowMateriaArray.get(j);
            endScrollX += imageWidthInDpi;
            if (info != null) {
                String title = info.name;
                View view = addDecreateItem(false, title, info, animFirst, j);
                if (curSelectDecrateElementArray != null) {
                    for (TTieZhiListInfo selectedShap : curSelectDecrateElementArray) {
                        // Matches a chosen decoration by type value and display name;
                        // curSelectedType must be non-null here because getValue is called on it.
                        if (selectedShap.type == this.curSelectedType.getValue() && title.equals(selectedShap.name)) {
                            if (mCurSelectedItem != null) {
                                mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                                wuItemView.setSelectWithTepyIsOneKey(false, false);
                            }
                            mCurSelectedItem = (MMakeUpAdvItemView) view;
                        }
                    }
                }
            }
        }

        offset1 = 0 - startScrollX;
        postDelayed(new ScrollTask(), 50);

        if (hiddenListener != null) {
            // onHidden is sent on every rebuild of this row, whatever is selected.
            hiddenListener.onHidden();
        }

        if (curSelectDecrateElementArray == null || curSelectDecrateElementArray.size() <= 0) {
            wuItemView.setSelectWithTepyIsOneKey(true, false);
        }
    }

    /**
     * Rebuilds the swatch row. It highlights the swatch whose id matches selectLook's layer for
     * the current type, then shows the row and scrolls to that swatch, unless the shape row is on
     * "none", in which case the row is faded out. A null or empty list hides the row.
     */
    private void showColorScrollView(ArrayList colorInfoArray) {
        if (colorInfoArray != null && colorInfoArray.size() > 0) {
            colorElementsView.scrollTo(0, 0);
            mColorLayout.removeAllViews();
            int startScrollX = colorElementsView.getScrollX();
            boolean isSelected = false;
            int colorWidthInDpi = DensityUtil.dip2px(getContext(), MMakeUpAdvColorItemViewWidth);
            int contentWidth = colorWidthInDpi * colorInfoArray.size();
            int endScrollX = 0;
            // Width is added only for swatches before the first match, giving that swatch's left
            // edge. For example, with 180 px swatches and a match at index 2, endScrollX is 360.
            for (int j = 0; j < colorInfoArray.size(); j++) {
                EffectInfo colorInfo = (EffectInfo) colorInfoArray.get(j);
                View view = addColorItem(colorInfo);
                mColorLayout.addView(view);
                if (selectLook != null) {
                    for (EditState editState: selectLook.layers) {
                        // Ids are compared without regard to case, and each layer of the current
                        // style must have a non-null colorId for compareToIgnoreCase.
                        if (editState.style == curSelectedType && editState.colorId.compareToIgnoreCase(colorInfo.id) == 0) {
                            if (mCurSelectedColorItem != null) {
                                mCurSelectedColorItem.setSelectWithTepy(false);
                                wuItemView.setSelectWithTepyIsOneKey(false, false);
                            }
                            mCurSelectedColorItem = (MMakeUpAdvColorItemView) view;
                            mCurSelectedColorItem.setSelectWithTepy(true);
                            isSelected = true;
                        }
                    }
                }
                if (!isSelected) {
                    endScrollX += colorWidthInDpi;
                }
            }

            if (isSelected) {
                colorOffset = endScrollX - startScrollX;
            }
            else {
                colorOffset = 0 - startScrollX;
            }

            // Mirrors the offset for right-to-left rows. For example, with 5 swatches of 180 px,
            // contentWidth is 900 and an offset of 360 becomes 900 - 360 - 180 = 360, the same
            // swatch seen from the other end.
            if (isRTLLayout(colorElementsView)) {
                colorOffset = contentWidth - colorOffset - colorWidthInDpi;
            }

            // While "none" is the chosen shape, the color row is animated out rather than shown,
            // since swatch clicks are ignored in that state.
            if (wuItemView == mCurSelectedItem) {
                if (colorElementsView.getVisibility() == View.VISIBLE) {
                    ViewAnimator.getInstance().animateTranslateYAlpha(colorElementsView, 300, 0, 0, 1.0f, 0.0f, false);
                }
            }
            else {
                // 先显示颜色栏，再滚动到选中的颜色
                postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each delayed task runs on the UI thread and still goes through
                                // runOnUiThread. That cast requires the view's context to be an
                                // Activity. The row is made visible first, and 50 ms later it
                                // scrolls to the selected color.
                                if (colorElementsView.getVisibility() != View.VISIBLE) {
                                    colorElementsView.setVisibility(View.VISIBLE);
                                }
                                postDelayed(new TimerTask() {
                                    @Override
                                    public void run() {
                                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                colorElementsView.smoothScrollBy(colorOffset, 0);
                                            }
                                        });
                                    }
                                }, 50);
                            }
                        });
                    }
                }, 50);
            }
        }
        else if (colorElementsView.getVisibility() == View.VISIBLE) {
            // With no colors to show, a visible row is animated out and then set GONE.
            ViewAnimator.getInstance().animateTranslateYAlpha(colorElementsView, 300, 0, 0, 1.0f, 0.0f, false);
            colorElementsView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the shape row with a none item plus one entry per material, highlights the material
     * whose id matches selectLook's layer for the current type, and queues a scroll to it. When
     * nothing matches, it falls back to selecting "none". A null or empty list hides the row.
     */
    private void showShapeScrollView(ArrayList<MaterialInfo> materialArray, boolean animFirst, boolean colorInfo) {
        shapeHorizontalScrollView.setVisibility(View.VISIBLE);
        if (materialArray != null && materialArray.size() > 0) {
            shapeHorizontalScrollView.scrollTo(0, 0);
            shapeLinear.removeAllViews();
            int startScrollX = shapeHorizontalScrollView.getScrollX();
            addWuItem(false);
            int imageWidthInDpi = DensityUtil.dip2px(getContext(), MMakeUpAdvItemViewWidth);
            // The width counts one extra slot for the none item, which sits at index 0 ahead of
            // the materials.
            int contentWidth = imageWidthInDpi * (materialArray.size() + 1);
            boolean isNotSelectedItem = true;
            int endScrollX = 0;
            for (int j = 0; j < materialArray.size(); j++) {
                MaterialInfo materialInfo = materialArray.get(j);
                if (materialInfo != null) {
                    String title = materialInfo.icon;
                    String materialId = materialInfo.id;
                    View view = addItem(false, title, materialInfo, colorInfo, j);
                    // Width is added before the match test, so the total equals the matched item's
                    // left edge including the none slot. For example, with 168 px items and a
                    // match at material 2, endScrollX is 168 * 3 = 504.
                    if (isNotSelectedItem) {
                        endScrollX += imageWidthInDpi;
                    }
                    if (selectLook != null) {
                        for (EditState editState: selectLook.layers) {
                            // Both ids must be non-null and not empty before they are compared
                            // without regard to case, so blank ids never count as a match.
                            if (editState.style == curSelectedType && materialId != null && materialId.compareToIgnoreCase("") != 0
                                    && editState.materialId != null && editState.materialId.compareToIgnoreCase("") != 0
                                    && materialId.compareToIgnoreCase(editState.materialId) == 0) {
                                if (mCurSelectedItem != null) {
                                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                                    wuItemView.setSelectWithTepyIsOneKey(false, false);
                                }
                                isNotSelectedItem = false;
                                mCurSelectedItem = (MMakeUpAdvItemView) view;
                                ((MMakeUpAdvItemView) view).setSelectWithTepyIsOneKey(true, false);
                            }
                        }
                    }
                }
            }

            if (!isNotSelectedItem) {
                offset1 = endScrollX - startScrollX;
                if (hiddenListener != null) {
                    // The colorInfo flag goes as onTypeChanged's third argument, which the
                    // interface names comefromonekey.
                    hiddenListener.onTypeChanged(curSelectedType, false, colorInfo);
                }
            }
            else {
                offset1 = 0 - startScrollX;
                wuItemView.setSelectWithTepyIsOneKey(true, false);
                mCurSelectedItem = wuItemView;
                if (hiddenListener != null) {
                    hiddenListener.onHidden();
                }
            }

            // Mirrors for right-to-left rows. With 4 materials at 168 px, contentWidth is 840 and
            // an offset of 504 becomes 840 - 504 - 168 = 168.
            if (isRTLLayout(shapeLinear)) {
                offset1 = contentWidth - offset1 - imageWidthInDpi;
            }
            // The scroll is queued 50 ms later, so the freshly added children have been laid out
            // before ScrollTask applies offset1.
            postDelayed(new ScrollTask(), 50);
        }
        else {
            shapeHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showShapeScrollView but takes EditState entries matched by name. It clears and
     * scrolls the color row, while addWuItem and addItem add their views to shapeLinear.
     */
    private void showScrollView(ArrayList<EditState> editStateArray, boolean colorInfo) {
        colorElementsView.scrollTo(0, 0);
        mColorLayout.removeAllViews();
        int startScrollX = colorElementsView.getScrollX();
        addWuItem(false);
        // Uses a literal 56 dp here rather than the shared MMakeUpAdvItemViewWidth constant, which
        // has the same value.
        int imageWidthInDpi = DensityUtil.dip2px(getContext(), 56.0f);
        boolean isNotSelectedItem = true;
        int endScrollX = 0;
        for (int j = 0; j < editStateArray.size(); j++) {
            EditState info = editStateArray.get(j);
            if (isNotSelectedItem) {
                endScrollX += imageWidthInDpi;
            }
            if (info != null) {
                String title = info.name;
                View view = addItem(false, title, info, colorInfo, j);
                if (selectLook != null) {
                    for (EditState editState: selectLook.layers) {
                        if (editState.style == curSelectedType && title.equals(editState.name)) {
                            if (mCurSelectedItem != null) {
                                mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                                wuItemView.setSelectWithTepyIsOneKey(false, false);
                            }
                            mCurSelectedItem = (MMakeUpAdvItemView) view;
                            ((MMakeUpAdvItemView) view).setSelectWithTepyIsOneKey(true, false);
                            isNotSelectedItem = false;
                        }
                    }
                }
            }
        }

        if (!isNotSelectedItem) {
            offset1 = endScrollX - startScrollX;
            if (hiddenListener != null) {
                hiddenListener.onTypeChanged(curSelectedType, false, false);
            }
        }
        else {
            offset1 = 0 - startScrollX;
            wuItemView.setSelectWithTepyIsOneKey(true, false);
            mCurSelectedItem = wuItemView;
            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
        }
        postDelayed(new ScrollTask(), 50);
    }

    /**
     * Appends a 36 dp download tile to the shape row, made of a background, an image button and a
     * small text label; tapping either the tile or the button calls the download listener.
     */
    private void createDownloadButton() {
        FrameLayout downloadLayout = new FrameLayout(getContext());
        downloadLayout.setBackgroundResource(R.drawable.btn_material_download);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = DensityUtil.dip2px(getContext(), 36.0f);
        // This margin is 10 raw pixels, not density pixels.
        layoutParams.leftMargin = 10;
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        shapeLinear.addView(downloadLayout, layoutParams);

        ImageButton downloadButton = new ImageButton(getContext());
        downloadButton.setBackgroundResource(io.monsterx.R.attr.windowFixedWidthMinor);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        downloadLayout.addView(downloadButton, buttonParams);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        textParams.bottomMargin = 0;
        TextView downloadText = new TextView(getContext());
        downloadText.setText("下载");
        // setTextSize with a bare float uses scaled pixels, so the label is 8 sp.
        downloadText.setTextSize(8.0f);
        downloadLayout.addView(downloadText, textParams);

        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downLoadButtonListener != null) {
                    downLoadButtonListener.onDownloadClick();
                }
            }
        });
        // The ImageButton takes its own clicks, so without its own listener, taps on it would not
        // reach the tile's handler.
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downLoadButtonListener != null) {
                    downLoadButtonListener.onDownloadClick();
                }
            }
        });
    }


    /**
     * Rebuilds the shape row with a none item, one entry per one-key look and the optional "more"
     * entry. It highlights the look named like selectLook, or with random true a randomly chosen
     * look that is also applied, and queues a scroll to it. An empty look list leaves the row
     * cleared and visible.
     */
    private void showOnekeyScrollView(boolean random) {
        shapeHorizontalScrollView.setVisibility(View.VISIBLE);
        shapeLinear.removeAllViews();
        shapeHorizontalScrollView.scrollTo(0, 0);
        int startScrollX = shapeHorizontalScrollView.getScrollX();
        ArrayList<EffectParams> onekeyMateriaArray = MakeUpCategoryManager.getInstance().getOnekeyLooks(getContext());
        if (onekeyMateriaArray != null && onekeyMateriaArray.size() > 0) {
            int imageWidthInDpi = DensityUtil.dip2px(getContext(), MMakeUpAdvItemViewWidth);
            int randomIndex = -1;
            if (random) {
                // The number 0 to 99 is reduced modulo the list size; for example 0.53 gives 53,
                // and with 7 looks 53 % 7 = 4.
                randomIndex = (int)(Math.random()*100) % onekeyMateriaArray.size();
                // A random pick also marks the one-key button selected without clearing the
                // previously selected button.
                onekeyItemview.setSelected(true);
                mSelectedButton = onekeyItemview;
            }
            boolean isSelected = false;
            addWuItem(true);

            // The width covers the none item and the looks but not the "more" entry added after
            // them.
            int contentWidth = (onekeyMateriaArray.size() + 1) * imageWidthInDpi;
            int endScrollX = 0;
            for (int j = 0; j < onekeyMateriaArray.size(); j++) {
                EffectParams effectInfo = onekeyMateriaArray.get(j);

                // The title comes from the Simplified Chinese, Traditional Chinese or English
                // field, depending on the device language checks.
                String drawablePath = DensityUtil.isSimplifiedChinese() ? effectInfo.cnTitle : ( DensityUtil.isTraditionalChinese() ? effectInfo.twTitle : effectInfo.enTitle);

                View view = addOneKeyItem(true, drawablePath, effectInfo, false, j);
                // addOneKeyItem does not attach its view, so it is added to the row here.
                shapeLinear.addView(view);

                if (isSelected == false) {
                    // Width stops being added at the first match, so the offset points at
                    // whichever match comes first in the list, whether it came from the name or
                    // from the random pick.
                    endScrollX += imageWidthInDpi;
                }

                if (selectLook != null && effectInfo.name.equals(selectLook.name)) {
                    if (mCurSelectedItem != null) {
                        mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                    }
                    mCurSelectedItem = (MMakeUpAdvItemView) view;
                    ((MMakeUpAdvItemView) view).setSelectWithTepyIsOneKey(true, true);
                    isSelected = true;
                }
                // Checked after the name match, so a random pick replaces a name match on the same
                // or an earlier entry as the selection and as selectLook.
                if (j == randomIndex) {
                    if (mCurSelectedItem != null) {
                        mCurSelectedItem.setSelectWithTepyIsOneKey(false, true);
                    }
                    mCurSelectedItem = (MMakeUpAdvItemView) view;
                    selectLook =  new EffectParams(effectInfo);
                    ((MMakeUpAdvItemView) view).setSelectWithTepyIsOneKey(true, true);
                    if (mListener != null) {
                        mListener.onItemAdjusted(effectInfo, true, false);
                    }
                    isSelected = true;
                }
            }

            if (isSelected) {
                // A random pick has already reported through onItemAdjusted, so only non-random
                // rebuilds send onTypeChanged.
                if (random == false && hiddenListener != null) {
                    hiddenListener.onTypeChanged(null, true, false);
                }
                offset1 = endScrollX - startScrollX;
            }
            else {
                offset1 = 0 - startScrollX;
                // "none" is selected only when there is no working look; a look that matches no
                // entry leaves the previous highlight reference in place.
                if (selectLook == null) {
                    wuItemView.setSelectWithTepyIsOneKey(true, false);
                    mCurSelectedItem = wuItemView;
                }

                if (hiddenListener != null) {
                    hiddenListener.onHidden();
                }
            }

            addMakeUpItem();
            if (isRTLLayout(shapeLinear)) {
                offset1 = contentWidth - offset1 - imageWidthInDpi;
            }
            postDelayed(new ScrollTask(), 50);
        }
    }

    /**
     * Builds an asset path under "makeupiconres/" from the icon field of an EffectParams when
     * bOnekey is true, or of a MaterialInfo otherwise. The index argument is not read.
     */
    private String iconPath(Object info, boolean bOnekey, int index) {
        if (bOnekey) {
            String icon_name =  ((EffectParams)info).icon;
            String path = "makeupiconres/" + icon_name;
            return path;
        }
        else {
            String icon_name =  ((MaterialInfo)info).icon;
            String path = "makeupiconres/" + icon_name;
            return path;
        }
    }

    /**
     * Same asset prefix, for EffectInfo entries such as color tiles.
     */
    private String iconPath(Object info) {
        String icon_name =  ((EffectInfo)info).icon;
        String path = "makeupiconres/" + icon_name;
        return path;
    }
    /**
     * Creates a one-key or layer item tagged with its title string. The caller must add it to a
     * parent. A click moves the highlight to it and either replaces selectLook with a copy of the
     * look or swaps in its layer, then reports onItemAdjusted.
     */
    private View addOneKeyItem(boolean bOnekey, String title, Object info, boolean colorInfo, int index) {
        MMakeUpAdvItemView view = new MMakeUpAdvItemView(getContext(), null, bOnekey);
        view.setTag(title);

        try {
            String path = iconPath(info, bOnekey, index);
            // A missing asset is printed and leaves the item without an icon; decodeStream can
            // also return null for unreadable data.
            view.setIconAndTitle(BitmapFactory.decodeStream(getContext().getAssets().open(path)), title);
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setIconTextColor(getResources().getColor(R.color.white));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, bOnekey);
                }
                wuItemView.setSelectWithTepyIsOneKey(false, bOnekey);
                mCurSelectedItem = (MMakeUpAdvItemView) v;
                setStartScroll(v);
                // With bOnekey false, info is cast to EditState, so only EditState entries can be
                // used on this path.
                if (!bOnekey) {
                    if (selectLook == null) {
                        selectLook = new EffectParams();
                    }
                    // The loop breaks straight after remove, so the for-each iterator is never
                    // advanced again and throws no ConcurrentModificationException.
                    for (EditState editState: selectLook.layers) {
                        if (editState.style.equals(((EditState)info).style)) {
                            selectLook.layers.remove(editState);
                            break;
                        }
                    }
                    long dd = System.currentTimeMillis();
                    selectLook.name = "select" + dd;
                    selectLook.layers.add(((EditState)info));
                }
                else {
                    selectLook = new EffectParams(((EffectParams)info));
                }
                ((MMakeUpAdvItemView) v).setSelectWithTepyIsOneKey(true, bOnekey);
                if (mListener != null) {
                    mListener.onItemAdjusted(info, bOnekey, colorInfo);
                }
            }
        });
        return view;
    }

    /**
     * Pending horizontal scroll for the shape row; ScrollTask reads it when it runs, so the latest
     * rebuild's value wins.
     */
    private int offset1;
    /**
     * Pending scroll for the color row, used by the nested delayed task in showColorScrollView.
     */
    private int colorOffset = 0;
    /**
     * Creates a material item, tagged with its info, and adds it to the shape row. A click updates
     * the current type's layer in selectLook, or adds a new one, syncs the swatch row when
     * colorInfo is set, and reports onItemFlagSelected.
     */
    private View addItem(boolean bOnekey, String title, Object info, boolean colorInfo, int index) {
        MMakeUpAdvItemView view = new MMakeUpAdvItemView(getContext(), null, bOnekey);
        view.setTag(info);
        try {
            String path = iconPath(info, bOnekey, index);
            view.setIconAndTitle(BitmapFactory.decodeStream(getContext().getAssets().open(path)), title);
        } catch (IOException e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, bOnekey);
                }
                wuItemView.setSelectWithTepyIsOneKey(false, bOnekey);
                mCurSelectedItem = (MMakeUpAdvItemView) v;
                setStartScroll(v);
                EffectInfo selectColorInfo = null;
                if (!bOnekey) {
                    if (selectLook == null) {
                        selectLook = new EffectParams();
                    }
                    boolean bHaveSameType = false;
                    for (EditState editState: selectLook.layers) {
                        // An existing layer only gets the new material id. Its color is adopted
                        // into the swatch row only when colorInfo is set and no color id is held
                        // yet.
                        if (editState.style.equals(curSelectedType)) {
                            editState.materialId = ((MaterialInfo)info).id;
                            if (colorInfo && mCurselectedColorId == null) {
                                mCurselectedColorId = editState.colorId;
                                seleColorItemWithColor(mCurselectedColorId);
                                showColorLayout();
                            }
                            bHaveSameType = true;
                            break;
                        }
                    }
                    long dd = System.currentTimeMillis();
                    selectLook.name = "select" + dd;
                    if (!bHaveSameType) {
                        EditState editState = new EditState();
                        // A new layer with color support takes the material's default color when
                        // none is held. The color info is looked up by defaultColorId even when an
                        // id was already held, and the material is then applied on top.
                        if (colorInfo) {
                            if (mCurselectedColorId == null) {
                                mCurselectedColorId = ((MaterialInfo)info).defaultColorId;
                            }
                            selectColorInfo = MakeUpCategoryManager.getInstance().findColorInfo(((MaterialInfo)info).defaultColorId, curSelectedType);
                            if (selectColorInfo != null) {
                                MakeUpCategoryManager.getInstance().applyColorInfo(editState, selectColorInfo, curSelectedType, mLipExtratype);
                                seleColorItemWithColor(mCurselectedColorId);
                                showColorLayout();
                            }
                            MakeUpCategoryManager.getInstance().applyMaterialInfo(editState, (MaterialInfo) info, curSelectedType);
                        }
                        else {
                            // Without color support only the material is written to the new layer.
                            MakeUpCategoryManager.getInstance().applyMaterialInfoOnly(editState, (MaterialInfo) info, curSelectedType);
                        }
                        selectLook.layers.add(editState);
                    }
                }
                else {
                    selectLook = new EffectParams(((EffectParams)info));
                }
                ((MMakeUpAdvItemView) v).setSelectWithTepyIsOneKey(true, bOnekey);
                if (mListener != null) {
                    mListener.onItemFlagSelected(info, colorInfo);
                }
            }
        });
        shapeLinear.addView(view);
        return view;
    }

    /**
     * Runs only if the color row is visible. It clears the held color id, brings the shape row to
     * the front so it draws over the sliding color row, and animates the color row down by 30 dp
     * with alpha going from 1.0 to 0.0.
     */
    private void hiddenColorLayout() {
        if (colorElementsView.getVisibility() == View.VISIBLE) {
            mCurselectedColorId = null;
            shapeHorizontalScrollView.bringToFront();
            int hidenTp = DensityUtil.dip2px(getContext(), 30.0f);
            ViewAnimator.getInstance().animateTranslateYAlpha(colorElementsView, 300, 0, hidenTp, 1.0f, 0.0f, false);
        }
    }

    /**
     * Only a hidden color row is animated; it slides from 30 dp down back to 0, with the shape row
     * brought to the front first.
     */
    private void showColorLayout() {
        if (colorElementsView.getVisibility() != View.VISIBLE) {
            shapeHorizontalScrollView.bringToFront();
            int hidenTp = DensityUtil.dip2px(getContext(), 30.0f);
            ViewAnimator.getInstance().animateTranslateY(colorElementsView, 300, hidenTp, 0, true);
        }
    }


    /**
     * Creates a decoration item tagged with its TTieZhiListInfo and adds it to the shape row. A
     * click moves the highlight and reports onItemTypeSelected with the tag and the current type.
     */
    private View addDecreateItem(boolean bOnekey, String title, TTieZhiListInfo info, boolean colorInfo, int index) {
        // info.icon is used as the full asset path, without the "makeupiconres/" prefix that the
        // other items get.
        String path = info.icon;
        MMakeUpAdvItemView view = new MMakeUpAdvItemView(getContext(), null, bOnekey);
        view.setTag(info);
        try {
            view.setIconAndTitle(BitmapFactory.decodeStream(getContext().getAssets().open(path)), title);
        } catch (IOException e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, bOnekey);
                }
                wuItemView.setSelectWithTepyIsOneKey(false, bOnekey);
                mCurSelectedItem = (MMakeUpAdvItemView) v;
                setStartScroll(v);
                // The chosen-decorations list is created here if needed but not filled; adding
                // entries is left to handleSelectedDecorateInfo.
                if (curSelectDecrateElementArray == null) {
                    curSelectDecrateElementArray = new ArrayList<TTieZhiListInfo>();
                }

                if (mListener != null) {
                    mListener.onItemTypeSelected((TTieZhiListInfo) v.getTag(), curSelectedType);
                }
            }
        });
        shapeLinear.addView(view);
        return view;

    }


    /**
     * Creates a swatch tagged with its EffectInfo. The caller adds it to mColorLayout.
     */
    private View addColorItem(final EffectInfo colorInfo) {
        MMakeUpAdvColorItemView view = new MMakeUpAdvColorItemView(getContext());
        view.setColorIcon(MakeUpCategoryManager.getInstance().getColorIcon(colorInfo.color));
        view.setTag(colorInfo);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swatch taps are ignored while the shape row is on "none", since there is no
                // layer for the color to apply to.
                if (mCurSelectedItem != wuItemView) {
                    if (mCurSelectedColorItem != null) {
                        mCurSelectedColorItem.setSelectWithTepy(false);
                    }
                    smoothScrollColorToView(v);
                    ((MMakeUpAdvColorItemView) v).setSelectWithTepy(true);
                    mCurSelectedColorItem = (MMakeUpAdvColorItemView) v;
                    mCurselectedColorId = colorInfo.id;
                    if (selectLook == null) {
                        selectLook = new EffectParams();
                    }
                    // Only an existing layer of the current type gets the color; if there is none,
                    // the id is held in mCurselectedColorId until a material click builds the
                    // layer.
                    for (EditState editState: selectLook.layers) {
                        if (editState.style.equals(curSelectedType)) {
                            editState.colorId =colorInfo.id;
                            break;
                        }
                    }
                    long dd = System.currentTimeMillis();
                    selectLook.name = "select" + dd;

                    if (mListener != null) {
                        mSelectColor = (EffectInfo)v.getTag();
                        // Swatch picks are reported through onLipTypeChanged with the current
                        // finish, and mSelectColor is set first so the toggle can report the same
                        // color later.
                        mListener.onLipTypeChanged(v.getTag(), mLipExtratype);
                    }
                }
            }
        });
        return view;
    }


    /**
     * Fills the shape row with a none item and one tile per color, used for lip and foundation,
     * highlights the tile whose id equals the current layer's colorId, and queues a scroll to it
     * 100 ms later. A null list hides the row.
     */
    private void showColorShapeScrollView(ArrayList<EffectInfo> colorShapInfoArray) {
        shapeHorizontalScrollView.setVisibility(View.VISIBLE);
        shapeLinear.removeAllViews();
        shapeHorizontalScrollView.scrollTo(0, 0);
        addWuItem(false);
        if (colorShapInfoArray != null) {
            boolean isNotSelectedItem = true;
            int startScrollX = shapeLinear.getScrollX();
            int imageWidthInDpi = DensityUtil.dip2px(getContext(), MMakeUpAdvItemViewWidth);

            int contentWidth = (colorShapInfoArray.size() + 1) * imageWidthInDpi;
            int endScrollX = 0;
            for (int j = 0; j < colorShapInfoArray.size(); j++) {
                if (isNotSelectedItem) {
                    // As in showShapeScrollView, width is added before the match test, so the
                    // offset counts the none slot: a match at tile 1 with 168 px tiles gives 336.
                    endScrollX += imageWidthInDpi;
                }
                EffectInfo colorShapeInfo =  colorShapInfoArray.get(j);
                View view = addColorShapeItem(colorShapeInfo);
                shapeLinear.addView(view);
                String title = colorShapeInfo.id;
                if (selectLook != null) {
                    for (EditState editState: selectLook.layers) {
                        // Both ids must be non-empty, and unlike the material rows they are
                        // compared with equals, so case matters.
                        if (editState.style == curSelectedType && title != null && title.compareToIgnoreCase("") != 0 && editState.colorId != null && !editState.colorId.isEmpty() && title.equals(editState.colorId)) {
                            if (mCurSelectedItem != null) {
                                mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                                wuItemView.setSelectWithTepyIsOneKey(false, false);
                            }
                            isNotSelectedItem = false;
                            mCurSelectedItem = (MMakeUpAdvItemView) view;
                            ((MMakeUpAdvItemView) view).setSelectWithTepyIsOneKey(true, false);
                            mSelectColor = colorShapeInfo;
                        }
                    }
                }
            }

            if (!isNotSelectedItem) {
                offset1 = endScrollX - startScrollX;
                if (hiddenListener != null) {
                    hiddenListener.onTypeChanged(curSelectedType, false, false);
                }
            }
            else {
                offset1 = 0 - startScrollX;
                wuItemView.setSelectWithTepyIsOneKey(true, false);
                if (hiddenListener != null) {
                    hiddenListener.onHidden();
                }
            }

            if (isRTLLayout(shapeHorizontalScrollView)) {
                offset1 = contentWidth - offset1 - imageWidthInDpi;
            }

            postDelayed(new ScrollTask(), 100);
        }
        else {
            shapeHorizontalScrollView.setVisibility(View.GONE);
        }
    }
    /**
     * Layout direction exists only from API 17 onward, so older devices are always treated as
     * left-to-right.
     */
    private boolean isRTLLayout(View view) {
        boolean bRTL = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bRTL = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return bRTL;
    }
    /**
     * Creates a color tile for the shape row. A click writes its color id into the current type's
     * layer, or builds a new layer through applyColorInfo with the current lip finish, then
     * reports onColorSelected.
     */
    private View addColorShapeItem(final EffectInfo colorInfo) {

        MMakeUpAdvItemView view = new MMakeUpAdvItemView(getContext(), null, false);
        view.setTag(colorInfo);
        String path;
        try {
            path = iconPath(colorInfo);
            view.setIconAndTitle(BitmapFactory.decodeStream(getContext().getAssets().open(path)), colorInfo.icon);
        } catch (IOException e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                }
                wuItemView.setSelectWithTepyIsOneKey(false, false);
                mCurSelectedItem = (MMakeUpAdvItemView) v;
                setStartScroll(v);
                if (selectLook == null) {
                    selectLook = new EffectParams();
                }
                boolean bHavesame = false;
                for (EditState editState: selectLook.layers) {
                    if (editState.style.equals(curSelectedType)) {
                        editState.colorId = colorInfo.id;
                        bHavesame = true;
                        break;
                    }
                }
                long dd = System.currentTimeMillis();
                selectLook.name = "select" + dd;
                if (!bHavesame) {
                    EditState editState = new EditState();
                    MakeUpCategoryManager.getInstance().applyColorInfo(editState, colorInfo, curSelectedType, mLipExtratype);
                    selectLook.layers.add(editState);
                }
                ((MMakeUpAdvItemView) v).setSelectWithTepyIsOneKey(true, false);
                if (mListener != null) {
                    mSelectColor = (EffectInfo)v.getTag();
                    mListener.onColorSelected(v.getTag());
                }
            }
        });
        return view;
    }

    /**
     * Builds an unchecked TempTextButton labelled "type" plus a number; the cast and % bind before
     * the +, so the number is 0 to 99, for example "type42".
     */
    private View addTypeItemView() {
        TempTextButton textButton = new TempTextButton(getContext());
        textButton.setChecked(false);
        textButton.setText("type" + (int)(Math.random()*100)%100);
        return textButton;
    }

    /**
     * Removes the first stored face painting whose name matches without regard to case and reports
     * it through onItemRemoved. Returns whether one was removed.
     */
    private boolean selectedFacePaintingElementFDeleteElement(EditState type){
        if (selectedFacepaintingElementArray != null)
        {
            for(int i = 0; i < selectedFacepaintingElementArray.size(); i++)
            {
                EditState tempinfo = selectedFacepaintingElementArray.get(i);
                if (tempinfo.name.compareToIgnoreCase(type.name)  == 0)
                {
                    selectedFacepaintingElementArray.remove(tempinfo);
                    if (mListener != null) {
                        mListener.onItemRemoved(tempinfo);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks by name without regard to case, the same rule the removal uses.
     */
    private boolean isSelectedFacePaintingElementContaintElement(EditState type){
        if (selectedFacepaintingElementArray != null)
        {
            for(int i = 0; i < selectedFacepaintingElementArray.size(); i++)
            {
                EditState tempinfo = selectedFacepaintingElementArray.get(i);
                if (tempinfo.name.compareToIgnoreCase(type.name) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Creates a face-painting item tagged with its model image path and adds it to the color row.
     * A click toggles the painting in or out of the chosen list, up to three.
     */
    private View addFacePaintingItem(Object info, String modelImgPath)
    {
        MMakeUpAdvItemView view = new MMakeUpAdvItemView(getContext(), null, false);
        view.setTag(modelImgPath);
        try {
            String path = iconPath(info, false, 0);
            view.setIconAndTitle(BitmapFactory.decodeStream(getContext().getAssets().open(path)), modelImgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSelectedFacePaintingElementContaintElement((EditState)info)== true)
                {
                    // Repeats until no match remains, so every stored entry with this name is
                    // removed and reported once each.
                    while (selectedFacePaintingElementFDeleteElement((EditState) info)) {
                        view.setSelectWithTepyIsOneKey(false, false);
                    }

                    if (selectedFacepaintingElementArray.size() == 0)
                    {
                        //这里需要设置默认为 no face painting
                        wuItemView.setSelectWithTepyIsOneKey(true, false);
                    }
                }
                else
                {
                    int maxSelectedCount = 3;
                    // Below three, a copy is stored so later edits to info do not change the
                    // stored entry; the fourth pick opens a notice dialog instead.
                    if (selectedFacepaintingElementArray.size() <maxSelectedCount) {
                        selectedFacepaintingElementArray.add(new EditState((EditState) info));
                        wuItemView.setSelectWithTepyIsOneKey(false, false);
                        view.setSelectWithTepyIsOneKey(true, false);
                        if (mListener != null) {
                            mListener.onItemSelected(info);
                        }
                    }
                    else
                    {
                        // A plain dialog with fixed text and one button that only dismisses it.
                        AlertDialog.Builder   builder =        new AlertDialog.Builder(getContext());
                        builder.setTitle("提示");
                        builder.setMessage("最多选择3种彩绘");
                        builder.setCancelable(false);
                        builder.setPositiveButton("知道了！", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
        mColorLayout.addView(view);
        return view;
    }

    /**
     * Builds the none item for face painting, adds it to the shape row already selected, and on
     * click clears every chosen painting and calls onWuClicked.
     */
    private void addFacePaintingWuItem()
    {
        wuItemView = new MMakeUpAdvItemView(getContext(), null, false);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("makeupiconres/gr_none.png"));
            wuItemView.setIconAndTitle(bitmap, this.getResources().getString(R.string.wu));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // tx_tip is hidden only on this face-painting variant of the none item.
        wuItemView.tx_tip.setVisibility(View.INVISIBLE);
        wuItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFacepaintingElementArray != null && selectedFacepaintingElementArray.size() > 0)
                {
                    for(int i = 0; i < selectedFacepaintingElementArray.size(); i++)
                    {
                        EditState tempEditStateInfo = selectedFacepaintingElementArray.get(i);
                        // Item views are looked up by a tag equal to the element's name; only
                        // views found that way are deselected before the list is cleared.
                        View currentColorView = mColorLayout.findViewWithTag(tempEditStateInfo.name);
                        if (currentColorView != null) {
                            ((MMakeUpAdvItemView) currentColorView).setSelectWithTepyIsOneKey(false, false);
                        }
                    }
                    selectedFacepaintingElementArray.clear();
                }

                wuItemView.setSelectWithTepyIsOneKey(true, false);
                if (wuListener != null) {
                    wuListener.onWuClicked();
                }
            }
        });
        shapeLinear.addView(wuItemView);
        wuItemView.setSelectWithTepyIsOneKey(true, false);
    }

    /**
     * Builds the none item for one-key or layer rows and adds it to the shape row. Its click moves
     * the highlight to it, resets or trims selectLook, and notifies both wuListener and
     * hiddenListener.
     */
    private void addWuItem(final boolean onekey){
        wuItemView = new MMakeUpAdvItemView(getContext(), null, false);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("makeupiconres/gr_none.png"));
            wuItemView.setIconAndTitle(bitmap, this.getResources().getString(R.string.wu));
        } catch (IOException e) {
            e.printStackTrace();
        }
        wuItemView.setIconTextColor(getResources().getColor(R.color.black));
        wuItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurSelectedItem may still be null when "none" is tapped, so it is checked
                // first.
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                }
                mCurSelectedItem = wuItemView;
                wuItemView.setSelectWithTepyIsOneKey(true, false);
                // On the one-key row "none" drops the whole look and the type; on other rows it
                // removes only the current type's layer and hides the color row.
                if (onekey) {
                    curSelectedType = null;
                    selectLook = null;
                }
                else {
                    if (selectLook != null) {
                        for (EditState editState: selectLook.layers) {
                            if (editState.style == curSelectedType){
                                // The loop breaks right after remove, so the for-each iterator
                                // never advances past a changed list.
                                selectLook.layers.remove(editState);
                                // The name becomes "select" without a timestamp when a layer is
                                // removed here.
                                selectLook.name = "select";
                                break;
                            }
                        }
                    }
                    hiddenColorLayout();
                }
                if (wuListener != null) {
                    wuListener.onWuTypeChanged(curSelectedType, onekey);
                }
                if (hiddenListener != null) {
                    hiddenListener.onHidden();
                }
            }
        });
        shapeLinear.addView(wuItemView);
    }

    /**
     * Builds the none item for decoration rows. Its click removes every chosen decoration of the
     * current type and reports onWuTypeClicked and onHidden.
     */
    private void addDecrateWuItem(final boolean onekey){
        wuItemView = new MMakeUpAdvItemView(getContext(), null, false);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("makeupiconres/gr_none.png"));
            wuItemView.setIconAndTitle(bitmap, this.getResources().getString(R.string.wu));
        } catch (IOException e) {
            e.printStackTrace();
        }
        wuItemView.setIconTextColor(getResources().getColor(R.color.white));
        wuItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurSelectedItem != null) {
                    mCurSelectedItem.setSelectWithTepyIsOneKey(false, false);
                }
                mCurSelectedItem = wuItemView;
                wuItemView.setSelectWithTepyIsOneKey(true, false);
                if (curSelectDecrateElementArray != null) {
                    // Removing through the iterator lets every matching entry go in one pass
                    // without a ConcurrentModificationException.
                    Iterator<TTieZhiListInfo> it = curSelectDecrateElementArray.iterator();
                    while (it.hasNext()) {
                        TTieZhiListInfo info = (TTieZhiListInfo)it.next();
                        // curSelectedType must be non-null here, which changeToDecrateType ensures
                        // before the row is built.
                        if (info.type == curSelectedType.getValue()) {
                            it.remove();
                        }
                    }
                }
                if (wuListener != null) {
                    wuListener.onWuTypeClicked(curSelectedType);
                }
                if (hiddenListener != null) {
                    hiddenListener.onHidden();
                }
            }
        });
        shapeLinear.addView(wuItemView);
    }

    /**
     * Scroll target last chosen by setStartScroll, kept alongside the smooth scroll it starts.
     */
    private int  contentOffset;
    /**
     * Scrolls the shape row so a tapped item is not left at either edge. For example, with a 1080
     * px bar, 168 px items and scroll 0, an item at left 1000 lies past 1080 - 336 = 744, so the
     * row scrolls to 1000 - 1080 + 336 = 256. An item 100 px into view scrolls to its left minus
     * 168.
     */
    private void setStartScroll(View currentView) {
        int parentWidth = getWidth();
        int currentViewLeft  = currentView.getLeft();
        int currentViewWidth = currentView.getWidth();
        int currentScrool = shapeHorizontalScrollView.getScrollX();
        contentOffset = currentViewLeft;
        // Right-edge case: the item's visible left lies within two item widths of the right edge,
        // or up to one width past it.
        if (currentViewLeft - currentScrool > (parentWidth - currentViewWidth*2) && (currentViewLeft - currentScrool < parentWidth + currentViewWidth)) {
            contentOffset = currentViewLeft - parentWidth + currentViewWidth*2;
            shapeHorizontalScrollView.smoothScrollTo(currentViewLeft - parentWidth + currentViewWidth*2, currentView.getTop());
        }
        // Left-edge case: the visible left lies within one item width of the left edge, including
        // up to one width off screen. When both cases apply, this later scroll is the one used.
        if (currentViewLeft - currentScrool < currentViewWidth && currentViewLeft - currentScrool >= -currentView.getWidth()) {
            contentOffset = currentViewLeft - currentViewWidth;
            shapeHorizontalScrollView.smoothScrollTo(currentViewLeft - currentViewWidth, currentView.getTop());
        }
    }

    /**
     * Same edge rules as setStartScroll, applied to the category button scroller and without
     * recording contentOffset.
     */
    private void setStartDetailScroll(View currentView) {
        int parentWidth = getWidth();
        int currentViewLeft  = currentView.getLeft();
        int currentViewWidth = currentView.getWidth();
        int currentScrool = viewElementdetail.getScrollX();
        if (currentViewLeft - currentScrool > (parentWidth - currentViewWidth*2) && (currentViewLeft - currentScrool < parentWidth + currentViewWidth)) {
            viewElementdetail.smoothScrollTo(currentViewLeft - parentWidth + currentViewWidth*2, currentView.getTop());
        }
        if (currentViewLeft - currentScrool < currentViewWidth && currentViewLeft - currentScrool >= -currentView.getWidth()) {
            viewElementdetail.smoothScrollTo(currentViewLeft - currentViewWidth, currentView.getTop());
        }
    }

    /**
     * Same edge rules, applied to the color row when a swatch is tapped.
     */
    private void smoothScrollColorToView(View currentView) {
        int parentWidth = getWidth();
        int currentViewLeft  = currentView.getLeft();
        int currentViewWidth = currentView.getWidth();
        int currentScrool = colorElementsView.getScrollX();
        if (currentViewLeft - currentScrool > (parentWidth - currentViewWidth*2) && (currentViewLeft - currentScrool < parentWidth + currentViewWidth)) {
            colorElementsView.smoothScrollTo(currentViewLeft - parentWidth + currentViewWidth*2, currentView.getTop());
        }
        if (currentViewLeft - currentScrool < currentViewWidth && currentViewLeft - currentScrool >= -currentView.getWidth()) {
            colorElementsView.smoothScrollTo(currentViewLeft - currentViewWidth, currentView.getTop());
        }
    }

    /**
     * View.postDelayed accepts it because TimerTask implements Runnable; it is never scheduled on
     * a Timer.
     */
    class ScrollTask extends TimerTask {
        @Override
        public void run() {
            // The task is posted to this view, and the scroll is then posted to the main looper
            // before it touches the view.
            Handler handler = new Handler(getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // scrollBy is relative to the current position, which each builder reset to 0
                    // with scrollTo, so offset1 acts as the target position.
                    shapeHorizontalScrollView.scrollBy(offset1,0);
                }
            });
        }
    }

    /**
     * Highlights every swatch whose id matches without regard to case and scrolls the color row to
     * it; the last match becomes mCurSelectedColorItem. A null or empty id does nothing.
     */
    private void seleColorItemWithColor(String selectedColorId) {
        if (selectedColorId == null || selectedColorId.isEmpty()) {
            return;
        }
        for (int j = 0; j < mColorLayout.getChildCount(); j++) {
            View childView = mColorLayout.getChildAt(j);
            // Every child of mColorLayout must carry an EffectInfo tag for this cast to succeed.
            String colorId = ((EffectInfo) childView.getTag()).id;
            if (selectedColorId.compareToIgnoreCase(colorId) == 0) {
                if (mCurSelectedColorItem != null) {
                    mCurSelectedColorItem.setSelectWithTepy(false);
                }
                ((MMakeUpAdvColorItemView) childView).setSelectWithTepy(true);
                // The child's height is passed as the y argument, which a horizontal scroller does
                // not use for scrolling.
                colorElementsView.smoothScrollTo(childView.getLeft(), childView.getHeight());
                mCurSelectedColorItem = (MMakeUpAdvColorItemView) childView;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Item widths in dp, 56 for shape entries and 60 for swatches; each use converts them with
     * dip2px before any offset math.
     */
    static int MMakeUpAdvItemViewWidth = 56;
    static int MMakeUpAdvColorItemViewWidth = 60;
}
