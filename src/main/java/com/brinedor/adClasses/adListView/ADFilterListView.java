/*
 * Keeps one horizontal LinearLayout as the scroll view's only child and appends one vertical
 * icon-and-name item per addFilterItem call. Item positions follow the order they were added, and
 * that same position is the index that taps report and that setItemSelected compares against.
 * Icons are decoded on the calling thread while the item is built.
 */
package com.brinedor.adClasses.adListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;
import com.calmedex.imagelib.filter.TImageFilterInfo;

import java.io.InputStream;

/**
 * Horizontal strip of filters: icon and name for each. A tap reports the filter, its index and
 * its view; the owner marks the chosen one with setItemSelected.
 */
public class ADFilterListView extends HorizontalScrollView {

    public interface FilterItemCallback {
        void onItemClicked(TImageFilterInfo info, int index, View itemView);
    }

    /**
     * Holds every item in add order. It is the one child that HorizontalScrollView allows.
     */
    private final LinearLayout container;
    private FilterItemCallback callback;

    public ADFilterListView(Context context) {
        this(context, null);
    }

    public ADFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setCallback(FilterItemCallback callback) {
        this.callback = callback;
    }

    public int getItemCount() {
        return container.getChildCount();
    }

    public View getItemView(int index) {
        return container.getChildAt(index);
    }

    /** The name shown: the ad name, else the name, else the filter name. */
    private static String title(TImageFilterInfo info) {
        // Example: with adFilterName null and name "Warm", the title is "Warm". With both null,
        // filterName is shown.
        if (info.adFilterName != null) return info.adFilterName;
        return info.name != null ? info.name : info.filterName;
    }

    public void addFilterItem(final TImageFilterInfo info) {
        Context context = getContext();
        final LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        int size = getResources().getDimensionPixelSize(R.dimen.editor_item_size);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A URL, a failed decode or a null path leaves the icon empty on the placeholder colour.
        Bitmap bitmap = loadIcon(info.icon);
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setBackgroundResource(R.color.filter_item_placeholder);
        }
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(title(info));
        text.setGravity(Gravity.CENTER);
        item.addView(text);
        // The index is the child count before this item is added: the first item gets 0, the third
        // gets 2. It is fixed when the item is made.
        final int index = container.getChildCount();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so it may be set after the items are added.
                // While it is null, taps do nothing.
                if (callback != null) {
                    callback.onItemClicked(info, index, item);
                }
            }
        });
        container.addView(item);
    }

    /** Icons are asset paths or files; others (urls) show the placeholder. */
    private Bitmap loadIcon(String path) {
        // The "http" prefix also covers "https" URLs, which are never fetched here.
        if (path == null || path.startsWith("http")) {
            return null;
        }
        try {
            // Absolute paths are read as files. Any other path is opened from the app's assets.
            if (path.startsWith("/")) {
                return BitmapFactory.decodeFile(path);
            }
            InputStream in = getContext().getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The asset stream is closed even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or a read error, gives null and so the
            // placeholder.
            return null;
        }
    }

    public void setItemSelected(int index, View itemView) {
        // Only the child at index ends up selected and tinted. An index outside the range clears
        // every item.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setSelected(i == index);
            child.setBackgroundColor(i == index ? getResources().getColor(R.color.filter_item_selected) : Color.TRANSPARENT);
        }
    }
}
