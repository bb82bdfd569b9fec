package unnamed;

/** Out-parameter of FaceEditEngine.readParams: the beauty tone and the skin bar's progress. */
public class ParamHolder {
    private float tone;
    private float progress;

    public float getTone() {
        return tone;
    }

    public void setTone(float tone) {
        this.tone = tone;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
