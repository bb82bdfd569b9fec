package unnamed;

import android.graphics.Rect;
import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.brinedor.fotoproedit.activity.font.FontTextManager;
import com.brinedor.fotoproedit.activity.zimu.TZiMuInfoManager;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicResInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.pip.model.TDFSceneInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pack downloader for PIP scenes (singleton), mosaic brushes and text backgrounds: fetches a zip
 * into the type's cache and unpacks it. A scene is pip_style_<id>; its conf.json ({"id","name",
 * "iconUrl","mask","cover","sceneSize":{"width","height"},"frameRect":{"left","top","right",
 * "bottom"}} plus the share fields) is read and the scene registered with PipResourceManager.
 */
public class ResDownloader {

	private static ResDownloader instance = null;
	private ArrayList<HttpRequester> pendingDownloads = new ArrayList<HttpRequester>(3);

	public static ResDownloader getInstance() {
		if (instance == null) {
			synchronized (ResDownloader.class) {
				if (instance == null) {
					instance = new ResDownloader();
				}
			}
		}
		return instance;
	}

	private DownloadListener listener;

	/**
	 * A null or empty zipUrl returns at once without any callback. The scene is registered before
	 * the listener hears about it.
	 */
	public void download(final TResInfo resInfo, final ResDownloadListener listener) {
		fetchPack(resInfo.zipUrl, EOnlineResType.PIP_SCENE, String.format("pip_style_%d", resInfo.resId), new PackCallback() {
			public void onStart() {
				if (listener != null) {
					listener.downloadStart(resInfo);
				}
			}

			public void onProgress(float progress) {
				if (listener != null) {
					listener.downloadProgress(resInfo, progress);
				}
			}

			public void onUnpacked(File folder) {
				TDFSceneInfo sceneInfo = parseScene(folder, resInfo);
				if (sceneInfo == null) {
					onFailed();
					return;
				}
				ResourceManager.getInstance().getPipResourceManager().filterDownloadFinished(sceneInfo);
				if (listener != null) {
					listener.downloadFinished(sceneInfo);
				}
			}

			public void onFailed() {
				if (listener != null) {
					listener.downloadFailed(resInfo);
				}
			}
		});
	}

	/**
	 * A mosaic brush pack: conf.json {"id","name","iconUrl","image"} and its images. The callback
	 * gets the brush (an image brush whose source is the pack's image); its caller registers it.
	 */
	public void download(final TResInfo resInfo, final DownloadCallback callback) {
		fetchPack(resInfo.zipUrl, EOnlineResType.MOSAIC, String.format("mosaic_%d", resInfo.resId), new PackCallback() {
			public void onStart() {
				callback.onStart(resInfo);
			}

			public void onProgress(float progress) {
				callback.onProgress(resInfo, progress);
			}

			public void onUnpacked(File folder) {
				try {
					JSONObject json = new JSONObject(BorderResParser.readFileToString(folder + "/conf.json"));
					TMosaicResInfo info = new TMosaicResInfo();
					info.resId = json.optInt("id", resInfo.resId);
					info.name = json.optString("name", resInfo.name);
					info.folderName = folder.getName();
					info.icon = new File(folder, json.optString("iconUrl")).getAbsolutePath();
					info.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Image;
					info.mSrcPath = new File(folder, json.optString("image")).getAbsolutePath();
					info.setResType(EResType.NETWORK);
					callback.onComplete(info);
				} catch (Exception e) {
					onFailed();
				}
			}

			public void onFailed() {
				callback.onError(resInfo);
			}
		});
	}

	/** For the instance form the font backgrounds use: setListener, then download(zipUrl, resId). */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/** A text background pack, unpacked as font_<resId> and recorded with FontTextManager. */
	public void download(String zipUrl, final int resId) {
		final DownloadListener listener = this.listener;
		fetchPack(zipUrl, EOnlineResType.TEXT, String.format("font_%d", resId), new PackCallback() {
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			public void onProgress(float progress) {
			}

			public void onUnpacked(File folder) {
				TResInfo info = new TResInfo();
				info.resId = resId;
				info.folderName = folder.getName();
				info.setResType(EResType.NETWORK);
				FontTextManager.instance().addInfo(info);
				if (listener != null) {
					listener.onSuccess(resId);
				}
			}

			public void onFailed() {
				if (listener != null) {
					listener.onFailure();
				}
			}
		});
	}

	/** A caption pack, unpacked as zimu_<resId> and recorded with TZiMuInfoManager. */
	public void downloadZiMu(final TResInfo resInfo, final DownloadListener listener) {
		fetchPack(resInfo.zipUrl, EOnlineResType.ZIMU, String.format("zimu_%d", resInfo.resId), new PackCallback() {
			public void onStart() {
				listener.onStart();
			}

			public void onProgress(float progress) {
			}

			public void onUnpacked(File folder) {
				TResInfo info = new TResInfo();
				info.resId = resInfo.resId;
				info.name = resInfo.name;
				info.folderName = folder.getName();
				info.setResType(EResType.NETWORK);
				TZiMuInfoManager.getInstance().addInfo(info);
				listener.onSuccess(resInfo.resId);
			}

			public void onFailed() {
				listener.onFailure();
			}
		});
	}

	private interface PackCallback {
		void onStart();

		void onProgress(float progress);

		void onUnpacked(File folder);

		void onFailed();
	}

	/** Fetches a zip into the type's cache as <folderName>.zip, unpacks it into <folderName> and deletes the zip. */
	private void fetchPack(String url, final EOnlineResType type, final String folderName, final PackCallback callback) {
		if (url == null || url.length() == 0) {
			return;
		}
		final HttpRequester requester = new HttpRequester();
		pendingDownloads.add(requester);
		requester.getBytes(CalmedexApplication.context, url, new ByteResponseHandler() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onProgress(long current, long total) {
				if (total > 0) {
					callback.onProgress((float) current / (float) total);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				Log.v("ResDownloader", "ResDownloader onFailure " + error);
				pendingDownloads.remove(requester);
				callback.onFailed();
			}

			@Override
			public void onSuccess(int code, byte[] data) {
				pendingDownloads.remove(requester);
				String cache = FileManager.getInstance().getFileCache(type).getFolderPath();
				File zipFile = new File(cache, folderName + ".zip");
				try {
					if (data == null || !ZipUtils.saveBytesToFile(data, zipFile.getPath())) {
						callback.onFailed();
						return;
					}
					ZipUtils.unzip(zipFile, cache + "/" + folderName);
					zipFile.delete();
				} catch (Exception e) {
					callback.onFailed();
					return;
				}
				callback.onUnpacked(new File(cache, folderName));
			}
		});
	}

	/** Returns null for a missing or bad conf.json. */
	static TDFSceneInfo parseScene(File folder, TResInfo resInfo) {
		try {
			JSONObject json = new JSONObject(BorderResParser.readFileToString(folder + "/conf.json"));

			TDFSceneInfo info = new TDFSceneInfo();
			info.folderName = folder.getName();
			info.resId = json.optInt("id", resInfo.resId);
			info.name = json.optString("name", resInfo.name);
			info.icon = json.optString("iconUrl");
			info.maskUri = json.optString("mask");
			info.coverUri = json.optString("cover");
			JSONObject size = json.optJSONObject("sceneSize");
			if (size != null) {
				info.sceneSize.set(size.optInt("width"), size.optInt("height"));
			}
			JSONObject frame = json.optJSONObject("frameRect");
			if (frame != null) {
				info.frameRect = new Rect(frame.optInt("left"), frame.optInt("top"), frame.optInt("right"), frame.optInt("bottom"));
			}
			info.otherAppStoreId = json.optString("otherAppStoreId");
			info.downloadTime = System.currentTimeMillis();
			info.expiredTime = json.optInt("expiredTime");
			ShareInfoParser.applyShareInfo(json, info);
			if (info.shareButtonInfo != null) {
				info.shareButtonInfo.setFolderName(info.folderName);
				info.shareButtonInfo.setEOnlineResType(EOnlineResType.PIP_SCENE);
			}
			info.setResType(EResType.NETWORK);
			return info;
		} catch (Exception e) {
			Log.v("ResDownloader", "ResDownloader parse failed " + e);
			return null;
		}
	}

	/** Callbacks for one scene download: start, progress fraction, then failure or the scene. */
	public interface ResDownloadListener {
		public void downloadStart(TResInfo resInfo);
		public void downloadProgress(TResInfo resInfo, float progress);
		public void downloadFailed(TResInfo resInfo);
		public void downloadFinished(TDFSceneInfo info);
	}

	/** Callbacks of one mosaic brush download. */
	public interface DownloadCallback {
		public void onStart(TResInfo info);
		public void onProgress(TResInfo info, float progress);
		public void onComplete(TMosaicResInfo info);
		public void onError(TResInfo info);
	}

	/** Callbacks of one text background download. */
	public interface DownloadListener {
		public void onStart();
		public void onSuccess(int resId);
		public void onFailure();
	}
}
