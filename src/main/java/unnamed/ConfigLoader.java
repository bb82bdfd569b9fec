package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * The app's online config: the home JSON (MaterialUrls.getHomeUrl()). Its entry under a place
 * name (e.g. "home": {"title", "url" or "action"}) is a link that the place offers in a dialog;
 * choosing it reports a web URL or an action tag to the callback.
 */
public class ConfigLoader {
    private static final String TAG = "ConfigLoader";
    private static volatile JSONObject config;
    private static final WeakHashMap<Activity, Dialog> shown = new WeakHashMap<Activity, Dialog>();

    public interface Callback {
        void onUrlClicked(String url);

        void onActionClicked(String actionTag);
    }

    /** Fetches the config in the background. */
    public static void load(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }).start();
    }

    /** The config, fetched now if it is not yet loaded; null when the server can't be reached. */
    public static synchronized JSONObject fetch() {
        if (config == null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(MaterialUrls.getHomeUrl()).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "config not loaded: " + e);
            }
        }
        return config;
    }

    /** Offers the link configured for the place, if any. */
    public static void load(final Activity activity, String place, final Callback callback) {
        JSONObject c = config;
        final JSONObject link = c == null ? null : c.optJSONObject(place);
        if (link == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(link.optString("title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String url = link.optString("url");
                        if (url.length() > 0) {
                            callback.onUrlClicked(url);
                        } else {
                            callback.onActionClicked(link.optString("action"));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        shown.put(activity, dialog);
        dialog.show();
    }

    public static void cancel(Activity activity) {
        Dialog dialog = shown.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
