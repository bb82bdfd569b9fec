/*
 * Holds one text style: its name, the alpha and colour of the big and small text, a beauty filter
 * type and a blur flag. Each instance also gets a unique, rising id from a counter shared by the
 * class.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/** One word-in-word style: a blur or a beauty filter behind the text, and the text's colours and alphas. */
public class FilterItem {
    private static int nextId = 1;

    public final int id;
    public int index;
    public String name;
    public int bigTextAlpha;
    public int bigTextColor;
    public int smallTextAlpha;
    public int smallTextColor;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    public boolean useBlur;

    public FilterItem(String name, int bigTextAlpha, int bigTextColor, int smallTextAlpha, int smallTextColor,
            GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, boolean useBlur) {
        // Locking on the class means two threads building items at once never get the same id. The
        // first item gets id 1, and index stays 0 until it is set.
        synchronized (FilterItem.class) {
            id = nextId++;
        }
        this.name = name;
        this.bigTextAlpha = bigTextAlpha;
        this.bigTextColor = bigTextColor;
        this.smallTextAlpha = smallTextAlpha;
        this.smallTextColor = smallTextColor;
        this.filterType = filterType;
        this.useBlur = useBlur;
    }
}
