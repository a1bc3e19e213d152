/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers
 * (cn.lanroren.base.net.SFAccessQueue and the screens that call it). Plain JDK HTTP server on
 * 127.0.0.1, state in memory, seeded from stubs/server/seed.json.
 *
 *   POST json                  body = "method=NNNN&k=v..." lines joined by CRLF -> envelope / array of envelopes
 *   POST photo?guid=..&ext=..  body = image bytes -> Value = photo id (becomes the user's photo); GET photo?id=
 *   POST media?guid=..&ext=..  body = image bytes -> Value = media id;                          GET media?id=[&Thumb2]
 *   POST file?act=up&guid=..   multipart part "img" (or raw bytes) -> Value = [file id]; GET file?act=down&guid=..&sFile=
 *   GET  web/...               a plain page (purchase links, banner targets)
 *   POST calrovia/...          the device vendor's cloud (CalroviaCloud; a scale's reading also by GET)
 *
 * Standalone: java -cp <classes> standin.server.StandInServer [port, default 8090] [seed.json path]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** A group of methods; its constructor registers its method numbers with add(). */
    abstract static class Area {
        final Store store;

        Area(StandInServer server) {
            this.store = server.store;
        }

        abstract void call(int method, Call c) throws Exception;
    }

    final Store store;
    private final Map<Integer, Area> methods = new HashMap<Integer, Area>();
    private final Set<Integer> open = new HashSet<Integer>();   // methods called without a session
    private final HttpServer http;
    private final SocialMethods social;
    private final BodyCheckMethods bodyCheck;
    private final CalroviaCloud calrovia;

    private StandInServer(int port, String seedText) throws IOException {
        store = new Store(seedText);
        new AccountMethods(this);
        new ProfileMethods(this);
        new HomeMethods(this);
        new ServiceMethods(this);
        new RecordMethods(this);
        social = new SocialMethods(this);
        new WalkMethods(this, social);
        bodyCheck = new BodyCheckMethods(this);
        new DietMethods(this);
        new AssessMethods(this);
        calrovia = new CalroviaCloud(store, this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
    }

    void add(Area area, boolean withoutSession, int... numbers) {
        for (int n : numbers) {
            methods.put(n, area);
            if (withoutSession) open.add(n);
        }
    }

    /** The vendor cloud hands on a scale's reading (CalroviaCloud); false when no measuring window is open for it. */
    synchronized boolean scaleReading(String sbbh, double kg) {
        return social.scaleReading(sbbh, kg);
    }

    // ---------------------------------------------------------------- in-process API (tests)

    /** Starts the server on 127.0.0.1:port (0 = any free port) with seed.json found as main() finds it. */
    public static StandInServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StandInServer start(int port, String seedPath) throws IOException {
        StandInServer s = new StandInServer(port, Store.readSeed(seedPath));
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" — the value for Constant.ServerRoot. */
    public String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Test-only: the last SMS code the server "sent" to this mobile and not used yet, or null. */
    public synchronized String lastSmsCode(String mobile) {
        String[] s = store.sms.get(mobile);
        return s == null ? null : s[0];
    }

    /**
     * Test-only: grants a paid service to the account with this mobile. Codes: CJLB11, CJLB12, CJLB21,
     * CJLB22 (3713 iCJLB), FWXM11 (3714 iFWXM), PG61, GDSF (3336). uses &lt; 0 = unlimited subscription.
     */
    public synchronized void grantService(String mobile, String service, int uses) {
        Store.User u = store.findUser(mobile);
        if (u == null) throw new IllegalArgumentException("no account with mobile " + mobile);
        Store.Service s = store.service(u, service);
        if (uses < 0) s.unlimited = true;
        else s.granted += uses;
    }

    /** Test-only: the staff send a notice (2146) to the account with this mobile, e.g. tzcs "act=dkdp" for a reviewed punch card. */
    public synchronized void sendNotice(String mobile, String tzcs, String text) {
        Store.User u = store.findUser(mobile);
        if (u == null) throw new IllegalArgumentException("no account with mobile " + mobile);
        social.post(null, u, 1, tzcs, text);
    }

    /** Test-only: the staff archive the body-check reports waiting for it (3337 iSCID). */
    public synchronized void finishArchiving() {
        bodyCheck.finishArchiving();
    }

    /** Test-only: makes a prepaid service card that 3601 accepts once; services = code -> number of uses. */
    public synchronized void addServiceCard(String secret, String number, String typeText, double amount,
                                            Map<String, Integer> services) {
        Store.Card card = new Store.Card();
        card.secret = secret;
        card.number = number;
        card.typeText = typeText;
        card.amount = amount;
        card.services = new LinkedHashMap<String, Integer>(services);
        store.cards.put(secret, card);
    }

    /**
     * Test-only: offers a release to the update check (GET update) ahead of the seeded ones; apk is
     * the package file the download gets.
     */
    public synchronized void publishRelease(String channel, String packageName, int versionCode, String versionName,
                                            String updateInfo, byte[] apk) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("channel", channel);
        r.put("package", packageName);
        r.put("versionCode", versionCode);
        r.put("versionName", versionName);
        r.put("updateInfo", updateInfo);
        social.addRelease(r, apk);
    }

    /** Test-only: sets one field of the organisation's Control switch with this Key (3902 sCFG=Control). */
    @SuppressWarnings("unchecked")
    public synchronized void setControl(int key, String field, Object value) {
        for (Object o : (List<Object>) store.org.get("Control")) {
            Map<String, Object> row = (Map<String, Object>) o;
            if (((Number) row.get("Key")).intValue() == key) row.put(field, value);
        }
    }

    /** Test-only: the mobile the device vendor's cloud has bound to this user seat of the device, or null. */
    public String calroviaBinding(String deviceId, int userNo) {
        return calrovia.boundMobile(deviceId, userNo);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println("[stand-in server] listening on " + s.root() + " (seeded account "
                + ((Map<?, ?>) ((List<?>) s.store.seed.get("Users")).get(0)).get("mobile") + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        String root = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        byte[] body = Store.bytes(ex.getRequestBody());

        if (path.equals("/json")) {
            String text = post ? new String(body, StandardCharsets.UTF_8) : query;
            send(ex, 200, "application/json; charset=utf-8", json(text, root).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/photo") || path.equals("/media") || path.equals("/file")) {
            files(ex, path.substring(1), new Call(query, root), post, body);
        } else if (path.startsWith("/web/")) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>"
                    + path.replace("<", "&lt;") + "</h3></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/calrovia/")) {
            String reply = calrovia.call(path.substring("/calrovia/".length()), new Call(query, root), new String(body, StandardCharsets.UTF_8));
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/update")) {
            byte[] reply = social.update(new Call(query, root));
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no release for this channel and package".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply);
            }
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void files(HttpExchange ex, String kind, Call c, boolean post, byte[] body) throws IOException {
        if (!post) {
            String id = kind.equals("file") ? c.get("sFile") : c.get("id");
            if (kind.equals("file") && store.sessionUser(c.get("guid")) == null) {
                send(ex, 403, "text/plain; charset=utf-8", "session expired".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Store.Blob b = store.files.get(id);
            if (b == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no file " + id).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(b.ext), b.data);
            }
            return;
        }
        c.user = store.sessionUser(c.get("guid"));
        if (c.user == null) {
            c.fail(Call.NO_SESSION, "登录已失效，请重新登录");
        } else if (kind.equals("file")) {
            String[] ext = {""};
            byte[] data = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, ext);
            if (data.length == 0) {
                c.fail(Call.REFUSED, "没有收到文件");
            } else {
                List<Object> ids = new ArrayList<Object>();
                ids.add(store.putFile(data, ext[0]));
                c.value(ids);
            }
        } else if (body.length == 0) {
            c.fail(Call.REFUSED, "没有收到图片");
        } else {
            String id = store.putFile(body, c.get("ext"));
            if (kind.equals("media")) social.mediaStored(c, id);
            if (kind.equals("photo")) c.user.photo = id;
            c.value(id);
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(c.reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The first part of a multipart/form-data body (BodyCheckTakeActivity sends one part "img"); other bodies as they are. */
    private static byte[] multipart(String contentType, byte[] body, String[] ext) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return body;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);   // byte-for-byte
        int start = text.indexOf(boundary);
        int headEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        if (headEnd < 0) return new byte[0];
        Matcher name = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(text.substring(start, headEnd));
        if (name.find()) ext[0] = name.group(1).toLowerCase();
        int end = text.indexOf("\r\n" + boundary, headEnd + 4);
        if (end < 0) end = text.length();
        return text.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String contentType(String ext) {
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("gif")) return "image/gif";
        if (ext.equals("pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    // ---------------------------------------------------------------- JSON calls

    /** One line answers one envelope; text with line breaks is a batch answered as an array in order. */
    synchronized String json(String text, String root) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (String line : text.split("\r?\n")) {
            if (!line.trim().isEmpty()) results.add(one(line, results, root));
        }
        if (text.indexOf('\n') >= 0) return Json.write(results);
        return Json.write(results.isEmpty() ? one("", results, root) : results.get(0));
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\$(\\d+)\\.([^}]+)\\}");

    private Map<String, Object> one(String line, List<Map<String, Object>> earlier, String root) {
        StringBuffer resolved = new StringBuffer();
        Matcher m = PLACEHOLDER.matcher(line);
        String missing = null;
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            String v = n < earlier.size() ? lookup(earlier.get(n), m.group(2)) : null;
            if (v == null && missing == null) missing = m.group();
            m.appendReplacement(resolved, Matcher.quoteReplacement(v == null ? "" : v));
        }
        m.appendTail(resolved);
        Call c = new Call(resolved.toString(), root);
        int method = c.getInt("method", 0);
        Area area = methods.get(method);
        if (missing != null) {
            c.fail(Call.REFUSED, "引用无法解析: " + missing);
        } else if (area == null) {
            c.fail(Call.UNKNOWN_METHOD, method == 0 ? "缺少method参数" : "替身服务器不支持方法 " + method);
        } else {
            c.user = store.sessionUser(c.get("guid"));
            if (c.user == null && !open.contains(method)) {
                c.fail(Call.NO_SESSION, "登录已失效，请重新登录");
            } else {
                try {
                    area.call(method, c);
                } catch (Exception e) {
                    e.printStackTrace();
                    c.fail(Call.REFUSED, "服务器处理出错: " + e);
                }
            }
        }
        if (Boolean.FALSE.equals(c.reply.get("Result"))) {
            System.out.println("[stand-in server] method " + method + ": " + c.reply.get("ErrCode") + " " + c.reply.get("Message"));
        }
        return c.reply;
    }

    /** Resolves "Value.CLSJ" or "Value[PGLB==1].LSID" against an earlier envelope; null when absent. */
    @SuppressWarnings("unchecked")
    static String lookup(Object cur, String path) {
        for (String seg : path.split("\\.")) {
            Matcher m = Pattern.compile("(\\w+)(?:\\[(\\w+)==([^\\]]*)\\])?").matcher(seg);
            if (!m.matches() || !(cur instanceof Map)) return null;
            cur = ((Map<String, Object>) cur).get(m.group(1));
            if (m.group(2) != null) {
                if (!(cur instanceof List)) return null;
                Object found = null;
                for (Object o : (List<Object>) cur) {
                    if (o instanceof Map && m.group(3).equals(text(((Map<String, Object>) o).get(m.group(2))))) {
                        found = o;
                        break;
                    }
                }
                cur = found;
            }
        }
        return cur == null || cur instanceof Map || cur instanceof List ? null : text(cur);
    }

    private static String text(Object v) {
        if (v instanceof Double || v instanceof Float) return Json.number(((Number) v).doubleValue());
        return v == null ? null : v.toString();
    }
}
