/*
 * Bottom panel for free collage editing, with a styles tab, a background tab and a close button.
 * Tapping a tab highlights its label and sets the other label to white. On first use it creates
 * that tab's selector (Compose2FreeFramesView or Compose2FreeBgView) as a 150 dp child placed 40
 * dp from the top. After that it only toggles visibility, so switching back reuses the same view.
 * Call setViewWith and set both selector listeners before a tab is first opened, because those
 * values are copied into a child only when it is created. resetAllSubViews drops both children, so
 * the next tab tap builds them fresh.
 */
package com.calmedex.view.compose2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.activity.R;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;

import unnamed.DensityUtil;

public class Compose2FreeTapView extends FrameLayout {

    TextView txt_free_styles;
    FrameLayout btn_free_styles;

    TextView txt_free_background;
    FrameLayout btn_free_background;

    Compose2FreeFramesView freeFrameSelectorView;

    Compose2FreeBgView freeBgSelectorView;

    FrameLayout freeCollageViewContainer;

    OnCloseClickListener mListener;

    Button btnCloseView;

    Compose2FreeFramesView.OnFreeFrameClickListener freeFrameListener;
    Compose2FreeBgView.OnFreeBgClickListener freeBgListener;
    /**
     * Compose type handed to each selector when it is created. setFreeComposeType updates it and
     * forwards it only to an existing background view.
     */
    TComposeFreeStyleManager.FreeComposeType curFreeComposeType;

    Activity mActivity;
    int mImageCount;

    int curSelectRectFrameIndex;
    int curSelectRectBgIndex;
    int curSelectSquareFrameIndex;
    int curSelectSquareBgIndex;

    public void setListener(OnCloseClickListener listener) {
        mListener = listener;
    }

    public Compose2FreeTapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public Compose2FreeTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Compose2FreeTapView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_compose2_free_tap, this, true);

        txt_free_styles = (TextView) findViewById(R.id.free_text_styles);
        btn_free_styles = (FrameLayout) findViewById(R.id.free_styles);
        btn_free_styles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFreeStylesClicked();
            }
        });

        txt_free_background = (TextView) findViewById(R.id.free_text_backround);
        btn_free_background = (FrameLayout) findViewById(R.id.free_background);
        btn_free_background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFreeBackroungClicked();
            }
        });

        btnCloseView = (Button) findViewById(R.id.btn_close_view);
        // Tints the close button blue while it is pressed or dragged and white on any other
        // action. mutate() keeps the tint from spreading to other views that share the drawable.
        // Returning false lets the click listener still receive the event.
        btnCloseView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    btnCloseView.getBackground().mutate().setColorFilter(0xff007aff, PorterDuff.Mode.SRC_IN);
                } else {
                    btnCloseView.getBackground().mutate().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
                }
                return false;
            }
        });
        btnCloseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseClicked();
                }
            }
        });
    }

    /**
     * Returns the background selector's last square style for COMPOSE_11 and its last rect style
     * for any other type. Returns null if the background tab was never opened or has been reset.
     */
    public TPhotoFreeComposeStyleInfo getLastComposeStyleInfo(TComposeFreeStyleManager.FreeComposeType composeType) {
        TPhotoFreeComposeStyleInfo info = null;
        if (freeBgSelectorView != null) {
            if (composeType == TComposeFreeStyleManager.FreeComposeType.COMPOSE_11) {
                info = freeBgSelectorView.lastSquareStyleInfo;
            } else {
                info = freeBgSelectorView.lastRectStyleInfo;
            }
        }

        return info;
    }

    /**
     * Only stores the values. They take effect when a selector view is next created, not on
     * selectors already added.
     */
    public void setViewWith(Activity activity, TComposeFreeStyleManager.FreeComposeType curFreeComposeType2, int mImageCount2) {
        this.mActivity = activity;
        this.curFreeComposeType = curFreeComposeType2;
        this.mImageCount = mImageCount2;
    }

    public void setComposeFreeFrameListener(Compose2FreeFramesView.OnFreeFrameClickListener listener) {
        freeFrameListener = listener;
    }

    public void setComposeFreeBgListener(Compose2FreeBgView.OnFreeBgClickListener listener) {
        freeBgListener = listener;
    }

    public void setFreeStylesSelected() {
        onFreeStylesClicked();
    }

    /**
     * Each child is removed from the layout before it is released. The frame selector's adapter is
     * released through clear, and the background selector's activity reference is set to null.
     */
    public void resetAllSubViews() {
        if (freeFrameSelectorView != null) {
            removeView(freeFrameSelectorView);
            freeFrameSelectorView.clear();
            freeFrameSelectorView = null;
        }

        if (freeBgSelectorView != null) {
            removeView(freeBgSelectorView);
            freeBgSelectorView.setActivity(null);
            freeBgSelectorView = null;
        }
    }

    @SuppressLint("ResourceAsColor")
	private void onFreeStylesClicked() {
        txt_free_styles.setTextColor(0xff007aff);
        txt_free_background.setTextColor(0xffffffff);

        if (freeBgSelectorView != null) {
            freeBgSelectorView.setVisibility(View.INVISIBLE);
        }

        // Created once and then reused. Its listener and photo count are fixed at creation, so
        // later changes to freeFrameListener or mImageCount reach it only after resetAllSubViews.
        if (freeFrameSelectorView == null) {
            freeFrameSelectorView = new Compose2FreeFramesView(getContext(), null, curFreeComposeType);
            freeFrameSelectorView.setOnFreeFrameClickListener(freeFrameListener);
            freeFrameSelectorView.setPhotosCount(mImageCount, curFreeComposeType);

            // The background selector uses the same size and 40 dp top margin, so both selectors
            // take the same slot and only one is visible at a time.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 150));
            lp.gravity = Gravity.TOP;
            lp.topMargin = DensityUtil.dip2px(getContext(), 40.0f);

            addView(freeFrameSelectorView, lp);
        } else {
            freeFrameSelectorView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isOnlineLibShow() {
        // Reports the background view's isShow flag, or false when that view does not exist.
        return freeBgSelectorView != null ? freeBgSelectorView.isShow : false;
    }

    public void dismissOnlineLibView() {
        if (freeBgSelectorView != null) {
            freeBgSelectorView.dismissOnlineLibView();
        }
    }

    @SuppressLint("ResourceAsColor")
	private void onFreeBackroungClicked() {
        txt_free_background.setTextColor(0xff007aff);
        txt_free_styles.setTextColor(0xffffffff);

        if (freeFrameSelectorView != null) {
            freeFrameSelectorView.setVisibility(View.INVISIBLE);
        }

        // Mirrors the styles tab: the activity and the listener are passed only here, at creation,
        // so a view built before setViewWith keeps a null activity until it is reset.
        if (freeBgSelectorView == null) {
            freeBgSelectorView = new Compose2FreeBgView(getContext(), null, curFreeComposeType);
            freeBgSelectorView.setActivity(mActivity);
            freeBgSelectorView.setOnFreeBgClickListener(freeBgListener);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 150));
            lp.gravity = Gravity.TOP;
            lp.topMargin = DensityUtil.dip2px(getContext(), 40.0f);

            addView(freeBgSelectorView, lp);
        } else {
            freeBgSelectorView.setVisibility(View.VISIBLE);
        }
    }

    public void setFreeComposeType(TComposeFreeStyleManager.FreeComposeType composeType) {
        curFreeComposeType = composeType;

        // The frame selector is not updated here. It keeps its type until its own setPhotosCount
        // or switch1_4_3 call, or a pick made in its pager.
        if (freeBgSelectorView != null) {
            freeBgSelectorView.setFreeComposeType(composeType);
        }
    }

    public void setFreeComposeBg(TPhotoFreeComposeStyleInfo info) {
        // Does nothing if the background tab has not been opened since the last reset.
        if (freeBgSelectorView != null) {
            freeBgSelectorView.setSelectedStyleInfo(info);
        }
    }

    public interface OnCloseClickListener {

        public void onCloseClicked();

    }

}
