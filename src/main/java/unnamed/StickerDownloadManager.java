/*
 * Runs downloads one at a time on a single-thread executor, in the order they were started. Three
 * sets, guarded by the instance lock, track the work: ids in progress (so a repeat call is
 * ignored), futures (so cancelAll can interrupt them) and infos (so their isLoading flag can be
 * reset). Each task downloads and unpacks the zip, leaves the sets, has the catalogue reload the
 * sticker on success, and then broadcasts the result.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.brinedor.tiezhicam.VideoStickerInfo;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads a video sticker's zip (dlUrl), unpacks it into files/videosticker/<resId> and sends
 * StickerBroadcast.ACTION with the id and whether it worked.
 */
public class StickerDownloadManager {
    private static final String TAG = "StickerDownloadManager";
    private static StickerDownloadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Ids with a queued or running download; startDownload ignores a second call for any of them.
     */
    private final Set<Integer> downloading = new HashSet<Integer>();
    /**
     * Futures kept for cancelAll; finished ones are pruned at each new start so the set doesn't
     * grow with every download.
     */
    private final Set<Future<?>> tasks = new HashSet<Future<?>>();
    private final Set<VideoStickerInfo> loading = new HashSet<VideoStickerInfo>();

    public static synchronized StickerDownloadManager getInstance() {
        if (instance == null) {
            instance = new StickerDownloadManager();
        }
        return instance;
    }

    public synchronized boolean isDownloading(int resId) {
        return downloading.contains(resId);
    }

    public synchronized void startDownload(final VideoStickerInfo info) {
        // A null info or an id already in progress returns without queuing a second task.
        if (info == null || downloading.contains(info.resId)) {
            return;
        }
        downloading.add(info.resId);
        loading.add(info);
        info.isLoading = true;
        for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        tasks.add(executor.submit(new Runnable() {
            public void run() {
                boolean ok = download(info);
                // The task runs on the executor thread, so it changes the sets under the same lock
                // as startDownload and cancelAll.
                synchronized (StickerDownloadManager.this) {
                    downloading.remove(info.resId);
                    loading.remove(info);
                }
                info.isLoading = false;
                if (ok) {
                    // The catalogue takes the installed config before anyone is told.
                    PermissionManager.getInstance().reloadStickerById(info.resId);
                }
                Intent intent = new Intent(StickerBroadcast.ACTION);
                intent.putExtra(StickerBroadcast.EXTRA_RES_ID, info.resId);
                intent.putExtra(StickerBroadcast.EXTRA_AD_MODE, ok);
                CalmedexApplication.appContext.sendBroadcast(intent);
            }
        }));
    }

    /** Cancels the downloads that have not finished; their broadcasts are not sent. */
    public synchronized void cancelAll() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        downloading.clear();
        for (VideoStickerInfo info : loading) {
            info.isLoading = false;
        }
        loading.clear();
    }

    private boolean download(VideoStickerInfo info) {
        // The zip goes beside the install folder: for resId 12 it is written as 12.zip in the
        // parent and unpacked into the id's folder.
        File dir = PermissionManager.getInstallDir(CalmedexApplication.appContext, info.resId);
        File zip = new File(dir.getParentFile(), info.resId + ".zip");
        try {
            dir.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(info.dlUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 counts as failure; the finally below still deletes the zip
            // path.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(zip);
            try {
                // The whole response body is read into memory before it is written to the file.
                out.write(PermissionManager.readAll(connection.getInputStream()));
            } finally {
                out.close();
                connection.disconnect();
            }
            ZipUtils.unzip(zip, dir.getPath());
            // Success means the unpacked folder holds config.json at its top level; an archive
            // without one counts as a failure.
            return new File(dir, "config.json").exists();
        } catch (Exception e) {
            Log.e(TAG, "download " + info.resId + ": " + e);
            return false;
        } finally {
            // Runs on every path, so no zip is left behind after success or failure.
            zip.delete();
        }
    }
}
