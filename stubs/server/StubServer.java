/*
 * Stand-in for the game's server (the update downloads and the ad server), JDK only.
 * Start: java stubs/server/StubServer.java <port> <folder>
 * - GET /<name> serves the file <name> of the folder (the update downloads);
 * - ?action=httpsShowAd answers the ad: the page ad.html of the folder, then app url, ad id,
 *   app id, secure key, app url, reward, width and height, joined by "|||" (empty without ad.html);
 * - ?action=clickAd records the click: prints it and appends it to clicks.log in the folder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    private static final AtomicInteger adIds = new AtomicInteger();
    private static final Map<String, String> secureKeys = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, folder, port);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ serving " + folder);
    }

    private static void answer(HttpExchange exchange, Path folder, int port) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("action", "");
        if (action.equals("httpsShowAd")) {
            Path page = folder.resolve("ad.html");
            if (!Files.isRegularFile(page)) {
                send(exchange, 200, new byte[0]);
                return;
            }
            String adId = String.valueOf(adIds.incrementAndGet());
            String secureKey = UUID.randomUUID().toString();
            synchronized (secureKeys) {
                secureKeys.put(adId, secureKey);
            }
            String appUrl = "http://127.0.0.1:" + port + "/app/" + adId;
            String ad = String.join("|||", Files.readString(page), appUrl, adId, query.get("appId"), secureKey,
                    appUrl, "0", query.get("width"), query.get("height"));
            send(exchange, 200, ad.getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("clickAd")) {
            String adId = query.get("adId");
            boolean known;
            synchronized (secureKeys) {
                known = secureKeys.containsKey(adId) && secureKeys.get(adId).equals(query.get("securekey"));
            }
            String click = "click appId=" + query.get("appId") + " adId=" + adId + " securekey="
                    + query.get("securekey") + (known ? "" : " (unknown ad)");
            System.out.println(click);
            Files.writeString(folder.resolve("clicks.log"), click + "\n", StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
            send(exchange, known ? 200 : 404, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                System.out.println("not found: " + exchange.getRequestURI().getPath());
                send(exchange, 404, new byte[0]);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
