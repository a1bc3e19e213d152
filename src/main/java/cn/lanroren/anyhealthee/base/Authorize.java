package cn.lanroren.anyhealthee.base;

/**
 * Organisation and signing values used by the login calls.
 */
public class Authorize {
    /**
     * Organisation (service) serial sent as sOrgSN. Empty until FirstFragment copies the
     * account's "app_id" preference into it, so it is not final.
     */
    public static String FWSN = "";
    /**
     * Salt of the password hashes: SHA(YZSN + user + code + SHA(pwd)) and
     * SHA(authcode + YZSN + SHA(pwd)). The server must use the same value; this one is the
     * stand-in server's (stubs/server/seed.json).
     */
    public static final String YZSN = "STANDIN-YZSN";
}
