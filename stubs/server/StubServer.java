// Stand-in for the analytics server (this machine cannot reach the real one). A small working
// replacement over TLS on 127.0.0.1:443: it gives each device one user id, keeps each batch of
// events it is sent, and serves the event switches from data.json. GET /_stub/log reads back the
// stored records; GET /_stub/fail?times=N makes the next N log posts fail.
// Run: java stubs/server/StubServer.java <keystore.p12> <password> <data.json>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Map<String, String> userIds = new ConcurrentHashMap<>();
    static final List<String> records = new ArrayList<>();
    static final AtomicInteger failLogPosts = new AtomicInteger();
    static String switches = "{}";

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        switches = switchesOf(Files.readString(Path.of(args[2])));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub server ready");
    }

    /** The "switches" object of the data file, as the config reply's "keys" string. */
    static String switchesOf(String data) {
        Matcher m = Pattern.compile("\"switches\"\\s*:\\s*(\\{.*\\})\\s*\\}\\s*$", Pattern.DOTALL).matcher(data.trim());
        return m.find() ? m.group(1).replaceAll("\\s+", "") : "{}";
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        if (path.equals("/_stub/log")) {
            synchronized (records) {
                reply = String.join("\n", records);
            }
        } else if (path.equals("/_stub/fail")) {
            failLogPosts.set(Integer.parseInt(query.getOrDefault("times", "1")));
            reply = "ok";
        } else if (host.equals("a-sta.tracker.example") && path.equals("/userRegister")) {
            String device = query.getOrDefault("key_device_id", "");
            if (device.isEmpty()) {
                reply = "{\"success\":false,\"code\":400}";
            } else {
                String userId = userIds.computeIfAbsent(device, d -> "u" + md5(d).substring(0, 16));
                reply = "{\"success\":true,\"data\":\"" + userId + "\",\"code\":200}";
            }
        } else if (host.equals("i.tracker.example") && path.equals("/tracking_sdk_conf.lua")) {
            reply = "{\"ver\":\"1\",\"keys\":" + quote(switches) + "}";
        } else if (host.equals("c-sta.tracker.example") && path.equals("/log")) {
            if (failLogPosts.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                status = 500;
                reply = "{\"content\":\"error\"}";
            } else {
                synchronized (records) {
                    for (String record : body.split(";")) {
                        if (!record.isEmpty()) records.add(decodeRecord(record));
                    }
                }
                reply = "{\"content\":\"ok\"}";
            }
        } else {
            status = 404;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A record is appId, type, time, key, value (Base64), dynamic and session, split by \u0001. */
    static String decodeRecord(String record) {
        String[] f = record.split("\u0001", -1);
        if (f.length < 5) return record;
        String value = f[4];
        try {
            value = new String(java.util.Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        return f[3] + "=" + value;
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
