/*
 * Stand-in for the weather service the poster's weather decoration asks (an outside server that
 * can't be had here). A request reports at once, with no weather known.
 */
package unnamed;

public class WeatherManager {
    private static WeatherManager instance;
    private WeatherListener listener;

    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    public void requestWeather(double latitude, double longitude) {
        if (listener != null) {
            listener.requestCurrentConditionWithLocationFinished();
        }
    }

    public WeatherInfo getWeatherInfo() {
        return null;
    }
}
