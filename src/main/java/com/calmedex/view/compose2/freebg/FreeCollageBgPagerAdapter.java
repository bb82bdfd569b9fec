/*
 * Supplies background styles to the paging base adapter, hands a tapped style to the listener, and
 * draws each item's thumbnail. The thumbnail is the style's icon bitmap when one loads; otherwise
 * it is a size-by-size square filled with the style's background colour.
 */
package com.calmedex.view.compose2.freebg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.view.compose2.FreeComposeView;
import com.calmedex.view.compose2.free.PagedItemsAdapter;

import java.util.List;

import unnamed.OnTouchStateListener;

/** Pages of background styles, each shown by its icon (or its colour when it has none). */
public class FreeCollageBgPagerAdapter extends PagedItemsAdapter<TPhotoFreeComposeStyleInfo> {
    /**
     * While this is null, onItemTapped does nothing.
     */
    private OnTouchStateListener listener;

    public void setStyleInfos(List<TPhotoFreeComposeStyleInfo> infos) {
        setItems(infos);
    }

    public void setListener(OnTouchStateListener listener) {
        this.listener = listener;
    }

    /** Shows the item of the info as selected; null clears the selection. */
    public void resItemSelected(TPhotoFreeComposeStyleInfo info) {
        setSelectedInfo(info);
    }

    @Override
    protected void onItemTapped(TPhotoFreeComposeStyleInfo item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    protected Bitmap thumbnail(Context context, TPhotoFreeComposeStyleInfo item, int size) {
        // A null result falls through to the plain colour square below.
        Bitmap icon = FreeComposeView.loadStyleBitmap(context, item, item.icon);
        if (icon != null) {
            return icon;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A backgroundColor of 0 counts as unset: a style with no icon and colour 0 gets a light
        // grey square instead of a transparent one.
        bitmap.eraseColor(item.backgroundColor != 0 ? item.backgroundColor : Color.LTGRAY);
        return bitmap;
    }
}
