package unnamed;

/** One decoration shown on the poster's decoration layer. */
public class DecorateItem {
    protected final DecorateLayoutInfo layoutInfo;

    public DecorateItem(DecorateLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public DecorateLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }
}
