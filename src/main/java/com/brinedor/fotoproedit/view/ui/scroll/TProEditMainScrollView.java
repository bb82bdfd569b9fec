/*
 * Builds a scrollable row with one ItemView per entry of TAGS, tags each item with that string,
 * and sends taps to ProEditActionListener.itemSelected. A touch listener colors an item while it
 * is pressed without consuming the event, so the click listener still fires. The tag tool's badge
 * mirrors a flag in the mainviewnewtipcheck preferences. refreshNewTips copies the flag to the
 * badge, and tapping the tag tool clears it before the listener runs. Taps made before setCallback
 * only update the badge.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

import unnamed.ProEditActionListener;

/**
 * The editor hub's tool row (ItemView items). A tap reports the tool's tag. The tag tool wears
 * the "new" badge while new tag styles wait to be seen (mainviewnewtipcheck).
 */
public class TProEditMainScrollView extends HorizontalScrollView {

    /** Tool tags in row order; their labels are the array proedit_main_tool_labels. */
    static final String[] TAGS = {"scene", "filter", "font", "crop", "rotate", "sketch", "zimu",
            "wordinword", "mosaic", "adjust", "frame", "border", "light", "stretch", "slim", "draw", "tag"};

    private ProEditActionListener listener;
    private final LinearLayout layout;

    public TProEditMainScrollView(Context context) {
        this(context, null);
    }

    public TProEditMainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        addView(layout);
        // Labels are paired with tags by index, so the array needs at least as many entries as
        // TAGS or the loop fails.
        String[] labels = getResources().getStringArray(R.array.proedit_main_tool_labels);
        for (int i = 0; i < TAGS.length; i++) {
            addItem(TAGS[i], labels[i]);
        }
        // Must follow the loop: it looks up the item tagged "tag", which exists only once it has
        // been added.
        refreshNewTips();
    }

    /**
     * Defaults to false, so no badge shows until the flag has been written as true.
     */
    public static boolean hasNewFunction(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mainviewnewtipcheck", Context.MODE_PRIVATE);
        return sp.getBoolean("isNeedChecked", false);
    }

    public void setCallback(ProEditActionListener l) {
        listener = l;
    }

    public void refreshNewTips() {
        ((ItemView) findViewWithTag("tag")).setNewTipsVisibily(hasNewFunction(getContext()));
    }

    private void addItem(String tag, String text) {
        final ItemView item = new ItemView(getContext(), null);
        item.setIconRes(R.drawable.proedit_main_tool_icon);
        item.setText(text);
        item.setIconColor(0xff3a3a3a);
        item.setTextColor(0xff3a3a3a);
        item.setTag(tag);
        item.setClickable(true);
        item.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed covers DOWN and MOVE; UP, CANCEL and any other action restore the normal
                // color.
                boolean down = event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE;
                item.setIconColor(down ? 0xff007aff : 0xff3a3a3a);
                item.setTextColor(down ? 0xff007aff : 0xff3a3a3a);
                // Returning false leaves the event to the view's own handling, which produces the
                // click.
                return false;
            }
        });
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // The flag is cleared once, on the first tap while it is set, and the badge is
                // hidden at once; the listener still gets that tap.
                if ("tag".equals(tag) && hasNewFunction(getContext())) {
                    getContext().getSharedPreferences("mainviewnewtipcheck", Context.MODE_PRIVATE)
                            .edit().putBoolean("isNeedChecked", false).apply();
                    refreshNewTips();
                }
                if (listener != null) {
                    // The row itself is passed as the second argument.
                    listener.itemSelected(tag, TProEditMainScrollView.this);
                }
            }
        });
        layout.addView(item);
    }
}
