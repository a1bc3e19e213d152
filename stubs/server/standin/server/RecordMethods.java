/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Health records: 2011, 2012, 2013, 3325, 3327, 3328, 3121
 * (callers: bp_mg, blood_glucose, weight_mg (+ datadetails, vip_scheme), record_data, fhp_mg, punchcard,
 * conver/FirstFragment, me/healthdata (+ sport, sleep), modules/AssessmentDataActivity, device/maibobo).
 * Records live in Store.User.records. The category/subject catalogue of 3325 (by item), 3327 and 3328 is
 * the app's own asset jkda/healthdata.xml, read from src/main/assets under the working dir.
 * No app call writes sleep (SJLX 10): sleep reads find nothing (2012 answers 2002, 2013 an empty list).
 */
package standin.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.server.Store.User;

final class RecordMethods extends StandInServer.Area {
    private static final String[] CATALOGUE_PATHS = {
            "src/main/assets/jkda/healthdata.xml", "../../src/main/assets/jkda/healthdata.xml"};
    private static final String[] ENVELOPE = {"Method", "Result", "Value", "ErrCode", "Message", "RowCount"};
    /** 3325 by data type: the series keys each chart reads, as "KEY:SJLX" (fat and muscle mass come from body composition). */
    private static final Map<Integer, String[]> CHARTS = new HashMap<Integer, String[]>();
    static {
        CHARTS.put(2, new String[]{"SYS:2", "DIA:2", "PR:2"});
        CHARTS.put(6, new String[]{"WEI:6", "BFM:7", "SLM:7"});
        CHARTS.put(8, new String[]{"WAI:8", "HIP:8"});
    }
    /** Body-fat bands of the weight detail screen: from age, male upper bounds of levels 0-2, female upper bounds. */
    private static final double[][] PBF_BANDS = {
            {18, 5, 13.4, 18.9, 16.7, 22.3, 29}, {21, 6.1, 14.5, 21.2, 19.3, 24.6, 29.6},
            {26, 9.5, 17.2, 22.3, 19.9, 25.3, 31.5}, {31, 10.5, 18.3, 23.4, 20.5, 25.9, 32.1},
            {36, 11.6, 19.4, 24.4, 23.1, 28, 32.7}, {41, 14.8, 22, 26.6, 23.7, 28.6, 34.4},
            {46, 15.8, 23.1, 27.7, 24.3, 29.3, 35}, {51, 16.9, 24.2, 28.7, 24.9, 29.9, 35.6},
            {56, 18, 25.2, 30.8, 25.5, 30.5, 37.2}};
    private static final String[] PBF_TEXT = {"偏瘦", "理想", "正常", "肥胖"};

    /** One catalogue item; xm/field are set when the item is a record of its own (glucose period, lipid item). */
    static final class Item {
        String key, name, unit, notNull, field;
        Integer xm;
    }

    static final class Subject {
        String type, name;
        int sjlx;
        final List<Item> items = new ArrayList<Item>();
    }

    private final List<Subject> catalogue;

    RecordMethods(StandInServer server) {
        super(server);
        server.add(this, false, 2011, 2012, 2013, 3325, 3327, 3328, 3121);
        catalogue = readCatalogue();
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        switch (method) {
            case 2011:
                save(c, u);
                break;
            case 2012:
                neighbour(c, u);
                break;
            case 2013: {   // newest first within dtKSSJ..dtJSSJ, paged
                int sjlx = c.getInt("iSJLX", 0);
                String from = c.get("dtKSSJ").trim().isEmpty() ? "" : Call.dateTime(c.get("dtKSSJ"));
                String to = c.get("dtJSSJ").trim().isEmpty() ? "9999" : dayEnd(c.get("dtJSSJ"));
                if (from == null || to == null) {
                    c.fail(Call.REFUSED, "查询时间格式不正确");
                    return;
                }
                List<String> xms = itemised(sjlx) ? c.list("iXM") : new ArrayList<String>();
                List<Map<String, Object>> all = select(u, sjlx, null, null);
                List<Object> rows = new ArrayList<Object>();
                for (int k = all.size() - 1; k >= 0; k--) {
                    Map<String, Object> r = all.get(k);
                    String t = (String) r.get("CLSJ");
                    if (t.compareTo(from) < 0 || t.compareTo(to) > 0) continue;
                    if (!xms.isEmpty() && !xms.contains(String.valueOf(xm(r)))) continue;
                    rows.add(view(u, r));
                }
                c.page(rows);
                break;
            }
            case 3325:
                chart(c, u);
                break;
            case 3327: {
                Subject s = subject(c);
                if (s == null) return;
                c.put("SJLX", s.sjlx);
                List<Object> rows = new ArrayList<Object>();
                for (Item it : s.items) {
                    List<Map<String, Object>> found = select(u, s.sjlx, it.xm, it.field);
                    Map<String, Object> last = found.isEmpty() ? null : found.get(found.size() - 1);
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("Key", it.key);
                    row.put("Name", it.name);
                    row.put("Unit", it.unit);
                    row.put("Value", last == null ? "" : Json.number(value(last, it.field)));
                    row.put("Time", last == null ? "" : last.get("CLSJ"));
                    row.put("NotNull", it.notNull);
                    rows.add(row);
                }
                c.rows(rows);
                break;
            }
            case 3328: {   // one record of the subject's items, plus one per item that is a record of its own
                Subject s = subject(c);
                if (s == null) return;
                String time = time(c);
                if (time == null) return;
                Map<String, Object> whole = record(s.sjlx, 1, 0, time);
                List<Map<String, Object>> add = new ArrayList<Map<String, Object>>();
                for (Item it : s.items) {
                    if (!c.has(it.key) || c.get(it.key).trim().isEmpty()) continue;
                    Number n = number(c.get(it.key));
                    if (n == null) {
                        c.fail(Call.REFUSED, it.name + "不是有效的数字");
                        return;
                    }
                    if (it.xm == null) {
                        whole.put(it.field, n);
                    } else {
                        Map<String, Object> r = record(s.sjlx, it.xm, 0, time);
                        r.put(it.field, n);
                        add.add(r);
                    }
                }
                if (whole.size() > 4) add.add(0, bmi(whole));
                if (add.isEmpty()) {
                    c.fail(Call.REFUSED, "没有录入数据");
                    return;
                }
                u.records.addAll(add);
                break;
            }
            case 3121: {   // the day's activity record (SJLX 9, written by 3122), its values on the envelope
                if (c.getInt("iGetType", 4) != 4) {
                    c.fail(Call.REFUSED, "不支持的查询方式 iGetType=" + c.get("iGetType"));
                    return;
                }
                String day = Call.date(c.get("dtCLSJ"));
                if (day == null) {
                    c.fail(Call.REFUSED, "日期格式不正确");
                    return;
                }
                Map<String, Object> found = null;
                for (Map<String, Object> r : select(u, 9, null, null)) {
                    if (((String) r.get("CLSJ")).startsWith(day)) found = r;
                }
                if (found == null) {
                    c.fail(Call.NO_DATA, "您还未上传当天的计步数据");
                    return;
                }
                onTop(c, view(u, found));
                break;
            }
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- 2011, 2012, 3325

    /** 2011: one record of the value keys (upper-case parameters); SJLX 16 pairs iXM and CLJG lists into one record each. */
    private void save(Call c, User u) {
        int sjlx = c.getInt("iSJLX", 0);
        if (sjlx <= 0) {
            c.fail(Call.REFUSED, "缺少数据类型 iSJLX");
            return;
        }
        String time = time(c);
        if (time == null) return;
        int sblx = c.getInt("iSBLX", 0);
        List<String> xms = c.list("iXM");
        List<Map<String, Object>> add = new ArrayList<Map<String, Object>>();
        if (sjlx == 16) {
            List<String> values = c.list("CLJG");
            if (xms.isEmpty() || xms.size() != values.size()) {
                c.fail(Call.REFUSED, "检验项目与结果个数不一致");
                return;
            }
            for (int k = 0; k < xms.size(); k++) {
                Number n = number(values.get(k));
                if (n == null) {
                    c.fail(Call.REFUSED, "检验结果不是有效的数字: " + values.get(k));
                    return;
                }
                Map<String, Object> r = record(16, Call.toInt(xms.get(k), 0), sblx, time);
                r.put("CLJG", n);
                add.add(r);
            }
        } else {
            Map<String, Object> r = record(sjlx, xms.isEmpty() ? 1 : Call.toInt(xms.get(0), 1), sblx, time);
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!e.getKey().matches("[A-Z][A-Z0-9_]*") || e.getValue().trim().isEmpty()) continue;
                Number n = number(e.getValue());
                if (n == null) {
                    c.fail(Call.REFUSED, e.getKey() + "的值不是有效的数字: " + e.getValue());
                    return;
                }
                r.put(e.getKey(), n);
            }
            if (r.size() == 4) {
                c.fail(Call.REFUSED, "没有测量数据");
                return;
            }
            add.add(bmi(r));
        }
        u.records.addAll(add);
    }

    /** 2012: latest (iGetType 6), the one before dtTime (2) or after it (1); several iXM give one entry per item. */
    private void neighbour(Call c, User u) {
        int sjlx = c.getInt("iSJLX", 0);
        int type = c.getInt("iGetType", 6);
        if (type != 6 && type != 2 && type != 1) {
            c.fail(Call.REFUSED, "不支持的查询方式 iGetType=" + type);
            return;
        }
        // 6 with a dtTime (a day picked from a history list): the latest record up to the end of that day
        String at = c.get("dtTime").trim().isEmpty() ? (type == 6 ? null : Store.now())
                : type == 6 ? dayEnd(c.get("dtTime")) : Call.dateTime(c.get("dtTime"));
        if (at == null && !c.get("dtTime").trim().isEmpty()) {
            c.fail(Call.REFUSED, "时间格式不正确");
            return;
        }
        List<String> xms = itemised(sjlx) ? c.list("iXM") : new ArrayList<String>();
        if (xms.size() > 1) {
            List<Object> rows = new ArrayList<Object>();
            for (String x : xms) {
                Map<String, Object> r = pick(select(u, sjlx, Call.toInt(x, 0), null), type, at);
                if (r != null) rows.add(view(u, r));
            }
            if (rows.isEmpty()) c.fail(Call.NO_DATA, noData(type));
            else c.value(rows);
            return;
        }
        Map<String, Object> r = pick(select(u, sjlx, xms.isEmpty() ? null : Call.toInt(xms.get(0), 0), null), type, at);
        Map<String, Object> v = r != null ? view(u, r) : sjlx == 6 && type == 6 ? profileBody(u) : null;
        if (v == null) {
            c.fail(Call.NO_DATA, noData(type));
            return;
        }
        onTop(c, v);
    }

    private static String noData(int type) {
        return type == 1 ? "已经是最新一条数据！" : type == 2 ? "已经是最后一条数据！" : "没有测量数据";
    }

    /**
     * No height/weight measurement yet: the height and weight of the profile (3022) stand for it, without a
     * measurement time (the weight module asks for height here and would otherwise never find it).
     */
    private Map<String, Object> profileBody(User u) {
        if (u.height == null && u.weight == null) return null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (u.height != null) m.put("HEI", u.height);
        if (u.weight != null) m.put("WEI", u.weight);
        bmi(m);
        verdicts(u, m);
        return m;
    }

    /** 3325: chart series {X: days from KSSJ, Y: values} over the range iSJFW, per data type or per catalogue item (sKey). */
    private void chart(Call c, User u) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        switch (c.getInt("iSJFW", 0)) {
            case 11: start.add(Calendar.DAY_OF_YEAR, -6); break;                               // one week
            case 21: start.add(Calendar.MONTH, -1); start.add(Calendar.DAY_OF_YEAR, 1); break; // one month
            case 23: start.add(Calendar.MONTH, -3); start.add(Calendar.DAY_OF_YEAR, 1); break; // three months
            case 31: start.add(Calendar.YEAR, -1); start.add(Calendar.DAY_OF_YEAR, 1); break;  // one year
            default:
                c.fail(Call.REFUSED, "不支持的时间范围 iSJFW=" + c.get("iSJFW"));
                return;
        }
        String kssj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start.getTime());
        String jssj = Store.now();
        if (c.has("sKey")) {
            Subject s = subject(c);
            if (s == null) return;
            Item it = null;
            for (Item i : s.items) {
                if (i.key.equals(c.get("sKey"))) it = i;
            }
            if (it == null) {
                c.fail(Call.REFUSED, s.name + "没有该数据项: " + c.get("sKey"));
                return;
            }
            c.value(series(select(u, s.sjlx, it.xm, it.field), it.field, kssj, jssj));
        } else {
            String[] keys = CHARTS.get(c.getInt("iSJLX", 0));
            if (keys == null) {
                c.fail(Call.REFUSED, "该数据类型没有趋势图: iSJLX=" + c.get("iSJLX"));
                return;
            }
            for (String k : keys) {
                String[] p = k.split(":");
                c.put(p[0], series(select(u, Integer.parseInt(p[1]), null, p[0]), p[0], kssj, jssj));
            }
        }
        c.put("KSSJ", kssj);
        c.put("JSSJ", jssj);
    }

    private static Map<String, Object> series(List<Map<String, Object>> records, String key, String from, String to) {
        List<Object> x = new ArrayList<Object>(), y = new ArrayList<Object>();
        for (Map<String, Object> r : records) {
            String t = (String) r.get("CLSJ");
            if (t.compareTo(from) < 0 || t.compareTo(to) > 0) continue;
            x.add(Math.round(days(from, t) * 10000) / 10000.0);
            y.add(value(r, key));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("X", x);
        m.put("Y", y);
        return m;
    }

    private static double days(String from, String to) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return (f.parse(to).getTime() - f.parse(from).getTime()) / 86400000.0;
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- records

    /** Glucose (3, period) and lipids (16, item code) tell items apart by iXM; the other types always send 1. */
    private static boolean itemised(int sjlx) {
        return sjlx == 3 || sjlx == 16;
    }

    private static Map<String, Object> record(int sjlx, int xm, int sblx, String time) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("SJLX", sjlx);
        r.put("XM", xm);
        r.put("SBLX", sblx);
        r.put("CLSJ", time);
        return r;
    }

    /** dtTime as yyyy-MM-dd HH:mm:ss, now when absent; null (and the call failed) when it is not a date. */
    private static String time(Call c) {
        if (c.get("dtTime").trim().isEmpty()) return Store.now();
        String t = Call.dateTime(c.get("dtTime"));
        if (t == null) c.fail(Call.REFUSED, "测量时间格式不正确");
        return t;
    }

    /** The end of a range: a bare day counts to its last second. */
    private static String dayEnd(String v) {
        String t = Call.dateTime(v);
        return t == null || v.trim().length() > 10 ? t : t.substring(0, 10) + " 23:59:59";
    }

    private static int xm(Map<String, Object> r) {
        Object x = r.get("XM");
        return x instanceof Number ? ((Number) x).intValue() : Call.toInt(String.valueOf(x), 1);
    }

    /** The user's records of a type in time order; xm filters itemised types; key keeps records that have that value. */
    private static List<Map<String, Object>> select(User u, int sjlx, Integer xm, String key) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : u.records) {
            Object t = r.get("SJLX");
            if (!(t instanceof Number) || ((Number) t).intValue() != sjlx || !(r.get("CLSJ") instanceof String)) continue;
            if (xm != null && itemised(sjlx) && xm(r) != xm) continue;
            if (key != null && value(r, key) == null) continue;
            out.add(r);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {   // stable: same time keeps saving order
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) a.get("CLSJ")).compareTo((String) b.get("CLSJ"));
            }
        });
        return out;
    }

    private static Map<String, Object> pick(List<Map<String, Object>> ordered, int type, String at) {
        Map<String, Object> found = null;
        for (Map<String, Object> r : ordered) {
            if (type == 6) {   // at null = no bound
                if (at == null || ((String) r.get("CLSJ")).compareTo(at) <= 0) found = r;
                continue;
            }
            int cmp = ((String) r.get("CLSJ")).compareTo(at);
            if (type == 2 && cmp < 0) found = r;
            if (type == 1 && cmp > 0) return r;
        }
        return found;
    }

    /** A record as the app reads it: value keys and CLSJ, the item as CLSD/CLXM, PR 0 when absent, goals and verdicts. */
    private static Map<String, Object> view(User u, Map<String, Object> r) {
        int sjlx = ((Number) r.get("SJLX")).intValue();
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            String k = e.getKey();
            if (!k.equals("SJLX") && !k.equals("XM") && !k.equals("SBLX")) v.put(k, e.getValue());
        }
        if (sjlx == 3) v.put("CLSD", xm(r));
        if (sjlx == 16) v.put("CLXM", xm(r));
        if (sjlx == 2 && !v.containsKey("PR")) v.put("PR", 0);
        if (sjlx == 9 && !v.containsKey("MBBS")) v.put("MBBS", goal(u, "9:1", 10000));
        if (sjlx == 10 && !v.containsKey("MBSC")) v.put("MBSC", goal(u, "10:1", 8 * 3600));
        verdicts(u, v);
        return v;
    }

    private static int goal(User u, String key, int def) {
        Double g = u.goals.get(key);
        return g == null ? def : (int) Math.round(g);
    }

    /** Single replies also carry the values on the envelope (the home screen and the weight module read them there). */
    private static void onTop(Call c, Map<String, Object> v) {
        c.value(v);
        outer:
        for (Map.Entry<String, Object> e : v.entrySet()) {
            for (String k : ENVELOPE) {
                if (k.equals(e.getKey())) continue outer;
            }
            c.put(e.getKey(), e.getValue());
        }
    }

    /** A number value of a record (text values too); BFM falls back to WEI x PBF. Null when absent. */
    private static Double value(Map<String, Object> r, String key) {
        Double d = number(r.get(key));
        if (d == null && key.equals("BFM")) {
            Double w = number(r.get("WEI")), p = number(r.get("PBF"));
            if (w != null && p != null) d = Math.round(w * p * 100) / 100.0;
        }
        return d;
    }

    private static Double number(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        Number n = v instanceof String ? number((String) v) : null;
        return n == null ? null : n.doubleValue();
    }

    /** Sent text as a number: whole numbers as Long, others as Double; null when it is none. */
    private static Number number(String text) {
        String t = text.trim();
        try {
            if (t.matches("-?\\d{1,15}")) return Long.valueOf(t);
            double d = Double.parseDouble(t);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : (Number) d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Adds BMI from HEI (cm) and WEI (kg) when it was not sent. */
    static Map<String, Object> bmi(Map<String, Object> r) {
        Double h = number(r.get("HEI")), w = number(r.get("WEI"));
        if (!r.containsKey("BMI") && h != null && w != null && h > 0) {
            r.put("BMI", Math.round(w / (h / 100) / (h / 100) * 100) / 100.0);
        }
        return r;
    }

    /** J_BMI_Text from BMI (18.5 / 24 / 28) and J_PBF_Text from PBF by sex and age, as the weight detail screens grade them. */
    private static void verdicts(User u, Map<String, Object> v) {
        Double bmi = number(v.get("BMI"));
        if (bmi != null) {
            v.put("J_BMI_Text", bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖");
        }
        Double pbf = number(v.get("PBF"));
        int age = age(u.birthdate, v.get("CLSJ") instanceof String ? (String) v.get("CLSJ") : Store.now());
        if (pbf == null || (u.sex != 1 && u.sex != 2) || age < 18) return;
        double[] band = PBF_BANDS[0];
        for (double[] b : PBF_BANDS) {
            if (age >= b[0]) band = b;
        }
        double p = pbf * 100;
        int base = u.sex == 1 ? 1 : 4, level = 0;
        while (level < 3 && p > band[base + level]) level++;
        v.put("J_PBF_Text", PBF_TEXT[level]);
    }

    /** Full years from a yyyy-MM-dd birth date to the day of a time; -1 when unknown. */
    private static int age(String birthdate, String at) {
        if (birthdate == null || birthdate.length() < 10) return -1;
        int years = Integer.parseInt(at.substring(0, 4)) - Integer.parseInt(birthdate.substring(0, 4));
        if (at.substring(5, 10).compareTo(birthdate.substring(5, 10)) < 0) years--;
        return years;
    }

    // ---------------------------------------------------------------- catalogue (jkda/healthdata.xml)

    /** The subject named by sType/sSubject, or null with the call failed. */
    private Subject subject(Call c) {
        for (Subject s : catalogue) {
            if (s.type.equals(c.get("sType")) && s.name.equals(c.get("sSubject"))) return s;
        }
        c.fail(Call.REFUSED, catalogue.isEmpty() ? "没有找到健康数据目录 jkda/healthdata.xml"
                : "没有该健康数据项目: " + c.get("sType") + "/" + c.get("sSubject"));
        return null;
    }

    private static List<Subject> readCatalogue() {
        try {
            for (String p : CATALOGUE_PATHS) {
                if (new File(p).isFile()) return parse(new FileInputStream(p));
            }
            InputStream in = RecordMethods.class.getResourceAsStream("/jkda/healthdata.xml");
            if (in != null) return parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("jkda/healthdata.xml: " + e, e);
        }
        System.out.println("[stand-in server] jkda/healthdata.xml not found: 3325 by item, 3327 and 3328 will refuse");
        return new ArrayList<Subject>();
    }

    private static List<Subject> parse(InputStream in) throws Exception {
        List<Subject> out = new ArrayList<Subject>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList types = doc.getElementsByTagName("Type");
            for (int t = 0; t < types.getLength(); t++) {
                Element type = (Element) types.item(t);
                NodeList subjects = type.getElementsByTagName("Subject");
                for (int s = 0; s < subjects.getLength(); s++) {
                    Element e = (Element) subjects.item(s);
                    Subject sub = new Subject();
                    sub.type = type.getAttribute("name");
                    sub.name = e.getAttribute("name");
                    sub.sjlx = Integer.parseInt(e.getAttribute("sjlx"));
                    NodeList items = e.getElementsByTagName("Item");
                    for (int i = 0; i < items.getLength(); i++) {
                        Element x = (Element) items.item(i);
                        Item it = new Item();
                        it.key = x.getAttribute("key");
                        it.name = x.getAttribute("name");
                        it.unit = x.getAttribute("unit");
                        it.notNull = String.valueOf(Boolean.parseBoolean(x.getAttribute("notNull")));
                        it.field = x.getAttribute("field").isEmpty() ? it.key : x.getAttribute("field");
                        it.xm = x.getAttribute("xm").isEmpty() ? null : Integer.valueOf(x.getAttribute("xm"));
                        sub.items.add(it);
                    }
                    out.add(sub);
                }
            }
        } finally {
            in.close();
        }
        return out;
    }
}
