/*
 * Provides a horizontally scrolling row of five tool buttons with single selection, and reports
 * each tap to a ProEditActionListener. init fills one LinearLayout through addItem, which is
 * public and can also be called later to append more items. A click marks the tapped item
 * selected, clears the previous one through mCurSelectedItem, and passes the item's tag together
 * with this view to the callback.
 */
package com.calmedex.view.compose2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.fotoproedit.view.ui.scroll.ItemView;
import com.calmedex.activity.R;

import unnamed.ProEditActionListener;

public class TProEditFreeScrollView extends HorizontalScrollView {

    private static final String TAG = "TFilterListScrollView";
    /**
     * Optional; while it is null, clicks still update the selection but nothing is reported.
     */
    private ProEditActionListener mCallback;
    private LinearLayout mLayout;
    /**
     * The one item currently marked selected, or null before any click.
     */
    private View mCurSelectedItem;

    public TProEditFreeScrollView(Context context) {
        super(context);
        init();
    }

    public TProEditFreeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCallback(ProEditActionListener mCallback) {
        this.mCallback = mCallback;
    }

    private final void init() {
        mLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);

        addView(mLayout);

        // 特效
        addItem(R.drawable.ui_filter_btn, "filter", getContext().getString(R.string.ui_proedit_main_filter));

        // 场景
        addItem(R.drawable.ui_scn_btn, "scene", getContext().getString(R.string.ui_proedit_main_scene));

        // 光效果
        addItem(R.drawable.ui_light_btn, "light", getContext().getString(R.string.ui_proedit_main_light));

        // 裁剪
        addItem(R.drawable.ui_crop_btn, "crop", getContext().getString(R.string.ui_proedit_main_crop));

        // 旋转
        addItem(R.drawable.ui_rota, "rotate", getContext().getString(R.string.ui_proedit_main_roate));

    }

    /**
     * Builds a tagged ItemView in the neutral color and appends it to mLayout. If a resource
     * lookup throws Resources.NotFoundException, the message is logged and the item is left out,
     * because addView comes last in the try block.
     */
    @SuppressLint("NewApi")
    public void addItem(int iconRes, String tag, String text) {
        try {
            final ItemView item = new ItemView(getContext(), null);

            item.setIconRes(iconRes);
            item.setText(text);
            item.setIconColor(0xff3a3a3a);
            item.setTextColor(0xff3a3a3a);
            item.setTag(tag);
            item.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.item_horizon_btn));
            item.setClickable(true);
            item.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The handler recolors whichever view it receives, which is the item it is
                    // attached to, and returns false so the click still fires.
                    if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE) {
                        ((ItemView) v).setIconColor(0xff007aff);
                        ((ItemView) v).setTextColor(0xff007aff);
                    } else {
                        ((ItemView) v).setIconColor(0xff3a3a3a);
                        ((ItemView) v).setTextColor(0xff3a3a3a);
                    }
                    return false;
                }
            });
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps exactly one item selected. Tapping A then B clears A and selects B.
                    // Tapping B again skips the swap, but B is still set selected and the callback
                    // is still notified.
                    if (mCurSelectedItem != v) {
                        if (mCurSelectedItem != null) {
                            mCurSelectedItem.setSelected(false);
                        }
                        mCurSelectedItem = v;
                    }
                    v.setSelected(true);
                    if (mCallback != null) {
                        String tag = (String) v.getTag();
                        // This row passes itself as par, whereas the bottom bar passes null.
                        mCallback.itemSelected(tag, TProEditFreeScrollView.this);
                    }
                }

            });

            mLayout.addView(item);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
