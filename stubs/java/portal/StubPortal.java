/*
 * Stand-in for the portal server, on this machine's loopback. It serves
 * api/android-update.php (the version it runs with, the APK file at app.apk and that file's
 * sha256), and api/android-notifications.php: the entries of a JSON file ([{token, id, title,
 * message, deep_link}]) for the bearer token that asks, with ids above its "since".
 * Start: StubPortal PORT VERSION APK_FILE NOTIFICATIONS_FILE
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubPortal {
    public final HttpServer server;
    public final File apk;
    public final File notifications;
    public volatile String version;
    public volatile boolean announce = true;

    public StubPortal(int port, String version, File apk, File notifications) throws IOException {
        this.version = version;
        this.apk = apk;
        this.notifications = notifications;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/android-update.php", exchange -> send(exchange, update(exchange).toString().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/api/android-notifications.php", exchange -> send(exchange, notifications(exchange).toString().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app.apk", exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StubPortal(Integer.parseInt(args[0]), args[1], new File(args[2]), new File(args[3]));
        System.out.println("stub portal on http://127.0.0.1:" + args[0]);
    }

    private JSONObject update(HttpExchange exchange) throws IOException {
        try {
            String sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
            return new JSONObject().put("ok", true).put("latest_version", version)
                    .put("apk_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app.apk")
                    .put("sha256", sha256).put("announce_active", announce);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private JSONObject notifications(HttpExchange exchange) throws IOException {
        long since = 0L;
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith("since=")) {
                since = Long.parseLong(pair.substring(6));
            }
        }
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(notifications.toPath()), StandardCharsets.UTF_8));
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (token.equals(item.optString("token")) && item.optLong("id") > since) {
                    found.put(item);
                }
            }
            return new JSONObject().put("ok", true).put("notifications", found);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
