package com.brinedor.tiezhicam;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.io.InputStream;

import unnamed.DensityUtil;
import unnamed.StickerConfig;

/**
 * 视频贴纸详情
 * 
 * 
 */
public class VideoStickerInfo extends TResInfo implements Cloneable {

    /**
     * 信息的状态，比如默认、无贴纸
     */
    public enum INFOSTATE {
        DEFAULT, // 默认
        NONESTATE, // 无贴纸
        ADSTATE // 显示广告
    }

    public int typeId;
    public String actionTips_en;
    public String actionTips_cn;
    public String actionTips_tw;

    public boolean needLoad;// 是否需要load
    public boolean isLocal;
    public boolean isLoading;
    public String  schemeUrl; //scheme的路径
    
    //信息的状态
    public INFOSTATE curinfostate = INFOSTATE.DEFAULT;
    public StickerConfig baseInfo = new StickerConfig();

 //为当前提供clone
    @Override
    public Object clone() {
        // If the superclass clone throws, the error is only printed and null is returned.
        VideoStickerInfo o = null;
        try {
            o = (VideoStickerInfo)super.clone();
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
        return o;
    }
    
    //根据地址，转换为图片
    public Bitmap getIconImage() {
		// An icon path starting with "assets/" is read as an asset without that prefix. For
		// example, "assets/videosticker/btn_stickerbg_none.png" opens
		// "videosticker/btn_stickerbg_none.png". Any other path is read as a file. Returns null
		// when decoding fails, and icon must not be null.
		String source = this.icon;
		if (source.startsWith("assets/")) {
			String iconPath = source.substring("assets/".length());
			AssetManager assetManager = CalmedexApplication.appContext.getAssets();
			try (InputStream is = assetManager.open(iconPath)) {
				Bitmap b = BitmapFactory.decodeStream(is);
				if (b != null) {
					return b;
				}

			} catch (Throwable e) {

			}

		} else {
			Bitmap b = BitmapFactory.decodeFile(icon);
			if (b != null) {
				return b;
			}
		}

		return null;

	}

    //根据手机语言，返回期望提示
    public String getActionTip() {

        // Simplified Chinese is checked before Traditional Chinese, and every other locale gets
        // the English tip.
        if (DensityUtil.isSimplifiedChinese()) {
            return actionTips_cn;
        } else if (DensityUtil.isTraditionalChinese()) {
            return actionTips_tw;
        }      
        return actionTips_en;
    }

}
