/*
 * serves() decides whether a path is one of the two pages, and page() builds that page's HTML from
 * the store, giving null when the session's user or the orgCode is not found. The report lists
 * only bills whose createdBy is the session's user, dates each by dealDate or else createdOn, and
 * names each by the company's cost project whose code equals its tempType.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the app server's two web pages of the work tab, in their plainest form: the
 * expenditure report ("view/billview.jsp?token=…": the expense records the user of the token
 * stored, with their total) and the company e-card ("web/user/companyCard?orgCode=…": the
 * company's stored name, code, owner and staff; its script's getCompanyLogo() answers the app's
 * share through the "logoInfo" bridge with the company's logo). The logo is the company's set-up
 * outside the app (its administrator on the web): {@link Server#addRecord(String, String)} of kind
 * "orgLogos", {"id": orgId, "logo": image URL}.
 */
final class WorkTabPages {

    static final String EXPENDITURE = "view/billview.jsp";
    static final String COMPANY_CARD = "web/user/companyCard";

    private WorkTabPages() {
    }

    static boolean serves(Call c) {
        return EXPENDITURE.equals(c.path) || COMPANY_CARD.equals(c.path);
    }

    /** The page asked for, or null when its token or company code is unknown. */
    static String page(Call c) {
        return EXPENDITURE.equals(c.path) ? expenditure(c) : companyCard(c);
    }

    private static String expenditure(Call c) {
        Store.Session session = c.sessionOrNull();
        JsonObject me = session == null ? null : c.store.user(session.userId);
        if (me == null) {
            return null;
        }
        boolean en = "en".equals(c.str("fkbLanguage"));
        List<JsonObject> projects = LookupApi.orgRows(c.store, "costProjects", J.lng(me, "orgId", 0));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (JsonObject b : c.store.table("basebills").all()) {
            if (J.lng(b, "createdBy", -1) != session.userId) {
                continue;
            }
            String name = "";
            for (JsonObject p : projects) {
                if (J.str(p, "code").equals(J.str(b, "tempType"))) {
                    name = J.str(p, "name");
                }
            }
            long when = J.lng(b, "dealDate", 0) > 0 ? J.lng(b, "dealDate", 0) : J.lng(b, "createdOn", 0);
            double amount = Double.parseDouble(J.str(b, "amount", "0"));
            total += amount;
            rows.append("<tr><td>").append(day.format(new Date(when))).append("</td><td>").append(esc(name))
                    .append("</td><td>").append(esc(J.str(b, "remark", ""))).append("</td><td>")
                    .append(String.format(Locale.US, "%.2f", amount)).append("</td></tr>");
        }
        String title = en ? "My expenses" : "我的开支";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><table>" + rows + "</table><p>" + (en ? "Total: " : "合计：")
                + String.format(Locale.US, "%.2f", total) + "</p></body></html>";
    }

    private static String companyCard(Call c) {
        JsonObject org = null;
        for (JsonObject o : c.store.table("orgs").all()) {
            if (!J.empty(c.str("orgCode")) && c.str("orgCode").equals(J.str(o, "code"))) {
                org = o;
            }
        }
        if (org == null) {
            return null;
        }
        JsonObject view = AccountApi.orgView(c.store, org);
        String logo = J.str(c.store.table("orgLogos").get(J.str(org, "id")), "logo", "");
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(J.str(org, "name")) + "</title>"
                + "<script>function getCompanyLogo(){logoInfo.clickOnAndroid(\"" + esc(logo) + "\");}</script>"
                + "</head><body>" + (logo.isEmpty() ? "" : "<img src=\"" + esc(logo) + "\">")
                + "<h1>" + esc(J.str(org, "name")) + "</h1><p>" + esc(J.str(org, "code")) + "</p><p>"
                + esc(J.str(view, "ownerName")) + "</p><p>" + J.str(view, "userCount") + "</p></body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
