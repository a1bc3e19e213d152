/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * The me/ and doctor/ screens: messages 2143, 2146; reminders 2131, 2132; follows and contacts 3131-3137;
 * points 3161, 3162, 3163, 3165, 3171; shop 3603; health gallery 2061; device bindings 2161-2163 (for the S5
 * scale, iSBLX 77, 2162 and 2163 open and close its measuring window; its readings come through the vendor cloud);
 * doctor Q&A 2021, 2022, 2024, 2025, 2026; external consultation 4030; and the update check
 * (GET update?channel=&package=, answered by update()).
 * Callers: me/ConversationActivity, conver/FirstFragment, me/message/ChatActivity, MessageActivity,
 * me/relation/RelationActivity, FriendInfoActivity, FindFriendActivity, ContactsFriendActivity,
 * modules/game/GameInviteActivity, RGameInviteActivity, me/point/PointsDetailActivity, PointsRuleActivity,
 * me/alarm/AlarmSettingActivity, AlarmAddActivity, me/healthdata/gallery/HealthGalleryActivity,
 * device/lsi5s/Bind_i5s_Activity, device/lss5/s5MeasureActivity, me/mydevice/DeviceMyActivity,
 * doctor/HQAActivity, HQASActivity, HQASMyFragment, HQASExpertFragment, HQASQuizActivity, MyQuizActivity,
 * DocFragment, modules/fhp_mg/FHPActivity, web/YouZhanWebViewActivity, base/update/SFUpdateManager.
 * Invite points, rules, Q&A channels, experts and staff answers and the release entry come from
 * seed.json key "Social".
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Service;
import standin.server.Store.User;

final class SocialMethods extends StandInServer.Area {
    /** Sender id of server notices; ids starting with "sa" open the notice list in the app. */
    private static final String SYSTEM_UID = "sa1";
    private static final int TZLX_NOTICE = 1, TZLX_CHAT = 2;
    private static final String[] WTZT_TEXT = {"", "已回复", "未回复", "追问", "已关闭"};

    /** A follow edge: the follower's remark name for the followed user and when it was made. */
    private static final class Follow {
        String remark;
        final String time = Store.now();
    }

    private static final class Message {
        final int id;
        final User from, to;   // from null = server notice
        final int type;
        final String tzcs, text, time = Store.now();

        Message(int id, User from, User to, int type, String tzcs, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.tzcs = tzcs;
            this.text = text;
        }
    }

    private static final class Question {
        int id, channel, state = 2;
        boolean consult;             // asked as a doctor consultation (iVer=2), not in the public list
        long key;                    // last-activity order, the 2021 v2 cursor
        User owner;
        String did = "", text, time, last;
        final List<Object[]> replies = new ArrayList<Object[]>();   // {text, time, by the user, DID}
    }

    private final Map<String, Object> seed;
    private final Map<User, Map<User, Follow>> follows = new HashMap<User, Map<User, Follow>>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<User, List<Map<String, Object>>> reminders = new HashMap<User, List<Map<String, Object>>>();
    private final Map<String, User> devices = new HashMap<String, User>();          // "SBLX:SBBH" -> bound user
    private final Map<User, List<Map<String, Object>>> gallery = new HashMap<User, List<Map<String, Object>>>();
    private final Map<User, String[]> invites = new HashMap<User, String[]>();      // {day, rewards that day}
    private final List<Question> questions = new ArrayList<Question>();
    private final List<Map<String, Object>> releases = new ArrayList<Map<String, Object>>();
    private int nextMessage, nextReminder, nextQuestion;
    private long nextActivity;

    @SuppressWarnings("unchecked")
    SocialMethods(StandInServer server) {
        super(server);
        Object s = store.seed.get("Social");
        seed = s instanceof Map ? (Map<String, Object>) s : new LinkedHashMap<String, Object>();
        for (Map<String, Object> r : maps(seed.get("Update"))) {
            addRelease(r, Base64.getDecoder().decode(String.valueOf(r.get("apk"))));
        }
        server.add(this, false, 2143, 2146, 2131, 2132, 3131, 3132, 3133, 3134, 3135, 3136, 3137, 3171,
                3161, 3162, 3163, 3165, 3603, 2061, 2161, 2162, 2163, 2021, 2022, 2024, 2025, 2026, 4030);
    }

    @Override
    void call(int method, Call c) throws Exception {
        User u = c.user;
        switch (method) {
            case 2143: {   // chat message to a person; sTZNR URL-encoded
                User to = person(c);
                if (to == null) return;
                if (c.decoded("sTZNR").trim().isEmpty()) {
                    c.fail(Call.REFUSED, "消息内容不能为空");
                    return;
                }
                post(u, to, TZLX_CHAT, "", c.decoded("sTZNR"));
                break;
            }
            case 2146:
                conversations(c, u);
                break;
            case 2131:
                c.rows(reminders(u));
                break;
            case 2132:
                saveReminder(c, u);
                break;
            case 3131:
                relations(c, u);
                break;
            case 3132: {   // search by nickname / name, or exactly by mobile or customer number
                String q = c.get("sQuery").trim();
                List<Object> rows = new ArrayList<Object>();
                for (User p : store.users) {
                    if (p == u || q.isEmpty()) continue;
                    if (p.nickname.contains(q) || p.name.contains(q) || q.equals(p.mobile) || q.equalsIgnoreCase(p.customerId)) {
                        rows.add(card(u, p, edge(u, p)));
                    }
                }
                c.page(rows);
                break;
            }
            case 3133: {   // follow, or change the remark (sKHBZ, URL-encoded) of a follow
                User to = person(c);
                if (to == null) return;
                follow(u, to, c.decoded("sKHBZ"));
                break;
            }
            case 3134: {
                User to = person(c);
                if (to == null) return;
                followsOf(u).remove(to);
                break;
            }
            case 3135: {
                User p = person(c);
                if (p == null) return;
                Follow f = edge(u, p);
                c.reply.putAll(card(u, p, f));
                c.put("GZBZ", relation(u, p));
                break;
            }
            case 3136:
            case 3137:
                contacts(method, c, u);
                break;
            case 3171: {   // reward for a share invitation, a daily number of times
                if (!c.get("sYQLX").equals("QQ")) {
                    c.fail(Call.REFUSED, "不支持的邀请方式: " + c.get("sYQLX"));
                    return;
                }
                String today = Store.now().substring(0, 10);
                String[] day = invites.get(u);
                if (day == null || !day[0].equals(today)) day = new String[]{today, "0"};
                int done = Integer.parseInt(day[1]);
                if (done >= points("InviteDailyLimit")) {
                    c.fail(Call.REFUSED, "今天的邀请奖励已领完，明天再来吧");
                    return;
                }
                day[1] = String.valueOf(done + 1);
                invites.put(u, day);
                store.addPoints(u, points("Invite"), "邀请好友");
                c.value(points("Invite"));
                break;
            }
            case 3161: {   // history newest first with the balance after each entry
                List<Object> rows = new ArrayList<Object>();
                int balance = u.points;
                for (Map<String, Object> e : u.pointLog) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("JFLX_Text", e.get("JFSM"));
                    row.put("JFSJ", e.get("CLSJ"));
                    row.put("JFSL", e.get("JFSL"));
                    row.put("LJJF", balance);
                    balance -= ((Number) e.get("JFSL")).intValue();
                    rows.add(row);
                }
                c.page(rows);
                break;
            }
            case 3162:
                c.value(u.points);
                c.put("GIVE", mayGive());
                break;
            case 3163: {
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> r : maps(pointsSeed().get("Rules"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("JFMC", r.get("JFMC"));
                    row.put("GZSM", String.valueOf(r.get("GZSM")).replace("{invite}", String.valueOf(points("Invite")))
                            .replace("{limit}", String.valueOf(points("InviteDailyLimit"))));
                    rows.add(row);
                }
                c.rows(rows);
                break;
            }
            case 3165: {   // give points to a person
                User to = person(c);
                if (to == null) return;
                int n = c.getInt("iJFSL", 0);
                if (!mayGive()) {
                    c.fail(Call.REFUSED, "本机构未开放积分赠送");
                } else if (n < 1 || n > 99999) {
                    c.fail(Call.REFUSED, "赠送积分应在1到99999之间");
                } else if (n > u.points) {
                    c.fail(Call.REFUSED, "积分不足，当前积分" + u.points);
                } else {
                    store.addPoints(u, -n, "赠送积分给" + name(u, to));
                    store.addPoints(to, n, "获赠积分(" + name(to, u) + ")");
                    post(null, to, TZLX_NOTICE, "act=JFMX", name(to, u) + "赠送给您" + n + "积分");
                }
                break;
            }
            case 3603:     // the shop page closes; nothing is kept
                break;
            case 2061:     // health photos, newest first
                c.page(listOf(gallery, u));
                break;
            case 2161: {   // which of the asked slots are bound, and whether to me
                List<Object> rows = new ArrayList<Object>();
                for (String sbbh : c.list("asSBBH")) {
                    User owner = devices.get(c.getInt("iSBLX", 0) + ":" + sbbh.trim());
                    if (owner == null) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("SBBH", sbbh.trim());
                    row.put("SELF", owner == u);
                    rows.add(row);
                }
                c.rows(rows);
                break;
            }
            case 2162:
            case 2163: {
                String sbbh = c.get("sSBBH").trim();
                if (!c.has("sSBBH") || sbbh.isEmpty()) {
                    c.fail(Call.REFUSED, "缺少设备编号");
                    return;
                }
                String key = c.getInt("iSBLX", 0) + ":" + sbbh;
                User owner = devices.get(key);
                if (owner != null && owner != u) {
                    c.fail(Call.REFUSED, "该设备已被其他用户绑定");
                } else if (method == 2162) {
                    devices.put(key, u);
                } else {
                    devices.remove(key);
                }
                break;
            }
            case 2021:
                if (c.getInt("iVer", 1) == 2) myQuestions(c, u);
                else publicQuestions(c, u);
                break;
            case 2022:
                ask(c, u);
                break;
            case 2024:
                experts(c);
                break;
            case 2025:
                thread(c, u);
                break;
            case 2026: {
                Question q = ownQuestion(c, u);
                if (q == null) return;
                if (c.get("sHFNR").trim().isEmpty()) {
                    c.fail(Call.REFUSED, "回复内容不能为空");
                    return;
                }
                q.replies.add(new Object[]{c.get("sHFNR"), Store.now(), Boolean.TRUE, ""});
                if (q.state == 1) q.state = 3;
                touch(q);
                staffAnswer(q, c.get("sHFNR"));
                break;
            }
            case 4030:     // sign-on page of the outside consultation, served under web/
                if (!c.get("path").equals("login")) {
                    c.fail(Call.REFUSED, "不支持的path: " + c.get("path"));
                    return;
                }
                c.value(c.root + "web/consult/" + (c.get("entrance_type").isEmpty() ? "home" : c.get("entrance_type"))
                        + ".html?uid=" + u.uid);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- outside the JSON methods

    /** A release the update check offers, ahead of earlier ones; its package becomes a stored file. */
    void addRelease(Map<String, Object> r, byte[] apk) {
        Map<String, Object> release = new LinkedHashMap<String, Object>(r);
        release.put("url", "media?id=" + store.putFile(apk, "apk"));
        releases.add(0, release);
    }

    /**
     * GET update?channel=&package=: the release entry of that channel and package as
     * {versionCode, versionName, updateInfo, url} (url relative to the server root, a stored file), or
     * null when there is none.
     */
    byte[] update(Call c) {
        for (Map<String, Object> r : releases) {
            if (!String.valueOf(r.get("channel")).equals(c.decoded("channel"))
                    || !String.valueOf(r.get("package")).equals(c.decoded("package"))) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("versionCode", ((Number) r.get("versionCode")).intValue());
            m.put("versionName", r.get("versionName"));
            m.put("updateInfo", r.get("updateInfo"));
            m.put("url", r.get("url"));
            return Json.write(m).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Called after a POST media upload was stored: an upload marked as a health photo (sType=HealthPIC,
     * with sDJMC the name given on the upload screen and dtDJSJ the time it was taken) joins the user's
     * gallery (2061). DJSJ is always a full time (the upload time when dtDJSJ is missing or not a time):
     * the gallery shows its first 10 characters.
     */
    void mediaStored(Call c, String id) {
        if (c.user == null || !c.get("sType").equals("HealthPIC")) return;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MID", id);
        row.put("SCSJ", Store.now());
        row.put("DJMC", c.decoded("sDJMC"));
        String day = Call.dateTime(c.decoded("dtDJSJ"));
        row.put("DJSJ", day != null ? day : row.get("SCSJ"));
        listOf(gallery, c.user).add(0, row);
    }

    /** A reading of the S5 scale's seat sbbh: a weight record of the user whose measuring window is open; false if none. */
    boolean scaleReading(String sbbh, double kg) {
        User u = devices.get(77 + ":" + sbbh);
        if (u == null) return false;
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("SJLX", 6);
        r.put("XM", 1);
        r.put("SBLX", 77);
        r.put("CLSJ", Store.now());
        if (u.height != null) r.put("HEI", u.height);
        r.put("WEI", kg);
        u.records.add(RecordMethods.bmi(r));
        return true;
    }

    // ---------------------------------------------------------------- messages

    /** Queues a message for 2146: from null = a server notice (type 1, TZCS e.g. "act=BSXQ&bsid=3"). */
    void post(User from, User to, int type, String tzcs, String text) {
        messages.add(new Message(++nextMessage, from, to, type, tzcs, text));
    }

    /** Messages after iMAXID to or from the user, one conversation per other party (notices under SYSTEM_UID). */
    private void conversations(Call c, User u) {
        int after = c.getInt("iMAXID", 0);
        Map<String, Map<String, Object>> byParty = new LinkedHashMap<String, Map<String, Object>>();
        Map<String, List<Object>> lists = new HashMap<String, List<Object>>();
        int max = after;
        for (Message m : messages) {
            if (m.id <= after || (m.to != u && m.from != u)) continue;
            User other = m.to == u ? m.from : m.to;
            String uid = other == null ? SYSTEM_UID : other.uid;
            Map<String, Object> conv = byParty.get(uid);
            if (conv == null) {
                conv = new LinkedHashMap<String, Object>();
                conv.put("UID", uid);
                conv.put("HYNC", other == null ? "系统消息" : name(u, other));
                conv.put("HYXB", String.valueOf(other == null ? 0 : other.sex));
                conv.put("PHOTO", other == null ? "" : other.photo);
                lists.put(uid, new ArrayList<Object>());
                conv.put("MSGLIST", lists.get(uid));
                byParty.put(uid, conv);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("MSGID", String.valueOf(m.id));
            row.put("JSBZ", String.valueOf(m.to == u));   // true = received, false = sent by me
            row.put("TZLX", String.valueOf(m.type));
            row.put("TZCS", m.tzcs);
            row.put("TZNR", m.text);
            row.put("TZSJ", m.time);
            lists.get(uid).add(row);
            max = Math.max(max, m.id);
        }
        c.rows(new ArrayList<Object>(byParty.values()));
        c.put("MAXID", max);
    }

    // ---------------------------------------------------------------- reminders

    private List<Object> reminders(User u) {
        return new ArrayList<Object>(listOf(reminders, u));
    }

    private void saveReminder(Call c, User u) {
        Map<String, Object> row = null;
        if (c.has("iTXID")) {
            for (Map<String, Object> r : listOf(reminders, u)) {
                if (r.get("TXID").equals(c.getInt("iTXID", 0))) row = r;
            }
            if (row == null) {
                c.fail(Call.NO_DATA, "提醒不存在");
                return;
            }
        }
        int txbz = c.getInt("iTXBZ", 1);
        if (txbz != 1 && txbz != 3) {
            c.fail(Call.REFUSED, "不支持的提醒标志: iTXBZ=" + txbz);
            return;
        }
        if (txbz == 3) {
            if (row == null) {
                c.fail(Call.REFUSED, "缺少要删除的提醒");
                return;
            }
            row.put("TXBZ", 3);
            row.put("GXSJ", Store.now());
            return;
        }
        String time = Call.dateTime(c.get("dtTXSJ"));
        String cycle = c.get("sTXZQ").trim();
        if (time == null) {
            c.fail(Call.REFUSED, "提醒时间格式不正确");
            return;
        }
        if (!cycle.matches("O|D|W[01]{7}|M[01]{31}")) {
            c.fail(Call.REFUSED, "提醒周期不正确: " + cycle);
            return;
        }
        if (row == null) {
            row = new LinkedHashMap<String, Object>();
            row.put("TXID", ++nextReminder);
            listOf(reminders, u).add(row);
        }
        row.put("TXLX", c.getInt("iTXLX", 0));
        row.put("TXNR", c.get("sTXNR"));
        row.put("TXZQ", cycle);
        row.put("TXSJ", time);
        row.put("GXSJ", Store.now());
        row.put("TXBZ", txbz);
        c.value(row.get("TXID"));
    }

    // ---------------------------------------------------------------- follows and contacts

    private Map<User, Follow> followsOf(User u) {
        Map<User, Follow> m = follows.get(u);
        if (m == null) {
            m = new LinkedHashMap<User, Follow>();
            follows.put(u, m);
        }
        return m;
    }

    private Follow edge(User from, User to) {
        return followsOf(from).get(to);
    }

    /** 1 mutual, 2 u follows p, 3 p follows u, 0 none. */
    private int relation(User u, User p) {
        boolean out = edge(u, p) != null, in = edge(p, u) != null;
        return out && in ? 1 : out ? 2 : in ? 3 : 0;
    }

    private void follow(User u, User to, String remark) {
        Follow f = edge(u, to);
        if (f == null) {
            f = new Follow();
            followsOf(u).put(to, f);
            post(null, to, TZLX_NOTICE, "act=HYGZ&UID=" + u.uid, name(to, u) + "关注了您");
        }
        f.remark = remark;
    }

    /** The sUID person; fails the call when unknown or the caller's own id. */
    private User person(Call c) {
        for (User p : store.users) {
            if (p.uid.equals(c.get("sUID").trim())) {
                if (p != c.user) return p;
                c.fail(Call.REFUSED, "不能对自己进行此操作");
                return null;
            }
        }
        c.fail(Call.NO_DATA, "用户不存在");
        return null;
    }

    /** Name of p as u sees it: u's remark, else nickname, else name. */
    private String name(User u, User p) {
        Follow f = edge(u, p);
        if (f != null && f.remark != null && !f.remark.isEmpty()) return f.remark;
        return p.nickname.isEmpty() ? p.name : p.nickname;
    }

    private static Map<String, Object> card(User u, User p, Follow f) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("UID", p.uid);
        m.put("PHOTO", p.photo);
        m.put("KHXB", p.sex);
        m.put("KHNC", p.nickname.isEmpty() ? p.name : p.nickname);
        m.put("KHBZ", f == null || f.remark == null ? "" : f.remark);
        m.put("TJSJ", f == null ? "" : f.time);
        m.put("QY1", p.area1);
        m.put("QY2", p.area2);
        return m;
    }

    /**
     * iType 1 friends (mutual), 2 only followed by me, 3 only following me; bOrgFlag=true lists every
     * member of the organisation instead (competition invites). sQuery narrows by remark, nickname,
     * name, mobile or customer number.
     */
    private void relations(Call c, User u) {
        int type = c.getInt("iType", 1);
        if (type < 1 || type > 3) {
            c.fail(Call.REFUSED, "不支持的关系类型: iType=" + type);
            return;
        }
        String q = c.get("sQuery").trim();
        List<Object> rows = new ArrayList<Object>();
        for (User p : store.users) {
            if (p == u) continue;
            int r = relation(u, p);
            if (!c.isTrue("bOrgFlag") && r != type) continue;
            Follow f = edge(u, p) != null ? edge(u, p) : r == 3 ? edge(p, u) : null;
            Map<String, Object> row = card(u, p, edge(u, p));
            row.put("TJSJ", f == null ? "" : f.time);
            if (!q.isEmpty() && !(String.valueOf(row.get("KHBZ")).contains(q) || p.nickname.contains(q)
                    || p.name.contains(q) || q.equals(p.mobile) || q.equalsIgnoreCase(p.customerId))) continue;
            rows.add(row);
        }
        c.page(rows);
    }

    /**
     * 3136: aData is the base64 of 16-byte MD5 digests of the contacts' phone numbers (as
     * SFStringUtil.formatPhone leaves them); Value = base64 of those that are registered mobiles.
     * 3137: follows the users of the sent digests, remark = the contact name at the same place.
     */
    private void contacts(int method, Call c, User u) throws Exception {
        if (method == 3136 && !c.get("sCode").equals("base64")) {
            c.fail(Call.REFUSED, "不支持的编码: " + c.get("sCode"));
            return;
        }
        byte[] data = null;
        try {
            data = Base64.getMimeDecoder().decode(c.decoded("aData"));
        } catch (IllegalArgumentException e) {
            // not base64: refused below
        }
        if (data == null || data.length == 0 || data.length % 16 != 0) {
            c.fail(Call.REFUSED, "号码数据不正确");
            return;
        }
        Map<String, User> byCode = new HashMap<String, User>();
        for (User p : store.users) {
            if (p != u && !p.mobile.isEmpty()) {
                byCode.put(Arrays.toString(MessageDigest.getInstance("MD5").digest(p.mobile.getBytes(StandardCharsets.UTF_8))), p);
            }
        }
        List<String> names = c.list("asKHBZ");
        ByteArrayOutputStream matched = new ByteArrayOutputStream();
        for (int k = 0; k < data.length / 16; k++) {
            byte[] code = Arrays.copyOfRange(data, k * 16, k * 16 + 16);
            User p = byCode.get(Arrays.toString(code));
            if (p == null) continue;
            if (method == 3136) matched.write(code);
            else follow(u, p, k < names.size() ? names.get(k) : "");
        }
        if (method == 3136) c.value(Base64.getEncoder().encodeToString(matched.toByteArray()));
    }

    // ---------------------------------------------------------------- points

    @SuppressWarnings("unchecked")
    private Map<String, Object> pointsSeed() {
        return (Map<String, Object>) seed.get("Points");
    }

    private int points(String key) {
        return ((Number) pointsSeed().get(key)).intValue();
    }

    /** The organisation's switch 分发积分 (Control Key 11) lets members give points. */
    @SuppressWarnings("unchecked")
    private boolean mayGive() {
        for (Map<String, Object> m : maps(store.org.get("Control"))) {
            if (((Number) m.get("Key")).intValue() == 11) return "1".equals(String.valueOf(m.get("分发积分")));
        }
        return false;
    }

    // ---------------------------------------------------------------- doctor Q&A

    @SuppressWarnings("unchecked")
    private Map<String, Object> qa() {
        return (Map<String, Object>) seed.get("QA");
    }

    private Map<String, Object> channel(int pdid) {
        for (Map<String, Object> ch : maps(qa().get("Channels"))) {
            if (((Number) ch.get("PDID")).intValue() == pdid) return ch;
        }
        return null;
    }

    private Map<String, Object> expert(String did) {
        for (Map<String, Object> ch : maps(qa().get("Channels"))) {
            for (Map<String, Object> e : maps(ch.get("Experts"))) {
                if (String.valueOf(e.get("DID")).equals(did)) return e;
            }
        }
        return null;
    }

    private void touch(Question q) {
        q.last = Store.now();
        q.key = ++nextActivity;
    }

    /** A question left without activity for CloseDays days is closed (4). */
    private void closeIfStale(Question q) {
        int days = ((Number) qa().get("CloseDays")).intValue();
        String limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
        if (q.state != 4 && q.last.compareTo(limit) < 0) q.state = 4;
    }

    /**
     * Staff side: the first seed answer of the question's channel whose keyword the text holds is the
     * reply of the chosen doctor (else the channel's first expert); the question is then answered (1)
     * and the asker gets a notice. Without a matching answer the question waits for staff.
     */
    private void staffAnswer(Question q, String text) {
        for (Map<String, Object> a : maps(qa().get("Answers"))) {
            int pdid = ((Number) a.get("PDID")).intValue();
            if (pdid != 0 && pdid != q.channel) continue;
            for (Object k : (List<?>) a.get("Keywords")) {
                if (!text.contains(String.valueOf(k))) continue;
                if (q.did.isEmpty()) q.did = String.valueOf(maps(channel(q.channel).get("Experts")).get(0).get("DID"));
                q.replies.add(new Object[]{a.get("Text"), Store.now(), Boolean.FALSE, q.did});
                q.state = 1;
                touch(q);
                post(null, q.owner, TZLX_NOTICE, "act=q_a", String.valueOf(expert(q.did).get("YHXM")) + "回复了您的问题");
                return;
            }
        }
    }

    private void ask(Call c, User u) {
        boolean v2 = c.getInt("iVer", 1) == 2;
        int pdid = v2 ? c.getInt("iPDID", 0) : 1;
        String text = c.get("sTWNR").trim();
        if (channel(pdid) == null) {
            c.fail(Call.REFUSED, "请选择咨询类型");
            return;
        }
        int weighted = 0;   // as the ask screen counts: a Chinese character is two
        for (char ch : text.toCharArray()) weighted += ch >= '\u4e00' && ch <= '\u9fa5' ? 2 : 1;
        if (text.isEmpty() || (v2 && weighted < 10)) {
            c.fail(Call.REFUSED, v2 ? "问题描述不能少于10个字" : "问题不能为空");
            return;
        }
        String did = c.has("sDID") ? c.get("sDID").trim() : "";
        if (!did.isEmpty() && expert(did) == null) {
            c.fail(Call.REFUSED, "所选医生不存在");
            return;
        }
        if (v2) {   // the doctor consultation is the paid doctor service (3714 iFWXM=11)
            Service s = store.service(u, "FWXM11");
            if (!s.unlimited && s.granted - s.used <= 0) {
                c.fail(Call.SERVICE_NONE, "尚未开通医生服务，无法向医生咨询");
                return;
            }
        }
        Question q = new Question();
        q.id = ++nextQuestion;
        q.owner = u;
        q.channel = pdid;
        q.consult = v2;
        q.did = did;
        q.text = c.get("sTWNR");
        q.time = Store.now();
        touch(q);
        questions.add(q);
        staffAnswer(q, q.text);
    }

    /** iVer=2: the user's consultations, latest activity first, paged by the iDataKey cursor; iWTZT 1 answered, 2 waiting. */
    private void myQuestions(Call c, User u) {
        int filter = c.getInt("iWTZT", 0);
        if (filter < 0 || filter > 2) {
            c.fail(Call.REFUSED, "不支持的筛选: iWTZT=" + filter);
            return;
        }
        long before = c.getInt("iDataKey", 0) > 0 ? c.getInt("iDataKey", 0) : Long.MAX_VALUE;
        int size = c.getInt("maximumRows", 10);
        List<Question> mine = new ArrayList<Question>();
        for (Question q : questions) {
            if (q.owner != u || !q.consult) continue;
            closeIfStale(q);
            if (q.key >= before) continue;
            if (filter == 1 && q.state != 1 && q.state != 4) continue;
            if (filter == 2 && q.state != 2 && q.state != 3) continue;
            int k = 0;
            while (k < mine.size() && mine.get(k).key > q.key) k++;
            mine.add(k, q);
        }
        List<Object> rows = new ArrayList<Object>();
        long min = 0, max = 0;
        for (Question q : mine.subList(0, Math.min(size, mine.size()))) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("WTID", q.id);
            row.put("WTZT", q.state);
            row.put("WTZT_Text", WTZT_TEXT[q.state]);
            row.put("TWNR", q.text);
            row.put("ZTSJ", q.last);
            row.put("PDID", q.channel);
            rows.add(row);
            max = Math.max(max, q.key);
            min = min == 0 ? q.key : Math.min(min, q.key);
        }
        c.rows(rows);
        c.put("Min_DataKey", min);
        c.put("Max_DataKey", max);
    }

    /**
     * Old shape: the public questions of everyone and the user's own (bOnlyMy: only the user's), newest
     * first, each with its first staff answer; iAnswered 1 answered, 2 not yet.
     */
    private void publicQuestions(Call c, User u) {
        int answered = c.getInt("iAnswered", 0);
        if (answered < 0 || answered > 2) {
            c.fail(Call.REFUSED, "不支持的筛选: iAnswered=" + answered);
            return;
        }
        List<Object> rows = new ArrayList<Object>();
        for (int k = questions.size() - 1; k >= 0; k--) {
            Question q = questions.get(k);
            if (q.owner != u && (c.isTrue("bOnlyMy") || q.consult)) continue;
            Object[] answer = null;
            for (Object[] r : q.replies) {
                if (!(Boolean) r[2]) {
                    answer = r;
                    break;
                }
            }
            if ((answered == 1 && answer == null) || (answered == 2 && answer != null)) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("KHXM", q.owner.nickname.isEmpty() ? q.owner.name : q.owner.nickname);
            row.put("TWNR", q.text);
            row.put("TWSJ", q.time);
            row.put("KHBH", Call.toInt(q.owner.uid, 0));
            row.put("TWFID", q.owner.photo);
            Map<String, Object> doctor = answer == null ? null : expert(String.valueOf(answer[3]));
            row.put("HDXM", doctor == null ? "" : doctor.get("YHXM"));
            row.put("HDNR", answer == null ? "" : answer[0]);
            row.put("HDSJ", answer == null ? "" : answer[1]);
            row.put("HDBH", doctor == null ? 0 : Call.toInt(String.valueOf(doctor.get("DID")), 0));
            row.put("HDLB", q.channel);
            row.put("HDFID", doctor == null ? "" : doctor.get("PHOTO"));
            rows.add(row);
        }
        c.page(rows);
    }

    /** Channels with their experts; HFSL = replies each expert has written. */
    private void experts(Call c) {
        List<Object> channels = new ArrayList<Object>();
        for (Map<String, Object> ch : maps(qa().get("Channels"))) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> e : maps(ch.get("Experts"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(e);
                int n = 0;
                for (Question q : questions) {
                    for (Object[] r : q.replies) {
                        if (!(Boolean) r[2] && e.get("DID").equals(r[3])) n++;
                    }
                }
                row.put("HFSL", n);
                list.add(row);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("PDID", ((Number) ch.get("PDID")).intValue());
            for (String k : new String[]{"PDMC", "PDGG", "DWMC", "ICON"}) row.put(k, ch.get(k));
            row.put("YHList", list);
            channels.add(row);
        }
        c.rows(channels);
        c.put("TWJE", ((Number) qa().get("TWJE")).intValue());
    }

    private Question ownQuestion(Call c, User u) {
        for (Question q : questions) {
            if (q.id != c.getInt("iWTID", 0)) continue;
            if (q.owner != u) break;
            closeIfStale(q);
            if (q.state == 4 && c.getInt("method", 0) == 2026) {
                c.fail(Call.REFUSED, "该问题已关闭，不能继续回复");
                return null;
            }
            return q;
        }
        c.fail(Call.NO_DATA, "问题不存在");
        return null;
    }

    /** The question header and its replies in order, 20 after the iDataKey-th at a time. */
    private void thread(Call c, User u) {
        Question q = ownQuestion(c, u);
        if (q == null) return;
        Map<String, Object> doctor = q.did.isEmpty() ? null : expert(q.did);
        c.put("TWNR", q.text);
        c.put("TWSJ", q.time);
        c.put("KHNC", u.nickname.isEmpty() ? u.name : u.nickname);
        c.put("UID", u.uid);
        c.put("UPHOTO", u.photo);
        c.put("WTZT", q.state);
        c.put("YHXM", doctor == null ? "" : doctor.get("YHXM"));
        c.put("DID", q.did);
        c.put("DPHOTO", doctor == null ? "" : doctor.get("PHOTO"));
        int from = Math.max(0, c.getInt("iDataKey", 0));
        int to = Math.min(q.replies.size(), from + 20);
        List<Object> rows = new ArrayList<Object>();
        for (Object[] r : q.replies.subList(Math.min(from, to), to)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("HFNR", r[0]);
            row.put("HFSJ", r[1]);
            row.put("KHZW", r[2]);
            rows.add(row);
        }
        c.rows(rows);
        c.put("HasNext", to < q.replies.size());
        c.put("DataKey", (long) to);
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (list instanceof List) {
            for (Object o : (List<Object>) list) out.add((Map<String, Object>) o);
        }
        return out;
    }

    private static <K> List<Map<String, Object>> listOf(Map<K, List<Map<String, Object>>> m, K key) {
        List<Map<String, Object>> l = m.get(key);
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            m.put(key, l);
        }
        return l;
    }
}
