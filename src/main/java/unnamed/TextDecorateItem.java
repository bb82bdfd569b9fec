package unnamed;

/** A text decoration; its text starts as the template's and the user may edit it. */
public class TextDecorateItem extends DecorateItem {
    private String text;

    public TextDecorateItem(DecorateLayoutInfo layoutInfo) {
        super(layoutInfo);
        text = layoutInfo.text == null ? "" : layoutInfo.text;
    }

    public String getText() {
        return text;
    }

    /** Longer text is cut to the decoration's maximum length. */
    public void setText(String text) {
        String value = text == null ? "" : text;
        if (layoutInfo.maxTextLength > 0 && value.length() > layoutInfo.maxTextLength) {
            value = value.substring(0, layoutInfo.maxTextLength);
        }
        this.text = value;
    }
}
