/*
 * Downloads a free-rect collage style zip from a resource's zipUrl and parses it with
 * ParseFreeRectStyleUtils. On success it marks the style as a network resource and passes it to
 * the rect style manager before reporting it through FreeRectStyleDownloadListener. The single
 * instance keeps each running request in downloadTasks from the call until its success or failure
 * callback. A parse failure is reported through onDownloadFailed, the same way as a network
 * failure.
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
public class FreeRectStyleDownloader {

    /**
     * Callbacks for one download. The listener given to downloadStyle may be null, in which case
     * none of them fire.
     */
    public interface FreeRectStyleDownloadListener {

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

    private static FreeRectStyleDownloader instance = null;

    private FreeRectStyleDownloader() {
    }

    public static FreeRectStyleDownloader getInstance() {
        // Built on first use. The second null check inside the lock stops two threads that both
        // saw null from constructing two instances.
        if (instance == null) {
            synchronized (FreeRectStyleDownloader.class) {
                if (instance == null) {
                    instance = new FreeRectStyleDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Requests currently running. The list is created on the first download, and its initial
     * capacity of 3 is not a limit.
     */
    private ArrayList<HttpRequester> downloadTasks;

    private void removeDownloadTask(HttpRequester request) {
        if (request != null) {
            // A request that is not in the list is left alone, so this can be called for any
            // request.
            if (downloadTasks != null && downloadTasks.size() > 0 && downloadTasks.contains(request)) {
                downloadTasks.remove(request);
            }
        }
    }

    public void downloadStyle(final TResInfo resInfo, final FreeRectStyleDownloadListener listener) {
        String url = resInfo.zipUrl;
        // A null or empty zipUrl ends the call silently: no request is made and the listener hears
        // nothing.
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
        // The request is added before it starts, so the callbacks below can find and remove it.
        downloadTasks.add(request);
        request.getBytes(CalmedexApplication.context, url, new ByteResponseHandler() {
            @Override
            public void onStart() {
                Log.v("TFreeRectStyleDownloadManager", "TFreeRectStyleDownloadManageronStart");
                if (listener != null) {
                    listener.onDownloadStart(resInfo);
                }
            }

            // resInfo 是 zip 文件的
            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                Log.v("TFreeRectStyleDownloadManager", "TFreeRectStyleDownloadManager onSuccess");
                TPhotoFreeComposeStyleInfo styleInfo = ParseFreeRectStyleUtils.parseFreeRectStyle(binaryData, resInfo.resId);
                if (styleInfo != null) {
                    styleInfo.setResType(EResType.NETWORK);
                    // Registration with the free-rect style manager happens once parsing
                    // succeeded, and it comes before onStyleLoaded.
                    ResourceManager.getInstance().getRectStyleManager().filterDownloadFinished(styleInfo);
                    if (listener != null) {
                        listener.onStyleLoaded(styleInfo);
                    }
                } else if (listener != null) {
                    listener.onDownloadFailed(resInfo);
                }
                // The request leaves downloadTasks after either outcome, whether parsing succeeded
                // or not.
                removeDownloadTask(request);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.v("TFreeRectStyleDownloadManager", "TFreeRectStyleDownloadManageronFailure");
                if (listener != null) {
                    listener.onDownloadFailed(resInfo);
                }
                removeDownloadTask(request);
            }

            @Override
            public void onProgress(long current, long count) {
                if (listener != null) {
                    // Progress is reported only when the total is known and positive; for example,
                    // 512 of 2048 gives 0.25.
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
