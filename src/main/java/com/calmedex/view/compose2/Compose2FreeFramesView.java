/*
 * Hosts a paged selector of free-collage layouts for a photo count and reports the chosen layout,
 * with its compose type, to an OnFreeFrameClickListener. Call setPhotosCount before switching
 * types, because changeAdapter fetches the layout list from freeStyleManager using photoCount,
 * which stays zero until then. Each changeAdapter call releases the previous
 * FreeCollagePagerAdapter, builds a new one, binds it to the pager and reattaches the circle
 * indicator. Picks made in the pager come back through onItemSelected, which derives composeType
 * from the info's isRect flag.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmedex.activity.R;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;
import com.calmedex.view.compose2.free.FreeCollagePagerAdapter;
import com.calmedex.view.compose2.free.FreeCollageScrollPageView;
import com.calmedex.view.compose2.indicate.CirclePageIndicator;

import java.util.List;

import unnamed.FreeStyleInfoFactory;
import unnamed.DensityUtil;
import unnamed.OnItemSelectedListener;

public class Compose2FreeFramesView extends FrameLayout implements OnItemSelectedListener {

    View module_free_frame_container;

    // 选择拼图版式
    View layout_compose_free_frame_selector_container;

    private TComposeFreeStyleManager freeStyleManager = new TComposeFreeStyleManager();

    /**
     * Starts as COMPOSE_11, but the constructor overwrites it with its argument. switch1_4_3,
     * setPhotosCount and onItemSelected change it later.
     */
    public TComposeFreeStyleManager.FreeComposeType composeType = TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;

    FreeCollagePagerAdapter adapter;
    FreeCollageScrollPageView freeFramesSelectorPageView;
    CirclePageIndicator circlePageIndicator1;
    List<TPhotoFreeFrameLayoutInfo> freeComposeInfos;

    OnFreeFrameClickListener callback;

    int photoCount;
    int pageHeight;

    public Compose2FreeFramesView(Context context, AttributeSet attrs, TComposeFreeStyleManager.FreeComposeType composeType) {
        super(context, attrs);
        this.composeType = composeType;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_compose_free_frame, this, true);

        initView();
    }

    public Compose2FreeFramesView(Context context) {
        this(context, null, TComposeFreeStyleManager.FreeComposeType.COMPOSE_11);
    }

    private void initView() {
        freeFramesSelectorPageView = (FreeCollageScrollPageView) findViewById(R.id.freeFramesSelectorPageView);
        circlePageIndicator1 = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);
    }

    /**
     * Builds layout info for the requested type from the current photoCount and rebuilds the pager
     * with that info selected. It then notifies the callback the same way a pick in the pager
     * would.
     */
    public void switch1_4_3(TComposeFreeStyleManager.FreeComposeType composeType) {
        this.composeType = composeType;

        TPhotoFreeFrameLayoutInfo info = FreeStyleInfoFactory.createLayoutInfo(this.composeType, photoCount);
        changeAdapter(composeType, info);

        if (callback != null) {
            callback.onFrameSelected(composeType, info);
        }
    }

    /**
     * Both values are stored before the adapter is built, because changeAdapter and
     * createLayoutInfo read photoCount from the field.
     */
    public void setPhotosCount(int photoCount, TComposeFreeStyleManager.FreeComposeType composeType) {
        this.photoCount = photoCount;
        this.composeType = composeType;

        // 初始化ViewPager
        changeAdapter(composeType, FreeStyleInfoFactory.createLayoutInfo(this.composeType, this.photoCount));
    }

    public void clear() {
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The layout list depends only on photoCount. The old adapter is released before it is
     * replaced. The indicator is re-bound to the pager and told its data changed so that it
     * reflects the new adapter.
     */
    public void changeAdapter(TComposeFreeStyleManager.FreeComposeType composeType, TPhotoFreeFrameLayoutInfo selectedInfo) {
        freeComposeInfos = freeStyleManager.getLayoutInfos(photoCount);
        if (adapter != null) {
            adapter.release();
        }

        adapter = new FreeCollagePagerAdapter();
        adapter.setLayoutInfos(freeComposeInfos);
        adapter.setSelectedInfo(selectedInfo);
        freeFramesSelectorPageView.setDataAdapter(adapter);
        adapter.setOnItemSelectedListener(this);

        circlePageIndicator1.setViewPager(freeFramesSelectorPageView.getPager());
        circlePageIndicator1.setCentered(true);
        circlePageIndicator1.notifyDataSetChanged();
    }

    public TPhotoFreeFrameLayoutInfo getDefaultComposeInfo() {
        return null;
    }

    public void setOnFreeFrameClickListener(OnFreeFrameClickListener callback) {
        this.callback = callback;
    }

    int displayHeight;

    /**
     * Adds a 10 dp margin, converted through dip2px, to displayHeight.
     */
    public int getDisplayHeight() {
        return displayHeight + DensityUtil.dip2px(getContext(), 10);
    }

    public interface OnFreeFrameClickListener {
        public void onFrameSelected(TComposeFreeStyleManager.FreeComposeType composeType, TPhotoFreeFrameLayoutInfo info);
    }

    @Override
    public void onItemSelected(TPhotoFreeFrameLayoutInfo info) {
        // A rect layout maps to COMPOSE_43 and any other to COMPOSE_11. The callback always
        // receives a type that matches the info.
        if (info.isRect) {
            composeType = TComposeFreeStyleManager.FreeComposeType.COMPOSE_43;
        } else {
            composeType = TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;
        }

        if (callback != null) {
            callback.onFrameSelected(composeType, info);
        }
    }
}
