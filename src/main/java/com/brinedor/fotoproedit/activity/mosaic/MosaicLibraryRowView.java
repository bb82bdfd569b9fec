/*
 * Lays out one list row of three equal square mosaic cells across the screen width and fills them
 * from a slice of resource entries. Cell size and spacing are static, computed once when the class
 * loads from the screen width and default spacing, and the constructor applies them as margins so
 * the cells sit side by side. The row's click listener must be set before handleDataInfos, because
 * that method is where the listener is handed to each visible cell.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.DensityUtil;
import unnamed.ImageWorker3;

public class MosaicLibraryRowView extends FrameLayout {
    private final String TAG = "LibraryFilterExpandableChildView";

    TMosaicViewCell filterViewCell1;

    TMosaicViewCell filterViewCell2;

    TMosaicViewCell filterViewCell3;

    Context mContext;

    private TMosaicViewCell.ItemClickListener listener;

    private List<TResInfo> mInfos = new ArrayList<TResInfo>();

    ImageWorker3 mImageWorker;

    public MosaicLibraryRowView(Context context, ImageWorker3 imageWorker) {
        super(context);
        mContext = context;

        mImageWorker = imageWorker;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.mosaic_view_list_cell, this, true);

        filterViewCell1 = (TMosaicViewCell) findViewById(R.id.mosaic_cell1);
        filterViewCell2 = (TMosaicViewCell) findViewById(R.id.mosaic_cell2);
        filterViewCell3 = (TMosaicViewCell) findViewById(R.id.mosaic_cell3);


        // Cells are placed by left margin only, cell n at n spaces plus n minus one widths; the
        // casts assume the inflated cells carry FrameLayout parameters. With a 1080 pixel screen
        // and 10 pixel spacing the width is 346, so the left margins are 10, 366 and 722, and the
        // last cell ends at 1068.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) filterViewCell1.getLayoutParams();
        params1.width = kCellWidth;
        params1.height = kCellWidth;
        params1.bottomMargin = kCellSpace;
        params1.leftMargin = kCellSpace;

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) filterViewCell2.getLayoutParams();
        params2.width = kCellWidth;
        params2.height = kCellWidth;
        params2.bottomMargin = kCellSpace;
        params2.leftMargin = (kCellSpace * 2) + (kCellWidth * 1);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) filterViewCell3.getLayoutParams();
        params3.width = kCellWidth;
        params3.height = kCellWidth;
        params3.bottomMargin = kCellSpace;
        params3.leftMargin = (kCellSpace * 3) + (kCellWidth * 2);

        filterViewCell1.requestLayout();
        filterViewCell2.requestLayout();
        filterViewCell3.requestLayout();

        // Each cell gets the width and a height one space taller than the width.
        filterViewCell1.reLayout(kCellWidth, kCellHeight);
        filterViewCell2.reLayout(kCellWidth, kCellHeight);
        filterViewCell3.reLayout(kCellWidth, kCellHeight);

        // All three cells share the adapter's image worker.
        filterViewCell1.setImageWorker(imageWorker);
        filterViewCell2.setImageWorker(imageWorker);
        filterViewCell3.setImageWorker(imageWorker);
    }

    public void setItemClickListener(TMosaicViewCell.ItemClickListener itemListener) {
        listener = itemListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * These statics initialise in source order, so kCellSpace and kCellCountPerLine must stay
     * above kCellWidth; moved below it, they would still read as zero when kCellWidth is computed.
     */
    private static int kCellSpace = DensityUtil.getDefaultSpacing();

    private static int kCellCountPerLine = 3;

    /**
     * Screen width minus four gaps, split three ways with integer division: (1080 - 40) / 3 gives
     * 346, and the 2 leftover pixels widen the gap at the right edge.
     */
    private static int kCellWidth = (DensityUtil.getScreenWidth(CalmedexApplication.appContext) - kCellSpace *(kCellCountPerLine + 1)) / kCellCountPerLine;

    private static int kCellHeight = kCellSpace + kCellWidth;

    /**
     * Expects one to three entries, as the adapter passes; unused cells are made INVISIBLE, and
     * any other size leaves the cells as they were. Because rows are recycled, the two and three
     * entry cases set their cells VISIBLE again to undo hiding from an earlier use.
     */
    public void handleDataInfos(ArrayList<TResInfo> infos) {
        mInfos = infos;

        switch (mInfos.size()) {
            case 1:
                filterViewCell2.setVisibility(View.INVISIBLE);
                filterViewCell3.setVisibility(View.INVISIBLE);
                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                filterViewCell1.setItemClickLisener(listener);
                break;
            case 2:
                filterViewCell3.setVisibility(View.INVISIBLE);
                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                filterViewCell1.setItemClickLisener(listener);
                filterViewCell2.setVisibility(View.VISIBLE);
                filterViewCell2.handleDateInfo(mInfos.get(1));
                filterViewCell2.setItemClickLisener(listener);
                break;
            case 3:
                filterViewCell1.setVisibility(View.VISIBLE);
                filterViewCell1.setItemClickLisener(listener);
                filterViewCell1.handleDateInfo(mInfos.get(0));
                filterViewCell2.setVisibility(View.VISIBLE);
                filterViewCell2.setItemClickLisener(listener);
                filterViewCell2.handleDateInfo(mInfos.get(1));
                filterViewCell3.setVisibility(View.VISIBLE);
                filterViewCell3.setItemClickLisener(listener);
                filterViewCell3.handleDateInfo(mInfos.get(2));
                break;
            default:
                break;
        }
    }
}
