package unnamed;

/** Part on/off flags: blur = blusher, shadow = lip, glow = eyebrow, border = eye. */
public class ViewFlags {
    public boolean blur = true;
    public boolean shadow = true;
    public boolean glow = true;
    public boolean border = true;

    public void copyFrom(ViewFlags other) {
        blur = other.blur;
        shadow = other.shadow;
        glow = other.glow;
        border = other.border;
    }
}
