package unnamed;

/** Stand-in (native engine's Java side): key points with the preview scale of the view. */
public class FaceKeyPointsHolder {
    private final FaceKeyPoints points;
    private float scale = 1f;

    public FaceKeyPointsHolder(FaceKeyPoints points) {
        this.points = points;
    }

    public void setScale(float scale) { this.scale = scale; }
    public float getScale() { return scale; }
    public FaceKeyPoints getPoints() { return points; }
}
