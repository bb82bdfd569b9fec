package unnamed;

/**
 * An entry of the device's media store: a photo or a collection (bucket) of photos.
 */
public class MediaItem {
    protected long id;
    protected String title;

    public MediaItem(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
