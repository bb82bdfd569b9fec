package unnamed;

import android.content.Context;

/** Maps a template's filter name to the renderer's name: the names are the renderer's own. */
public class FilterNameUtil {
    public static String resolveFilterName(Context context, String name) {
        return name == null ? "" : name;
    }
}
