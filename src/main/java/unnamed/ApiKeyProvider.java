package unnamed;

/** The key of the geocoding web service; none is configured here. */
public class ApiKeyProvider {
    public static String getApiKey() {
        return "";
    }
}
