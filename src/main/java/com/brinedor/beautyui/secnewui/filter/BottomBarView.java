/*
 * Row of three equally wide buttons (back, share and accept, in that order), each forwarding its
 * click to one method of the single registered OnAcceptListener.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calmedex.activity.R;

/** Back, share and accept buttons under a beauty tool. */
public class BottomBarView extends LinearLayout {
    public interface OnAcceptListener {
        void onAccept();

        void onBack();

        void onShare();
    }

    /**
     * Read at click time, so it may be set or replaced after construction; while it is null,
     * clicks do nothing.
     */
    private OnAcceptListener listener;

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton(R.id.beauty_btn_back, R.string.beauty_back);
        addButton(R.id.beauty_btn_share, R.string.beauty_share);
        addButton(R.id.beauty_btn_accept, R.string.beauty_accept);
    }

    private void addButton(final int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        // The id captured for each button picks the callback, and any id other than back or share
        // reaches onAccept.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (id == R.id.beauty_btn_back) {
                    listener.onBack();
                } else if (id == R.id.beauty_btn_share) {
                    listener.onShare();
                } else {
                    listener.onAccept();
                }
            }
        });
        // Width 0 with weight 1 splits the row's width evenly, a third for each button.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        this.listener = listener;
    }
}
