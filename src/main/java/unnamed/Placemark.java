package unnamed;

/** A place the user typed into a location decoration. */
public class Placemark {
    public String displayName;
    public String city;
    public String country;
}
