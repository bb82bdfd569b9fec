package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.DensityUtil;

/**
 * One tag on the photo: a dot with a wave ring at the spot the user tapped, and beside it the
 * label of the tag style, whose content element shows the tag's text. The style gives the tag's
 * box (width, height), the dot's place in it (centerX, centerY) and each element's box (x, y, w,
 * h), all in dp; parseTagViewData sizes this view to the box. A horizontal flip mirrors the label
 * to the other side of the dot and keeps the dot where it is.
 */
public class TTagView extends FrameLayout {
    private static final int DOT_DP = 10;
    private static final int WAVE_DP = 20;

    private final FrameLayout container;
    private final View dotView;
    private final View waveView;
    private String content = "";
    private int boxWidth;
    private int boxHeight;
    private final Point pinch = new Point();
    private boolean flipped;

    public TTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(0, 0));

        waveView = new View(context);
        GradientDrawable wave = new GradientDrawable();
        wave.setShape(GradientDrawable.OVAL);
        wave.setStroke(DensityUtil.dpToPx(context, 2), Color.argb(160, 255, 255, 255));
        waveView.setBackgroundDrawable(wave);
        addView(waveView, new LayoutParams(dp(WAVE_DP), dp(WAVE_DP)));

        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        dot.setStroke(DensityUtil.dpToPx(context, 2), Color.argb(200, 0, 0, 0));
        dotView.setBackgroundDrawable(dot);
        addView(dotView, new LayoutParams(dp(DOT_DP), dp(DOT_DP)));
    }

    private int dp(float v) {
        return DensityUtil.dpToPx(getContext(), v);
    }

    /** Builds the tag from its style and text; the view takes the style's box as its size. */
    public void parseTagViewData(TTagInfo info, String text) {
        content = text == null ? "" : text;
        flipped = false;
        container.removeAllViews();
        boxWidth = dp(info.width);
        boxHeight = dp(info.height);
        pinch.set(dp(info.centerX), dp(info.centerY));

        // The container spans the elements' bounds; the elements sit in it.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (TagViewInfo v : info.basicViewInfoArray) {
            left = Math.min(left, v.posX);
            top = Math.min(top, v.posY);
            right = Math.max(right, v.posX + v.width);
            bottom = Math.max(bottom, v.posY + v.height);
        }
        if (left > right) {
            left = top = right = bottom = 0;
        }
        LayoutParams clp = new LayoutParams(dp(right - left), dp(bottom - top));
        clp.gravity = Gravity.LEFT | Gravity.TOP;
        clp.leftMargin = dp(left);
        clp.topMargin = dp(top);
        container.setLayoutParams(clp);

        for (TagViewInfo v : info.basicViewInfoArray) {
            LayoutParams lp = new LayoutParams(dp(v.width), dp(v.height));
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = dp(v.posX - left);
            lp.topMargin = dp(v.posY - top);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            Bitmap bitmap = v.imageName == null ? null : DensityUtil.loadBitmap(getContext(), v.imageName);
            image.setImageBitmap(bitmap);
            container.addView(image, lp);
            if (v.isContentView) {
                TextView label = new TextView(getContext());
                label.setText(content);
                label.setTextColor(Color.argb(v.A, v.R, v.G, v.B));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, v.fontSize > 0 ? v.fontSize : 14);
                label.setTypeface(null, v.isBold ? Typeface.BOLD : Typeface.NORMAL);
                if (v.isShadow) {
                    label.setShadowLayer(2, 1, 1, Color.argb(160, 0, 0, 0));
                }
                label.setMaxLines(Math.max(1, v.textLines));
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setGravity(Gravity.CENTER);
                label.setIncludeFontPadding(false);
                container.addView(label, new LayoutParams(lp));
            }
        }
        placeDot();

        ViewGroup.LayoutParams own = getLayoutParams();
        if (own != null) {
            own.width = boxWidth;
            own.height = boxHeight;
            setLayoutParams(own);
        }
    }

    private void placeDot() {
        LayoutParams dlp = (LayoutParams) dotView.getLayoutParams();
        dlp.gravity = Gravity.LEFT | Gravity.TOP;
        dlp.leftMargin = pinch.x - dlp.width / 2;
        dlp.topMargin = pinch.y - dlp.height / 2;
        dotView.setLayoutParams(dlp);
        LayoutParams wlp = (LayoutParams) waveView.getLayoutParams();
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.leftMargin = pinch.x - wlp.width / 2;
        wlp.topMargin = pinch.y - wlp.height / 2;
        waveView.setLayoutParams(wlp);
    }

    /** The dot's place in this view, in pixels. */
    public Point getViewPinchPOs() {
        return pinch;
    }

    /** The label, without the dot. */
    public View getContainer() {
        return container;
    }

    /** The gap between the dot and the near edge of the label, in pixels. */
    public int getSpace() {
        LayoutParams clp = (LayoutParams) container.getLayoutParams();
        int rightGap = clp.leftMargin - pinch.x;
        int leftGap = pinch.x - (clp.leftMargin + clp.width);
        return Math.max(0, Math.max(rightGap, leftGap));
    }

    /** Mirrors the label to the other side of the dot; the dot stays on the same spot of the photo. */
    public void flipInHorizonal() {
        flipped = !flipped;
        LayoutParams clp = (LayoutParams) container.getLayoutParams();
        clp.leftMargin = boxWidth - clp.leftMargin - clp.width;
        container.setLayoutParams(clp);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.leftMargin = clp.width - lp.leftMargin - lp.width;
            child.setLayoutParams(lp);
            if (child instanceof ImageView) {
                child.setScaleX(flipped ? -1 : 1);
            }
        }
        int oldX = pinch.x;
        pinch.x = boxWidth - pinch.x;
        placeDot();
        ViewGroup.LayoutParams own = getLayoutParams();
        if (own instanceof MarginLayoutParams) {
            ((MarginLayoutParams) own).leftMargin += oldX - pinch.x;
            setLayoutParams(own);
        }
    }

    /** Hides the wave ring, as before the photo is drawn with its tags. */
    public void hiddenWaveView() {
        waveView.setVisibility(View.INVISIBLE);
    }

    public String getContent() {
        return content;
    }
}
