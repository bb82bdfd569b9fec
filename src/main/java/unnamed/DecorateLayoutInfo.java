/*
 * Plain public-field holder that callers read and write directly, with no checks and Java's
 * defaults (null, 0, false) until set; the two accessors only expose the editable and dynamic GIF
 * flags.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/** A decoration as laid out on a poster: frame in template units, its picture or text style. */
public class DecorateLayoutInfo {
    public Matrix matrix;
    public Bitmap imageBitmap;
    public RectF frame;
    public RectF boundsRect;
    public int backgroundResId;
    public float offsetX;
    public float offsetY;
    public float backgroundAlpha;
    public int backgroundColor;
    public Object extraData;
    public boolean isSelected;
    public boolean isEnabled;
    public boolean isSelectable;
    public boolean isText;
    public int type;
    public boolean isBold;
    public boolean isItalic;
    public boolean isShadow;
    public boolean isOutline;
    public float fontSize;
    public int fontMaxCount;
    public String text;
    public String fontFamily;
    public int textColor;
    public int textAlignment;
    public int lines;
    public float letterSpace;
    public boolean movable;
    public boolean editable;
    public int maxTextLength;
    public boolean isDynamicGif;
    public String dynamicGifPath;
    public float rotation;

    /**
     * Returns only the editable field; nothing here ties it to movable or isSelectable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Reports only the flag; dynamicGifPath is not checked, so true can come with a null path.
     */
    public boolean isGif() {
        return isDynamicGif;
    }
}
