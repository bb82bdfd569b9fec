package unnamed;

// Stand-in for the native beauty engine's JPEG saver (issue 17 owns the engine's other members).
// The camera stand-in already hands over JPEG bytes, so saving writes them to the file as they are.

import java.io.FileOutputStream;
import java.io.IOException;

public class BeautyEngine {
    public interface BitmapCallback {
        void onComplete();
    }

    private static BeautyEngine instance;

    public static synchronized BeautyEngine getInstance() {
        if (instance == null) {
            instance = new BeautyEngine();
        }
        return instance;
    }

    /** Writes the JPEG and reports completion; false when the file can't be written. */
    public boolean saveJpeg(byte[] jpeg, String path, BitmapCallback callback) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(jpeg);
            out.close();
        } catch (IOException e) {
            return false;
        }
        if (callback != null) callback.onComplete();
        return true;
    }
}
