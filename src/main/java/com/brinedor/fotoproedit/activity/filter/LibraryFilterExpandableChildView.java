/*
 * Lays out one row of up to three filter cells side by side, with cell sizes and offsets computed
 * once from the screen width. The constructor inflates the three cells and fixes their size,
 * margins and internal layout. handleDataInfos fills as many cells as it is given, shows them,
 * hands each the click listener and asks the image worker to load its picture, then hides the
 * unused ones. setItemClickListener has to be called before handleDataInfos for the cells to
 * receive the listener.
 */
package com.brinedor.fotoproedit.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.ImageWorker;

public class LibraryFilterExpandableChildView extends FrameLayout {

    private final String TAG = "LibraryFilterExpandableChildView";

    TFilterViewCell filterViewCell1;
    TFilterViewCell filterViewCell2;
    TFilterViewCell filterViewCell3;

    private List<TCommonFilterInfo> mInfos = new ArrayList<TCommonFilterInfo>();

    Context mContext;

    /**
     * These sizes are static, computed once at class load from the application context's screen
     * width, so every row shares them.
     */
    private static int kCellSpace = DensityUtil.getCellSpace();
    private static int kCellCountPerLine = 3;
    /**
     * Screen width minus four gaps (one before each cell and one after the last), split into
     * three; a 1080 px screen with 12 px gaps gives (1080 - 48) / 3 = 344 px.
     */
    private static int kCellWidth = (DensityUtil.getScreenWidth(CalmedexApplication.context) - kCellSpace * (kCellCountPerLine + 1))
            / 3;
    /**
     * A row's height is the top gap plus a square image of cell width plus the state strip below
     * it.
     */
    private static int kCellHeight = kCellSpace + kCellWidth + TFilterViewCell.KStateLayoutHeight;

    private TFilterViewCell.OnFilterCellListener listener;

    /**
     * May be null, and then no images are requested for the cells.
     */
    ImageWorker mImageWorker;

    public void setItemClickListener(TFilterViewCell.OnFilterCellListener lisener) {
        listener = lisener;
    }

    public LibraryFilterExpandableChildView(Context context, ImageWorker imageWorker) {
        super(context);

        mContext = context;
        mImageWorker = imageWorker;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.filter_view_list_cell, this, true);

        filterViewCell1 = (TFilterViewCell) findViewById(R.id.filter_cell1);

        filterViewCell2 = (TFilterViewCell) findViewById(R.id.filter_cell2);

        filterViewCell3 = (TFilterViewCell) findViewById(R.id.filter_cell3);

        // Each cell is one cell width wide and image plus strip tall, with a top gap. The left
        // margins place the cells after one, two and three gaps plus the widths before them: 12,
        // 368 and 724 px in the 344 px example. The unqualified LayoutParams here is
        // FrameLayout.LayoutParams.
        ViewGroup.LayoutParams lp1 = filterViewCell1.getLayoutParams();
        ((LayoutParams) lp1).width = kCellWidth;
        ((LayoutParams) lp1).height = kCellHeight - kCellSpace;
        ((LayoutParams) lp1).topMargin = kCellSpace;
        ((LayoutParams) lp1).leftMargin = kCellSpace;

        ViewGroup.LayoutParams lp2 = filterViewCell2.getLayoutParams();
        ((LayoutParams) lp2).width = kCellWidth;
        ((LayoutParams) lp2).height = kCellHeight - kCellSpace;
        ((LayoutParams) lp2).topMargin = kCellSpace;
        ((LayoutParams) lp2).leftMargin = kCellSpace * 2 + kCellWidth * 1;

        ViewGroup.LayoutParams lp3 = filterViewCell3.getLayoutParams();
        ((LayoutParams) lp3).width = kCellWidth;
        ((LayoutParams) lp3).height = kCellHeight - kCellSpace;
        ((LayoutParams) lp3).topMargin = kCellSpace;
        ((LayoutParams) lp3).leftMargin = kCellSpace * 3 + kCellWidth * 2;

        filterViewCell1.requestLayout();
        filterViewCell2.requestLayout();
        filterViewCell3.requestLayout();

        // Sizes each cell's inner image and state areas to match the width just set.
        filterViewCell1.reLayout(kCellWidth, kCellHeight - kCellSpace);
        filterViewCell2.reLayout(kCellWidth, kCellHeight - kCellSpace);
        filterViewCell3.reLayout(kCellWidth, kCellHeight - kCellSpace);
    }

    /**
     * Keeps the given list itself rather than a copy. Lists of 1 to 3 filters fill that many cells
     * and make the rest INVISIBLE, so those still hold their slots. An empty list, or one longer
     * than three, leaves all three cells as they were.
     */
    public void handleDataInfos(List<TCommonFilterInfo> infos) {
        mInfos = infos;
        switch (mInfos.size()) {
            case 0:
                break;

            case 1:
                filterViewCell2.setVisibility(View.INVISIBLE);
                filterViewCell3.setVisibility(View.INVISIBLE);

                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                filterViewCell1.setItemClickLisener(listener);
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(0), filterViewCell1.getImageView());
                }
                break;

            case 2:
                filterViewCell3.setVisibility(View.INVISIBLE);

                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                filterViewCell1.setItemClickLisener(listener);
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(0), filterViewCell1.getImageView());
                }

                filterViewCell2.setVisibility(View.VISIBLE);
                filterViewCell2.handleDateInfo(mInfos.get(1));
                filterViewCell2.setItemClickLisener(listener);
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(1), filterViewCell2.getImageView());
                }
                break;

            case 3:
                // All three slots are made visible again, since a recycled row may have hidden
                // some of them.
                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.setItemClickLisener(listener);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(0), filterViewCell1.getImageView());
                }

                filterViewCell2.setVisibility(View.VISIBLE);
                filterViewCell2.setItemClickLisener(listener);
                filterViewCell2.handleDateInfo(mInfos.get(1));
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(1), filterViewCell2.getImageView());
                }

                filterViewCell3.setVisibility(View.VISIBLE);
                filterViewCell3.setItemClickLisener(listener);
                filterViewCell3.handleDateInfo(mInfos.get(2));
                if (mImageWorker != null) {
                    mImageWorker.loadImage(mInfos.get(2), filterViewCell3.getImageView());
                }
                break;

            default:
                break;
        }
    }

}
