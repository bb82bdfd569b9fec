package unnamed;

import android.content.Context;

/** A named directory whose path a subclass works out once, when it is made. */
public abstract class DirectoryProvider {
    protected final String dirName;
    protected final String dirPath;

    public DirectoryProvider(Context context, String dirName) {
        this.dirName = dirName;
        this.dirPath = createDirPath(context, dirName);
    }

    protected abstract String createDirPath(Context context, String dirName);

    public String getDirPath() {
        return dirPath;
    }
}
