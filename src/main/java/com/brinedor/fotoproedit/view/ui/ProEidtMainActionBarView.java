/*
 * Builds the hub's top bar in code as three TextViews in a row: back, a stretching title and the
 * share item. Clicks on the two buttons go to OnActionBarItemListener, and the title only shows
 * text. The two buttons get ids from R.id; the title has none.
 */
package com.brinedor.fotoproedit.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/**
 * Top bar of the editor hub: back, the title, and the first item (save and share).
 */
public class ProEidtMainActionBarView extends LinearLayout {

    public interface OnActionBarItemListener {
        void onFirstItemClicked();

        void onBackClicked();
    }

    private final TextView titleView;
    private final TextView shareButton;
    private OnActionBarItemListener listener;

    public ProEidtMainActionBarView(Context context) {
        this(context, null);
    }

    public ProEidtMainActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff2b2b2b);
        TextView back = addItem(context.getString(R.string.photo_selector_back), 0);
        back.setId(R.id.proedit_main_back);
        // Weight 1 makes the title take all the width the buttons leave, which pushes share to the
        // right edge.
        titleView = addItem("", 1);
        shareButton = addItem(context.getString(R.string.proedit_main_share), 0);
        shareButton.setId(R.id.proedit_main_share);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBackClicked();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFirstItemClicked();
            }
        });
    }

    private TextView addItem(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setGravity(Gravity.CENTER);
        // Padding is 12 dp converted to pixels and cast down to an int, e.g. 24 px at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // A weighted item gets width 0 so that its weight alone sets its width; an unweighted one
        // wraps its text.
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * INVISIBLE keeps the button's space, so the title keeps its width and position.
     */
    public void hideShareButton() {
        shareButton.setVisibility(INVISIBLE);
    }

    public void setOnActionBarItemListener(OnActionBarItemListener l) {
        listener = l;
    }
}
