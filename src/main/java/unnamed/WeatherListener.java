package unnamed;

/** Told when a weather request has finished. */
public interface WeatherListener {
    void requestCurrentConditionWithLocationFinished();
}
