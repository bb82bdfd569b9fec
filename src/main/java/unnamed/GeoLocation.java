/*
 * A mutable holder for a coordinate pair with a location type and an address. A new instance
 * starts at 0,0 with LocationType.NONE. Only latitude and longitude have accessors; the type and
 * address are set only through the four-argument constructor.
 */
package unnamed;

import com.brinedor.geocoderlib.enums.LocationType;

/** A latitude/longitude pair; 0,0 means no location. */
public class GeoLocation {
    private double latitude;
    private double longitude;
    private LocationType locationType = LocationType.NONE;
    private String address;

    public GeoLocation() {
    }

    public GeoLocation(double latitude, double longitude, LocationType locationType, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
