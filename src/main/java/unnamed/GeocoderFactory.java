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
}
