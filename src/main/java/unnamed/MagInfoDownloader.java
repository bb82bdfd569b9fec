package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.application.CalmedexApplication;

import java.io.File;

/**
 * Downloads magazine templates: the zip at zipUrl, unpacked into files/mag_<resId>. Only the
 * members the ad editors call are here; the magazine screens (issue 7) add theirs.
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
        download(info, listener);
    }

    private HttpRequester request;

    /** Fetches the template's zip (zipUrl) and unpacks it into files/mag_<resId>; without a zipUrl it fails. */
    public void download(final TPhotoComposeInfo info, final MagDownloadListener listener) {
        if (info.zipUrl == null || info.zipUrl.length() == 0) {
            listener.downloadFailed(info);
            return;
        }
        listener.downloadStart(info);
        request = new HttpRequester();
        request.getBytes(CalmedexApplication.appContext, info.zipUrl, new ByteResponseHandler() {
            public void onStart() {
            }

            public void onProgress(long current, long total) {
                if (total > 0) {
                    listener.downloadProgress(info, (float) current / total);
                }
            }

            public void onFailure(int statusCode, String message) {
                listener.downloadFailed(info);
            }

            public void onSuccess(int statusCode, byte[] data) {
                try {
                    File dir = new File(CalmedexApplication.appContext.getFilesDir(), "mag_" + info.resId);
                    File zip = new File(dir.getParent(), "mag_" + info.resId + ".zip");
                    ZipUtils.saveBytesToFile(data, zip.getAbsolutePath());
                    ZipUtils.unzip(zip, dir.getAbsolutePath());
                    zip.delete();
                    info.folderName = dir.getName();
                    listener.downloadFinished(info);
                } catch (Exception e) {
                    listener.downloadFailed(info);
                }
            }
        });
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void release() {
        cancel();
        request = null;
    }
}
