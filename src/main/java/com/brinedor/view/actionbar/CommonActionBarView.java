/*
 * Inflates the shared action bar layout into this frame and wires its back and accept views to one
 * OnAcceptListener. An editor screen sets a listener, then fills in the title, save caption,
 * accept icon and accept visibility through the setters. Clicks that arrive before a listener is
 * set, or after it is cleared with null, are dropped.
 */
package com.brinedor.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.activity.R;

/**
 * Editor action bar: back on the left, the title, and the accept (save / next) button on the
 * right, reported to OnAcceptListener.
 */
public class CommonActionBarView extends FrameLayout {
    public interface OnAcceptListener {
        void acceptClicked();

        void backClicked();
    }

    /**
     * Null until setOnAcceptListener is called; both click handlers check it, so passing null
     * turns the buttons into no-ops.
     */
    private OnAcceptListener mListener;
    private final TextView mTitle;
    private final TextView mSaveTitle;
    private final ImageView mAcceptIcon;
    private final View mAcceptButton;

    public CommonActionBarView(Context context) {
        this(context, null);
    }

    public CommonActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching with true puts the layout's views under this frame, which is why the
        // findViewById calls below can find them; they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.view_common_action_bar, this, true);
        mTitle = (TextView) findViewById(R.id.action_bar_title);
        mSaveTitle = (TextView) findViewById(R.id.action_bar_save_title);
        mAcceptIcon = (ImageView) findViewById(R.id.action_bar_accept_icon);
        mAcceptButton = findViewById(R.id.action_bar_accept);
        findViewById(R.id.action_bar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.backClicked();
            }
        });
        mAcceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.acceptClicked();
            }
        });
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        mListener = listener;
    }

    public void setActionBarTitle(String title) {
        mTitle.setText(title);
    }

    public void setSaveTitle(String title) {
        mSaveTitle.setText(title);
    }

    public void setIsNextButtonShow(boolean show) {
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        mAcceptButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAcceptBarResId(int resId) {
        mAcceptIcon.setImageResource(resId);
    }
}
