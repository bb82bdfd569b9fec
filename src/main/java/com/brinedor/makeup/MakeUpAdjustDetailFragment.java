/*
 * Lets the user fine-tune makeup already applied to a face photo by dragging from one point of a
 * lip, eye or brow to another. After the first layout it takes the bitmap, edit engine and options
 * from the EditableLayer session, loads face key points and enables the feature buttons that match
 * the session's layers. A one-finger drag on the image container records a down point and a move
 * point in image coordinates, and on release hands them with the selected part to the engine on a
 * single background thread. Each engine result is drawn on the UI thread into a fresh copy of the
 * bitmap. Undo, redo, reset, save and close follow the same pattern of engine work on the executor
 * and view updates through runOnUiThread.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.FotoBeautyHelpHint;
import com.brinedor.beautyui.ImageDetailView;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.SlimFaceLineView;
import com.brinedor.beautyui.newui.MNewCanSelButton;
import com.brinedor.beautyui.newui.MNewItemView;
import com.brinedor.homewall.Size;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FaceEditEngine;
import unnamed.EditState;
import unnamed.DensityUtil;
import unnamed.FaceKeyPoints;
import unnamed.FacePointHolder;
import unnamed.FaceRegion;
import unnamed.MakeUpPart;
import unnamed.MakeUpType;
import unnamed.EditableLayer;
import unnamed.ViewFlags;
import unnamed.PreferenceHelper;

/**
 * Fragment for editing makeup
 */
public class MakeUpAdjustDetailFragment extends Fragment {

    /**
     * Shows the bitmap being edited and converts view touch points into image points through
     * getImagePt.
     */
    private NewTouchImageView touchImageView; // main image view
    private FrameLayout imageContainer; // image container
    private ImageDetailView detailView; // detail view (immagine del particolare dell'occhio per l'ingrandimento
    private FrameLayout detailViewContainer; // detail view container (finestra col particolare dell'occhio per l'ingrandimento
    /**
     * Drawn from the finger's down point to its current point while a one-finger drag is in
     * progress, and hidden on release, cancel or a second finger.
     */
    private SlimFaceLineView lineView; // linea dal particolare da correggere al culmine della finestra di ingrandimento

    private MNewCanSelButton redoButton, undoButton;
    private Button manualTipButton; // manual help button
    private Button manualResetButton; // manual reset button
    private Button compareButton;
    private FrameLayout closeButton, saveButton, waitingContainer; // top bar buttons
    private MNewItemView lipsItem, leftEyeItem, rightEyeItem, leftBrowItem, rightBrowItem; // editable items

    private FotoBeautyHelpHint helpHint;
    private FrameLayout hintViewContainer;
    private ImageView hintImage;
    private ImageView hintLashImage;
    private ImageView hintLashView;

    /**
     * Touch points in view coordinates: firstPoint is where the finger went down, secondPoint
     * where it moved or was lifted.
     */
    private Point firstPoint = new Point();
    private Point secondPoint = new Point();
    /**
     * The same two touches converted to image coordinates and truncated to int; applyAdjustment
     * copies these before queueing its job.
     */
    private Point downImagePoint = new Point();
    private Point moveImagePoint = new Point();

    /**
     * Current edited image; every engine operation replaces it with a new redrawn copy rather than
     * drawing into it.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap shown while the compare button is held; taken from the session at load and never
     * redrawn in this class, so it keeps the look from before any fine-tuning.
     */
    private Bitmap compareBitmap;

    /**
     * DRAG at each finger-down, switched to ZOOM once a second finger appears, and kept as ZOOM
     * for the rest of that gesture.
     */
    private NewTouchImageView.TouchState touchState;

    /**
     * One worker thread, so engine calls run one at a time in the order the buttons and drags
     * queued them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private EditableLayer session;

    /**
     * Filled by loadKeyPoints after layout; the feature buttons read their regions from it, so
     * they must not be clicked before that call.
     */
    private FaceKeyPoints faceFeatures = new FaceKeyPoints();
    /**
     * Taken from session.getFilter() after layout and null until then; also exposes the canUndo
     * and canRedo flags read by the buttons.
     */
    private FaceEditEngine undoRedoManager;
    private ViewFlags faceData;

    /**
     * Sent with every analytics event from logAction and logEventWithLook; stays empty when no
     * session, or a null one, is set.
     */
    private String currentLook = "";

    /**
     * Needs to be called before the view's first layout, because the layout listener in
     * onCreateView reads the session only once.
     */
    public void setSession(EditableLayer session) {
        this.session = session;

        if (this.session != null) {
            currentLook = this.session.getName();
        }
    }

    /**
     * Takes no arguments; the session is supplied afterwards through setSession.
     */
    public static MakeUpAdjustDetailFragment newInstance() {
        final MakeUpAdjustDetailFragment self = new MakeUpAdjustDetailFragment();
        return self;
    }

    /**
     * NONE until a feature button is clicked; while it is NONE a finished drag logs an event but
     * applyAdjustment returns without editing.
     */
    private MakeUpPart selectedElement = MakeUpPart.NONE;

    public EditableLayer getSession() {
        return session;
    }

    /**
     * Looks up the views and wires listeners here, but defers loading the image until the touch
     * view has been laid out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_makeup_adjust_detail, container, false);
        view.setClickable(true);
        view.setTag("MakeUpAdjustDetailFragment");

        imageContainer = (FrameLayout) view.findViewById(R.id.imagecontainer);
        touchImageView = (NewTouchImageView) view.findViewById(R.id.imageview_touch);
        detailView = (ImageDetailView) view.findViewById(R.id.imagedetailview);
        detailViewContainer = (FrameLayout) view.findViewById(R.id.ImageDetailViewcontainer);
        lineView = (SlimFaceLineView) view.findViewById(R.id.slimlineview);

        closeButton = (FrameLayout) view.findViewById(R.id.btnclose);
        saveButton = (FrameLayout) view.findViewById(R.id.btnsave);

        lipsItem = (MNewItemView) view.findViewById(R.id.btnlips);
        leftEyeItem = (MNewItemView) view.findViewById(R.id.btnlefteye);
        rightEyeItem = (MNewItemView) view.findViewById(R.id.btnrighteye);
        leftBrowItem = (MNewItemView) view.findViewById(R.id.btnlefteyebrows);
        rightBrowItem = (MNewItemView) view.findViewById(R.id.btnrighteyebrows);

        waitingContainer = (FrameLayout) view.findViewById(R.id.waittingcontainer);


        redoButton = (MNewCanSelButton) view.findViewById(R.id.btnredo);
        undoButton = (MNewCanSelButton) view.findViewById(R.id.btnundo);
        // The two colors passed are R.color.color_truegray and R.color.color_noselgray, the same
        // for undo and redo.
        redoButton.setSelectedColor(getResources().getColor(R.color.color_truegray),
                getResources().getColor(R.color.color_noselgray));
        undoButton.setSelectedColor(getResources().getColor(R.color.color_truegray),
                getResources().getColor(R.color.color_noselgray));

        manualTipButton = (Button) view.findViewById(R.id.btnmanualtip);
        manualResetButton = (Button) view.findViewById(R.id.btnmanualreset);

        //add manual reset button layout
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_width = dm.widthPixels;
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) manualResetButton.getLayoutParams();

        // Puts the reset button's center about a quarter of the screen width from the right edge,
        // less 4 dp. Example: width 1080 px, button width 120 px, 4 dp = 12 px at density 3, so
        // rightMargin = 270 - 60 - 12 = 198. The formula uses param.width as pixels, so it expects
        // a fixed width in the layout.
        param.rightMargin = (int) ((screen_width / 4.0) - param.width / 2.0 - DensityUtil.dpToPx(CalmedexApplication.context, 4.0F));
        manualResetButton.setLayoutParams(param);

        hintImage = (ImageView) view.findViewById(R.id.hintimage);
        hintLashImage = (ImageView) view.findViewById(R.id.hintlash);
        compareButton = (Button) view.findViewById(R.id.btncompare);

        // Press shows compareBitmap and release restores the edited bitmap and refreshes the
        // magnifier; returning true consumes the down event so that the matching up event is
        // delivered here.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    logAction("compare down");
                    touchImageView.setMakeUpBitmap(compareBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    logAction("compare up");
                    touchImageView.setMakeUpBitmap(originalBitmap);
                    if (originalBitmap != null) {
                        detailView.setImage(originalBitmap);
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        redoButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);

        // Both stay disabled until updateUndoRedoButtons runs after the first engine operation.
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);

        lipsItem.setOnClickListener(clickListener);

        leftEyeItem.setOnClickListener(clickListener);
        rightEyeItem.setOnClickListener(clickListener);

        leftBrowItem.setOnClickListener(clickListener);
        rightBrowItem.setOnClickListener(clickListener);

        // Each feature button gets its label, icon, and the unselected background and text colors.
        rightBrowItem.setResourceID(R.string.righteyebrow, R.drawable.gr_brow_right,
                getResources().getColor(R.color.unselected_bg), getResources().getColor(R.color.textgraycolor));

        leftBrowItem.setResourceID(R.string.lefteyebrow, R.drawable.gr_brow_left,
                getResources().getColor(R.color.unselected_bg), getResources().getColor(R.color.textgraycolor));

        leftEyeItem.setResourceID(R.string.lefteye, R.drawable.gr_eye_left,
                getResources().getColor(R.color.unselected_bg), getResources().getColor(R.color.textgraycolor));

        rightEyeItem.setResourceID(R.string.righteye, R.drawable.gr_eye_right,
                getResources().getColor(R.color.unselected_bg), getResources().getColor(R.color.textgraycolor));

        lipsItem.setResourceID(R.string.lips, R.drawable.gr_mouth,
                getResources().getColor(R.color.unselected_bg), getResources().getColor(R.color.textgraycolor));

        closeButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        manualResetButton.setOnClickListener(clickListener);
        manualTipButton.setOnClickListener(clickListener);

        // Touches go through the container's listener, which decides per event whether to forward
        // them to the touch view with setViewTouchEvent.
        imageContainer.setOnTouchListener(imageTouchListener);
        touchImageView.setClickable(false);

        hintViewContainer = (FrameLayout) view.findViewById(R.id.hintviewcontainer);
        hintLashView = (ImageView) view.findViewById(R.id.hintlash);

        selectedElement = MakeUpPart.NONE;
        // Tapping the hint overlay stores "first_show_helpview" as false, so onResume stops
        // showing it automatically.
        hintViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.putBoolean(CalmedexApplication.context, "first_show_helpview", false);
                hideHelpHint();
            }
        });
        // Waits for layout so the touch view has a size before the bitmap and matrix are set; the
        // listener removes itself first so its body runs once.
        final ViewTreeObserver vt = touchImageView.getViewTreeObserver();
        vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists only from API 16; older versions have only
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    touchImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    touchImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (session != null) {
                    originalBitmap = session.getBitmap();
                    undoRedoManager = session.getFilter();
                    faceData = session.getOptions();
                    // Both references come from session.getBitmap(); later edits replace
                    // originalBitmap with new copies and leave this one alone.
                    compareBitmap = session.getBitmap();

                    // If the bitmap or the engine is missing, nothing is shown and no feature
                    // button gets set up or selected.
                    if (originalBitmap != null && undoRedoManager != null) {
                        touchImageView.setMakeUpBitmap(originalBitmap);
                        touchImageView.setUseMatrix();
                        detailView.setImage(originalBitmap);
                        // Has to run before updateItemVisibility, whose performClick calls read
                        // regions from faceFeatures.
                        undoRedoManager.loadKeyPoints(faceFeatures, session.getType());

                        updateItemVisibility();
                        showManualTipIfFirst();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Chooses the hint illustration and places the overlay image with fixed dp margins (eyes
     * 122/78, brows 105/53, lips 135/173); at density 2, for example, 122 dp becomes 244 px. Left
     * and right share one layout, and any other id leaves the hint as it was.
     */
    private void setHintForElement(int itemID) {
        if (itemID == R.id.btnrighteye || itemID == R.id.btnlefteye) {
            hintImage.setBackgroundResource(R.drawable.hint_people_eye);
            hintLashImage.setBackgroundResource(R.drawable.hint_eyelash);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) hintLashImage.getLayoutParams();
            param.leftMargin = DensityUtil.dpToPx(CalmedexApplication.context, 122.0F);
            param.topMargin = DensityUtil.dpToPx(CalmedexApplication.context, 78.0F);
            hintLashImage.setLayoutParams(param);
        } else if (itemID == R.id.btnlefteyebrows || itemID == R.id.btnrighteyebrows) {
            hintImage.setBackgroundResource(R.drawable.hint_people_brow);
            hintLashImage.setBackgroundResource(R.drawable.hint_brow);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) hintLashImage.getLayoutParams();
            param.leftMargin = DensityUtil.dpToPx(CalmedexApplication.context, 105.0F);
            param.topMargin = DensityUtil.dpToPx(CalmedexApplication.context, 53.0F);
            hintLashImage.setLayoutParams(param);
        } else if (itemID == R.id.btnlips) {
            hintImage.setBackgroundResource(R.drawable.hint_people_lip);
            hintLashImage.setBackgroundResource(R.drawable.hint_lip);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) hintLashImage.getLayoutParams();
            param.leftMargin = DensityUtil.dpToPx(CalmedexApplication.context, 135.0F);
            param.topMargin = DensityUtil.dpToPx(CalmedexApplication.context, 173.0F);

            hintLashImage.setLayoutParams(param);
        }
    }

    /**
     * Reads "FistShowAdjust" from the "setting" preferences, defaulting to true. The false value
     * is stored before the tip button is clicked, so the hint opens only on the first adjustment
     * screen. This flag is separate from "first_show_helpview", which onResume checks.
     */
    private void showManualTipIfFirst() {
        logAction("showManualTip");

        SharedPreferences mPerferences = getActivity().getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPerferences.edit();
        boolean isFirst = mPerferences.getBoolean("FistShowAdjust", true);
        if (isFirst) {
            mEditor.putBoolean("FistShowAdjust", false);
            mEditor.apply();

            manualTipButton.performClick();
        }
    }

    /**
     * Shows the overlay and slides hintLashView up from 20 px below its place over 1200 ms, then
     * once more when that ends; the second animation has no listener, so it plays twice in all.
     * hintLashView is looked up with the same id as hintLashImage.
     */
    private void showHelpHint() {
        hintViewContainer.setVisibility(View.VISIBLE);

        try {
            Animation animation = new TranslateAnimation(0f, 0f, 20f, 0f);
            animation.setDuration(1200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation animation1 = new TranslateAnimation(0f, 0f, 20f, 0f);
                    animation1.setDuration(1200);
                    animation1.setInterpolator(new DecelerateInterpolator());
                    hintLashView.startAnimation(animation1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hintLashView.startAnimation(animation);

        } catch (Exception ex) {
        }
    }

    private void hideHelpHint() {
        hintViewContainer.setVisibility(View.GONE);
    }

    /**
     * Detaches helpHint from the fragment's root view and clears the field, so handleKey's first
     * branch no longer matches.
     */
    private void removeHelpHint() {
        ((ViewGroup) getView()).removeView(helpHint);
        helpHint = null;
    }

    /**
     * A button group is enabled when at least one layer has a style from that group and the blend
     * mode is null or is one of that group's styles; otherwise the buttons are disabled and
     * hidden. Each enabled group is clicked in the order lips, brows, eyes, and each click
     * deselects the others, so the last enabled group ends up selected. Example: layers LIP and
     * EYESHADOW with mode EYESHADOW hide lips and select the left eye.
     */
    private void updateItemVisibility() {
        ArrayList<EditState> layers = session.getLayers();
        MakeUpType mode = session.getBlendMode();

        boolean hideAll = (mode == null);

        // update lip item visibility
        boolean hasLips = false;
        // Stops at the first matching layer; the result then depends only on the mode, not on
        // which layer matched.
        for (EditState state : layers) {
            if (state.style == MakeUpType.LIP) {
                hasLips = (hideAll || MakeUpType.LIP == mode);
                break;
            }
        }
        lipsItem.setenable(hasLips);
        if (hasLips) {
            lipsItem.performClick();
        } else {
            lipsItem.setVisibility(View.GONE);
        }

        // update brows item visibility
        boolean hasBrows = false;
        // Both brow buttons share one flag; the left brow is the one selected by default.
        for (EditState state : layers) {
            if (state.style == MakeUpType.EYEBROW) {
                hasBrows = (hideAll || MakeUpType.EYEBROW == mode);
                break;
            }
        }
        leftBrowItem.setenable(hasBrows);
        rightBrowItem.setenable(hasBrows);

        if (hasBrows) {
            leftBrowItem.performClick();
        } else {
            rightBrowItem.setVisibility(View.GONE);
            leftBrowItem.setVisibility(View.GONE);
        }

        // update eyes item visibility
        boolean hasEyes = false;
        // Eyeshadow, eyeliner, eyelash, cosmetic and glitter layers all count toward the eye
        // buttons.
        for (EditState state : layers) {
            if (state.style == MakeUpType.EYESHADOW
                    || state.style == MakeUpType.EYELINER
                    || state.style == MakeUpType.EYELASH
                    || state.style == MakeUpType.COSMETIC
                    || state.style == MakeUpType.GLITTER
                    ) {
                hasEyes = (hideAll
                        || MakeUpType.EYESHADOW == mode
                        || MakeUpType.EYELINER == mode
                        || MakeUpType.EYELASH == mode
                        || MakeUpType.COSMETIC == mode
                        || MakeUpType.GLITTER == mode
                );
                break;
            }
        }
        rightEyeItem.setenable(hasEyes);
        leftEyeItem.setenable(hasEyes);

        if (hasEyes) {
            leftEyeItem.performClick();
        } else {
            rightEyeItem.setVisibility(View.GONE);
            leftEyeItem.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the selected state only on buttons whose View.isEnabled() is true, before a new
     * button is marked as selected.
     */
    private void deselectItems() {
        if (leftEyeItem.isEnabled()) {
            leftEyeItem.setSelected(false);
        }
        if (rightEyeItem.isEnabled()) {
            rightEyeItem.setSelected(false);
        }
        if (leftBrowItem.isEnabled()) {
            leftBrowItem.setSelected(false);
        }
        if (rightBrowItem.isEnabled()) {
            rightBrowItem.setSelected(false);
        }
        if (lipsItem.isEnabled()) {
            lipsItem.setSelected(false);
        }
    }

    // touch image view pinch detection listener
    private View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = NewTouchImageView.TouchState.DRAG;
                firstPoint.set((int) event.getX(), (int) event.getY());
                // The down event is forwarded in every case, so the touch view sees the start of
                // any later zoom.
                touchImageView.setViewTouchEvent(event);
                int index = event.getPointerCount();
                if (index >= 2) {
                    touchState = NewTouchImageView.TouchState.ZOOM;
                    lineView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    detailViewContainer.setVisibility(View.GONE);
                } else {
                    detailView.setVisibility(View.GONE);
                    detailViewContainer.setVisibility(View.GONE);
                    // The down point is kept in image coordinates, because the engine's adjust
                    // call works on the bitmap rather than on the screen.
                    FacePointHolder mFirstImagePoint = touchImageView.getImagePt(firstPoint);
                    downImagePoint.set((int)mFirstImagePoint.getX(), (int)mFirstImagePoint.getY());

                    lineView.setVisibility(View.VISIBLE);
                    lineView.setLineType(SlimFaceLineView.LineType.MAKEUP);
                    lineView.setFirPt(firstPoint);

                    Size displayViewSize = touchImageView.getDisplaySize();
                    if (displayViewSize != null && originalBitmap != null) {
                        // Displayed height divided by bitmap height; for example a 2400 px tall
                        // bitmap shown 1200 px tall gives 0.5. The magnifier is placed with this
                        // scale and the image point.
                        float fastScale = displayViewSize.getHeight() / (float) originalBitmap.getHeight();
                        detailView.updateDetailViewPos(fastScale, downImagePoint.x, downImagePoint.y);
                    }
                }
                break;
            // Logs the selected element, even NONE, for every finger-up.
            case MotionEvent.ACTION_UP:
                //get style of the selected element
                Map<String, String> map = new HashMap<>();
                map.put("selectElement", selectedElement.toString());
                logEventWithLook("manualAdjust", map);

                secondPoint.set((int) event.getX(), (int) event.getY());

                // Only a gesture that stayed one-finger edits; once it has switched to ZOOM, the
                // release is forwarded to the touch view instead.
                if (touchState == NewTouchImageView.TouchState.DRAG) {
                    FacePointHolder mWndPt = touchImageView.getImagePt(secondPoint);
                    // The image point is recomputed from the release position, so the edit uses
                    // where the finger was lifted, not the last move.
                    moveImagePoint.set((int)mWndPt.getX(), (int)mWndPt.getY());

                    lineView.setSecPt(secondPoint);
                    applyAdjustment();
                } else {
                    touchImageView.setViewTouchEvent(event);
                }
                // Rimuovi linea e vista di dettaglio, tanto non servono più
                lineView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                detailViewContainer.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_MOVE:
                secondPoint.set((int) event.getX(), (int) event.getY());

                int index2 = event.getPointerCount();
                // A second finger turns the gesture into a zoom for its remainder, and the line
                // and magnifier are hidden.
                if (index2 >= 2) {
                    touchState = NewTouchImageView.TouchState.ZOOM;
                    touchImageView.setViewTouchEvent(event);
                    lineView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    detailViewContainer.setVisibility(View.GONE);
                } else if (touchState == NewTouchImageView.TouchState.DRAG) {
                    FacePointHolder mWndPt = touchImageView.getImagePt(secondPoint);
                    moveImagePoint.set((int)mWndPt.getX(), (int)mWndPt.getY());

                    lineView.setSecPt(secondPoint);
                    detailView.setVisibility(View.GONE);
                    detailViewContainer.setVisibility(View.GONE);

                    Size displayViewSize = touchImageView.getDisplaySize();
                    if (displayViewSize != null && originalBitmap != null) {
                        float fastScale = displayViewSize.getHeight() / (float) originalBitmap.getHeight();
                        detailView.updateDetailViewPos(fastScale, moveImagePoint.x, moveImagePoint.y);
                    }
                } else {
                    touchImageView.setViewTouchEvent(event);
                    lineView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    detailViewContainer.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchImageView.setViewTouchEvent(event);
                lineView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                detailViewContainer.setVisibility(View.GONE);
                break;
            default:
                touchImageView.setViewTouchEvent(event);
                break;
            }

            // Every event is consumed, so the whole gesture keeps coming to this listener.
            return true;
        }
    };

    /**
     * Dispatches all buttons. Feature buttons select a part, frame its region and update the hint;
     * tip, close, save, reset, undo and redo start their operations, and the last three first
     * check for an engine.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnlips:
                FlurryAgent.logEvent("MakeUp_Fine-tune_BtnLips_Clikced");

                deselectItems();
                // Converts left/top/width/height into a RectF with edges; for example left 100,
                // top 200, width 80, height 40 gives (100, 200, 180, 240), which is passed to the
                // touch view's MatrixToRect.
                FaceRegion region = faceFeatures.getLips();
                RectF rect = new RectF(region.getLeft(), region.getTop(),
                        region.getWidth() + region.getLeft(), region.getTop() + region.getHeight());
                touchImageView.MatrixToRect(rect);
                lipsItem.setSelected(true);

                // make item selected
                selectedElement = MakeUpPart.LIP;
                setHintForElement(R.id.btnlips);
                break;
            case R.id.btnlefteyebrows:
                FlurryAgent.logEvent("MakeUp_Fine-tune_BtnLeftEyebrows_Clikced");

                deselectItems();
                region = faceFeatures.getLeftBrow();
                rect = new RectF(region.getLeft(), region.getTop(),
                        region.getWidth() + region.getLeft(), region.getTop() + region.getHeight());
                touchImageView.MatrixToRect(rect);
                leftBrowItem.setSelected(true);

                // make item selected
                selectedElement = MakeUpPart.BROW;
                setHintForElement(R.id.btnlefteyebrows);
                break;
            case R.id.btnrighteyebrows:
                FlurryAgent.logEvent("MakeUp_Fine-tune_BtnRightEyebrows_Clikced");

                deselectItems();
                region = faceFeatures.getRightBrow();
                rect = new RectF(region.getLeft(), region.getTop(),
                        region.getWidth() + region.getLeft(), region.getTop() + region.getHeight());
                touchImageView.MatrixToRect(rect);
                rightBrowItem.setSelected(true);

                // make item selected
                selectedElement = MakeUpPart.BROW;
                setHintForElement(R.id.btnrighteyebrows);
                break;
            case R.id.btnlefteye:
                FlurryAgent.logEvent("MakeUp_Fine-tune_BtnLeftEye_Clikced");

                deselectItems();
                region = faceFeatures.getLeftEye();
                rect = new RectF(region.getLeft(), region.getTop(),
                        region.getWidth() + region.getLeft(), region.getTop() + region.getHeight());
                touchImageView.MatrixToRect(rect);
                leftEyeItem.setSelected(true);

                // make item selected
                selectedElement = MakeUpPart.EYE;
                setHintForElement(R.id.btnlefteye);
                break;
            case R.id.btnrighteye:
                FlurryAgent.logEvent("MakeUp_Fine-tune_BtnRightEye_Clikced");

                deselectItems();
                region = faceFeatures.getRightEye();
                rect = new RectF(region.getLeft(), region.getTop(),
                        region.getWidth() + region.getLeft(), region.getTop() + region.getHeight());
                touchImageView.MatrixToRect(rect);
                rightEyeItem.setSelected(true);

                // make item selected
                selectedElement = MakeUpPart.EYE;
                setHintForElement(R.id.btnrighteye);
                break;
            case R.id.btnmanualtip:
                FlurryAgent.logEvent("MakeUp_Fine-tune_ManualTip_Clikced");

                // show manual tip
                showHelpHint();
                break;
            case R.id.btnclose:
                FlurryAgent.logEvent("MakeUp_Fine-tune_Back_Clikced");

                // Reverts through the engine and releases the session without redrawing the image.
                revertEdits();
                break;
            case R.id.btnsave:
                FlurryAgent.logEvent("MakeUp_Fine-tune_Save_Clikced");

                saveEdits();
                break;
            case R.id.btnmanualreset:
                // Reset, undo and redo run only with an engine; undo and redo also need the
                // engine's canUndo or canRedo flag.
                if (undoRedoManager != null) {
                    FlurryAgent.logEvent("MakeUp_Fine-tune_Reset_Clikced");

                    resetEdits();
                }
                break;
            case R.id.btnundo:
                if (undoRedoManager != null) {
                    if (undoRedoManager.canUndo) {
                        FlurryAgent.logEvent("MakeUp_Fine-tune_Undo_Clikced");

                        undoEdit();
                    }
                }
                break;
            case R.id.btnredo:
                if (undoRedoManager != null) {
                    if (undoRedoManager.canRedo) {
                        FlurryAgent.logEvent("MakeUp_Fine-tune_Redo_Clikced");

                        redoEdit();
                    }
                }
                break;
            }
        }
    };

    /**
     * The waiting overlay is shown before each queued job and hidden by that job's UI-thread step.
     */
    private void showWaiting() {
        waitingContainer.setVisibility(View.VISIBLE);
    }

    private void hideWaiting() {
        waitingContainer.setVisibility(View.GONE);
    }

    /**
     * Revert Edits
     */
    private void revertEdits() {
        showWaiting();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    if (undoRedoManager != null) {
                        undoRedoManager.reset(layers, ratio);
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideWaiting();
                                if (session != null) {
                                    session.release();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Save Edits
     */
    private void saveEdits() {
        // Saves through the engine on the worker thread, then puts the current edited bitmap back
        // into the session. The bitmap is read when the UI step runs, which is after every job
        // queued earlier has finished.
        showWaiting();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    // save edits
                    if (undoRedoManager != null) {
                        undoRedoManager.save(layers, ratio);
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideWaiting();
                                if (session != null) {
                                    session.setBitmap(originalBitmap);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Redo Edit
     */
    private void redoEdit() {
        // Has no engine null check of its own; the click handler checks it, along with canRedo,
        // before calling.
        showWaiting();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    // redo previous edit
                    undoRedoManager.redo(layers, ratio);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A mutable ARGB_8888 copy is needed because drawTo writes into
                                // the bitmap it gets; the old bitmap object is left as it was.
                                Bitmap copy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                undoRedoManager.drawTo(copy);
                                originalBitmap = copy;

                                // set current modified bitmap image
                                touchImageView.setImageBitmap(copy);
                                detailView.setImage(copy);
                                hideWaiting();
                                // Button states are read after the engine call, so they reflect
                                // the flags changed by this redo.
                                updateUndoRedoButtons();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Undo Edit
     */
    private void undoEdit() {
        // Same flow as redoEdit with the engine's undo; the click handler has already checked
        // canUndo.
        showWaiting();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    // undo last edit
                    undoRedoManager.undo(layers, ratio);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Bitmap copy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                undoRedoManager.drawTo(copy);
                                originalBitmap = copy;

                                // set current modified bitmap image
                                touchImageView.setImageBitmap(copy);
                                detailView.setImage(copy);
                                hideWaiting();
                                updateUndoRedoButtons();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies the engine's canUndo and canRedo flags onto the buttons' enabled state; it needs a
     * non-null engine.
     */
    private void updateUndoRedoButtons() {
        if (undoRedoManager.canUndo) {
            undoButton.setEnabled(true);
        } else {
            undoButton.setEnabled(false);
        }
        if (undoRedoManager.canRedo) {
            redoButton.setEnabled(true);
        } else {
            redoButton.setEnabled(false);
        }
    }

    /**
     * Reset Edits
     */
    private void resetEdits() {
        showWaiting();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    undoRedoManager.reset(layers, ratio);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Bitmap copy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                undoRedoManager.drawTo(copy);
                                originalBitmap = copy;

                                // set current modified bitmap image
                                touchImageView.setImageBitmap(copy);
                                detailView.setImage(copy);
                                hideWaiting();
                                updateUndoRedoButtons();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Apply Eye-Brows/Eye/Lips Adjustment
     */
    private void applyAdjustment() {
        if (selectedElement == MakeUpPart.NONE) {
            return;
        }
        final Point downPoint = new Point(downImagePoint);
        final Point movePoint = new Point(moveImagePoint);
        final MakeUpPart part = selectedElement;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    ArrayList<EditState> layers = session.getLayers();
                    float ratio = session.getScale();

                    // adjust current modified bitmap
                    undoRedoManager.adjust(layers, ratio, downPoint, movePoint, part);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread, as the touch handlers do, so
                                // originalBitmap is read and replaced on one thread only.
                                Bitmap copy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                undoRedoManager.drawTo(copy);
                                originalBitmap = copy;

                                // set current modified bitmap image
                                touchImageView.setMakeUpBitmap(copy);
                                detailView.setImage(copy);
                                hideWaiting();
                                updateUndoRedoButtons();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the hint on every resume until "first_show_helpview" is stored as false by tapping the
     * overlay or pressing back while it is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        //show manual tip if first run
        boolean show_helpview = PreferenceHelper.getBoolean(CalmedexApplication.context, "first_show_helpview", true);
        if (show_helpview) {
            showHelpHint();
        }
    }

    /**
     * shutdown lets jobs already queued finish but accepts no new ones; those jobs check
     * getActivity() before posting to the UI thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    // click back button
    public boolean handleKey(int code, KeyEvent event) {
        if (helpHint != null) {
            removeHelpHint();
            return false;
        } else if (hintViewContainer.getVisibility() == View.VISIBLE) {
            PreferenceHelper.putBoolean(CalmedexApplication.context, "first_show_helpview", false);
            hideHelpHint();
            return false;
        }

        closeButton.performClick();
        return true;
    }
    /**
     * Adds currentLook to the caller's map in place and prefixes the event name with
     * "MakeupAdjust_".
     */
    private void logEventWithLook(String event, Map<String, String> map) {
        map.put("currentLook", currentLook);
        FlurryAgent.logEvent("MakeupAdjust_" + event, map);
    }

    /**
     * Sends an event named "MakeupAdjust_" plus the action, with currentLook as its only
     * parameter.
     */
    private void logAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("currentLook", currentLook);
        FlurryAgent.logEvent("MakeupAdjust_" + action, map);
    }
}
