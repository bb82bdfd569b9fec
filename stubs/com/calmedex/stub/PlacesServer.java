package com.calmedex.stub;

// Stand-in for the places service that the tag editor's place picker asks (com.brinedor.poi
// FotoPoiUtility). The real service can't be had here, so this one answers from a small data file
// over HTTP on 127.0.0.1 (the JDK's com.sun.net.httpserver). Point the app at it with the system
// property calmedex.places.server (FotoPoiUtility.SERVER_PROPERTY).
// The data file is a JSON array of {"name","address","city","country","lat","lon"}.
//   - GET /place/nearby?lat=&lon=&country=  places within 5 km of the point, nearest first
//   - GET /place/search?city=&keyword=       places of that city whose name holds the keyword
//     (both case-insensitive), in file order
// Both answer {"results":[{"name","address"}, ...]}, at most 20 places.
// Run alone: java -cp target/classes com.calmedex.stub.PlacesServer <places.json> [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesServer {
    private static final double NEARBY_METERS = 5000;
    private static final int MAX_RESULTS = 20;

    private final File dataFile;
    private HttpServer server;

    public PlacesServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts on the given port (0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/place/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONArray places = new JSONArray(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            List<JSONObject> found;
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/place/nearby")) {
                found = nearby(places, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            } else if (path.equals("/place/search")) {
                found = byName(places, query.get("city"), query.get("keyword"));
            } else {
                found = null;
            }
            if (found != null) {
                JSONArray results = new JSONArray();
                for (JSONObject place : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
                    results.put(new JSONObject().put("name", place.optString("name")).put("address", place.optString("address")));
                }
                body = new JSONObject().put("results", results).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static List<JSONObject> nearby(JSONArray places, final double lat, final double lon) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            if (place != null && meters(lat, lon, place.optDouble("lat"), place.optDouble("lon")) <= NEARBY_METERS) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(meters(lat, lon, a.optDouble("lat"), a.optDouble("lon")),
                        meters(lat, lon, b.optDouble("lat"), b.optDouble("lon")));
            }
        });
        return found;
    }

    static List<JSONObject> byName(JSONArray places, String city, String keyword) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (city == null || keyword == null || keyword.length() == 0) {
            return found;
        }
        String word = keyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            if (place != null && city.equalsIgnoreCase(place.optString("city"))
                    && place.optString("name").toLowerCase(Locale.ROOT).contains(word)) {
                found.add(place);
            }
        }
        return found;
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "src/test/resources/places/places.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8766;
        String url = new PlacesServer(file).start(port);
        System.out.println("Serving " + file + " at " + url + " (run the app with -D" + "calmedex.places.server=" + url + ")");
    }
}
