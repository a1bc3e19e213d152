/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * The server's state, kept in memory and seeded from stubs/server/seed.json: the organisation,
 * accounts, sessions, login transactions, SMS codes, stored files, paid-service balances and cards.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        String uid, customerId, mobile = "", pwdHash, name = "", nickname = "", area1 = "", area2 = "";
        String birthdate = "", photo = "", contact = "";
        int sex;                       // 0 unknown, 1 male, 2 female
        Double height, weight;
        final Map<String, Object> ext = new LinkedHashMap<String, Object>();       // 2054/2055 codes
        final Map<String, Double> goals = new LinkedHashMap<String, Double>();     // "SJLX:SJXM" -> MBZ
        final Map<Integer, List<Object>> layouts = new HashMap<Integer, List<Object>>(); // 1204 by iPZLX
        final Map<String, Service> services = new HashMap<String, Service>();      // 3713/3714/3336
        final List<Card> cards = new ArrayList<Card>();
        /** Health records: SJLX, XM, SBLX (Integer), CLSJ ("yyyy-MM-dd HH:mm:ss") and the value keys. */
        final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        /** Points balance and its history (3161-3165): each entry JFSL (Integer, signed), JFSM (reason), CLSJ. */
        int points;
        final List<Map<String, Object>> pointLog = new ArrayList<Map<String, Object>>();
    }

    /** A paid service of one user: unlimited (a subscription) or a number of uses. */
    static final class Service {
        boolean unlimited;
        int granted, used;
        final List<String> requests = new ArrayList<String>();   // uses applied for by 3337 and not yet carried out
    }

    static final class Card {
        String secret, number, typeText, mid = "", activated = "", ends = "";
        double amount;
        Map<String, Integer> services;
        User owner;
    }

    static final class Blob {
        final byte[] data;
        final String ext;
        Blob(byte[] data, String ext) {
            this.data = data;
            this.ext = ext;
        }
    }

    final Map<String, Object> seed;
    final Map<String, Object> org;
    final String yzsn;
    final int exptime;
    final List<User> users = new ArrayList<User>();
    final Map<String, Object[]> sessions = new HashMap<String, Object[]>();   // guid -> {User, expiry ms}
    final Map<String, Object[]> logins = new HashMap<String, Object[]>();     // loginid -> {authcode, expiry ms}
    final Map<String, String> challenges = new HashMap<String, String>();     // 11000 code -> user name
    final Map<String, String[]> sms = new HashMap<String, String[]>();        // mobile -> {code, purpose}
    final Map<String, User> thirdParty = new HashMap<String, User>();         // "iYZLB:openid" -> user
    final Map<String, Blob> files = new HashMap<String, Blob>();
    final Map<String, Card> cards = new HashMap<String, Card>();              // secret -> card
    final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000, nextFile = 0;

    @SuppressWarnings("unchecked")
    Store(String seedText) {
        seed = (Map<String, Object>) Json.parse(seedText);
        org = (Map<String, Object>) seed.get("Org");
        yzsn = String.valueOf(seed.get("YZSN"));
        exptime = ((Number) seed.get("exptime")).intValue();
        Map<String, Object> media = (Map<String, Object>) seed.get("Media");
        for (Map.Entry<String, Object> e : media.entrySet()) {
            files.put(e.getKey(), new Blob(Base64.getDecoder().decode((String) e.getValue()), "png"));
        }
        for (Object o : (List<Object>) seed.get("Users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = newUser((String) m.get("mobile"), (String) m.get("password"));
            u.name = (String) m.get("name");
            u.nickname = (String) m.get("nickname");
            u.sex = ((Number) m.get("sex")).intValue();
            u.birthdate = (String) m.get("birthdate");
            u.height = ((Number) m.get("height")).doubleValue();
            u.weight = ((Number) m.get("weight")).doubleValue();
        }
    }

    /** Reads the seed from the given path, else stubs/server/seed.json under the working dir, else the class path. */
    static String readSeed(String path) throws IOException {
        String[] candidates = {path, "stubs/server/seed.json", "seed.json"};
        for (String p : candidates) {
            if (p != null && new File(p).isFile()) return read(new FileInputStream(p));
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json not found (give its path as the first argument)");
        return read(in);
    }

    static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    User newUser(String mobile, String password) {
        User u = new User();
        u.uid = String.valueOf(++nextId);
        u.customerId = "KH" + u.uid;
        u.mobile = mobile == null ? "" : mobile;
        u.pwdHash = sha(password);
        users.add(u);
        return u;
    }

    /** The user a login name stands for: the mobile number or the customer number. */
    User findUser(String userName) {
        if (userName == null || userName.isEmpty()) return null;
        for (User u : users) {
            if (userName.equals(u.mobile) || userName.equalsIgnoreCase(u.customerId)) return u;
        }
        return null;
    }

    String newSession(User u) {
        String guid = java.util.UUID.randomUUID().toString();
        sessions.put(guid, new Object[]{u, System.currentTimeMillis() + exptime * 1000L});
        return guid;
    }

    /** The user of a live session, or null when the guid is unknown, logged out or expired. */
    User sessionUser(String guid) {
        Object[] s = guid == null ? null : sessions.get(guid);
        if (s == null) return null;
        if (System.currentTimeMillis() >= (Long) s[1]) {
            sessions.remove(guid);
            return null;
        }
        return (User) s[0];
    }

    String[] newLogin() {
        String loginId = java.util.UUID.randomUUID().toString().replace("-", "");
        String authCode = digits(8);
        logins.put(loginId, new Object[]{authCode, System.currentTimeMillis() + 10 * 60 * 1000L});
        return new String[]{loginId, authCode};
    }

    /** The auth code of a login transaction from 1000, or null when it is unknown or older than ten minutes. */
    String loginAuthCode(String loginId) {
        Object[] l = loginId == null ? null : logins.get(loginId);
        if (l == null || System.currentTimeMillis() >= (Long) l[1]) return null;
        return (String) l[0];
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** "Sends" a code: writes it to the log and remembers it for the mobile. */
    String sendSms(String mobile, String purpose) {
        String code = digits(6);
        sms.put(mobile, new String[]{code, purpose});
        System.out.println("[stand-in server] SMS to " + mobile + " (" + purpose + "): code " + code);
        return code;
    }

    /** True when the code is the last one sent to the mobile for this purpose; a matching code is used up. */
    boolean useSms(String mobile, String code, String purpose) {
        String[] s = mobile == null ? null : sms.get(mobile);
        if (s == null || !s[0].equals(code) || !s[1].equals(purpose)) return false;
        sms.remove(mobile);
        return true;
    }

    String putFile(byte[] data, String ext) {
        String id = "F" + (++nextFile);
        files.put(id, new Blob(data, ext == null || ext.isEmpty() ? "bin" : ext));
        return id;
    }

    Service service(User u, String code) {
        Service s = u.services.get(code);
        if (s == null) {
            s = new Service();
            u.services.put(code, s);
        }
        return s;
    }

    /**
     * The app's SFEncryptionUtil.SHA as its callers use it once the dashes are stripped:
     * SHA-1 of the UTF-8 text, upper-case hex.
     */
    static String sha(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds (or, with a negative n, takes) points with the reason shown in the points history. */
    synchronized void addPoints(User u, int n, String reason) {
        u.points += n;
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("JFSL", n);
        e.put("JFSM", reason);
        e.put("CLSJ", now());
        u.pointLog.add(0, e);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String later(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
