package unnamed;

import android.content.Context;

import com.calmedex.activity.R;

/** Maps a camera filter's shown name to its index in the filter list (0 = origin). */
public class FilterTypeMapper {
    public static int getFilterType(Context context, String name) {
        String[] names = context.getResources().getStringArray(R.array.videosticker_filters);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) return i;
        }
        return 0;
    }
}
