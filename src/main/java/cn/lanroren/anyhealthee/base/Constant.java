package cn.lanroren.anyhealthee.base;

import android.os.Environment;

/**
 * App-wide settings: server addresses, page links and local folders. The server addresses all
 * hang off cn.lanroren.base.util.Constant.ServerRoot, so pointing that one setting elsewhere moves
 * every URL here. Not the same class as cn.lanroren.anyhealthee.data.Constant (table names).
 */
public class Constant {
    /** Broadcast action shared by the pedometer (DataManager) and LocalService. */
    public static final String APPNAME = "cn.lanroren.anyhealthee";

    /** Interface id of this app inside QR links: WebRoot + "QR/" + IFID + "?act=...". */
    public static final String IFID = "app";
    /** Value of the "&format=" parameter on the login calls. */
    public static final String ReturnFormat = "json";

    /** Module and card layouts sent as "&iPZLX=" with method 1204: 1 home modules, 2 health cards. */
    public static final int PZLX_1 = 1;
    public static final int PZLX_2 = 2;

    // Server addresses (see the transport contract of SFAccessQueue and the stand-in server).
    /** File service: "?act=up&guid=" uploads, "?act=down&guid=&sFile=" downloads. */
    public static final String HTTP_URL = cn.lanroren.base.util.Constant.ServerRoot + "file";
    /** Media download: Media_URL + "?id=" + media id. */
    public static final String Media_URL = cn.lanroren.base.util.Constant.ServerRoot + "media";
    /** Avatar download: Photo_URL + "?id=" + photo id. */
    public static final String Photo_URL = cn.lanroren.base.util.Constant.ServerRoot + "photo";
    /** Site root of the web pages; ends in "/". */
    public static final String WebRoot = cn.lanroren.base.util.Constant.ServerRoot + "web/";
    /** Root of the pages that talk to the app through the JS bridge; ends in "/". */
    public static final String BridgeRoot = cn.lanroren.base.util.Constant.ServerRoot + "web/";

    // Pages opened in the in-app browser.
    public static final String FHP_HELP_HTTP_URL1 = WebRoot + "mt/help/FHPHelp1.html";
    public static final String FHP_HELP_HTTP_URL2 = WebRoot + "mt/help/FHPHelp2.html";
    public static final String FHP_HELP_HTTP_URL3 = WebRoot + "mt/help/FHPHelp3.html";
    public static final String Register_Agreement = WebRoot + "mt/agreement.html";
    public static final String Video_URL = WebRoot + "mt/video.html";
    public static final String WXMall = WebRoot + "mall/";
    public static final String ZNWZ = WebRoot + "mt/znwz.html";

    /**
     * The device vendor's open cloud API used by the i5s/s5 binding screens (device lookup by SN
     * and binding): its root and this app's account there. That cloud can't be had, so they point
     * at its stand-in under the app server on this machine (stubs/server, CalroviaCloud).
     */
    public static String LS_OpenAPI = cn.lanroren.base.util.Constant.ServerRoot + "calrovia/";
    public static String LS_APP_ID = "anyhealthee";
    public static String LS_AppSecret = "standin-secret";

    // Local folders, all under the app's own folder on external storage; each ends in "/".
    /** Root folder; photos taken for the avatar or a game go to RootDir + "Image/". */
    public static final String RootDir = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/cn.lanroren.anyhealthee/files/";
    /**
     * Cache of pictures. Callers create this folder before the camera writes to
     * RootDir + "Image/", so both are the same folder.
     */
    public static final String Cache = RootDir + "Image/";
    /** Health gallery and body-check pictures (*.jpg, *.image, *.thumb2). */
    public static final String HealthPIC = RootDir + "HealthPIC/";
    /** Downloaded reports; callers append the file name directly. */
    public static final String Report_ROOTDIR = RootDir + "Report/";
}
