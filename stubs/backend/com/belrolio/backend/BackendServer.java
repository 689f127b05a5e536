package com.belrolio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * In-process replacement of the backend: login, device authorization and the device-authorized
 * collection API over JSON records kept in memory, started from a seed document.
 */
public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final String PREFIX = "/v4/";
    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([smhd]?))?");
    /** Field that ties the records of a collection to the hauler account of the device. */
    private static final Map<String, String> OWNER = Map.of(
            "trucks", "accountId", "truck_compartments", "accountId", "jobs", "haulerAccountId");

    private final HttpServer http;
    private final long startTime = System.currentTimeMillis();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    /** User token -> user. */
    private final Map<String, JsonObject> userTokens = new HashMap<>();
    /** Device id -> authorization {token, code, accountId, userId}. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();

    private BackendServer(int port, JsonObject seed) throws IOException {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> list = e.getKey().equals("users") ? users : collection(e.getKey());
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject record = resolveTimes(r.getAsJsonObject());
                if (!record.has("created")) record.addProperty("created", startTime);
                if (!record.has("updated")) record.addProperty("updated", startTime);
                if (!record.has("deleted")) record.addProperty("deleted", false);
                list.add(record);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static BackendServer start(int port, String seedJson) throws IOException {
        return new BackendServer(port, JsonParser.parseString(seedJson).getAsJsonObject());
    }

    public static BackendServer start(int port, InputStream seed) throws IOException {
        return new BackendServer(port, JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Usage: BackendServer PORT SEED_FILE */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("backend listening on " + server.url());
        Thread.currentThread().join();
    }

    public String url() {
        InetSocketAddress address = http.getAddress();
        String host = address.getAddress().getHostAddress();
        return "http://" + (address.getAddress() instanceof Inet6Address ? "[" + host + "]" : host) + ":" + address.getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The time the server started; seed times written as "now+2h" are relative to it. */
    public long startTime() {
        return startTime;
    }

    /** Copies of the records of a collection, e.g. "jobs", "waypoints", "files". */
    public synchronized List<JsonObject> records(String collection) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject r : collection(collection)) copy.add(r.deepCopy());
        return copy;
    }

    /**
     * Inserts or replaces (by id) a record, as the backend's own users would: a new id when it has
     * none, created kept from the old record, updated set to now. Returns a copy of the stored record.
     */
    public synchronized JsonObject put(String collection, JsonObject record) {
        JsonObject r = record.deepCopy();
        if (!r.has("id")) return create(collection, r).deepCopy();
        JsonObject old = find(collection, r.get("id").getAsLong());
        long now = System.currentTimeMillis();
        r.add("created", old != null ? old.get("created") : new JsonPrimitive(now));
        r.addProperty("updated", now);
        if (!r.has("deleted")) r.addProperty("deleted", false);
        List<JsonObject> list = collection(collection);
        if (old != null) list.set(list.indexOf(old), r);
        else list.add(r);
        return r.deepCopy();
    }

    /** The bytes of an uploaded file, by the id of its record in "files". */
    public synchronized byte[] file(long id) {
        return files.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                in = new GZIPInputStream(in);
            byte[] body = in.readAllBytes();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Object reply;
            synchronized (this) {
                if (path.equals("/") && method.equals("GET")) {
                    JsonObject up = new JsonObject();
                    up.addProperty("up", true);
                    reply = up;
                } else if (!path.startsWith(PREFIX)) {
                    reply = 404;
                } else {
                    reply = route(ex, method, path.substring(PREFIX.length()).split("/"), body);
                }
            }
            if (reply instanceof Integer) send(ex, (Integer) reply, error((Integer) reply));
            else send(ex, 200, (JsonElement) reply);
        } catch (RuntimeException e) {
            send(ex, 400, error(400));
        }
    }

    private Object route(HttpExchange ex, String method, String[] segments, byte[] body) {
        if (segments.length == 1 && segments[0].equals("login") && method.equals("POST")) return login(json(body));
        if (segments.length == 2 && segments[0].equals("web") && segments[1].equals("device-authorization") && method.equals("POST"))
            return authorize(ex, json(body));
        if (segments.length < 2 || !segments[0].equals("collection")) return 404;
        JsonObject device = devices.get(header(ex, "auth-deviceId"));
        if (device == null || !device.get("token").getAsString().equals(header(ex, "auth-token"))
                || !device.get("code").getAsString().equals(header(ex, "auth-code"))) return 401;
        String collection = segments[1];
        if (segments.length == 2) {
            if (method.equals("GET") && collection.equals("constants")) return constants();
            if (method.equals("GET")) return list(ex, collection, device);
            if (method.equals("POST") && collection.equals("files")) return upload(ex, body);
            if (method.equals("POST")) return create(collection, json(body)).deepCopy();
        } else if (segments.length == 3 && method.equals("POST") && segments[2].equals("batch")) {
            JsonArray stored = new JsonArray();
            for (JsonElement r : json(body).getAsJsonArray("batch")) stored.add(create(collection, r.getAsJsonObject()).deepCopy());
            return stored;
        } else if (segments.length == 3 && method.equals("POST") && collection.equals("jobs") && segments[2].equals("update_timestamps")) {
            return updateTimestamps(json(body));
        } else if (segments.length == 3) {
            JsonObject old = find(collection, Long.parseLong(segments[2]));
            if (old == null) return 404;
            if (method.equals("GET")) return old.deepCopy();
            if (method.equals("PUT")) {
                JsonObject r = json(body);
                r.addProperty("id", old.get("id").getAsLong());
                return put(collection, r);
            }
        } else if (segments.length == 4 && method.equals("POST") && collection.equals("trucks") && segments[3].equals("device")) {
            JsonObject truck = find(collection, Long.parseLong(segments[2]));
            if (truck == null) return 404;
            JsonObject deviceRecord = json(body);
            deviceRecord.addProperty("truckId", truck.get("id").getAsLong());
            create("devices", deviceRecord);
            truck.add("currentDeviceId", deviceRecord.get("deviceId"));
            truck.addProperty("updated", System.currentTimeMillis());
            return truck.deepCopy();
        }
        return 404;
    }

    private Object login(JsonObject req) {
        for (JsonObject u : users) {
            if (u.get("email").getAsString().equalsIgnoreCase(str(req.get("email")))
                    && u.get("password").getAsString().equals(str(req.get("password")))) {
                String token = UUID.randomUUID().toString();
                userTokens.put(token, u);
                JsonObject reply = u.deepCopy();
                reply.remove("password");
                reply.remove("accountIds");
                reply.addProperty("token", token);
                reply.add("accounts", GSON.toJsonTree(accounts(u)));
                return reply;
            }
        }
        return 401;
    }

    /** The user's accounts, in the order of its accountIds. */
    private List<JsonObject> accounts(JsonObject user) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("accountIds")) {
            JsonObject account = find("accounts", id.getAsLong());
            if (account != null) result.add(account);
        }
        return result;
    }

    private Object authorize(HttpExchange ex, JsonObject req) {
        JsonObject user = userTokens.get(header(ex, "auth-token"));
        if (user == null || !user.get("email").getAsString().equalsIgnoreCase(header(ex, "auth-email"))) return 401;
        for (JsonObject account : accounts(user)) {
            if (str(account.get("code")).equals(header(ex, "auth-code")) && str(account.get("type")).equals("hauler")) {
                String deviceId = str(req.get("deviceId"));
                if (deviceId.isEmpty()) deviceId = UUID.randomUUID().toString();
                JsonObject auth = new JsonObject();
                auth.addProperty("token", UUID.randomUUID().toString());
                auth.add("code", account.get("code"));
                auth.add("accountId", account.get("id"));
                auth.add("userId", user.get("id"));
                devices.put(deviceId, auth);
                JsonObject reply = new JsonObject();
                reply.addProperty("deviceId", deviceId);
                reply.add("token", auth.get("token"));
                return reply;
            }
        }
        return 401;
    }

    private JsonObject constants() {
        JsonObject reply = new JsonObject();
        String[][] parts = {{"fluidTypes", "fluid_types"}, {"siteTypes", "site_types"},
                {"siteActions", "site_actions"}, {"truckTypes", "truck_types"}};
        for (String[] part : parts) {
            JsonArray records = new JsonArray();
            for (JsonObject r : collection(part[1])) if (!r.get("deleted").getAsBoolean()) records.add(r.deepCopy());
            reply.add(part[0], records);
        }
        return reply;
    }

    /**
     * Lists a collection with the query filters: gte-, lte-, gt-, lt- (compare), in- (one of a comma
     * list), q-order (asc-/desc-field), q-offset, q-limit; any other parameter is field equality,
     * also with a comma list of accepted values. Sets sa-total-count to the count before paging.
     */
    private JsonArray list(HttpExchange ex, String collection, JsonObject device) {
        List<JsonObject> rows = new ArrayList<>();
        String owner = OWNER.get(collection);
        for (JsonObject r : collection(collection))
            if (owner == null || str(r.get(owner)).equals(str(device.get("accountId")))) rows.add(r);
        if (collection.equals("accounts")) {
            rows.clear();
            for (JsonObject u : users) if (u.get("id").equals(device.get("userId"))) rows.addAll(accounts(u));
        }
        int offset = 0, limit = Integer.MAX_VALUE;
        String order = null;
        for (String[] q : query(ex)) {
            String k = q[0], v = q[1].equals("true") ? "1" : q[1].equals("false") ? "0" : q[1];
            if (k.equals("q-offset")) offset = Integer.parseInt(v);
            else if (k.equals("q-limit")) limit = Integer.parseInt(v);
            else if (k.equals("q-order")) order = v;
            else if (k.startsWith("q-")) continue;
            else {
                String op = k.matches("(gte|lte|gt|lt|in)-.+") ? k.substring(0, k.indexOf('-')) : "eq";
                String field = op.equals("eq") ? k : k.substring(op.length() + 1);
                rows.removeIf(r -> !matches(op, str(r.get(field)), v));
            }
        }
        if (order != null) {
            String field = order.substring(order.indexOf('-') + 1);
            Comparator<JsonObject> cmp = (a, b) -> compare(str(a.get(field)), str(b.get(field)));
            rows.sort(order.startsWith("desc-") ? cmp.reversed() : cmp);
        }
        ex.getResponseHeaders().set("sa-total-count", String.valueOf(rows.size()));
        JsonArray page = new JsonArray();
        for (int i = offset; i < rows.size() && i - offset < limit; i++) page.add(rows.get(i).deepCopy());
        return page;
    }

    private static boolean matches(String op, String value, String param) {
        switch (op) {
            case "gte": return compare(value, param) >= 0;
            case "lte": return compare(value, param) <= 0;
            case "gt": return compare(value, param) > 0;
            case "lt": return compare(value, param) < 0;
            default: return Arrays.asList(param.split(",")).contains(value);
        }
    }

    /** Numbers compare by value, anything else as text. */
    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private JsonArray updateTimestamps(JsonObject maps) {
        JsonArray updated = new JsonArray();
        String[][] kinds = {{"Read", "readTimestamp"}, {"Receive", "receiveTimestamp"}};
        for (String[] kind : kinds) {
            if (!maps.has(kind[0]) || maps.get(kind[0]).isJsonNull()) continue;
            for (Map.Entry<String, JsonElement> e : maps.getAsJsonObject(kind[0]).entrySet()) {
                JsonObject job = find("jobs", Long.parseLong(e.getKey()));
                if (job == null) continue;
                job.add(kind[1], e.getValue());
                job.addProperty("updated", System.currentTimeMillis());
                updated.add(job.get("id"));
            }
        }
        return updated;
    }

    /** Keeps a multipart upload: its text parts become the fields of a record in "files", the file part its bytes. */
    private JsonObject upload(HttpExchange ex, byte[] body) {
        String type = header(ex, "Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject record = new JsonObject();
        byte[] content = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (fileName == null) {
                record.addProperty(name, new String(data, StandardCharsets.UTF_8));
            } else {
                content = data;
                record.addProperty("part", name);
                record.addProperty("fileName", fileName);
                record.addProperty("size", data.length);
                Matcher m = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                if (m.find()) record.addProperty("contentType", m.group(1));
            }
            pos = next;
        }
        JsonObject stored = create("files", record);
        if (content != null) files.put(stored.get("id").getAsLong(), content);
        return stored.deepCopy();
    }

    private static String param(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Stores a new record: the server sets id, created and updated. */
    private JsonObject create(String collection, JsonObject r) {
        long id = 0;
        for (JsonObject o : collection(collection)) id = Math.max(id, o.get("id").getAsLong());
        long now = System.currentTimeMillis();
        r.addProperty("id", id + 1);
        r.addProperty("created", now);
        r.addProperty("updated", now);
        if (!r.has("deleted")) r.addProperty("deleted", false);
        collection(collection).add(r);
        return r;
    }

    private JsonObject find(String collection, long id) {
        for (JsonObject r : collection(collection)) if (r.get("id").getAsLong() == id) return r;
        return null;
    }

    private List<JsonObject> collection(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Replaces seed values written as "now", "now+90m", "now-2d" (s, m, h, d; default ms) by times from the start. */
    private JsonObject resolveTimes(JsonObject r) {
        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
            Matcher m = NOW.matcher(v.getAsString());
            if (!m.matches()) continue;
            long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            long unit = "s".equals(m.group(2)) ? 1000 : "m".equals(m.group(2)) ? 60_000
                    : "h".equals(m.group(2)) ? 3_600_000 : "d".equals(m.group(2)) ? 86_400_000 : 1;
            e.setValue(new JsonPrimitive(startTime + n * unit));
        }
        return r;
    }

    private static List<String[]> query(HttpExchange ex) {
        List<String[]> q = new ArrayList<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.add(new String[]{decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1))});
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A field as text; booleans as 1/0 and whole numbers without a fraction, as the query params give them. */
    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? "1" : "0";
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e18 ? String.valueOf((long) d) : String.valueOf(d);
        }
        return p.getAsString();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(int code) {
        JsonObject e = new JsonObject();
        e.addProperty("error", code == 401 ? "unauthorized" : code == 404 ? "not found" : "bad request");
        return e;
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
