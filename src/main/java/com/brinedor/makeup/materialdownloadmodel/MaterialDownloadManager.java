/*
 * The public download methods wrap their work in a Job and hand it to submit. submit stamps a Task
 * with the current generation and runs it on a two-thread pool. The worker posts start, runs the
 * job, then posts finish or failure; fetch posts progress while streaming into a temporary file.
 * Every post goes through a main-thread Handler and is dropped if cancelAll has raised the
 * generation in between. cancelAll also swaps in a fresh pool, so later submits run normally.
 */
package com.brinedor.makeup.materialdownloadmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DensityUtil;
import unnamed.MakeUpCategoryManager;
import unnamed.MaterialUrls;
import unnamed.ZipUtils;

/**
 * Downloads makeup data over HTTP on a worker thread: single files (GroupsInfo.json, icons) and
 * look packs, which are zips unpacked into MakeUpCategoryManager's <savePath><tag>/<nameCn>/.
 * A file is written to a temporary name first, so a failed download leaves the earlier copy.
 * Callbacks run on the main thread; after cancelAll, running downloads report nothing more.
 */
public class MaterialDownloadManager {
    /**
     * A job's outcome; NoneError means success, and any exception thrown by a job is reported as
     * NetworkError.
     */
    public enum ErrorCode {
        NoneError, NetworkError, SdcardError, UnzipError
    }

    /**
     * The same four events under other names; the first downloadFile adapts it to
     * DownloadListener.
     */
    public interface DownloadCallback {
        void onDownloadStart(Object data);

        void onDownloadSuccess(Object data);

        void onDownloadProgress(Object data, float progress);

        void onDownloadFailed(Object data, ErrorCode errorCode);
    }

    public interface DownloadListener {
        void onStart(Object tag);

        void onFinish(Object tag);

        void onProgress(Object tag, float progress);

        void onFailed(Object tag, ErrorCode errorCode);
    }

    private static MaterialDownloadManager instance;
    /**
     * At most two downloads run at once and the rest queue; cancelAll replaces the pool, so the
     * field is not final.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancelAll; each Task keeps the value it was submitted under, and only tasks whose
     * value still matches may reach their listener.
     */
    private int generation;

    public static synchronized MaterialDownloadManager getInstance() {
        if (instance == null) {
            instance = new MaterialDownloadManager();
        }
        return instance;
    }

    public void downloadFile(Context ctx, String url, String dir, String name, final DownloadCallback callback) {
        // A null callback becomes a null listener, which Task.post then skips entirely.
        downloadFile(ctx, url, dir, name, callback == null ? null : new DownloadListener() {
            public void onStart(Object tag) { callback.onDownloadStart(tag); }
            public void onFinish(Object tag) { callback.onDownloadSuccess(tag); }
            public void onProgress(Object tag, float progress) { callback.onDownloadProgress(tag, progress); }
            public void onFailed(Object tag, ErrorCode errorCode) { callback.onDownloadFailed(tag, errorCode); }
        });
    }

    /** Saves the URL's body as dir/name; the name is the callbacks' tag. */
    public void downloadFile(Context ctx, final String url, final String dir, final String name, final DownloadListener listener) {
        submit(name, listener, new Job() {
            public ErrorCode run(Task task) throws Exception {
                // fetch returns false for no network, an empty URL, a non-200 reply or a failed
                // rename; all of these report NetworkError.
                return fetch(url, new File(dir, name), task) ? ErrorCode.NoneError : ErrorCode.NetworkError;
            }
        });
    }

    /** Downloads a look pack and unpacks it; nameCn is the callbacks' tag. */
    public void downloadMaterial(Context ctx, final String link, final String tag, final String nameCn, DownloadListener listener) {
        submit(nameCn, listener, new Job() {
            public ErrorCode run(Task task) throws Exception {
                // With save path "/m/", tag "3" and nameCn "a", the pack unpacks into "/m/3/a/"
                // from the zip "/m/3_a.zip".
                String dest = MakeUpCategoryManager.getInstance().getSavePath() + tag + "/" + nameCn + "/";
                File zip = new File(MakeUpCategoryManager.getInstance().getSavePath(), tag + "_" + nameCn + ".zip");
                if (!fetch(link, zip, task)) {
                    return ErrorCode.NetworkError;
                }
                try {
                    ZipUtils.unzip(zip, dest);
                } catch (Exception e) {
                    return ErrorCode.UnzipError;
                } finally {
                    zip.delete();
                }
                return ErrorCode.NoneError;
            }
        });
    }

    public synchronized void cancelAll() {
        // The generation is raised before the shutdown, so even callbacks already queued on the
        // handler are dropped when they run. shutdownNow interrupts running workers and discards
        // queued jobs.
        generation++;
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }

    private interface Job {
        ErrorCode run(Task task) throws Exception;
    }

    private class Task {
        final Object tag;
        final DownloadListener listener;
        final int gen;

        Task(Object tag, DownloadListener listener, int gen) {
            this.tag = tag;
            this.listener = listener;
            this.gen = gen;
        }

        /**
         * what is 0 for start, 1 for progress, 2 for finish, and anything else for failure with
         * error.
         */
        void post(final int what, final float progress, final ErrorCode error) {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    // The check runs on the main thread at delivery time, not at post time, so
                    // messages posted before cancelAll but delivered after it are lost.
                    if (gen != generation) {
                        return;
                    }
                    if (what == 0) listener.onStart(tag);
                    else if (what == 1) listener.onProgress(tag, progress);
                    else if (what == 2) listener.onFinish(tag);
                    else listener.onFailed(tag, error);
                }
            });
        }
    }

    /**
     * Synchronized with cancelAll, so a task always gets the generation of the pool it is queued
     * on.
     */
    private synchronized void submit(Object tag, DownloadListener listener, final Job job) {
        final Task task = new Task(tag, listener, generation);
        executor.execute(new Runnable() {
            public void run() {
                // Start is posted from the worker, so onStart comes only once a pool thread picks
                // the job up.
                task.post(0, 0, null);
                ErrorCode error;
                try {
                    error = job.run(task);
                } catch (Exception e) {
                    error = ErrorCode.NetworkError;
                }
                if (error == ErrorCode.NoneError) {
                    task.post(2, 1, null);
                } else {
                    task.post(3, 0, error);
                }
            }
        });
    }

    /** Fetches the URL (on the materials server the setting names) into the file. */
    private static boolean fetch(String url, File out, Task task) throws Exception {
        if (url == null || url.length() == 0 || !DensityUtil.isNetworkAvailable()) {
            return false;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(MaterialUrls.atServer(url)).openConnection();
        // A connect timeout of 10 s and a read timeout of 20 s; either one throws, and submit then
        // reports it as NetworkError.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            out.getParentFile().mkdirs();
            File tmp = new File(out.getPath() + ".part");
            // getContentLength is -1 when the length is unknown, and then no progress is posted;
            // 8192 of 16384 bytes gives 0.5.
            long total = conn.getContentLength(), done = 0;
            InputStream in = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which stops the loop.
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        task.post(1, done / (float) total, null);
                    }
                }
            } finally {
                os.close();
                in.close();
            }
            // The target file changes only through this rename, and its result becomes fetch's
            // result.
            return tmp.renameTo(out);
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            conn.disconnect();
        }
    }
}
