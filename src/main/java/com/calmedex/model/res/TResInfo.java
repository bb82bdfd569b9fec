package com.calmedex.model.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.application.CalmedexApplication;

import java.io.InputStream;

import unnamed.PreferenceHelper;

/**
 * Base model of a resource (border, filter, style, sticker …) that may come from the assets or
 * from the online library.
 */
public class TResInfo {
    public int resId;
    public String name;
    public String icon;
    public String zipUrl;
    public String previewUrl;
    public int price;
    public String otherAppStoreId;
    public boolean bRetainFirst;
    public long downloadTime;
    public int expiredTime;
    public String folderName;
    public String dlUrl;
    public String version;
    public String shareStyleID;
    public boolean needReviewing;
    public boolean needSharing;
    /** Online resource that ships bundled with the app. */
    public boolean isLocalOnlineRes;
    public String shareTag;
    public EResType resType = EResType.ASSET;

    public ShareButtonInfo shareButtonInfo;
    public TencentweiboShareInfo tencentweiboShareInfo;
    public SinaweiboShareInfo sinaweiboShareInfo;
    public WechatShareInfo wechatShareInfo;
    public WXMomentsShareInfo wxMomentsShareInfo;
    public FacebookShareInfo facebookShareInfo;
    public TwitterShareInfo twitterShareInfo;
    public QQShareInfo qqShareInfo;
    public InstagramShareInfo instagramShareInfo;
    public WXDLShareInfo wxdlShareInfo;
    public SINADLShareInfo sinadlShareInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public EResType getResType() {
        return resType;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    /** Whether the user has already shared this resource to unlock it. */
    public boolean hasSharedInfo() {
        return PreferenceHelper.hasShared(this);
    }

    public String getShareTag() {
        return shareTag;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }

    /** The icon image: an asset for bundled resources, else the file the icon names; null if it can't be read. */
    public Bitmap getIconBitmap() {
        if (icon == null || icon.length() == 0) {
            return null;
        }
        try {
            if (resType == EResType.ASSET) {
                InputStream in = CalmedexApplication.appContext.getAssets().open(icon);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return BitmapFactory.decodeFile(icon);
        } catch (Exception e) {
            return null;
        }
    }
}
