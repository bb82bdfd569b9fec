package unnamed;

/** Stand-in (native engine's Java side): a point in bitmap pixels. */
public class FacePointHolder {
    private float x, y;

    public float getX() { return x; }
    public float getY() { return y; }
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
}
