/*
 * Builds the watermark panel from a layout holding a close button and a WaterMarkRecyclerView, and
 * passes data, selection and listener calls on to that list. The listener is kept here for the
 * close button and also handed down for item selection. Setting data or the selected item only
 * stores state, so updateWaterMarkData must follow for the rows to redraw.
 */
package com.brinedor.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.R;
import unnamed.WaterMarkItem;

public class WaterMarkContainer extends FrameLayout {

    private ImageView mBtnClose;
    private WaterMarkRecyclerView watermarkScrollview;
    private MarkListener markListener;

    public WaterMarkContainer(Context context) {
        super(context);
        init();
    }

    public WaterMarkContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * onMarkSelected fires when a row with a different item is clicked; onCloseClicked fires from
     * the close button.
     */
    public interface MarkListener {
        void onMarkSelected(WaterMarkItem markItem);

        void onCloseClicked();
    }


    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this frame, so the findViewById lookups below depend on its
        // ids.
        mInflater.inflate(R.layout.view_watermark_container, this, true);
        mBtnClose = (ImageView) findViewById(R.id.btn_close);
        watermarkScrollview = (WaterMarkRecyclerView) findViewById(R.id.watermarkscrollview);

        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close clicks made before any listener is set are ignored.
                if(markListener !=null){
                    markListener.onCloseClicked();
                }
            }
        });

    }


    public void setMarkListener(MarkListener _markListener) {
        this.markListener = _markListener;
        watermarkScrollview.setMarkListener(_markListener);

    }

    /**
     * Redraws all rows, applying the data and selection set earlier.
     */
    public void updateWaterMarkData() {
        watermarkScrollview.updateRecylerData();
    }


    public void setWaterMarkData(ArrayList<WaterMarkItem> _markItems) {
        watermarkScrollview.setWaterMarkData(_markItems);
    }


    /**
     * Stores the item by reference; rows already on screen keep their old highlight until
     * updateWaterMarkData.
     */
    public void setWatermarkSelPos(WaterMarkItem curMarkItem) {
        watermarkScrollview.setMarkSelectedItem(curMarkItem);
    }


    public void setWatermarkScrollviewH(int h) {
        // The height is changed on the existing params, and requestLayout makes the new height
        // take effect.
        FrameLayout.LayoutParams paramsWatermar = (FrameLayout.LayoutParams) watermarkScrollview.getLayoutParams();
        paramsWatermar.height = h;

        watermarkScrollview.requestLayout();
    }

    public WaterMarkItem getCurWaterMarkItem(){
        return  watermarkScrollview.getcCurSelWatermarkItem();
    }



}
