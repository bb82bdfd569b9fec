package unnamed;

import android.content.Context;

/** A geocoder that finds the address of a location and reports it to its ComposeCallback. */
public interface LocationGeocoder {
    void requestLocation(Context context, GeoLocation location);

    /** Finds the device's location, starting from the given one, and then its address. */
    void start(Context context, GeoLocation location);
}
