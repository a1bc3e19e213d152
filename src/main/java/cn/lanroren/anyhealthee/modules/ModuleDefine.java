/*
 * Holds fixed JSON tables of the module keys (GKEY) the app can show, each with extra launch
 * parameters (APPCS), and turns them into lists of string maps. ModuleActivity uses getModules to
 * decide which server modules to keep and what to append to their GNCS.
 */
package cn.lanroren.anyhealthee.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDefine {

    /**
     * Each entry pairs a module key with parameters that are appended to the server's GNCS when
     * non-empty.
     */
    public static final String ModuleContent = "[{\"GKEY\":\"web\",\"APPCS\":\"\"},{\"GKEY\":\"bodycheck\",\"APPCS\":\"\"},{\"GKEY\":\"bioage\",\"APPCS\":\"\"},{\"GKEY\":\"pedometer\",\"APPCS\":\"\"},{\"GKEY\":\"walkgame\",\"APPCS\":\"\"},{\"GKEY\":\"weight\",\"APPCS\":\"\"},{\"GKEY\":\"bp\",\"APPCS\":\"\"},{\"GKEY\":\"tcm\",\"APPCS\":\"\"},{\"GKEY\":\"dre\",\"APPCS\":\"\"},{\"GKEY\":\"ms\",\"APPCS\":\"\"},{\"GKEY\":\"bridge\",\"APPCS\":\"\"},{\"GKEY\":\"insure\",\"APPCS\":\"\"}]";

    public static final String CardContent = "[{\"GKEY\":\"card\",\"APPCS\":\"\"}]";

    /**
     * Builds a new list on each call, so callers may change it freely. If the JSON cannot be
     * parsed, the exception is swallowed and the entries read so far, possibly none, are returned.
     */
    public static List<HashMap<String, String>> getModules() {
        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(ModuleContent);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                HashMap<String, String> entry = new HashMap<String, String>();
                entry.put("GKEY", item.optString("GKEY"));
                entry.put("APPCS", item.optString("APPCS"));
                result.add(entry);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Parses CardContent the same way; it is kept apart from ModuleContent, so getModules never
     * returns the "card" key.
     */
    public static List<HashMap<String, String>> getCards() {
        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(CardContent);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                HashMap<String, String> entry = new HashMap<String, String>();
                entry.put("GKEY", item.optString("GKEY"));
                entry.put("APPCS", item.optString("APPCS"));
                result.add(entry);
            }
        } catch (JSONException e) {
        }
        return result;
    }
}
