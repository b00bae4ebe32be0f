// Stand-in for the globe server that the app uploads photos to (no such server is reachable here).
// Our own minimal protocol, on the JDK's HttpServer, keeping what it is sent in one folder:
//   POST /photos?lat=&log=&landscape=  body: the JPEG   -> stores it, answers its JSON
//   GET  /photos                                        -> JSON list of every photo
//   GET  /photos/N.jpg                                  -> that JPEG
// Each photo's JSON has PictureData's fields; "path" is the photo's URL, "time" its upload time.
// Run: java stubs/globe/GlobeServer.java PORT FOLDER
package globe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GlobeServer {

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/photos", exchange -> {
            try {
                handle(exchange, folder);
            } catch (RuntimeException e) {
                answer(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        start(Integer.parseInt(args[0]), folder);
        System.out.println("Globe server on http://localhost:" + args[0] + "/ keeping photos in " + folder.getAbsolutePath());
    }

    private static synchronized void handle(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/photos")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            float lat = Float.parseFloat(query.get("lat"));
            float log = Float.parseFloat(query.get("log"));
            byte[] jpeg = exchange.getRequestBody().readAllBytes();
            if (jpeg.length == 0) throw new IllegalArgumentException("no photo sent");
            int n = 1;
            while (new File(folder, n + ".json").exists()) n++;
            Date now = new Date();
            String json = "{\"lat\":" + lat + ",\"log\":" + log
                    + ",\"date\":\"" + new SimpleDateFormat("yyyy:MM:dd").format(now)
                    + "\",\"time\":\"" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(now)
                    + "\",\"altitude\":\"\",\"orientation\":\"" + jsonText(query.getOrDefault("landscape", "")) + "\"}";
            Files.write(new File(folder, n + ".jpg").toPath(), jpeg);
            Files.write(new File(folder, n + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "application/json", withPath(json, base, n).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/photos")) {
            StringBuilder list = new StringBuilder("[");
            for (int n = 1; new File(folder, n + ".json").exists(); n++) {
                if (n > 1) list.append(',');
                String json = new String(Files.readAllBytes(new File(folder, n + ".json").toPath()), StandardCharsets.UTF_8);
                list.append(withPath(json, base, n));
            }
            answer(exchange, 200, "application/json", list.append(']').toString().getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/photos/\\d+\\.jpg")
                && new File(folder, path.substring(8)).exists()) {
            answer(exchange, 200, "image/jpeg", Files.readAllBytes(new File(folder, path.substring(8)).toPath()));
        } else {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String withPath(String json, String base, int n) {
        return json.substring(0, json.length() - 1) + ",\"path\":\"" + base + n + ".jpg\"}";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String jsonText(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
