package com.brinedor.fotoproedit.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Top bar of a main screen: back, the title, and the first item (share). Issue 12 wrote only
 * what the online filter library uses; the editor hub (issue 5) owns this view.
 */
public class ProEidtMainActionBarView extends LinearLayout {

    public interface OnActionBarItemListener {
        void onFirstItemClicked();

        void onBackClicked();
    }

    private final TextView titleView;
    private final TextView firstItem;
    private OnActionBarItemListener listener;

    public ProEidtMainActionBarView(Context context) {
        this(context, null);
    }

    public ProEidtMainActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = addItem("<", 0);
        titleView = addItem("", 1);
        firstItem = addItem(context.getString(com.calmedex.activity.R.string.photo_share_title), 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBackClicked();
            }
        });
        firstItem.setOnClickListener(new OnClickListener() {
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
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    public void hideShareButton() {
        firstItem.setVisibility(INVISIBLE);
    }

    public void setOnActionBarItemListener(OnActionBarItemListener l) {
        listener = l;
    }
}
