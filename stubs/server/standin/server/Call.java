/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * One request line of a /json call: its parameters (as SFAccessQueue sends them, mostly not
 * URL-encoded) and the reply envelope Method, Result, Value, ErrCode, Message, RowCount.
 */
package standin.server;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {
    static final int NO_DATA = 2002;        // no data / not found / not registered / no more rows
    static final int SERVICE_BALANCE = 3001; // paid service with uses left
    static final int SERVICE_NONE = 3002;    // paid service not bought
    static final int REFUSED = 9001;         // wrong input, refused request
    static final int NO_SESSION = 9002;      // guid unknown, logged out or expired
    static final int UNKNOWN_METHOD = 9003;

    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, Object> reply = new LinkedHashMap<String, Object>();
    final String root;   // "http://host:port/" as the client reached the server
    Store.User user;     // set for calls with a live guid

    Call(String line, String root) {
        this.root = root;
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.isEmpty() || params.containsKey(k)) continue;   // user text with '&' leaves stray pieces
            params.put(k, eq < 0 ? "" : pair.substring(eq + 1));
        }
        reply.put("Method", toInt(params.get("method"), 0));
        reply.put("Result", Boolean.TRUE);
        reply.put("Value", "");
        reply.put("ErrCode", 0);
        reply.put("Message", "");
        reply.put("RowCount", 0);
    }

    String get(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    /** A value sent as the text "null" (2004 unbind, 3022 nickname) counts as absent. */
    boolean has(String k) {
        String v = params.get(k);
        return v != null && !v.equals("null");
    }

    int getInt(String k, int def) {
        return toInt(params.get(k), def);
    }

    static int toInt(String v, int def) {
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Double getDouble(String k) {
        try {
            return has(k) && !get(k).trim().isEmpty() ? Double.valueOf(get(k).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A parameter the app URL-encodes (e.g. 1204 sJson). */
    String decoded(String k) {
        try {
            return URLDecoder.decode(get(k), "UTF-8");
        } catch (Exception e) {
            return get(k);
        }
    }

    /** A comma-separated list ("9,1001,1002"; "%2c" also separates). */
    List<String> list(String k) {
        String v = get(k).replace("%2c", ",").replace("%2C", ",");
        return v.isEmpty() ? new ArrayList<String>() : Arrays.asList(v.split(","));
    }

    boolean isTrue(String k) {
        return get(k).equalsIgnoreCase("true") || get(k).equals("1");
    }

    void fail(int code, String message) {
        reply.put("Result", Boolean.FALSE);
        reply.put("ErrCode", code);
        reply.put("Message", message);
    }

    void put(String k, Object v) {
        reply.put(k, v);
    }

    void value(Object v) {
        reply.put("Value", v);
    }

    /** A whole list as the Value, with RowCount set to its size. */
    void rows(List<?> all) {
        reply.put("Value", all);
        reply.put("RowCount", all.size());
    }

    /**
     * One page of a list by startRowIndex (0-based) and maximumRows (page size, default 10;
     * 0 asks for the count only). RowCount is the total. A page past the end answers 2002.
     */
    void page(List<?> all) {
        int start = Math.max(0, getInt("startRowIndex", 0));
        int size = getInt("maximumRows", 10);
        reply.put("RowCount", all.size());
        if (size == 0) {
            reply.put("Value", new ArrayList<Object>());
            return;
        }
        if (start > 0 && start >= all.size()) {
            fail(NO_DATA, "没有更多数据了");
            return;
        }
        reply.put("Value", new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + size))));
    }

    private static final Pattern DATE = Pattern.compile(
            "\\s*(\\d{4})[-/年](\\d{1,2})[-/月](\\d{1,2})日?(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    /** "yyyy-MM-dd" from yyyy-MM-dd, yyyy-M-d, yyyy/MM/dd, yyyy年MM月dd日 (with or without a time); null if none. */
    static String date(String v) {
        String t = dateTime(v);
        return t == null ? null : t.substring(0, 10);
    }

    /** "yyyy-MM-dd HH:mm:ss" from the same forms (missing time parts are 0); null if none. */
    static String dateTime(String v) {
        Matcher m = v == null ? null : DATE.matcher(v);
        if (m == null || !m.matches()) return null;
        return String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), num(m.group(4)), num(m.group(5)), num(m.group(6)));
    }

    private static int num(String g) {
        return g == null ? 0 : Integer.parseInt(g);
    }

    /** A seed text with "{root}" made absolute against the address the client used. */
    String rooted(Object v) {
        return v == null ? "" : v.toString().replace("{root}", root);
    }
}
