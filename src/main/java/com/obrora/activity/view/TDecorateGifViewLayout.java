/*
 * Rebuilds the children on each configByInfos call, one FIT_XY ImageView per decoration that has a
 * frame, placed by left and top margins taken from the frame scaled through TPhotoComposeInfo. The
 * picture is decoded from the file at dynamicGifPath when that path is set, and otherwise taken
 * from the decoration's imageBitmap.
 */
package com.obrora.activity.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.List;

import unnamed.DecorateLayoutInfo;

/** The poster's animated decorations, each shown by its picture at its frame. */
public class TDecorateGifViewLayout extends FrameLayout {

    public TDecorateGifViewLayout(Context context) {
        super(context);
    }

    public void configByInfos(List<DecorateLayoutInfo> infos) {
        // Earlier children are cleared so that repeated calls replace the decorations instead of
        // stacking them.
        removeAllViews();
        for (DecorateLayoutInfo info : infos) {
            if (info.frame == null) {
                continue;
            }
            RectF rect = TPhotoComposeInfo.getScaledRect(info.frame);
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(info.dynamicGifPath == null ? info.imageBitmap : BitmapFactory.decodeFile(info.dynamicGifPath));
            // Size and position are rounded to whole pixels; for example, a scaled rect with left
            // 10.4 and width 99.6 gives a margin of 10 and a width of 100.
            LayoutParams lp = new LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
            lp.leftMargin = Math.round(rect.left);
            lp.topMargin = Math.round(rect.top);
            addView(view, lp);
        }
    }
}
