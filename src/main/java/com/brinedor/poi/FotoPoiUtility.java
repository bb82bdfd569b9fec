package com.brinedor.poi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Client of the places service: nearby places of a position and places of a city whose name holds
 * a keyword. The service's address is the setting calmedex.places.server (a base URL such as
 * http://127.0.0.1:8766; the stand-in stubs/com/calmedex/stub/PlacesServer serves it). Requests run
 * on a worker thread and the listener hears on the main thread: the places found, or null when the
 * search failed (no service set, no connection, a bad answer).
 */
public class FotoPoiUtility {

    public static final String SERVER_PROPERTY = "calmedex.places.server";

    public interface PoiSearchListener {
        void onPoiSearched(Vector<FotoPoiItem> poiVector);
    }

    public static void searchNearby(double longitude, double latitude, String country, PoiSearchListener listener) {
        request("/place/nearby?lat=" + latitude + "&lon=" + longitude + "&country=" + encode(country), listener);
    }

    public static void searchByKeyword(String city, String keyword, PoiSearchListener listener) {
        request("/place/search?city=" + encode(city) + "&keyword=" + encode(keyword), listener);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void request(final String path, final PoiSearchListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Vector<FotoPoiItem> result = fetch(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static Vector<FotoPoiItem> fetch(String path) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
                connection.disconnect();
            }
            JSONArray results = new JSONObject(body.toString("UTF-8")).getJSONArray("results");
            Vector<FotoPoiItem> items = new Vector<FotoPoiItem>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject place = results.getJSONObject(i);
                FotoPoiItem item = new FotoPoiItem();
                item.name = place.optString("name");
                item.address = place.optString("address");
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }
}
