package unnamed;

/** The watermark settings handed to the sticker fragment; the fragment only keeps them. */
public interface WatermarkParam {
}
