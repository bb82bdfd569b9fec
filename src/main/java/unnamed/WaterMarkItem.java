package unnamed;

/** One cell of the watermark picker: a watermark image to load, or the "no watermark" choice. */
public class WaterMarkItem {
    public boolean hasWatermark;
    public String imageUrl;

    public WaterMarkItem(boolean hasWatermark, String imageUrl) {
        this.hasWatermark = hasWatermark;
        this.imageUrl = imageUrl;
    }
}
