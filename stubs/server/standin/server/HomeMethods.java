/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Home configuration and modules: 3902 (AdHome, Module, Control), 1203, 1202, 1204
 * (callers: conver/FirstFragment, modules/ModuleActivity, card/AddCardActivity, card/ManageCardActivity,
 * card/ViewCardActivity). The organisation's banners, switches, adverts and module catalogue come from seed.json.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeMethods extends StandInServer.Area {

    HomeMethods(StandInServer server) {
        super(server);
        server.add(this, false, 3902, 1203, 1204);
        server.add(this, true, 1202);   // sent with sOrgSN only
    }

    @Override
    @SuppressWarnings("unchecked")
    void call(int method, Call c) {
        switch (method) {
            case 3902: {
                String cfg = c.get("sCFG");
                if (cfg.equals("Module")) {
                    c.rows(homeModules(c));
                } else if (cfg.equals("AdHome") || cfg.equals("Control")) {
                    c.rows(rooted(c, (List<Object>) store.org.get(cfg)));
                } else {
                    c.fail(Call.NO_DATA, "没有该配置: " + cfg);
                }
                break;
            }
            case 1203: {   // adverts of one type that have not ended, higher XSQZ first
                List<Object> ads = new ArrayList<Object>();
                String now = Store.now();
                for (Object o : rooted(c, (List<Object>) store.org.get("Adverts"))) {
                    Map<String, Object> ad = (Map<String, Object>) o;
                    if (((Number) ad.get("ADLX")).intValue() != c.getInt("iADLX", 0)) continue;
                    if (((String) ad.get("JSSJ")).compareTo(now) < 0) continue;
                    int k = 0;
                    while (k < ads.size() && ((Number) ((Map<String, Object>) ads.get(k)).get("XSQZ")).intValue()
                            >= ((Number) ad.get("XSQZ")).intValue()) k++;
                    ads.add(k, ad);
                }
                c.rows(ads);
                break;
            }
            case 1202:     // the organisation's module catalogue, whatever sOrgSN says
                c.rows(rooted(c, (List<Object>) store.org.get("Module")));
                break;
            case 1204: {   // the user's full selected list (iPZLX 1 home modules, 2 health cards), replaced
                Object list;
                try {
                    list = Json.parse(c.decoded("sJson"));
                } catch (RuntimeException e) {
                    c.fail(Call.REFUSED, "sJson不是有效的JSON");
                    return;
                }
                if (!(list instanceof List)) {
                    c.fail(Call.REFUSED, "sJson应为数组");
                    return;
                }
                c.user.layouts.put(c.getInt("iPZLX", 0), (List<Object>) list);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The home grid: the user's saved module list (1204 iPZLX=1) in its order, else the catalogue
     * modules shown by default (MRXS); Key=GNID, MKey=GKEY, Name=GNMC, Param=GNCS.
     */
    @SuppressWarnings("unchecked")
    private List<Object> homeModules(Call c) {
        List<Object> source = c.user.layouts.get(1);
        if (source == null) {
            source = new ArrayList<Object>();
            for (Object o : rooted(c, (List<Object>) store.org.get("Module"))) {
                Map<String, Object> m = (Map<String, Object>) o;
                if (Boolean.TRUE.equals(m.get("MRXS")) && !"card".equals(m.get("GKEY"))) source.add(m);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Object o : source) {
            Map<String, Object> m = (Map<String, Object>) o;
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("Key", Call.toInt(String.valueOf(m.get("GNID")), 0));
            item.put("MKey", m.get("GKEY"));
            item.put("Name", m.get("GNMC"));
            item.put("Param", m.get("GNCS") == null ? "" : m.get("GNCS"));
            out.add(item);
        }
        return out;
    }

    /** Copies of seed rows with "{root}" in their texts made absolute. */
    @SuppressWarnings("unchecked")
    private static List<Object> rooted(Call c, List<Object> rows) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : rows) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                copy.put(e.getKey(), e.getValue() instanceof String ? c.rooted(e.getValue()) : e.getValue());
            }
            out.add(copy);
        }
        return out;
    }
}
