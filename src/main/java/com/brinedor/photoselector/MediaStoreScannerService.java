package com.brinedor.photoselector;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calmedex.activity.R;

/**
 * Bound service that reads the media store into MediaStorePhotosDB off the UI thread and reports
 * to its listener, which may be called on any thread.
 */
public class MediaStoreScannerService extends Service {

    public interface ScanListener {
        void onMediaLoaded(boolean mediaLoaded);

        void refreshPhotoGrid(boolean discardCachedThumbnails);
    }

    public class LocalBinder extends Binder {
        public MediaStoreScannerService getService() {
            return MediaStoreScannerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private ScanListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sets the listener and starts a full scan, reported through onMediaLoaded. */
    public void setListener(ScanListener l) {
        listener = l;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = MediaStorePhotosDB.getInstance().load(getContentResolver(),
                        getString(R.string.album_all_photos));
                ScanListener current = listener;
                if (current != null) {
                    current.onMediaLoaded(ok);
                }
            }
        }).start();
    }

    /** Reads one collection again and asks the listener to refresh its grid. */
    public void updateCollection(final long collectionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = MediaStorePhotosDB.getInstance().reload(getContentResolver(), collectionId);
                ScanListener current = listener;
                if (ok && current != null) {
                    current.refreshPhotoGrid(false);
                }
            }
        }).start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listener = null;
        return super.onUnbind(intent);
    }
}
