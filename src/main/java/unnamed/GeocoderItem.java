/*
 * A plain data object for one reverse-geocoded address: its location plus city, country and
 * display name, any of which may be null. geoLocation starts as a new GeoLocation, so callers such
 * as Geocoder can set the coordinates through getGeoLocation() without creating one.
 */
package unnamed;

/** A reverse-geocoded address: where it is and its place names. */
public class GeocoderItem {
    private GeoLocation geoLocation = new GeoLocation();
    private String city;
    private String country;
    private String displayName;

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
