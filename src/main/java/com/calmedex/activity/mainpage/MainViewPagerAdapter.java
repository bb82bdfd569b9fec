/*
 * Builds each pager page on demand as a three-column grid of colored buttons, one per item name in
 * PAGES, and reports taps through the listener. The new-tip flags are read while a page is built.
 * Each tip setter therefore calls notifyDataSetChanged, and getItemPosition answers POSITION_NONE
 * so the pager rebuilds its pages with the badge added or removed. Item width reaches only pages
 * built after it is set, while the listener is read at tap time, so it can be changed at any
 * point.
 */
package com.calmedex.activity.mainpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import unnamed.HomeItemClickListener;

/**
 * The home function pager: two pages of item buttons. A button reports its item name
 * (insta_mag, collage, ..., next_page / prev_page) to the click listener.
 */
public class MainViewPagerAdapter extends PagerAdapter {
    /**
     * Page 0 holds six items, two full rows of three; page 1 holds five, a row of three and a row
     * of two. getCount derives the page count from the outer array.
     */
    static final String[][] PAGES = {
            {"insta_mag", "collage", "tagtag", "pip", "prisma", "next_page"},
            {"proedit", "material", "secret_album", "instabeauty", "prev_page"}};
    /**
     * Picked by button index modulo 6 within a page, so the first button of each page gets the
     * first color and next_page, sixth on page 0, gets the last.
     */
    static final int[] COLORS = {0xFFE65A6E, 0xFF5A6EE6, 0xFF3CAA6E, 0xFFF07850, 0xFF8C5AC8, 0xFF2896B4};

    private final Context context;
    private int itemWidth, itemHeight;
    private HomeItemClickListener listener;
    private Activity activity;
    private boolean proEditNewTip, beautyNewTip, crazyNewTip;

    public MainViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setItemClickListener(HomeItemClickListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setProEditNewTip(boolean show) {
        proEditNewTip = show;
        notifyDataSetChanged();
    }

    public void setBeautyNewTip(boolean show) {
        beautyNewTip = show;
        notifyDataSetChanged();
    }

    public void setCrazyNewTip(boolean show) {
        crazyNewTip = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every existing page is stale, so after
        // notifyDataSetChanged it destroys and re-instantiates them and the badges are redrawn.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        // Only the width is applied, as a minimum for the whole grid.
        grid.setMinimumWidth(itemWidth);
        String[] items = PAGES[position];
        for (int i = 0; i < items.length; i++) {
            final String item = items[i];
            FrameLayout button = new FrameLayout(context);
            button.setTag(item);
            button.setBackgroundColor(COLORS[i % COLORS.length]);
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setTextSize(16);
            label.setGravity(Gravity.CENTER);
            // The label is looked up by resource name, e.g. item collage reads string
            // home_collage.
            label.setText(context.getResources().getIdentifier("home_" + item, "string", context.getPackageName()));
            button.addView(label, new FrameLayout.LayoutParams(-1, -1));
            // Only proedit and instabeauty can carry a badge; it is pinned to the top-right corner
            // over the full-size label.
            if (("proedit".equals(item) && proEditNewTip) || ("instabeauty".equals(item) && beautyNewTip)) {
                TextView tip = new TextView(context);
                tip.setId(R.id.home_item_tip);
                tip.setText(R.string.home_new);
                tip.setTextColor(Color.WHITE);
                tip.setBackgroundColor(Color.RED);
                button.addView(tip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The captured item name goes to the listener with the tapped view, e.g.
                        // prev_page.
                        listener.onItemClicked(v, item);
                    }
                }
            });
            // the cells share the page equally
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Width and height must be 0 for the weights to split the grid's space; the 4 px
            // margins leave a gap between cells.
            lp.width = 0;
            lp.height = 0;
            lp.setMargins(4, 4, 4, 4);
            grid.addView(button, lp);
        }
        container.addView(grid);
        // The grid is the key object, which isViewFromObject compares by identity and destroyItem
        // removes.
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
