/*
 * StudioStub: a small working replacement of the studio's server, for tests and local runs.
 * It binds 127.0.0.1 only, speaks JSON alone (no app classes) and keeps its state in memory,
 * seeded from stubs/seed.json. Start it in-process with StudioStub.start(0) and point the app's
 * server-address setting at baseUrl(), or run it on its own: java stub.StudioStub [port] [seed].
 * Not rebuilt, each with a plain stand-in: the SMS gateway (sentCode(account) returns the code it
 * would have sent), the push service (the relay's pushes() records what it is asked to push) and
 * the payment service (online payment always answers unpaid).
 * Beside API_command's paths it serves the ones its missing callers need: POST api/login,
 * POST api/booking, DELETE api/booking-order/{id} and GET api/company/{id}/theme.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StudioStub {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One endpoint: returns the reply body (null for {}), or throws Fail for an ApiError. */
    interface Handler {
        Object handle(Req r);
    }

    /** A 4xx answer with the ApiError body {code, message}. */
    static class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static class Route {
        String method;
        String[] parts;
        Handler handler;
    }

    final Seed data;
    final Random random = new Random();
    /** SMS gateway stand-in: the last code made per account. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Push relay stand-in: each push request's JSON body, in order. */
    final List<JsonObject> pushes = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    StudioStub(Seed data) {
        this.data = data;
    }

    public static StudioStub start(int port) throws IOException {
        return start(port, null);
    }

    /** Binds 127.0.0.1:port (0 = a free port), seeded from seedFile or stubs/seed.json. */
    public static StudioStub start(int port, String seedFile) throws IOException {
        Path path = Paths.get(seedFile != null ? seedFile : "stubs/seed.json");
        Seed seed;
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        seed.init();
        StudioStub stub = new StudioStub(seed);
        Courses.routes(stub);
        Members.routes(stub);
        Cards.routes(stub);
        Studio.routes(stub);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The one dispatcher thread serves requests in turn, so the state needs no locks.
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StudioStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("StudioStub at " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code the SMS gateway would have sent to this account, or null. */
    public String sentCode(String account) {
        return codes.get(account);
    }

    /** What the push relay was asked to push, oldest first. */
    public List<JsonObject> pushes() {
        return pushes;
    }

    /** The visits recorded at the gates, oldest first: "memberId card-or-booking open|left minutes-or-classes-used". */
    public List<String> visits() {
        List<String> list = new ArrayList<>();
        for (Seed.Visit v : data.visits) {
            list.add(v.memberId + " " + (v.bookingId != null ? v.bookingId : v.passcardId) + " " + (v.exitAt == null ? "open" : "left") + " " + v.used);
        }
        return list;
    }

    /** A pass card's balance (minutes, classes), as the front desk would set it. */
    public int balance(String passcardId) {
        return data.passcard(passcardId).balance;
    }

    public void setBalance(String passcardId, int balance) {
        data.passcard(passcardId).balance = balance;
    }

    /** Sets one of the brand's base settings, such as usePasscardQRPassive. */
    public void setSetting(String name, boolean value) {
        data.baseSettings.addProperty(name, value);
    }

    /** The passive entry QR tokens issued: token to "memberId/passcardId". */
    public Map<String, String> passiveTokens() {
        return data.passiveTokens;
    }

    /** The status of a booking or order: "1" booked, "2" checked in, "3" cancelled. */
    public String bookingStatus(String id) {
        return data.booking(id).status;
    }

    /** Sets the theme id the brand's theme settings serve (it picks the Home tab's layout). */
    public void setThemeId(int themeId) {
        data.theme.addProperty("themeId", themeId);
    }

    /** Registers path such as "api/course/{id}"; a {name} part matches one path segment. */
    void on(String method, String path, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.parts = path.replaceAll("^/+|/+$", "").split("/");
        route.handler = handler;
        routes.add(route);
    }

    String newToken(String memberId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, memberId);
        return token;
    }

    /** Ends the session of this token (logout). */
    void dropToken(String token) {
        tokens.remove(token.startsWith("Bearer ") ? token.substring(7) : token);
    }

    /** The member that owns this token; 401 when it is unknown. */
    Seed.Member memberOf(String token) {
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        String id = token == null ? null : tokens.get(token);
        if (id == null) {
            throw new Fail(401, -10001, "token invalid");
        }
        return data.member(id);
    }

    /** A JSON object from key, value pairs, in their order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Req req = new Req(ex);
            Handler handler = match(ex.getRequestMethod(), req);
            if (handler == null) {
                throw new Fail(404, -404, "no such path: " + ex.getRequestURI().getPath());
            }
            Object reply = handler.handle(req);
            body = reply == null ? "{}" : reply instanceof JsonElement ? reply.toString() : GSON.toJson(reply);
        } catch (Fail f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            body = error.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"code\":-500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Handler match(String method, Req req) {
        String[] parts = req.path.replaceAll("^/+|/+$", "").split("/");
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                String p = route.parts[i];
                if (p.startsWith("{")) {
                    vars.put(p.substring(1, p.length() - 1), decode(parts[i]));
                } else {
                    same = p.equals(parts[i]);
                }
            }
            if (same) {
                req.vars.putAll(vars);
                return route.handler;
            }
        }
        return null;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One request: path variables, query and form fields, JSON body and headers. */
    static class Req {
        final String path;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final JsonObject body;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getRawPath();
            addParams(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("form-urlencoded")) {
                addParams(text);
                text = "";
            }
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        private void addParams(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** A path variable, query or form field, JSON body field or header, in that order. */
        String s(String name) {
            if (vars.containsKey(name)) {
                return vars.get(name);
            }
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A required value: 400 when it is missing. */
        String need(String name) {
            String v = s(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(400, -400, name + " is required");
            }
            return v;
        }

        int i(String name, int fallback) {
            String v = s(name);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }
    }
}
