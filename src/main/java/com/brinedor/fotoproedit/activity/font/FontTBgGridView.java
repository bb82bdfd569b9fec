/*
 * Shows text backgrounds as square cells in an auto-fit grid; the column width and the cell size
 * come from the same dimension. Each cell is an ImageView filled by showIcon, which loads web
 * icons through the optional ImageWorker and decodes file or asset icons on the calling thread. In
 * no-scroll mode the grid measures to its full height, so a scrolling parent can hold it.
 */
package com.brinedor.fotoproedit.activity.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ImageWorker;

/** Grid of text backgrounds; a tap reports the item. Icons are urls, files or asset paths. */
public class FontTBgGridView extends GridView {

    public interface Listener {
        void onMoreClick();

        void onItemClick(FontOnlineInfo info);
    }

    /**
     * Replaced rather than changed in place by setData; the adapter and the click handler read it
     * directly.
     */
    private ArrayList<FontOnlineInfo> data = new ArrayList<FontOnlineInfo>();
    private Listener listener;
    private ImageWorker imageWorker;
    private boolean noScroll;
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled ImageViews are reused, and anything else is replaced with a new one.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            int size = getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.font_bg_cell);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            showIcon(view, data.get(position).icon);
            return view;
        }
    };

    public FontTBgGridView(Context context) {
        this(context, null);
    }

    public FontTBgGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(AUTO_FIT);
        setColumnWidth(getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.font_bg_cell));
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is checked against the list so that a click arriving after a shorter
                // setData cannot index past the end.
                if (listener != null && position < data.size()) {
                    listener.onItemClick(data.get(position));
                }
            }
        });
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /** With no scrolling the grid is as tall as all its rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (noScroll) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
            // measure spec; AT_MOST with it lets the grid report the height of all its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(ArrayList<FontOnlineInfo> list) {
        // Copied, so later changes to the caller's list do not reach the adapter without a notify.
        data = new ArrayList<FontOnlineInfo>(list);
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    private void showIcon(ImageView view, String icon) {
        // Cleared first, so a recycled cell never shows the previous item's icon while the new one
        // loads or if it fails.
        view.setImageBitmap(null);
        if (icon == null) {
            return;
        }
        // Web icons load asynchronously; without an ImageWorker the cell stays empty.
        if (icon.startsWith("http")) {
            if (imageWorker != null) {
                imageWorker.loadImage(icon, view);
            }
            return;
        }
        Bitmap bitmap = null;
        // A path naming an existing file is decoded directly; any other path is tried as an asset,
        // and a failure leaves the cell empty.
        if (new File(icon).isFile()) {
            bitmap = BitmapFactory.decodeFile(icon);
        } else {
            try {
                InputStream in = getContext().getAssets().open(icon);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                bitmap = null;
            }
        }
        view.setImageBitmap(bitmap);
    }
}
