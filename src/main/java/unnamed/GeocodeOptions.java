package unnamed;

/** Options of a reverse-geocoding request. */
public class GeocodeOptions {
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
