package unnamed;

/** Stand-in (native engine's Java side): a rectangle in bitmap pixels. */
public class FaceRegion {
    private float left, top, width, height;

    public FaceRegion() {
    }

    public FaceRegion(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float getLeft() { return left; }
    public float getTop() { return top; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
