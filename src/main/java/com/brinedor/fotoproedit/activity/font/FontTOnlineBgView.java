/*
 * Fetches the online catalogue of text backgrounds, shows only those not already stored locally,
 * and downloads one when it is tapped. requestOnline tries the shared JSON cache first and falls
 * back to an HTTP request; both paths feed parseJsonData, which turns each entry into a
 * FontOnlineInfo through getInfo and pushes the filtered list into the grid. Tapping an item
 * starts a ResDownloader whose callbacks toggle the waiting overlay and, on success, drop the
 * downloaded item from onlineArray. isRequestEnd is shared state that stops requests from
 * overlapping.
 */
package com.brinedor.fotoproedit.activity.font;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.SINADLShareInfo;
import com.calmedex.model.res.WXDLShareInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ImageWorker;
import unnamed.HttpRequester;
import unnamed.JsonCache;
import unnamed.JsonResponseHandler;
import unnamed.JsonUtils;
import unnamed.MaterialUrls;
import unnamed.DensityUtil;
import unnamed.ResDownloader;
import unnamed.WeChatShareAssistant;

/**
 * 在线字体背景Grid View
 */
public class FontTOnlineBgView extends FrameLayout {

	private String TAG = "FontTOnlineBgView";

	private FrameLayout mWaittingContainer;
	private FrameLayout mBtnBack;
	private FontTBgGridView mGridview;

	private JsonCache mCache;
	/**
	 * False only while an HTTP request is outstanding; requestOnline returns early while it is
	 * false, and it is set back to true in both response callbacks, on back and when the network
	 * is unavailable.
	 */
	private boolean isRequestEnd = true;
	
	private ArrayList<FontOnlineInfo> onlineArray;
	
	private BackClickListener mListener;

	public interface BackClickListener {
		void onBack();
	}

	public void setListener(BackClickListener listener) {
		mListener = listener;
	}

	private FontTBgGridView.Listener gridListener = new FontTBgGridView.Listener() {

		public void onMoreClick() {

		}

		// Each tap creates a fresh downloader keyed by resId, which onSuccess later uses to find
		// the item to remove.
		public void onItemClick(FontOnlineInfo info) {
			ResDownloader drd = new ResDownloader();
			drd.setListener(downloadListener);
			drd.download(info.zipUrl, info.resId);
		}
	};
	
	private ResDownloader.DownloadListener downloadListener = new ResDownloader.DownloadListener() {

		// Removes the first entry with a matching resId and breaks at once, so the loop does not
		// continue over the shrunken list; with ids 4, 7, 9 and resId 7, the grid is reset to 4,
		// 9.
		public void onSuccess(int resId) {
			showWattingBar(false);
			
			for(int index=0; index<onlineArray.size(); index++){
				FontOnlineInfo info = onlineArray.get(index);
				if(info.resId ==  resId){
					onlineArray.remove(info);
					break;
				}
			}
			mGridview.setData(onlineArray);
		}

		// The list is left unchanged on failure, so the item stays in the grid.
		public void onFailure() {
			showWattingBar(false);
			Log.e(TAG, TAG + " download failed");
		}

		public void onStart() {
			showWattingBar(true);
		}
	};

	public FontTOnlineBgView(Context context) {
		super(context);
		init();
	}

	public FontTOnlineBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_font_online_bg, this, true);

		mBtnBack = (FrameLayout) findViewById(R.id.mBtnBack);
		mGridview = (FontTBgGridView) findViewById(R.id.monlineGirdview);
		mWaittingContainer = (FrameLayout) findViewById(R.id.mwattingbar);

		mGridview.setListener(gridListener);

		onlineArray = new ArrayList<FontOnlineInfo>();
		mCache = CalmedexApplication.jsonCache;

		mBtnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Resetting here lets the next requestOnline start a new fetch even if the current
				// one has not answered yet.
				isRequestEnd = true;
				if (mListener != null) {
					mListener.onBack();
				}
			}
		});
	}

	private void showWattingBar(boolean show) {
		if (show) {
			mWaittingContainer.setVisibility(View.VISIBLE);
		} else {
			mWaittingContainer.setVisibility(View.GONE);
		}
	}

	public void setImageWorker(ImageWorker imageWorker) {
		mGridview.setImageWorker(imageWorker);
	}
	
	/**
	 * The network check runs before the in-flight guard and the cache, so without a connection
	 * nothing is loaded even if a cached catalogue exists. A cached catalogue whose data array is
	 * non-empty suppresses the request; an empty or missing one falls through to HTTP.
	 */
	public void requestOnline() {
		if (!DensityUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			isRequestEnd = true;
			return;
		}
		if (!isRequestEnd) {
			return;
		}
		boolean needRequest = true;
		JSONObject cacheDataObj = mCache.get("json_textLibrary");
		if (cacheDataObj != null) {
			Log.v(TAG, TAG + "get data from Cache");
			if (parseJsonData(cacheDataObj)) {
				needRequest = false;
			}
		}
		if (needRequest) {
			showWattingBar(true);
			String url = MaterialUrls.getBackTextMaterialListUrl();
			HttpRequester request = new HttpRequester();
			request.setTimeout(20 * 1000);
			// Set just before sending, so a second call made while waiting returns at the guard
			// above.
			isRequestEnd = false;
			request.getJson(CalmedexApplication.context, url,
					new JsonResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							isRequestEnd = true;
							// Only a 200 reply with a non-empty data array replaces the cached
							// copy, which is stored with 300 as its lifetime argument; a reply
							// that fails to parse leaves any earlier cache entry in place.
							if (statusCode == 200 && response != null) {
								if (parseJsonData(response)) {
									mCache.remove("json_textLibrary");
									mCache.put("json_textLibrary", response, 300);
								}
							}
							showWattingBar(false);
						}

						@Override
						public void onFailure(int statusCode, String errorMsg) {
							isRequestEnd = true;
							Log.e(TAG, TAG + " load failed");
							showWattingBar(false);
						}
					});
		}
	}

	/**
	 * Returns true when the data array has at least one element, even if every element is then
	 * filtered out; only then is onlineArray cleared and the grid reset, so an empty reply keeps
	 * the items already shown. Entries whose resId is in the locally stored id list are skipped:
	 * online ids 3, 5, 8 with 5 stored give 3, 8.
	 */
	private boolean parseJsonData(JSONObject dataObj) {
		boolean success = false;
		//已经下载的ID
		ArrayList<Integer> loadedARR = FontTextManager.instance().getAllBgId();
		
		JSONArray pobj = JsonUtils.getArray(dataObj, "data");
		if (pobj != null && pobj.length() > 0) {
			success = true;
			onlineArray.clear();
			
			for (int i = 0; i < pobj.length(); i++) {
				JSONObject pCurobj = JsonUtils.getObject(pobj, i);
				if (pCurobj != null) {
					FontOnlineInfo pInfo = getInfo(pCurobj);
					if (pInfo != null && !loadedARR.contains(pInfo.resId)) {
						onlineArray.add(pInfo);
					}
				}
			}
			
			mGridview.setData(onlineArray);
		}

		return success;
	}

	/**
	 * 解析每个背景样式的Json
	 */
	private FontOnlineInfo getInfo(JSONObject obj) {
		// Fills the fields one by one; most keys are read only when present, but zipUrl,
		// shareStyleID, otherAppStoreId and needReviewing are read unconditionally, so their
		// values for absent keys are whatever JsonUtils returns.
		FontOnlineInfo info = new FontOnlineInfo();

		Context context = CalmedexApplication.getInstance().getApplicationContext();
		WeChatShareAssistant shareSettings = new WeChatShareAssistant(context);

		if (obj == null) {
			info = null;
		} else {
			try {
				if (obj.has("id")) {
					info.resId = JsonUtils.getInt(obj, "id");
				}

				if (obj.has("version")) {
					info.version = JsonUtils.getString(obj, "version");
				}

				if (obj.has("name")) {
					info.name = JsonUtils.getString(obj, "name");
				}

				if (obj.has("iconUrl")) {
					info.icon = JsonUtils.getString(obj, "iconUrl");
				}

				if (obj.has("previewUrl")) {
					info.previewUrl = JsonUtils.getString(obj, "previewUrl");
				}

				if (obj.has("dlurl")) {
					info.dlUrl = JsonUtils.getString(obj, "dlurl");
				}

				info.zipUrl = JsonUtils.getString(obj, "zipUrl");

				info.shareStyleID = JsonUtils.getString(obj, "shareStyleID");

				info.otherAppStoreId = JsonUtils.getString(obj,
						"otherAppStoreId");

				if (obj.has("WXMomentsShareInfo")
						&& !obj.isNull("WXMomentsShareInfo")) {
					JSONObject obj2 = JsonUtils.getObject(obj,
							"WXMomentsShareInfo");
					if (obj2 != null) {
						// needSharing becomes true when the WeChat block is present and the share
						// assistant reports sharing as available; this method never clears it once
						// it is set.
						info.needSharing = info.needSharing
								|| shareSettings.isShareAvailable();

						info.wxdlShareInfo = new WXDLShareInfo();

						if (obj2.has("title")) {
							info.wxdlShareInfo.title = obj2.getString("title");
						}

						if (obj2.has("thumbUrl")) {
							info.wxdlShareInfo.thumbUrl = obj2
									.getString("thumbUrl");
						}

						if (obj2.has("description")) {
							info.wxdlShareInfo.description = obj2
									.getString("description");
						}

						if (obj2.has("webpageUrl")) {
							info.wxdlShareInfo.webpageUrl = obj2
									.getString("webpageUrl");
						}

						if (obj2.has("message")) {
							info.wxdlShareInfo.message = obj2
									.getString("message");
						}
					}
				}

				if (obj.has("SinaDLShareInfo")
						&& !obj.isNull("SinaDLShareInfo")) {
					JSONObject obj2 = JsonUtils.getObject(obj,
							"SinaDLShareInfo");
					if (obj2 != null) {
						info.needSharing = info.needSharing;

						info.sinadlShareInfo = new SINADLShareInfo();

						if (obj2.has("imageUrl")) {
							info.sinadlShareInfo.imageUrl = obj2
									.getString("imageUrl");
						}

						if (obj2.has("message")) {
							info.sinadlShareInfo.message = obj2
									.getString("message");
						}
					}
				}
				info.needReviewing = JsonUtils.getBoolean(obj, "needReviewing");
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		return info;
	}
	
	/**
	 * Only asks the grid to refresh; it does not fetch the catalogue again.
	 */
	public void reloadOnlineBgData(){
		mGridview.refreshData();
	}
}
