// Stand-in for the app's REST backend (ANApiService paths under /api/), on in-memory state seeded from /backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

public class BackendServer {
    static final int OK = 10000, FAIL = 20000, SESSION_OUT = 30000, CHANGE = 40000, PAGE = 10;
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "signup-with-mobile", "validate-guest-otp",
            "version", "registration-items", "registrations", "send-email-verification-link", "login-with-social"));
    // notification titles by NOTIFICATION_TYPE code
    static final String[] TITLES = {"", "Announcement", "Points", "New follower", "New post", "New discussion",
            "New reward", "Comment liked", "New reply", "Reply liked", "Comment liked", "New reply", "Reply liked",
            "Reward purchased", "Tickets purchased", "Reward gifted", "Reward used", "Reward valid", "Reward used",
            "Tier upgraded", "Tier downgraded"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> verifiedMobiles = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer server;
    private String base;
    private JsonObject db;

    interface Handler { Object on(Call c); }

    static class Fail extends RuntimeException {
        final int code;
        final Object data;
        Fail(int code, String message, Object data) { super(message); this.code = code; this.data = data; }
    }

    /** One API request: its JSON body, the signed-in user (null on open calls), and what the reply carries besides data. */
    static class Call {
        final JsonObject in;
        final JsonObject me;
        final byte[] body;
        final String contentType;
        String msg = "Success";
        int total;
        Call(JsonObject in, JsonObject me, byte[] body, String contentType) { this.in = in; this.me = me; this.body = body; this.contentType = contentType; }
        int page() { return Math.max(1, i(in, "page")); }
    }

    public BackendServer() {
        account();
        social();
        content("post", "posts", "post_id", "post_data", 7, "get-comments", "post-comments", "single-post-items",
                "post-likes", "post-like-users", "comment-likes", "get-sub-comments", "sub-comments", "like-sub-comment",
                "single-post-comment-item", "post-reply-delete", "post-comment-delete", "comment-like-user-lists");
        content("discussion", "discussions", "discussion_id", "discussion_data", 10, "get-discussion-comments",
                "discussion-comments", "single-discussion-items", "discussion-likes", "discussion-like-users",
                "discussion-comment-likes", "discussion-get-sub-comments", "discussion-sub-comment-store",
                "discussion-like-sub-comments", "single-discussion-comment-item", "discussion-reply-delete",
                "discussion-comment-delete", "discussion-comment-like-users");
        feed();
        rewards();
        shopAndRank();
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        db = load();
        server.createContext("/", this::serve);
        server.start();
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(new BackendServer().start());
    }

    // ---- transport

    private JsonObject load() {
        try (InputStream s = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            String text = new String(readAll(s), StandardCharsets.UTF_8).replace("{base}", base);
            return (JsonObject) relativeTimes(new JsonParser().parse(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Seed times are written "@-2d", "@+3h", "@-30m": relative to now, so the data never goes stale. */
    private JsonElement relativeTimes(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(relativeTimes(en.getValue()));
        else if (e.isJsonArray()) for (int k = 0; k < e.getAsJsonArray().size(); k++) e.getAsJsonArray().set(k, relativeTimes(e.getAsJsonArray().get(k)));
        else if (e.isJsonPrimitive() && e.getAsString().matches("@[+-]\\d+[dhm]")) {
            String v = e.getAsString();
            long unit = v.endsWith("d") ? 86400000L : v.endsWith("h") ? 3600000L : 60000L;
            return new JsonPrimitive(time(Long.parseLong(v.substring(1, v.length() - 1).replace("+", "")) * unit));
        }
        return e;
    }

    private synchronized void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        byte[] body = readAll(x.getRequestBody());
        try {
            if (path.startsWith("/api/")) api(x, path.substring(5), body);
            else if (path.equals("/pay")) send(x, 200, "text/html", payPage(q.get("orderRef")));
            else if (path.equals("/reward-purchase-callback")) send(x, 200, "text/html", page("Payment complete", "You can return to the app."));
            else if (path.equals("/verify-email")) send(x, 200, "text/html", verifyEmail(q.get("token")));
            else if (path.startsWith("/ticket/")) send(x, 200, "text/html", ticketPage(path.substring(8)));
            else if (path.equals("/app-share")) send(x, 200, "text/html", page("Join us", "Download the app and earn points."));
            else if (path.equals("/terms-and-conditions")) send(x, 200, "text/html", page("Terms and conditions", "Points have no cash value and may not be transferred."));
            else if (path.equals("/privacy-policy")) send(x, 200, "text/html", page("Privacy policy", "We keep your data only to run your account."));
            else if (path.startsWith("/media/")) media(x, path);
            else send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            send(x, 404, "text/html", page("Not found", f.getMessage()));
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange x, String name, byte[] body) throws IOException {
        Handler h = routes.get(x.getRequestMethod() + " " + name);
        if (h == null) {
            send(x, 404, "text/plain", ("No route " + x.getRequestMethod() + " " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = x.getRequestHeaders().getFirst("Content-Type");
        JsonObject in = new JsonObject();
        if (body.length > 0 && (type == null || !type.startsWith("multipart"))) {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) in = e.getAsJsonObject();
        }
        JsonObject me = auth(x.getRequestHeaders()), out = new JsonObject();
        Call c = new Call(in, me, body, type);
        Object data = null;
        if (me == null && !OPEN.contains(name)) {
            c.msg = "Your session has expired. Please log in again.";
            out.addProperty("statusCode", SESSION_OUT);
        } else try {
            data = h.on(c);
            out.addProperty("statusCode", OK);
        } catch (Fail f) {
            out.addProperty("statusCode", f.code);
            c.msg = f.getMessage();
            data = f.data;
        }
        out.addProperty("message", c.msg);
        out.add("page", obj("totalCount", c.total));
        if (data != null) out.add("data", gson.toJsonTree(data));
        send(x, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject auth(Headers h) {
        String a = h.getFirst("Authorization"), session = h.getFirst("session-id");
        if (a == null || !a.startsWith("Bearer ") || session == null) return null;
        for (JsonObject u : all("users"))
            if (a.substring(7).equals(s(u, "api_token")) && session.equals(s(u, "session_id"))) return u;
        return null;
    }

    private void on(String route, Handler h) { routes.put(route, h); }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Uploaded images as stored; any other media path gets a small generated PNG of its own colour. */
    private void media(HttpExchange x, String path) throws IOException {
        byte[] b = uploads.get(path);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        send(x, 200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
    }

    // ---- state helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            String v = s(o, k);
            return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    /** A search term: trimmed, lower case, "" when absent. */
    static String term(JsonObject in, String k) { return blank(s(in, k)) ? "" : s(in, k).trim().toLowerCase(Locale.ROOT); }

    static boolean contains(String text, String term) { return text != null && text.toLowerCase(Locale.ROOT).contains(term); }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static boolean has(JsonArray a, String v) { return v != null && a.contains(new JsonPrimitive(v)); }

    /** Adds or removes v in the set o[k]; returns whether it is now there. */
    static boolean toggle(JsonObject o, String k, String v) {
        JsonArray a = arr(o, k);
        if (a.remove(new JsonPrimitive(v))) return false;
        a.add(v);
        return true;
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], gson.toJsonTree(kv[k + 1]));
        return o;
    }

    JsonObject cfg() { return db.getAsJsonObject("config"); }

    JsonArray table(String name) { return arr(db, name); }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(name)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = all(name);
        l.removeIf(p.negate());
        return l;
    }

    JsonObject byId(String name, String id) {
        for (JsonObject o : all(name)) if (id != null && id.equals(s(o, "id"))) return o;
        return null;
    }

    JsonObject need(String name, String id) {
        JsonObject o = byId(name, id);
        if (o == null) throw fail("This item is not available");
        return o;
    }

    /** Adds o to a table with a fresh id and the current time. */
    JsonObject insert(String name, JsonObject o) {
        int max = 0;
        for (JsonObject e : all(name)) max = Math.max(max, i(e, "id"));
        o.addProperty("id", String.valueOf(max + 1));
        if (!o.has("time")) o.addProperty("time", time(0));
        table(name).add(o);
        return o;
    }

    static Fail fail(String message) { return new Fail(FAIL, message, null); }

    static String time(long offsetMillis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    static String id(JsonObject o) { return s(o, "id"); }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        l.sort((a, b) -> {  // within one second, the later insert is the newer
            int t = String.valueOf(s(b, "time")).compareTo(String.valueOf(s(a, "time")));
            return t != 0 ? t : Integer.compare(i(b, "id"), i(a, "id"));
        });
        return l;
    }

    /** The requested page (10 a page) of l, with page.totalCount set. */
    static <T> List<T> paged(Call c, List<T> l) {
        c.total = l.size();
        int from = Math.min(l.size(), (c.page() - 1) * PAGE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    String code(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    // ---- users

    static String mobileKey(JsonObject in) {
        String d = s(in, "dial_code"), m = s(in, "mobile");
        if (blank(d) || blank(m)) return null;
        return d.replaceAll("\\D", "") + "-" + m.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    JsonObject byMobile(JsonObject in) {
        String key = mobileKey(in);
        for (JsonObject u : all("users")) if (key != null && key.equals(mobileKey(u))) return u;
        return null;
    }

    JsonObject byName(String username) {
        for (JsonObject u : all("users")) if (username != null && username.trim().equalsIgnoreCase(s(u, "username"))) return u;
        return null;
    }

    void issueTokens(JsonObject u) {
        u.addProperty("api_token", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("session_id", UUID.randomUUID().toString());
    }

    /** ANUserData as seen by viewer: private fields and tokens only for the user's own view. */
    JsonObject user(JsonObject u, JsonObject viewer) {
        String uid = id(u), vid = id(viewer);
        boolean self = uid.equals(vid);
        JsonObject o = obj("id", uid, "user_id", uid, "points", i(u, "points"), "tire", Math.max(1, i(u, "tire")),
                "higher_tier", i(u, "tire") >= 3, "is_following", viewer != null && has(arr(viewer, "following"), uid),
                "is_follower", viewer != null && has(arr(u, "following"), vid),
                "first_message", viewer != null && has(arr(viewer, "chatted"), uid),
                "is_blocked", self ? b(u, "is_blocked") : viewer != null && has(arr(viewer, "blocked"), uid));
        for (String k : new String[]{"is_admin_user", "is_employer", "is_migrated", "verified_mobile", "is_username_updated"}) o.addProperty(k, b(u, k));
        for (String k : new String[]{"username", "nick_name", "profile_image"}) o.add(k, u.get(k));
        // the picked country and education, empty when none was chosen
        JsonObject res = byId("countries", s(u, "residence_id"));
        o.add("selected_residence", res != null ? res : new JsonObject());
        if (self) {
            for (String k : new String[]{"email", "dial_code", "mobile", "gender", "dob", "income", "platform", "platform_user_id",
                    "faceebook_id", "twitter_id", "instagram_id", "api_token", "session_id", "referral_code"})
                if (u.has(k)) o.add(k, u.get(k));
            JsonObject nat = byId("countries", s(u, "nationality_id")), edu = byId("education", s(u, "education_id"));
            o.add("selected_country", nat != null ? nat : new JsonObject());
            o.add("selected_education", edu != null ? edu : new JsonObject());
            if (res != null) o.add("residence", res.get("name"));
            o.add("country", table("countries"));
        }
        return o;
    }

    List<JsonObject> users(List<JsonObject> l, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : l) out.add(user(u, viewer));
        return out;
    }

    JsonObject other(Call c, String key) {
        JsonObject u = need("users", s(c.in, key));
        if (u == c.me) throw fail("You can't do this to your own account");
        return u;
    }

    /** Users the viewer may see: not blocked either way, not suspended. */
    boolean visible(JsonObject u, JsonObject me) {
        return me == null || u == me || !b(u, "is_blocked") && !has(arr(me, "blocked"), id(u)) && !has(arr(u, "blocked"), id(me));
    }

    void points(JsonObject u, int n, String why) {
        if (n == 0) return;
        u.addProperty("points", i(u, "points") + n);
        if (n > 0) {
            table("ledger").add(obj("user_id", id(u), "points", n, "time", time(0)));
            notify(u, 2, null, "You earned " + n + " points for " + why, null);
        }
    }

    /** Adds a notification unless the recipient switched that kind off in privacy-notification-settings. */
    void notify(JsonObject to, int type, JsonObject from, String body, JsonObject info) {
        if (to == from) return;
        String setting = type == 3 ? "follow_anyone" : type == 4 ? "post" : type == 5 ? "discussion"
                : type == 8 || type == 11 ? "reply" : type >= 7 && type <= 12 ? "like" : type == 6 || type >= 13 && type <= 18 ? "reward" : null;
        JsonObject privacy = to.getAsJsonObject("privacy");
        if (setting != null && privacy != null && privacy.has(setting) && !b(privacy, setting)) return;
        insert("notifications", obj("user_id", id(to), "message_type_id", type, "title", TITLES[type], "body", body,
                "from", from == null ? null : id(from), "read", false, "additional_info", info));
    }

    /** Profile fields of ANRegisterRequest, as sent by registrations and user-profile. */
    void applyProfile(JsonObject u, JsonObject in) {
        for (String k : new String[]{"username", "nick_name", "email", "dial_code", "mobile", "gender", "dob", "income",
                "education_id", "nationality_id", "residence_id", "profile_image", "device_id", "device_type", "binding_type",
                "platform", "platform_user_id"})
            if (!blank(s(in, k)) && !"0".equals(s(in, k))) u.add(k, in.get(k));
        if (!blank(s(in, "mobile"))) u.addProperty("verified_mobile", verifiedMobiles.contains(mobileKey(u)));
        boolean complete = true;
        for (String k : new String[]{"email", "gender", "dob", "income", "education_id", "nationality_id", "residence_id", "profile_image"})
            complete &= !blank(s(u, k)) && !"0".equals(s(u, k));
        if (complete && !b(u, "profile_completed")) {
            u.addProperty("profile_completed", true);
            points(u, i(cfg(), "profile_complete_point"), "completing your profile");
        }
    }

    private void account() {
        on("POST version", c -> obj("available", i(c.in, "app_vesion_number") < i(cfg(), "latest_version_code")));
        on("GET registration-items", c -> obj("register_point", s(cfg(), "register_point"), "referee_point", s(cfg(), "referee_point"),
                "profile_complete_point", s(cfg(), "profile_complete_point"), "country", table("countries"), "education", table("education")));
        on("POST signup-with-mobile", c -> {
            JsonObject u = byMobile(c.in);
            if (u != null && !b(u, "is_migrated")) throw new Fail(CHANGE, "This mobile number is already registered. Please log in.", null);
            return sendOtp(c);
        });
        on("POST login", c -> {
            if (byMobile(c.in) == null) throw fail("This mobile number is not registered. Please sign up.");
            return sendOtp(c);
        });
        on("POST validate-guest-otp", c -> {
            String key = mobileKey(c.in), otp = otps.get(key);
            if (otp == null || !otp.equals(s(c.in, "otp"))) throw fail("The verification code is not correct");
            otps.remove(key);
            verifiedMobiles.add(key);
            c.msg = "Mobile number verified";
            JsonObject u = byMobile(c.in);
            if (u == null) return obj("dial_code", s(c.in, "dial_code"), "mobile", s(c.in, "mobile"), "verified_mobile", true);
            u.addProperty("verified_mobile", true);
            if (!b(u, "is_blocked") && !b(u, "is_migrated")) issueTokens(u);
            return user(u, u);
        });
        on("POST registrations", c -> {
            JsonObject in = c.in, u = byId("users", s(in, "user_id"));
            if (u != null && !b(u, "is_migrated")) u = null;
            if (blank(s(in, "username")) || blank(s(in, "nick_name")) || mobileKey(in) == null) throw fail("Please fill in your name and mobile number");
            JsonObject holder = byMobile(in), named = byName(s(in, "username"));
            if (u == null && holder != null && b(holder, "is_migrated")) u = holder;
            if (holder != null && holder != u) throw fail("This mobile number is already registered");
            if (named != null && named != u) throw fail("This username is already taken");
            for (JsonObject o : all("users"))
                if (o != u && !blank(s(in, "email")) && s(in, "email").equalsIgnoreCase(s(o, "email")))
                    throw new Fail(CHANGE, "This e-mail belongs to an existing account. Verify it to link your registration to that account.", obj("user_id", id(o)));
            boolean fresh = u == null;
            if (fresh) u = insert("users", obj("points", 0, "tire", 1, "referral_code", s(in, "username").toUpperCase(Locale.ENGLISH) + code(3)));
            u.addProperty("is_migrated", false);
            applyProfile(u, in);
            issueTokens(u);
            if (fresh) {
                points(u, i(cfg(), "register_point"), "registering");
                for (JsonObject r : all("users"))
                    if (r != u && !blank(s(in, "referred_by")) && s(in, "referred_by").equalsIgnoreCase(s(r, "referral_code")))
                        points(r, i(cfg(), "referee_point"), "inviting " + s(u, "nick_name"));
            }
            c.msg = "Your registration is complete";
            return user(u, u);
        });
        on("POST send-email-verification-link", c -> {
            JsonObject u = need("users", s(c.in, "user_id"));
            if (blank(s(c.in, "email")) || !s(c.in, "email").equalsIgnoreCase(s(u, "email"))) throw fail("This e-mail does not match the account");
            String token = UUID.randomUUID().toString();
            table("email_links").add(obj("token", token, "user_id", id(u), "request", c.in));
            c.msg = "A verification link was sent to " + s(u, "email");
            return null;
        });
        on("GET create-otp", c -> {
            String otp = String.valueOf(1000 + random.nextInt(9000));
            otps.put("user:" + id(c.me), otp);
            c.msg = "A verification code was sent to " + s(c.me, "dial_code") + s(c.me, "mobile");
            return obj("otp", otp);
        });
        on("POST verified-otp", c -> {
            String otp = otps.get("user:" + id(c.me));
            if (otp == null || !otp.equals(s(c.in, "otp"))) throw fail("The verification code is not correct");
            otps.remove("user:" + id(c.me));
            verifiedMobiles.add(mobileKey(c.me));
            c.me.addProperty("verified_mobile", true);
            c.msg = "Mobile number verified";
            return null;
        });
        on("GET user-profile", c -> user(c.me, c.me));
        on("POST user-profile", c -> {
            String name = s(c.in, "username");
            if (!blank(name) && !name.equals(s(c.me, "username"))) {
                if (b(c.me, "is_username_updated")) throw fail("The username can be changed only once");
                if (byName(name) != null) throw fail("This username is already taken");
                c.me.addProperty("is_username_updated", true);
            }
            JsonObject holder = byMobile(c.in);
            if (holder != null && holder != c.me) throw fail("This mobile number is already registered");
            applyProfile(c.me, c.in);
            c.msg = "Your profile was updated";
            return user(c.me, c.me);
        });
        on("POST username-check", c -> {
            JsonObject u = byName(s(c.in, "username"));
            boolean valid = !blank(s(c.in, "username")) && (u == null || u == c.me);
            if (!valid) c.msg = "This username is not available";
            return obj("valid", valid);
        });
        on("POST user-image-upload", c -> {
            byte[] img = part(c, "profile_image");
            if (img == null || img.length == 0) throw fail("No image was received");
            String path = "/media/uploads/" + id(c.me) + "-" + System.nanoTime() + ".jpg";
            uploads.put(path, img);
            applyProfile(c.me, obj("profile_image", base + path));
            c.msg = "Your picture was updated";
            return obj("profile_image", base + path);
        });
        on("GET logout", c -> {
            c.me.remove("api_token");
            c.me.remove("session_id");
            c.msg = "Logged out";
            return null;
        });
        on("POST update-deviceId", c -> {
            if (blank(s(c.in, "device_id"))) throw fail("Missing device id");
            for (String k : new String[]{"device_id", "device_type", "binding_type"}) c.me.add(k, c.in.get(k));
            return null;
        });
        on("GET privacy-notification-settings", c -> privacy(c.me));
        on("POST privacy-notification-settings", c -> {
            JsonObject p = new JsonObject();
            for (String k : new String[]{"like", "reply", "reward", "post", "discussion", "follow_anyone"}) p.addProperty(k, i(c.in, k) == 1);
            c.me.add("privacy", p);
            c.msg = "Settings saved";
            return privacy(c.me);
        });
        on("POST problem-report-create", c -> {
            if (blank(s(c.in, "title")) || blank(s(c.in, "description"))) throw fail("Please enter a title and a description");
            insert("problem_reports", obj("user_id", id(c.me), "title", s(c.in, "title"), "description", s(c.in, "description")));
            c.msg = "Thank you, your report was sent";
            return null;
        });
        on("GET getTier", c -> obj("tier", Math.max(1, i(c.me, "tire")), "is_higher_tier", i(c.me, "tire") >= 3));
        on("GET upgrade-point", c -> {
            JsonArray a = cfg().getAsJsonArray("upgrade_amount");
            int tier = Math.max(1, i(c.me, "tire"));
            return obj("upgrade_amount", tier <= a.size() ? a.get(tier - 1).getAsInt() : 0);
        });
        on("POST upgrade-product-id", c -> obj("product_id", s(cfg(), "upgrade_product_id")));
        on("POST upgrade", c -> {
            String order = s(c.in, "order_id");
            if (!s(cfg(), "upgrade_product_id").equals(s(c.in, "product_id")) || blank(s(c.in, "purchase_token")) || blank(order))
                throw fail("The purchase could not be verified");
            for (JsonObject o : all("upgrades")) if (order.equals(s(o, "order_id"))) throw fail("This purchase was already used");
            int tier = i(c.me, "tire");
            if (tier >= 3) throw fail("You already have the highest tier");
            insert("upgrades", obj("user_id", id(c.me), "order_id", order, "purchase_token", s(c.in, "purchase_token")));
            c.me.addProperty("tire", tier + 1);
            notify(c.me, 19, null, "Your membership was upgraded to tier " + (tier + 1), null);
            c.msg = "Your membership was upgraded";
            return obj("tier", tier + 1);
        });
    }

    JsonObject privacy(JsonObject u) {
        JsonObject p = new JsonObject(), saved = u.getAsJsonObject("privacy");
        for (String k : new String[]{"like", "reply", "reward", "post", "discussion", "follow_anyone"})
            p.addProperty(k, saved == null || !saved.has(k) || b(saved, k));
        return p;
    }

    Object sendOtp(Call c) {
        String key = mobileKey(c.in);
        if (key == null) throw fail("Please enter your mobile number");
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(key, otp);
        c.msg = "A verification code was sent to " + s(c.in, "dial_code") + s(c.in, "mobile");
        return obj("otp", otp);
    }

    /** The bytes of one multipart/form-data part. */
    static byte[] part(Call c, String name) {
        if (c.contentType == null || !c.contentType.contains("boundary=")) return null;
        String boundary = "--" + c.contentType.substring(c.contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String p : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\""))
                return p.substring(head + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length()).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private byte[] verifyEmail(String token) {
        for (JsonObject l : all("email_links"))
            if (token != null && token.equals(s(l, "token"))) {
                JsonObject u = need("users", s(l, "user_id"));
                table("email_links").remove(l);
                u.addProperty("is_migrated", false);
                applyProfile(u, l.getAsJsonObject("request"));
                return page("E-mail verified", "Your registration is linked to your account. Log in with " + s(u, "dial_code") + s(u, "mobile") + ".");
            }
        throw fail("This link is not valid");
    }

    // ---- follows, blocks, chat, social accounts

    private void social() {
        on("POST user-details", c -> user(need("users", s(c.in, "user_id")), c.me));
        on("POST user-following-create", c -> {
            JsonObject u = other(c, "user_id");
            if (!visible(u, c.me)) throw fail("You can't follow this user");
            if (has(arr(c.me, "following"), id(u))) throw fail("You already follow this user");
            arr(c.me, "following").add(id(u));
            notify(u, 3, c.me, s(c.me, "nick_name") + " started following you", obj("primary_id", id(c.me), "user_id", id(c.me)));
            c.msg = "You are now following " + s(u, "nick_name");
            return user(u, c.me);
        });
        on("POST user-unfollowing", c -> {
            JsonObject u = other(c, "user_id");
            if (!arr(c.me, "following").remove(new JsonPrimitive(id(u)))) throw fail("You don't follow this user");
            c.msg = "You unfollowed " + s(u, "nick_name");
            return user(u, c.me);
        });
        on("POST user-block", c -> {
            JsonObject u = other(c, "user_id");
            if (!has(arr(c.me, "blocked"), id(u))) arr(c.me, "blocked").add(id(u));
            arr(c.me, "following").remove(new JsonPrimitive(id(u)));
            arr(u, "following").remove(new JsonPrimitive(id(c.me)));
            c.msg = s(u, "nick_name") + " is blocked";
            return user(u, c.me);
        });
        on("POST user-unblocked", c -> {
            JsonObject u = other(c, "user_id");
            if (!arr(c.me, "blocked").remove(new JsonPrimitive(id(u)))) throw fail("This user is not blocked");
            c.msg = s(u, "nick_name") + " is unblocked";
            return user(u, c.me);
        });
        on("POST user-report", c -> {
            JsonObject u = other(c, "user_id");
            insert("user_reports", obj("user_id", id(u), "reported_by", id(c.me)));
            c.msg = "Thank you, your report was sent";
            return user(u, c.me);
        });
        on("POST blocked-user-lists", c -> obj("blocked_user", users(paged(c, where("users", u -> has(arr(c.me, "blocked"), id(u)))), c.me)));
        on("POST follower-lists", c -> obj("follower", users(paged(c, where("users", u -> has(arr(u, "following"), id(c.me)) && visible(u, c.me))), c.me)));
        on("POST following-lists", c -> obj("following", users(paged(c, where("users", u -> has(arr(c.me, "following"), id(u)) && visible(u, c.me))), c.me)));
        on("POST user-lists", c -> obj("users", users(paged(c, where("users", u -> u != c.me && visible(u, c.me))), c.me)));
        on("POST search-user", c -> {
            String q = term(c.in, "search");
            return obj("users", users(paged(c, where("users", u -> u != c.me && visible(u, c.me) && !b(u, "is_migrated")
                    && (contains(s(u, "username"), q) || contains(s(u, "nick_name"), q)))), c.me));
        });
        on("POST chat-list", c -> obj("chat", users(paged(c, where("users", u -> u != c.me && visible(u, c.me)
                && (has(arr(c.me, "following"), id(u)) || has(arr(u, "following"), id(c.me))))), c.me)));
        on("POST chat-first-message", c -> {
            JsonObject u = other(c, "following_user");
            if (!has(arr(c.me, "following"), id(u)) && !has(arr(u, "following"), id(c.me))) throw fail("You can message only people you follow or who follow you");
            for (JsonObject[] p : new JsonObject[][]{{c.me, u}, {u, c.me}}) if (!has(arr(p[0], "chatted"), id(p[1]))) arr(p[0], "chatted").add(id(p[1]));
            return null;
        });
        on("POST connect-with-social", c -> {
            String platform = s(c.in, "platform"), key = socialKey(platform), pid = s(c.in, "platform_user_id");
            if (key == null || blank(pid)) throw fail("Unknown social account");
            for (JsonObject u : all("users")) if (u != c.me && pid.equals(s(u, key))) throw fail("This account is linked to another user");
            if (!blank(s(c.me, key))) throw fail("Your " + platform + " account is already linked");
            c.me.addProperty(key, pid);
            int n = i(cfg(), "social_register_point");
            points(c.me, n, "linking " + platform);
            c.msg = "Your " + platform + " account is linked";
            return obj("social_register_point", String.valueOf(n));
        });
        on("POST login-with-social", c -> {
            String key = socialKey(s(c.in, "platform")), pid = s(c.in, "platform_user_id");
            for (JsonObject u : all("users"))
                if (key != null && !blank(pid) && pid.equals(s(u, key))) {
                    if (b(u, "is_blocked")) throw fail("Your account is blocked");
                    issueTokens(u);
                    return user(u, u);
                }
            throw fail("No account is linked to this " + s(c.in, "platform") + " account");
        });
    }

    static String socialKey(String platform) {
        return "facebook".equals(platform) ? "faceebook_id" : "twitter".equals(platform) ? "twitter_id" : "instagram".equals(platform) ? "instagram_id" : null;
    }

    // ---- posts and discussions (same shapes; kind picks the table and notification codes)

    List<JsonObject> tags(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement t : arr(o, "hashtags")) { JsonObject h = byId("hashtags", t.getAsString()); if (h != null) l.add(h); }
        return l;
    }

    List<JsonObject> comments(String kind, String target, String parent, JsonObject me) {
        return newestFirst(where("comments", c -> kind.equals(s(c, "kind")) && (target == null || target.equals(s(c, "target")))
                && Objects.equals(parent, s(c, "parent")) && visible(byId("users", s(c, "user_id")), me)));
    }

    JsonObject comment(JsonObject c, JsonObject me) {
        JsonObject u = byId("users", s(c, "user_id"));
        List<JsonObject> replies = comments(s(c, "kind"), null, id(c), me);
        boolean replied = false;
        for (JsonObject r : replies) replied |= id(me).equals(s(r, "user_id"));
        return obj("id", id(c), "user_id", id(u), "username", s(u, "username"), "nick_name", s(u, "nick_name"),
                "profile_image", s(u, "profile_image"), "is_admin_user", b(u, "is_admin_user"), "comment", s(c, "comment"),
                "time", s(c, "time"), "like_count", arr(c, "likes").size(), "is_liked", has(arr(c, "likes"), id(me)),
                "comment_count", replies.size(), "is_replied", replied);
    }

    List<JsonObject> commentViews(List<JsonObject> l, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : l) out.add(comment(c, me));
        return out;
    }

    /** ANPostData / ANDiscussionData of one post or discussion for me. */
    JsonObject item(String kind, JsonObject p, JsonObject me) {
        JsonObject o = p.deepCopy();
        for (String k : new String[]{"id", "likes", "hashtags", "time"}) o.remove(k);
        List<JsonObject> cs = where("comments", c -> kind.equals(s(c, "kind")) && id(p).equals(s(c, "target")));
        boolean commented = false;
        for (JsonObject c : cs) commented |= id(me).equals(s(c, "user_id"));
        o.add("hashtags", gson.toJsonTree(tags(p)));
        o.addProperty("like_count", arr(p, "likes").size());
        o.addProperty("is_liked", has(arr(p, "likes"), id(me)));
        o.addProperty("comment_count", cs.size());
        o.addProperty("is_commented", commented);
        o.addProperty(kind + "_id", id(p));
        if (kind.equals("post")) {
            o.addProperty("post_time", s(p, "time"));
            o.addProperty("is_pinned_to_top", b(p, "is_pinned_to_top"));
            for (String[] pl : new String[][]{{"facebook", "facebook_share_count", "is_fb_shared"}, {"twitter", "twitter_share_count", "is_twitter_shared"}}) {
                List<JsonObject> sh = where("shares", s -> "post".equals(s(s, "kind")) && id(p).equals(s(s, "target")) && pl[0].equals(s(s, "platform")));
                o.addProperty(pl[1], sh.size());
                o.addProperty(pl[2], sh.stream().anyMatch(s -> id(me).equals(s(s, "user_id"))));
            }
        } else {
            o.addProperty("discussion_time", s(p, "time"));
            o.addProperty("discussion_date", s(p, "time"));
        }
        return o;
    }

    List<JsonObject> items(String kind, List<JsonObject> l, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : l) out.add(item(kind, p, me));
        return out;
    }

    JsonObject ownComment(Call c, String kind, String key, boolean reply) {
        JsonObject cm = need("comments", s(c.in, key));
        if (!kind.equals(s(cm, "kind")) || reply == (s(cm, "parent") == null)) throw fail("This comment is not available");
        return cm;
    }

    private void content(String kind, String table, String key, String dataKey, int likeType, String... p) {
        on("POST " + p[0], c -> obj("comments", commentViews(paged(c, comments(kind, id(need(table, s(c.in, key))), null, c.me)), c.me)));
        on("POST " + p[1], c -> {
            JsonObject t = need(table, s(c.in, key));
            if (blank(s(c.in, "comment"))) throw fail("Please write a comment");
            c.msg = "Your comment was added";
            return comment(insert("comments", obj("kind", kind, "target", id(t), "user_id", id(c.me), "comment", s(c.in, "comment").trim(), "likes", new JsonArray())), c.me);
        });
        on("POST " + p[2], c -> obj(dataKey, item(kind, need(table, s(c.in, key)), c.me)));
        on("POST " + p[3], c -> obj("is_liked", toggle(need(table, s(c.in, key)), "likes", id(c.me))));
        on("POST " + p[4], c -> likers(c, need(table, s(c.in, "id"))));
        on("POST " + p[5], c -> likeComment(c, ownComment(c, kind, "comment_id", false), likeType, kind));
        on("POST " + p[6], c -> {
            JsonObject cm = ownComment(c, kind, "comment_id", false);
            return obj("comment", comment(cm, c.me), "sub_comment", commentViews(paged(c, comments(kind, null, id(cm), c.me)), c.me));
        });
        on("POST " + p[7], c -> {
            JsonObject cm = ownComment(c, kind, "comment_id", false);
            if (blank(s(c.in, "comment"))) throw fail("Please write a reply");
            JsonObject r = insert("comments", obj("kind", kind, "target", s(cm, "target"), "parent", id(cm), "user_id", id(c.me),
                    "comment", s(c.in, "comment").trim(), "likes", new JsonArray()));
            notify(byId("users", s(cm, "user_id")), likeType + 1, c.me, s(c.me, "nick_name") + " replied to your comment",
                    obj("primary_id", s(cm, "target"), "comment_id", id(cm), "reply_id", id(r), "user_id", id(c.me)));
            c.msg = "Your reply was added";
            return comment(r, c.me);
        });
        on("POST " + p[8], c -> likeComment(c, ownComment(c, kind, "sub_comment_id", true), likeType + 2, kind));
        on("POST " + p[9], c -> obj("comments", comment(ownComment(c, kind, "comment_id", false), c.me)));
        on("POST " + p[10], c -> deleteComment(c, ownComment(c, kind, "reply_id", true)));
        on("POST " + p[11], c -> deleteComment(c, ownComment(c, kind, "comment_id", false)));
        on("POST " + p[12], c -> likers(c, need("comments", s(c.in, "id"))));
    }

    Object likers(Call c, JsonObject liked) {
        return obj("user", users(paged(c, where("users", u -> has(arr(liked, "likes"), id(u)) && visible(u, c.me))), c.me));
    }

    Object likeComment(Call c, JsonObject cm, int type, String kind) {
        boolean liked = toggle(cm, "likes", id(c.me));
        if (liked) notify(byId("users", s(cm, "user_id")), type, c.me, s(c.me, "nick_name") + " liked your " + (s(cm, "parent") == null ? "comment" : "reply"),
                obj("primary_id", s(cm, "target"), "comment_id", s(cm, "parent") == null ? id(cm) : s(cm, "parent"), "reply_id", s(cm, "parent") == null ? null : id(cm), "user_id", id(c.me)));
        return obj("is_liked", liked);
    }

    Object deleteComment(Call c, JsonObject cm) {
        if (!id(c.me).equals(s(cm, "user_id"))) throw fail("You can delete only your own comments");
        for (JsonObject r : where("comments", r -> id(cm).equals(s(r, "parent")))) table("comments").remove(r);
        table("comments").remove(cm);
        c.msg = "Deleted";
        return null;
    }

    // ---- feed, ads, shares, notifications

    boolean matches(JsonObject p, String q) {
        String text = s(p, "title") + " " + s(p, "description");
        for (JsonObject t : tags(p)) text += " " + s(t, "name");
        return contains(text, q);
    }

    List<JsonObject> posts() {
        List<JsonObject> l = newestFirst(all("posts"));
        l.sort((a, b) -> Boolean.compare(b(b, "is_pinned_to_top"), b(a, "is_pinned_to_top")));
        return l;
    }

    private void feed() {
        on("POST posts", c -> {
            List<JsonObject> ads = new ArrayList<>();
            if (c.page() == 1) for (JsonObject a : all("advertisements")) ads.add(ad(a, c.me));
            return obj("post_data", items("post", paged(c, posts()), c.me), "advertisement_data", ads, "hashtags", table("hashtags"));
        });
        on("POST search-post", c -> obj("post_data", items("post", paged(c, where("posts", p -> matches(p, term(c.in, "search")))), c.me),
                "advertisement_data", new JsonArray(), "hashtags", table("hashtags")));
        on("POST discussions", c -> obj("discussion_data", items("discussion", paged(c, newestFirst(all("discussions"))), c.me), "hashtags", table("hashtags")));
        for (String platform : new String[]{"facebook", "twitter"})
            on("POST get-" + platform + "-posts", c -> {
                String post = id(need("posts", s(c.in, "post_id")));
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject sh : paged(c, newestFirst(where("shares", s -> "post".equals(s(s, "kind")) && post.equals(s(s, "target")) && platform.equals(s(s, "platform"))
                        && visible(byId("users", s(s, "user_id")), c.me))))) {
                    JsonObject u = byId("users", s(sh, "user_id"));
                    out.add(obj("id", id(u), "username", s(u, "username"), "nick_name", s(u, "nick_name"), "profile_image", s(u, "profile_image"),
                            "share_content", s(sh, "content"), "time", s(sh, "time"), "tire", Math.max(1, i(u, "tire"))));
                }
                return obj("posts", out);
            });
        on("POST post-share", c -> {
            JsonObject post = need("posts", s(c.in, "post_id"));
            String platform = s(c.in, "platform");
            if (!"facebook".equals(platform) && !"twitter".equals(platform)) throw fail("Unknown platform");
            boolean first = where("shares", s -> "post".equals(s(s, "kind")) && id(post).equals(s(s, "target")) && platform.equals(s(s, "platform")) && id(c.me).equals(s(s, "user_id"))).isEmpty();
            insert("shares", obj("kind", "post", "target", id(post), "user_id", id(c.me), "platform", platform, "content", s(c.in, "content")));
            int n = first ? i(cfg(), "post_share_points") : 0;
            points(c.me, n, "sharing a post on " + platform);
            c.msg = n > 0 ? "Shared on " + platform + ": you earned " + n + " points" : "Shared on " + platform;
            return null;
        });
        on("POST view-ads", c -> {
            JsonObject a = need("advertisements", s(c.in, "advertisement_id"));
            if (has(arr(a, "viewers"), id(c.me))) throw fail("You already collected the points of this advertisement");
            arr(a, "viewers").add(id(c.me));
            points(c.me, i(a, "advertisement_point"), "viewing an advertisement");
            c.msg = "You earned " + i(a, "advertisement_point") + " points";
            return null;
        });
        on("POST notifications", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : paged(c, newestFirst(where("notifications", n -> id(c.me).equals(s(n, "user_id")))))) {
                n.addProperty("read", true);
                JsonObject from = byId("users", s(n, "from"));
                out.add(obj("title", s(n, "title"), "body", s(n, "body"), "message_type_id", i(n, "message_type_id"),
                        "profile_image", from == null ? null : s(from, "profile_image"), "user_id", s(n, "from"),
                        "additional_info", n.get("additional_info"), "time", s(n, "time")));
            }
            return obj("notification_lists", out);
        });
        on("POST notification-count", c -> obj("notification_count",
                where("notifications", n -> id(c.me).equals(s(n, "user_id")) && !b(n, "read")).size()));
    }

    JsonObject ad(JsonObject a, JsonObject me) {
        JsonObject o = a.deepCopy();
        o.remove("viewers");
        o.remove("id");
        o.addProperty("advertisement_id", id(a));
        o.addProperty("is_point_available", !has(arr(a, "viewers"), id(me)));
        return o;
    }

    // ---- rewards

    boolean expired(JsonObject r) { return time(0).compareTo(s(r, "end_date")) > 0; }

    int sold(JsonObject r) {
        int n = 0;
        for (JsonObject ur : where("user_rewards", ur -> id(r).equals(s(ur, "reward_id"))))
            n += Math.max(1, arr(ur, "tickets").size());
        return n;
    }

    boolean available(JsonObject r, int count) {
        return !expired(r) && (i(r, "stock") == 0 || sold(r) + count <= i(r, "stock"));
    }

    List<JsonObject> mine(JsonObject me, String rewardId) {
        return newestFirst(where("user_rewards", ur -> id(me).equals(s(ur, "user_id")) && (rewardId == null || rewardId.equals(s(ur, "reward_id")))));
    }

    boolean valid(JsonObject ur) { return "valid".equals(s(ur, "status")) && !expired(byId("rewards", s(ur, "reward_id"))); }

    /** ANRewardsData of r for me; with ur, the state of that purchase. */
    JsonObject reward(JsonObject r, JsonObject me, JsonObject ur) {
        JsonObject o = r.deepCopy();
        for (String k : new String[]{"merchant_pin", "stock", "hashtags", "category_id"}) o.remove(k);
        List<JsonObject> rv = where("reviews", v -> id(r).equals(s(v, "reward_id")));
        double sum = 0;
        for (JsonObject v : rv) sum += Double.parseDouble(s(v, "rating"));
        o.addProperty("rating", String.format(Locale.ENGLISH, "%.1f", rv.isEmpty() ? 0 : sum / rv.size()));
        o.addProperty("total_rating", rv.size());
        o.add("hashtags", gson.toJsonTree(tags(r)));
        o.addProperty("bookmarked", has(arr(me, "bookmarks"), id(r)));
        o.addProperty("reward_type_name", s(cfg().getAsJsonObject("reward_types"), s(r, "reward_type_id")));
        o.addProperty("coupon_display_method", s(cfg().getAsJsonObject("display_methods"), s(r, "coupon_display_method_id")));
        o.addProperty("collect_method", s(cfg().getAsJsonObject("collect_methods"), s(r, "collect_method_id")));
        o.addProperty("status", 0);
        if (ur != null) {
            o.addProperty("user_reward_id", id(ur));
            o.addProperty("coupon_code", s(ur, "coupon_code"));
            o.addProperty("purchase_date", s(ur, "time"));
            o.addProperty("status", valid(ur) ? 17 : 18);
        }
        return o;
    }

    List<JsonObject> rewardViews(List<JsonObject> l, JsonObject me, boolean owned) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : l) out.add(owned ? reward(byId("rewards", s(x, "reward_id")), me, x) : reward(x, me, null));
        return out;
    }

    List<JsonObject> tickets(List<JsonObject> urs) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject ur : urs) for (JsonElement t : arr(ur, "tickets")) l.add(obj("ticket", t.getAsString()));
        return l;
    }

    JsonObject pointsInfo() {
        return obj("fb_share_points", s(cfg(), "fb_share_points"), "twitter_share_points", s(cfg(), "twitter_share_points"), "review_points", s(cfg(), "review_points"));
    }

    String purchaseProblem(JsonObject me, JsonObject r, int count) {
        JsonArray tiers = arr(r, "reward_tier");
        if (!available(r, count)) return "This reward is no longer available";
        if (i(me, "tire") < 3 && !has(tiers, String.valueOf(Math.max(1, i(me, "tire")))) && !has(tiers, "1")) return "Upgrade your membership to get this reward";
        int limit = i(r, "purchase_limit"), owned = 0;
        for (JsonObject ur : mine(me, id(r))) owned += Math.max(1, arr(ur, "tickets").size());
        if (limit > 0 && owned + count > limit) return "You reached the purchase limit of this reward";
        return null;
    }

    /** Gives me count of reward r (one coupon, or count tickets). */
    JsonObject grant(JsonObject me, JsonObject r, int count, int points, String orderRef) {
        JsonArray tickets = new JsonArray();
        if (i(r, "reward_type_id") == 3) for (int k = 0; k < count; k++) tickets.add(base + "/ticket/T" + id(r) + "-" + code(8));
        JsonObject ur = insert("user_rewards", obj("user_id", id(me), "reward_id", id(r), "coupon_code", i(r, "reward_type_id") == 3 ? null : code(8),
                "tickets", tickets, "points_used", points, "status", "valid", "order_ref", orderRef));
        notify(me, tickets.size() > 0 ? 14 : 13, null, "You got " + s(r, "name"), obj("primary_id", id(r), "user_reward_id", id(ur)));
        return ur;
    }

    JsonObject order(String ref) {
        for (JsonObject o : all("orders")) if (ref != null && ref.equals(s(o, "order_ref"))) return o;
        throw fail("Unknown order");
    }

    private byte[] payPage(String ref) {
        JsonObject o = order(ref), r = byId("rewards", s(o, "reward_id"));
        String cb = base + "/reward-purchase-callback";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"1;url=" + cb + "\"><title>Payment</title></head><body><h1>"
                + s(r, "name") + "</h1><p>" + i(o, "amount") + " AED for " + i(o, "count") + " ticket(s). Order " + ref
                + (b(o, "paid") ? " is paid" : " is not paid: this stand-in takes no payment") + ".</p><a id=\"done\" href=\"" + cb + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] ticketPage(String code) {
        for (JsonObject ur : all("user_rewards"))
            if (has(arr(ur, "tickets"), base + "/ticket/" + code))
                return page(s(byId("rewards", s(ur, "reward_id")), "name"), "Ticket " + code + " for " + s(byId("users", s(ur, "user_id")), "nick_name"));
        throw fail("Unknown ticket");
    }

    private void rewards() {
        on("POST reward-categories", c -> obj("categories", table("reward_categories")));
        on("POST getRewards", c -> {
            int type = i(c.in, "reward_type"), cat = i(c.in, "category_id");
            List<JsonObject> l = newestFirst(where("rewards", r -> !expired(r) && (type == 0 || type == i(r, "reward_type_id")) && (cat == 0 || cat == i(r, "category_id"))));
            Set<JsonObject> tags = new LinkedHashSet<>();
            for (JsonObject r : l) tags.addAll(tags(r));
            return obj("rewards", rewardViews(paged(c, l), c.me, false), "hashtags", tags);
        });
        on("POST reward-details", c -> {
            JsonObject r = need("rewards", s(c.in, "id")), ur = null;
            if (!blank(s(c.in, "user_reward_id"))) {
                ur = byId("user_rewards", s(c.in, "user_reward_id"));
                if (ur == null || !id(c.me).equals(s(ur, "user_id")) || !id(r).equals(s(ur, "reward_id")))
                    throw new Fail(CHANGE, "This reward is no longer available", null);
            } else if (expired(r)) throw new Fail(CHANGE, "This reward is no longer available", null);
            JsonObject my = null;
            List<JsonObject> rv = new ArrayList<>();
            for (JsonObject v : newestFirst(where("reviews", v -> id(r).equals(s(v, "reward_id"))))) {
                if (id(c.me).equals(s(v, "user_id"))) my = review(v, c.me);
                else rv.add(review(v, c.me));
            }
            List<JsonObject> held = ur != null ? Collections.singletonList(ur) : where("user_rewards", u -> id(c.me).equals(s(u, "user_id")) && id(r).equals(s(u, "reward_id")) && valid(u));
            return obj("rewardDetails", reward(r, c.me, ur), "myReview", my, "reviews", rv, "points", pointsInfo(), "ticket", tickets(held));
        });
        on("POST valid-purchase", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            String problem = purchaseProblem(c.me, r, Math.max(1, i(c.in, "reward_count")));
            if (problem != null) c.msg = problem;
            return obj("valid_purchase", problem == null);
        });
        on("POST reward-purchase", c -> {
            JsonObject r = need("rewards", s(c.in, "id"));
            int count = i(r, "reward_type_id") == 3 ? Math.max(1, i(c.in, "ticket_count")) : 1, cost = i(r, "required_points") * count;
            String problem = purchaseProblem(c.me, r, count);
            if (problem != null) throw fail(problem);
            if (i(r, "purchase_by") == 2) throw fail("This reward can be bought only by card");
            if (i(c.me, "points") < cost) throw fail("You don't have enough points");
            points(c.me, -cost, null);
            JsonObject ur = grant(c.me, r, count, cost, null);
            c.msg = "Enjoy your reward";
            return obj("coupon", s(ur, "coupon_code"), "user_points", i(c.me, "points"), "tickets", tickets(Collections.singletonList(ur)));
        });
        on("POST get-reward-purchase-url", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            int count = Math.max(1, i(c.in, "reward_count"));
            String problem = purchaseProblem(c.me, r, count);
            if (problem != null) throw fail(problem);
            if (i(r, "purchase_by") == 1) throw fail("This reward can be bought only with points");
            String ref = "ORD" + code(10);
            insert("orders", obj("order_ref", ref, "user_id", id(c.me), "reward_id", id(r), "count", count, "amount", i(r, "price") * count, "paid", false));
            return obj("url", base + "/pay?orderRef=" + ref, "orderRef", ref);
        });
        on("POST reward-purchase-status", c -> {
            JsonObject o = order(s(c.in, "orderRef"));
            if (!id(c.me).equals(s(o, "user_id"))) throw fail("Unknown order");
            if (!b(o, "paid")) throw fail("The payment was not completed");
            if (blank(s(o, "user_reward_id")))
                o.addProperty("user_reward_id", id(grant(c.me, byId("rewards", s(o, "reward_id")), i(o, "count"), 0, s(o, "order_ref"))));
            c.msg = "Payment complete";
            return obj("tickets", tickets(Collections.singletonList(byId("user_rewards", s(o, "user_reward_id")))), "user_points", i(c.me, "points"));
        });
        on("POST valid-rewards", c -> obj("valid_rewards", rewardViews(paged(c, newestFirst(where("user_rewards", ur -> id(c.me).equals(s(ur, "user_id")) && valid(ur)))), c.me, true)));
        on("POST used-rewards", c -> {
            List<JsonObject> used = newestFirst(where("user_rewards", ur -> id(c.me).equals(s(ur, "user_id")) && !valid(ur)));
            int total = 0;
            for (JsonObject ur : used) total += i(ur, "points_used");
            return obj("used_rewards", rewardViews(paged(c, used), c.me, true), "total_used_point", String.valueOf(total));
        });
        on("POST reward-climes", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            List<JsonObject> held = mine(c.me, id(r));
            held.removeIf(ur -> !valid(ur));
            if (held.isEmpty()) throw fail("You have no valid " + s(r, "name"));
            if (!s(r, "merchant_pin").equals(s(c.in, "merchant_pin"))) throw fail("The merchant PIN is not correct");
            JsonObject ur = held.get(held.size() - 1);
            ur.addProperty("status", "used");
            ur.addProperty("used_time", time(0));
            notify(c.me, 16, null, "You used " + s(r, "name"), obj("primary_id", id(r), "user_reward_id", id(ur)));
            c.msg = "Enjoy your reward";
            return null;
        });
        on("POST gift-reward", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id")), to = other(c, "send_to_user_id");
            if (b(to, "is_admin_user") || !visible(to, c.me)) throw fail("You can't send a gift to this user");
            JsonObject ur = null;
            for (JsonObject u : mine(c.me, id(r)))
                if (valid(u) && (blank(s(c.in, "user_reward_id")) || id(u).equals(s(c.in, "user_reward_id")))) ur = u;
            if (ur == null) throw fail("You have no valid " + s(r, "name") + " to give");
            ur.addProperty("user_id", id(to));
            ur.addProperty("gifted_by", id(c.me));
            notify(to, 15, c.me, s(c.me, "nick_name") + " sent you " + s(r, "name"), obj("primary_id", id(r), "user_reward_id", id(ur), "user_id", id(c.me)));
            c.msg = s(r, "name") + " was sent to " + s(to, "nick_name");
            return null;
        });
        on("POST reward-bookmark", c -> obj("bookmarked", toggle(c.me, "bookmarks", id(need("rewards", s(c.in, "reward_id"))))));
        on("POST get-bookmarked-rewards", c -> {
            String q = term(c.in, "search");
            return obj("bookmarked_rewards", rewardViews(paged(c, where("rewards", r -> has(arr(c.me, "bookmarks"), id(r)) && contains(s(r, "name"), q))), c.me, false));
        });
        on("POST reward-reviews", c -> {
            JsonObject r = need("rewards", s(c.in, "id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : paged(c, newestFirst(where("reviews", v -> id(r).equals(s(v, "reward_id")))))) out.add(review(v, c.me));
            return obj("reviews", out);
        });
        on("POST post-reward-review", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            double rating;
            try { rating = Double.parseDouble(String.valueOf(s(c.in, "rating"))); } catch (NumberFormatException e) { rating = 0; }
            if (rating < 0.5 || rating > 5) throw fail("Please choose a rating");
            if (mine(c.me, id(r)).isEmpty()) throw fail("You can rate only rewards you got");
            List<JsonObject> old = where("reviews", v -> id(r).equals(s(v, "reward_id")) && id(c.me).equals(s(v, "user_id")));
            if (old.isEmpty()) points(c.me, i(cfg(), "review_points"), "reviewing " + s(r, "name"));
            else table("reviews").remove(old.get(0));
            insert("reviews", obj("reward_id", id(r), "user_id", id(c.me), "rating", rating, "comment", s(c.in, "comment")));
            c.msg = "Thank you for your review";
            return null;
        });
        on("POST reward-shares", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            String platform = s(c.in, "platform");
            if (!"facebook".equals(platform) && !"twitter".equals(platform)) throw fail("Unknown platform");
            boolean first = where("shares", s -> "reward".equals(s(s, "kind")) && id(r).equals(s(s, "target")) && platform.equals(s(s, "platform")) && id(c.me).equals(s(s, "user_id"))).isEmpty();
            int n = first ? i(cfg(), platform.equals("facebook") ? "fb_share_points" : "twitter_share_points") : 0;
            if (first) insert("shares", obj("kind", "reward", "target", id(r), "user_id", id(c.me), "platform", platform));
            points(c.me, n, "sharing " + s(r, "name"));
            c.msg = first ? "You earned " + n + " points" : "You already shared this reward";
            return obj("point", String.valueOf(n), "user_total_point", i(c.me, "points"), "is_shared", true);
        });
        on("POST rewardPurchaseDetails", c -> {
            JsonObject r = need("rewards", s(c.in, "reward_id"));
            List<JsonObject> held = mine(c.me, id(r));
            return obj("reward", reward(r, c.me, held.isEmpty() ? null : held.get(0)), "points", pointsInfo(), "ticket", tickets(held));
        });
        on("GET reward-count-with-points", c -> obj("reward_count", where("rewards", r -> available(r, 1)).size(), "user_points", i(c.me, "points")));
    }

    JsonObject review(JsonObject v, JsonObject me) {
        return obj("user", user(byId("users", s(v, "user_id")), me), "comment", s(v, "comment"), "rating", Math.round(Double.parseDouble(s(v, "rating"))));
    }

    // ---- shop and leaderboard

    private void shopAndRank() {
        on("POST product_categories", c -> obj("categories", table("product_categories")));
        on("POST products", c -> obj("products", paged(c, where("products", p -> blank(s(c.in, "category_id")) || s(c.in, "category_id").equals(s(p, "category"))))));
        on("POST get_product_detail", c -> obj("product_detail", need("products", s(c.in, "product_id"))));
        on("POST product_purchase", c -> {
            JsonObject p = need("products", s(c.in, "product_id"));
            int n = i(c.in, "quantity");
            if (blank(s(c.in, "name")) || blank(s(c.in, "mobile"))) throw fail("Please enter your name and mobile number");
            if (n < 1 || n > i(p, "remaining_quantity")) throw fail("Only " + i(p, "remaining_quantity") + " left");
            p.addProperty("remaining_quantity", i(p, "remaining_quantity") - n);
            JsonObject req = c.in.deepCopy();
            req.addProperty("user_id", id(c.me));
            insert("product_requests", req);
            c.msg = "Your request was sent to " + s(p, "merchant_name");
            return null;
        });
        on("POST leaderboard-report", c -> board(c, false));
        on("POST employer-leaderboard-report", c -> board(c, true));
        on("GET my-point-details", c -> {
            JsonObject mine = null;
            for (JsonObject e : ranking("all_time", false)) if (id(c.me).equals(s(e, "id"))) mine = e;
            return obj("my_points", obj("id", id(c.me), "points", i(c.me, "points"), "higher_tier", i(c.me, "tire") >= 3,
                    "nick_name", s(c.me, "nick_name"), "username", s(c.me, "username"), "tire", Math.max(1, i(c.me, "tire")),
                    "is_admin_user", b(c.me, "is_admin_user"), "rank", mine == null ? 0 : i(mine, "rank"),
                    "profile_image", s(c.me, "profile_image"), "referral_code", s(c.me, "referral_code"), "referrer_points", i(cfg(), "referee_point")));
        });
    }

    /** Leaderboard entries: weekly and monthly by points earned in the last 7 / 30 days, all_time by balance. */
    List<JsonObject> ranking(String type, boolean employers) {
        String since = "weekly".equals(type) ? time(-7 * 86400000L) : "monthly".equals(type) ? time(-30 * 86400000L) : null;
        Map<JsonObject, Integer> score = new HashMap<>();
        for (JsonObject u : where("users", u -> !b(u, "is_admin_user") && !b(u, "is_blocked") && !b(u, "is_migrated") && (!employers || b(u, "is_employer")))) {
            int n = since == null ? i(u, "points") : 0;
            if (since != null) for (JsonObject l : all("ledger")) if (id(u).equals(s(l, "user_id")) && since.compareTo(s(l, "time")) <= 0) n += i(l, "points");
            score.put(u, n);
        }
        List<JsonObject> us = new ArrayList<>(score.keySet());
        us.sort((a, b) -> score.get(b) - score.get(a) != 0 ? score.get(b) - score.get(a) : i(a, "id") - i(b, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : us)
            out.add(obj("id", id(u), "username", s(u, "username"), "nick_name", s(u, "nick_name"), "profile_image", s(u, "profile_image"),
                    "points", String.valueOf(score.get(u)), "rank", out.size() + 1, "tire", Math.max(1, i(u, "tire")),
                    "higher_tier", i(u, "tire") >= 3, "is_admin_user", false));
        return out;
    }

    Object board(Call c, boolean employers) {
        List<JsonObject> all = ranking(s(c.in, "type"), employers), page = paged(c, all);
        JsonObject mine = null;
        for (JsonObject e : all) if (id(c.me).equals(s(e, "id"))) mine = e;
        return obj("user_leaderboard", page, "my_leaderboard", mine, "last_rank", page.isEmpty() ? i(c.in, "last_rank") : i(page.get(page.size() - 1), "rank"));
    }
}
