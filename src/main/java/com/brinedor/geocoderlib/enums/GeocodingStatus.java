package com.brinedor.geocoderlib.enums;

/** Status of a geocoding request. */
public enum GeocodingStatus {
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    UNKNOWN_ERROR
}
