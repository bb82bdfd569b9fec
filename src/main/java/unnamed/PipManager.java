package unnamed;

/**
 * Picture-in-picture session. reset() starts a new one: the photo and background that
 * PipStyleActivity keeps in BitmapCache are dropped, so the next editor decodes the new photo.
 */
public class PipManager {
    private static PipManager instance;

    public static synchronized PipManager getInstance() {
        if (instance == null) {
            instance = new PipManager();
        }
        return instance;
    }

    public void reset() {
        BitmapCache.getInstance().put("pipsourceimage", null);
        BitmapCache.getInstance().put("pipbgsourceimage", null);
    }
}
