/*
 * Fetches a free-compose style zip from a resource's zipUrl and parses it with
 * ParseFreeStyleMagUtils. A parsed style is marked as a network resource, handed to the free
 * compose style manager and then delivered through FreeStyleDownloadListener. Running requests are
 * held in downloadTasks on the single instance until a success or failure callback removes them.
 * Network errors and parse failures both end in onDownloadFailed.
 */
package unnamed;

import android.util.Log;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

/**
 * 自由拼图样式下载器
 */
public class FreeStyleDownloader {

    /**
     * Callbacks for one download. Each one is skipped when downloadStyle received a null listener.
     */
    public interface FreeStyleDownloadListener {

        /**
         * 开始下载编辑样式
         *
         * @param resInfo 下载的资源信息
         */
        void onDownloadStart(TResInfo resInfo);

        /**
         * 下载进展
         *
         * @param nResInfo 下载的资源信息
         * @param progress 0~1
         */
        void onDownloadProgress(TResInfo nResInfo, float progress);

        /**
         * 下载失败
         *
         * @param nResInfo 下载的资源信息
         */
        void onDownloadFailed(TResInfo nResInfo);

        /**
         * 下载并解析完成之后回调
         *
         * @param styleInfo 解析出来的样式
         */
        void onStyleLoaded(TPhotoFreeComposeStyleInfo styleInfo);
    }

    private static FreeStyleDownloader instance = null;

    private FreeStyleDownloader() {
    }

    public static FreeStyleDownloader getInstance() {
        // Lazy creation. The re-check inside the lock stops threads that both found no instance
        // from each building one.
        if (instance == null) {
            synchronized (FreeStyleDownloader.class) {
                if (instance == null) {
                    instance = new FreeStyleDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * In-flight requests. The list is allocated on the first download, and 3 is only its starting
     * capacity.
     */
    private ArrayList<HttpRequester> downloadTasks;

    private void removeDownloadTask(HttpRequester request) {
        if (request != null) {
            // Removing a request that is absent changes nothing, so either callback may call this.
            if (downloadTasks != null && downloadTasks.size() > 0 && downloadTasks.contains(request)) {
                downloadTasks.remove(request);
            }
        }
    }

    public void downloadStyle(final TResInfo resInfo, final FreeStyleDownloadListener listener) {
        String url = resInfo.zipUrl;
        // A missing or empty zipUrl returns at once, with no request and no listener callback.
        if (url == null) {
            return;
        }
        if (url.length() == 0) {
            return;
        }
        final HttpRequester request = new HttpRequester();
        if (downloadTasks == null) {
            downloadTasks = new ArrayList<HttpRequester>(3);
        }
        // The request is listed before it starts, so every completion path below can take it off
        // again.
        downloadTasks.add(request);
        request.getBytes(CalmedexApplication.context, url, new ByteResponseHandler() {
            @Override
            public void onStart() {
                Log.v("TFreeStyleDownloadManager", "TFreeStyleDownloadManageronStart");
                if (listener != null) {
                    listener.onDownloadStart(resInfo);
                }
            }

            // resInfo 是 zip 文件的
            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                Log.v("TFreeStyleDownloadManager", "TFreeStyleDownloadManager onSuccess");
                TPhotoFreeComposeStyleInfo styleInfo = ParseFreeStyleMagUtils.parseFreeStyle(binaryData, resInfo.resId);
                if (styleInfo != null) {
                    styleInfo.setResType(EResType.NETWORK);
                    // The free style manager is told once parsing succeeded, before
                    // onStyleLoaded is called.
                    ResourceManager.getInstance().getFreeComposeStyleManager().filterDownloadFinished(styleInfo);
                    if (listener != null) {
                        listener.onStyleLoaded(styleInfo);
                    }
                } else if (listener != null) {
                    listener.onDownloadFailed(resInfo);
                }
                // Removal happens whether the bytes parsed into a style or not.
                removeDownloadTask(request);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.v("TFreeStyleDownloadManager", "TFreeStyleDownloadManageronFailure");
                if (listener != null) {
                    listener.onDownloadFailed(resInfo);
                }
                removeDownloadTask(request);
            }

            @Override
            public void onProgress(long current, long count) {
                if (listener != null) {
                    // An unknown or zero total suppresses progress, which avoids division by zero;
                    // for example, current 300 of count 1200 reports 0.25.
                    if (count > 0) {
                        float progress = (float) current / (float) count;
                        if (listener != null) {
                            listener.onDownloadProgress(resInfo, progress);
                        }
                    }
                }
            }

        });
    }

}
