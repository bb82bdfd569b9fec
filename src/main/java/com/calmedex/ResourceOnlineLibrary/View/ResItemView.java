/*
 * Builds a cell as a frame: a centre-cropped icon filling it, and a name strip pinned to its
 * bottom on a translucent dark background. setResInfo binds the item and asks the image worker to
 * fill the icon. The whole frame is the click target.
 */
package com.calmedex.ResourceOnlineLibrary.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedex.model.res.TResInfo;

import unnamed.ImageWorker3;

/** One cell of the online grid: the item's icon over its name; a tap goes to the delegate. */
public class ResItemView extends FrameLayout {

    public interface ResItemDelegate {
        void onItemClicked(Object obj);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private TResInfo info;
    private ResItemDelegate delegate;

    public ResItemView(Context context) {
        super(context);
        iconView = new ImageView(context);
        // CENTER_CROP fills the cell while keeping the icon's aspect ratio.
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setBackgroundColor(Color.LTGRAY);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setBackgroundColor(0x99000000);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setResInfo, or with no delegate, does nothing; the delegate
                // receives the bound TResInfo as an Object.
                if (delegate != null && info != null) {
                    delegate.onItemClicked(info);
                }
            }
        });
    }

    public void setDelegate(ResItemDelegate delegate) {
        this.delegate = delegate;
    }

    public void setResInfo(TResInfo info, ImageWorker3 imageWorker) {
        this.info = info;
        // info must not be null; with no image worker the icon keeps whatever it showed before.
        nameView.setText(info.getName());
        if (imageWorker != null) {
            imageWorker.loadImage(info, iconView);
        }
    }

    public TResInfo getResInfo() {
        return info;
    }
}
