/*
 * One square tile in the watermark list. Items with a watermark show an image container whose
 * picture is loaded asynchronously; other items show the "none" container instead. setViewBg
 * records the item and starts the load, and the callback drops the bitmap if the tile has since
 * been bound to another item, since the RecyclerView reuses tiles. setSelected shows a selection
 * frame and passes the state on to the none container.
 */
package com.brinedor.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.ImageDownloader;
import unnamed.R;
import unnamed.WaterMarkItem;

public class WaterMarkItemView extends RelativeLayout{

    private ImageView imageview;
    private FrameLayout watermarkContainer;
    private FrameLayout selectFrameView;
    private FrameLayout noneWtermarkContainer;

    private ImageDownloader imageDownloader;
    private WaterMarkItem curMarkItem;

    public WaterMarkItemView(Context context) {
        super(context);
        init();
    }


    public WaterMarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }




    /**
     * Overridden so the adapter's plain setSelected calls also toggle the selection frame.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            selectFrameView.setVisibility(VISIBLE);
        }else {
            selectFrameView.setVisibility(GONE);
        }

        // The none container's selected state always follows the tile's, whichever container is
        // visible.
        noneWtermarkContainer.setSelected(selected);
    }

    /**
     * Runs from both constructors; setSelected and setViewBg use the views found here.
     */
    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_watermark_item, this, true);
        this.imageview = (ImageView) findViewById(R.id.imageview);
        this.selectFrameView = (FrameLayout) findViewById(R.id.selectframe);
        this.watermarkContainer = (FrameLayout) findViewById(R.id.centerwatermark);
        this.noneWtermarkContainer = (FrameLayout) findViewById(R.id.nonewatermark);


    }

    public void setViewBg(ImageDownloader imageDownloader, WaterMarkItem curMarkItem) {
        // A null item leaves both the views and curMarkItem as they were.
        if (curMarkItem != null) {
            this.curMarkItem = curMarkItem;
            if (this.curMarkItem.hasWatermark) {
                watermarkContainer.setVisibility(VISIBLE);
                noneWtermarkContainer.setVisibility(GONE);
                // Clears the previous bitmap so a reused tile does not show an old image while the
                // new one loads.
                imageview.setImageDrawable(null);
                if (imageDownloader != null) {
                    // Captured so the callback can tell whether the tile still shows the item it
                    // asked for.
                    final WaterMarkItem requestedItem = curMarkItem;
                    imageDownloader.loadImage(curMarkItem.imageUrl, true, new ImageDownloader.DownloadCallback() {
                        @Override
                        public void onDataLoaded(byte[] imageData, String imageUri, String msg) {

                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String imageUri, String msg) {
                            // If the tile was bound to A, then to B before A's bitmap arrived,
                            // curMarkItem is B and A's bitmap is dropped.
                            if (WaterMarkItemView.this.curMarkItem != requestedItem) {
                                return;
                            }
                            WaterMarkItemView.this.imageview.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                watermarkContainer.setVisibility(GONE);
                noneWtermarkContainer.setVisibility(VISIBLE);
            }
        }

    }


    /**
     * Null until setViewBg is first called with an item; the adapter's onClick ignores such tiles.
     */
    public WaterMarkItem getCurMarkItem() {
        return curMarkItem;
    }

    /**
     * Makes the tile h by h, using RecyclerView params so the list can lay it out.
     */
    public void setViewH(int h) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(h, h);
        this.setLayoutParams(layoutParams);
    }


}
