/*
 * Inflates the bar's layout into itself and sends its back and save taps to one
 * BackTopLayerListener, set later. Taps are dropped while no listener is set. The save button can
 * be hidden, and the title is written straight into the inflated title text.
 */
package com.calmedex.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/** The settings screens' bar: Back on the left, an optional Save on the right, a title. */
public class BackPathActionBarView extends RelativeLayout {

    /**
     * Receives the bar's two taps; only one listener is held, and setting a new one replaces the
     * old.
     */
    public interface BackTopLayerListener {
        void onBackClicked();

        void onSaveClicked();
    }

    private BackTopLayerListener listener;
    private final View saveButton;

    public BackPathActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the layout's views as this view's children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_back_path_action_bar, this, true);
        saveButton = findViewById(R.id.back_path_save);
        findViewById(R.id.back_path_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClicked();
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden save button takes no room in the bar.
     */
    public void saveButtomIsShow(boolean show) {
        saveButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.back_path_title)).setText(title);
    }

    public void setBackTopLayerListener(BackTopLayerListener listener) {
        this.listener = listener;
    }
}
