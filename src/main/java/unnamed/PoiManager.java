package unnamed;

import com.brinedor.poi.FotoPoiUtility;

/** The place picker's searches; each result goes to the listener given at construction. */
public class PoiManager {
    private final FotoPoiUtility.PoiSearchListener listener;

    public PoiManager(FotoPoiUtility.PoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchNearby(double longitude, double latitude, String country) {
        FotoPoiUtility.searchNearby(longitude, latitude, country, listener);
    }

    public void searchByKeyword(String city, String keyword) {
        FotoPoiUtility.searchByKeyword(city, keyword, listener);
    }
}
