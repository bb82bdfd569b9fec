/*
 * Keeps each JSONObject as one text file whose first line is the expiry time in epoch milliseconds
 * and whose remainder is the JSON text. Every put overload and alias reaches write. Every getter
 * alias reaches get. write, get and remove all lock the instance, so reads and writes through one
 * instance do not interleave. A file that cannot be read or parsed is deleted and treated as
 * absent.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Time-limited JSON cache: each entry is a file in the app's cache dir holding its expiry time
 * and the JSON text. An expired entry is deleted when it is read.
 */
public class JsonCache {

    private final File dir;

    public JsonCache(Context context) {
        dir = new File(context.getCacheDir(), "jsoncache");
        dir.mkdirs();
    }

    private File file(String key) {
        // The hash prefix keeps keys apart when sanitizing makes them equal: "a/b" and "a?b" both
        // become "a_b", but their prefixes come from the unsanitized keys.
        return new File(dir, String.valueOf(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** Keeps json for the given number of seconds. */
    public void put(String key, JSONObject json, int seconds) {
        // Multiplying by 1000L makes the product a long. With seconds = 3,000,000 an int product
        // would overflow; here it is 3,000,000,000 ms.
        write(key, json, System.currentTimeMillis() + seconds * 1000L);
    }

    public void putJson(String key, JSONObject json, int seconds) {
        put(key, json, seconds);
    }

    /** Keeps json until it is removed. */
    public void put(String key, JSONObject json) {
        // Long.MAX_VALUE is never reached by currentTimeMillis, so the expiry check in get never
        // deletes this entry.
        write(key, json, Long.MAX_VALUE);
    }

    public void putJson(String key, JSONObject json) {
        put(key, json);
    }

    /** The entry, or null when there is none or it has expired. */
    public synchronized JSONObject get(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            String text = read(f);
            int nl = text.indexOf('\n');
            // A file without a newline gives indexOf -1, so substring throws. The RuntimeException
            // is caught below, and the file is deleted.
            long expires = Long.parseLong(text.substring(0, nl));
            // The expiry is inclusive: an entry written with 60 seconds at time T is gone from
            // T+60000 on.
            if (System.currentTimeMillis() >= expires) {
                f.delete();
                return null;
            }
            return new JSONObject(text.substring(nl + 1));
        } catch (IOException | JSONException | RuntimeException e) {
            // Unreadable, truncated or non-JSON content is deleted, so the next put starts from a
            // clean file.
            f.delete();
            return null;
        }
    }

    public JSONObject getJson(String key) {
        return get(key);
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    public void removeJson(String key) {
        remove(key);
    }

    private synchronized void write(String key, JSONObject json, long expires) {
        // Storing null removes the entry instead of writing the text "null".
        if (json == null) {
            remove(key);
            return;
        }
        // The directory is created again in case it was cleared after construction.
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(file(key));
            try {
                out.write((expires + "\n" + json.toString()).getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A partly written file would fail to parse later, so it is removed on a write error.
            file(key).delete();
        }
    }

    private static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            // The buffer is sized from the file length. The loop stops when it is full or when
            // read reports no more bytes, and only the filled part is decoded.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public JSONObject readJson(String key) {
        return get(key);
    }

    public void saveJson(String key, JSONObject json, int seconds) {
        put(key, json, seconds);
    }

    public JSONObject getJsonObject(String key) {
        return get(key);
    }

    /** The collage screen's name for get. */
    public JSONObject getAsJSONObject(String key) {
        return get(key);
    }
}
