/*
 * Lays out one row of up to four downloadable items as MaterialDownloadCell views inside frames
 * with fixed positions. Cell size comes from KCELLWIDTH and KCELLHEIGHT converted from dp, and
 * each frame's left margin is built from that width and the gap returned by getItemDividerWidth.
 * setDataItem takes a list of one to four PackItems. It positions the frames, gives each shown
 * cell its item, tag and click listener, loads its big icon when an ImageWorker was supplied, and
 * hides the cells past the list size. The listener must be set through setItemClickLisener before
 * setDataItem, because setDataItem copies it to the cells.
 */
package com.brinedor.makeup.materialdownloadview;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageWorker;
import unnamed.PackItem;

public class MaterialDownloadListCell extends FrameLayout{
    /**
     * Cell width and height in dp, and the cell count used to compute the gap.
     */
    static int KCELLWIDTH = 150;
    static int KCELLHEIGHT = 205;
    static int KCELLNUMBER = 2;
    FrameLayout cellLayout;
    FrameLayout ly1 ;
    FrameLayout ly2;
    FrameLayout ly3;
    FrameLayout ly4;
    MaterialDownloadCell cellView1;
    MaterialDownloadCell cellView2;
    MaterialDownloadCell cellView3;
    MaterialDownloadCell cellView4;
    Context mContext;
    ImageWorker imgWorker;
    private MaterialDownloadCell.ItemClickListener lisener;
    public void setItemClickLisener(MaterialDownloadCell.ItemClickListener aClickLisener){
        lisener = aClickLisener;
    }

    /**
     * aWorker may be null; the cells then get their data but no images.
     */
    public MaterialDownloadListCell(Context aContext, ImageWorker aWorker) {
        super(aContext);
        mContext = aContext;
        imgWorker = aWorker;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.material_download_list_cell, this, true);
        cellLayout = (FrameLayout) findViewById( R.id.cellLayout);
        ly1 = (FrameLayout) findViewById( R.id.cellitem_1);
        ly2 = (FrameLayout) findViewById( R.id.cellitem_2);
        ly3 = (FrameLayout) findViewById( R.id.cellitem_3);
        ly4 = (FrameLayout) findViewById( R.id.cellitem_4);
        cellView1 = (MaterialDownloadCell) findViewById(R.id.cell_view1);
        cellView2 = (MaterialDownloadCell) findViewById(R.id.cell_view2);
        cellView3 = (MaterialDownloadCell) findViewById(R.id.cell_view3);
        cellView4 = (MaterialDownloadCell) findViewById(R.id.cell_view4);
    }

    // Equal gap between the KCELLNUMBER cells and the screen edges.
    public static int getItemDividerWidth(){
        Resources res = CalmedexApplication.appContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float screenWidth = dm.widthPixels;

        // Screen width minus KCELLNUMBER cell widths, split into KCELLNUMBER + 1 equal gaps.
        // Example: a 1080 px screen with 150 dp at density 3, which is 450 px, gives (1080 - 900)
        // / 3 = 60 px.
        int wid = (int) ((screenWidth - KCELLNUMBER * DensityUtil.dip2px(CalmedexApplication.appContext, KCELLWIDTH)) /
                (1.0f + KCELLNUMBER));
        return wid;
    }
    /**
     * Cell width in pixels, converted from KCELLWIDTH dp with the application context.
     */
    public static int getItemWidth(Context a){

        float screenWidth = a.getResources().getDisplayMetrics().widthPixels;
        int wid = DensityUtil.dip2px(CalmedexApplication.appContext, KCELLWIDTH);
        return wid;
    }
    /**
     * The last non-null list passed to setDataItem.
     */
    private List<PackItem> mInfos;
    /**
     * Sizes a frame to one cell and sets frame n's left margin to n gaps plus n-1 cell widths.
     * With the 60 px gap and 450 px width from the example above, frames 1 to 4 start at 60, 570,
     * 1080 and 1590. The frame must already have FrameLayout.LayoutParams, as the cast requires.
     */
    private void resetLayout(FrameLayout ly) {
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ly.getLayoutParams();
        params1.width = getItemWidth(getContext());
        params1.height = DensityUtil.dip2px(CalmedexApplication.appContext, KCELLHEIGHT);

        Log.i("debug test", "width " + params1.width + ",height " + params1.height);
        if(ly ==ly1){
            params1.leftMargin = getItemDividerWidth();
            ly.setLayoutParams(params1);
        }
        else if(ly == ly2){
            params1.leftMargin = 2 * getItemDividerWidth() +  getItemWidth(mContext);
            ly.setLayoutParams(params1);
        }
        else if(ly ==ly3){
            params1.leftMargin = 3 * getItemDividerWidth() + 2*getItemWidth(mContext);
            ly.setLayoutParams(params1);
        }
        else if(ly ==ly4){
            params1.leftMargin = 4 * getItemDividerWidth() + 3*getItemWidth(mContext);
            ly.setLayoutParams(params1);
        }
    }


    public void setDataItem(List<PackItem> aInfos) {

        // A null list leaves mInfos and the cells untouched; an empty list is stored but changes
        // nothing on screen.
        if ( aInfos == null ) {
            return;
        }
        mInfos = aInfos;
        if ( mInfos.size() == 0 )
            return;

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)cellLayout.getLayoutParams();
        // The row height is one cell height plus one gap; for example, 615 + 60 = 675 px at
        // density 3.
        params2.height = DensityUtil.dip2px(CalmedexApplication.appContext, KCELLHEIGHT) + getItemDividerWidth();
        cellLayout.setLayoutParams(params2);

        // Lists longer than four fall to default and change nothing beyond the row height set
        // above.
        switch (mInfos.size()) {
            case 4: {
                cellView1.setVisibility(View.VISIBLE);

                // Every slot follows the same order: show the cell, place its frame, give it the
                // listener, data and tag, then load its big icon.
                final PackItem catInfo1 = mInfos.get(0);
                resetLayout(ly1);
                cellView1.setItemClickLisener(lisener);
                cellView1.SetDataInfo(catInfo1);
                cellView1.setTag(catInfo1);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo1.getBigIcon(), cellView1.getImageView());

                cellView2.setVisibility(View.VISIBLE);

                PackItem catInfo2 = mInfos.get(1);
                resetLayout(ly2);
                cellView2.setItemClickLisener(lisener);
                cellView2.SetDataInfo(catInfo2);
                cellView2.setTag(catInfo2);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo2.getBigIcon(), cellView2.getImageView());

                cellView3.setVisibility(View.VISIBLE);

                PackItem catInfo3 = mInfos.get(2);
                resetLayout(ly3);
                cellView3.setItemClickLisener(lisener);
                cellView3.SetDataInfo(catInfo3);
                cellView3.setTag(catInfo3);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo3.getBigIcon(), cellView3.getImageView());

                cellView4.setVisibility(View.VISIBLE);

                PackItem catInfo4 = mInfos.get(3);
                resetLayout(ly4);

                cellView4.setItemClickLisener(lisener);
                cellView4.SetDataInfo(catInfo4);
                cellView4.setTag(catInfo4);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo4.getBigIcon(), cellView4.getImageView());

                break;
            }
            case 3: {
                // Frames for unused slots are still sized and placed, while their cells are set
                // INVISIBLE so they keep their space in the row.
                resetLayout(ly4);


                cellView1.setVisibility(View.VISIBLE);

                PackItem catInfo1 = mInfos.get(0);
                resetLayout(ly1);
                cellView1.setItemClickLisener(lisener);
                cellView1.SetDataInfo(catInfo1);
                cellView1.setTag(catInfo1);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo1.getBigIcon(), cellView1.getImageView());


                cellView2.setVisibility(View.VISIBLE);

                PackItem catInfo2 = mInfos.get(1);
                resetLayout(ly2);
                cellView2.setItemClickLisener(lisener);
                cellView2.SetDataInfo(catInfo2);
                cellView2.setTag(catInfo2);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo2.getBigIcon(), cellView2.getImageView());

                cellView3.setVisibility(View.VISIBLE);

                final PackItem catInfo3 = mInfos.get(2);
                resetLayout(ly3);
                cellView3.setItemClickLisener(lisener);
                cellView3.SetDataInfo(catInfo3);
                cellView3.setTag(catInfo3);
                cellView4.setVisibility(View.INVISIBLE);

                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo3.getBigIcon(), cellView3.getImageView());

                break;
            }
            case 2: {
                 resetLayout(ly3);
                resetLayout(ly4);

                cellView1.setVisibility(View.VISIBLE);

                PackItem catInfo1 = mInfos.get(0);
                resetLayout(ly1);
                cellView1.setItemClickLisener(lisener);
                cellView1.SetDataInfo(catInfo1);
                cellView1.setTag(catInfo1);
                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo1.getBigIcon(), cellView1.getImageView());

                cellView2.setVisibility(View.VISIBLE);

                PackItem catInfo2 = mInfos.get(1);
                resetLayout(ly2);
                cellView2.setItemClickLisener(lisener);
                cellView2.SetDataInfo(catInfo2);
                cellView2.setTag(catInfo2);
                 cellView4.setVisibility(View.INVISIBLE);
                 cellView3.setVisibility(View.INVISIBLE);

                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo2.getBigIcon(), cellView2.getImageView());



                break;
            }
            case 1: {
                // With one item, frames 2 to 4 are still placed and their cells hidden, so the
                // single cell keeps the first slot's position.
                resetLayout(ly2);
                resetLayout(ly3);
                resetLayout(ly4);

                cellView1.setVisibility(View.VISIBLE);

                PackItem catInfo1 = mInfos.get(0);
                resetLayout(ly1);
                cellView1.setItemClickLisener(lisener);
                cellView1.SetDataInfo(catInfo1);
                cellView1.setTag(catInfo1);
                cellView4.setVisibility(View.INVISIBLE);
                cellView3.setVisibility(View.INVISIBLE);
                cellView2.setVisibility(View.INVISIBLE);

                if ( imgWorker != null )
                    imgWorker.loadImage(catInfo1.getBigIcon(), cellView1.getImageView());

                break;
            }
            default:
                break;
        }

    }

}
