package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the app server's invoice folder ("invoice": add, list by use, detail, delete),
 * and for what it gets from WeChat: the card api ticket ("ticket/getWXTicketInfo") and the
 * invoices a user picks from the WeChat card package ("invoice/addWXInvoices"). WeChat's part is
 * set by tests with {@link Server#setWechatTicket} and {@link Server#putWechatInvoice}; whether an
 * invoice checked out with the tax office with {@link Server#setInvoiceValidState}.
 *
 * <p>An invoice is unused (applyStatus 0) until one of the user's cost records names it
 * ("invoiceId"), used (1) then, and amortized (2) once a claim holding that record is agreed.
 */
final class InvoiceApi {
    private InvoiceApi() {
    }

    /** Invoices are to be claimed within this many days of their date. */
    static final int VALID_DAYS = 360;
    static final int SOURCE_MANUAL = 0;
    static final int SOURCE_WECHAT = 1;

    static void register(Server.Routes r) {
        r.add("invoice/addInvoice", c -> {
            JsonObject sent = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : c.params;
            return J.str(add(c, sent.deepCopy(), SOURCE_MANUAL), "id");
        });
        r.add("invoice/invoiceList", c -> {
            long me = c.userId();
            int status = c.intv("applyStatus", 0);
            int source = c.intv("sourceType", -1);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject inv : c.store.table("invoices").all()) {
                if (J.lng(inv, "userId", -1) == me && applyStatus(c.store, inv) == status
                        && (source < 0 || J.intv(inv, "sourceType", 0) == source)) {
                    out.add(view(c.store, inv));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalrecord", out.size());
            result.add("resultlist", BillApi.page(c, out));
            return result;
        });
        r.add("invoice/queryInvoiceDetaiByid", c -> view(c.store, own(c, c.required("invoiceId"))));
        r.add("invoice/deleteInvoiceById", c -> {
            JsonObject inv = own(c, c.required("invoiceId"));
            if (applyStatus(c.store, inv) != 0) {
                throw new ApiError(ApiError.NO_PERMISSION, "发票已使用，不能删除");
            }
            c.store.table("invoices").remove(J.str(inv, "id"));
            return J.str(inv, "id");
        });
        r.add("ticket/getWXTicketInfo", c -> {
            c.userId();
            // WeChat issues card api tickets that expire and have to be fetched again, but here
            // the ticket a test stored is returned unchanged on every call, and the call fails
            // when none is stored.
            JsonObject t = c.store.table("wechat").get("ticket");
            if (t == null) {
                throw new ApiError(ApiError.NO_DATA, "微信卡券服务未开通");
            }
            JsonObject card = new JsonObject();
            card.addProperty("ticket", J.str(t, "ticket"));
            card.addProperty("app_id", J.str(t, "appId"));
            return card;
        });
        r.add("invoice/addWXInvoices", c -> {
            JsonArray picked = c.array("wxInvoiceDtos");
            if (picked.size() == 0) {
                throw new ApiError(ApiError.BAD_PARAMS, "没有选择发票");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement e : picked) {
                JsonObject card = e.getAsJsonObject();
                String code = J.empty(J.str(card, "encrypt_code")) ? J.str(card, "encryptCode") : J.str(card, "encrypt_code");
                // The encrypt_code, or encryptCode, is used just as sent in the lookup key, with
                // no decryption step, unlike WeChat, where the code that comes back from the
                // invoice picker is encrypted and has to be decrypted before the invoice can be
                // read.
                JsonObject inv = c.store.table("wechatInvoices").get(J.str(card, "card_id") + "|" + code);
                if (inv == null) {
                    throw new ApiError(ApiError.NO_DATA, "微信未返回该发票");
                }
                found.add(inv);
            }
            JsonArray ids = new JsonArray();
            for (JsonObject inv : found) {
                ids.add(J.str(add(c, inv.deepCopy(), SOURCE_WECHAT), "id"));
            }
            return ids;
        });
    }

    private static JsonObject add(Call c, JsonObject inv, int source) throws ApiError {
        long me = c.userId();
        String code = J.str(inv, "invoiceCode", "").trim();
        String no = J.str(inv, "invoiceNo", "").trim();
        if (no.isEmpty()) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 invoiceNo");
        }
        for (JsonObject other : c.store.table("invoices").all()) {
            if (J.lng(other, "userId", -1) == me && code.equals(J.str(other, "invoiceCode", "").trim())
                    && no.equals(J.str(other, "invoiceNo", "").trim())) {
                throw new ApiError(ApiError.BAD_PARAMS, "发票已存在");
            }
        }
        for (String key : new String[]{"id", "token", "userId", "sourceType", "validState", "validityDay"}) {
            inv.remove(key);
        }
        inv.addProperty("userId", me);
        inv.addProperty("orgId", J.lng(c.user(), "orgId", 0));
        inv.addProperty("sourceType", source);
        inv.addProperty("validState", checkedState(c.store, code, no));
        long now = System.currentTimeMillis();
        inv.addProperty("createdOn", now);
        inv.addProperty("updateOn", now);
        if (!inv.has("invoiceProductDtos")) {
            inv.add("invoiceProductDtos", new JsonArray());
        }
        c.store.table("invoices").insert(inv);
        return inv;
    }

    /** The tax office's answer for that invoice (Server.setInvoiceValidState), else 2 (to verify). */
    static int checkedState(Store store, String code, String no) {
        JsonObject checked = store.table("invoiceChecks").get(code + "|" + no);
        return checked == null ? 2 : J.intv(checked, "validState", 2);
    }

    private static JsonObject own(Call c, String id) throws ApiError {
        JsonObject inv = c.store.table("invoices").get(id);
        if (inv == null || J.lng(inv, "userId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "发票不存在");
        }
        return inv;
    }

    /** 0 unused, 1 named by a cost record, 2 in an agreed claim. */
    static int applyStatus(Store store, JsonObject inv) {
        String id = J.str(inv, "id");
        int status = 0;
        for (JsonObject cost : store.table("basebills").all()) {
            if (!id.equals(J.str(cost, "invoiceId"))) {
                continue;
            }
            status = Math.max(status, 1);
            for (JsonObject bill : store.table("business").all()) {
                if (J.intv(bill, "billApprovalStatus", BillApi.DRAFT) != BillApi.AGREED) {
                    continue;
                }
                for (JsonElement e : BillApi.arr(bill, "billBooks")) {
                    if (e.isJsonObject() && J.str(cost, "id").equals(J.str(e.getAsJsonObject(), "id"))) {
                        status = 2;
                    }
                }
            }
        }
        return status;
    }

    /** The stored invoice with the days left to claim it (negative when past) and its check. */
    private static JsonObject view(Store store, JsonObject inv) {
        JsonObject v = inv.deepCopy();
        long date = invoiceDate(J.str(inv, "invoiceDate"));
        long day = 24L * 3600 * 1000;
        v.addProperty("validityDay", date <= 0 ? VALID_DAYS
                : VALID_DAYS - (System.currentTimeMillis() - date) / day);
        v.addProperty("validState", checkedState(store, J.str(inv, "invoiceCode", "").trim(), J.str(inv, "invoiceNo", "").trim()));
        v.addProperty("applyStatus", applyStatus(store, inv));
        return v;
    }

    private static long invoiceDate(String text) {
        if (J.empty(text)) {
            return 0;
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyyMMdd", "yyyy年MM月dd日", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
                f.setLenient(false);
                return f.parse(text.trim()).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return 0;
    }
}
