// Stands in for the app's REST backend (the API under /api/, its web pages, its uploaded files):
// an in-memory server on 127.0.0.1, JDK HttpServer + Gson.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Every answer to /api/... is HTTP 200 with the envelope {code, message, content}; code 200 is
 * success, 401 a missing or unknown token, 400 a refused request. An endpoint is one call of
 * {@link #route}: its handler reads the request's parameters (query, form, JSON object or
 * multipart fields, all in one place) and returns the content, or throws {@link Fail}.
 * Start: {@code new BackendServer(0).start()} returns the port; or {@code java backend.BackendServer [port]}.
 */
public class BackendServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal: the envelope carries this code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        public Fail(String message) {
            this(400, message);
        }
    }

    /** An uploaded file. */
    public static class Upload {
        public final String name, type;
        public final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String path, boolean open, Handler handler) {
            this.parts = path.split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final Store db = new Store();
    /** token -> userId */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The SMS gateway's stand-in: every text "sent", newest last, as "mobile: text". */
    public final List<String> sms = new ArrayList<>();
    final Map<String, Upload> files = new ConcurrentHashMap<>();
    private final Map<String, List<Route>> routes = new HashMap<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        new AccountApi(this);
        new UploadApi(this);
        new CalendarApi(this);
        new TeacherApi(this);
        new HomeApi(this);
        new VenueApi(this);
        new VersionApi(this);
        new ClassApi(this);
        new DeviceApi(this);
        new AppointmentApi(this);
        new LiveApi(this);
        new DataApi(this);
        new StudentApi(this);
        new CoursePlanApi(this);
        new ReportApi(this);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an endpoint; path is relative to /api/ and may hold {name} parts. open: no token needed. */
    public void route(String method, String path, boolean open, Handler handler) {
        routes.computeIfAbsent(method, k -> new ArrayList<>()).add(new Route(path, open, handler));
    }

    public void route(String method, String path, Handler handler) {
        route(method, path, false, handler);
    }

    /** Signs the user in: a new token, sent back in the response header "token". */
    public String signIn(Req r, JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("userId").getAsString());
        r.token = token;
        r.outHeaders.put("token", token);
        return token;
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("backend on http://127.0.0.1:" + port + "/  (app: -Dserver.url=http://127.0.0.1:" + port + "/)");
    }

    /** One request: its parameters, files, path values, signed-in user and base URL. */
    public class Req {
        public final String method, path;
        public final JsonObject params = new JsonObject();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        public JsonElement body = JsonNull.INSTANCE;
        public JsonObject user;
        public String token, baseUrl;
        final Map<String, String> outHeaders = new HashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A parameter as text, null when absent or null. */
        public String str(String name) {
            String v = vars.get(name);
            if (v != null) return v;
            JsonElement e = params.get(name);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A parameter that must be present and not empty. */
        public String need(String name) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数 " + name);
            return v;
        }

        public int num(String name, int def) {
            String v = str(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail("参数 " + name + " 不是数字");
            }
        }

        /** The signed-in user's id. */
        public String userId() {
            return user.get("userId").getAsString();
        }

        /** The rows of this page, as {"list":[...], pageIndex, pageSize, total}; pages count from 1. */
        public JsonObject page(List<JsonObject> rows) {
            return Store.page(rows, num("pageIndex", 1), num("pageSize", 10));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().getPath();
            ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            ex.getResponseHeaders().add("Access-Control-Allow-Headers", "token, content-type");
            if ("OPTIONS".equals(ex.getRequestMethod())) {
                send(ex, 204, null, null);
            } else if (uri.startsWith("/api/")) {
                api(ex, uri.substring(5));
            } else if (uri.startsWith("/files/") && files.containsKey(uri.substring(7))) {
                Upload f = files.get(uri.substring(7));
                send(ex, 200, f.type, f.bytes);
            } else if (Pages.get(uri.substring(1)) != null) {
                send(ex, 200, uri.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8",
                        Pages.get(uri.substring(1)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        Req r = new Req(ex.getRequestMethod(), path);
        String host = ex.getRequestHeaders().getFirst("Host");
        r.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        Route route = find(r);
        JsonObject env = new JsonObject();
        Object content = null;
        try {
            if (route == null) throw new Fail(404, "没有这个接口: " + r.method + " " + path);
            readParams(ex, r);
            r.token = token(ex, r);
            String userId = r.token == null ? null : tokens.get(r.token);
            synchronized (this) {
                r.user = userId == null ? null : db.get("user", userId);
                if (r.user == null && !route.open) throw new Fail(401, "请先登录");
                content = gson.toJsonTree(route.handler.handle(r)).deepCopy();
            }
            env.addProperty("code", 200);
            env.addProperty("message", "ok");
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
        }
        env.add("content", gson.toJsonTree(content));
        for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        // The app URL-decodes every answer: '+' and '%' must not appear raw.
        String json = gson.toJson(env).replace("+", "\\u002B").replace("%", "\\u0025");
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Route find(Req r) {
        String[] parts = r.path.split("/");
        for (Route route : routes.getOrDefault(r.method, new ArrayList<>())) {
            if (route.parts.length != parts.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String p = route.parts[i];
                if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), parts[i]);
                else ok = p.equals(parts[i]);
            }
            if (ok) {
                r.vars.putAll(vars);
                return route;
            }
        }
        return null;
    }

    private static String token(HttpExchange ex, Req r) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) t = r.str("token");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (t == null && cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("token")) t = kv[1].trim();
            }
        }
        return t;
    }

    private void readParams(HttpExchange ex, Req r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return;
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.toLowerCase().contains("x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        } else {
            try {
                r.body = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            } catch (com.google.gson.JsonParseException e) {
                throw new Fail("请求格式不正确");
            }
            if (r.body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet()) r.params.add(e.getKey(), e.getValue());
            }
        }
    }

    private static void form(String text, JsonObject into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    // multipart/form-data: fields go to params, files to files (by field name)
    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            if (file == null) {
                r.params.addProperty(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                r.files.put(name, new Upload(file, m.find() ? m.group(1) : "application/octet-stream", data.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
