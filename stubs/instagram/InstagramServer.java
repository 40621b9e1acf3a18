// Stands in for Instagram's sign-in server: OAuth authorize, access_token and the user profile (me).
package instagram;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One registered app (client id, secret) and one signed-in user who approves every sign-in:
 * GET /oauth/authorize redirects to redirect_uri?code=..; POST /oauth/access_token trades that
 * code (once) for a token; GET /me?fields=id,username&access_token=.. returns the user.
 */
public class InstagramServer {

    private final Gson gson = new Gson();
    private final String clientId;
    private final String clientSecret;
    private final String userId;
    private final String username;
    private final Map<String, String> codes = new HashMap<>();   // code -> redirect_uri
    private final Map<String, String> tokens = new HashMap<>();  // access token -> user id
    private HttpServer http;

    public InstagramServer(String clientId, String clientSecret, String userId, String username) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userId = userId;
        this.username = username;
    }

    /** Binds 127.0.0.1 on a free port and returns "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/oauth/authorize", this::authorize);
        http.createContext("/oauth/access_token", this::accessToken);
        http.createContext("/me", this::me);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        // Accepts any redirect_uri; Instagram only redirects to URIs registered for the app.
        if (!clientId.equals(q.get("client_id")) || redirect == null || !"code".equals(q.get("response_type"))) {
            oauthError(ex, "Invalid client_id, redirect_uri or response_type");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        // Codes never expire here; Instagram's expire after an hour.
        codes.put(code, redirect);
        ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "#_");
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private synchronized void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> f = params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String code = f.get("code");
        if (!"POST".equals(ex.getRequestMethod()) || !clientId.equals(f.get("client_id"))
                || !clientSecret.equals(f.get("client_secret"))
                || !"authorization_code".equals(f.get("grant_type"))
                || code == null || !codes.containsKey(code) || !codes.get(code).equals(f.get("redirect_uri"))) {
            oauthError(ex, "Invalid client, grant or authorization code");
            return;
        }
        codes.remove(code);
        String token = UUID.randomUUID().toString();
        // Tokens never expire here, unlike Instagram's short-lived tokens, which last an hour.
        tokens.put(token, userId);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", token);
        reply.put("user_id", Long.valueOf(userId));
        send(ex, 200, reply);
    }

    private synchronized void me(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (!tokens.containsKey(q.get("access_token"))) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("message", "Invalid OAuth access token.");
            error.put("type", "OAuthException");
            error.put("code", 190);
            send(ex, 400, Collections.singletonMap("error", error));
            return;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", userId);
        String fields = q.containsKey("fields") ? q.get("fields") : "id";
        // Serves only username besides id; Instagram's me endpoint also answers fields such as
        // account_type and media_count.
        for (String field : fields.split(",")) {
            if (field.equals("username")) user.put("username", username);
        }
        send(ex, 200, user);
    }

    private void oauthError(HttpExchange ex, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error_type", "OAuthException");
        error.put("code", 400);
        error.put("error_message", message);
        send(ex, 400, error);
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs until killed: java instagram.InstagramServer CLIENT_ID SECRET USER_ID USERNAME */
    public static void main(String[] args) throws IOException {
        InstagramServer server = new InstagramServer(args[0], args[1], args[2], args[3]);
        System.out.println(server.start());
    }
}
