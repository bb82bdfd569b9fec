package com.calmedex.stub;

// Stand-in for the materials servers (index, timestamps, recommend list, packs) that MaterialUrls
// names and that can't be had here. It serves a data folder over HTTP on 127.0.0.1 with the JDK's
// com.sun.net.httpserver. Point the app at it with the system property
// calmedex.materials.server (see MaterialUrls.SERVER_PROPERTY).
//   - GET /a/b.json, /a/b.php or /a/b: the file a/b.json, a/b.php or a/b; "$SERVER" in it becomes this
//     server's base URL, so pack and icon URLs in the lists point back here.
//   - GET /a/b/ (a path ending in '/'): the file a/b/index.json.
//   - GET /a/x.zip: the file, or, when only the folder a/x exists, a zip of that folder's files
//     (conf.json and its images at the zip's top level, as the pack parsers read them; "$SERVER"
//     in a zipped .json becomes this server's base URL too).
//   - anything else missing: 404.
// Run alone: java -cp target/classes com.calmedex.stub.MaterialsServer <dataDir> [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaterialsServer {
    private final File dataDir;
    private HttpServer server;
    private String baseUrl;

    public MaterialsServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the given port (0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:8765 */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (!path.contains("..")) {
            File file = new File(dataDir, path.endsWith("/") ? path + "index.json" : path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                if (path.endsWith("/") || path.endsWith(".json") || path.endsWith(".php") || !file.getName().contains(".")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("$SERVER", baseUrl)
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.endsWith(".zip")) {
                File folder = new File(dataDir, path.substring(0, path.length() - 4));
                if (folder.isDirectory()) {
                    body = zipFolder(folder, baseUrl);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] zipFolder(File folder, String baseUrl) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                byte[] data = Files.readAllBytes(f.toPath());
                if (f.getName().endsWith(".json")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("$SERVER", baseUrl).getBytes(StandardCharsets.UTF_8);
                }
                zip.write(data);
                zip.closeEntry();
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/test/resources/materials");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        String url = new MaterialsServer(dir).start(port);
        System.out.println("Serving " + dir + " at " + url + " (run the app with -Dcalmedex.materials.server=" + url + ")");
    }
}
