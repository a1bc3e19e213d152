/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Assessments and the metabolic-syndrome programme: 3315, 3318, 3312, 3313, 3314, 3324, 3730 (assessments),
 * 3831/3832 (questionnaire item), 2042/2043 (care-team advice), 3164 (points total); the plans (3810, 3811, 3717,
 * 3820-3823) are PlanMethods, created here.
 * Callers: bp_mg/BPActivity, BPMeasureActivity, device/maibobo/Measure_9804_Activity, record_data/InputCBPActivity,
 * InputCWeightActivity, weight_mg/InputWeightFragment, InputWaiHipFragment, WeightMeasureActivity, PromoteAdviceActivity,
 * CentralObesityActivity, modules/AssessmentDataActivity, HASDataActivity, AssessmentHistoryActivity, bioage/*,
 * fhp_mg/FHPModule, FHPActivity, FHPInputActivity, FHPPhysicalActivity, FHPResultAnalysisActivity,
 * FHPMyHealthAdviceActivity, FHPMyHealthAdviceXQActivity.
 *
 * Categories (PGLB): 1, 2, 4, 7 from the seed ("assess"."Categories"), the others from the app's asset
 * jkpg/healthassessment.xml (61 biological age). Their parameters are items of the health-data catalogue
 * jkda/healthdata.xml (category/subject/key), where the latest stored value of each is found.
 * Verdicts are computed from the values sent (the latest records stand in for values not sent):
 *   1  BMI, Chinese adults (WS/T 428-2013): <18.5 thin, <24 normal, <28 overweight, >=28 obese.
 *   2  waist (WS/T 428-2013): men 85-90 / women 80-85 cm pre-central obesity, >=90 / >=85 central obesity;
 *      shape from the waist-hip ratio (WHO 2008 cut-offs 0.90 men / 0.85 women = apple; the stand-in calls a ratio
 *      0.10 under them pear).
 *   4  blood pressure grades (Chinese hypertension guideline 2018): <120/80 normal, 120-139/80-89 high-normal,
 *      140/90, 160/100, 180/110 grades 1-3; targets <140/90 (<150/90 from 65 years).
 *   7  metabolic syndrome (Chinese Diabetes Society 2017, the thresholds the app itself marks): waist >=90 men /
 *      >=85 women, TG >=1.7, HDL <1.04, BP >=130/85, fasting glucose >=6.1 mmol/L; three or more = syndrome.
 *      Potential risk: BP 120-129/80-84, fasting glucose 5.6-6.0 (ADA impaired fasting glucose).
 *   61 biological age: the chronological age moved by the stand-in's own points per marker, each graded by the
 *      published cut-offs named in bioAge(); uses one paid PG61 use (3336/3337), refused when none is left.
 *   other asset categories: every value checked against the reference ranges of RANGES.
 */
package standin.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import standin.server.Store.Service;
import standin.server.Store.User;

final class AssessMethods extends StandInServer.Area {
    private static final String[] ASSET_ROOTS = {"src/main/assets/", "../../src/main/assets/"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** HASDataActivity fills its glucose row from a meter under the key 15BS2: 3318 names the glucose items so. */
    private static final String[][] ALIASES = {{"RBS", "15BS1"}, {"FBS", "15BS2"}, {"PBS", "15BS3"}};
    /**
     * Reference ranges [low, high) of the other categories: BMI (WS/T 428-2013), blood pressure (2018 guideline),
     * pulse 60-100, glucose (WHO 1999: fasting 3.9-6.1, 2 h 7.8, random 11.1), lipids (Chinese adult dyslipidaemia
     * guideline 2016: TC 5.2, TG 1.7, LDL 3.4; HDL 1.04 as in 7), waist 90/85 and body fat 0.25/0.35 for women.
     */
    private static final Map<String, double[]> RANGES = new HashMap<String, double[]>();
    /** The inputs each built-in verdict needs. */
    private static final Map<Integer, String[]> NEEDS = new HashMap<Integer, String[]>();
    static {
        NEEDS.put(1, new String[]{"HEI", "WEI"});
        NEEDS.put(2, new String[]{"WAI", "HIP"});
        NEEDS.put(4, new String[]{"SYS", "DIA"});
        NEEDS.put(7, new String[]{"WAI", "SYS", "DIA", "TG", "HDL", "FBS"});
        RANGES.put("BMI", new double[]{18.5, 24});
        RANGES.put("SYS", new double[]{90, 140});
        RANGES.put("DIA", new double[]{60, 90});
        RANGES.put("PR", new double[]{60, 100.01});
        RANGES.put("FBS", new double[]{3.9, 6.1});
        RANGES.put("PBS", new double[]{3.9, 7.8});
        RANGES.put("RBS", new double[]{3.9, 11.1});
        RANGES.put("TC", new double[]{0, 5.2});
        RANGES.put("TG", new double[]{0, 1.7});
        RANGES.put("HDL", new double[]{1.04, 99});
        RANGES.put("LDL", new double[]{0, 3.4});
        RANGES.put("WAI", new double[]{0, 90, 85});
        RANGES.put("PBF", new double[]{0, 0.25, 0.35});
    }

    /** One parameter: the key sent and stored, and where its latest value is kept (record type, item, value key). */
    static final class Param {
        String key, name, unit, field;
        boolean notNull;
        int sjlx;
        Integer xm;
    }

    static final class Group {
        String type, subject;
        int sjlx;
        final List<Param> params = new ArrayList<Param>();
    }

    static final class Category {
        int pglb;
        String name;
        final List<Group> groups = new ArrayList<Group>();
    }

    /** One assessment. CLBZ 3 = complete, 1 = data missing (JGBZ 4); JGBZ 1 normal, 2 attention, 3 abnormal. */
    static final class Assessment {
        int lsid, pglb, clbz, jgbz, pgjl, sex, age;
        User user;
        String pgsj, xcsj = "", text = "", summary = "", image;
        final Map<String, Double> in = new LinkedHashMap<String, Double>();
        final Map<String, Object> report = new LinkedHashMap<String, Object>();
        final Map<String, Integer> flags = new LinkedHashMap<String, Integer>();
        final List<Object> risk = new ArrayList<Object>();
    }

    private final Map<String, Object> seed;
    private final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    private final List<Assessment> assessments = new ArrayList<Assessment>();
    /** Questionnaire answers per user: "iWJLX|sXMFL1|sXMFL2|sXMMC" -> {XMSZ, XMWB, CLSJ}. */
    private final Map<User, Map<String, Map<String, Object>>> answers = new HashMap<User, Map<String, Map<String, Object>>>();
    /** Care-team advice per user, newest first: HFID, HFJY, HFSJ, YHXM, PHOTO. */
    private final Map<User, List<Map<String, Object>>> advice = new HashMap<User, List<Map<String, Object>>>();
    private final Map<User, String> awardedDay = new HashMap<User, String>();
    private final String staffPhoto;
    private int nextLsid = 1, nextHfid = 1;

    AssessMethods(StandInServer server) {
        super(server);
        server.add(this, false, 3315, 3318, 3312, 3313, 3314, 3324, 3730, 3831, 3832, 2042, 2043, 3164);
        seed = map(store.seed.get("assess"));
        readCategories();
        staffPhoto = store.putFile(image(120, 120, new Color(0x1E88E5), true, "png"), "png");
        new PlanMethods(server, this);
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        switch (method) {
            case 3315:
                assess(c, u);
                break;
            case 3318:
                form(c, u);
                break;
            case 3312: {   // newest first, by category and status
                List<Object> rows = new ArrayList<Object>();
                for (int k = assessments.size() - 1; k >= 0; k--) {
                    Assessment a = assessments.get(k);
                    if (a.user != u || (c.has("iPGLB") && a.pglb != c.getInt("iPGLB", 0))) continue;
                    if (c.has("iCLBZ") && a.clbz != c.getInt("iCLBZ", 0)) continue;
                    rows.add(row(a));
                }
                c.rows(rows);
                break;
            }
            case 3313: {   // paged history of one or more categories (61-68 are saved as 61)
                List<String> types = c.list("iPGLB");
                List<Object> rows = new ArrayList<Object>();
                for (int k = assessments.size() - 1; k >= 0; k--) {
                    Assessment a = assessments.get(k);
                    if (a.user == u && (types.isEmpty() || types.contains(String.valueOf(a.pglb)))) rows.add(row(a));
                }
                page(c, rows);
                break;
            }
            case 3314: {
                Assessment a = find(c, u);
                if (a == null) return;
                c.put("LSID", a.lsid);
                c.put("PGLB", a.pglb);
                c.put("PGSJ", a.pgsj);
                c.put("REPORT", a.report);
                if (a.pglb == 7) c.put("GUIDE_URL", c.root + "web/fhp/guide.html?LSID=" + a.lsid);
                if (a.image != null) c.put("PNG1_FILE", c.root + "media?id=" + a.image);
                break;
            }
            case 3324:
                adviceText(c, u);
                break;
            case 3730: {
                Assessment a = find(c, u);
                if (a == null) return;
                if (a.pglb != 7 || a.clbz != 3) {
                    c.fail(Call.NO_DATA, "该评估没有代谢综合征风险分析");
                    return;
                }
                c.put("REPORT", new LinkedHashMap<String, Object>(a.flags));
                c.put("RISK", a.risk);
                break;
            }
            case 3831: {
                Map<String, Object> answer = answers(u).get(question(c));
                if (answer == null) {
                    c.fail(Call.NO_DATA, "尚未填写" + c.get("sXMMC"));
                    return;
                }
                c.value(answer);
                break;
            }
            case 3832: {
                int level = c.getInt("iXMSZ", 0);
                if (c.getInt("iWJLX", 0) <= 0 || c.get("sXMMC").isEmpty() || level <= 0 || c.get("sXMWB").isEmpty()) {
                    c.fail(Call.REFUSED, "问卷项目或答案不完整");
                    return;
                }
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("XMSZ", level);
                answer.put("XMWB", c.get("sXMWB"));
                answer.put("CLSJ", Store.now());
                answers(u).put(question(c), answer);
                break;
            }
            case 2042: {
                List<Map<String, Object>> all = advice.get(u);
                List<Object> rows = new ArrayList<Object>();
                if (all != null) {
                    for (Map<String, Object> m : all) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>(m);
                        row.remove("PHOTO");
                        rows.add(row);
                    }
                }
                page(c, rows);
                break;
            }
            case 2043: {
                List<Map<String, Object>> all = advice.get(u);
                if (all != null) {
                    for (Map<String, Object> m : all) {
                        if (m.get("HFID").equals(c.get("sHFID"))) {
                            c.reply.putAll(m);
                            return;
                        }
                    }
                }
                c.fail(Call.NO_DATA, "没有该条健康建议");
                break;
            }
            case 3164:
                c.value(u.points);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- 3315

    private void assess(Call c, User u) {
        int pglb = c.getInt("iPGLB", 0);
        Category cat = categories.get(pglb);
        if (cat == null) {
            c.fail(Call.REFUSED, "不支持的评估类别 iPGLB=" + c.get("iPGLB"));
            return;
        }
        if (pglb == 61 && !canUsePaid(u, "PG61")) {
            c.fail(Call.SERVICE_NONE, "生理年龄评估次数不足，请先购买");
            c.put("Balance", 0);
            c.put("URL", c.rooted(purchaseUrl(store, "PG61")));
            return;
        }
        Assessment a = new Assessment();
        a.user = u;
        a.pglb = pglb;
        a.pgsj = Store.now();
        a.sex = c.getInt("KHXB", 0) == 1 || c.getInt("KHXB", 0) == 2 ? c.getInt("KHXB", 0) : u.sex;
        a.age = c.getInt("AGE", 0) > 0 ? c.getInt("AGE", 0) : age(Call.date(c.get("CSRQ")));
        if (a.age <= 0) a.age = age(u.birthdate);
        List<String> missing = new ArrayList<String>();
        for (Group g : cat.groups) {
            for (Param p : g.params) {
                Double v = sent(c, p.key);
                if (v == null) {
                    Object[] last = latest(u, p);
                    if (last != null) v = (Double) last[0];
                }
                if (v != null) a.in.put(p.key, v);
                else if (p.notNull) missing.add(p.name);
            }
        }
        for (String k : NEEDS.containsKey(pglb) ? NEEDS.get(pglb) : new String[0]) {
            String name = k;
            for (Group g : cat.groups) {
                for (Param p : g.params) {
                    if (p.key.equals(k)) name = p.name;
                }
            }
            if (!a.in.containsKey(k) && !missing.contains(name)) missing.add(name);
        }
        Double hei = a.in.get("HEI"), wei = a.in.get("WEI");
        if (hei != null && wei != null && hei > 0) a.in.put("BMI", round(wei / (hei / 100) / (hei / 100), 1));
        saveChanged(c, u, cat);
        if (missing.isEmpty()) {
            switch (pglb) {
                case 1: weight(a); break;
                case 2: waist(a); break;
                case 4: pressure(a); break;
                case 7: syndrome(a); break;
                case 61: bioAge(a, missing); break;
                default: ranges(a); break;
            }
        }
        if (!missing.isEmpty()) {
            a.clbz = 1;
            a.jgbz = 4;
            a.text = "数据不完整，缺少" + join(missing, "、");
            a.summary = a.text;
            a.report.put("PGJL_Text", a.text);
        } else {
            a.clbz = 3;
            a.xcsj = LocalDateTime.now().plusDays(a.jgbz == 1 ? 90 : a.jgbz == 2 ? 30 : 14).format(TIME);
            if (pglb == 61) usePaid(u, "PG61");
            if (pglb == 7) afterSyndrome(a);
        }
        a.lsid = nextLsid++;
        assessments.add(a);
        c.value(a.lsid);
        c.put("CLBZ", a.clbz);
        c.put("PGJL_Text", a.text);
    }

    /** A value sent under the key (or the meter key HASDataActivity uses for glucose); null when absent or not positive. */
    private static Double sent(Call c, String key) {
        Double v = c.getDouble(key);
        for (String[] al : ALIASES) {
            if (v == null && al[0].equals(key)) v = c.getDouble(al[1]);
        }
        return v == null || v <= 0 ? null : v;
    }

    private static String alias(String key) {
        for (String[] al : ALIASES) {
            if (al[1].equals(key)) return al[0];
        }
        return key;
    }

    /**
     * The inputs listed in aBCZD (changed on the form) become new records: one record of a subject's whole
     * values, one record per item for glucose periods and lipid items, as 2011/3328 keep them.
     */
    private void saveChanged(Call c, User u, Category cat) {
        List<String> changed = new ArrayList<String>();
        for (String k : c.list("aBCZD")) changed.add(alias(k.trim()));
        if (changed.isEmpty()) return;
        String now = Store.now();
        for (Group g : cat.groups) {
            Map<String, Object> whole = record(g.sjlx, 1, now);
            boolean touched = false;
            for (Param p : g.params) {
                Double v = sent(c, p.key);
                if (v == null) continue;
                if (p.xm == null) {
                    whole.put(p.field, v);
                    touched |= changed.contains(p.key);
                } else if (changed.contains(p.key)) {
                    Map<String, Object> r = record(p.sjlx, p.xm, now);
                    r.put(p.field, v);
                    u.records.add(r);
                }
            }
            if (!touched) continue;
            Double h = num(whole.get("HEI")), w = num(whole.get("WEI"));
            if (h != null && w != null && !whole.containsKey("BMI")) whole.put("BMI", round(w / (h / 100) / (h / 100), 2));
            u.records.add(whole);
        }
    }

    private static Map<String, Object> record(int sjlx, int xm, String time) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("SJLX", sjlx);
        r.put("XM", xm);
        r.put("SBLX", 0);
        r.put("CLSJ", time);
        return r;
    }

    /** PGLB 1: BMI grade (WS/T 428-2013). */
    private static void weight(Assessment a) {
        double bmi = a.in.get("BMI");
        a.pgjl = bmi < 18.5 ? 1 : bmi < 24 ? 2 : bmi < 28 ? 3 : 4;
        a.text = new String[]{"偏瘦", "正常", "超重", "肥胖"}[a.pgjl - 1];
        a.jgbz = a.pgjl == 2 ? 1 : a.pgjl == 4 ? 3 : 2;
        a.summary = "BMI " + Json.number(bmi) + "，体重" + a.text;
        a.report.put("PGJL", a.pgjl);
        a.report.put("PGJL_Text", a.text);
        a.report.put("BMI", bmi);
        a.report.put("HEI", a.in.get("HEI"));
        a.report.put("WEI", a.in.get("WEI"));
    }

    /** PGLB 2: central obesity by waist (WS/T 428-2013) and body shape by waist-hip ratio (WHO 2008). */
    private static void waist(Assessment a) {
        double wai = a.in.get("WAI"), hip = a.in.get("HIP");
        boolean woman = a.sex == 2;
        double whr = round(wai / hip, 2);
        double cut = woman ? 0.85 : 0.90;
        String shape = whr >= cut ? "苹果型" : whr < cut - 0.10 ? "梨型" : "匀称型";
        a.pgjl = wai >= (woman ? 85 : 90) ? 3 : wai >= (woman ? 80 : 85) ? 2 : 1;
        a.jgbz = a.pgjl;
        a.text = new String[]{"腰围正常", "中心型肥胖前期", "中心型肥胖"}[a.pgjl - 1] + "，腰臀比" + Json.number(whr);
        a.summary = a.text + "，" + shape + "身材";
        a.report.put("PGJL", a.pgjl);
        a.report.put("PGJL_Text", a.text);
        a.report.put("KHXB", a.sex);
        a.report.put("FG", shape);
        a.report.put("YTB", whr);
        Double hei = a.in.get("HEI");
        if (hei != null) a.report.put("HEI", Math.round(hei));
        a.report.put("WAI", Math.round(wai));
        a.report.put("HIP", Math.round(hip));
    }

    /** Blood pressure grade 1-5 (Chinese hypertension guideline 2018): the higher of the systolic and diastolic grades. */
    static int bpGrade(double sys, double dia) {
        int s = sys < 120 ? 1 : sys < 140 ? 2 : sys < 160 ? 3 : sys < 180 ? 4 : 5;
        int d = dia < 80 ? 1 : dia < 90 ? 2 : dia < 100 ? 3 : dia < 110 ? 4 : 5;
        return Math.max(s, d);
    }

    /** PGLB 4: grade and the target range for this age (guideline 2018: <140/90, from 65 years <150/90). */
    private static void pressure(Assessment a) {
        double sys = a.in.get("SYS"), dia = a.in.get("DIA");
        a.pgjl = bpGrade(sys, dia);
        a.jgbz = Math.min(a.pgjl, 3);
        a.text = new String[]{"正常血压", "正常高值", "1级高血压（轻度）", "2级高血压（中度）", "3级高血压（重度）"}[a.pgjl - 1]
                + (sys >= 140 && dia < 90 ? "，单纯收缩期高血压" : "");
        String reading = Math.round(sys) + "/" + Math.round(dia) + " mmHg";
        String good;
        if (a.pgjl == 1) good = "理想血压<120/80 mmHg，您的血压" + reading + "在理想范围内";
        else if (a.pgjl == 2) good = "理想血压<120/80 mmHg，您的血压" + reading + "为正常高值，请保持在140/90 mmHg以下";
        else if (a.age >= 65) good = "降压目标<150/90 mmHg，能耐受者<140/90 mmHg；您的血压" + reading;
        else good = "降压目标<140/90 mmHg，能耐受者<130/80 mmHg；您的血压" + reading;
        a.summary = "血压" + reading + "，" + a.text;
        a.report.put("PGJL", a.pgjl);
        a.report.put("PGJL_Text", a.text);
        a.report.put("BP_GOOD", good);
    }

    /** PGLB 7: the five factors (CDS 2017) and the 3730 flags; RISK lines from the seed texts. */
    private void syndrome(Assessment a) {
        double wai = a.in.get("WAI"), sys = a.in.get("SYS"), dia = a.in.get("DIA");
        double tg = a.in.get("TG"), hdl = a.in.get("HDL"), fbs = a.in.get("FBS");
        boolean woman = a.sex == 2;
        int waiCut = woman ? 85 : 90;
        a.flags.put("FLAG_WAI", wai >= waiCut ? 1 : 0);
        a.flags.put("FLAG_TG", tg >= 1.7 ? 1 : -1);            // the app counts only 1 as a risk
        a.flags.put("FLAG_HDL-C", hdl < 1.04 ? 1 : 0);
        a.flags.put("FLAG_BP", sys >= 130 || dia >= 85 ? 3 : sys >= 120 || dia >= 80 ? 2 : 1);
        a.flags.put("FLAG_BS", fbs >= 6.1 ? 2 : fbs >= 5.6 ? 1 : 0);
        Map<String, Object> texts = map(seed.get("Risk"));
        int n = 0;
        if (wai >= waiCut) n += risk(a, "腰围", "腰围" + Json.number(wai) + " cm，" + (woman ? "女性" : "男性") + "≥" + waiCut + " cm为超标。", texts.get("WAI"));
        if (tg >= 1.7) n += risk(a, "甘油三酯", "甘油三酯" + Json.number(tg) + " mmol/L，≥1.7 mmol/L为升高。", texts.get("TG"));
        if (hdl < 1.04) n += risk(a, "高密度脂蛋白胆固醇", "高密度脂蛋白胆固醇" + Json.number(hdl) + " mmol/L，<1.04 mmol/L为降低。", texts.get("HDL"));
        String bp = Math.round(sys) + "/" + Math.round(dia) + " mmHg";
        if (sys >= 130 || dia >= 85) n += risk(a, "血压", "血压" + bp + "，≥130/85 mmHg为升高。", texts.get("BP"));
        else if (sys >= 120 || dia >= 80) risk(a, "血压", "血压" + bp + "，处于120-129/80-84 mmHg，为潜在危险因素。", texts.get("BP"));
        if (fbs >= 6.1) n += risk(a, "空腹血糖", "空腹血糖" + Json.number(fbs) + " mmol/L，≥6.1 mmol/L为升高。", texts.get("BS"));
        else if (fbs >= 5.6) risk(a, "空腹血糖", "空腹血糖" + Json.number(fbs) + " mmol/L，处于5.6-6.0 mmol/L，为潜在危险因素。", texts.get("BS"));
        if (activityLevel(a.user) == 1) risk(a, "身体活动", "您的日常身体活动为低强度。", texts.get("ACT"));
        a.pgjl = n;
        a.jgbz = n == 0 ? 1 : n < 3 ? 2 : 3;
        a.text = n >= 3 ? "代谢综合征（" + n + "项危险因素）" : n > 0 ? "代谢综合征高危（" + n + "项危险因素）" : "未发现代谢综合征危险因素";
        a.summary = a.text;
        a.report.put("PGJL", n);
        a.report.put("PGJL_Text", a.text);
        a.report.putAll(a.flags);
    }

    /** One RISK entry; the app drops two characters at each end of Lines, so the text goes inside [" "]. */
    private static int risk(Assessment a, String name, String measured, Object advice) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("Name", name);
        r.put("Lines", "[\"" + measured + (advice == null ? "" : advice) + "\"]");
        a.risk.add(r);
        return 1;
    }

    /**
     * After a complete metabolic-syndrome assessment: points once a day, and when the doctor service (FWXM11)
     * is open, the care team's advice for the factors found (seed texts).
     */
    private void afterSyndrome(Assessment a) {
        User u = a.user;
        String today = Store.now().substring(0, 10);
        int points = intOf(map(seed.get("Points")).get("Assessment7"), 0);
        if (points > 0 && !today.equals(awardedDay.get(u))) {
            store.addPoints(u, points, "完成代谢综合征评估");
            awardedDay.put(u, today);
        }
        if (!opened(store, u, "FWXM11")) return;
        Map<String, Object> team = map(seed.get("CareTeam"));
        Map<String, Object> texts = map(team.get("Texts"));
        StringBuilder b = new StringBuilder();
        b.append(texts.containsKey("Opening") ? texts.get("Opening") : "").append("本次评估：").append(a.text).append("。");
        String[][] factors = {{"FLAG_WAI", "WAI"}, {"FLAG_TG", "TG"}, {"FLAG_HDL-C", "HDL"}, {"FLAG_BP", "BP"}, {"FLAG_BS", "BS"}};
        int[] riskAt = {1, 1, 1, 3, 2};
        boolean any = false;
        for (int k = 0; k < factors.length; k++) {
            if (a.flags.get(factors[k][0]) >= riskAt[k] && texts.get(factors[k][1]) != null) {
                b.append("\n").append(texts.get(factors[k][1]));
                any = true;
            }
        }
        if (!any && texts.get("NONE") != null) b.append("\n").append(texts.get("NONE"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("HFID", String.valueOf(nextHfid++));
        m.put("HFJY", b.toString());
        m.put("HFSJ", Store.now());
        m.put("YHXM", team.containsKey("YHXM") ? team.get("YHXM") : "健康管理师");
        m.put("PHOTO", staffPhoto);
        List<Map<String, Object>> list = advice.get(u);
        if (list == null) advice.put(u, list = new ArrayList<Map<String, Object>>());
        list.add(0, m);
    }

    /**
     * PGLB 61: biological age = chronological age plus the stand-in's own years per marker, each graded by published
     * cut-offs: BMI (WS/T 428-2013), body fat (obesity >25 % men, >35 % women), blood pressure grade (2018 guideline),
     * resting pulse 60-100, fasting glucose (WHO 1999: 6.1 impaired, 7.0 diabetes), lipids (Chinese adult
     * dyslipidaemia guideline 2016: TC 5.2/6.2, TG 1.7/2.3, LDL 3.4/4.1; HDL 1.04). Kept within -10..+15 years.
     */
    private void bioAge(Assessment a, List<String> missing) {
        Double bmi = a.in.get("BMI"), sys = a.in.get("SYS"), dia = a.in.get("DIA");
        if (a.age <= 0) missing.add("出生日期");
        if (bmi == null) missing.add("体质指数");
        if (sys == null || dia == null) missing.add("血压");
        if (!missing.isEmpty()) return;
        List<Object> items = new ArrayList<Object>();
        List<Object[]> bars = new ArrayList<Object[]>();
        int sum = item(items, bars, "体质指数", bmi, bmi < 18.5 ? 1 : bmi < 24 ? -1 : bmi < 28 ? 2 : 4);
        Double pbf = a.in.get("PBF");
        if (pbf != null) {
            double p = pbf <= 1 ? pbf * 100 : pbf;
            double obese = a.sex == 2 ? 35 : 25;
            sum += item(items, bars, "体脂率", pbf, p < obese - 5 ? -1 : p < obese ? 1 : 3);
        }
        sum += item(items, bars, "血压", sys, new int[]{-2, 1, 3, 5, 7}[bpGrade(sys, dia) - 1]);
        Double pr = a.in.get("PR"), fbs = a.in.get("FBS"), tc = a.in.get("TC"), tg = a.in.get("TG");
        Double hdl = a.in.get("HDL"), ldl = a.in.get("LDL");
        if (pr != null) sum += item(items, bars, "脉率", pr, pr < 60 ? 0 : pr <= 80 ? -1 : pr <= 100 ? 1 : 2);
        if (fbs != null) sum += item(items, bars, "空腹血糖", fbs, fbs < 6.1 ? -1 : fbs < 7.0 ? 2 : 4);
        if (tc != null) sum += item(items, bars, "总胆固醇", tc, tc < 5.2 ? -1 : tc < 6.2 ? 1 : 2);
        if (tg != null) sum += item(items, bars, "甘油三酯", tg, tg < 1.7 ? -1 : tg < 2.3 ? 1 : 2);
        if (hdl != null) sum += item(items, bars, "高密度脂蛋白", hdl, hdl >= 1.04 ? -1 : 2);
        if (ldl != null) sum += item(items, bars, "低密度脂蛋白", ldl, ldl < 3.4 ? -1 : ldl < 4.1 ? 1 : 2);
        int bio = a.age + Math.max(-10, Math.min(15, sum));
        int diff = bio - a.age;
        a.pgjl = bio;
        a.jgbz = diff <= 0 ? 1 : diff <= 3 ? 2 : 3;
        a.text = "生理年龄" + bio + "岁，" + (diff < 0 ? "比实际年龄年轻" + -diff + "岁" : diff == 0 ? "与实际年龄相当" : "比实际年龄大" + diff + "岁");
        a.summary = a.text;
        a.report.put("PGJL", bio);
        a.report.put("PGJL_Text", a.text);
        a.report.put("SWNL", bio);
        a.report.put("SJNL", a.age);
        a.report.put("ITEMS", items);
        a.image = store.putFile(chart(a.age, bio, bars), "png");
    }

    private static int item(List<Object> items, List<Object[]> bars, String name, double value, int years) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Name", name);
        m.put("Value", value);
        m.put("Years", years);
        items.add(m);
        bars.add(new Object[]{name, years});
        return years;
    }

    /** Other categories: each value against its reference range; the values outside are named. */
    private static void ranges(Assessment a) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Double> e : a.in.entrySet()) {
            double[] r = RANGES.get(e.getKey());
            if (r == null) continue;
            double high = r.length > 2 && a.sex == 2 ? r[2] : r[1];
            if (e.getValue() < r[0] || e.getValue() >= high) out.add(e.getKey());
        }
        a.pgjl = out.size();
        a.jgbz = out.isEmpty() ? 1 : out.size() < 3 ? 2 : 3;
        a.text = out.isEmpty() ? "各项指标均在参考范围内" : out.size() + "项指标超出参考范围：" + join(out, "、");
        a.summary = a.text;
        a.report.put("PGJL", a.pgjl);
        a.report.put("PGJL_Text", a.text);
    }

    // ---------------------------------------------------------------- 3318, 3324, lists

    /** 3318: the category's parameters with the latest stored values, the profile's birth date and sex. */
    private void form(Call c, User u) {
        Category cat = categories.get(c.getInt("iPGLB", 0));
        if (cat == null) {
            c.fail(Call.REFUSED, "不支持的评估类别 iPGLB=" + c.get("iPGLB"));
            return;
        }
        boolean whole = true;
        List<Object> groups = new ArrayList<Object>();
        for (Group g : cat.groups) {
            List<Object> params = new ArrayList<Object>();
            for (Param p : g.params) {
                Object[] last = latest(u, p);
                String value = "";
                if (last != null) {
                    double v = (Double) last[0];
                    value = p.key.equals("SYS") || p.key.equals("DIA") || p.key.equals("PR") ? String.valueOf(Math.round(v)) : Json.number(v);
                } else if (p.notNull) {
                    whole = false;
                }
                String key = p.key;
                for (String[] al : ALIASES) {
                    if (al[0].equals(key)) key = al[1];
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("Name", p.name);
                m.put("Unit", p.unit);
                m.put("Key", key);
                m.put("Value", value);
                m.put("NotNull", String.valueOf(p.notNull));
                m.put("Time", last == null ? "" : last[1]);
                params.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("SJLX", g.sjlx);
            m.put("Name", g.subject);
            m.put("Params", params);
            groups.add(m);
        }
        c.put("CSRQ", u.birthdate);
        c.put("KHXB", u.sex);
        c.put("IsWhole", whole);
        c.put("ParamGroups", groups);
    }

    /** 3324: the seed advice for the verdict of the latest complete assessment of each category asked for. */
    private void adviceText(Call c, User u) {
        Map<String, Object> texts = map(seed.get("Advice"));
        StringBuilder b = new StringBuilder();
        for (String t : c.list("aiPGLB")) {
            Assessment last = null;
            for (Assessment a : assessments) {
                if (a.user == u && a.clbz == 3 && String.valueOf(a.pglb).equals(t.trim())) last = a;
            }
            if (last == null) continue;
            int key = last.pglb == 1 || last.pglb == 2 || last.pglb == 4 ? last.pgjl : last.jgbz;
            Object lines = map(texts.get(String.valueOf(last.pglb))).get(String.valueOf(key));
            if (!(lines instanceof List)) continue;
            for (Object line : (List<?>) lines) {
                if (b.length() > 0) b.append("\r\n");
                b.append(line);
            }
        }
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("YJNR", b.toString());
        c.value(v);
    }

    private static Map<String, Object> row(Assessment a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("PGLB", a.pglb);
        m.put("LSID", a.lsid);
        m.put("CLBZ", a.clbz);
        m.put("JGBZ", a.jgbz);
        m.put("PGJL", a.pgjl);
        m.put("PGJL_Text", a.text);
        m.put("PGGY", a.summary);
        m.put("PGSJ", a.pgsj);
        m.put("XCSJ", a.xcsj);
        return m;
    }

    /** The user's assessment iLSID, or null with the call failed. */
    private Assessment find(Call c, User u) {
        int lsid = c.getInt("iLSID", 0);
        for (Assessment a : assessments) {
            if (a.lsid == lsid && a.user == u) return a;
        }
        c.fail(Call.NO_DATA, "没有该评估报告");
        return null;
    }

    /** startRowIndex / maximumRows (default 10); RowCount is the total, a page past the end is empty. */
    static void page(Call c, List<Object> all) {
        int start = Math.max(0, c.getInt("startRowIndex", 0));
        int size = c.getInt("maximumRows", 0) > 0 ? c.getInt("maximumRows", 0) : 10;
        c.value(new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + size))));
        c.put("RowCount", all.size());
    }

    private Map<String, Map<String, Object>> answers(User u) {
        Map<String, Map<String, Object>> m = answers.get(u);
        if (m == null) answers.put(u, m = new HashMap<String, Map<String, Object>>());
        return m;
    }

    private static String question(Call c) {
        return c.getInt("iWJLX", 0) + "|" + c.get("sXMFL1") + "|" + c.get("sXMFL2") + "|" + c.get("sXMMC");
    }

    /** The physical-activity level the user answered in the programme's questionnaire (1 low, 2 medium, 3 high), 0 if none. */
    int activityLevel(User u) {
        Map<String, Object> a = answers(u).get("5|习惯|运动|身体活动水平");
        return a == null ? 0 : (Integer) a.get("XMSZ");
    }

    // ---------------------------------------------------------------- shared with PlanMethods

    /** Paid service usable: a subscription, or uses left (ServiceMethods answers 3001 then, which the app treats as opened). */
    static boolean opened(Store store, User u, String... codes) {
        for (String code : codes) {
            Service s = store.service(u, code);
            if (s.unlimited || s.granted - s.used > 0) return true;
        }
        return false;
    }

    /** PG61 may run: a use already applied for with 3337, a subscription or uses left. */
    private boolean canUsePaid(User u, String code) {
        Service s = store.service(u, code);
        return !s.requests.isEmpty() || s.unlimited || s.granted - s.used > 0;
    }

    /** Takes the use applied for with 3337 first (already counted there), else one use. */
    private void usePaid(User u, String code) {
        Service s = store.service(u, code);
        if (!s.requests.isEmpty()) s.requests.remove(0);
        else if (!s.unlimited) s.used++;
    }

    static String purchaseUrl(Store store, String code) {
        Object info = map(store.seed.get("Services")).get(code);
        Object url = map(info).get("URL");
        return url == null ? "{root}web/buy.html?fw=" + code : url.toString();
    }

    /** {value, CLSJ} of the newest record holding this parameter (height and weight from 6 or 7, else the profile), or null. */
    static Object[] latest(User u, Param p) {
        Object[] found = latest(u, p.sjlx == 6 || p.sjlx == 7 ? new int[]{6, 7} : new int[]{p.sjlx}, p.xm, p.field);
        if (found == null && p.key.equals("HEI") && u.height != null) found = new Object[]{u.height, ""};
        if (found == null && p.key.equals("WEI") && u.weight != null) found = new Object[]{u.weight, ""};
        return found;
    }

    static Object[] latest(User u, int[] types, Integer xm, String field) {
        Object[] found = null;
        for (Map<String, Object> r : u.records) {
            Double t = num(r.get("SJLX"));
            boolean typed = false;
            for (int k : types) typed |= t != null && t.intValue() == k;
            if (!typed || !(r.get("CLSJ") instanceof String)) continue;
            if (xm != null && (num(r.get("XM")) == null || num(r.get("XM")).intValue() != xm)) continue;
            Double v = num(r.get(field));
            if (v == null) continue;
            if (found == null || ((String) r.get("CLSJ")).compareTo((String) found[1]) >= 0) found = new Object[]{v, r.get("CLSJ")};
        }
        return found;
    }

    /** Full years from a yyyy-MM-dd birth date to today; 0 when unknown. */
    static int age(String birthdate) {
        try {
            LocalDate b = LocalDate.parse(birthdate.substring(0, 10));
            int years = LocalDate.now().getYear() - b.getYear();
            if (MonthDay.now().isBefore(MonthDay.from(b))) years--;
            return Math.max(0, years);
        } catch (Exception e) {
            return 0;
        }
    }

    static Double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v instanceof String && !((String) v).trim().isEmpty() ? Double.valueOf(((String) v).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    static int intOf(Object v, int def) {
        Double d = num(v);
        return d == null ? def : d.intValue();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() > 0 ? sep : "").append(p);
        return b.toString();
    }

    // ---------------------------------------------------------------- images

    /** A placeholder picture: one solid shape (a circle or a square) in one colour, as png or gif bytes. */
    static byte[] image(int w, int h, Color colour, boolean circle, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(colour);
        if (circle) g.fillOval(0, 0, w, h);
        else g.fillRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        return write(img, format);
    }

    /**
     * The bio-age report picture: left the chronological (grey) and biological age (green when not older, orange
     * when older) as bars, right one bar per marker, years added (red) or taken (green).
     */
    private static byte[] chart(int age, int bio, List<Object[]> years) {
        int w = 640, h = 420, base = 380;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        double scale = 300.0 / Math.max(100, Math.max(age, bio));
        g.setColor(new Color(0x607D8B));
        g.fillRect(40, base - (int) (age * scale), 80, (int) (age * scale));
        g.setColor(bio <= age ? new Color(0x2E7D32) : new Color(0xE65100));
        g.fillRect(150, base - (int) (bio * scale), 80, (int) (bio * scale));
        int mid = 460;
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(2));
        g.drawLine(mid, 30, mid, base);
        for (int k = 0; k < years.size(); k++) {
            int y = (Integer) years.get(k)[1];
            g.setColor(y > 0 ? new Color(0xC62828) : new Color(0x2E7D32));
            int len = Math.abs(y) * 20;
            g.fillRect(y > 0 ? mid : mid - len, 40 + k * 36, Math.max(len, 2), 24);
        }
        try {   // the numbers, when the JVM has a font
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.drawString(String.valueOf(age), 60, base - (int) (age * scale) - 10);
            g.drawString(String.valueOf(bio), 170, base - (int) (bio * scale) - 10);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
            for (int k = 0; k < years.size(); k++) {
                int y = (Integer) years.get(k)[1];
                g.drawString((y > 0 ? "+" : "") + y, y > 0 ? mid + Math.abs(y) * 20 + 6 : mid - Math.abs(y) * 20 - 30, 58 + k * 36);
                String name = (String) years.get(k)[0];
                if (g.getFont().canDisplayUpTo(name) == -1) g.drawString(name, 260, 58 + k * 36);
            }
        } catch (Throwable noFont) {
            // bars only
        }
        g.dispose();
        return write(img, "png");
    }

    private static byte[] write(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- catalogues

    /** Categories 1, 2, 4, 7 from the seed, the others from jkpg/healthassessment.xml; parameters from jkda/healthdata.xml. */
    private void readCategories() {
        Map<String, Element> items = new HashMap<String, Element>();   // "type|subject|key" -> Item
        Map<String, Integer> sjlx = new HashMap<String, Integer>();     // "type|subject" -> sjlx
        Document data = asset("jkda/healthdata.xml");
        if (data != null) {
            NodeList subjects = data.getElementsByTagName("Subject");
            for (int s = 0; s < subjects.getLength(); s++) {
                Element e = (Element) subjects.item(s);
                String ts = ((Element) e.getParentNode()).getAttribute("name") + "|" + e.getAttribute("name");
                sjlx.put(ts, Integer.valueOf(e.getAttribute("sjlx")));
                NodeList list = e.getElementsByTagName("Item");
                for (int i = 0; i < list.getLength(); i++) {
                    Element it = (Element) list.item(i);
                    items.put(ts + "|" + it.getAttribute("key"), it);
                }
            }
        }
        for (Map.Entry<String, Object> e : map(seed.get("Categories")).entrySet()) {
            Map<String, Object> def = map(e.getValue());
            Category cat = new Category();
            cat.pglb = Integer.parseInt(e.getKey());
            cat.name = String.valueOf(def.get("Name"));
            List<Object> required = list(def.get("Required"));
            for (Object go : list(def.get("Groups"))) {
                Map<String, Object> gd = map(go);
                Group g = group(String.valueOf(gd.get("Type")), String.valueOf(gd.get("Subject")), sjlx);
                for (Object k : list(gd.get("Keys"))) {
                    g.params.add(param(g, String.valueOf(k), null, null, required.contains(k), items));
                }
                cat.groups.add(g);
            }
            categories.put(cat.pglb, cat);
        }
        Document doc = asset("jkpg/healthassessment.xml");
        if (doc == null) return;
        NodeList list = doc.getElementsByTagName("Assessment");
        for (int a = 0; a < list.getLength(); a++) {
            Element ae = (Element) list.item(a);
            Category cat = new Category();
            cat.pglb = Integer.parseInt(ae.getAttribute("pglb"));
            cat.name = ae.getAttribute("name");
            NodeList groups = ae.getElementsByTagName("ParamGroup");
            for (int k = 0; k < groups.getLength(); k++) {
                Element ge = (Element) groups.item(k);
                Group g = group(ge.getAttribute("typeName"), ge.getAttribute("name"), sjlx);
                if (g.sjlx == 0) g.sjlx = Integer.parseInt(ge.getAttribute("sjlx"));
                NodeList ps = ge.getElementsByTagName("Param");
                for (int p = 0; p < ps.getLength(); p++) {
                    Element pe = (Element) ps.item(p);
                    // the key as the app's ParamAdapter builds it
                    String filed = pe.getAttribute("filed"), type = pe.getAttribute("codeType");
                    int code = pe.getAttribute("codeValue").isEmpty() ? 0 : Integer.parseInt(pe.getAttribute("codeValue"));
                    String key = filed.isEmpty() ? type + "XM" + code : code == 0 ? filed : type + filed + code;
                    g.params.add(param(g, key, pe.getAttribute("name"), pe.getAttribute("unit"), false, items));
                }
                cat.groups.add(g);
            }
            categories.put(cat.pglb, cat);
        }
    }

    private static Group group(String type, String subject, Map<String, Integer> sjlx) {
        Group g = new Group();
        g.type = type;
        g.subject = subject;
        Integer t = sjlx.get(type + "|" + subject);
        g.sjlx = t == null ? 0 : t;
        return g;
    }

    /** A parameter with its record place, name, unit and NotNull taken from the health-data item of the same key. */
    private static Param param(Group g, String key, String name, String unit, boolean required, Map<String, Element> items) {
        Element it = items.get(g.type + "|" + g.subject + "|" + key);
        Param p = new Param();
        p.key = key;
        p.sjlx = g.sjlx;
        p.name = it != null && (name == null || name.isEmpty()) ? it.getAttribute("name") : name == null ? key : name;
        p.unit = it != null && unit == null ? it.getAttribute("unit") : unit == null ? "" : unit;
        p.notNull = required || (it != null && Boolean.parseBoolean(it.getAttribute("notNull")));
        p.field = it != null && !it.getAttribute("field").isEmpty() ? it.getAttribute("field") : key;
        p.xm = it != null && !it.getAttribute("xm").isEmpty() ? Integer.valueOf(it.getAttribute("xm")) : null;
        return p;
    }

    /** An asset of the app (src/main/assets under the working dir, or on the class path), or null when absent. */
    private static Document asset(String path) {
        try {
            InputStream in = null;
            for (String root : ASSET_ROOTS) {
                if (in == null && new File(root + path).isFile()) in = new FileInputStream(root + path);
            }
            if (in == null) in = AssessMethods.class.getResourceAsStream("/" + path);
            if (in == null) {
                System.out.println("[stand-in server] " + path + " not found: its assessment categories are missing");
                return null;
            }
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(path + ": " + e, e);
        }
    }
}
