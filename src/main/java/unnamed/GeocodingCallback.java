package unnamed;

import com.brinedor.geocoderlib.enums.GeocodingStatus;

/** Progress and result of a reverse-geocoding request; a caller overrides what it needs. */
public interface GeocodingCallback {
    default void onStart() {
    }

    default void onResult(GeocoderItem item) {
    }

    default void onFinish() {
    }

    default void onFailure(String errorInfo) {
    }

    default void onError(GeocodingStatus status) {
    }

    // The same request as reported to the location finder.
    default void onConnectionFailed() {
    }

    default void onAddressZeroResult() {
    }

    default void onAddressGotStatus(GeocodingStatus status) {
    }

    default void onRawResponse(String response) {
    }

    default void onAddressGotResult(GeocoderItem address) {
    }
}
