package com.brinedor.geocoderlib.enums;

/** Where a location came from; a geocoder started with NONE has no fix yet. */
public enum LocationType {
    NONE
}
