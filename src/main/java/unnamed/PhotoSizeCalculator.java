package unnamed;

/** Output sizes of composed photos. */
public class PhotoSizeCalculator {
    public static class PhotoSize {
        public float width;
        public float height;
    }
}
