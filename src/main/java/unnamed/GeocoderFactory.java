package unnamed;

/** Picks a location geocoder for the region. */
public class GeocoderFactory {

    /** No regional geocoder service is bundled, so callers use the platform Geocoder. */
    public static LocationGeocoder create(ComposeCallback callback) {
        return null;
    }
}
