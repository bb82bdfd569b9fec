/*
 * Lays out one AdHomeWall inside this FrameLayout, with every size computed from the screen width.
 * changeData stores the ad and a save-mode flag, and configView then picks one of three layouts.
 * The save layout is white, with the image over one text row and a small button at the bottom
 * right. The home layout is transparent, with the image, an optional icon, white title and
 * description text, and a button beside them. The third layout shows only the image. Child views
 * are created on first use and reused, and each layout detaches them before adding them again.
 * Images load asynchronously through loadImage, and the listener is told after each bitmap is
 * shown.
 */
package com.brinedor.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.homewall.AdHomeWall;
import com.brinedor.homewall.Size;

import unnamed.ByteResponseHandler;
import unnamed.DensityUtil;
import unnamed.HttpRequester;
import unnamed.R;

public class SecondWallView extends FrameLayout {

    /**
     * The ad last passed to changeData, or null before that. The container reads it back for
     * clicks and impressions.
     */
    private AdHomeWall wallItem;
    /**
     * Selects the save layout for ads with text, and the full-width 177/300 size for image-only
     * ads.
     */
    private boolean isInSave;


    /**
     * The button is three nested views: btnContainer places it, btnlayer draws the white corner
     * background, and action holds the label.
     */
    private FrameLayout btnContainer;
    private FrameLayout btnlayer;
    private ImageView img;
    ImageView icon;
    private TextView title;
    private TextView desc;
    private TextView action;

    /**
     * Called once per decoded image, so an ad with an icon can trigger it twice.
     */
    public interface SecondWallViewLisenter{
        void onImageLoad();
    }

    private SecondWallViewLisenter lisenter = null;

    public SecondWallView(Context context) {
        super(context);
    }

    public AdHomeWall getWallItem() {
        return wallItem;
    }
    public void setLisenter(SecondWallViewLisenter lis){
        lisenter = lis;
    }
    /**
     * The new ad replaces the old one even when the returned result is false.
     */
    public boolean changeData(AdHomeWall data,boolean isSave){
        wallItem = data;
        isInSave = isSave;
        return configView(wallItem);
    }

    /**
     * Text counts only when it is non-empty, so an empty title with a non-empty description still
     * gets a text layout. A null ad returns true without touching any child, and an exception
     * returns false.
     */
    private boolean configView(AdHomeWall wall){
        boolean isSucc = false;
        try{
            if(wall != null){
                if((wall.getTitle() != null && wall.getTitle().length() > 0)
                        || ((wall.getDesc() != null && wall.getDesc().length() > 0))){
                    if(isInSave){
                        configWallWithSaveLayout_v1(wall);
                    } else {
                        configWallWithHomeLayout(wall);
                    }
                }else{
                    // an image-only wall is laid out but reported as not successful
                    configNormalWall(wall);
                    return isSucc;
                }
            }
            isSucc = true;
        }catch (Throwable e){

        }
        return isSucc;
    }
    /**
     * Null views and exceptions are both ignored, so this can be called on children that were
     * never created.
     */
    private void removeViewFromSuperView(View v){
        if(v != null){
            try {
                ViewGroup vp = (ViewGroup)v.getParent();
                if(vp != null){
                    vp.removeView(v);
                }
            }catch (Throwable e){
                ;
            }
        }
    }
    private void configWallWithSaveLayout_v1(AdHomeWall wall){
        int w = (int) FDeviceInfos.getScreenWidth(getContext());
        setBackgroundColor(Color.WHITE);
        //每个View的大小
        float aimgSize = w* 157.0f/300.0f;
        // All sizes are fractions of the screen width w on a 300-unit design. Example for w =
        // 1080: image height 565 px, text row 64 px, button 216 by 72 px, and a whole view of 637
        // px, which leaves about 8 px under the text row.
        float actionW = w*60/300.0f;
        float actionH = w*(20)/300.0f;
        float titleSize = w*18/300.0f;
        float sHeight = w * 177.0f/300.0f;

        //背景图
        this.setLayoutParams(new LayoutParams((int) w, (int) sHeight,
                Gravity.TOP | Gravity.CENTER));
        if(img == null){
            img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Clears the previous ad's bitmap so it is not shown while the new image downloads.
        img.setImageBitmap(null);
        loadImage(img,wall.getImgUrl());
        removeViewFromSuperView(img);
        int aX = 0;
        int aY = 0;
        int adW = (int) w;
        int adH = (int) aimgSize;
        LayoutParams uLayoutParams1 = new LayoutParams(adW,adH, Gravity.TOP);
        uLayoutParams1.leftMargin = aX ;
        uLayoutParams1.topMargin = aY ;
        addView(img,uLayoutParams1);


        //icon
        removeViewFromSuperView(icon);

        // The icon is never shown in this layout. The title is detached whether or not this ad has
        // one.
        removeViewFromSuperView(title);
        boolean isAddT = false;
        if(wall.getTitle() != null && wall.getTitle().length() > 0){
            // title
            if(title == null){
                title = new TextView(getContext());
            }
            title.setText(wall.getTitle());
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setTextColor(Color.BLACK);
            title.setTextSize(14);
            removeViewFromSuperView(title);
            int tX = 0;
            int tY = (int) aimgSize;
            int tW = (int) w ;
            int tH = (int) titleSize;
            LayoutParams tLayoutParams = new LayoutParams(tW,tH, Gravity.TOP|Gravity.LEFT);
            tLayoutParams.leftMargin = tX;
            tLayoutParams.topMargin = tY +aY;
            addView(title,tLayoutParams);
            isAddT = true;
        }

        if(wall.getDesc() != null && wall.getDesc().length() > 0 ){
            if(desc == null){
                desc = new TextView(getContext());
            }
            desc.setText(wall.getDesc());
            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            removeViewFromSuperView(desc);
            // The description is shown only when there is no title, taking the title's row at the
            // same text size. When a title is present, the description is detached and not added.
            if(isAddT == false){
                desc.setTextSize(14);
                int tX = 0;
                int tY = (int) aimgSize;
                int tW = (int) w ;
                int tH = (int) titleSize;
                LayoutParams tLayoutParams = new LayoutParams(tW,tH, Gravity.TOP|Gravity.LEFT);
                tLayoutParams.leftMargin = tX;
                tLayoutParams.topMargin = tY;
                addView(desc,tLayoutParams);
            }
        }
        if(btnContainer == null){
            btnContainer = new FrameLayout(getContext());
        }
        LayoutParams layoutcontainer = new LayoutParams(
                (int) actionW, (int) actionH, Gravity.RIGHT|Gravity.BOTTOM);
        layoutcontainer.setMargins(0, 0, 0, 0);


        if(btnlayer == null){
            btnlayer = new FrameLayout(getContext());
        }
        // The white corner background shows only as a 2 px border, because action fills btnlayer
        // minus its margins.
        btnlayer.setBackgroundResource(R.drawable.corner_btn_2px_white);
        LayoutParams layout = new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);

        if(action == null){
            action = new TextView(getContext());
        }
        if(wall.action != null && wall.action.length() > 0){
            action.setText(wall.action);
        }else{
            action.setText(R.string.action_more);
        }
        action.setTextColor(Color.WHITE);
        action.setTextSize(11);
        action.setBackgroundResource(R.drawable.corner_btn_2dp);
        action.setBackgroundColor(0xff1fadff);
        action.setGravity(Gravity.CENTER);
        LayoutParams layoutTextView = new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT, Gravity.CENTER);
        layoutTextView.setMargins(2, 2, 2, 2);

        // Views are detached before being added again, because the same children are reused on
        // every configure and addView throws for a child that already has a parent.
        removeViewFromSuperView(action);
        btnlayer.addView(action, layoutTextView);

        removeViewFromSuperView(btnlayer);
        btnContainer.addView(btnlayer, layout);

        removeViewFromSuperView(btnContainer);
        addView(btnContainer, layoutcontainer);

        requestLayout();
    }

    private void configWallWithHomeLayout(AdHomeWall wall){
        // Fully transparent, so whatever is behind the container shows between the children.
        setBackgroundColor(0x00ffffff);
        int w = (int) FDeviceInfos.getScreenWidth(getContext());
        //每个View的大小 大图所占区域
        float aimgSize = w* 157.0f/300.0f;
        // Uses the same 300-unit basis as the save layout, with the two text rows on a 320-unit
        // basis and space1 being 5 dp in pixels. Example for w = 1080 where 5 dp is 15 px: image
        // 565 px, button 288 by 144 px, icon box 180, title row 54 px, description row 81 px, and
        // a view 709 px high. The button therefore fills the 144 px band under the image.
        float actionW = w*(80)/300.0f;
        float actionH = w*(40)/300.0f;
        float titleSize = w*(50)/300.0f;
        float title1SH = w*(16)/320.0f;
        float title2SH = w*(24)/320.0f;
        int space = 5;
        float space1 = DensityUtil.dp2px(getContext(),space);
        float sHeight = w * 197.0f/300.0f;

        //背景图
        this.setLayoutParams(new LayoutParams((int) w, (int) sHeight,
                Gravity.TOP | Gravity.CENTER));
        if(img == null){
            img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        img.setImageBitmap(null);
        loadImage(img, wall.getImgUrl());
        removeViewFromSuperView(img);
        int aX = 0;
        int aY = 0;
        int adW = (int) w;
        int adH = (int) aimgSize;
        LayoutParams uLayoutParams1 = new LayoutParams(adW, adH, Gravity.TOP);
        uLayoutParams1.leftMargin = aX ;
        uLayoutParams1.topMargin = aY ;
        addView(img, uLayoutParams1);


        //icon
        float iconImgWSize = 0;
        removeViewFromSuperView(icon);
        // With no icon URL, iconImgWSize stays 0 and the text column starts at 2 × space1 instead
        // of to the right of the icon.
        if(wall.iconUrl != null && wall.iconUrl.length() > 0) {
            if (icon == null) {
                icon = new ImageView(getContext());
            }
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setImageBitmap(null);
            loadImage(icon, wall.iconUrl);
            removeViewFromSuperView(icon);
            iconImgWSize = titleSize;
            int iX = (int) space1;
            // The icon is space1 smaller than titleSize, and its top sits half a titleSize above
            // the image bottom, so it overlaps the image edge. Example: a 165 px square at top 565
            // - 90 = 475.
            int iY = (int) (aimgSize - iconImgWSize/2.0f) ;
            LayoutParams iLayoutParams = new LayoutParams((int) (iconImgWSize-space1), (int) (iconImgWSize-space1), Gravity.TOP | Gravity.LEFT);
            iLayoutParams.leftMargin = iX ;
            iLayoutParams.topMargin = (iY) ;
            addView(icon,iLayoutParams);
        }
        removeViewFromSuperView(title);
        boolean isAddT = false;
        if(wall.getTitle() != null && wall.getTitle().length() > 0){
            //title
            if(title == null){
                title = new TextView(getContext());
            }
            title.setText(wall.getTitle());
            title.setTextColor(Color.WHITE);
            title.setTextSize(14);
            title.setGravity(Gravity.LEFT|Gravity.BOTTOM);
            removeViewFromSuperView(title);
            // With a description, the title sits just under the image. On its own it is pushed
            // down by half a description row, e.g. 565 + 15 + 40 = 620 px.
            if((wall.getDesc() != null && wall.getDesc().length() > 0)) {
                int tX = (int) (iconImgWSize + space1 * 2.0f);
                int tY = (int) (aimgSize + space1 );
                // The text column takes the width left after the icon, the button and four gaps:
                // 1080 - 180 - 288 - 60 = 552 px, or 732 px with no icon.
                int tW = (int) (w - iconImgWSize - actionW - 4 * space1);
                int tH = (int) title1SH;
                LayoutParams tLayoutParams = new LayoutParams(tW, tH, Gravity.TOP | Gravity.LEFT);
                tLayoutParams.leftMargin = tX;
                tLayoutParams.topMargin = tY + aY;
                addView(title, tLayoutParams);
                isAddT = true;
            } else {
                int tX = (int) (iconImgWSize + space1 * 2.0f);
                int tY = (int) (aimgSize + space1 + title2SH/2.0f );
                int tW = (int) (w - iconImgWSize - actionW - 4 * space1);
                int tH = (int) title1SH;
                LayoutParams tLayoutParams = new LayoutParams(tW, tH, Gravity.TOP | Gravity.LEFT);
                tLayoutParams.leftMargin = tX;
                tLayoutParams.topMargin = tY + aY;
                addView(title, tLayoutParams);
                isAddT = true;
            }
        }


        if(wall.getDesc() != null && wall.getDesc().length() > 0 ){
            if(desc == null){
                desc = new TextView(getContext());
            }
            desc.setText(wall.getDesc());
            desc.setTextColor(Color.WHITE);
            desc.setGravity(Gravity.LEFT | Gravity.TOP);
            removeViewFromSuperView(desc);
            // Under a title, the description uses size-10 text at top 565 + 54 + 15 = 634 px.
            // Without a title, it uses size-14 text at the lowered top a lone title would use.
            if(isAddT == true){
                desc.setTextSize(10);
                int dX = (int) (2.0f * space1 + iconImgWSize);
                int dY = (int) (aimgSize + title1SH + space1);
                int dW = (int) (w - iconImgWSize - actionW - 4 * space1);
                int dH = (int) title2SH;
                LayoutParams dLayoutParams = new LayoutParams(dW,dH, Gravity.TOP|Gravity.LEFT);
                dLayoutParams.leftMargin = dX;
                dLayoutParams.topMargin = dY ;
                addView(desc,dLayoutParams);
            } else {
                desc.setTextSize(14);
                int dX = (int) (2.0f * space1 + iconImgWSize);
                int dY = (int) (aimgSize + space1 + title2SH/2.0f);
                int dW = (int) (w - iconImgWSize - actionW - 4 * space1);
                int dH = (int) title2SH;
                LayoutParams dLayoutParams = new LayoutParams(dW,dH, Gravity.TOP|Gravity.LEFT);
                dLayoutParams.leftMargin = dX;
                dLayoutParams.topMargin = dY ;
                addView(desc,dLayoutParams);
            }
        }
        if(btnContainer == null){
            btnContainer = new FrameLayout(getContext());
        }
        LayoutParams layoutcontainer = new LayoutParams(
                (int) actionW, (int) actionH, Gravity.RIGHT|Gravity.TOP);
        // Pinned to the right edge, space1 in from it, with its top at the image bottom.
        layoutcontainer.topMargin = (int) aimgSize;
        layoutcontainer.rightMargin = (int) space1;

        if(btnlayer == null){
            btnlayer = new FrameLayout(getContext());
        }
        btnlayer.setBackgroundResource(R.drawable.corner_btn_2px_white);
        LayoutParams layout = new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);

        if(action == null){
            action = new TextView(getContext());
        }
        if(wall.action != null && wall.action.length() > 0){
            action.setText(wall.action);
        }else{
            action.setText(R.string.action_more);
        }
        action.setTextColor(Color.WHITE);
        action.setTextSize(14);
        action.setBackgroundResource(R.drawable.corner_btn_2dp);
        action.setBackgroundColor(0xff1fadff);
        action.setGravity(Gravity.CENTER);
        LayoutParams layoutTextView = new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT, Gravity.CENTER);
        layoutTextView.setMargins(2, 2, 2, 2);

        removeViewFromSuperView(action);
        btnlayer.addView(action, layoutTextView);

        removeViewFromSuperView(btnlayer);
        btnContainer.addView(btnlayer, layout);

        removeViewFromSuperView(btnContainer);
        addView(btnContainer, layoutcontainer);

        requestLayout();
    }
    /**
     * Used for ads with neither title nor description, so the text views, button and icon are
     * removed.
     */
    private void configNormalWall(AdHomeWall wall){
        setBackgroundColor(0x00ffffff);
        removeViewFromSuperView(title);
        removeViewFromSuperView(desc);
        removeViewFromSuperView(btnContainer);
        removeViewFromSuperView(icon);
        int w = (int) FDeviceInfos.getScreenWidth(getContext());
        // The default 300 by 207 design size is on a 320-unit basis, and the ad's own size
        // replaces it when present. Example for w = 1080: 1012 by 698 px. In save mode the view is
        // instead 1080 by 637 px.
        com.brinedor.homewall.Size sS = new com.brinedor.homewall.Size(300,207);
        if(wall.getSize() != null){
            sS = wall.getSize();
        }
        float sWidth = sS.getWidth() * w / 320.0f;
        float sHeight = sS.getHeight() * w / 320.0f;
        if (isInSave){
            sWidth = w;
            sHeight = w*177/300.0f;
        }
        this.setLayoutParams(new LayoutParams((int) sWidth, (int) sHeight,
                Gravity.CENTER));
        // FIT_CENTER is set only when img is first created here. An img first created by a text
        // layout keeps FIT_XY.
        if(img == null){
            img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        img.setImageBitmap(null);
        loadImage(img,wall.getImgUrl());
        removeViewFromSuperView(img);
        int aX = 0;
        int aY = 0;
        int adW = (int) sWidth;
        int adH = (int) sHeight;
        LayoutParams uLayoutParams1 = new LayoutParams(adW,adH, Gravity.CENTER);
        uLayoutParams1.leftMargin = aX ;
        uLayoutParams1.topMargin = aY ;
        addView(img,uLayoutParams1);
    }

    private void loadImage(final ImageView imgView, final String url){
        // The tag records which URL this view currently expects.
        imgView.setTag(url);
        HttpRequester r = new HttpRequester();
        r.getBytes(getContext(), url, new ByteResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long byteWrite, long totalSize) {

            }

            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                // The tag is compared by reference, so only a reply for the String instance last
                // passed to loadImage for this view is used; an older request that finishes late
                // is dropped. Non-200 replies, undecodable bytes and failures are ignored without
                // telling the listener.
                if(statusCode == 200 && imgView.getTag() == url){
                    try {
                        Bitmap b= BitmapFactory.decodeByteArray(responseBody ,0,responseBody .length);
                        if(b != null) {
                            imgView.setImageBitmap(b);
                            if(SecondWallView.this.lisenter != null){
                                SecondWallView.this.lisenter.onImageLoad();
                            }
                        }
                    }catch (Throwable e){
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }
}
