/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Profile and settings: 3021, 3022, 2054, 2055, 2121, 2122, 2151
 * (callers: me/PersonalInfoActivity, sys/Regguide3Activity, sys/SetHealthGoalsActivity, conver/FirstFragment,
 * modules/AssessmentDataActivity, modules/weight_mg/PerfectWeightInfoActivity, me/healthdata/SelfInfoActivity,
 * sys/FeedBackActivity, base/LocalService).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.User;

final class ProfileMethods extends StandInServer.Area {
    private static final String[] EXT_CODES = {"KHXX", "TSXX", "KHMZ", "KHZY", "HYZK", "WHCD"};

    ProfileMethods(StandInServer server) {
        super(server);
        server.add(this, false, 3021, 3022, 2054, 2055, 2121, 2122);
        server.add(this, true, 2151);   // LocalService sends its log without a guid
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        switch (method) {
            case 3021:
                c.put("name", u.name);
                c.put("nickname", u.nickname);
                c.put("area1", u.area1);
                c.put("area2", u.area2);
                if (u.sex != 0) c.put("sex", u.sex == 1 ? "男" : "女");
                if (!u.birthdate.isEmpty()) c.put("birthdate", u.birthdate);
                if (u.height != null) c.put("height", u.height);
                if (u.weight != null) c.put("weight", u.weight);
                c.put("photo", u.photo);
                c.put("contact", u.contact);
                break;
            case 3022: {   // partial update: only the keys sent change; name and nickname URL-encoded
                String[] texts = {"name", "nickname", "area1", "area2", "contact"};
                for (String k : texts) {
                    if (!c.has(k)) continue;
                    String v = k.equals("name") || k.equals("nickname") ? c.decoded(k) : c.get(k);
                    if (k.equals("name")) u.name = v;
                    else if (k.equals("nickname")) u.nickname = v;
                    else if (k.equals("area1")) u.area1 = v;
                    else if (k.equals("area2")) u.area2 = v;
                    else u.contact = v;
                }
                if (c.has("sex")) u.sex = AccountMethods.sex(c.get("sex"));
                if (c.has("birthdate") && !c.get("birthdate").trim().isEmpty()) {
                    String d = Call.date(c.get("birthdate"));
                    if (d == null) {
                        c.fail(Call.REFUSED, "出生日期格式不正确");
                        return;
                    }
                    u.birthdate = d;
                }
                if (c.getDouble("height") != null) u.height = c.getDouble("height");
                if (c.getDouble("weight") != null) u.weight = c.getDouble("weight");
                break;
            }
            case 2054:
                if (u.sex != 0) c.put("KHXB", u.sex);
                if (!u.birthdate.isEmpty()) c.put("CSRQ", u.birthdate);
                for (String k : EXT_CODES) {
                    if (u.ext.containsKey(k)) c.put(k, u.ext.get(k));
                }
                break;
            case 2055: {
                if (c.has("iKHXB")) u.sex = AccountMethods.sex(c.get("iKHXB"));
                String d = Call.date(c.get("dtCSRQ"));
                if (d != null) u.birthdate = d;
                for (String k : EXT_CODES) {
                    if (c.has("i" + k)) u.ext.put(k, c.getInt("i" + k, 0));
                }
                break;
            }
            case 2121: {
                List<String> types = c.list("aiSJLX");
                List<Object> rows = new ArrayList<Object>();
                // daily steps and exercise minutes have the app's defaults until the user sets them
                Map<String, Double> goals = new LinkedHashMap<String, Double>();
                goals.put("9:1", 10000.0);
                goals.put("9:2", 30.0);
                goals.putAll(u.goals);
                for (Map.Entry<String, Double> e : goals.entrySet()) {
                    String[] key = e.getKey().split(":");
                    if (!types.isEmpty() && !types.contains(key[0])) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("SJLX", Integer.valueOf(key[0]));
                    row.put("SJXM", Integer.valueOf(key[1]));
                    row.put("MBZ", e.getValue());
                    rows.add(row);
                }
                c.rows(rows);
                break;
            }
            case 2122: {   // three lists paired by position
                List<String> types = c.list("aiSJLX"), items = c.list("aiSJXM"), values = c.list("adblMBZ");
                if (types.size() != items.size() || types.size() != values.size()) {
                    c.fail(Call.REFUSED, "目标参数个数不一致");
                    return;
                }
                Map<String, Double> goals = new LinkedHashMap<String, Double>();
                for (int k = 0; k < types.size(); k++) {
                    try {
                        goals.put(Call.toInt(types.get(k), 0) + ":" + Call.toInt(items.get(k), 0), Double.valueOf(values.get(k).trim()));
                    } catch (NumberFormatException e) {
                        c.fail(Call.REFUSED, "目标值不是数字: " + values.get(k));
                        return;
                    }
                }
                u.goals.putAll(goals);
                break;
            }
            case 2151: {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("UID", u == null ? null : u.uid);
                row.put("LYFL", c.getInt("iLYFL", 0));
                row.put("LYNR", c.get("sLYNR"));
                row.put("LYSJ", Store.now());
                store.feedback.add(row);
                break;
            }
            default:
                break;
        }
    }
}
