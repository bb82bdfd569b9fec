package unnamed;

/** Picks a location geocoder for the region. */
public class GeocoderFactory {

    /** No regional geocoder service is bundled, so callers use the platform Geocoder. */
    public static LocationGeocoder create(ComposeCallback callback) {
        return null;
    }

    /** Analytics event (logged only; no analytics service is bundled). */
    public static void logEvent(android.content.Context context, String event, String value) {
        android.util.Log.i("GeocoderFactory", event + ": " + value);
    }

    /** No regional geocoder runs in the background, so there is nothing to resume or pause. */
    public static void resume(android.app.Activity activity) {
    }

    public static void pause(android.app.Activity activity) {
    }
}
