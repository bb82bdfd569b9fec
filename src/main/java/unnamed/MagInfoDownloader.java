package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

/**
 * Downloads magazine templates (written with the magazine screens). Until then only the members
 * the ad editors call are here, and a download that nothing here can fetch reports failure.
 */
public class MagInfoDownloader {
    private static MagInfoDownloader instance;

    public interface MagDownloadListener {
        void downloadStart(TPhotoComposeInfo info);

        void downloadProgress(TPhotoComposeInfo info, float progress);

        void downloadFinished(TPhotoComposeInfo info);

        void downloadFailed(TPhotoComposeInfo info);
    }

    public static synchronized MagInfoDownloader getInstance() {
        if (instance == null) {
            instance = new MagInfoDownloader();
        }
        return instance;
    }

    public void downloadMagInfo(TPhotoComposeInfo info, MagDownloadListener listener) {
        if (listener != null) {
            listener.downloadFailed(info);
        }
    }
}
