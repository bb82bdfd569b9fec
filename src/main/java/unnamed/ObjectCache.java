package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Objects kept as files in an app-private directory (onlineRes/<name>, the directory an
 * OnlineResDirLoader gives), one file a key. Values go through a CacheSerializer; files such as
 * images are read back through a Decoder.
 */
public class ObjectCache {

    /** Turns a cached file into an object, e.g. an image into a Bitmap. */
    public interface Decoder {
        Object decode(String path);
    }

    private final OnlineResDirLoader dir;

    public ObjectCache(Context context, String name) {
        dir = new OnlineResDirLoader(context, name);
    }

    public String getCachePath() {
        return dir.getDirPath();
    }

    public boolean writeObject(String key, Object value, CacheSerializer serializer) {
        try {
            OutputStream out = new FileOutputStream(new File(getCachePath(), key));
            try {
                serializer.serialize(value, out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The object stored under key, or null when there is none. */
    public Object readObject(String key, CacheSerializer serializer) throws Exception {
        File file = new File(getCachePath(), key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return serializer.deserialize(in);
        } finally {
            in.close();
        }
    }

    public void removeObject(String key) {
        new File(getCachePath(), key).delete();
    }

    /** The file under key (a relative path) decoded, or null when it is missing. */
    public Object get(String key, Decoder decoder) {
        File file = new File(getCachePath(), key);
        return file.exists() ? decoder.decode(file.getAbsolutePath()) : null;
    }
}
