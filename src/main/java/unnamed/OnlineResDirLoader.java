/*
 * Places a DirectoryProvider's directory inside the app-private "onlineRes" directory. It creates
 * the named subdirectory when needed and returns its path.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class OnlineResDirLoader extends DirectoryProvider {

    public OnlineResDirLoader(Context context, String dirName) {
        super(context, dirName);
    }

    @Override
    protected String createDirPath(Context context, String dirName) {
        String appDir = context.getApplicationContext().getDir("onlineRes", Context.MODE_PRIVATE).getAbsolutePath();
        // For example, dirName "fonts" gives "<app dir>/onlineRes/fonts"; mkdirs also creates any
        // missing parents.
        String path = appDir + "/" + dirName;
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    public  String getDirName(){
        return dirName;
    }
}
