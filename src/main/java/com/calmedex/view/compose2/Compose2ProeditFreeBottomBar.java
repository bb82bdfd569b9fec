/*
 * Builds a horizontally scrolling row of tool buttons in code and reports taps on them through a
 * ProEditActionListener. init creates a single LinearLayout child and appends one ItemView per
 * tool, each tagged with the string the callback will receive. Two entries depend on DensityUtil
 * checks: one chooses an icon and the other decides whether the item exists at all. Before the
 * callback is told of a tap, the tap must pass a debounce based on last_click_time.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.fotoproedit.view.ui.scroll.ItemView;
import com.calmedex.activity.R;

import java.util.Date;

import unnamed.DensityUtil;
import unnamed.ProEditActionListener;

public class Compose2ProeditFreeBottomBar extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; a HorizontalScrollView takes only one direct child, so every
     * item is added here instead.
     */
    private LinearLayout mLayout;
    EImgMode mMode;
    ProEditActionListener listener;
    /**
     * Time in milliseconds of the last accepted click. It is shared by all items, so the debounce
     * applies across the whole row, and it stays 0 until the first click.
     */
    long last_click_time = 0;
    public enum EImgMode {
        /**
         * Module 模式
         */
        Module,
        /**
         *  Free模式
         */
        Free,
        /**
         * Link模式
         */
        Link
    };

    public Compose2ProeditFreeBottomBar(Context context) {
        super(context);
        init();
    }

    public Compose2ProeditFreeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLayout = new LinearLayout(getContext());
        // A WRAP_CONTENT width lets the row grow past the visible area so the scroll view can
        // scroll it, while a MATCH_PARENT height fills the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);

        addView(mLayout);

        // Items appear left to right in the order of these calls.
        initItemView("scene", getContext().getResources().getString(R.string.ui_proedit_main_scene), R.drawable.ui_scn_btn);
        initItemView("filter", getContext().getResources().getString(R.string.ui_proedit_main_filter), R.drawable.ui_filter_btn);
        initItemView("font", getContext().getResources().getString(R.string.ui_proedit_main_font), R.drawable.ui_text_btn);
        initItemView("crop", getContext().getResources().getString(R.string.edit), R.drawable.ui_crop);

        initItemView("sketch", getContext().getResources().getString(R.string.ui_proedit_main_sketch),
                R.drawable.gr_sketch);

        // Both branches add the same tag and text; only the icon differs by locale.
        if (DensityUtil.isChineseLocale()) {
            initItemView("zimu", getContext().getString(R.string.FunText),
                    R.drawable.gr_cooltext);
        } else {
            initItemView("zimu", getContext().getString(R.string.FunText),
                    R.drawable.gr_cooltext_en);
        }

        // When this check fails the row has no "wordinword" item, so that tag is never sent from
        // here.
        if (DensityUtil.isWordInWordSupported()) {
            initItemView("wordinword", "字中字",
                    R.drawable.gr_playtext);
        }

        initItemView("mosaic", getContext().getResources().getString(R.string.ui_proedit_main_mosaic), R.drawable.ui_mosaic_btn);
        initItemView("adjust", getContext().getResources().getString(R.string.ui_proedit_main_adjust), io.monsterx.R.attr.autoCompleteTextViewStyle);

        initItemView("frame", getContext().getResources().getString(R.string.ui_proedit_main_frame),
                R.drawable.gr_frame);
        initItemView("lightPen", getContext().getResources().getString(R.string.ui_proedit_main_lightpen), R.drawable.ui_light_pen_btn);

        initItemView("stretch", getContext().getString(R.string.ui_proedit_main_stretch), R.drawable.ui_stretch);
        initItemView("slim", getContext().getString(R.string.ui_proedit_slimbody_title), R.drawable.gr_slim);
        initItemView("draw", getContext().getString(R.string.ui_proedit_main_graffiti),
                R.drawable.draw);
        initItemView("tag", getContext().getString(R.string.tag_tag), io.monsterx.R.attr.arrowHeadLength);

    }

    /**
     * Creates one button in the neutral color for both icon and text, stores the tag on the view
     * so the click handler can read it back, and appends the button to mLayout.
     */
    private void initItemView(String tag, String text, int iconRes) {
        final ItemView itemView = new ItemView(getContext(), null);
        itemView.setIconRes(iconRes);
        itemView.setIconColor(0xff3a3a3a);
        itemView.setTextColor(0xff3a3a3a);
        itemView.setText(text);
        itemView.setTag(tag);
        itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_horizon_btn));
        itemView.setClickable(true);
        // The touch listener only recolors icon and text while the item is pressed, and it returns
        // false so the click listener still gets the tap.
        itemView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {

                    itemView.setIconColor(0xff007aff);
                    itemView.setTextColor(0xff007aff);

                } else {

                    itemView.setIconColor(0xff3a3a3a);
                    itemView.setTextColor(0xff3a3a3a);

                }

                return false;
            }
        });

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that follow the previous one too closely
                if (DensityUtil.isTooFrequent(last_click_time)) {
                    return;
                }
                // The time is recorded only for accepted clicks, so a rejected tap leaves
                // last_click_time unchanged.
                last_click_time = new Date().getTime();
                if (listener != null) {
                    String tag = (String) v.getTag();
                    // The second argument is always null from this bar.
                    listener.itemSelected(tag, null);
                }
            }

        });

        mLayout.addView(itemView);
    }

    public void setMode(EImgMode mode) {
        mMode = mode;
    }

    public void setItemSelectedCallback(ProEditActionListener listener) {
        this.listener = listener;
    }
}
