/*
 * Stands in for the app's API server (Constants.API_URL), which can't be had here: a small working
 * replacement on the JDK's HTTP server, bound to 127.0.0.1, with its data kept in memory for the run
 * (loaded from /seed.json on the class path at start). It stores what is posted and answers from what
 * it stores. There is no SMS gateway: issued codes go to its log (and smsCode(mobile)).
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final List<Object[]> routes = new ArrayList<>();   // {method, Pattern, Handler}

    interface Handler {
        Object handle(Req r);
    }

    /** A 4xx answer with a JSON body. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(404, Map.of("message", what + "不存在"));
    }

    static ApiError invalid(String field, String msg) {
        return new ApiError(422, Map.of("errors", Map.of(field, msg)));
    }

    static ApiError badBody() {
        return new ApiError(400, Map.of("message", "请求数据格式不正确"));
    }

    /** Raw bytes (a picture). */
    static class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** One request: query, body, the caller (from the token) and the server's own URL. */
    class Req {
        final String method, path, base;
        final Map<String, String> q = new HashMap<>();
        final String contentType;
        final byte[] body;
        final Integer caller;
        Matcher m;
        private JsonObject json;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            path = decode(p.replaceAll("^/+|/+$", ""), false);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                for (String kv : query.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    q.put(decode(i < 0 ? kv : kv.substring(0, i), true), i < 0 ? "" : decode(kv.substring(i + 1), true));
                }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Integer c = null;
            if (auth != null && !auth.trim().isEmpty()) {
                String[] parts = auth.trim().split("\\s+");
                c = store.tokens.get(parts[parts.length - 1]);
            }
            caller = c;
        }

        String g(int i) {
            return m.group(i);
        }

        String q(String k) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        int qInt(String k, int def) {
            try {
                return q(k) == null ? def : Integer.parseInt(q(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The JSON body; 400 when it is missing or not a JSON object. */
        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (!e.isJsonObject()) throw badBody();
                    json = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    throw badBody();
                }
            }
            return json;
        }

        /** A body field as text; null when absent, JSON null or empty. */
        String s(String k) {
            JsonElement e = json().get(k);
            if (e == null || e.isJsonNull()) return null;
            if (!e.isJsonPrimitive()) throw badBody();
            String v = e.getAsString();
            return v.trim().isEmpty() ? null : v;
        }

        /** The caller's user id; 401 without a valid token. */
        int me() {
            if (caller == null || Store.byId(store.users, caller) == null)
                throw new ApiError(401, Map.of("message", "请先登录"));
            return caller;
        }

        /** The acting user: the body's user_id, else the caller; a token is required either way. */
        Store.User actor() {
            int me = me();
            String uid = s("user_id");
            Store.User u = Store.byId(store.users, uid == null ? String.valueOf(me) : uid);
            if (u == null) throw notFound("用户");
            return u;
        }
    }

    private static String decode(String s, boolean plus) {
        try {
            return URLDecoder.decode(plus ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- life cycle

    private ApiServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        new Api(this).register();
    }

    /** Starts the server on 127.0.0.1:port (0: any free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            log("listening on " + s.url());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for that mobile (null if none). */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(Store.mobile(mobile));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[apistub] " + s);
    }

    // ---- routing

    void route(String method, String pattern, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pattern), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (store) {
                Req r = new Req(ex, body);
                Handler h = null;
                for (Object[] rt : routes) {
                    Matcher m = ((Pattern) rt[1]).matcher(r.path);
                    if (rt[0].equals(r.method) && m.matches()) {
                        r.m = m;
                        h = (Handler) rt[2];
                        break;
                    }
                }
                if (h == null) throw new ApiError(404, Map.of("message", "接口不存在: " + r.method + " " + r.path));
                result = h.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            result = e.body;
        } catch (RuntimeException e) {
            // a body of the wrong shape that got past the checks, or a fault here: still a JSON answer
            status = e instanceof IllegalStateException || e instanceof ClassCastException
                    || e instanceof UnsupportedOperationException || e instanceof NumberFormatException ? 400 : 500;
            result = Map.of("message", status == 400 ? "请求数据格式不正确" : "服务器错误: " + e);
            if (status == 500) e.printStackTrace();
        }
        byte[] out;
        String type;
        if (result instanceof Raw) {
            out = ((Raw) result).data;
            type = ((Raw) result).type;
        } else {
            out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- multipart/form-data

    /** The file parts of a multipart body, by part name in body order: {name -> [filename, type, bytes]}. */
    static Map<String, Object[]> multipart(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null
                : Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (bm == null || !contentType.toLowerCase().startsWith("multipart/") || !bm.find())
            throw new ApiError(400, Map.of("message", "需要 multipart/form-data"));
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;  // the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher name = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
            String t = type.find() ? type.group(1).trim() : null;
            boolean isFile = file.find();
            if (name.find() && (isFile || t != null && !t.startsWith("text/")))
                parts.put(name.group(1), new Object[]{isFile ? file.group(1) : "", t, data});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
