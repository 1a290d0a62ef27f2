// Small working replacement for the app's server and its ad server (AFP), which can't be had
// here. It listens on 127.0.0.1 and serves the files of a data folder: "/config" is config.json,
// "/afp/7" is afp/7.json, "/img/a.png" is img/a.png. "/ip" answers the caller's IP, and each
// statistics request ("/stat...") is printed and answered "ok".
// Run: java stubs/server/StubServer.java DATA_FOLDER [PORT]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 18765;

    /** Every request, as "/path?query", in the order it came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File data;
    private final HttpServer server;

    public StubServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestURI().getRawQuery() == null ? path
                : path + "?" + exchange.getRequestURI().getRawQuery();
        requests.add(request);
        try {
            if (path.equals("/ip")) {
                answer(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress()
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/stat")) {
                System.out.println("statistics: " + request);
                answer(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(data, path.substring(1));
            if (!file.isFile()) {
                file = new File(data, path.substring(1) + ".json");
            }
            if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                System.out.println("not found: " + request);
                answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("served: " + request);
            answer(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (suffix) {
            case "json":
                return "application/json; charset=utf-8";
            case "png":
            case "gif":
                return "image/" + suffix;
            case "mp3":
                return "audio/mpeg";
            default:
                return "application/octet-stream";
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new StubServer(data, port);
        System.out.println("stub server on 127.0.0.1:" + port + " serving " + data.getAbsolutePath());
    }
}
