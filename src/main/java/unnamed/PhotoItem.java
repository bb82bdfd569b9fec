package unnamed;

import android.net.Uri;

/**
 * One photo of the media store, opened through its content Uri.
 */
public class PhotoItem extends MediaItem {
    private final Uri uri;
    private final long dateTaken;

    public PhotoItem(long id, String title, Uri uri, long dateTaken) {
        super(id, title);
        this.uri = uri;
        this.dateTaken = dateTaken;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDateTaken() {
        return dateTaken;
    }
}
