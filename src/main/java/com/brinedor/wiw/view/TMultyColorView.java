/*
 * Lays a palette of color swatches out as a grid and lets the user pick one by touching or
 * dragging across it. setMaxSizeWithMultyLine fetches the default colors, works out the row count,
 * columns per row and swatch size, and fills the container with swatches placed by absolute
 * margins. onTouchEvent reuses those same fields to turn a touch point back into a swatch index. A
 * picked color goes to the listener and is shown in one of two indicator frames, placed above the
 * touched row or below the first row, and both frames are hidden when the gesture ends. The grid
 * must be built before touches land on the container, because colorItems is read there.
 */
package com.brinedor.wiw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

import java.util.List;

import unnamed.ColorItem;
import unnamed.ColorPalette;

public class TMultyColorView extends FrameLayout {
    /**
     * Filled by setMaxSizeWithMultyLine and stays null until then.
     */
    List<ColorItem> colorItems;
    int  mLineCount = 1;
    FrameLayout colorContainer;
    FrameLayout indicateBg;
    FrameLayout indicateContainer;

    FrameLayout indicateBg1;
    FrameLayout indicateContainer1;

    /**
     * itemWidth, maxPerLineCount and lineHeight are written together by setMaxSizeWithMultyLine
     * and read by onTouchEvent to map a point back to a swatch.
     */
    int itemWidth = 0;
    int maxPerLineCount = 0;
    int colorAreaWidth ;
    int lineHeight = 0;

    /**
     * Optional; each callback is skipped while it is null.
     */
    private OnMultyColorSelectorListener lisener;

    public interface OnMultyColorSelectorListener{
        void onColorSelected(int color );
        void onTouchPress();
        void onTouchRelease();
    }

    public void setOnMultyColorSelectorLisener(OnMultyColorSelectorListener lisener){
        this.lisener = lisener;
    }

    public TMultyColorView(Context context) {
        super(context);
        initView(context);
    }

    public TMultyColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TMultyColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the layout into this frame and caches the color container plus both indicator
     * pairs; every constructor calls this, so these fields are ready before any other method runs.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multy_color_view, this, true);
        colorContainer = (FrameLayout) findViewById(R.id.layout_color_container);
        indicateBg = (FrameLayout) findViewById(R.id.indicate_color);
        indicateContainer = (FrameLayout) findViewById(R.id.layout_color_indicate);

        indicateBg1 = (FrameLayout) findViewById(R.id.indicate_color_1);
        indicateContainer1 = (FrameLayout) findViewById(R.id.layout_color_indicate_1);
    }

    /**
     * Rebuilds the swatch grid: maxLineCount is the row count and must be positive, maxWidth is
     * divided among the columns, and viewHeight is split evenly across the rows. Example: 19
     * colors, 2 lines, maxWidth 1000 and viewHeight 100 give lineHeight 50, 10 columns (9 plus one
     * for the remainder), itemWidth 100 and colorAreaWidth 1000, so the second row holds 9
     * swatches.
     */
    public void setMaxSizeWithMultyLine(int maxLineCount,int maxWidth,int viewHeight){
        // Clearing first lets repeated calls replace the grid instead of stacking new swatches on
        // the old ones.
        colorContainer.removeAllViews();

        this.mLineCount = maxLineCount;

        colorItems = ColorPalette.createDefaultColors();

        lineHeight = viewHeight / mLineCount;

        maxPerLineCount = colorItems.size() / mLineCount;

        //刚好有剩余
        if(colorItems.size() % mLineCount != 0){
            // Rounds the column count up so the leftover colors fit into the last row instead of
            // needing an extra row.
            ++maxPerLineCount;
        }

        // Integer truncation can leave a few pixels unused on the right; colorAreaWidth records
        // the width the swatches actually cover.
        itemWidth = (int) (maxWidth / (float)maxPerLineCount);
        colorAreaWidth  = itemWidth * maxPerLineCount;

        getLayoutParams();

        for(int i = 0; i < colorItems.size() ;++i){
            int tempLineNum = i / maxPerLineCount;
            ColorItem colorItem = colorItems.get(i);

            FrameLayout itemLayout = new FrameLayout(getContext());
            itemLayout.setBackgroundColor(colorItem.getColor());
            FrameLayout.LayoutParams curlayoutParams = (FrameLayout.LayoutParams) itemLayout.getLayoutParams();
            // A newly created frame has no layout params yet, so this branch builds them. Each
            // swatch is pinned to the top-left and moved into place with margins. Example: index
            // 13 with 10 columns lands in row 1, column 3, at leftMargin 300 and topMargin 50 for
            // swatches 100 wide and 50 high.
            if(curlayoutParams == null){
                curlayoutParams = new FrameLayout.LayoutParams(itemWidth, lineHeight,
                        Gravity.LEFT | Gravity.TOP);
                curlayoutParams.width = itemWidth;
                curlayoutParams.height = lineHeight;
                curlayoutParams.leftMargin = (i%maxPerLineCount) * itemWidth;
                curlayoutParams.topMargin = tempLineNum * lineHeight;

                itemLayout.setLayoutParams(curlayoutParams);
            }
            else {
                curlayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                curlayoutParams.width = itemWidth;
                curlayoutParams.height = lineHeight;
                curlayoutParams.leftMargin = (i%maxPerLineCount) * itemWidth;
                curlayoutParams.topMargin = tempLineNum * lineHeight;
            }

            colorContainer.addView(itemLayout);
            itemLayout.requestLayout();

        }
        requestLayout();
    }

    /**
     * Coordinates are captured only on DOWN and MOVE. On UP, CANCEL and any other action they stay
     * at -1, so those events never select a color. Always returns true so the view keeps receiving
     * the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        float curYPostion = -1;
        float curXPostion = -1;

        boolean isFinish = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                curXPostion = ev.getX();
                curYPostion = ev.getY();

                if(lisener != null){
                    lisener.onTouchPress();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                curXPostion = ev.getX();
                curYPostion = ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(lisener != null){
                    lisener.onTouchRelease();
                }
                isFinish = true;
                break;
            // Any other action, such as an extra pointer, is also reported as a
            // release.
            default:
                if(lisener != null){
                    lisener.onTouchRelease();
                }
                break;
        }

        int colorContainLineft = colorContainer.getLeft();
        int colorContainRight = colorContainer.getRight();

        int colorContainertop = colorContainer.getTop();
        int colorContainerBottom = colorContainer.getBottom();

        // The point must fall inside the container's bounds, and there must be at least one color,
        // before it is mapped to a swatch.
        if(curXPostion >= 0 && curXPostion >= colorContainLineft
                && curXPostion <=  colorContainRight && curYPostion >= colorContainertop
                && curYPostion <= colorContainerBottom
                && colorItems.size() != 0){
            // The row comes from y and the column from x. Example with 10 columns and swatches 100
            // by 50: a touch at (350, 70) gives row 1 and index 10 + 3 = 13.
            int tempLineCount = (int) curYPostion / lineHeight;
            int tempIndex = tempLineCount * maxPerLineCount + ((int) (curXPostion / itemWidth));
            // A point past the end of a short last row overshoots the list. Stepping back by the
            // number of whole swatch widths between the point and the container's right edge, then
            // clamping to the last index, brings it back into range. Example with 19 colors: a
            // touch at x 950 in row 1 gives 19, the step back is 0 for a right edge at 1000, and
            // the clamp yields 18.
            if(tempIndex >= colorItems.size()){
                tempIndex = tempIndex - (int) (colorContainRight - curXPostion) / itemWidth;
                if(tempIndex >= colorItems.size()){
                    tempIndex = colorItems.size() -1;
                }
            }

            if(tempIndex < colorItems.size()){
                ColorItem colorItem = colorItems.get(tempIndex);
                int curColor = colorItem.getColor();
                if(lisener != null){
                    lisener.onColorSelected(curColor);
                }

                // Both indicator backgrounds take the color, so whichever frame is shown already
                // matches.
                indicateBg.setBackgroundColor(curColor);
                indicateBg1.setBackgroundColor(curColor);

                // For lower rows the indicator is centered on the finger horizontally, and its
                // bottom edge sits on the top of the touched row.
                if(tempLineCount > 0){
                    indicateContainer1.setVisibility(INVISIBLE);
                    indicateContainer.setVisibility(VISIBLE);

                    LayoutParams userLp = (LayoutParams) indicateContainer.getLayoutParams();

                    int tempLeft = (int) (curXPostion - userLp.width / 2);
                    int tempTop = lineHeight * tempLineCount - userLp.height ;
                    userLp.leftMargin = tempLeft;
                    userLp.topMargin = tempTop;
                    indicateContainer.requestLayout();
                }else{
                    // The first row has no room above it, so the second indicator is placed with
                    // its top at lineHeight, just below that row.
                    indicateContainer.setVisibility(INVISIBLE);
                    indicateContainer1.setVisibility(VISIBLE);

                    LayoutParams userLp = (LayoutParams) indicateContainer1.getLayoutParams();

                    int tempLeft = (int) (curXPostion - userLp.width / 2);
                    int tempTop = lineHeight;
                    userLp.leftMargin = tempLeft;
                    userLp.topMargin = tempTop;
                    indicateContainer1.requestLayout();
                }
            }

        }

        // UP or CANCEL hides both indicators once the gesture ends.
        if(isFinish){
            indicateContainer.setVisibility(INVISIBLE);
            indicateContainer1.setVisibility(INVISIBLE);
        }


        return true;
    }


}
