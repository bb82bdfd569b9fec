/*
 * Inflates its own layout and sends close, flash and switch-camera clicks to one listener, telling
 * the buttons apart by view id. Clicks before setListener are ignored. setFlashState lets the
 * owner hide or show the flash button and change its icon.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.activity.R;

/** The camera's top bar: close, flash and switch-camera buttons. */
public class VideoTopContainer extends FrameLayout {
    public interface TopBarListener {
        void onClose();

        void onFlashClick();

        void onSwitchCamera();
    }

    private TopBarListener listener;
    private final ImageView flashButton;

    public VideoTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.videosticker_top_container, this, true);
        flashButton = (ImageView) findViewById(R.id.btn_flash);
        // One handler is shared by the three buttons, and the clicked view's id chooses the
        // callback.
        OnClickListener click = new OnClickListener() {
            public void onClick(View v) {
                if (listener == null) return;
                if (v.getId() == R.id.btn_close) listener.onClose();
                else if (v.getId() == R.id.btn_flash) listener.onFlashClick();
                else if (v.getId() == R.id.btn_switchcam) listener.onSwitchCamera();
            }
        };
        findViewById(R.id.btn_close).setOnClickListener(click);
        flashButton.setOnClickListener(click);
        findViewById(R.id.btn_switchcam).setOnClickListener(click);
    }

    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * visibility is a View visibility constant and drawable is a resource id; both are applied on
     * every call.
     */
    public void setFlashState(int visibility, int drawable) {
        flashButton.setVisibility(visibility);
        flashButton.setImageResource(drawable);
    }
}
