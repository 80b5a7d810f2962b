// Stand-in for the analytics and account servers (this machine cannot reach the real ones). A small working
// replacement over TLS on 127.0.0.1:443 for every host in hosts: it gives each device one user id,
// keeps each batch of events it is sent, serves the event switches, A/B groups and user layers
// of data.json (per user), checks the signature of signed requests, and keeps the ids, installs,
// purchase reports and login traces it is sent. On ul.account.example it is a plain sign-in
// service (AccountServer below): guests, email accounts (MD5 passwords), Facebook, Google and
// Twitter binds, delete and verify-email. Read back: GET /_stub/log (event records),
// /_stub/requests (every request); GET /_stub/fail?path=P&times=N[&status=S] fails the next N requests to P
// (with status 500, or S).
// Run: java stubs/server/StubServer.java <keystore.p12> <password> <data.json>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Map<String, String> userIds = new ConcurrentHashMap<>();
    static final List<String> records = new ArrayList<>();
    static final List<String> requests = new ArrayList<>();
    static final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();
    static final Map<String, String> failStatus = new ConcurrentHashMap<>();
    static String data = "{}";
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
        data = Files.readString(Path.of(args[2]));
        switches = switchesOf(data);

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
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = parse(rawQuery);
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String[] reply;
        if (path.startsWith("/_stub/")) {
            reply = control(path, query);
        } else {
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + host + path + "?" + (rawQuery == null ? "" : rawQuery) + " " + body);
            }
            AtomicInteger fail = failures.get(path);
            if (fail != null && fail.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                reply = new String[]{failStatus.getOrDefault(path, "500"), "{\"content\":\"error\",\"code\":500}"};
            } else {
                reply = answer(host, path, query, body, ex.getRequestHeaders());
            }
        }
        byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String[] control(String path, Map<String, String> query) {
        switch (path) {
            case "/_stub/log":
                synchronized (records) {
                    return new String[]{"200", String.join("\n", records)};
                }
            case "/_stub/requests":
                synchronized (requests) {
                    return new String[]{"200", String.join("\n", requests)};
                }
            case "/_stub/fail":
                failures.computeIfAbsent(query.getOrDefault("path", "/log"), p -> new AtomicInteger())
                        .set(Integer.parseInt(query.getOrDefault("times", "1")));
                failStatus.put(query.getOrDefault("path", "/log"), query.getOrDefault("status", "500"));
                return new String[]{"200", "ok"};
            default:
                return new String[]{"404", "{}"};
        }
    }

    static String[] ok(String json) {
        return new String[]{"200", json};
    }

    static String[] answer(String host, String path, Map<String, String> q, String body, com.sun.net.httpserver.Headers headers) {
        String route = host + path;
        switch (route) {
            case "a-sta.tracker.example/userRegister": {
                String device = q.getOrDefault("key_device_id", "");
                if (device.isEmpty()) return ok("{\"success\":false,\"code\":400}");
                String userId = userIds.computeIfAbsent(device, d -> "u" + md5(d).substring(0, 16));
                return ok("{\"success\":true,\"data\":\"" + userId + "\",\"code\":200}");
            }
            case "i.tracker.example/tracking_sdk_conf.lua":
                return ok("{\"ver\":\"1\",\"keys\":" + quote(switches) + "}");
            case "c-sta.tracker.example/log":
                synchronized (records) {
                    for (String record : body.split(";")) {
                        if (!record.isEmpty()) records.add(decodeRecord(record));
                    }
                }
                return ok("{\"content\":\"ok\"}");
            case "ab-test.tracker.example/": {
                String uid = q.getOrDefault("uid", "");
                String group = pick("ab_groups", uid);
                return ok("{\"code\":200,\"data\":{\"uid\":" + quote(uid) + ",\"ab\":" + quote("exp1:" + group) + "}}");
            }
            case "feature-data.tracker.example/pub/secureFetchFeatures": {
                if (!signed(q)) return ok("{\"code\":401,\"message\":\"bad sign\"}");
                String token = q.getOrDefault("token", "");
                String key = q.getOrDefault("ubt_keys", "AD_USER_LAYER_OUT_V1");
                String value = pick(key.equals("PAY_USER_LAYER_OUT_V1") ? "pay_user_layers" : "ad_user_layers", token);
                return ok("{\"code\":200,\"data\":{" + quote(key) + ":{\"val\":" + quote(value) + "}}}");
            }
            case "feature-data.tracker.example/pub/fetchUbtFeatures": {
                String conversion;
                try {
                    conversion = new String(java.util.Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return ok("{\"code\":400,\"message\":\"body is not encoded\"}");
                }
                String campaign = field(conversion, "campaign");
                String dl = field(conversion, "deep_link_value");
                return ok("{\"code\":200,\"data\":{\"SCTYPE_CAMPAIGN_OUT\":{\"val\":" + quote(field(conversion, "af_status") + ":" + campaign)
                        + "},\"DL_PARAMS\":{\"val\":" + quote(dl) + "}}}");
            }
            case "stat.analytics.example/install":
                if (headers.getFirst("utm_source") == null) {
                    return new String[]{"400", "{\"code\":400,\"message\":\"no referrer\"}"};
                }
            case "a-sta.tracker.example/user/firebaseId":
            case "a-sta.tracker.example/user/afId":
                return ok("{\"code\":200}");
            case "ssl08.analytics.example/p/ggdirect":
                return ok(q.getOrDefault("original_key", "").isEmpty() ? "{\"message\":\"no original\"}" : "{\"message\":\"ok\"}");
            default:
                if (host.equals("ul.account.example") && path.startsWith("/api/v1/")) {
                    return ok(AccountServer.handle(path.substring("/api/v1".length()), q, headers));
                }
                return new String[]{"404", "{}"};
            case "accountkit.analytics.example/v1.0/account/trace": {
                Map<String, String> trace = parse(body);
                if (trace.getOrDefault("key_login_type", "").isEmpty() || trace.getOrDefault("key_user_id", "").isEmpty()) {
                    return ok("{\"code\":400,\"message\":\"login type and user id are required\"}");
                }
                return ok("{\"code\":200,\"message\":\"success\"}");
            }
        }
    }

    /** The sign is the upper-case MD5 of the other parameters, sorted, then secret_key. */
    static boolean signed(Map<String, String> q) {
        java.util.TreeMap<String, String> sorted = new java.util.TreeMap<>(q);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        text.append("&secret_key=").append(field(data, "secret_key"));
        return md5(text.toString()).toUpperCase().equals(sign);
    }

    /** One value of a data.json list, the same for the same id. */
    static String pick(String list, String id) {
        Matcher m = Pattern.compile("\"" + list + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(data);
        if (!m.find()) return "";
        String[] values = m.group(1).replace("\"", "").split("\\s*,\\s*");
        return values[Math.floorMod(id.hashCode(), values.length)].trim();
    }

    /** A string field of a flat JSON text, "" when it has none. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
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

    /** The account server: one game guest (ggid) per account, with what is bound to it. */
    static class AccountServer {
        static class Guest {
            String ggid, pdtid, atoken, email = "", password = "", verifyEmail = "";
            String fbId = "", googleEmail = "", twitterToken = "";
            long lastLookup;
        }

        static final Map<String, Guest> guests = new HashMap<>();
        static int next = 1000;

        static synchronized String handle(String path, Map<String, String> q, com.sun.net.httpserver.Headers headers) {
            String pdtid = q.getOrDefault("pdtid", "");
            String ggid = q.getOrDefault("ggid", "");
            Guest guest = guests.get(ggid);
            switch (path) {
                case "/guest/register": {
                    String chars = headers.getFirst("Vid-validate-chars");
                    String key = headers.getFirst("Vid-validate-key");
                    if (chars == null || key == null || !md5(chars + key).equals(headers.getFirst("Vid-validate-code"))) {
                        return error(10400, "validation failed");
                    }
                    return login(create(pdtid));
                }
                case "/guest/login":
                    return guest == null ? error(20201, "user not exist") : login(guest);
                case "/account/login": {
                    Guest owner = byEmail(q.get("account"));
                    if (owner == null) return error(20201, "user not exist");
                    if (!owner.password.equals(q.get("password"))) return error(20302, "wrong password");
                    return login(owner);
                }
                case "/account/registerOrBind": {
                    String email = q.getOrDefault("account", "");
                    if (byEmail(email) != null) return error(20504, "user existed");
                    Guest target = guest == null ? create(pdtid) : guest;
                    if (!target.email.isEmpty()) return error(20507, "already bound");
                    target.email = email;
                    target.password = q.getOrDefault("password", "");
                    return login(target);
                }
                case "/facebook/loginOrBind":
                    return loginOrBind(guest, pdtid, "fb", q.getOrDefault("fbUserId", ""), 20106);
                case "/google/loginOrBind": {
                    String email;
                    try {
                        String claims = new String(java.util.Base64.getUrlDecoder().decode(q.getOrDefault("idToken", "")), StandardCharsets.UTF_8);
                        email = field(claims, "email");
                    } catch (IllegalArgumentException e) {
                        email = "";
                    }
                    if (email.isEmpty()) return error(20123, "bad id token");
                    return loginOrBind(guest, pdtid, "google", email, 20124);
                }
                case "/twitter/loginOrBind":
                    if (q.getOrDefault("consumerKey", "").isEmpty()) return error(20126, "consumer key empty");
                    if (q.getOrDefault("accessToken", "").isEmpty()) return error(20127, "access token empty");
                    return loginOrBind(guest, pdtid, "twitter", q.get("accessToken"), 20129);
                case "/facebook/unbind":
                    return unbind(guest, q, "fb", 20105);
                case "/google/unbind":
                    return unbind(guest, q, "google", 20125);
                case "/twitter/unbind":
                    return unbind(guest, q, "twitter", 20130);
                case "/account/delete": {
                    String check = checkToken(guest, q);
                    if (check != null) return check;
                    guests.remove(guest.ggid);
                    return "{\"success\":true,\"code\":0,\"message\":\"deleted\"}";
                }
                case "/account/verifyEmail": {
                    Guest owner = byEmail(q.get("account"));
                    if (owner == null || !owner.ggid.equals(ggid)) return error(20706, "account and mailbox do not match");
                    owner.verifyEmail = q.getOrDefault("email", "");
                    return "{\"success\":true,\"message\":\"mail sent to " + owner.verifyEmail + "\"}";
                }
                case "/account/lookupPassword": {
                    Guest owner = byEmail(q.get("account"));
                    if (owner == null) return error(20201, "user not exist");
                    long now = System.currentTimeMillis();
                    if (now - owner.lastLookup < 60000) return error(20205, "too frequently");
                    owner.lastLookup = now;
                    return "{\"success\":true,\"code\":0,\"message\":\"mail sent\"}";
                }
                default:
                    return error(404, "no such api");
            }
        }

        static Guest create(String pdtid) {
            Guest guest = new Guest();
            guest.ggid = "gg" + (next++);
            guest.pdtid = pdtid;
            guests.put(guest.ggid, guest);
            return guest;
        }

        static Guest byEmail(String email) {
            for (Guest guest : guests.values()) {
                if (!guest.email.isEmpty() && guest.email.equals(email)) return guest;
            }
            return null;
        }

        static String identity(Guest guest, String kind) {
            return kind.equals("fb") ? guest.fbId : kind.equals("google") ? guest.googleEmail : guest.twitterToken;
        }

        static void setIdentity(Guest guest, String kind, String value) {
            if (kind.equals("fb")) guest.fbId = value;
            else if (kind.equals("google")) guest.googleEmail = value;
            else guest.twitterToken = value;
        }

        /** Logs in the guest the identity belongs to, binds it to the given guest, or makes a new one. */
        static String loginOrBind(Guest guest, String pdtid, String kind, String id, int boundElsewhere) {
            Guest owner = null;
            for (Guest g : guests.values()) {
                if (identity(g, kind).equals(id)) owner = g;
            }
            if (owner != null) {
                if (guest != null && guest != owner) return error(boundElsewhere, "bound to another game guest");
                return login(owner);
            }
            Guest target = guest == null ? create(pdtid) : guest;
            setIdentity(target, kind, id);
            return login(target);
        }

        static String checkToken(Guest guest, Map<String, String> q) {
            String atoken = q.getOrDefault("atoken", "");
            if (atoken.isEmpty()) return error(20120, "atoken empty");
            if (guest == null || !atoken.equals(guest.atoken)) return error(20121, "atoken error");
            return null;
        }

        static String unbind(Guest guest, Map<String, String> q, String kind, int notBound) {
            String check = checkToken(guest, q);
            if (check != null) return check;
            if (identity(guest, kind).isEmpty()) return error(notBound, "not bound");
            setIdentity(guest, kind, "");
            return "{\"success\":true,\"code\":0}";
        }

        static String error(int code, String message) {
            return "{\"success\":false,\"code\":" + code + ",\"message\":" + quote(message) + "}";
        }

        /** A fresh atoken and a signed request naming the guest and the product. */
        static String login(Guest g) {
            g.atoken = md5(g.ggid + System.nanoTime());
            String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                    ("{\"ggid\":\"" + g.ggid + "\",\"pdtid\":\"" + g.pdtid + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
            String signedRequest = md5(payload + "account-stub") + "." + payload;
            String twitterName = g.twitterToken.isEmpty() ? "" : "tw_" + g.twitterToken.substring(0, 8);
            return "{\"success\":true,\"code\":0,\"message\":\"ok\",\"data\":{\"atoken\":" + quote(g.atoken)
                    + ",\"signedRequest\":" + quote(signedRequest)
                    + ",\"gameGuest\":{\"gameGuestId\":" + quote(g.ggid) + ",\"pdtid\":" + quote(g.pdtid)
                    + ",\"bindVid\":" + !g.email.isEmpty() + ",\"bindFb\":" + !g.fbId.isEmpty() + ",\"bindFbName\":" + quote(g.fbId.isEmpty() ? "" : "fb_" + g.fbId)
                    + ",\"bindGoogle\":" + !g.googleEmail.isEmpty() + ",\"bindGoogleName\":" + quote(g.googleEmail)
                    + ",\"bindTwitter\":" + !g.twitterToken.isEmpty() + ",\"bindTwitterName\":" + quote(twitterName)
                    + ",\"isVerifiedEmail\":" + !g.verifyEmail.isEmpty() + ",\"verifyEmail\":" + quote(g.verifyEmail) + "}"
                    + ",\"facebook\":{\"name\":" + quote(g.fbId.isEmpty() ? "" : "fb_" + g.fbId) + "}"
                    + ",\"google\":{\"email\":" + quote(g.googleEmail) + "}"
                    + ",\"twitter\":{\"name\":" + quote(twitterName) + "}}}";
        }
    }
}
