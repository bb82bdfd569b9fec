/*
 * A horizontally scrolling strip of scene buttons, each tagged with an integer id. Tapping a
 * button marks it selected, clears the previous selection and reports its tag through
 * SceneSelectListener. init builds the strip's single horizontal LinearLayout and fills it with
 * fixed entries. setBtnSelected lets the caller set the highlight in code without firing the
 * listener. The click handler and setBtnSelected both update mCurSelectedItem.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TProEditSceneScrollView extends HorizontalScrollView {

    private static final String TAG="TFilterListScrollView";
    /**
     * The scroll view's only direct child; every button is added here rather than to the scroll
     * view itself.
     */
    private LinearLayout mLayout;
    /**
     * The button currently highlighted, or null until the first tap or a matching setBtnSelected
     * call.
     */
    private android.view.View mCurSelectedItem;
    private SceneSelectListener mCallback;
    private List<Bitmap> bmList=new ArrayList<Bitmap>();
    
    /**
     * Receives the tapped button's tag, which is the value passed to addItem as filterId.
     */
    public interface SceneSelectListener {
    	void onSceneSelected(int scenetag);
    }

    public  TProEditSceneScrollView(Context context) {
        super(context);
        init();
    }

    public  TProEditSceneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void setCallback(SceneSelectListener callback) {
        mCallback = callback;
    }

    /**
     * The addItem calls must come after addView(mLayout) has attached the layout, since they
     * append into mLayout.
     */
    private final void init() {
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.setHorizontalScrollBarEnabled(false);
        addView(mLayout);

		// Each tag is a string resource id, so listeners compare against R.string constants; for
		// example, tapping the first button reports R.string.origin.
		addItem(R.drawable.gr_beauty_original, R.string.origin,getResources().getString(R.string.origin));
        addItem(R.drawable.gr_beauty_auto, R.string.auto,getResources().getString( R.string.auto));
        addItem(R.drawable.gr_beauty_face, R.string.portrait1, getResources().getString(R.string.portrait1));
        addItem(R.drawable.gr_beauty_hdr, R.string.hdr, getResources().getString(R.string.hdrauto));
        addItem(R.drawable.gr_beauty_calhe, R.string.object, getResources().getString(R.string.object));
        addItem(R.drawable.gr_beauty_pm25, R.string.defog, getResources().getString(R.string.defog));
        addItem(R.drawable.gr_beauty_land, R.string.retinex, getResources().getString(R.string.retinex));
        addItem(R.drawable.gr_beauty_boast, R.string.enhance, getResources().getString(R.string.enhance));
        addItem(R.drawable.scn_food, R.string.food, getResources().getString(R.string.food));
        addItem(R.drawable.scn_firework, R.string.firework, getResources().getString(R.string.firework));

    }


    /**
     * If a resource lookup throws NotFoundException, the error is logged and the button is
     * skipped, so the strip just has one fewer entry.
     */
    public void addItem(int iconRes, int filterId, String name) {


        try {
            ColorItemView v = new ColorItemView(getContext(), null);
            v.setIconRes(iconRes);
            v.setText(name);
            v.setTextColor(0xFFFFFFFF);
            v.setTag(filterId);
            v.setBackgroundResource(R.drawable.item_horizon_btn);
            v.setClickable(true);
            v.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Tapping the already selected button keeps it selected and still notifies the
                    // listener.
                    if (mCurSelectedItem != v) {
                        if (mCurSelectedItem != null) {
                            mCurSelectedItem.setSelected(false);
                        }

                        mCurSelectedItem = v;
                    }

                    v.setSelected(true);
                    if (mCallback != null) {
                        mCallback.onSceneSelected((Integer)v.getTag());
                    }
                }
            });

            mLayout.addView(v);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The index is compared with each button's tag, not its position, so
     * setBtnSelected(R.string.auto) selects the second button. If no tag matches, every button is
     * cleared but mCurSelectedItem keeps its old reference. The listener is not called.
     */
    public void setBtnSelected(int index){
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            android.view.View child = mLayout.getChildAt(i);
            // Only ColorItemView children are checked; their tags are set to Integers in addItem,
            // which the cast below relies on.
            if(child instanceof  ColorItemView){
                if(((Integer)child.getTag()).intValue()==index){
                     mCurSelectedItem=child;
                    mCurSelectedItem.setSelected(true);
                }else{
                     child.setSelected(false);
                }
            }
        }
    }

}
