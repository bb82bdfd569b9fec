package unnamed;

/** Stand-in (native engine's Java side): key regions of one face, in bitmap pixels. */
public class FaceKeyPoints {
    FaceRegion lips, leftBrow, rightBrow, leftEye, rightEye;

    public FaceRegion getLips() { return lips; }
    public FaceRegion getLeftBrow() { return leftBrow; }
    public FaceRegion getRightBrow() { return rightBrow; }
    public FaceRegion getLeftEye() { return leftEye; }
    public FaceRegion getRightEye() { return rightEye; }
}
