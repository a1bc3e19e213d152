/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Paid services: 3713 (plans), 3714 (doctor service), 3336 (PG61 bio-age, GDSF archiving), 3337 (apply,
 * uses one), 3601/3602 (prepaid service cards). Every service is unpaid unless a test granted it
 * (StandInServer.grantService) or bound a card a test made (StandInServer.addServiceCard).
 * Callers: modules/promote/DietModule, SportModule, weight_mg/WeightActivity, fhp_mg/FHPActivity,
 * bioage/BioAgePartActivity, BioAgeAskForActivity, bodycheck/BodyCheckListActivity, BodyCheckAskForActivity,
 * BodyCheckArchiveActivity, me/czk/CZKBindActivity, CZKLstActivity.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store.Card;
import standin.server.Store.Service;
import standin.server.Store.User;

final class ServiceMethods extends StandInServer.Area {

    ServiceMethods(StandInServer server) {
        super(server);
        server.add(this, false, 3713, 3714, 3336, 3337, 3601, 3602);
    }

    @Override
    void call(int method, Call c) {
        User u = c.user;
        switch (method) {
            case 3713:
            case 3714: {   // status on the envelope itself
                String code = method == 3713 ? "CJLB" + c.getInt("iCJLB", 0) : "FWXM" + c.getInt("iFWXM", 0);
                Map<String, Object> s = status(c, u, code);
                c.reply.putAll(s);
                break;
            }
            case 3336:
                c.put("PG61", status(c, u, "PG61"));
                c.put("GDSF", status(c, u, "GDSF"));
                break;
            case 3337: {
                String code;
                String request;
                if (c.isTrue("bPG61")) {
                    code = "PG61";
                    request = Store.now();
                } else if (c.getInt("iSCID", 0) > 0) {
                    code = "GDSF";
                    request = String.valueOf(c.getInt("iSCID", 0));
                } else {
                    c.fail(Call.REFUSED, "未选择要申请的服务");
                    return;
                }
                Service s = store.service(u, code);
                if (!s.unlimited && s.granted - s.used <= 0) {
                    c.fail(Call.SERVICE_NONE, serviceName(code) + "次数不足，请先购买");
                    c.put("URL", c.rooted(info(code).get("URL")));
                    return;
                }
                if (!s.unlimited) s.used++;
                s.requests.add(request);
                c.put("Balance", s.unlimited ? 0 : s.granted - s.used);
                break;
            }
            case 3601: {
                Card card = store.cards.get(c.get("sCZKMM").trim());
                if (card == null || card.owner != null) {
                    c.fail(Call.REFUSED, "卡密无效或已被使用");
                    return;
                }
                card.owner = u;
                card.activated = Store.now();
                card.ends = Store.later(365);
                u.cards.add(card);
                for (Map.Entry<String, Integer> e : card.services.entrySet()) {
                    store.service(u, e.getKey()).granted += e.getValue();
                }
                break;
            }
            case 3602:
                c.rows(cards(u));
                break;
            default:
                break;
        }
    }

    /**
     * {Result, ErrCode, Message, Balance[, URL]}: Result true for an unlimited service or a use
     * already applied for (PG61); 3001 with the uses left; else 3002 with the purchase page.
     */
    private Map<String, Object> status(Call c, User u, String code) {
        Service s = store.service(u, code);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        int balance = s.granted - s.used;
        if (s.unlimited || (code.equals("PG61") && !s.requests.isEmpty())) {
            m.put("Result", Boolean.TRUE);
            m.put("ErrCode", 0);
            m.put("Message", "");
            m.put("Balance", balance);
        } else if (balance > 0) {
            m.put("Result", Boolean.FALSE);
            m.put("ErrCode", Call.SERVICE_BALANCE);
            m.put("Message", serviceName(code) + "剩余" + balance + "次");
            m.put("Balance", balance);
        } else {
            m.put("Result", Boolean.FALSE);
            m.put("ErrCode", Call.SERVICE_NONE);
            m.put("Message", "尚未开通" + serviceName(code));
            m.put("Balance", 0);
            m.put("URL", c.rooted(info(code).get("URL")));
        }
        return m;
    }

    /** The user's cards; each card's used count (SYSL) is the service's uses laid on the cards in binding order. */
    private List<Object> cards(User u) {
        Map<String, Integer> usedLeft = new LinkedHashMap<String, Integer>();
        List<Object> rows = new ArrayList<Object>();
        for (Card card : u.cards) {
            List<Object> fw = new ArrayList<Object>();
            for (Map.Entry<String, Integer> e : card.services.entrySet()) {
                if (!usedLeft.containsKey(e.getKey())) usedLeft.put(e.getKey(), store.service(u, e.getKey()).used);
                int sysl = Math.min(e.getValue(), usedLeft.get(e.getKey()));
                usedLeft.put(e.getKey(), usedLeft.get(e.getKey()) - sysl);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("FWLX_Text", serviceName(e.getKey()));
                item.put("SYSL", sysl);
                item.put("CZSL", e.getValue());
                item.put("JSSJ", card.ends);
                fw.add(item);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("CZKBH", card.number);
            row.put("CZKLX_Text", card.typeText);
            row.put("CZKMID", card.mid);
            row.put("CZKJE", card.amount);
            row.put("SYSJ", card.activated);
            row.put("FWList", fw);
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> info(String code) {
        Map<String, Object> m = (Map<String, Object>) ((Map<String, Object>) store.seed.get("Services")).get(code);
        if (m != null) return m;
        m = new LinkedHashMap<String, Object>();
        m.put("Name", "服务" + code);
        m.put("URL", "{root}web/buy.html?fw=" + code);
        return m;
    }

    private String serviceName(String code) {
        return String.valueOf(info(code).get("Name"));
    }
}
