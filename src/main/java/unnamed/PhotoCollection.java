package unnamed;

import java.util.ArrayList;

/**
 * A folder (media store bucket) of photos, newest first.
 */
public class PhotoCollection extends MediaItem {
    private final ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

    public PhotoCollection(long id, String title) {
        super(id, title);
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    /** The first photo, shown as the folder's cover; null when the folder is empty. */
    public PhotoItem getCover() {
        return photos.isEmpty() ? null : photos.get(0);
    }
}
