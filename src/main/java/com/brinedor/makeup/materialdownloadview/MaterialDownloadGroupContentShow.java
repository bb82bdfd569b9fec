/*
 * Shows one downloadable material group: a pager of large previews, a horizontal strip of small
 * icons kept in step with the pager, the group's localized name, description and size, and a
 * button that either downloads the items or returns the chosen one. onCreate reads the group index
 * from the launching intent, loads that group's items, builds the strip, then wires the pager and
 * its indicator. A page change moves the strip selection and calls scrollToItem, and a strip tap
 * sets the pager's page. The button's label and its click action both depend on isAllDownloaded,
 * and each finished download refreshes the label.
 */
package com.brinedor.makeup.materialdownloadview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.comlib.ui.RecyclingImageView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.viewpagerindicator_calmedex.CirclePageIndicator;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ImageWorker;
import unnamed.DensityUtil;
import unnamed.MakeUpCategoryManager;
import unnamed.PackCategory;
import unnamed.PackItem;

public class MaterialDownloadGroupContentShow extends FullscreenActivity {
    private PackCategory groupInfo;
    private ArrayList<PackItem> items = new ArrayList<PackItem>();
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ImageWorker imageWorker;
    private LinearLayout itemsLayout;
    private MyPagerViewAdapter pagerAdapter;
    private FrameLayout backButton;
    private ScrollViewItem selectedItem;
    private TextView groupNameView;
    private TextView groupTextView;
    private TextView groupSizeView;
    private TextView downloadTextView;
    private FrameLayout downloadLayout;
    private HorizontalScrollView itemsScrollView;

    /**
     * Fragments the pager adapter currently holds, keyed by page position; getItem adds entries
     * and destroyItem removes them.
     */
    Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.color.material_blue_grey_900);
        Bundle bundle = getIntent().getExtras();
        String selectItem = bundle.getString("selectItem");
        if(selectItem != null && selectItem.length() > 0){
            // The group index arrives as a string extra; a value that fails to parse leaves
            // selectItemTag at 0, so category 0 is loaded.
            int selectItemTag = 0;
            try {
                selectItemTag = Integer.parseInt(selectItem);
            }catch (Exception e){

            }
            groupInfo = MakeUpCategoryManager.getInstance().getCategory(selectItemTag);
            // Without a non-empty selectItem extra, items keeps the empty list it was created
            // with.
            items = groupInfo.getItems();
        }

        // The strip views must be found before initItemViews, which adds children to itemsLayout
        // and calls scrollToItem, which reads itemsScrollView's scroll position.
        itemsScrollView = (HorizontalScrollView)findViewById(com.calmedex.activity.R.id.materialitemsscroll);
        itemsLayout = (LinearLayout)findViewById(com.calmedex.activity.R.id.materialitemslinearlayout);

        initItemViews();

        viewPager = (ViewPager) findViewById(com.calmedex.activity.R.id.pager);
        // The adapter's page count is items.size(), so page i corresponds to strip child i.
        pagerAdapter = new MyPagerViewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator)findViewById(com.calmedex.activity.R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int i, float v, int i2) {
           }

           @Override
           public void onPageSelected(int i) {
               // Strip children were added one per item in list order, so page index i selects
               // child i; the bounds check skips pages with no matching child.
               if(itemsLayout != null && i < itemsLayout.getChildCount()){
                   View item = itemsLayout.getChildAt(i);
                   // Clear the old highlight before marking the new one so only one strip item
                   // shows as selected.
                   if(selectedItem != null){
                       selectedItem.setSelected(false);
                   }
                   selectedItem = (ScrollViewItem)item;
                   selectedItem.setSelected(true);
                   scrollToItem(selectedItem);
               }
           }

           @Override
           public void onPageScrollStateChanged(int i) {
           }
        });

        View.OnClickListener globalClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MaterialDownloadGroupContentShow.this.finish();
            }
        };
        backButton = (FrameLayout)findViewById(com.calmedex.activity.R.id.btn_group_content_back);
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED.
        backButton.setOnClickListener(globalClickListener);

        groupNameView = (TextView)findViewById(com.calmedex.activity.R.id.group_name);
        groupTextView = (TextView)findViewById(com.calmedex.activity.R.id.group_text);
        groupSizeView = (TextView)findViewById(com.calmedex.activity.R.id.group_size);
        downloadTextView = (TextView)findViewById(com.calmedex.activity.R.id.group_download);
        downloadLayout = (FrameLayout)findViewById(com.calmedex.activity.R.id.downloadmaterial);

        // These values are overwritten by the locale branch below.
        String groupName = groupInfo.getName();
        String groupText = groupInfo.getDescriptionCn();
        int size = groupInfo.getSize();

        // The size is shown as a whole number with an M suffix; for example, 12 becomes "12M".
        String shownSize = String.valueOf(size) + "M";

        // Pick the name and description that match the device's Chinese variant, and use the
        // English fields for any other locale.
        if(DensityUtil.isSimplifiedChinese()){
            groupName = groupInfo.getName();
            groupText = groupInfo.getDescriptionCn();
        }else if(DensityUtil.isTraditionalChinese()){
            groupName = groupInfo.getNameTw();
            groupText = groupInfo.getDescriptionTw();
        }else{
            groupName = groupInfo.getNameEn();
            groupText = groupInfo.getDescriptionEn();
        }

        groupNameView.setText(groupName);
        groupTextView.setText(groupText);
        groupSizeView.setText(shownSize);

        // This label reflects the state at launch; onFinish in downloadAll updates it as downloads
        // complete.
        boolean downloaded = isAllDownloaded();
         if(downloaded){
            downloadTextView.setText(com.calmedex.activity.R.string.crazy_use);
        }else{
            downloadTextView.setText(com.calmedex.activity.R.string.crazy_download);
        }
        downloadLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Re-checked at click time because downloads may have finished since the label
                 // was set.
                 boolean downloaded = isAllDownloaded();
                 if(downloaded){
                     Intent intent = new Intent();
                     // The selected strip item's tag is the PackItem set in initItemViews, so the
                     // caller receives the English name of the item currently highlighted.
                     intent.putExtra("selectItemEnName", ((PackItem)selectedItem.getTag()).getNameEn());
                     MaterialDownloadGroupContentShow.this.setResult(RESULT_OK, intent);
                     MaterialDownloadGroupContentShow.this.finish();
                 }else{
                     downloadAll();
                 }
             }
         });
    }

    /**
     * Walks items and stops at the first one not yet downloaded, so the result is true only when
     * every item reports downloaded. An empty list returns false, which leaves the button in its
     * download state.
     */
    private boolean isAllDownloaded(){
        boolean downloaded = false;
        for(int i = 0; i < items.size(); i++){
            PackItem packItem2 = items.get(i);
            downloaded = MakeUpCategoryManager.getInstance().isItemDownloaded(packItem2);
            if(!downloaded)
                break;
        }
        return downloaded;
    }

    /**
     * Queues downloads for each item that lacks its config icon or its material, and skips the
     * parts already present. SD card availability is checked once per item; when it reports
     * unavailable the loop stops, and downloads queued for earlier items keep running.
     */
    private void downloadAll(){
        for(int i = 0; i < items.size(); i++){
            PackItem item = items.get(i);
            boolean downloaded = MakeUpCategoryManager.getInstance().isItemDownloaded(item);
            boolean configdownloaded = MakeUpCategoryManager.getInstance().isConfigDownloaded(item);
            boolean sdcardOK = DensityUtil.isSdcardAvailable(this);
            if(!sdcardOK){
                break;
            }else{
                if(sdcardOK && !configdownloaded){
                    downloadConfig(item);
                }
                if(!downloaded) {
                    // The item's tag is passed as the download tag and its Chinese name as the
                    // label; of the listener callbacks, only completion does anything.
                    MaterialDownloadManager.getInstance().downloadMaterial(CalmedexApplication.appContext, item.getLink(), item.getTag(), item.getNameCn(), new MaterialDownloadManager.DownloadListener() {
                        @Override
                        public void onStart(Object tag) {

                        }

                        @Override
                        public void onFinish(Object tag) {
                            // Each completed item rechecks the whole group, so the label switches
                            // to the use text only after the last missing item has finished.
                            boolean downloaded = isAllDownloaded();
                            if(downloaded){
                                downloadTextView.setText(com.calmedex.activity.R.string.crazy_use);
                            }else{
                                downloadTextView.setText(com.calmedex.activity.R.string.crazy_download);
                            }
                        }

                        @Override
                        public void onProgress(Object tag, float progress) {

                        }

                        @Override
                        public void onFailed(Object tag, MaterialDownloadManager.ErrorCode errorCode) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the item's small icon into makeupconfig/<tag>/<Chinese name>/ under the manager's
     * root path, saved as <Chinese name>.png, with no listener. A null item is ignored.
     */
    private void downloadConfig(PackItem packItem){
        if(packItem != null){
            String itemURL = packItem.getSmallIcon();
            String targetPath = MakeUpCategoryManager.getInstance().getRootPath() + "makeupconfig/" + packItem.getTag() + "/" + packItem.getNameCn() + "/";
            MaterialDownloadManager.getInstance().downloadFile(CalmedexApplication.appContext, itemURL, targetPath, packItem.getNameCn()+".png", (MaterialDownloadManager.DownloadListener) null);
        }
    }

    /**
     * Supplies one preview fragment per item, each loading that item's big icon through the
     * activity's shared ImageWorker.
     */
    public class MyPagerViewAdapter extends FragmentPagerAdapter {
       public MyPagerViewAdapter(FragmentManager fm) {
           super(fm);
       }

       public long getItemId(int position) {
           return super.getItemId(position);
       }

       public int getCount() {
           return items.size();
       }

       /**
        * Returns null for positions at or beyond items.size(); for a position in range, the new
        * fragment is also recorded in fragments under that position.
        */
       public Fragment getItem(int position) {
           MaterialDownloadThemeContentItemsFragment fragmentItem = null;
           if(position < items.size()){
               PackItem item = items.get(position);
               // A null click listener is passed, so the preview fragments carry none.
               fragmentItem = MaterialDownloadThemeContentItemsFragment.newInstance(null, MaterialDownloadGroupContentShow.this.getImageWorker());
               fragmentItem.setImageKey(item.getBigIcon());
               MaterialDownloadGroupContentShow.this.fragments.put(position, fragmentItem);
           }
           return fragmentItem;
       }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Remove the entry so that fragments holds only the pages the pager still keeps.
            MaterialDownloadGroupContentShow.this.fragments.remove(position);
        }

       public Object instantiateItem(ViewGroup container, int position) {
           Object fragment = super.instantiateItem(container, position);
           // A fragment of any other type is handed back to the pager as null.
           if(!(fragment instanceof MaterialDownloadThemeContentItemsFragment)){
               return null;
           }

           return fragment;
       }
    }
    /**
     * Builds one ScrollViewItem per item in list order, tags it with its PackItem, loads its small
     * icon, and makes a tap move the pager to the same index. The first item added is marked
     * selected, so the strip starts in step with page 0.
     */
    private void initItemViews(){
        boolean shown = false;
        if(items != null && items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                PackItem packItem = items.get(i);
                ScrollViewItem viewItem = new ScrollViewItem(CalmedexApplication.appContext);
                viewItem.setTag(packItem);
                final int position = i;
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // viewPager is still null while this loop runs in onCreate, but the check
                        // runs at tap time, after it has been assigned.
                        if(viewPager != null){
                            viewPager.setCurrentItem(position);
                        }
                    }
                });

                RecyclingImageView imageView = viewItem.getmImageView();
                // getImageWorker() creates the worker on first use, which makes the direct read of
                // the imageWorker field below non-null.
                if(getImageWorker() != null && imageView != null){
                    String smallIcon = packItem.getSmallIcon();
                    imageWorker.loadImage(smallIcon, imageView);
                }
                itemsLayout.addView(viewItem);
                // the first item starts out selected
                if(!shown){
                    shown = true;
                    this.selectedItem = viewItem;
                    selectedItem.setSelected(true);
                    scrollToItem(selectedItem);
                }
            }
        }
    }
    /**
     * Strip entry inflated from a layout that holds an icon and a selection background.
     */
    public class ScrollViewItem extends FrameLayout{
        private RecyclingImageView mImageView;
        private ImageView imageBG;
        public ScrollViewItem(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(com.calmedex.activity.R.layout.view_material_show_content_button, this, true);
            mImageView = (RecyclingImageView)findViewById(com.calmedex.activity.R.id.imageview);
            imageBG = (ImageView)findViewById(com.calmedex.activity.R.id.image_select_bg);
        }
        public RecyclingImageView getmImageView(){
            return mImageView;
        }
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            imageBG.setSelected(selected);
        }
    }

    /**
     * Creates the ImageWorker on the first call, with a disk-backed PNG cache and a memory cache
     * sized at 5 percent, and registers the cache with the support fragment manager; later calls
     * reuse the same instance.
     */
    private ImageWorker getImageWorker(){
        if (imageWorker == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                    this, ImageCache.CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);

            imageWorker = new ImageWorker(this, 320);
            imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return imageWorker;
    }

    // Scrolls the item strip so that the given item stays visible near the edges.
    private void scrollToItem(View view){
        int width = DensityUtil.getScreenWidth(CalmedexApplication.appContext);
        // During initItemViews the new view has not been laid out, so its left and width are both
        // 0, neither condition below holds, and the strip does not scroll.
        int curLeft = view.getLeft();
        int vWidth = view.getWidth();
        int sx = itemsScrollView.getScrollX();
        // Let x = curLeft - sx be the item's on-screen left. Example: width 1080 and item width
        // 100. At x = 950 (between 880 and 1180) the strip scrolls until x becomes 880, leaving
        // one item width of space on the right. At x = 40 (between -100 and 100) it scrolls until
        // x becomes 100, one item width from the left edge. Other positions leave the scroll
        // unchanged.
        if((curLeft - sx > width - vWidth * 2) && (curLeft - sx < width + vWidth)) {
            itemsScrollView.smoothScrollTo(curLeft - width + vWidth * 2, view.getTop());
        }
        if((curLeft - sx < vWidth) && (curLeft - sx >= -view.getWidth())){
            itemsScrollView.smoothScrollTo(curLeft - vWidth, view.getTop());
        }
    }
}
