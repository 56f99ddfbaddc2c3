// Stand-in for the maker's content server (home config, themes, transitions, music, downloads,
// referrer reports): a small HTTP server on this machine serving the files in a folder
// (stubs/server). Requests carry the server code in the "code" query parameter, as UrlBuilder
// writes them; files are served from <folder>/files/. "${BASE}" in a JSON file becomes this
// server's own address.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContentServer {

    private final HttpServer server;
    private final File root;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the given folder on 127.0.0.1 (port 0 picks a free one). */
    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The referrer reports (code 1010) received, with their query values. */
    public List<Map<String, String>> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("/files/") && !path.contains("..")) {
            File file = new File(root, path.substring(1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        } else if ("1010".equals(query.get("code"))) {
            reports.add(query);
            body = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            File file = new File(root, jsonFor(query.get("code")));
            if (file.isFile()) {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${BASE}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String jsonFor(String code) {
        if (code == null) {
            return "-";
        }
        switch (code) {
            case "1001": return "home.json";
            case "1005": return "theme.json";
            case "1006": return "background_music.json";
            case "1007": return "gif_transition.json";
            default: return "-";
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Runs alone: ContentServer [folder] [port]. */
    public static void main(String[] args) throws IOException {
        ContentServer server = start(new File(args.length > 0 ? args[0] : "stubs/server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("content server at " + server.getBaseUrl());
    }
}
