/*
 * Builds the picker's top bar in code as one horizontal row of three text buttons, and passes
 * their taps to a single OnAcceptListener. Back and next are as wide as their text, while the
 * title takes the remaining width. The title text is rebuilt from two fields, the folder name and
 * whether the arrow marker shows, so either setter can change one without losing the other.
 */
package com.brinedor.photoselector.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/**
 * Top bar of the photo pickers: back, the folder title (tap it for the folder list; the arrow
 * shows while the photo grid is up) and an optional next button.
 */
public class PhotoActionBarView extends LinearLayout {

    /**
     * The hosting picker implements this. Each button tap calls one method here, and a tap while
     * no listener is set is ignored.
     */
    public interface OnAcceptListener {
        void onBackRequested();

        void showCollectionFolder();

        /** The next button; only pickers that show it need it. */
        default void onNextRequested() {
        }
    }

    private final TextView backButton;
    private final TextView titleView;
    private final TextView nextButton;
    private OnAcceptListener listener;
    /**
     * Kept apart from the marker so that updateTitle can rebuild the text whenever either one
     * changes. Null input is stored as an empty string.
     */
    private String title = "";
    private boolean showTitleImage = true;

    public PhotoActionBarView(Context context) {
        this(context, null);
    }

    public PhotoActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff2b2b2b);
        backButton = addButton(context.getString(R.string.photo_selector_back), 0);
        titleView = addButton("", 1);
        titleView.setId(R.id.photo_selector_title);
        nextButton = addButton(context.getString(R.string.photo_selector_next), 0);
        nextButton.setId(R.id.photo_selector_next);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBackRequested();
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.showCollectionFolder();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNextRequested();
            }
        });
    }

    /**
     * Adds one centered text child with padding of 12 density-independent pixels, for example 24
     * px at a density of 2. A positive weight sets the width to 0, so the weight alone decides the
     * width; this is how the title fills the space that back and next leave.
     */
    private TextView addButton(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setOnAcceptListener(OnAcceptListener l) {
        listener = l;
    }

    public void setActionBarTitle(String t) {
        title = t == null ? "" : t;
        updateTitle();
    }

    public void setIsNextButtonShow(boolean show) {
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    /**
     * Only turns the marker on or off and keeps the current title.
     */
    public void transformTitleImage(boolean show) {
        showTitleImage = show;
        updateTitle();
    }

    public void transformTitleImage(boolean show, String t) {
        title = t == null ? "" : t;
        transformTitleImage(show);
    }

    private void updateTitle() {
        // With the marker on, a space and a small down-pointing triangle follow the title, so
        // "Camera" becomes "Camera ▾".
        titleView.setText(showTitleImage ? title + " \u25BE" : title);
    }
}
