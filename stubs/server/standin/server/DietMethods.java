/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Diet, exercise and photo punch-cards: 2091 (food search; with iCPID one food's nutrients),
 * 2092/2093 (diet records of a day, upsert/delete), 2094/2104 (days with diet / exercise records),
 * 2095 (calorie totals), 2096 (nutrients of a food list), 2101 (exercise catalogue),
 * 2102/2103 (exercise records of a day, upsert/delete), 3251 (days with photo cards), 3252 (one photo card),
 * 3253 (new photo card), 3255 (punch-card history)
 * (callers: me/diet_exercise/*, modules/punchcard/*, fhp_mg/FHPActivity, bp_mg/BPActivity, vip_scheme/*).
 * Food and exercise catalogues come from seed.json "Diet"; a food's CF holds its nutrients per 100 units.
 * Food kcal = DWRL (kcal per g or ml) x amount; exercise kcal = DWRL x body weight x minutes, DWRL = MET / 60
 * (kcal per kg per minute). Points: the first diet, exercise or photo check-in made for today earns 10 of
 * its kind, and a run of such days reaching 30 or 90 adds 100 or 500 (JFSL = points of this call).
 */
package standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.server.Store.User;

final class DietMethods extends StandInServer.Area {
    private static final String[] MEALS = {"", "早餐", "早加餐", "午餐", "午加餐", "晚餐", "晚加餐"};
    private static final int PUNCH = 10, PAGE = 20;

    /** One user's records: day -> meal -> food -> row, day -> exercise -> row, photo cards, rewarded days. */
    private static final class Diary {
        final TreeMap<String, TreeMap<Integer, Map<Integer, Map<String, Object>>>> diet =
                new TreeMap<String, TreeMap<Integer, Map<Integer, Map<String, Object>>>>();
        final TreeMap<String, Map<Integer, Map<String, Object>>> exercise = new TreeMap<String, Map<Integer, Map<String, Object>>>();
        final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        final Map<String, Set<String>> punched = new HashMap<String, Set<String>>();
    }

    private final Map<User, Diary> diaries = new HashMap<User, Diary>();
    private final Map<Integer, Map<String, Object>> foods = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<Integer, Map<String, Object>> exercises = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<Integer, Map<String, Object>> nutrientsPer100 = new HashMap<Integer, Map<String, Object>>();
    private final List<Map<String, Object>> nutrients;
    private int nextCard = 0;

    @SuppressWarnings("unchecked")
    DietMethods(StandInServer server) {
        super(server);
        Map<String, Object> seed = (Map<String, Object>) store.seed.get("Diet");
        Map<String, Object> units = (Map<String, Object>) seed.get("Units");
        for (Object o : (List<Object>) seed.get("Foods")) {
            Map<String, Object> f = (Map<String, Object>) o;
            Map<String, Object> food = new LinkedHashMap<String, Object>();
            food.put("CPID", ((Number) f.get("CPID")).intValue());
            food.put("CPMC", f.get("CPMC"));
            food.put("SLDW", ((Number) f.get("SLDW")).intValue());
            food.put("SLDW_Text", units.get(String.valueOf(food.get("SLDW"))));
            food.put("CPTP", f.get("CPTP"));
            food.put("DWRL", ((Number) f.get("DWRL")).doubleValue());
            foods.put((Integer) food.get("CPID"), food);
            nutrientsPer100.put((Integer) food.get("CPID"), (Map<String, Object>) f.get("CF"));
        }
        nutrients = (List<Map<String, Object>>) seed.get("Nutrients");
        for (Object o : (List<Object>) seed.get("Exercises")) {
            Map<String, Object> e = (Map<String, Object>) o;
            Map<String, Object> ex = new LinkedHashMap<String, Object>();
            ex.put("YDID", ((Number) e.get("YDID")).intValue());
            ex.put("YDMC", e.get("YDMC"));
            ex.put("ICON", e.get("ICON"));
            ex.put("SLDW", e.get("SLDW"));
            ex.put("DWRL", Math.round(((Number) e.get("MET")).doubleValue() / 60 * 10000) / 10000.0);
            ex.put("YDZL", ((Number) e.get("YDZL")).intValue());
            exercises.put((Integer) ex.get("YDID"), ex);
        }
        for (Map.Entry<String, Object> m : ((Map<String, Object>) seed.get("Media")).entrySet()) {
            store.files.put(m.getKey(), new Store.Blob(Base64.getDecoder().decode((String) m.getValue()), "png"));
        }
        server.add(this, false, 2091, 2092, 2093, 2094, 2095, 2096, 2101, 2102, 2103, 2104, 3251, 3252, 3253, 3255);
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        Diary d = diaries.get(u);
        if (d == null) {
            d = new Diary();
            diaries.put(u, d);
        }
        switch (method) {
            case 2091: {
                if (c.params.containsKey("iCPID")) {   // one food: its kcal and nutrients for CPSL units
                    Map<String, Object> food = foods.get(c.getInt("iCPID", 0));
                    if (food == null) {
                        c.fail(Call.NO_DATA, "没有该食物");
                        return;
                    }
                    for (Map.Entry<String, Object> e : food.entrySet()) c.put(e.getKey(), e.getValue());
                    c.put("CPSL", 100);
                    c.put("CFList", analysis(Collections.singletonMap((Integer) food.get("CPID"), 100.0)));
                    c.put("SCList", new ArrayList<Object>());
                    break;
                }
                String q = c.decoded("sQuery").trim().toLowerCase();
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> f : foods.values()) {
                    if (String.valueOf(f.get("CPMC")).toLowerCase().contains(q)) rows.add(f);
                }
                c.rows(rows);
                break;
            }
            case 2092: {
                String day = day(c, "dtSSRQ");
                if (day == null) return;
                c.put("SSRQ", day);
                c.rows(meals(d.diet.get(day)));
                break;
            }
            case 2093: {   // upsert by day + meal + food; iSSSL=0 deletes
                String day = day(c, "dtSSRQ");
                if (day == null) return;
                int meal = c.getInt("iSSCB", 0), amount = c.getInt("iSSSL", -1);
                Map<String, Object> food = foods.get(c.getInt("iCPID", 0));
                if (meal < 1 || meal > 6 || food == null || amount < 0) {
                    c.fail(Call.REFUSED, meal < 1 || meal > 6 ? "未知的餐次" : food == null ? "未知的食物" : "食用数量不正确");
                    return;
                }
                TreeMap<Integer, Map<Integer, Map<String, Object>>> byMeal = d.diet.get(day);
                if (amount == 0) {
                    Map<Integer, Map<String, Object>> items = byMeal == null ? null : byMeal.get(meal);
                    if (items == null || items.remove(food.get("CPID")) == null) {
                        c.fail(Call.NO_DATA, "没有该饮食记录");
                        return;
                    }
                    if (items.isEmpty()) byMeal.remove(meal);
                    if (byMeal.isEmpty()) d.diet.remove(day);
                    break;
                }
                if (byMeal == null) {
                    byMeal = new TreeMap<Integer, Map<Integer, Map<String, Object>>>();
                    d.diet.put(day, byMeal);
                }
                if (!byMeal.containsKey(meal)) byMeal.put(meal, new LinkedHashMap<Integer, Map<String, Object>>());
                Map<String, Object> row = new LinkedHashMap<String, Object>(food);
                row.put("SSSL", amount);
                row.put("SSRL", round1((Double) food.get("DWRL") * amount));
                byMeal.get(meal).put((Integer) food.get("CPID"), row);
                c.put("JFSL", punch(u, d, "diet", "饮食", day));
                break;
            }
            case 2094:
            case 2104: {
                String from = day(c, "dtKSRQ"), to = from == null ? null : day(c, "dtJSRQ");
                if (to == null) return;
                List<Object> rows = new ArrayList<Object>();
                for (String day : (method == 2094 ? d.diet : d.exercise).subMap(from, true, to, true).keySet()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("RQ", day);
                    rows.add(row);
                }
                c.rows(rows);
                break;
            }
            case 2095: {   // no dates = today; exercise kcal only (the punch screen adds the day's pedometer RLXH itself)
                String today = LocalDate.now().toString();
                String from = c.has("dtKSRQ") ? day(c, "dtKSRQ") : today;
                String to = from == null ? null : c.has("dtJSRQ") ? day(c, "dtJSRQ") : today;
                if (to == null) return;
                double in = 0, out = 0;
                for (TreeMap<Integer, Map<Integer, Map<String, Object>>> byMeal : d.diet.subMap(from, true, to, true).values()) {
                    for (Map<Integer, Map<String, Object>> items : byMeal.values()) {
                        for (Map<String, Object> row : items.values()) in += (Double) row.get("SSRL");
                    }
                }
                for (Map<Integer, Map<String, Object>> items : d.exercise.subMap(from, true, to, true).values()) {
                    for (Map<String, Object> row : items.values()) out += (Double) row.get("YDRL");
                }
                c.put("SSRL", round1(in));
                c.put("YDRL", round1(out));
                break;
            }
            case 2096: {   // sSSLIST = "meal,CPID,SSSL;..." -> each nutrient's sum against the daily recommendation
                Map<Integer, Double> amounts = new HashMap<Integer, Double>();
                for (String item : c.get("sSSLIST").split(";")) {
                    if (item.trim().isEmpty()) continue;
                    String[] f = item.split(",");
                    int id = f.length == 3 ? Call.toInt(f[1], -1) : -1, amount = f.length == 3 ? Call.toInt(f[2], -1) : -1;
                    if (!foods.containsKey(id) || amount < 0) {
                        c.fail(Call.REFUSED, foods.containsKey(id) || id < 0 ? "饮食列表格式不正确: " + item : "未知的食物: " + id);
                        return;
                    }
                    amounts.put(id, (amounts.containsKey(id) ? amounts.get(id) : 0) + amount);
                }
                c.value(analysis(amounts));
                break;
            }
            case 2101: {   // sQuery searches names, else iYDZL picks a category; pages of PAGE rows
                String q = c.decoded("sQuery").trim().toLowerCase();
                int kind = c.getInt("iYDZL", 0);
                List<Object> all = new ArrayList<Object>();
                for (Map<String, Object> e : exercises.values()) {
                    boolean match = c.has("sQuery") ? String.valueOf(e.get("YDMC")).toLowerCase().contains(q)
                            : kind == 0 || kind == (Integer) e.get("YDZL");
                    if (match) all.add(listed(e));
                }
                int start = Math.min(all.size(), Math.max(0, c.getInt("startRowIndex", 0)));
                c.value(new ArrayList<Object>(all.subList(start, Math.min(all.size(), start + PAGE))));
                c.put("RowCount", all.size());
                break;
            }
            case 2102: {
                String day = day(c, "dtYDRQ");
                if (day == null) return;
                c.put("YDRQ", day);
                Map<Integer, Map<String, Object>> items = d.exercise.get(day);
                c.rows(items == null ? new ArrayList<Object>() : new ArrayList<Object>(items.values()));
                break;
            }
            case 2103: {   // upsert by day + exercise; iYDSL=0 deletes; kcal computed here, dblYDRL not needed
                String day = day(c, "dtYDRQ");
                if (day == null) return;
                Map<String, Object> ex = exercises.get(c.getInt("iYDID", 0));
                int amount = c.getInt("iYDSL", -1);
                if (ex == null || amount < 0) {
                    c.fail(Call.REFUSED, ex == null ? "未知的运动项目" : "运动数量不正确");
                    return;
                }
                Map<Integer, Map<String, Object>> items = d.exercise.get(day);
                if (amount == 0) {
                    if (items == null || items.remove(ex.get("YDID")) == null) {
                        c.fail(Call.NO_DATA, "没有该运动记录");
                        return;
                    }
                    if (items.isEmpty()) d.exercise.remove(day);
                    break;
                }
                if (items == null) {
                    items = new LinkedHashMap<Integer, Map<String, Object>>();
                    d.exercise.put(day, items);
                }
                Map<String, Object> row = listed(ex);
                row.put("YDSL", amount);
                row.put("YDRL", round1((Double) ex.get("DWRL") * weight(u) * amount));
                items.put((Integer) ex.get("YDID"), row);
                c.put("JFSL", punch(u, d, "exercise", "运动", day));
                break;
            }
            case 3251: {   // plain day strings
                String from = day(c, "dtKSRQ"), to = from == null ? null : day(c, "dtJSRQ");
                if (to == null) return;
                Set<String> days = new TreeSet<String>();
                for (Map<String, Object> card : d.photos) {
                    String day = String.valueOf(card.get("DKSJ")).substring(0, 10);
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) days.add(day);
                }
                c.rows(new ArrayList<Object>(days));
                break;
            }
            case 3252: {
                for (Map<String, Object> card : d.photos) {
                    if (card.get("DKID").equals(c.getInt("iDKID", 0))) {
                        List<Object> one = new ArrayList<Object>();
                        one.add(card);
                        c.rows(one);
                        return;
                    }
                }
                c.fail(Call.NO_DATA, "没有该打卡记录");
                break;
            }
            case 3253: {   // dtDKSJ: full time for today, a day alone for a back-filled card (kept as sent)
                String raw = c.get("dtDKSJ"), at = Call.dateTime(raw);
                String text = c.decoded("sWBNR").trim();
                List<String> photos = new ArrayList<String>();
                for (String id : c.list("asTPList")) {
                    if (id.trim().isEmpty()) continue;
                    if (!store.files.containsKey(id.trim())) {
                        c.fail(Call.REFUSED, "图片不存在: " + id);
                        return;
                    }
                    photos.add(id.trim());
                }
                if (at == null || (photos.isEmpty() && text.isEmpty())) {
                    c.fail(Call.REFUSED, at == null ? "打卡日期格式不正确" : "请添加打卡图片或文字");
                    return;
                }
                String day = at.substring(0, 10);
                Map<String, Object> card = new LinkedHashMap<String, Object>();
                card.put("DKID", ++nextCard);
                card.put("DKFL", c.getInt("iDKFL", 1));
                card.put("DKSJ", raw.matches(".*\\d:\\d.*") ? at : day);
                card.put("WBNR", text);
                card.put("BJDK", !day.equals(LocalDate.now().toString()));
                card.put("DKDP", "");
                card.put("DPRY", "");
                card.put("DPSJ", "");
                card.put("TPList", photos);
                d.photos.add(card);
                c.put("JFSL", punch(u, d, "photo", "拍照", day));
                c.value(card.get("DKID"));
                break;
            }
            case 3255:
                c.page(history(d));
                break;
            default:
                break;
        }
    }

    /** The day in a date parameter as yyyy-MM-dd; null (and the call failed) when it is missing or no date. */
    private static String day(Call c, String key) {
        try {
            return LocalDate.parse(Call.date(c.get(key))).toString();
        } catch (RuntimeException e) {
            c.fail(Call.REFUSED, "日期格式不正确: " + key + "=" + c.get(key));
            return null;
        }
    }

    private static List<Object> meals(TreeMap<Integer, Map<Integer, Map<String, Object>>> byMeal) {
        List<Object> meals = new ArrayList<Object>();
        if (byMeal == null) return meals;
        for (Map.Entry<Integer, Map<Integer, Map<String, Object>>> e : byMeal.entrySet()) {
            Map<String, Object> meal = new LinkedHashMap<String, Object>();
            meal.put("SSCB", e.getKey());
            meal.put("SSCB_Text", MEALS[e.getKey()]);
            meal.put("Value", new ArrayList<Object>(e.getValue().values()));
            meals.add(meal);
        }
        return meals;
    }

    /** The nutrients in these amounts of foods (CPID -> units), one row per seeded nutrient. */
    private List<Object> analysis(Map<Integer, Double> amounts) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> n : nutrients) {
            String key = String.valueOf(n.get("CFLX"));
            double sum = 0;
            for (Map.Entry<Integer, Double> a : amounts.entrySet()) {
                Object per100 = nutrientsPer100.get(a.getKey()).get(key);
                if (per100 != null) sum += ((Number) per100).doubleValue() * a.getValue() / 100;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>(n);
            row.put("CFSL", round1(sum));
            rows.add(row);
        }
        return rows;
    }

    /** An exercise as 2101 lists it. */
    private static Map<String, Object> listed(Map<String, Object> ex) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"YDID", "YDMC", "ICON", "SLDW", "DWRL"}) row.put(k, ex.get(k));
        return row;
    }

    /** Diet meals, exercise days and photo cards, newest day first; within a day photo cards, exercise, then meals. */
    private static List<Object> history(Diary d) {
        final Map<Object, String> keys = new IdentityHashMap<Object, String>();
        List<Object> all = new ArrayList<Object>();
        for (Map.Entry<String, TreeMap<Integer, Map<Integer, Map<String, Object>>>> day : d.diet.entrySet()) {
            for (Object o : meals(day.getValue())) {
                @SuppressWarnings("unchecked")
                Map<String, Object> meal = (Map<String, Object>) o;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("SSRQ", day.getKey());
                row.putAll(meal);
                row.put("Result", Boolean.TRUE);
                keys.put(row, day.getKey() + "\t0\t" + meal.get("SSCB"));
                all.add(row);
            }
        }
        for (Map.Entry<String, Map<Integer, Map<String, Object>>> day : d.exercise.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("YDRQ", day.getKey());
            row.put("Value", new ArrayList<Object>(day.getValue().values()));
            keys.put(row, day.getKey() + "\t1");
            all.add(row);
        }
        for (Map<String, Object> card : d.photos) {
            String at = String.valueOf(card.get("DKSJ"));
            keys.put(card, at.substring(0, 10) + "\t2\t" + at + String.format("%09d", (Integer) card.get("DKID")));
            all.add(card);
        }
        Collections.sort(all, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return keys.get(b).compareTo(keys.get(a));
            }
        });
        return all;
    }

    /** Points for the first check-in of a kind made for today, plus the 30- and 90-day run bonuses. */
    private int punch(User u, Diary d, String kind, String label, String day) {
        LocalDate today = LocalDate.now();
        if (!day.equals(today.toString())) return 0;
        Set<String> days = d.punched.get(kind);
        if (days == null) {
            days = new HashSet<String>();
            d.punched.put(kind, days);
        }
        if (!days.add(day)) return 0;
        store.addPoints(u, PUNCH, label + "打卡");
        int run = 0;
        while (days.contains(today.minusDays(run).toString())) run++;
        int bonus = run == 30 ? 100 : run == 90 ? 500 : 0;
        if (bonus > 0) store.addPoints(u, bonus, "连续" + label + "打卡" + run + "天");
        return PUNCH + bonus;
    }

    /** Body weight in kg: the profile weight the app also uses, else the latest weighing record, else 60. */
    private static double weight(User u) {
        if (u.weight != null && u.weight > 0) return u.weight;
        String latest = null;
        double kg = 60;
        for (Map<String, Object> r : u.records) {
            String type = String.valueOf(r.get("SJLX")), at = String.valueOf(r.get("CLSJ"));
            if (!(type.equals("6") || type.equals("7")) || r.get("WEI") == null) continue;
            if (latest != null && at.compareTo(latest) <= 0) continue;
            try {
                kg = Double.parseDouble(String.valueOf(r.get("WEI")));
                latest = at;
            } catch (NumberFormatException e) {
                // a record without a readable weight is skipped
            }
        }
        return kg;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
