package unnamed;

/** Current weather at a place. */
public class WeatherInfo {
    public String condition;
    public int temperature;
}
