/*
 * copyAssetsAsync starts a thread that copies assetDir into destDir/assetDir, and returns the
 * thread already started so that callers can join it. copy recurses: an asset path with children
 * becomes a directory, and one without children becomes a file. An IOException ends the copy and
 * is logged, and files copied before it stay on disk.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies an asset folder (and its subfolders) into a folder on disk, on a worker thread. */
public class AssetCopier {
    private static final String TAG = "AssetCopier";

    public static Thread copyAssetsAsync(final AssetManager assets, final String assetDir, final String destDir) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(assets, assetDir, new File(destDir, assetDir));
                } catch (IOException e) {
                    Log.e(TAG, "copy " + assetDir, e);
                }
            }
        });
        thread.start();
        return thread;
    }

    static void copy(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        // A path that lists no children is treated as a file, so an empty folder is also passed to
        // assets.open.
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                // Asset paths always join with '/', whatever the platform's file separator is.
                copy(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream; the n > 0 test
            // also stops on a read of 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
