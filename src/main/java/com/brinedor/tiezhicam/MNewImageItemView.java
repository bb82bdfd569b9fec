/*
 * Wraps a full-size ImageView whose image is multiplied by one of two colours, chosen by the
 * view's selected state. setResourceID sets the image and both colours and applies the one for the
 * current state, and setSelected reapplies the filter on every change. Until setResourceID runs,
 * both colours are 0.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** An icon button tinted with one colour when selected and another when not. */
public class MNewImageItemView extends FrameLayout {
    private final ImageView imageView;
    private int selectedColor;
    private int normalColor;

    public MNewImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    public void setResourceID(int drawable, int selColor, int unselColor) {
        imageView.setImageResource(drawable);
        selectedColor = selColor;
        normalColor = unselColor;
        // Applied at once because the view may already be selected.
        imageView.setColorFilter(isSelected() ? selectedColor : normalColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    public void setImageViewPadding(int dp) {
        // For example, 8 dp at density 2.0 gives 16 pixels on each side.
        int px = (int) (dp * getResources().getDisplayMetrics().density);
        imageView.setPadding(px, px, px, px);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setColorFilter(selected ? selectedColor : normalColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }
}
