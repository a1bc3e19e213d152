/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Accounts and session: 1000, 11000, 11001, 1101, 1102, 1103-1106, 2001, 2002, 2004, 2005, 2009, 2071
 * (callers: sys/LoadingAty, LoginActivity, RegFragment, GetExtUserInfoActivity, ExtBindActivity,
 * AccountSecurityActivity, SysSetActivity, util/ExtAnyhealthAuth, web/BridgeWebViewActivity, web/InsureWebViewActivity).
 */
package standin.server;

import standin.server.Store.User;

final class AccountMethods extends StandInServer.Area {

    AccountMethods(StandInServer server) {
        super(server);
        server.add(this, true, 1000, 11000, 11001, 1101, 1102, 1103, 1104, 1105, 1106);
        server.add(this, false, 2001, 2002, 2004, 2005, 2009, 2071);
    }

    @Override
    void call(int method, Call c) {
        switch (method) {
            case 1000: {   // login transaction; any or no sOrgSN maps to the one organisation
                String[] l = store.newLogin();
                c.put("loginid", l[0]);
                c.put("authcode", l[1]);
                break;
            }
            case 11000: {  // challenge for a password login; 11001 does not send the user name again
                String code = store.digits(8);
                store.challenges.put(code, c.get("sUserName"));
                c.value(code);
                break;
            }
            case 11001: {  // sPassword = SHA(YZSN + userName + code + SHA(pwd))
                String userName = store.challenges.remove(c.get("sCode"));
                User u = store.findUser(userName);
                if (u == null || !passwordMatches(u, store.yzsn + userName + c.get("sCode"), c.get("sPassword"))) {
                    c.fail(Call.REFUSED, "用户名或密码错误");
                    return;
                }
                login(c, u);
                break;
            }
            case 1101:
                login1101(c);
                break;
            case 1102: {   // registration from a third-party login (no mobile); sName, sNickname URL-encoded
                if (!takeLogin(c)) return;
                User u = store.newUser("", c.get("sPassword"));
                u.name = c.decoded("sName");
                u.nickname = c.decoded("sNickname");
                u.sex = sex(c.get("iSex"));
                login(c, u);
                break;
            }
            case 1103: {   // reset code to a registered mobile
                if (store.loginAuthCode(c.get("sLoginID")) == null) {
                    c.fail(Call.REFUSED, "登录标识无效，请重试");
                } else if (!c.get("sUserName").matches("1\\d{10}") || store.findUser(c.get("sUserName")) == null) {
                    c.fail(Call.REFUSED, "该手机号未注册");
                } else {
                    store.sendSms(c.get("sUserName"), "reset");
                }
                break;
            }
            case 1104: {   // sNewPassword URL-encoded, as in 1106 sPassword and 2001
                User u = store.findUser(c.get("sUserName"));
                if (store.loginAuthCode(c.get("sLoginID")) == null) {
                    c.fail(Call.REFUSED, "登录标识无效，请重试");
                } else if (u == null || !store.useSms(c.get("sUserName"), c.get("sDynamicPassword"), "reset")) {
                    c.fail(Call.REFUSED, "验证码错误");
                } else if (c.decoded("sNewPassword").length() < 6 || c.decoded("sNewPassword").length() > 16) {
                    c.fail(Call.REFUSED, "密码长度应为6-16位");
                } else {
                    store.logins.remove(c.get("sLoginID"));
                    u.pwdHash = Store.sha(c.decoded("sNewPassword"));
                }
                break;
            }
            case 1105: {   // registration code to a mobile not registered yet
                String mobile = c.get("sMobileNo");
                if (store.loginAuthCode(c.get("sLoginID")) == null) {
                    c.fail(Call.REFUSED, "登录标识无效，请重试");
                } else if (!mobile.matches("1\\d{10}")) {
                    c.fail(Call.REFUSED, "手机号码格式不正确");
                } else if (store.findUser(mobile) != null) {
                    c.fail(Call.REFUSED, "该手机号已注册");
                } else {
                    store.sendSms(mobile, "register");
                }
                break;
            }
            case 1106: {
                String mobile = c.get("sMobileNo");
                if (store.loginAuthCode(c.get("sLoginID")) == null) {
                    c.fail(Call.REFUSED, "登录标识无效，请重试");
                } else if (store.findUser(mobile) != null) {
                    c.fail(Call.REFUSED, "该手机号已注册");
                } else if (!store.useSms(mobile, c.get("sCheckCode"), "register")) {
                    c.fail(Call.REFUSED, "验证码错误");
                } else if (c.decoded("sPassword").length() < 6 || c.decoded("sPassword").length() > 16) {
                    c.fail(Call.REFUSED, "密码长度应为6-16位");
                } else {
                    store.logins.remove(c.get("sLoginID"));
                    User u = store.newUser(mobile, c.decoded("sPassword"));
                    u.name = c.get("sName");
                    login(c, u);
                }
                break;
            }
            case 2001:     // sOldPassword and sNewPassword URL-encoded
                if (!Store.sha(c.decoded("sOldPassword")).equals(c.user.pwdHash)) {
                    c.fail(Call.REFUSED, "原密码错误");
                } else if (c.decoded("sNewPassword").length() < 6 || c.decoded("sNewPassword").length() > 16) {
                    c.fail(Call.REFUSED, "密码长度应为6-16位");
                } else {
                    c.user.pwdHash = Store.sha(c.decoded("sNewPassword"));
                }
                break;
            case 2002: {   // bind a third-party account (iYZLB 8 WeChat / 9 QQ) to this user; nickname (URL-encoded) not kept
                String key = c.get("iYZLB") + ":" + c.get("openid");
                User bound = store.thirdParty.get(key);
                if (c.get("openid").isEmpty()) {
                    c.fail(Call.REFUSED, "缺少openid");
                } else if (bound != null && bound != c.user) {
                    c.fail(Call.REFUSED, "该账号已绑定其他用户");
                } else {
                    store.thirdParty.put(key, c.user);
                }
                break;
            }
            case 2004: {
                if (!c.has("sNewMobileNo")) {          // the text "null": unbind the mobile
                    c.user.mobile = "";
                    break;
                }
                String mobile = c.get("sNewMobileNo");
                User other = store.findUser(mobile);
                if (!mobile.matches("1\\d{10}")) {
                    c.fail(Call.REFUSED, "手机号码格式不正确");
                } else if (other != null && other != c.user) {
                    c.fail(Call.REFUSED, "该手机号已被其他账号使用");
                } else {
                    store.sendSms(mobile, "bind");
                }
                break;
            }
            case 2005: {
                String mobile = c.get("sNewMobileNo");
                User other = store.findUser(mobile);
                if (other != null && other != c.user) {
                    c.fail(Call.REFUSED, "该手机号已被其他账号使用");
                } else if (!store.useSms(mobile, c.get("sCheckCode"), "bind")) {
                    c.fail(Call.REFUSED, "验证码错误");
                } else {
                    c.user.mobile = mobile;
                }
                break;
            }
            case 2009:
                store.sessions.remove(c.get("guid"));
                break;
            case 2071:
                c.put("sms", c.user.mobile);
                break;
            default:
                break;
        }
    }

    /** 1101: token hand-off (sMapGuid), third-party (iYZLB + sOpenID) or password (sUserName + sPassword). */
    private void login1101(Call c) {
        String authCode = store.loginAuthCode(c.get("sLoginID"));
        if (authCode == null) {
            c.fail(Call.REFUSED, "登录标识无效，请重试");
            return;
        }
        User u;
        if (c.has("sMapGuid")) {
            u = store.sessionUser(c.get("sMapGuid"));
            if (u == null) {
                c.fail(Call.NO_SESSION, "登录信息已失效，请重新登录");
                return;
            }
        } else if (c.has("sOpenID")) {
            u = store.thirdParty.get(c.get("iYZLB") + ":" + c.get("sOpenID"));
            if (u == null) {
                c.fail(Call.NO_DATA, "该账号尚未注册");
                return;
            }
        } else {
            // sPassword = SHA(authcode + YZSN + SHA(pwd))
            u = store.findUser(c.get("sUserName"));
            if (u == null || !passwordMatches(u, authCode + store.yzsn, c.get("sPassword"))) {
                c.fail(Call.REFUSED, "用户名或密码错误");
                return;
            }
        }
        store.logins.remove(c.get("sLoginID"));
        login(c, u);
    }

    /** SHA(prefix + SHA(pwd)) against what the app sent; the inner hash is tried in either hex case. */
    private static boolean passwordMatches(User u, String prefix, String sent) {
        return Store.sha(prefix + u.pwdHash).equalsIgnoreCase(sent)
                || Store.sha(prefix + u.pwdHash.toLowerCase()).equalsIgnoreCase(sent);
    }

    private boolean takeLogin(Call c) {
        if (store.loginAuthCode(c.get("sLoginID")) == null) {
            c.fail(Call.REFUSED, "登录标识无效，请重试");
            return false;
        }
        store.logins.remove(c.get("sLoginID"));
        return true;
    }

    /** A new session and the fields every login reply carries (11001 reads customer_id, the others customerid). */
    private void login(Call c, User u) {
        c.put("guid", store.newSession(u));
        c.put("uid", u.uid);
        c.put("name", u.name);
        c.put("nickname", u.nickname);
        c.put("sex", u.sex);
        if (!u.birthdate.isEmpty()) c.put("birthdate", u.birthdate);
        c.put("photo", u.photo);
        c.put("mobileno", u.mobile);
        c.put("customerid", u.customerId);
        c.put("customer_id", u.customerId);
        c.put("app_id", store.org.get("sOrgSN"));
        c.put("org_name", store.org.get("OrgName"));
        c.put("exptime", store.exptime);
    }

    /** Sex sent as 1/2 or as the text 男/女; 0 when unknown. */
    static int sex(String v) {
        if (v.equals("1") || v.equals("男")) return 1;
        if (v.equals("2") || v.equals("女")) return 2;
        return 0;
    }
}
