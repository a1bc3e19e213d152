/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * The paid programme's plans: diet 3810, 3811, 3717 (services CJLB11 or CJLB12), exercise 3820, 3821, 3822, 3823
 * (CJLB21 or CJLB22). Created by AssessMethods, whose questionnaire gives the activity level.
 * Callers: weight_mg/vip_scheme/Data7DietActivity, VipDietActivity, VipDietHistoryActivity, VipExerciseActivity,
 * TaskHistoryActivity, weight_mg/WeightActivity, promote/DietModule, SportModule, fhp_mg/FHPActivity.
 *
 * Without an opened service the answer is 3002 with the purchase page, as 3713 gives it; without height and weight
 * 2002 (the screens then say the plans start once the data are complete). A plan starts the first day the user asks
 * with both, and has one day per calendar day up to today.
 * Diet: the intake goal (2122, 1001) or Harris-Benedict (as the app's goal screen) x activity factor 1.2 / 1.375 /
 * 1.55 (questionnaire low / medium / high; 1.375 unanswered), 500 kcal less from BMI 24 (weight loss), at least
 * 1200 kcal for women, 1500 for men; shared 25 / 5 / 35 / 5 / 30 % over breakfast, snack, lunch, snack, dinner and
 * inside a meal over food groups (MEAL_*; vegetables by weight, VEGETABLE_GRAMS), foods from the seed catalogue
 * ("assess"."Foods", kcal per 100 g or ml; CPID = its id in the diet catalogue, which has its nutrients) taken in turn
 * day by day.
 * Exercise: the consumption goal (1002) or Harris-Benedict x (factor - 1), 50 / 75 / 100 % by stage;
 * kcal = MET x kg x hours (Compendium of Physical Activities 2011, MET in the seed); walking steps from the stride
 * 0.415 x height. Stage of a day: days completed before it 0-9 basic, 10-29 advanced, 30+ consolidation.
 */
package standin.server;

import java.awt.Color;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.Store.User;

final class PlanMethods extends StandInServer.Area {
    private static final double[] MEAL_SHARE = {0.25, 0.05, 0.35, 0.05, 0.30};
    private static final String[][] MEAL_GROUPS = {
            {"谷薯类", "奶类", "蛋类", "蔬菜类"}, {"水果类"},
            {"谷薯类", "畜禽鱼类", "蔬菜类", "豆制品类"}, {"坚果类"},
            {"谷薯类", "畜禽鱼类", "蔬菜类", "豆制品类"}};
    private static final double[][] MEAL_SPLIT = {
            {0.45, 0.25, 0.20, 0.10}, {1}, {0.45, 0.30, 0.15, 0.10}, {1}, {0.40, 0.25, 0.20, 0.15}};
    /** Vegetables by weight, not energy: 100 / 200 / 200 g (Chinese Dietary Guidelines 2016: 300-500 g a day). */
    private static final int[] VEGETABLE_GRAMS = {100, 0, 200, 0, 200};
    private static final String VEGETABLES = "蔬菜类";
    /** Activity factor by questionnaire level (0 = not answered). */
    private static final double[] FACTORS = {1.375, 1.2, 1.375, 1.55};

    /** One user's plan: first day, when each diet day was made, and the exercise days done. */
    static final class Plan {
        final String start;
        double kg, cm;
        final Map<String, String> made = new TreeMap<String, String>();
        final Map<String, String> done = new TreeMap<String, String>();

        Plan(String start) {
            this.start = start;
        }
    }

    private final AssessMethods assess;
    private final Map<String, List<Map<String, Object>>> foods = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> home = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> outdoor = new ArrayList<Map<String, Object>>();
    private final Map<User, Plan> diets = new HashMap<User, Plan>(), exercises = new HashMap<User, Plan>();
    private final int taskPoints;
    private final String homeIcon, homeGif, outdoorIcon, outdoorGif;

    PlanMethods(StandInServer server, AssessMethods assess) {
        super(server);
        this.assess = assess;
        server.add(this, false, 3810, 3811, 3717, 3820, 3821, 3822, 3823);
        Map<String, Object> seed = AssessMethods.map(store.seed.get("assess"));
        for (Object o : AssessMethods.list(seed.get("Foods"))) {
            Map<String, Object> f = AssessMethods.map(o);
            String group = String.valueOf(f.get("SCZL"));
            if (!foods.containsKey(group)) foods.put(group, new ArrayList<Map<String, Object>>());
            foods.get(group).add(f);
        }
        Map<String, Object> ex = AssessMethods.map(seed.get("Exercises"));
        for (Object o : AssessMethods.list(ex.get("Targets"))) targets.add(AssessMethods.map(o));
        for (Object o : AssessMethods.list(ex.get("Home"))) home.add(AssessMethods.map(o));
        for (Object o : AssessMethods.list(ex.get("Outdoor"))) outdoor.add(AssessMethods.map(o));
        taskPoints = AssessMethods.intOf(AssessMethods.map(seed.get("Points")).get("ExerciseTask"), 0);
        homeIcon = store.putFile(AssessMethods.image(120, 120, new Color(0x43A047), true, "png"), "png");
        homeGif = store.putFile(AssessMethods.image(240, 240, new Color(0x43A047), false, "gif"), "gif");
        outdoorIcon = store.putFile(AssessMethods.image(120, 120, new Color(0xFB8C00), true, "png"), "png");
        outdoorGif = store.putFile(AssessMethods.image(240, 240, new Color(0xFB8C00), false, "gif"), "gif");
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        String today = LocalDate.now().toString();
        switch (method) {
            case 3810: {
                Plan p = plan(c, diets, "膳食方案", "CJLB11", "CJLB12");
                if (p == null) return;
                List<String> newest = days(p);
                for (String d : newest) {
                    if (!p.made.containsKey(d)) p.made.put(d, d.equals(today) ? Store.now() : d + " 00:00:00");
                }
                String gxsj = p.made.get(newest.get(0));
                int type = c.getInt("iType", 1);
                if (type == 1) {   // the days of the week up to dtRQ
                    String end = c.has("dtRQ") ? Call.date(c.get("dtRQ")) : today;
                    if (end == null) {
                        c.fail(Call.REFUSED, "日期格式不正确");
                        return;
                    }
                    if (end.compareTo(today) > 0) end = today;
                    String from = LocalDate.parse(end).minusDays(6).toString();
                    List<Object> rows = new ArrayList<Object>();
                    for (String d : newest) {
                        if (d.compareTo(from) >= 0 && d.compareTo(end) <= 0) rows.add(d);
                    }
                    if (rows.isEmpty()) {
                        c.fail(Call.NO_DATA, "该日期之前没有膳食方案");
                        return;
                    }
                    c.rows(rows);
                } else if (type == 2) {   // all days, paged
                    AssessMethods.page(c, new ArrayList<Object>(newest));
                } else {
                    c.fail(Call.REFUSED, "不支持的查询方式 iType=" + c.get("iType"));
                    return;
                }
                c.put("GXSJ", gxsj);
                break;
            }
            case 3811:
            case 3717: {
                Plan p = plan(c, diets, "膳食方案", "CJLB11", "CJLB12");
                if (p == null) return;
                String date = day(c, method == 3811 ? "dtCJRQ" : "dtCDRQ", today);
                if (date == null) return;
                if (date.compareTo(p.start) < 0 || date.compareTo(today) > 0) {
                    c.fail(Call.NO_DATA, "该日没有膳食方案");
                    return;
                }
                c.reply.putAll(diet(u, p, date));
                break;
            }
            case 3820: {
                Plan p = plan(c, exercises, "运动方案", "CJLB21", "CJLB22");
                if (p == null) return;
                List<String> newest = days(p);
                List<Object> rows = new ArrayList<Object>();
                for (int k = newest.size() - 1; k >= 0; k--) {
                    String d = newest.get(k);
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("YDJD", stage(p, d));
                    m.put("YDSX", dayNumber(p, d));
                    m.put("CJRQ", d);
                    if (p.done.containsKey(d)) m.put("WCSJ", p.done.get(d));
                    rows.add(m);
                }
                c.rows(rows);
                break;
            }
            case 3821: {
                Plan p = plan(c, exercises, "运动方案", "CJLB21", "CJLB22");
                if (p == null) return;
                String date = day(c, c.has("dtCJRQ") ? "dtCJRQ" : "dtCDRQ", today);
                if (date == null) return;
                if (date.compareTo(today) > 0) {   // stepping past today: the latest plan, or none
                    if (!c.isTrue("bGetLast")) {
                        c.fail(Call.NO_DATA, "已经是最新的运动方案");
                        return;
                    }
                    date = today;
                }
                if (date.compareTo(p.start) < 0) {
                    c.fail(Call.NO_DATA, "该日期之前没有运动方案");
                    return;
                }
                c.reply.putAll(exercise(c, p, date));
                break;
            }
            case 3822: {
                if (plan(c, exercises, "运动方案", "CJLB21", "CJLB22") == null) return;
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> o : outdoor) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("YDID", o.get("YDID"));
                    m.put("YDMC", o.get("YDMC"));
                    m.put("ICON", outdoorIcon);
                    m.put("AURL", c.root + "media?id=" + outdoorGif);
                    m.put("ZYSX", o.get("ZYSX"));
                    rows.add(m);
                }
                c.rows(rows);
                break;
            }
            case 3823: {
                Plan p = plan(c, exercises, "运动方案", "CJLB21", "CJLB22");
                if (p == null) return;
                String date = Call.date(c.get("dtCJRQ"));
                if (date == null) {
                    c.fail(Call.REFUSED, "缺少方案日期");
                    return;
                }
                if (date.compareTo(p.start) < 0 || date.compareTo(today) > 0) {
                    c.fail(Call.NO_DATA, "该日没有运动方案");
                    return;
                }
                boolean target = false;
                for (Map<String, Object> t : targets) target |= AssessMethods.intOf(t.get("YDID"), 0) == c.getInt("iYYID", -1);
                if (!target || c.getInt("iYYSL", 0) <= 0) {
                    c.fail(Call.REFUSED, "请选择运动目标");
                    return;
                }
                if (!p.done.containsKey(date)) {
                    p.done.put(date, Store.now());
                    if (taskPoints > 0) store.addPoints(u, taskPoints, "完成运动方案任务");
                }
                c.value(p.done.get(date));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The user's plan when a service is opened and height and weight are known (kept on the plan), else null with
     * the call failed: 3002 and the purchase page, or 2002.
     */
    private Plan plan(Call c, Map<User, Plan> plans, String what, String... codes) {
        User u = c.user;
        if (!AssessMethods.opened(store, u, codes)) {
            c.fail(Call.SERVICE_NONE, "尚未开通" + what + "服务");
            c.put("URL", c.rooted(AssessMethods.purchaseUrl(store, codes[0])));
            return null;
        }
        Object[] w = AssessMethods.latest(u, new int[]{6, 7}, null, "WEI"), h = AssessMethods.latest(u, new int[]{6, 7}, null, "HEI");
        Double kg = w != null ? (Double) w[0] : u.weight, cm = h != null ? (Double) h[0] : u.height;
        if (kg == null || cm == null || kg <= 0 || cm <= 0) {
            c.fail(Call.NO_DATA, "您的身高、体重数据尚未完善，完善后开始为您推送" + what);
            return null;
        }
        Plan p = plans.get(u);
        if (p == null) plans.put(u, p = new Plan(LocalDate.now().toString()));
        p.kg = kg;
        p.cm = cm;
        return p;
    }

    /** The day asked for as yyyy-MM-dd, today when not sent; null (and the call refused) when it is no date. */
    private static String day(Call c, String key, String today) {
        if (!c.has(key) || c.get(key).trim().isEmpty()) return today;
        String d = Call.date(c.get(key));
        if (d == null) c.fail(Call.REFUSED, "日期格式不正确");
        return d;
    }

    /** The plan's days, newest first. */
    private static List<String> days(Plan p) {
        List<String> out = new ArrayList<String>();
        for (LocalDate d = LocalDate.parse(p.start); !d.isAfter(LocalDate.now()); d = d.plusDays(1)) out.add(d.toString());
        Collections.reverse(out);
        return out;
    }

    private static int dayNumber(Plan p, String date) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(p.start), LocalDate.parse(date)) + 1;
    }

    /** 1 basic, 2 advanced, 3 consolidation, by the days completed before this one. */
    private static int stage(Plan p, String date) {
        int done = 0;
        for (String d : p.done.keySet()) {
            if (d.compareTo(date) < 0) done++;
        }
        return done < 10 ? 1 : done < 30 ? 2 : 3;
    }

    /** Harris-Benedict resting energy as the app's goal screen computes it (a 30-year-old when the birth date is unknown). */
    private static double rmr(User u, Plan p) {
        int age = AssessMethods.age(u.birthdate);
        if (age <= 0) age = 30;
        return u.sex == 1 ? 66 + 13.7 * p.kg + 5 * p.cm - 6.8 * age : 655 + 9.6 * p.kg + 1.8 * p.cm - 4.7 * age;
    }

    private Map<String, Object> diet(User u, Plan p, String date) {
        Double goal = u.goals.get("1001:1");
        double kcal;
        if (goal != null && goal > 0) {
            kcal = goal;
        } else {
            kcal = rmr(u, p) * FACTORS[assess.activityLevel(u)];
            if (p.kg / (p.cm / 100) / (p.cm / 100) >= 24) kcal -= 500;
            kcal = Math.max(kcal, u.sex == 1 ? 1500 : 1200);
        }
        int total = (int) Math.round(kcal / 10) * 10;
        int day = dayNumber(p, date) - 1;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("CJRQ", date);
        out.put("TJRL", "推荐摄入" + total + "千卡");
        for (int m = 0; m < MEAL_GROUPS.length; m++) {
            List<Object> items = new ArrayList<Object>();
            Map<String, Object>[] picked = pick(day, m);
            double rest = total * MEAL_SHARE[m], split = 0;   // the meal's energy left once the vegetables are counted
            for (int s = 0; s < picked.length; s++) {
                if (picked[s] == null) continue;
                if (MEAL_GROUPS[m][s].equals(VEGETABLES)) rest -= VEGETABLE_GRAMS[m] * AssessMethods.num(picked[s].get("KCAL")) / 100;
                else split += MEAL_SPLIT[m][s];
            }
            for (int s = 0; s < picked.length; s++) {
                Map<String, Object> f = picked[s];
                if (f == null) continue;
                double per100 = AssessMethods.num(f.get("KCAL"));
                int grams = MEAL_GROUPS[m][s].equals(VEGETABLES) ? VEGETABLE_GRAMS[m]
                        : Math.max(5, (int) Math.round(Math.max(0, rest) * MEAL_SPLIT[m][s] / split / per100 * 100 / 5) * 5);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("SCZL_Text", MEAL_GROUPS[m][s]);
                item.put("SCMC", f.get("SCMC"));
                item.put("SSSL", grams);
                item.put("SLDW_Text", f.containsKey("DW") ? f.get("DW") : "克");
                item.put("TJMC", f.get("TJMC"));
                item.put("TJID", f.get("CPID"));   // the dish is the catalogue food (the nutrition screen opens it)
                item.put("CPID", f.get("CPID"));
                item.put("SSRL", AssessMethods.round(grams * per100 / 100, 1));
                items.add(item);
            }
            out.put("SSCB" + (m + 1), items);
        }
        return out;
    }

    /** The foods of one meal of the plan's day-th day, one per group (null where the catalogue has none), in turn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object>[] pick(int day, int meal) {
        Map<String, Object>[] out = new Map[MEAL_GROUPS[meal].length];
        for (int s = 0; s < out.length; s++) {
            List<Map<String, Object>> list = foods.get(MEAL_GROUPS[meal][s]);
            if (list != null && !list.isEmpty()) out[s] = list.get((day + 2 * meal + s) % list.size());
        }
        return out;
    }

    private Map<String, Object> exercise(Call c, Plan p, String date) {
        User u = c.user;
        int stage = stage(p, date);
        double reps = new double[]{1.0, 1.5, 2.0}[stage - 1];
        Double goal = u.goals.get("1002:1");
        double kcal = goal != null && goal > 0 ? goal : rmr(u, p) * (FACTORS[assess.activityLevel(u)] - 1);
        int target = (int) Math.round(kcal * new double[]{0.5, 0.75, 1.0}[stage - 1] / 10) * 10;
        List<Object> yyyd = new ArrayList<Object>();
        for (Map<String, Object> t : targets) {
            double met = AssessMethods.num(t.get("MET")), kmh = AssessMethods.num(t.get("KMH"));
            double minutes = target / (met * p.kg) * 60;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("YDID", t.get("YDID"));
            m.put("YDMC", t.get("YDMC"));
            if ("步".equals(t.get("SLDW"))) {
                m.put("TJSL", (int) Math.round(minutes / 60 * kmh * 1000 / (p.cm / 100 * 0.415) / 100) * 100);
            } else {
                m.put("TJSL", (int) Math.ceil(minutes));
            }
            m.put("SLDW", t.get("SLDW"));
            m.put("YDQD", Json.number(kmh) + "公里/小时");
            yyyd.add(m);
        }
        List<Object> llyd = new ArrayList<Object>();
        double llxh = 0;
        int day = dayNumber(p, date) - 1;
        for (int k = 0; k < 3 && !home.isEmpty(); k++) {
            Map<String, Object> h = home.get((day + k) % home.size());
            llxh += AssessMethods.num(h.get("MET")) * p.kg * AssessMethods.num(h.get("MIN")) * reps / 60;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("YDID", h.get("YDID"));
            m.put("YDMC", h.get("YDMC"));
            m.put("ICON", homeIcon);
            m.put("AURL", c.root + "media?id=" + homeGif);
            m.put("TJSL", (int) Math.round(AssessMethods.num(h.get("TJSL")) * reps));
            m.put("ZYSX", h.get("ZYSX"));
            llyd.add(m);
        }
        double lssj = 0;
        for (Map<String, Object> o : outdoor) lssj += AssessMethods.num(o.get("MIN"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("CJRQ", date);
        out.put("YDSX", dayNumber(p, date));
        out.put("YDJD", stage);
        if (p.done.containsKey(date)) out.put("WCSJ", p.done.get(date));
        out.put("YYXH", target);
        out.put("YYYD", yyyd);
        out.put("LLYD", llyd);
        out.put("LLXH", (int) Math.round(llxh));
        out.put("LSSJ", (int) Math.round(lssj));
        return out;
    }
}
