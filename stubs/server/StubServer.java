// Stand-in for the pack's outside servers (wallpaper feed, watch-face catalog, images, weather
// gateway), for this machine only: HTTPS on 127.0.0.1, files from a folder plus /weather.
// From the repo root: java stubs/server/StubServer.java [port] [folder]  (8443, stubs/server/www)
// Key: stubs/server/localhost.p12, password changeit; override the path with -Dstub.keystore=...
package com.miretro.iconpack.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/www");
        start(port, folder);
        System.out.println("stub server on https://localhost:" + port + "/ serving " + folder);
    }

    public static HttpsServer start(int port, Path folder) throws Exception {
        Path root = folder.toRealPath();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(
                Paths.get(System.getProperty("stub.keystore", "stubs/server/localhost.p12")))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Allow", "GET");
                    send(exchange, 405, "application/json; charset=utf-8", json("method not allowed"));
                } else if ("/weather".equals(exchange.getRequestURI().getPath())) {
                    weather(exchange);
                } else {
                    file(exchange, root);
                }
            } catch (Exception ignored) { // the client has usually gone away
            }
        });
        server.start();
        return server;
    }

    private static void file(HttpExchange exchange, Path root) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Path target = root; // stays a directory (so 404) when the path is not a valid file name
        try {
            target = root.resolve(path.replaceFirst("^/+", "")).normalize();
        } catch (InvalidPathException ignored) {
        }
        if (("/" + path + "/").contains("/../") || !target.startsWith(root)
                || !Files.isRegularFile(target) || !target.toRealPath().startsWith(root)) {
            send(exchange, 404, "application/json; charset=utf-8", json("not found"));
            return;
        }
        String name = target.getFileName().toString().toLowerCase();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(target));
    }

    private static void weather(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) continue;
                try {
                    query.putIfAbsent(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) { // bad escape: left out, so 400 below
                }
            }
        }
        Double lat = decimal(query.get("lat")), lon = decimal(query.get("lon"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            send(exchange, 400, "application/json; charset=utf-8",
                    json("lat and lon must be decimal numbers with |lat| <= 90 and |lon| <= 180"));
            return;
        }
        long now = Instant.now().getEpochSecond();
        long validAt = now - Math.floorMod(now, 3600L);
        long hour = Math.floorMod(validAt / 3600, 24L);
        double celsius = 27 - 0.45 * Math.abs(lat) + 4 * Math.sin(2 * Math.PI * (hour + lon / 15 - 9) / 24);
        celsius = Math.round(celsius * 10) / 10.0 + 0.0; // + 0.0 turns -0.0 into 0.0
        String body = "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"celsius\":" + celsius
                + ",\"validAt\":" + validAt + ",\"producedAt\":" + (validAt - 3600)
                + ",\"expiresAt\":" + (now + 1800) + "}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Plain decimals only, such as -33.87 or 151; anything else (NaN, 1e3, 0x1p2) is null. */
    private static Double decimal(String text) {
        return text != null && text.matches("-?\\d{1,3}(\\.\\d{1,10})?") ? Double.valueOf(text) + 0.0 : null;
    }

    private static byte[] json(String error) {
        return ("{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        // This also sets Content-Length; -1 is how the JDK is told the body is empty.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
