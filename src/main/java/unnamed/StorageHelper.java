/*
 * Returns the app's external Movies folder, or files/video in internal storage when
 * getExternalFilesDir gives null, creating it if needed.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where recorded videos go: the app's Movies folder. */
public class StorageHelper {
    public static File getVideoDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) dir = new File(context.getFilesDir(), "video");
        dir.mkdirs();
        return dir;
    }
}
