package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes a cached value as UTF-8 text and reads it back as a String. */
public class CacheSerializer implements ObjectCache.Decoder {

    public void serialize(Object value, OutputStream out) throws Exception {
        out.write(String.valueOf(value).getBytes("UTF-8"));
    }

    public Object deserialize(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** The file's text, or null when it can't be read. */
    public Object decode(String path) {
        try {
            InputStream in = new java.io.FileInputStream(path);
            try {
                return deserialize(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
