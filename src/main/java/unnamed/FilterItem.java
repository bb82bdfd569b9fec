package unnamed;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * A word-in-word style: its title, the alpha and colour of the big and the small text, the filter
 * run behind them (or a blur), its place in the strip, and an id unique to each item made.
 */
public class FilterItem {
    private static int nextId = 1;

    public final int id;
    public int index;
    public String title;
    public int bigTextAlpha;
    public int bigTextColor;
    public int smallTextAlpha;
    public int smallTextColor;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    public boolean useBlur;

    public FilterItem(String title, int bigTextAlpha, int bigTextColor, int smallTextAlpha, int smallTextColor,
                      GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, boolean useBlur) {
        synchronized (FilterItem.class) {
            id = nextId++;
        }
        this.title = title;
        this.bigTextAlpha = bigTextAlpha;
        this.bigTextColor = bigTextColor;
        this.smallTextAlpha = smallTextAlpha;
        this.smallTextColor = smallTextColor;
        this.filterType = filterType;
        this.useBlur = useBlur;
    }
}
