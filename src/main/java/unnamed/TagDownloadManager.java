/*
 * Fetches a tag pack's zip bytes through HttpRequester and passes start, progress and failure
 * straight on to the listener. On success, a new thread unpacks and parses the bytes, copies the
 * list entry's identity onto the parsed style, and posts onComplete or onFailed through a
 * main-looper handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.brinedor.fotoproedit.activity.tagtag.TTagInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;

/**
 * Downloads an online tag style: the pack's zip (zipUrl) is unpacked into tag_style_<resId> under
 * the tag cache and its taginfo.txt parsed (TagStyleUtils). The listener hears on the main thread;
 * onComplete gets the parsed style with the list's id, type and icon.
 */
public class TagDownloadManager {

    public interface DownloadListener {
        void onStart(TTagInfo info);

        void onProgress(TTagInfo info, float progress);

        void onComplete(TTagInfo info);

        void onFailed(TTagInfo info);
    }

    private static TagDownloadManager instance;

    public static synchronized TagDownloadManager getInstance() {
        if (instance == null) {
            instance = new TagDownloadManager();
        }
        return instance;
    }

    public void downloadTag(final TTagInfo info, final DownloadListener listener) {
        // The handler is bound to the main looper whatever thread calls downloadTag.
        final Handler main = new Handler(Looper.getMainLooper());
        new HttpRequester().getBytes(CalmedexApplication.context, info.zipUrl, new ByteResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart(info);
            }

            @Override
            public void onProgress(long current, long total) {
                // An unknown total (0 or less) gives no progress call; otherwise the value is a
                // fraction, e.g. 512000 of 2048000 gives 0.25.
                if (total > 0) {
                    listener.onProgress(info, (float) current / (float) total);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                listener.onFailed(info);
            }

            @Override
            public void onSuccess(int statusCode, final byte[] data) {
                // Unpacking and parsing run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Null means unpacking or parsing failed, which is reported as onFailed
                        // with the original list entry.
                        final TTagInfo style = TagStyleUtils.loadTagStyle(data, info.resId);
                        if (style != null) {
                            // These fields are overwritten with the list entry's values, so the
                            // result carries the list's id, type, icon, version and URL.
                            style.resId = info.resId;
                            style.tagTypeId = info.tagTypeId;
                            style.icon = info.icon;
                            style.version = info.version;
                            style.zipUrl = info.zipUrl;
                            // Names the folder the pack was unpacked into, e.g. resId 7 gives
                            // "tag_style_7".
                            style.folderName = String.format("tag_style_%d", info.resId);
                            style.setResType(EResType.NETWORK);
                        }
                        // Only the final result is posted, so onComplete and onFailed run on the
                        // main thread.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (style != null) {
                                    listener.onComplete(style);
                                } else {
                                    listener.onFailed(info);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
