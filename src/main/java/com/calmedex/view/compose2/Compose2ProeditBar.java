/*
 * Hosts the photo-editing toolbar: it inflates a layout holding a close button, a swap button and
 * a Compose2ProeditFreeBottomBar, and turns their events into calls on one ProeditBarListener. The
 * bottom bar reports taps through itemSelected, which this class implements, and each recognised
 * tag is passed on to onToolSelected. The close button goes to onCloseClicked and the swap button
 * sends the tag "swap". The listener is the only shared state and may be set at any time, since
 * every path checks it for null first.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.activity.R;

import unnamed.ProEditActionListener;

public class Compose2ProeditBar extends FrameLayout implements ProEditActionListener {
    Compose2ProeditFreeBottomBar.EImgMode mode;
    /**
     * Receiver of close and tool events; until setOnCompose2ProeditBarClickListener is called it
     * is null and all events are dropped.
     */
    ProeditBarListener listener;
    Compose2ProeditFreeBottomBar composeProeditFreeBottomBar1;
    View bg;
    Button imgClose;
    ImageView imgSwape;

    public Compose2ProeditBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_compose_proedit_bar, this, true);

        // The ad slot from the inflated layout is hidden at once; GONE means it takes no space in
        // the bar.
        FrameLayout space_ad = (FrameLayout) this.findViewById(R.id.space_ad);
        space_ad.setVisibility(GONE);

        bg = findViewById(R.id.bg);
        // An empty click listener still makes the background clickable, so taps on empty parts of
        // the bar are consumed here instead of reaching views beneath it.
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imgClose = (Button) this.findViewById(R.id.imgclose);
        // mutate() gives this button its own drawable state, so tinting it leaves other views that
        // share the same background resource unchanged. The starting tint is the one the touch
        // listener restores on release.
        imgClose.getBackground().mutate().setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
        imgClose.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the finger is down or moving the background gets the press tint; any other
                // action, such as up or cancel, restores the resting tint.
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {

                    imgClose.getBackground().mutate().setColorFilter(0xff007aff, PorterDuff.Mode.SRC_IN);
                } else {
                    imgClose.getBackground().mutate().setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                }

                // Returning false leaves the event unconsumed, so normal click handling still runs
                // and the click listener below fires.
                return false;
            }
        });

        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        imgSwape = (ImageView) this.findViewById(R.id.imgSwape);
        // Same press-tint scheme as the close button, applied to the swap image's background.
        imgSwape.getBackground().mutate().setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
        imgSwape.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {

                    try {
                        imgSwape.getBackground().mutate().setColorFilter(0xff007aff, PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {

                    }

                } else {
                    try {
                        imgSwape.getBackground().mutate().setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {

                    }

                }

                return false;
            }
        });

        imgSwape.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The swap button reuses the tool channel with its own tag rather than a
                    // separate listener method.
                    listener.onToolSelected("swap");
                }

            }
        });

        // Registering this bar as the bottom bar's callback is what routes its item taps into
        // itemSelected below.
        composeProeditFreeBottomBar1 = (Compose2ProeditFreeBottomBar) this.findViewById(R.id.composeProeditFreeBottomBar1);
        composeProeditFreeBottomBar1.setItemSelectedCallback(this);
    }

    public void setEImgMode(Compose2ProeditFreeBottomBar.EImgMode mode) {
        this.mode = mode;
        composeProeditFreeBottomBar1.setMode(mode);
    }

    public void setOnCompose2ProeditBarClickListener(ProeditBarListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards a bottom-bar tag to onToolSelected with the same string, but only for the tags
     * listed here; any other tag is ignored, and so is every tag while no listener is set. tag
     * must be non-null because compareTo is called on it. For example, a tap on the item tagged
     * "mosaic" becomes onToolSelected("mosaic").
     */
    @Override
    public void itemSelected(String tag, Object par) {
        if (listener != null) {
            if (tag.compareTo("filter") == 0) {
                listener.onToolSelected("filter");

            } else if (tag.compareTo("scene") == 0) {
                listener.onToolSelected("scene");

            } else if (tag.compareTo("light") == 0) {
                listener.onToolSelected("light");


            } else if (tag.compareTo("crop") == 0) {
                listener.onToolSelected("crop");

            } else if (tag.compareTo("rotate") == 0) {
                listener.onToolSelected("rotate");

            } else if (tag.compareTo("lightPen") == 0) {
                listener.onToolSelected("lightPen");

            } else if (tag.compareTo("font") == 0) {
                listener.onToolSelected("font");

            } else if (tag.compareTo("sketch") == 0) {
                listener.onToolSelected("sketch");

            } else if (tag.compareTo("tag") == 0) {
                listener.onToolSelected("tag");

            } else if (tag.compareTo("mosaic") == 0) {
                listener.onToolSelected("mosaic");
            } else if (tag.compareTo("adjust") == 0) {
                listener.onToolSelected("adjust");

            } else if (tag.compareTo("stretch") == 0) {
                listener.onToolSelected("stretch");

            } else if (tag.compareTo("border") == 0) {
                listener.onToolSelected("border");

            } else if (tag.compareTo("draw") == 0) {
                listener.onToolSelected("draw");

            } else if (tag.compareTo("zimu") == 0) {
                listener.onToolSelected("zimu");

            } else if (tag.compareTo("wordinword") == 0) {
                listener.onToolSelected("wordinword");

            } else if (tag.compareTo("frame") == 0) {
                listener.onToolSelected("frame");

            } else if (tag.compareTo("slim") == 0) {
                listener.onToolSelected("slim");

            }
        }
    }

    /**
     * Contract for the bar's owner: one call for the close button, and one carrying a string tag
     * for every tool, "swap" included.
     */
    public interface ProeditBarListener {
        void onCloseClicked();

        void onToolSelected(String tag);
    }

}
