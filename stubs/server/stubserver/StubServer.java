/*
 * Stand-in for the app's backend: an in-memory HTTP server on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver and Gson. It serves the API operations (see Ops), the three HTML pages (see Pages) and the
 * files uploaded through S00001. Started once per JVM by the tests and the start class; main() runs it alone.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final int DEFAULT_PORT = 18931;

    private static StubServer instance;

    private final HttpServer http;
    private final Ops ops;

    // State (see Model); every access holds the lock of this object.
    final Map<String, Model.User> users = new LinkedHashMap<String, Model.User>();
    final Map<String, String> tokens = new LinkedHashMap<String, String>();
    final Map<String, Model.Code> codes = new LinkedHashMap<String, Model.Code>();
    final Map<String, Model.Bike> bikes = new LinkedHashMap<String, Model.Bike>();
    final List<Model.Link> links = new ArrayList<Model.Link>();
    final List<Model.AuthRequest> requests = new ArrayList<Model.AuthRequest>();
    final List<Model.TailLight> lights = new ArrayList<Model.TailLight>();
    final List<Model.Journey> journeys = new ArrayList<Model.Journey>();
    final List<Model.Message> messages = new ArrayList<Model.Message>();
    final Map<String, Model.Upload> uploads = new LinkedHashMap<String, Model.Upload>();
    final List<Model.Feedback> feedbacks = new ArrayList<Model.Feedback>();
    final List<Model.Faq> faqs = new ArrayList<Model.Faq>();
    final List<String[]> outbox = new ArrayList<String[]>();
    final List<String> accessLog = new ArrayList<String>();
    private long counter;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        ops = new Ops(this);
        seed();
        http.start();
    }

    // ---- public API -------------------------------------------------------------------------------------------

    /** Starts the server once per JVM; later calls return the running one (whatever port they name). */
    public static synchronized StubServer start(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
            }
        }
        return instance;
    }

    public static synchronized StubServer get() { return instance; }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** (account, purpose, code) of every A00001, oldest first. */
    public synchronized List<String[]> outbox() { return new ArrayList<String[]>(outbox); }

    /** "METHOD target" of every request, oldest first, as a server's access log keeps it. */
    public synchronized List<String> accessLog() { return new ArrayList<String>(accessLog); }

    /** The last code sent to (account, purpose), or null. */
    public synchronized String lastCode(String account, String purpose) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            String[] line = outbox.get(i);
            if (line[0].equalsIgnoreCase(account.trim()) && line[1].equals(purpose)) return line[2];
        }
        return null;
    }

    /** Clears every user, token, code, link, request, light, journey, message, upload, feedback and the access log; restores the seed. */
    public synchronized void reset() {
        users.clear(); tokens.clear(); codes.clear(); bikes.clear(); links.clear(); requests.clear();
        lights.clear(); journeys.clear(); messages.clear(); uploads.clear(); feedbacks.clear(); faqs.clear();
        outbox.clear(); accessLog.clear();
        seed();
    }

    /** Adds a bike (serialNumber, bmaMeter) without owner. */
    public synchronized Model.Bike addBike(String serialNumber, String bmaMeter) {
        Model.Bike b = new Model.Bike();
        b.serialNumber = serialNumber;
        b.bmaMeter = bmaMeter;
        bikes.put(serialNumber, b);
        return b;
    }

    /**
     * Adds a message for a user. ext is either the payload of the type's member (e.g. {"url": ...} for nor,
     * {"serialNumber": ...} for trouble) or a whole ext object holding that member; null gives an empty payload.
     */
    @SuppressWarnings("unchecked")
    public synchronized Model.Message addMessage(String userId, String type, String title, String content,
                                                 Map<String, ?> ext) {
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        if (ext != null && ext.get(type) instanceof Map) {
            payload.putAll((Map<String, Object>) ext.get(type));
        } else if (ext != null) {
            payload.putAll(ext);
        }
        if ("nor".equals(type) && !payload.containsKey("url")) payload.put("url", null);
        Model.Message m = new Model.Message();
        m.id = nextId("m");
        m.receiverId = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.date = now("yyyy-MM-dd HH:mm");
        m.ext = payload;
        messages.add(m);
        return m;
    }

    /** Creates a user with e-mail and password, as A00003 would (tests' set-up). */
    public synchronized Model.User createUser(String email, String password) {
        Model.User u = new Model.User();
        u.id = nextId("u");
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** Issues a new token for a user, as a log-in would (tests' set-up). */
    public synchronized String issueToken(String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    public synchronized String userIdOfToken(String token) { return token == null ? null : tokens.get(token); }

    public synchronized Model.User user(String id) { return id == null ? null : users.get(id); }

    public synchronized Model.User userByEmail(String email) {
        if (email == null) return null;
        for (Model.User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public synchronized List<Model.User> users() { return new ArrayList<Model.User>(users.values()); }

    public synchronized Model.Bike bike(String serialNumber) { return bikes.get(serialNumber); }

    public synchronized List<Model.Bike> bikes() { return new ArrayList<Model.Bike>(bikes.values()); }

    /** The links (owner and secondary) of a bike, or of every bike when serialNumber is null. */
    public synchronized List<Model.Link> links(String serialNumber) {
        List<Model.Link> out = new ArrayList<Model.Link>();
        for (Model.Link l : links) if (serialNumber == null || serialNumber.equals(l.serialNumber)) out.add(l);
        return out;
    }

    public synchronized List<Model.AuthRequest> authRequests() { return new ArrayList<Model.AuthRequest>(requests); }

    public synchronized List<Model.TailLight> tailLights() { return new ArrayList<Model.TailLight>(lights); }

    public synchronized List<Model.Journey> journeys(String userId) {
        List<Model.Journey> out = new ArrayList<Model.Journey>();
        for (Model.Journey j : journeys) if (userId == null || userId.equals(j.userId)) out.add(j);
        return out;
    }

    /** A user's messages in creation order (all users' when userId is null). */
    public synchronized List<Model.Message> messages(String userId) {
        List<Model.Message> out = new ArrayList<Model.Message>();
        for (Model.Message m : messages) if (userId == null || userId.equals(m.receiverId)) out.add(m);
        return out;
    }

    public synchronized List<Model.Upload> uploads() { return new ArrayList<Model.Upload>(uploads.values()); }

    public synchronized Model.Upload upload(String path) { return uploads.get(path); }

    public synchronized List<Model.Feedback> feedbacks() { return new ArrayList<Model.Feedback>(feedbacks); }

    public synchronized List<Model.Faq> faqs() { return new ArrayList<Model.Faq>(faqs); }

    /** Runs the server alone on the given port (default 18931) until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("stub server on " + s.baseUrl());
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- seed -------------------------------------------------------------------------------------------------

    private void seed() {
        addBike("SN0001", "A1B2C3");
        addBike("SN0002", "D4E5F6");
        addBike("SN0003", "778899");
        faq("How do I link my bike?", "Scan the QR code on the frame or type its serial number on the linking page.",
                "如何連結我的自行車？", "掃描車架上的 QR 碼，或在連結頁面輸入序號。");
        faq("Why can't the app find the meter?", "Turn the meter on, enable Bluetooth and keep the phone close to it.",
                "為什麼 App 找不到儀表？", "請開啟儀表與藍牙，並讓手機靠近儀表。");
        faq("How can someone else ride my bike?", "They bind the bike with their account; you accept the request.",
                "如何讓其他人使用我的自行車？", "對方以自己的帳號綁定自行車，由您同意其請求。");
        faq("I forgot my password.", "Use \"Forgot password\" on the log-in page to receive a code by e-mail.",
                "忘記密碼怎麼辦？", "在登入頁面點選「忘記密碼」，以電子郵件接收驗證碼。");
    }

    private void faq(String q, String a, String qZh, String aZh) {
        Model.Faq f = new Model.Faq();
        f.id = String.valueOf(faqs.size() + 1);
        f.contentQ = q;
        f.contentA = a;
        f.contentQZh = qZh;
        f.contentAZh = aZh;
        faqs.add(f);
    }

    // ---- helpers used by Ops ----------------------------------------------------------------------------------

    String nextId(String prefix) { return prefix + (++counter); }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    void send(String account, String purpose, String code) {
        outbox.add(new String[]{account, purpose, code});
        System.out.println("OUTBOX " + account + " " + purpose + " " + code);
    }

    // ---- HTTP -------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            Req req = parse(ex);
            if (path.startsWith("/upload/")) {
                Model.Upload up;
                synchronized (this) {
                    up = uploads.get(path);
                }
                if (up == null) {
                    write(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
                } else {
                    write(ex, 200, up.contentType, up.bytes);
                }
                return;
            }
            String page = Pages.page(this, path, req);
            if (page != null) {
                write(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = ops.dispatch(path, req);
            }
            int status = 200;
            if (reply == null) {
                status = 404;
                reply = Reply.fail("404", req.t("Unknown operation", "未知的操作"));
            }
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            env.put("status", reply.ok ? "success" : "failure");
            env.put("code", reply.code);
            env.put("msg", reply.msg);
            env.put("data", reply.data == null ? new LinkedHashMap<String, Object>() : reply.data);
            write(ex, status, "application/json; charset=utf-8", GSON.toJson(env).getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            String body = "{\"status\":\"failure\",\"code\":\"400\",\"msg\":\"Bad request\",\"data\":{}}";
            write(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF8));
        }
    }

    private static void write(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String lang = ex.getRequestHeaders().getFirst("language");
        r.zh = lang != null && lang.toLowerCase().startsWith("zh");
        String token = ex.getRequestHeaders().getFirst("token");
        r.token = token == null || token.trim().isEmpty() ? null : token.trim();
        addForm(r.params, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase().startsWith("multipart/")) {
            Multipart.parse(ct, body, r);
        } else if (body.length > 0) {
            String text = new String(body, UTF8).trim();
            if (text.startsWith("{")) {
                JsonElement el = new JsonParser().parse(text);
                if (el.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                        r.params.put(e.getKey(), e.getValue());
                    }
                }
            } else {
                addForm(r.params, text);
            }
        }
        return r;
    }

    private static void addForm(Map<String, JsonElement> params, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
            JsonElement old = params.get(k);
            if (old == null) {
                params.put(k, new JsonPrimitive(v));
            } else {
                JsonArray arr;
                if (old.isJsonArray()) {
                    arr = old.getAsJsonArray();
                } else {
                    arr = new JsonArray();
                    arr.add(old);
                }
                arr.add(new JsonPrimitive(v));
                params.put(k, arr);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- request and reply ------------------------------------------------------------------------------------

    /** One request: its fields (query, form or JSON body), language, token and multipart parts. */
    static class Req {
        boolean zh;
        String token;
        Model.User user;
        final Map<String, JsonElement> params = new LinkedHashMap<String, JsonElement>();
        final List<Multipart.Part> parts = new ArrayList<Multipart.Part>();

        String t(String en, String zhText) {
            return zh ? zhText : en;
        }

        /** A field as text; null when absent or JSON null. */
        String str(String k) {
            JsonElement e = params.get(k);
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return e.getAsString();
            return e.toString();
        }

        /** A field as trimmed text, "" when absent. */
        String text(String k) {
            String s = str(k);
            return s == null ? "" : s.trim();
        }

        Double dbl(String k) { return toDouble(params.get(k)); }

        Long lng(String k) { return toLong(params.get(k)); }

        /** A list field: a JSON array, a repeated form field or a comma-separated text. */
        List<JsonElement> list(String k) {
            List<JsonElement> out = new ArrayList<JsonElement>();
            JsonElement e = params.get(k);
            if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) {
                e = new JsonParser().parse(e.getAsString());
            }
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) out.add(x);
            } else if (e != null && e.isJsonPrimitive()) {
                for (String part : e.getAsString().split(",")) if (!part.trim().isEmpty()) out.add(new JsonPrimitive(part.trim()));
            }
            return out;
        }

        List<String> strings(String k) {
            List<String> out = new ArrayList<String>();
            for (JsonElement e : list(k)) if (e != null && e.isJsonPrimitive()) out.add(e.getAsString());
            return out;
        }
    }

    static Double toDouble(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            return new BigDecimal(e.getAsString().trim()).doubleValue();
        } catch (NumberFormatException x) {
            return null;
        }
    }

    /** An integral field, also when written as a float (80.0, 1.7185E12). */
    static Long toLong(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            return new BigDecimal(e.getAsString().trim()).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException x) {
            return null;
        }
    }

    static JsonObject obj(JsonElement e) { return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }

    /** The result of an op: envelope fields and the data object. */
    static class Reply {
        boolean ok;
        String code;
        String msg;
        Object data;

        static Reply ok(String msg, Object data) {
            Reply r = new Reply();
            r.ok = true;
            r.code = "200";
            r.msg = msg;
            r.data = data;
            return r;
        }

        static Reply fail(String code, String msg) {
            Reply r = new Reply();
            r.code = code;
            r.msg = msg;
            return r;
        }
    }

    /** A JSON object from key/value pairs, keeping their order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> all, Long pageNum, Long pageSize) {
        long num = pageNum == null || pageNum < 1 ? 1 : pageNum;
        long size = pageSize == null || pageSize < 1 ? 20 : pageSize;
        long from = (num - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
