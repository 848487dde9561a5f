package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company's CRM server (not the real one): a small HTTP server on loopback that
 * serves the mobile API paths the app calls, from an in-memory copy of the data files in
 * stubs/data (every *.json there: an object of tables, each an array of rows). Each endpoint
 * computes its answer from that data and the request; the area classes listed in AREAS add them.
 * Files under uploads/ are blank placeholder images and one small PDF (stubs/uploads).
 */
public final class CrmServer {

    public static final String API = "/northfield_farm/mobileapi/Mobile_app_for_crm/";
    public static final String UPLOADS = "/northfield_farm/uploads/";

    /** Area classes, each with a static register(CrmServer) that adds its endpoints. */
    private static final String[] AREAS = {
            "stub.crm.OrganizationApi",
            "stub.crm.InfoApi",
            "stub.crm.ContentApi",
            "stub.crm.DealerApi",
            "stub.crm.ExpenseApi",
            "stub.crm.OrdersApi",
            "stub.crm.LoginApi",
            "stub.crm.AttendanceApi",
            "stub.crm.FarmerApi", "stub.crm.LeaveApi",
    };

    public interface Endpoint {
        /** Returns the answer: a JsonElement, or a String sent as it is. */
        Object handle(Req req) throws Exception;
    }

    /** One request: its form or multipart fields (query string included) and uploaded files. */
    public static final class Req {
        public final String name;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Req(String name) {
            this.name = name;
        }

        public String field(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> paths = new ConcurrentHashMap<>();
    private final List<Req> calls = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, JsonArray> tables;

    private CrmServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        for (String area : AREAS) {
            try {
                Method register = Class.forName(area).getDeclaredMethod("register", CrmServer.class);
                register.setAccessible(true);
                register.invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + area, e);
            }
        }
        http.start();
    }

    /** Starts on the port (0 for a free one) with the data of the folder crm.data (default stubs/data). */
    public static CrmServer start(int port) throws IOException {
        return new CrmServer(port, new File(System.getProperty("crm.data", "stubs/data")));
    }

    private static CrmServer shared;

    /** The one server of this JVM, started on a free port; "crm.server" points the app at it. */
    public static synchronized CrmServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("crm.server", shared.url());
        }
        return shared;
    }

    /** The root this server answers under, e.g. http://127.0.0.1:PORT/ (the app's "crm.server"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads every table from the data files and forgets the calls seen. */
    public synchronized void reset() throws IOException {
        Map<String, JsonArray> loaded = new ConcurrentHashMap<>();
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dataDir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                loaded.computeIfAbsent(e.getKey(), k -> new JsonArray()).addAll(e.getValue().getAsJsonArray());
            }
        }
        tables = loaded;
        calls.clear();
    }

    /** Adds an API endpoint, answered at API + name. */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Adds a handler for any other path (GET query or POST form fields), e.g. another host's API. */
    public void onPath(String path, Endpoint endpoint) {
        paths.put(path, endpoint);
    }

    /** The rows of a table (created empty when missing); rows are live and may be changed. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    public List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (this) {
            for (JsonElement e : table(table)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonObject row : rows(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    /** Appends a row, giving it the next number in idKey; returns that number. */
    public synchronized int insert(String table, String idKey, JsonObject row) {
        int next = 1;
        for (JsonObject r : rows(table)) {
            if (r.has(idKey)) next = Math.max(next, r.get(idKey).getAsInt() + 1);
        }
        row.addProperty(idKey, String.valueOf(next));
        table(table).add(row);
        return next;
    }

    public synchronized boolean remove(String table, JsonObject row) {
        return table(table).remove(row);
    }

    /** The requests answered for an endpoint name (or path), oldest first. */
    public List<Req> calls(String name) {
        List<Req> out = new ArrayList<>();
        synchronized (calls) {
            for (Req r : calls) if (r.name.equals(name)) out.add(r);
        }
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(UPLOADS)) {
                serveFile(ex, path.substring(UPLOADS.length()));
                return;
            }
            Endpoint endpoint;
            String name;
            if (path.startsWith(API)) {
                name = path.substring(API.length());
                endpoint = endpoints.get(name);
            } else {
                name = path;
                endpoint = paths.get(path);
            }
            if (endpoint == null) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(name);
            parseQuery(ex.getRequestURI().getRawQuery(), req.fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.fields);
            }
            Object answer;
            try {
                answer = endpoint.handle(req);
            } finally {
                calls.add(req);  // once its answer is computed, so a test sees what the call changed
            }
            send(ex, 200, "application/json; charset=utf-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        boolean pdf = name.toLowerCase().endsWith(".pdf");
        File file = new File(dataDir.getParentFile(), "uploads/" + (pdf ? "sample.pdf" : "blank.png"));
        send(ex, 200, pdf ? "application/pdf" : "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) req.files.put(name, new Upload(fileName, content));
                else req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- answers ----

    /** {"status": ok, "message": message, "result": result} as the Retrofit callers read it. */
    public static JsonObject retro(boolean ok, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        return o;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r.deepCopy());
        return a;
    }

    /** Runs the stand-in alone: java stub.crm.CrmServer [port]. */
    public static void main(String[] args) throws Exception {
        CrmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CRM stand-in at " + server.url());
    }
}
