package com.obrora.activity.library.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Header of a library group: the group's title image, dimmed while the group is collapsed.
 * Only what the online filter library uses.
 */
public class LibraryExpandableGroupView extends FrameLayout {
    private final ImageView imageView;

    public LibraryExpandableGroupView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void handleImageData(int resId) {
        imageView.setImageResource(resId);
    }

    public void handleDataWithState(boolean expanded) {
        imageView.setAlpha(expanded ? 1f : 0.6f);
    }
}
