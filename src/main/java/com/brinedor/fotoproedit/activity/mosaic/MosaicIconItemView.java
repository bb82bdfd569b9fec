/*
 * Shows one mosaic resource as an icon with a tip badge in a scrolling picker. setResInfo loads
 * the icon, through the shared ImageWorker3 for ONLINE resources or by decoding a local file or
 * app asset otherwise, and then picks the badge. setImageWorker must be called before setResInfo
 * for ONLINE resources. setSelected passes the selection to the icon and re-checks the badge's
 * visibility against TMosaicFileManager.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmedex.activity.R;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.view.StatusImageView;

import java.io.InputStream;

import unnamed.DensityUtil;
import unnamed.ImageWorker3;
import unnamed.RateUnlockHelper;
import unnamed.WeChatShareAssistant;

public class MosaicIconItemView extends FrameLayout {

	private StatusImageView imagev;
	private ImageView img_tip;
	public TResInfo mResInfo;
	private ImageWorker3 imageWorker;
	
	public MosaicIconItemView(Context context) {
		super(context);
		init();
	}

	public MosaicIconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mosaic_iconscroll_item, this, true);

		imagev = (StatusImageView) findViewById(R.id.item_icon);
		// The icon starts in the selected state until setSelected is called.
		imagev.setIsSelected(true);
		img_tip = (ImageView) findViewById(R.id.img_share);
	}

	public void setImageWorker(ImageWorker3 imageLoader) {
		imageWorker = imageLoader;
	}

	public void setResInfo(TResInfo resInfo) {
		mResInfo = resInfo;
		setTag(resInfo);

		if (resInfo.getResType() == EResType.ONLINE) {
			imageWorker.load(resInfo, imagev);
		} else {
			// If decoding fails, createAssertBitmap returns null, so the icon is left without a
			// bitmap.
			imagev.setImageBitmap(createAssertBitmap(resInfo));
		}
		setupStatus(resInfo);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		imagev.setIsSelected(selected);
		updateStatus(selected);
	}
	
	private Bitmap createAssertBitmap(TResInfo info) {
		Bitmap bmp = null;
		try {
			// NETWORK resources keep their icon as a file path; every other non-ONLINE type is
			// opened as an asset path.
			if (info.getResType() == EResType.NETWORK) {
				bmp = BitmapFactory.decodeFile(info.icon);
			} else {				
				InputStream is = getContext().getAssets().open(info.icon);
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	private void updateStatus(boolean selected){
		// Only visibility changes here; the badge image picked earlier in setupStatus stays as it
		// is.
		if (mResInfo != null) {
			if (TMosaicFileManager.getInstance().isExistInfoByResId(mResInfo.resId)) {
				img_tip.setVisibility(View.INVISIBLE);			
			} 
			else {					
				img_tip.setVisibility(View.VISIBLE);								
			}
		}
	}
	// Picks the tip badge for a resource that is not yet downloaded
	private void setupStatus(TResInfo resInfo){
		if (resInfo != null ) {
			if (TMosaicFileManager.getInstance().isExistInfoByResId(resInfo.resId)) {
				img_tip.setVisibility(View.INVISIBLE);			
			} else {					
				img_tip.setVisibility(View.VISIBLE);								
				// An id such as "abc" fails because it has only 3 characters; the id must also not
				// be the text "null", and the named app must not be installed.
				boolean hasOtherAppStoreid =  resInfo.otherAppStoreId != null && !resInfo.otherAppStoreId.equalsIgnoreCase("null") 
						&& resInfo.otherAppStoreId.length() > 4 && !DensityUtil.isAppInstalled(getContext(), resInfo.otherAppStoreId);
				// The branches set a priority: the other-app badge first, then rating, then
				// sharing, then download.
				if(hasOtherAppStoreid){
					img_tip.setImageResource(R.drawable.otherapp);
					img_tip.setVisibility(View.VISIBLE);		
				}else if(resInfo.needReviewing && !RateUnlockHelper.isRated())
				{
					img_tip.setVisibility(View.VISIBLE);	
					img_tip.setImageResource(R.drawable.gr_five_stars);
				}
				else
				if( (resInfo.needSharing && !resInfo.hasSharedInfo()) && resInfo.wxdlShareInfo != null
						&& (new WeChatShareAssistant(getContext()).isShareAvailable())) {
					img_tip.setImageResource(R.drawable.share);
					img_tip.setVisibility(View.VISIBLE);		
				}  
				else
				{
					// Visibility was already set to VISIBLE above, so only the image changes.
					img_tip.setImageResource(R.drawable.gr_download);
				}
			
			} 
		}
	}
}
