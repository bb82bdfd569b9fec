/*
 * Wraps android.location.Geocoder. reverseGeocode calls onStart on the calling thread, asks the
 * platform geocoder for one address on a new thread, and posts the outcome to the main looper.
 * There the callback gets exactly one of three outcomes: a result, a failure message or zero
 * results. Each outcome is reported under both the generic callback names and the location
 * finder's names, and onFinish always follows it.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.brinedor.geocoderlib.enums.GeocodingStatus;

import java.util.List;

/** Reverse geocoding through the platform geocoder, off the UI thread; callbacks on the UI thread. */
public class Geocoder {
    private final Context context;
    private final GeocodingCallback callback;
    private GeocodeOptions options = new GeocodeOptions();

    public Geocoder(Context context, GeocodingCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setOptions(GeocodeOptions options) {
        this.options = options;
    }

    public void reverseGeocode(final double latitude, final double longitude) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart runs at once on the caller's thread, before the worker starts.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeocoderItem item = null;
                String error = null;
                try {
                    // At most one address is asked for, and only the first is used.
                    List<Address> addresses = new android.location.Geocoder(context).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address a = addresses.get(0);
                        item = new GeocoderItem();
                        // The item keeps the requested coordinates, not the address's own latitude
                        // and longitude.
                        item.getGeoLocation().setLatitude(latitude);
                        item.getGeoLocation().setLongitude(longitude);
                        item.setCity(a.getLocality());
                        item.setCountry(a.getCountryName());
                        item.setDisplayName(a.getFeatureName());
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null", so any exception still
                    // chooses the failure branch below.
                    error = String.valueOf(e.getMessage());
                }
                final GeocoderItem result = item;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onResult(result);
                            callback.onAddressGotResult(result);
                        } else if (failure != null) {
                            callback.onFailure(failure);
                            callback.onConnectionFailed();
                        } else {
                            // A null or empty list with no exception is reported as ZERO_RESULTS.
                            callback.onError(GeocodingStatus.ZERO_RESULTS);
                            callback.onAddressGotStatus(GeocodingStatus.ZERO_RESULTS);
                            callback.onAddressZeroResult();
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    /** The location finder's name for reverseGeocode. */
    public void requestAddress(double latitude, double longitude) {
        reverseGeocode(latitude, longitude);
    }
}
