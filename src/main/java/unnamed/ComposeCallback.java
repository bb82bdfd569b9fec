package unnamed;

/** What a location geocoder reports its results to (the poster compose view, the location finder). */
public interface ComposeCallback {
}
