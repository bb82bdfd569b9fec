/*
 * Wraps the part toggle view so callers pass an OnPartChangedListener. initSetting adapts it into
 * the parent's PartStateListener and forwards every changed ViewFlags unchanged.
 */
package com.brinedor.makeup.MakeUpPartSelectedArcView;

import android.content.Context;
import android.util.AttributeSet;

import com.brinedor.makeup.MakeUpPartSelectedView;

import unnamed.ViewFlags;

/** The cross-dress editor's part toggles: the four-part on/off view under the listener name it uses. */
public class MakeUpPartSelectedArcMenu extends MakeUpPartSelectedView {
    public interface OnPartChangedListener {
        void onPartChanged(ViewFlags flags);
    }

    public MakeUpPartSelectedArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initSetting(ViewFlags flags, final OnPartChangedListener listener) {
        // The listener is called without a null check at each change, so a non-null listener is
        // required.
        initSetting(flags, new PartStateListener() {
            public void onPartStateChanged(ViewFlags flag) {
                listener.onPartChanged(flag);
            }
        });
    }
}
