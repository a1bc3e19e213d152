/*
 * Stand-in for the device vendor's open cloud (open.calrovia.com in the app, which can't be had), written from its
 * two callers: device/lsi5s/GetInfo_i5s_Activity, Bind_i5s_Activity and device/lss5/Bind_s5_Activity, and from the
 * S5 Wi-Fi scale, which sends it its readings. Served by StandInServer under /calrovia/ (the app's
 * base.Constant.LS_OpenAPI). Its state (the apps with an account, the devices made) comes from seed.json "Calrovia";
 * bindings are kept in memory.
 *
 *   POST deviceopenapi_service/device/api/getDeviceinfo?appid=&timestamp=&nonce=&checksum=
 *        body {"keytype": "sn" | "sn2", "value": <the device's number>}  -> data {deviceId, model}
 *   POST deviceopenapi_service/device/api/bindDevice?appid=&timestamp=&nonce=&checksum=
 *        body {"deviceId", "mobile", "userNo"}  -> binds that user seat of the device to the mobile
 *   GET or POST scale/measurement?deviceId=&userNo=&weight=   (the scale itself: no appid or checksum; userNo
 *        defaults to 0, weight in kg) -> handed to the app's server, which stores it as a weight record of the
 *        user whose measuring window (2162, sSBBH = deviceId_userNo) is open; 409 when none is
 *
 * Every call from an app must carry checksum = SHA-1 hex of appid + the app's secret + timestamp + nonce. Replies are
 * HTTP 200 with {"code", "msg"[, "data"]}; code 200 is success.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CalroviaCloud {
    private final Map<String, Object> apps;                 // appid -> secret
    private final List<Object> devices;                     // {deviceId, model, sn | sn2, seats}
    private final Map<String, String> bindings = new HashMap<String, String>();   // deviceId:userNo -> mobile
    private final StandInServer server;

    @SuppressWarnings("unchecked")
    CalroviaCloud(Store store, StandInServer server) {
        this.server = server;
        Map<String, Object> seed = (Map<String, Object>) store.seed.get("Calrovia");
        apps = (Map<String, Object>) seed.get("Apps");
        devices = (List<Object>) seed.get("Devices");
    }

    /** Answers one call; path is below /calrovia/. */
    @SuppressWarnings("unchecked")
    synchronized String call(String path, Call query, String body) {
        if (path.equals("scale/measurement")) {
            String sbbh = query.get("deviceId") + "_" + query.getInt("userNo", 0);
            Double kg = query.getDouble("weight");
            if (find("deviceId", query.get("deviceId")) == null) return reply(404, "设备不存在", null);
            if (kg == null || kg <= 0) return reply(400, "体重不正确", null);
            if (!server.scaleReading(sbbh, kg)) return reply(409, "没有正在测量的用户", null);
            return reply(200, "success", null);
        }
        Object secret = apps.get(query.get("appid"));
        if (secret == null) return reply(401, "appid无效", null);
        if (!sha1(query.get("appid") + secret + query.get("timestamp") + query.get("nonce")).equals(query.get("checksum"))) {
            return reply(401, "checksum校验失败", null);
        }
        Map<String, Object> in;
        try {
            in = (Map<String, Object>) Json.parse(body);
        } catch (RuntimeException e) {
            return reply(400, "请求体不是有效的JSON", null);
        }
        if (path.equals("deviceopenapi_service/device/api/getDeviceinfo")) {
            String keytype = String.valueOf(in.get("keytype"));
            Map<String, Object> d = find(keytype, String.valueOf(in.get("value")).trim());
            if (d == null) return reply(404, "设备不存在", null);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("deviceId", d.get("deviceId"));
            data.put("model", d.get("model"));
            data.put(keytype, d.get(keytype));
            return reply(200, "success", data);
        } else if (path.equals("deviceopenapi_service/device/api/bindDevice")) {
            Map<String, Object> d = find("deviceId", String.valueOf(in.get("deviceId")));
            String mobile = String.valueOf(in.get("mobile"));
            String seat = String.valueOf(in.get("userNo"));
            if (d == null) return reply(404, "设备不存在", null);
            if (!mobile.matches("1\\d{10}")) return reply(400, "手机号码格式不正确", null);
            boolean seatExists = false;
            for (Object n : (List<Object>) d.get("seats")) seatExists |= String.valueOf(n).equals(seat);
            if (!seatExists) return reply(400, "用户位无效", null);
            String key = d.get("deviceId") + ":" + seat;
            String owner = bindings.get(key);
            if (owner != null && !owner.equals(mobile)) return reply(409, "该用户位已被绑定", null);
            bindings.put(key, mobile);
            return reply(200, "success", null);
        }
        return reply(404, "接口不存在: " + path, null);
    }

    /** Test-only: the mobile bound to this seat of the device, or null. */
    synchronized String boundMobile(String deviceId, int userNo) {
        return bindings.get(deviceId + ":" + userNo);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String key, String value) {
        for (Object o : devices) {
            Map<String, Object> d = (Map<String, Object>) o;
            if (value.equals(d.get(key))) return d;
        }
        return null;
    }

    private static String reply(int code, String msg, Map<String, Object> data) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", code);
        out.put("msg", msg);
        if (data != null) out.put("data", data);
        return Json.write(out);
    }

    private static String sha1(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
