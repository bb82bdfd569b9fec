/*
 * Fetches a template pack's zip with HttpRequester, unpacks it into files/mag/mag_<resId>, and
 * builds its template with TPhotoMagComposeManager.loadFolder. download reports to the listener
 * through downloadStart, then exactly one of downloadFinished or downloadFailed. The info's
 * isDownloading flag is true from the moment the request starts until that outcome. One shared
 * instance keeps the most recent HttpRequester in current.
 */
package unnamed;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.application.CalmedexApplication;

import java.io.File;

/**
 * Downloads a template pack (zip with conf.json and its pictures) into the app's mag folder and
 * reads it. The caller registers the result with the template manager.
 */
public class MagInfoDownloader {
    private static MagInfoDownloader instance;
    private HttpRequester current;

    public static synchronized MagInfoDownloader getInstance() {
        if (instance == null) {
            instance = new MagInfoDownloader();
        }
        return instance;
    }

    public interface MagDownloadListener {
        void downloadStart(TPhotoComposeInfo info);

        void downloadProgress(TPhotoComposeInfo info, float progress);

        void downloadFinished(TPhotoComposeInfo info);

        void downloadFailed(TPhotoComposeInfo info);
    }

    public void download(final TPhotoComposeInfo info, final MagDownloadListener listener) {
        // A missing info or an empty zip URL fails at once, before any request. The listener then
        // receives the info, which may be null.
        if (info == null || info.zipUrl == null || info.zipUrl.length() == 0) {
            if (listener != null) {
                listener.downloadFailed(info);
            }
            return;
        }
        // Set before the request, so callers can tell this info is busy until a callback clears
        // it.
        info.isDownloading = true;
        current = new HttpRequester();
        current.getBytes(CalmedexApplication.context, info.zipUrl, new ByteResponseHandler() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.downloadStart(info);
                }
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFailure(int code, String error) {
                info.isDownloading = false;
                if (listener != null) {
                    listener.downloadFailed(info);
                }
            }

            @Override
            public void onSuccess(int code, byte[] data) {
                // Installing happens before the flag is cleared, so isDownloading stays true while
                // the zip is saved and unpacked.
                TPhotoComposeInfo installed = install(data, info.resId);
                info.isDownloading = false;
                if (listener != null) {
                    if (installed != null) {
                        // The listener gets the template read from the installed folder, a
                        // different object from the server info passed in.
                        listener.downloadFinished(installed);
                    } else {
                        listener.downloadFailed(info);
                    }
                }
            }
        });
    }

    public void downloadMagInfo(TPhotoComposeInfo info, MagDownloadListener listener) {
        download(info, listener);
    }

    private static TPhotoComposeInfo install(byte[] zip, int resId) {
        // For resId 42 the folder is files/mag/mag_42 and the zip is saved as files/mag/mag_42.zip
        // beside it.
        File folder = new File(CalmedexApplication.appContext.getFilesDir(), "mag/mag_" + resId);
        File zipFile = new File(folder.getParentFile(), "mag_" + resId + ".zip");
        try {
            folder.mkdirs();
            // If saving fails, nothing is unpacked; the finally step still deletes the zip.
            if (!ZipUtils.saveBytesToFile(zip, zipFile.getAbsolutePath())) {
                return null;
            }
            ZipUtils.unzip(zipFile, folder.getAbsolutePath());
            return TPhotoMagComposeManager.loadFolder(folder);
        } catch (Exception e) {
            // Any unpack or parse error is reported as null, which the caller turns into
            // downloadFailed.
            return null;
        } finally {
            // The zip is deleted on every outcome, success included, so only the unpacked folder
            // stays.
            zipFile.delete();
        }
    }

    public void cancel() {
        // Only drops the reference to the current requester; the listener can still be called.
        current = null;
    }

    public void release() {
        current = null;
    }
}
