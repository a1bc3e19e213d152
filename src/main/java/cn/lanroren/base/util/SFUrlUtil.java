package cn.lanroren.base.util;

import java.util.HashMap;

/**
 * Web page addresses.
 */
public class SFUrlUtil {

    /**
     * Builds the full address of a web page for the signed-in user. The page is given either as
     * a path ("MT/help/x.html"), as a full address, or as "url=~/path&param=K=V&K2=V2", where "~/"
     * is the web root (ServerRoot + "web/") and everything after "param=" is the page's query.
     * The guid is appended to the query.
     */
    public static String DisposeURLParam(String url, String guid) {
        String path = url == null ? "" : url;
        String param = "";
        if (path.startsWith("url=")) {
            int p = path.indexOf("&param=");
            if (p >= 0) {
                param = path.substring(p + "&param=".length());
                path = path.substring("url=".length(), p);
            } else {
                path = path.substring("url=".length());
            }
        }
        if (path.startsWith("~/")) {
            path = path.substring(2);
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = Constant.ServerRoot + "web/" + (path.startsWith("/") ? path.substring(1) : path);
        }
        StringBuilder sb = new StringBuilder(path);
        sb.append(path.indexOf('?') >= 0 ? "&" : "?");
        if (param.length() > 0) {
            sb.append(param).append("&");
        }
        sb.append("guid=").append(guid);
        return sb.toString();
    }

    /**
     * Reads a scanned link of the form WebRoot + "QR/" + IFID + "?act=..&k=v": the query
     * parameters (values as they are) plus "IFID", the last path segment before the query.
     */
    public static HashMap<String, String> parseString(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        HashMap<String, String> map = new HashMap<String, String>();
        if (q >= 0) {
            map.putAll(SFStringUtil.parseQueryString(url.substring(q + 1)));
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (id.length() > 0 && !map.containsKey("IFID")) {
            map.put("IFID", id);
        }
        return map;
    }
}
