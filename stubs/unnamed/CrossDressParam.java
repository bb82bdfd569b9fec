package unnamed;

/** Stand-in: the native face engine's cross-dress parameter, the style index it renders. */
public class CrossDressParam {
    private int style;

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
