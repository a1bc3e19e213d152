/*
 * Stand-in for the app's server (the real one can't be had), written from the app's callers.
 * Body-check reports: 3332 (save an uploaded report), 3331 (list), 3334 (delete), 3335 (one report),
 * 2086 (archived reports), 2031 (interpretations iBGLX=2, health schemes iBGLX=3)
 * (callers: modules/bodycheck/BodyCheckTakeActivity, BodyCheckListActivity, BodyCheckArchiveActivity,
 * BodyCheckReadActivity, BodyCheckSchemeActivity). The report pages are files sent to POST file?act=up;
 * a report only links their ids.
 * A report whose SCID has a paid archiving request (3337 iSCID, kept in the user's GDSF service requests)
 * waits for the staff (CLJG 2); the staff archive the waiting reports when a test calls
 * StandInServer.finishArchiving() (CLJG 4, a TJID row in 2086). Each paid interpretation request
 * (3337 bPG61, PG61 requests) made while the user has archived reports gives one interpretation and one
 * health scheme (2031) at once. Staff names and status texts come from seed.json "Diet"."BodyCheck".
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.User;

final class BodyCheckMethods extends StandInServer.Area {

    /** One user's reports (newest first), archives, interpretations and schemes (newest first). */
    private static final class Reports {
        final List<Map<String, Object>> uploaded = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> archived = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> interpretations = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> schemes = new ArrayList<Map<String, Object>>();
        final Set<String> pg61Seen = new HashSet<String>();
    }

    private final Map<User, Reports> reports = new HashMap<User, Reports>();
    private final Map<String, Object> seed;
    private int nextId = 0;

    @SuppressWarnings("unchecked")
    BodyCheckMethods(StandInServer server) {
        super(server);
        seed = (Map<String, Object>) ((Map<String, Object>) store.seed.get("Diet")).get("BodyCheck");
        server.add(this, false, 3332, 3331, 3334, 3335, 2086, 2031);
    }

    @Override
    void call(int method, Call c) {
        Reports r = carryOut(c.user);
        switch (method) {
            case 3332: {   // new, or with iSCID an edit of a report still open (CLJG 1 or 5)
                String name = c.decoded("sBGMC").trim();
                List<String> pages = new ArrayList<String>();
                for (String id : c.get("sZPLIST").split(";")) {
                    if (id.trim().isEmpty()) continue;
                    if (!store.files.containsKey(id.trim())) {
                        c.fail(Call.REFUSED, "体检报告文件不存在: " + id);
                        return;
                    }
                    pages.add(id.trim());
                }
                if (name.isEmpty() || pages.isEmpty()) {
                    c.fail(Call.REFUSED, name.isEmpty() ? "请填写报告名称" : "请先上传体检报告文件");
                    return;
                }
                Map<String, Object> report;
                if (c.getInt("iSCID", 0) > 0) {
                    report = find(r.uploaded, "SCID", c.getInt("iSCID", 0));
                    if (report == null) {
                        c.fail(Call.NO_DATA, "没有该体检报告");
                        return;
                    }
                    int cljg = (Integer) report.get("CLJG");
                    if (cljg != 1 && cljg != 5) {
                        c.fail(Call.REFUSED, "体检报告" + report.get("CLJG_Text") + "，不能修改");
                        return;
                    }
                } else {
                    report = new LinkedHashMap<String, Object>();
                    report.put("SCID", ++nextId);
                    report.put("SCSJ", Store.now());
                    r.uploaded.add(0, report);
                }
                report.put("BGMC", name);
                status(report, 1);
                report.put("ZPLIST", pages);
                c.value(report.get("SCID"));
                break;
            }
            case 3331: {   // optional iCLJG filter ("2,3"); maximumRows=0 answers the count only
                List<String> wanted = c.list("iCLJG");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> report : r.uploaded) {
                    if (wanted.isEmpty() || wanted.contains(String.valueOf(report.get("CLJG")))) rows.add(report);
                }
                c.page(rows);
                break;
            }
            case 3334: {   // a report being archived (CLJG 2, 3) stays
                Map<String, Object> report = find(r.uploaded, "SCID", c.getInt("iSCID", 0));
                if (report == null) {
                    c.fail(Call.NO_DATA, "没有该体检报告");
                } else if ((Integer) report.get("CLJG") == 2 || (Integer) report.get("CLJG") == 3) {
                    c.fail(Call.REFUSED, "体检报告" + report.get("CLJG_Text") + "，不能删除");
                } else {
                    r.uploaded.remove(report);
                }
                break;
            }
            case 3335: {   // fields on the envelope
                Map<String, Object> report = find(r.uploaded, "SCID", c.getInt("iSCID", 0));
                if (report == null) {
                    c.fail(Call.NO_DATA, "没有该体检报告");
                    return;
                }
                c.reply.putAll(report);
                break;
            }
            case 2086:
                c.page(r.archived);
                break;
            case 2031: {
                int kind = c.getInt("iBGLX", 0);
                if (kind != 2 && kind != 3) {
                    c.fail(Call.REFUSED, "不支持的报告类型 iBGLX=" + c.get("iBGLX"));
                    return;
                }
                if (c.getInt("maximumRows", 10) <= 0) c.params.put("maximumRows", "10");   // load-more sends 0
                c.page(kind == 2 ? r.interpretations : r.schemes);
                break;
            }
            default:
                break;
        }
    }

    /** Applies the staff work the user's paid requests ask for, then returns the user's reports. */
    private Reports carryOut(User u) {
        Reports r = reports.get(u);
        if (r == null) {
            r = new Reports();
            reports.put(u, r);
        }
        List<String> gdsf = store.service(u, "GDSF").requests;
        for (String scid : gdsf) {
            Map<String, Object> report = find(r.uploaded, "SCID", Call.toInt(scid, 0));
            if (report != null && ((Integer) report.get("CLJG") == 1 || (Integer) report.get("CLJG") == 5)) status(report, 2);
        }
        gdsf.clear();
        for (String request : store.service(u, "PG61").requests) {
            if (!r.pg61Seen.add(request) || r.archived.isEmpty()) continue;   // bio-age only: nothing to interpret
            r.interpretations.add(0, document(String.valueOf(seed.get("Interpreter"))));
            r.schemes.add(0, document(String.valueOf(seed.get("SchemeAuthor"))));
        }
        return r;
    }

    /** The staff's archiving: every waiting report (CLJG 2) is archived. */
    void finishArchiving() {
        for (Map.Entry<User, Reports> e : reports.entrySet()) {
            Reports r = carryOut(e.getKey());
            for (Map<String, Object> report : r.uploaded) {
                if ((Integer) report.get("CLJG") != 2) continue;
                status(report, 4);
                Map<String, Object> archive = new LinkedHashMap<String, Object>();
                archive.put("TJID", ++nextId);
                archive.put("BGMC", report.get("BGMC"));
                archive.put("BGRQ", report.get("SCSJ"));
                archive.put("BGLY", seed.get("Source"));
                r.archived.add(0, archive);
            }
        }
    }

    private Map<String, Object> document(String author) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("BGID", ++nextId);
        d.put("YHXM", author);
        d.put("XGSJ", Store.now());
        return d;
    }

    @SuppressWarnings("unchecked")
    private void status(Map<String, Object> report, int cljg) {
        report.put("CLJG", cljg);
        report.put("CLJG_Text", String.valueOf(((Map<String, Object>) seed.get("Status")).get(String.valueOf(cljg))));
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, int id) {
        for (Map<String, Object> row : rows) {
            if (Integer.valueOf(id).equals(row.get(key))) return row;
        }
        return null;
    }
}
