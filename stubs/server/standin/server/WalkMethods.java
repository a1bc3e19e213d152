/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Steps and runs: 3122, 3123, 3124, 3129, 3125, 3141, 3072, 3075; competitions: 3101-3108, 3110, 3111,
 * 3115, 3116; run groups (clubs): 3211-3215, 3221, 3223, 3224, 3226-3228, 3231, 3232
 * (callers: modules/walk/WalkDataUpload, WalkHistoryFragment, WalkRankFragment, WalkTodayRankFragment,
 * WalkFragment, WalkHonerFragment, WalkWeekyActivity, WalkTrackForGPSActivity, RunFragment, RunHonerFragment,
 * modules/game/*). A day of steps (3122) is also kept as the day's SJLX 9 record in Store.User.records.
 * Rankings, honours, the weekly report and competition scores are computed from the stored days and runs;
 * competition stakes and prizes move points with store.addPoints. "Only people I follow" is asked of the
 * social area through its 3131; invitations go out as its messages. Other people's step data and runs, two
 * clubs and one open competition come from seed.json key "Walk".
 */
package standin.server;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.server.Store.User;

final class WalkMethods extends StandInServer.Area {
    /** DWBH of every club: the one organisation (RGameActivity hides clubs with DWBH 0). */
    private static final int ORG_ID = 1;
    private static final String[] WALK_TITLES = {"健走之星", "健走达人", "神行太保"};
    private static final String[] RUN_TITLES = {"小旋风", "闪电侠", "飞毛腿"};
    /** 3129 iGGLX of the overall ranking by iTJXM (WalkRankFragment); the today ranking uses 2 (steps) and 3. */
    private static final Map<Integer, Integer> LIKE_TYPE = new HashMap<Integer, Integer>();
    static {
        LIKE_TYPE.put(3, 21);
        LIKE_TYPE.put(1, 22);
        LIKE_TYPE.put(4, 23);
        LIKE_TYPE.put(2, 24);
        LIKE_TYPE.put(13, 31);
    }

    /** One day of pedometer data (3122): steps, metres, seconds, kcal. */
    private static final class Day {
        int sjbs, bxjl, hdsj, yxsj, zchd, zckx;
        double rlxh, hdxh, kxxh;
    }

    /** One GPS run (3072): start time, seconds, metres, kcal. */
    private static final class Run {
        String start;
        int seconds, metres;
        double kcal;
    }

    /** A competition comment (3116) or a club chat post (3232). */
    private static final class Post {
        int id;
        User by;
        String text, time;
    }

    private static final class Club {
        int id, limit;
        String name, desc, icon;
        boolean verify;
        User captain;
        final Map<User, String> members = new LinkedHashMap<User, String>();   // -> time joined
        final Map<User, String> joining = new LinkedHashMap<User, String>();   // join applications
        final Map<User, String> leaving = new LinkedHashMap<User, String>();   // leave applications
        final List<Post> chat = new ArrayList<Post>();
    }

    /** A competition: personal (players) or a club game (GPBZ, teams = clubs). */
    private static final class Game {
        int id, type, item, limit, stake, entry;
        boolean teams, official, settled;
        String name, start, end, reward = "", intro = "";
        User creator;
        Club host;
        final List<User> players = new ArrayList<User>();
        final List<Club> clubs = new ArrayList<Club>();
        final Map<User, Integer> paid = new HashMap<User, Integer>();   // points staked, the prize pool
        final Map<User, Integer> won = new HashMap<User, Integer>();
        final Set<User> invited = new HashSet<User>();
        final Set<Club> invitedClubs = new HashSet<Club>();
        final List<Post> comments = new ArrayList<Post>();
    }

    private final StandInServer server;
    private final SocialMethods social;   // invitations (3107) go out as its messages; null leaves them unsent
    private final Map<User, TreeMap<String, Day>> days = new HashMap<User, TreeMap<String, Day>>();
    private final Map<User, List<Run>> runs = new HashMap<User, List<Run>>();
    private final Map<String, Set<User>> likes = new HashMap<String, Set<User>>();   // "day:iGGLX:uid" -> likers
    private final Map<Integer, Club> clubs = new LinkedHashMap<Integer, Club>();
    private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
    private int nextClub = 100, nextGame = 100, nextPost = 1;

    WalkMethods(StandInServer server, SocialMethods social) {
        super(server);
        this.server = server;
        this.social = social;
        server.add(this, false, 3122, 3123, 3124, 3129, 3125, 3141, 3072, 3075,
                3101, 3102, 3103, 3104, 3105, 3106, 3107, 3108, 3110, 3111, 3115, 3116,
                3211, 3212, 3213, 3214, 3215, 3221, 3223, 3224, 3226, 3227, 3228, 3231, 3232);
        seed();
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        switch (method) {
            case 3122:
                saveDay(c, u);
                break;
            case 3123:
                history(c, u);
                break;
            case 3124:
                rank(c, u);
                break;
            case 3129:
                like(c, u);
                break;
            case 3125:
                walkHonour(c, u);
                break;
            case 3141:
                weekly(c, u);
                break;
            case 3072:
                saveRun(c, u);
                break;
            case 3075:
                runHonour(c, u);
                break;
            case 3211: case 3212: case 3213: case 3214: case 3215: case 3221: case 3223: case 3224:
            case 3226: case 3227: case 3228: case 3231: case 3232:
                club(method, c, u);
                break;
            default:
                game(method, c, u);
                break;
        }
    }

    // ---------------------------------------------------------------- steps and runs

    private void saveDay(Call c, User u) {
        String day = Call.date(c.get("dtCLSJ"));
        if (day == null) {
            c.fail(Call.REFUSED, "日期格式不正确");
            return;
        }
        Day d = new Day();
        d.sjbs = c.getInt("iSJBS", 0);
        d.bxjl = c.getInt("iBXJL", 0);
        d.hdsj = c.getInt("iHDSJ", 0);
        d.yxsj = c.getInt("iYXSJ", 0);
        d.zchd = c.getInt("iZCHD", 0);
        d.zckx = c.getInt("iZCKX", 0);
        d.rlxh = number(c, "dblRLXH");
        d.hdxh = number(c, "dblHDXH");
        d.kxxh = number(c, "dblKXXH");
        putDay(u, day, d);
    }

    private static double number(Call c, String k) {
        Double v = c.getDouble(k);
        return v == null || v.isNaN() || v.isInfinite() ? 0 : v;
    }

    /** Keeps the day and replaces that day's SJLX 9 record (2012/2013/3121 read it there). */
    private void putDay(User u, String day, Day d) {
        daysOf(u).put(day, d);
        String clsj = day + " 00:00:00";
        for (Iterator<Map<String, Object>> it = u.records.iterator(); it.hasNext(); ) {
            Map<String, Object> r = it.next();
            if (r.get("SJLX") instanceof Number && ((Number) r.get("SJLX")).intValue() == 9 && clsj.equals(r.get("CLSJ"))) {
                it.remove();
            }
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("SJLX", 9);
        r.put("XM", 1);
        r.put("SBLX", 50);
        r.put("CLSJ", clsj);
        r.put("SJBS", d.sjbs);
        r.put("BXJL", d.bxjl);
        r.put("HDSJ", d.hdsj);
        r.put("ZCKX", d.zckx);
        r.put("ZCHD", d.zchd);
        r.put("RLXH", d.rlxh);
        r.put("KXXH", d.kxxh);
        r.put("HDXH", d.hdxh);
        u.records.add(r);
    }

    private TreeMap<String, Day> daysOf(User u) {
        TreeMap<String, Day> m = days.get(u);
        if (m == null) {
            m = new TreeMap<String, Day>();
            days.put(u, m);
        }
        return m;
    }

    private List<Run> runsOf(User u) {
        List<Run> l = runs.get(u);
        if (l == null) {
            l = new ArrayList<Run>();
            runs.put(u, l);
        }
        return l;
    }

    private void history(Call c, User u) {
        if (c.getInt("iType", 1) != 1) {
            c.fail(Call.REFUSED, "不支持的统计方式 iType=" + c.get("iType"));
            return;
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, Day> e : daysOf(u).descendingMap().entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("TJRQ", e.getKey());
            row.put("SJBS", e.getValue().sjbs);
            row.put("BXJL", e.getValue().bxjl);
            row.put("YXSJ", e.getValue().yxsj);
            row.put("RLXH", e.getValue().rlxh);
            rows.add(row);
        }
        c.page(rows);
    }

    /**
     * The ranked quantity of one person from the days from..to (inclusive, null = open):
     * iTJXM 1 steps, 2 effective seconds, 3 metres walked, 4 active seconds, 13 metres run.
     */
    private int amount(User p, int type, String from, String to) {
        int sum = 0;
        if (type == 13) {
            for (Run r : runsOf(p)) {
                String day = r.start.substring(0, 10);
                if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) sum += r.metres;
            }
            return sum;
        }
        TreeMap<String, Day> m = daysOf(p);
        Map<String, Day> range = from == null && to == null ? m
                : m.subMap(from == null ? "" : from, true, to == null ? "9999" : to, true);
        for (Day d : range.values()) {
            sum += type == 1 ? d.sjbs : type == 2 ? d.yxsj : type == 3 ? d.bxjl : d.hdsj;
        }
        return sum;
    }

    private void rank(Call c, User u) {
        final int type = c.getInt("iTJXM", 1);
        if (type != 1 && type != 2 && type != 3 && type != 4 && type != 13) {
            c.fail(Call.REFUSED, "不支持的排行项目 iTJXM=" + c.get("iTJXM"));
            return;
        }
        boolean onlyToday = c.isTrue("bOnlyToday");
        String from = onlyToday ? today() : null;
        Collection<User> scope;
        boolean everyone = false;
        if (c.getInt("iGPID", 0) != 0) {
            Club club = clubs.get(c.getInt("iGPID", 0));
            if (club == null) {
                c.fail(Call.NO_DATA, "跑团不存在");
                return;
            }
            scope = club.members.keySet();
        } else if (c.isTrue("bOnlyGZKH")) {
            scope = followed(c);
        } else {
            scope = store.users;
            everyone = true;
        }
        boolean includeMe = !c.has("bIncludeMe") || c.isTrue("bIncludeMe");
        final Map<User, Integer> value = new HashMap<User, Integer>();
        List<User> people = new ArrayList<User>();
        for (User p : scope) {
            if (p == u || value.containsKey(p)) continue;
            int v = amount(p, type, from, from);
            if (everyone && v == 0) continue;   // the overall list holds people with data
            value.put(p, v);
            people.add(p);
        }
        if (includeMe) {
            value.put(u, amount(u, type, from, from));
            people.add(u);
        }
        sortBy(people, value);
        Integer likeType = onlyToday ? Integer.valueOf(type == 1 ? 2 : 3) : LIKE_TYPE.get(type);
        List<Object> rows = new ArrayList<Object>();
        Map<String, Object> mine = null;
        for (int k = 0, pm = 0; k < people.size(); k++) {
            User p = people.get(k);
            if (k == 0 || value.get(p).intValue() != value.get(people.get(k - 1)).intValue()) pm = k + 1;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("PM", String.valueOf(pm));
            row.put("UID", p.uid);
            row.put("PHOTO", p.photo);
            row.put("KHNC", nick(p));
            row.put("SELF", String.valueOf(p == u));
            row.put("PMSJ", String.valueOf(value.get(p)));
            if (c.isTrue("bShowGood")) {
                Set<User> by = likes.get(today() + ":" + likeType + ":" + p.uid);
                row.put("GOOD_COUNT", by == null ? 0 : by.size());
                row.put("GOOD_SELF", by != null && by.contains(u));
            }
            if (p == u) mine = row;
            rows.add(row);
        }
        if (c.has("startRowIndex")) {
            c.page(rows);
            return;
        }
        // The overall list without paging: the first ten, and the caller's own row after them when it ranks lower.
        List<Object> top = new ArrayList<Object>(rows.subList(0, Math.min(10, rows.size())));
        if (mine != null && !top.contains(mine)) top.add(mine);
        c.put("RowCount", rows.size());
        c.value(top);
    }

    /** The people the caller follows, as the social area answers 3131 (iType 1 mutual, 2 followed by me only). */
    @SuppressWarnings("unchecked")
    private Collection<User> followed(Call c) {
        List<User> out = new ArrayList<User>();
        String ask = "method=3131&guid=" + c.get("guid") + "&iType=%d&startRowIndex=0&maximumRows=100000";
        Object reply = Json.parse(server.json(String.format(ask, 1) + "\r\n" + String.format(ask, 2), c.root));
        for (Object o : (List<Object>) reply) {
            Map<String, Object> env = (Map<String, Object>) o;
            if (!Boolean.TRUE.equals(env.get("Result")) || !(env.get("Value") instanceof List)) continue;
            for (Object row : (List<Object>) env.get("Value")) {
                User p = byUid(String.valueOf(((Map<String, Object>) row).get("UID")));
                if (p != null && !out.contains(p)) out.add(p);
            }
        }
        return out;
    }

    private void like(Call c, User u) {
        User to = byUid(c.get("sUID"));
        if (to == null) {
            c.fail(Call.NO_DATA, "用户不存在");
            return;
        }
        if (c.getInt("iGGLX", 0) == 0) {
            c.fail(Call.REFUSED, "缺少点赞类型");
            return;
        }
        String key = today() + ":" + c.getInt("iGGLX", 0) + ":" + to.uid;
        Set<User> by = likes.get(key);
        if (by == null) {
            by = new HashSet<User>();
            likes.put(key, by);
        }
        boolean liked = !by.remove(u);
        if (liked) by.add(u);
        c.value(liked);
    }

    /**
     * Honour from the total kilometres, tiers as the app's WalkModule.getGrade has them: levels of 100 km
     * under 1000 km (below 100 km "新手"), of 1000 km under 10000 km, then of 10000 km.
     * Returns {title, class, km to the next level}.
     */
    private static String[] honour(int km, String[] titles) {
        int tier = km < 1000 ? 0 : km < 10000 ? 1 : 2;
        int size = tier == 0 ? 100 : tier == 1 ? 1000 : 10000;
        int level = km / size;
        return new String[]{titles[tier], level == 0 ? "新手" : level + " 级", String.valueOf((level + 1) * size - km)};
    }

    private void walkHonour(Call c, User u) {
        int steps = 0, metres = 0, active = 0;
        double kcal = 0;
        for (Day d : daysOf(u).values()) {
            steps += d.sjbs;
            metres += d.bxjl;
            active += d.hdsj;
            kcal += d.rlxh;
        }
        String[] h = honour((int) Math.round(metres / 1000.0), WALK_TITLES);
        c.put("HonorTitle", h[0]);
        c.put("HonorClass", h[1]);
        c.put("HonorNext", h[2]);
        c.put("SJBS", steps);
        c.put("BXJL", metres);
        c.put("HDSJ", active);
        c.put("RLXH", (int) Math.round(kcal));
    }

    private void saveRun(Call c, User u) {
        String start = Call.dateTime(c.get("dtCLSJ"));
        if (start == null) {
            c.fail(Call.REFUSED, "开始时间格式不正确");
            return;
        }
        Run r = new Run();
        r.start = start;
        r.seconds = c.getInt("iYDSJ", 0);
        r.metres = c.getInt("iYDJL", 0);
        r.kcal = number(c, "dblRLXH");
        List<Run> l = runsOf(u);
        for (Iterator<Run> it = l.iterator(); it.hasNext(); ) {
            if (it.next().start.equals(start)) it.remove();   // the same run sent again
        }
        l.add(r);
    }

    private void runHonour(Call c, User u) {
        int metres = 0, seconds = 0;
        double kcal = 0;
        for (Run r : runsOf(u)) {
            metres += r.metres;
            seconds += r.seconds;
            kcal += r.kcal;
        }
        String[] h = honour((int) Math.round(metres / 1000.0), RUN_TITLES);
        c.put("HonorTitle", h[0]);
        c.put("HonorClass", h[1]);
        c.put("HonorNext", h[2]);
        c.put("YDJL", metres);
        c.put("YDSJ", seconds);
        c.put("RLXH", Math.round(kcal * 10) / 10.0);
    }

    /** The week (Monday to Sunday) of dtTime, else the latest week with data; goals 2122 SJLX 9 items 1 (steps) and 2 (minutes). */
    private void weekly(Call c, User u) {
        if (c.getInt("iGetType", 6) != 6) {
            c.fail(Call.REFUSED, "不支持的报告类型 iGetType=" + c.get("iGetType"));
            return;
        }
        TreeMap<String, Day> m = daysOf(u);
        String day;
        if (c.has("dtTime") && !c.get("dtTime").trim().isEmpty()) {
            day = Call.date(c.get("dtTime"));
            if (day == null) {
                c.fail(Call.REFUSED, "日期格式不正确");
                return;
            }
        } else {
            day = m.floorKey(today());
            if (day == null) {
                c.fail(Call.NO_DATA, "您还没有上传计步数据，暂时没有运动周报");
                return;
            }
        }
        LocalDate monday = LocalDate.parse(day).with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        Map<String, Day> week = m.subMap(monday.toString(), true, sunday.toString(), true);
        if (week.isEmpty()) {
            c.fail(Call.NO_DATA, monday + "至" + sunday + "这一周没有计步数据");
            return;
        }
        int stepGoal = goal(u, "9:1", 10000), minuteGoal = goal(u, "9:2", 30);
        int steps = 0, effective = 0, active = 0, reached = 0;
        for (Day d : week.values()) {
            steps += d.sjbs;
            effective += d.yxsj;
            active += d.hdsj;
            if (d.sjbs >= stepGoal) reached++;
        }
        int n = week.size();
        int avgSteps = steps / n, avgMinutes = effective / 60 / n;
        int amount = Math.min(100, (int) Math.round(avgSteps * 100.0 / Math.max(1, stepGoal)));
        int effect = Math.min(100, (int) Math.round(avgMinutes * 100.0 / Math.max(1, minuteGoal)));
        DateTimeFormatter md = DateTimeFormatter.ofPattern("M月d日");
        c.put("BGRQ", sunday.toString());
        c.put("BGMC", monday.format(md) + "-" + sunday.format(md) + "健走周报");
        c.put("YDSJ", "ZSJBS=" + steps + ";ZYXSJ=" + effective / 60 + ";ZHDSJ=" + active / 60 + ";RJBS=" + avgSteps
                + ";RJYX=" + avgMinutes + ";DBTS=" + reached + ";YDPG=" + amount + ";XGPG=" + effect);
        c.put("YDJY", (amount >= 100 ? "本周日均" + avgSteps + "步，达到了每天" + stepGoal + "步的目标，请继续保持。"
                : "本周日均" + avgSteps + "步，距每天" + stepGoal + "步的目标还差" + (stepGoal - avgSteps) + "步，建议每天多走一些。")
                + (effect >= 100 ? "每天有效运动" + avgMinutes + "分钟，运动效果良好。"
                : "每天有效运动" + avgMinutes + "分钟，不足" + minuteGoal + "分钟，建议以稍快的步速连续行走10分钟以上。"));
    }

    private static int goal(User u, String key, int def) {
        Double g = u.goals.get(key);
        return g == null ? def : (int) Math.round(g);
    }

    // ---------------------------------------------------------------- competitions

    private void game(int method, Call c, User u) {
        if (method == 3101 || method == 3103 || method == 3104) {
            listGames(method, c, u);
            return;
        }
        if (method == 3106) {
            createGame(c, u);
            return;
        }
        Game g = games.get(c.getInt("iBSID", 0));
        if (g == null) {
            c.fail(Call.NO_DATA, "比赛不存在");
            return;
        }
        settle(g);
        switch (method) {
            case 3102: {   // clubs that are not in the club game yet
                String q = c.get("sQuery").trim();
                List<Object> rows = new ArrayList<Object>();
                for (Club cl : clubs.values()) {
                    if (g.clubs.contains(cl) || !q.isEmpty() && !cl.name.contains(q) && !q.equals(String.valueOf(cl.id))) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("ICON", cl.icon);
                    row.put("GPID", cl.id);
                    row.put("GNAME", cl.name);
                    row.put("GDESC", cl.desc);
                    row.put("CYSL", cl.members.size());
                    rows.add(row);
                }
                c.page(rows);
                break;
            }
            case 3105: {
                for (Map.Entry<String, Object> e : gameRow(g, u).entrySet()) c.put(e.getKey(), e.getValue());
                List<Map<String, Object>> ranked = g.teams ? teamRows(g, u) : playerRows(g, u);
                List<Object> shown = new ArrayList<Object>();   // the first ten, with bSelfTop my own row first
                int others = 0;
                for (Map<String, Object> row : ranked) {
                    if (c.isTrue("bSelfTop") && Boolean.TRUE.equals(row.get("SELF"))) {
                        shown.add(0, row);
                    } else if (others < 10) {
                        shown.add(row);
                        others++;
                    }
                }
                c.put("CJZT", shown);
                break;
            }
            case 3107: {   // a chat message from the inviter that opens the competition (TZCS act=BSXQ)
                int n = 0;
                for (String uid : c.list("asUIDLIST")) {
                    User p = byUid(uid.trim());
                    if (p == null) continue;
                    g.invited.add(p);
                    if (social != null) social.post(u, p, 2, "act=BSXQ&bsid=" + g.id, nick(u) + "邀请您参加比赛「" + g.name + "」");
                    n++;
                }
                for (String id : c.list("aiGPLIST")) {
                    Club cl = clubs.get(Call.toInt(id, 0));
                    if (cl == null) continue;
                    g.invitedClubs.add(cl);
                    if (social != null) {
                        social.post(u, cl.captain, 2, "act=BSXQ&bsid=" + g.id + "&gpid=" + cl.id,
                                nick(u) + "邀请您的跑团「" + cl.name + "」参加比赛「" + g.name + "」");
                    }
                    n++;
                }
                if (n == 0) c.fail(Call.REFUSED, "请选择邀请对象");
                break;
            }
            case 3108:
                joinGame(c, u, g);
                break;
            case 3110:
                quitGame(c, u, g);
                break;
            case 3111:
                c.put("BSZT", status(g));
                c.page(g.teams ? teamRows(g, u) : playerRows(g, u));
                break;
            case 3115: {
                List<Object> rows = new ArrayList<Object>();
                for (int k = g.comments.size() - 1; k >= 0; k--) {
                    Post p = g.comments.get(k);
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("PHOTO", p.by.photo);
                    row.put("KHNC", nick(p.by));
                    row.put("PLNR", p.text);
                    row.put("PLID", p.id);
                    row.put("KHXB", p.by.sex);
                    row.put("PLSJ", p.time);
                    rows.add(row);
                }
                c.page(rows);
                break;
            }
            case 3116: {
                Post p = post(c, u, "sPLNR");
                if (p != null) g.comments.add(p);
                break;
            }
            default:
                break;
        }
    }

    /** 3101 my competitions that have not ended, 3103 my ended ones, 3104 open ones I have not joined (bGPBZ / bNoJoinGPBS = club games). */
    private void listGames(int method, Call c, User u) {
        boolean teams = method == 3104 ? c.isTrue("bNoJoinGPBS") : c.isTrue("bGPBZ");
        String q = c.get("sQuery").trim();
        List<Object> rows = new ArrayList<Object>();
        List<Game> all = new ArrayList<Game>(games.values());
        Collections.reverse(all);   // newest first
        for (Game g : all) {
            settle(g);
            if (g.teams != teams) continue;
            int status = status(g);
            boolean mine = g.creator == u || (teams ? inTeam(g, u) : g.players.contains(u));
            boolean show;
            if (method == 3101) show = mine && status < 3;
            else if (method == 3103) show = mine && status == 3;
            else show = !mine && g.type == 1 && (status == 2 || status == 1 && c.isTrue("bIncludeNotStop"))
                        && (q.isEmpty() || g.name.contains(q) || q.equals(String.valueOf(g.id)));
            if (show) rows.add(gameRow(g, u));
        }
        if (method == 3101) c.rows(rows);
        else c.page(rows);
    }

    private void createGame(Call c, User u) {
        Game g = new Game();
        g.teams = c.isTrue("bGPBZ");
        g.name = c.get("sBSMC").trim();
        g.start = Call.date(c.get("dtKSRQ"));
        g.end = Call.date(c.get("dtJSRQ"));
        g.type = c.getInt("iBSLX", 1);
        g.item = c.getInt("iBSXM", g.teams ? 11 : 1);
        g.limit = Math.max(0, c.getInt("iRSXZ", 0));
        g.reward = c.get("sJSSM");
        if (g.name.isEmpty()) {
            c.fail(Call.REFUSED, "比赛名称不能为空");
        } else if (g.start == null || g.end == null) {
            c.fail(Call.REFUSED, "比赛日期格式不正确");
        } else if (g.start.compareTo(today()) < 0) {
            c.fail(Call.REFUSED, "开始日期不能早于今天");
        } else if (g.end.compareTo(g.start) < 0) {
            c.fail(Call.REFUSED, "结束日期应晚于开始日期");
        } else if (g.type != 1 && g.type != 2) {
            c.fail(Call.REFUSED, "不支持的比赛类别 iBSLX=" + g.type);
        } else if (g.teams ? g.item != 11 && g.item != 12 : g.item != 1 && g.item != 2) {
            c.fail(Call.REFUSED, "不支持的比赛项目 iBSXM=" + g.item);
        } else if (g.teams) {
            Club host = clubs.get(c.getInt("iGPID", 0));
            if (host == null || host.captain != u) {
                c.fail(Call.REFUSED, "只有团长可以用自己的跑团发起比赛");
                return;
            }
            g.host = host;
            g.clubs.add(host);
            add(c, u, g);
        } else {
            g.stake = Math.max(0, c.getInt("iBSJF", 0));
            g.entry = Math.max(0, c.getInt("iCJJF", 0));
            if (!pay(c, u, g, g.stake + g.entry, "创建比赛「" + g.name + "」")) return;
            g.players.add(u);
            add(c, u, g);
        }
    }

    private void add(Call c, User u, Game g) {
        g.id = ++nextGame;
        g.creator = u;
        games.put(g.id, g);
        c.value(g.id);
    }

    /** Takes the points for a stake or an entry; false (and the reply refused) when the balance is short. */
    private boolean pay(Call c, User u, Game g, int points, String reason) {
        if (points <= 0) return true;
        if (u.points < points) {
            c.fail(Call.REFUSED, "积分不足：需要" + points + "积分，当前" + u.points + "积分");
            return false;
        }
        store.addPoints(u, -points, reason);
        Integer before = g.paid.get(u);
        g.paid.put(u, (before == null ? 0 : before) + points);
        return true;
    }

    private void joinGame(Call c, User u, Game g) {
        if (status(g) == 3) {
            c.fail(Call.REFUSED, "比赛已结束");
        } else if (g.teams) {
            Club cl = clubs.get(c.getInt("iGPID", 0));
            if (cl == null) {
                c.fail(Call.REFUSED, "请选择参赛的跑团");
            } else if (cl.captain != u) {
                c.fail(Call.REFUSED, "只有团长可以带领跑团参赛");
            } else if (g.clubs.contains(cl)) {
                c.fail(Call.REFUSED, "该跑团已参加比赛");
            } else if (g.type == 2 && !g.invitedClubs.contains(cl)) {
                c.fail(Call.REFUSED, "该比赛仅限受邀请的跑团参加");
            } else if (g.limit > 0 && g.clubs.size() >= g.limit) {
                c.fail(Call.REFUSED, "参赛团数已满");
            } else {
                g.clubs.add(cl);
            }
        } else if (g.players.contains(u)) {
            c.fail(Call.REFUSED, "您已参加该比赛");
        } else if (g.type == 2 && !g.invited.contains(u)) {
            c.fail(Call.REFUSED, "该比赛仅限受邀请的用户参加");
        } else if (g.limit > 0 && g.players.size() >= g.limit) {
            c.fail(Call.REFUSED, "参赛人数已满");
        } else if (pay(c, u, g, g.entry, "参加比赛「" + g.name + "」")) {
            g.players.add(u);
        }
    }

    /** Quitting before the start gives the stake back; later it stays in the prize pool. */
    private void quitGame(Call c, User u, Game g) {
        if (status(g) == 3) {
            c.fail(Call.REFUSED, "比赛已结束");
        } else if (g.teams) {
            Club cl = clubs.get(c.getInt("iGPID", 0));
            if (cl == null || !g.clubs.contains(cl)) {
                c.fail(Call.REFUSED, "该跑团未参加比赛");
            } else if (cl.captain != u) {
                c.fail(Call.REFUSED, "只有团长可以带领跑团退赛");
            } else if (cl == g.host) {
                c.fail(Call.REFUSED, "发起比赛的跑团不能退赛");
            } else {
                g.clubs.remove(cl);
            }
        } else if (!g.players.contains(u)) {
            c.fail(Call.REFUSED, "您未参加该比赛");
        } else if (g.creator == u) {
            c.fail(Call.REFUSED, "发起人不能退出比赛");
        } else {
            g.players.remove(u);
            Integer paid = g.paid.get(u);
            if (status(g) == 1 && paid != null) {
                g.paid.remove(u);
                store.addPoints(u, paid, "退出比赛「" + g.name + "」退还积分");
            }
        }
    }

    /** 1 not started, 2 running, 3 ended. */
    private static int status(Game g) {
        String t = today();
        return t.compareTo(g.start) < 0 ? 1 : t.compareTo(g.end) > 0 ? 3 : 2;
    }

    /** The status text; the app turns d, h and ' into days, hours and minutes. */
    private static String statusText(Game g) {
        int s = status(g);
        if (s == 3) return "已结束";
        LocalDateTime at = LocalDate.parse(s == 1 ? g.start : g.end).plusDays(s == 1 ? 0 : 1).atStartOfDay();
        long minutes = Math.max(0, Duration.between(LocalDateTime.now(), at).toMinutes());
        return (s == 1 ? "未开始，距开始" : "进行中，距结束") + minutes / 1440 + "d" + minutes % 1440 / 60 + "h" + minutes % 60 + "'";
    }

    /** Score of one person: BSXM 1/11 steps, 2/12 effective minutes, over the competition's days. */
    private int score(Game g, User p) {
        return g.item % 10 == 1 ? amount(p, 1, g.start, g.end) : amount(p, 2, g.start, g.end) / 60;
    }

    private boolean inTeam(Game g, User u) {
        for (Club cl : g.clubs) {
            if (cl.members.containsKey(u)) return true;
        }
        return false;
    }

    /** Once ended, the prize pool goes to the first place (shared on a tie); with no score at all the stakes go back. */
    private void settle(Game g) {
        if (g.settled || status(g) != 3) return;
        g.settled = true;
        int pool = 0;
        for (int p : g.paid.values()) pool += p;
        if (pool == 0 || g.teams) return;
        List<User> best = new ArrayList<User>();
        int top = 0;
        for (User p : g.players) {
            int s = score(g, p);
            if (s > top) {
                top = s;
                best.clear();
            }
            if (s == top && s > 0) best.add(p);
        }
        if (best.isEmpty()) {
            for (Map.Entry<User, Integer> e : g.paid.entrySet()) {
                store.addPoints(e.getKey(), e.getValue(), "比赛「" + g.name + "」无人得分，退还积分");
            }
            return;
        }
        for (int k = 0; k < best.size(); k++) {
            int share = pool / best.size() + (k < pool % best.size() ? 1 : 0);
            g.won.put(best.get(k), share);
            store.addPoints(best.get(k), share, "比赛「" + g.name + "」第一名奖励");
        }
    }

    private Map<String, Object> gameRow(Game g, User u) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        int pool = 0;
        for (int p : g.paid.values()) pool += p;
        row.put("BSID", g.id);
        row.put("BSMC", g.name);
        row.put("BSLX", g.type);
        row.put("BSLX_Text", g.type == 1 ? "公开赛" : "邀请赛");
        row.put("BSXM", g.item);
        row.put("BSXM_Text", g.item == 1 ? "累计步数" : g.item == 2 ? "有效运动时间" : g.item == 11 ? "团队累计步数" : "团队有效运动时间");
        row.put("BSZT", status(g));
        row.put("SJSM", statusText(g));
        row.put("KSRQ", g.start);
        row.put("JSRQ", g.end);
        row.put("CJRS", g.teams ? g.clubs.size() : g.players.size());
        row.put("RSXZ", g.limit);
        row.put("ZJF", pool);
        row.put("BSJF", g.stake);
        row.put("CJJF", g.entry);
        row.put("JSSM", g.reward);
        row.put("BSJJ", g.intro);
        row.put("FQKHNC", nick(g.creator));
        row.put("PHOTO", g.creator.photo);
        if (g.teams) row.put("FQICON", g.host.icon);
        row.put("SELF", g.creator == u);
        row.put("GFBZ", g.official);
        row.put("GPBZ", g.teams);
        row.put("JOIN", g.teams ? inTeam(g, u) : g.players.contains(u));
        return row;
    }

    private List<Map<String, Object>> playerRows(Game g, User u) {
        final Map<User, Integer> value = new HashMap<User, Integer>();
        List<User> people = new ArrayList<User>(g.players);
        for (User p : people) value.put(p, score(g, p));
        sortBy(people, value);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int k = 0, pm = 0; k < people.size(); k++) {
            User p = people.get(k);
            if (k == 0 || value.get(p).intValue() != value.get(people.get(k - 1)).intValue()) pm = k + 1;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UID", p.uid);
            row.put("KHNC", nick(p));
            row.put("PHOTO", p.photo);
            row.put("SELF", p == u);
            row.put("FQRBZ", p == g.creator);
            row.put("BSDF", value.get(p));
            row.put("JLJF", g.won.containsKey(p) ? g.won.get(p) : 0);
            row.put("BSPM", pm);
            row.put("BSXM", g.item);
            row.put("JRBS", amount(p, 1, today(), today()));
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, Object>> teamRows(Game g, User u) {
        final Map<Club, Integer> value = new HashMap<Club, Integer>();
        Map<Club, Integer> todaySteps = new HashMap<Club, Integer>();
        List<Club> teams = new ArrayList<Club>(g.clubs);
        for (Club cl : teams) {
            int s = 0, t = 0;
            for (User p : cl.members.keySet()) {
                s += score(g, p);
                t += amount(p, 1, today(), today());
            }
            value.put(cl, s);
            todaySteps.put(cl, t);
        }
        Collections.sort(teams, new Comparator<Club>() {
            @Override
            public int compare(Club a, Club b) {
                int d = value.get(b) - value.get(a);
                return d != 0 ? d : a.id - b.id;
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int k = 0, pm = 0; k < teams.size(); k++) {
            Club cl = teams.get(k);
            if (k == 0 || value.get(cl).intValue() != value.get(teams.get(k - 1)).intValue()) pm = k + 1;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("GPID", cl.id);
            row.put("GNAME", cl.name);
            row.put("ICON", cl.icon);
            row.put("CSRS", cl.members.size());
            row.put("SLXZ", cl.limit);
            row.put("JOIN", cl.members.containsKey(u) ? 1 : 0);
            row.put("BSDF", value.get(cl));
            row.put("BSPM", pm);
            row.put("BSXM", g.item);
            row.put("JRBS", todaySteps.get(cl));
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- clubs

    private void club(int method, Call c, User u) {
        if (method == 3211 || method == 3212) {
            String q = c.get("sQuery").trim();
            List<Object> rows = new ArrayList<Object>();
            for (Club cl : clubs.values()) {
                boolean member = cl.members.containsKey(u);
                if (method == 3211 ? member : !member && cl.members.size() >= c.getInt("iMinCYSL", 0)
                        && (q.isEmpty() || cl.name.contains(q) || q.equals(String.valueOf(cl.id)))) {
                    rows.add(clubRow(cl, u));
                }
            }
            if (method == 3211) c.rows(rows);
            else c.page(rows);
            return;
        }
        if (method == 3214) {
            Club cl = new Club();
            cl.name = c.get("sGNAME").trim();
            if (cl.name.isEmpty()) {
                c.fail(Call.REFUSED, "跑团名称不能为空");
                return;
            }
            cl.id = ++nextClub;
            cl.limit = Math.max(0, c.getInt("iSLXZ", 0));
            cl.verify = c.isTrue("bJRYZ");
            cl.icon = c.get("sICON");
            cl.desc = c.get("sGDESC");
            cl.captain = u;
            cl.members.put(u, Store.now());
            clubs.put(cl.id, cl);
            c.value(cl.id);
            return;
        }
        Club cl = clubs.get(c.getInt("iGPID", 0));
        if (cl == null) {
            c.fail(Call.NO_DATA, "跑团不存在");
            return;
        }
        boolean admin = cl.captain == u;
        switch (method) {
            case 3213:
                c.put("GPID", cl.id);
                c.put("Admin", admin);
                c.put("Member", cl.members.containsKey(u));
                c.put("GNAME", cl.name);
                c.put("USER_COUNT", cl.members.size());
                c.put("SLXZ", cl.limit);
                c.put("KHNC", nick(cl.captain));
                c.put("ICON", cl.icon);
                c.put("GDESC", cl.desc);
                c.put("JRYZ", cl.verify);
                break;
            case 3215:
                if (!admin) {
                    c.fail(Call.REFUSED, "只有团长可以修改跑团信息");
                } else if (c.has("sGNAME") && !c.get("sGNAME").trim().isEmpty()) {
                    cl.name = c.get("sGNAME").trim();
                } else if (c.has("iSLXZ")) {
                    cl.limit = Math.max(0, c.getInt("iSLXZ", 0));
                } else if (c.has("sICON") && !c.get("sICON").isEmpty()) {
                    cl.icon = c.get("sICON");
                } else if (c.has("sGDESC")) {
                    cl.desc = c.get("sGDESC");
                } else {
                    c.fail(Call.REFUSED, "没有要修改的内容");
                }
                break;
            case 3221: {   // iType 3 members (bSQTC=true: leave applications), iType 1 join applications
                int type = c.getInt("iType", 3);
                if (type != 1 && type != 3) {
                    c.fail(Call.REFUSED, "不支持的成员类型 iType=" + type);
                    return;
                }
                Map<User, String> from = type == 1 ? cl.joining : c.isTrue("bSQTC") ? cl.leaving : cl.members;
                if (from != cl.members && !admin) {
                    c.fail(Call.REFUSED, "只有团长可以查看申请");
                    return;
                }
                String q = c.get("sQuery").trim();
                List<Object> rows = new ArrayList<Object>();
                for (Map.Entry<User, String> e : from.entrySet()) {
                    User p = e.getKey();
                    if (!q.isEmpty() && !nick(p).contains(q) && !p.name.contains(q)) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("GLBZ", p == cl.captain);
                    row.put("UID", p.uid);
                    row.put("KHNC", nick(p));
                    row.put("PHOTO", p.photo);
                    row.put("KHQY", (p.area1 + " " + p.area2).trim());
                    row.put("TJSJ", e.getValue());
                    rows.add(row);
                }
                c.page(rows);
                break;
            }
            case 3223: case 3224: {
                User p = byUid(c.get("sUID"));
                if (!admin) {
                    c.fail(Call.REFUSED, "只有团长可以管理成员");
                } else if (p == null) {
                    c.fail(Call.NO_DATA, "用户不存在");
                } else if (method == 3223) {   // approve a join application
                    if (!cl.joining.containsKey(p)) {
                        c.fail(Call.NO_DATA, "没有该用户的入团申请");
                    } else if (full(cl)) {
                        c.fail(Call.REFUSED, "跑团人数已满");
                    } else {
                        cl.joining.remove(p);
                        cl.members.put(p, Store.now());
                    }
                } else if (cl.leaving.remove(p) != null) {   // approve a leave application
                    cl.members.remove(p);
                } else if (cl.joining.containsKey(p)) {   // reject a join application
                    cl.joining.remove(p);
                } else if (p == cl.captain) {
                    c.fail(Call.REFUSED, "不能移除团长");
                } else if (cl.members.remove(p) == null) {
                    c.fail(Call.NO_DATA, "该用户不是本团成员");
                }
                break;
            }
            case 3226: {   // the captain adds people directly
                if (!admin) {
                    c.fail(Call.REFUSED, "只有团长可以邀请成员");
                    return;
                }
                for (String uid : c.list("asUID")) {
                    User p = byUid(uid.trim());
                    if (p == null || cl.members.containsKey(p)) continue;
                    if (full(cl)) {
                        c.fail(Call.REFUSED, "跑团人数已满");
                        return;
                    }
                    cl.joining.remove(p);
                    cl.members.put(p, Store.now());
                }
                break;
            }
            case 3227:   // Value true = the leave waits for the captain (clubs that check joins), false = left
                if (!cl.members.containsKey(u)) {
                    c.fail(Call.REFUSED, "您不是该团成员");
                } else if (admin) {
                    c.fail(Call.REFUSED, "团长不能退出跑团");
                } else if (cl.verify) {
                    cl.leaving.put(u, Store.now());
                    c.value(true);
                } else {
                    cl.members.remove(u);
                    c.value(false);
                }
                break;
            case 3228:   // Value true = joined, false = the application waits for the captain
                if (cl.members.containsKey(u)) {
                    c.value(true);
                } else if (full(cl)) {
                    c.fail(Call.REFUSED, "跑团人数已满");
                } else if (cl.verify) {
                    if (!cl.joining.containsKey(u)) cl.joining.put(u, Store.now());
                    c.value(false);
                } else {
                    cl.members.put(u, Store.now());
                    c.value(true);
                }
                break;
            case 3231: {
                List<Object> rows = new ArrayList<Object>();
                for (int k = cl.chat.size() - 1; k >= 0; k--) {
                    Post p = cl.chat.get(k);
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("PHOTO", p.by.photo);
                    row.put("KHNC", nick(p.by));
                    row.put("FTSJ", p.time);
                    row.put("GTID", p.id);
                    row.put("ZTNR", p.text);
                    rows.add(row);
                }
                c.page(rows);
                break;
            }
            case 3232: {
                if (!cl.members.containsKey(u)) {
                    c.fail(Call.REFUSED, "加入跑团后才能发言");
                    return;
                }
                Post p = post(c, u, "sZTNR");
                if (p != null) cl.chat.add(p);
                break;
            }
            default:
                break;
        }
    }

    private static boolean full(Club cl) {
        return cl.limit > 0 && cl.members.size() >= cl.limit;
    }

    private Map<String, Object> clubRow(Club cl, User u) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("GPID", cl.id);
        row.put("DWBH", ORG_ID);
        row.put("DWMC", store.org.get("OrgName"));
        row.put("SELF", cl.captain == u);
        row.put("JRYZ", cl.verify);
        row.put("RZBZ", false);
        row.put("SFBZ", 0);
        row.put("FLAG", 1);
        row.put("CYSL", cl.members.size());
        row.put("SLXZ", cl.limit);
        row.put("GNAME", cl.name);
        row.put("KHNC", nick(cl.captain));
        row.put("GDESC", cl.desc);
        row.put("ICON", cl.icon);
        return row;
    }

    /** A comment or chat text (1-139 characters, as the screens allow); null with the reply refused otherwise. */
    private Post post(Call c, User u, String key) {
        String text = c.get(key).trim();
        if (text.isEmpty() || text.length() >= 140) {
            c.fail(Call.REFUSED, text.isEmpty() ? "内容不能为空" : "内容不能超过140个字");
            return null;
        }
        Post p = new Post();
        p.id = nextPost++;
        p.by = u;
        p.text = text;
        p.time = Store.now();
        return p;
    }

    // ---------------------------------------------------------------- helpers

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String nick(User p) {
        return p.nickname == null || p.nickname.isEmpty() ? p.name : p.nickname;
    }

    private User byUid(String uid) {
        for (User p : store.users) {
            if (p.uid.equals(uid)) return p;
        }
        return null;
    }

    /** Larger value first, then by user id, so equal values keep a stable order. */
    private static void sortBy(List<User> people, final Map<User, Integer> value) {
        Collections.sort(people, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int d = value.get(b) - value.get(a);
                return d != 0 ? d : a.uid.compareTo(b.uid);
            }
        });
    }

    /**
     * seed.json "Walk": other people (accounts with an avatar, step days and runs given as days before
     * today), clubs (captain and members by mobile) and competitions (dates as days from today).
     */
    @SuppressWarnings("unchecked")
    private void seed() {
        Map<String, Object> s = (Map<String, Object>) store.seed.get("Walk");
        if (s == null) return;
        LocalDate now = LocalDate.now();
        for (Object o : (List<Object>) s.get("Users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User p = store.findUser((String) m.get("mobile"));
            if (p == null) {
                p = store.newUser((String) m.get("mobile"), (String) m.get("password"));
                p.name = (String) m.get("name");
                p.nickname = (String) m.get("nickname");
                p.sex = ((Number) m.get("sex")).intValue();
                p.birthdate = (String) m.get("birthdate");
                p.area1 = m.get("area1") == null ? "" : (String) m.get("area1");
                p.photo = store.putFile(Base64.getDecoder().decode((String) m.get("photo")), "png");
            }
            for (Object x : (List<Object>) m.get("Days")) {
                Map<String, Object> v = (Map<String, Object>) x;
                Day d = new Day();
                d.sjbs = seedInt(v, "SJBS");
                d.bxjl = seedInt(v, "BXJL");
                d.hdsj = seedInt(v, "HDSJ");
                d.yxsj = seedInt(v, "YXSJ");
                d.rlxh = ((Number) v.get("RLXH")).doubleValue();
                putDay(p, now.minusDays(seedInt(v, "Ago")).toString(), d);
            }
            for (Object x : (List<Object>) m.get("Runs")) {
                Map<String, Object> v = (Map<String, Object>) x;
                Run r = new Run();
                r.start = now.minusDays(seedInt(v, "Ago")) + " " + v.get("Time");
                r.seconds = seedInt(v, "YDSJ");
                r.metres = seedInt(v, "YDJL");
                r.kcal = ((Number) v.get("RLXH")).doubleValue();
                runsOf(p).add(r);
            }
        }
        for (Object o : (List<Object>) s.get("Clubs")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Club cl = new Club();
            cl.id = ++nextClub;
            cl.name = (String) m.get("GNAME");
            cl.desc = (String) m.get("GDESC");
            cl.limit = seedInt(m, "SLXZ");
            cl.verify = Boolean.TRUE.equals(m.get("JRYZ"));
            cl.icon = store.putFile(Base64.getDecoder().decode((String) m.get("ICON")), "png");
            cl.captain = store.findUser((String) m.get("captain"));
            cl.members.put(cl.captain, Store.now());
            for (Object mobile : (List<Object>) m.get("members")) cl.members.put(store.findUser((String) mobile), Store.now());
            clubs.put(cl.id, cl);
        }
        for (Object o : (List<Object>) s.get("Games")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Game g = new Game();
            g.id = ++nextGame;
            g.name = (String) m.get("BSMC");
            g.type = seedInt(m, "BSLX");
            g.item = seedInt(m, "BSXM");
            g.start = now.plusDays(seedInt(m, "StartIn")).toString();
            g.end = now.plusDays(seedInt(m, "EndIn")).toString();
            g.reward = (String) m.get("JSSM");
            g.intro = (String) m.get("BSJJ");
            g.official = Boolean.TRUE.equals(m.get("GFBZ"));
            g.creator = store.findUser((String) m.get("creator"));
            for (Object mobile : (List<Object>) m.get("players")) g.players.add(store.findUser((String) mobile));
            games.put(g.id, g);
        }
    }

    private static int seedInt(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).intValue();
    }
}
