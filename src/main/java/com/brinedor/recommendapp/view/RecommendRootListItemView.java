/*
 * A horizontal list row with a 48 dp icon and a title, both taken from either a RecommendFuncInfo
 * or a RecommendAppInfo. bind copies the title and icon URL into the row, and clears the icon when
 * the URL differs from the one already loaded. startImageLoaders later fetches that URL on a new
 * thread and posts the bitmap back to the UI thread. iconUrl and loadedUrl are shared between the
 * two methods: iconUrl is the URL the row shows now, and loadedUrl is the URL whose fetch has
 * started or finished.
 */
package com.brinedor.recommendapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;

import java.io.InputStream;
import java.net.URL;

/** A row of the recommend list: icon and title. Icons load once the list stops scrolling. */
public class RecommendRootListItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private String iconUrl;
    private String loadedUrl;

    public RecommendRootListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels; at density 2.0 the icon is 96 by 96.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(16);
        // Width 0 with weight 1 lets the title take all the width left after the icon.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * For any other item type, the title and iconUrl keep their previous values.
     */
    public void bind(Object item) {
        if (item instanceof RecommendFuncInfo) {
            titleView.setText(((RecommendFuncInfo) item).title);
            iconUrl = ((RecommendFuncInfo) item).icon;
        } else if (item instanceof RecommendAppInfo) {
            titleView.setText(((RecommendAppInfo) item).title);
            iconUrl = ((RecommendAppInfo) item).icon;
        }
        // A recycled row rebound to the same URL keeps its icon. Otherwise the old image is
        // cleared and loadedUrl is reset, so startImageLoaders fetches again.
        if (iconUrl == null || !iconUrl.equals(loadedUrl)) {
            iconView.setImageDrawable(null);
            loadedUrl = null;
        }
    }

    public RecommendRootListItemView getRecyleView() {
        return this;
    }

    /** Loads the row's icon from its URL, once. */
    public void startImageLoaders() {
        final String url = iconUrl;
        if (url == null || url.length() == 0 || url.equals(loadedUrl)) {
            return;
        }
        // Set before the thread starts, so a second call for the same URL returns early instead of
        // starting another download.
        loadedUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The row may have been rebound to another URL during the download, so
                            // the bitmap is shown only if it still belongs to the current item.
                            if (url.equals(iconUrl)) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Clearing loadedUrl lets a later startImageLoaders call try this URL again.
                    loadedUrl = null;
                }
            }
        }).start();
    }
}
