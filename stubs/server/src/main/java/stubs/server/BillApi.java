package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stands in for the app server's expense paths: cost records ("basebills": create, list,
 * detail, update, delete) and business bills ("business": save draft or submit, list, detail,
 * update, delete) with their approval flow ("flow": approve, refuse, pass on, steps, informed).
 */
final class BillApi {
    private BillApi() {
    }

    /** Bill states as the bill lists show them (the app's approval states). */
    static final int DRAFT = 0;
    static final int APPROVING = 2;
    static final int AGREED = 3;
    static final int REFUSED = 4;

    /** Bill types (the app's BillType values). */
    static final int TRAVEL_APPLICATION = 0;
    static final int CASH_ADVANCE = 1;
    static final int REPAYMENT = 2;
    static final int TRAVEL_CLAIM = 3;
    static final int DAILY_CLAIM = 4;
    static final int DAILY_APPLICATION = 5;
    private static final String[] TYPE_NAMES = {"出差申请单", "借款单", "还款单", "差旅费报销单", "日常费用报销单",
            "日常费用申请单"};

    /** Conclusions the app sends to flow/approval. */
    static final int CONCLUSION_AGREE = 1;
    static final int CONCLUSION_REFUSE = 2;
    static final int CONCLUSION_PASS_TO = 3;

    static void register(Server.Routes r) {
        r.add("basebills/createBasebils", BillApi::createCosts);
        r.add("basebills/updateBasebills", c -> {
            JsonObject bill = ownCost(c, c.required("id"));
            JsonObject changes = c.params.deepCopy();
            changes.remove("id");
            J.merge(bill, changes);
            vatFlag(bill);
            bill.addProperty("updateOn", System.currentTimeMillis());
            return bill;
        });
        r.add("basebills/basebillsList", BillApi::listCosts);
        r.add("basebills/queryBasebills", c -> ownCost(c, c.required("bookId")));
        r.add("basebills/detail/queryCopyBasebills", c -> ownCost(c, c.required("bookId")));
        r.add("basebills/deleteBasebills", c -> {
            ownCost(c, c.required("bookId"));
            c.store.table("basebills").remove(c.required("bookId"));
            return c.required("bookId");
        });

        r.add("business/saveBusiness", BillApi::saveBill);
        r.add("business/newSaveBusinessTrip", BillApi::saveBill);
        r.add("business/updateBusiness", c -> {
            JsonObject bill = ownBill(c, c.required("uuId"));
            JsonObject changes = J.obj(c.params, "businessBill");
            if (changes == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 businessBill");
            }
            applyBill(c, bill, changes);
            return J.str(bill, "uuid");
        });
        r.add("business/new/businessList", BillApi::listOwnBills);
        r.add("business/queryBusiness", c -> detail(c, withExpenseStatus(c, visibleBill(c, c.required("uuId")))));
        r.add("business/querySaveBusiness", c -> detail(c, visibleBill(c, c.required("uuId"))));
        r.add("business/deleteBusiness", c -> {
            JsonObject bill = ownBill(c, c.required("uuId"));
            c.store.table("business").remove(J.str(bill, "uuid"));
            return J.str(bill, "uuid");
        });
        r.add("business/newflowbusinessList", BillApi::listFlowBills);
        r.add("business/newinformedList", c -> {
            long me = c.userId();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject b : c.store.table("business").all()) {
                if (J.ids(b, "informed").contains(String.valueOf(me)) && filtered(c, b)) {
                    out.add(b);
                }
            }
            return page(c, views(c, filterTypes(c, out)));
        });
        r.add("business/dailyexpenceList", c -> page(c, views(c, usable(c, DAILY_APPLICATION))));
        r.add("business/tripreimbursedList", c -> page(c, views(c, usable(c, TRAVEL_APPLICATION))));
        r.add("business/newcashadvanceList", c -> page(c, views(c, usable(c, CASH_ADVANCE))));
        r.add("business/cashadvanceList", c -> {
            // 0: the advances no submitted claim or repayment has used yet; 1: all agreed ones.
            List<JsonObject> out = c.intv("cashAdvanceStatus", 0) == 1 ? agreedOwn(c, CASH_ADVANCE) : usable(c, CASH_ADVANCE);
            return page(c, views(c, out));
        });
        r.add("business/nonecashadvance/businessBillList", c -> {
            // Agreed applications that no submitted cash advance is drawn against yet.
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject b : agreedOwn(c, TRAVEL_APPLICATION, DAILY_APPLICATION)) {
                if (usedBy(c.store, b, CASH_ADVANCE).isEmpty()) {
                    out.add(b);
                }
            }
            return page(c, views(c, out));
        });
        r.add("business/businessTripList", BillApi::tripList);
        r.add("business/queryBusinessTrip", c -> tripDetail(c, visibleBill(c, c.required("uuId")), true));
        r.add("business/querySaveBusinessTrip", c -> tripDetail(c, visibleBill(c, c.required("uuId")), false));
        r.add("bills/findByBillTripId", c -> {
            String trip = c.required("billTripId");
            JsonObject bill = visibleBill(c, trip);
            List<String> books = new ArrayList<String>();
            for (JsonElement e : arr(bill, "travelBooks")) {
                if (e.isJsonObject()) {
                    books.add(J.str(e.getAsJsonObject(), "id"));
                }
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject cost : c.store.table("basebills").all()) {
                if (J.lng(cost, "createdBy", -1) != J.lng(bill, "createBy", -2)) {
                    continue;
                }
                if (trip.equals(J.str(cost, "billTripId")) || trip.equals(J.str(cost, "tempTravelid"))
                        || (!J.empty(J.str(cost, "travelBookId")) && books.contains(J.str(cost, "travelBookId")))) {
                    out.add(cost);
                }
            }
            sortNewestFirst(out, "createdOn");
            return J.array(out);
        });
        r.add("flow/approval", BillApi::approve);
        r.add("flow/informed", c -> {
            JsonObject bill = visibleBill(c, c.required("billId"));
            List<String> ids = J.ids(bill, "informed");
            for (String id : J.ids(c.params, "informed")) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            bill.addProperty("informed", String.join(",", ids));
            return J.str(bill, "informed");
        });
        r.add("flow/FlowStepList", c -> {
            JsonObject bill = visibleBill(c, c.required("billId"));
            JsonArray steps = bill.has("flowSteps") ? bill.getAsJsonArray("flowSteps").deepCopy() : new JsonArray();
            if (J.intv(bill, "billApprovalStatus", DRAFT) == APPROVING) {
                JsonObject next = new JsonObject();
                next.addProperty("executorId", J.lng(bill, "approverId", 0));
                next.addProperty("conclusion", 0);
                JsonObject executor = c.store.user(J.lng(bill, "approverId", 0));
                if (executor != null) {
                    next.add("executor", c.store.userView(executor));
                }
                steps.add(next);
            }
            return steps;
        });
        r.add("flow/find/orgFlowSettings", c -> {
            // The company's approval flow for a bill type (-1: all bills), as its administrator set
            // it ("flowSettings" rows {orgId, type, status}): status 1 lets the submitter pick the
            // approvers, 0 (no setting) sends each bill to the company's approver.
            long orgId = c.orgId();
            int type = c.intv("type", -1);
            JsonObject setting = null;
            for (JsonObject s : c.store.table("flowSettings").all()) {
                if (J.lng(s, "orgId", -1) == orgId && (J.intv(s, "type", -1) == type
                        || (setting == null && J.intv(s, "type", -1) == -1))) {
                    setting = s;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("type", type);
            out.addProperty("status", setting == null ? 0 : J.intv(setting, "status", 0));
            return out;
        });
        r.add("flow/userList", c -> {
            // Whom the approver can pass the bill on to: the company's other members.
            JsonObject bill = visibleBill(c, c.required("billId"));
            JsonArray out = new JsonArray();
            for (JsonObject u : c.store.orgUsers(J.lng(bill, "orgId", 0))) {
                if (J.lng(u, "id", 0) != c.userId()) {
                    out.add(c.store.userView(u));
                }
            }
            return out;
        });
    }

    // ---- cost records ----

    private static Object createCosts(Call c) throws ApiError {
        JsonObject me = c.user();
        JsonArray items = c.array(null);
        if (items.size() == 0 && c.body != null && c.body.isJsonObject()) {
            items.add(c.body);
        }
        if (items.size() == 0) {
            throw new ApiError(ApiError.BAD_PARAMS, "没有费用");
        }
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject bill = e.getAsJsonObject().deepCopy();
            bill.remove("id");
            bill.remove("_id");
            vatFlag(bill);
            bill.addProperty("createdBy", J.lng(me, "id", 0));
            bill.addProperty("orgId", J.lng(me, "orgId", 0));
            if (J.lng(bill, "createdOn", 0) <= 0) {
                bill.addProperty("createdOn", now);
            }
            bill.addProperty("updateOn", now);
            if (!bill.has("status")) {
                bill.addProperty("status", 0);
            }
            c.store.table("basebills").insert(bill);
            out.add(bill);
        }
        return out;
    }

    /** The form sends ifVatInvoice as 0/1; the record keeps it as the boolean the app reads back. */
    private static void vatFlag(JsonObject bill) {
        JsonElement flag = bill.get("ifVatInvoice");
        if (flag != null && flag.isJsonPrimitive() && flag.getAsJsonPrimitive().isNumber()) {
            bill.addProperty("ifVatInvoice", flag.getAsInt() != 0);
        }
    }

    private static JsonObject ownCost(Call c, String id) throws ApiError {
        JsonObject bill = c.store.table("basebills").get(id);
        if (bill == null || J.lng(bill, "createdBy", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "费用不存在");
        }
        return bill;
    }

    /**
     * The user's cost records of a status, newest first; "month" (yyyyMM or yyyy-MM) keeps those
     * of that month (by deal date, else creation), "startTime" those created before it, and
     * "pageSize" limits the count.
     */
    private static Object listCosts(Call c) throws ApiError {
        long me = c.userId();
        String month = c.str("month");
        month = J.empty(month) ? null : month.replace("-", "").trim();
        long startTime = c.lng("startTime", 0);
        boolean byStatus = !J.empty(c.str("status"));
        int status = c.intv("status", 0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("basebills").all()) {
            if (J.lng(b, "createdBy", -1) != me || (byStatus && J.intv(b, "status", 0) != status)) {
                continue;
            }
            long when = J.lng(b, "dealDate", 0) > 0 ? J.lng(b, "dealDate", 0) : J.lng(b, "createdOn", 0);
            if (month != null && !fmt.format(new Date(when)).equals(month)) {
                continue;
            }
            if (startTime > 0 && J.lng(b, "createdOn", 0) >= startTime) {
                continue;
            }
            out.add(b);
        }
        sortNewestFirst(out, "createdOn");
        int pageSize = c.intv("pageSize", 0);
        if (pageSize > 0 && out.size() > pageSize) {
            out = out.subList(0, pageSize);
        }
        return J.array(out);
    }

    // ---- business bills ----

    /** Saves a new bill, or the one its "uuid" names; billApprovalStatus 1 submits it. */
    private static Object saveBill(Call c) throws ApiError {
        JsonObject me = c.user();
        JsonObject sent = c.params.deepCopy();
        String uuid = J.empty(J.str(sent, "uuid")) ? J.str(sent, "uuId") : J.str(sent, "uuid");
        JsonObject bill = J.empty(uuid) ? null : c.store.table("business").get(uuid);
        if (bill != null && J.lng(bill, "createBy", -1) != J.lng(me, "id", -2)) {
            throw new ApiError(ApiError.NO_PERMISSION, "不能修改他人的单据");
        }
        long now = System.currentTimeMillis();
        if (bill == null) {
            bill = new JsonObject();
            uuid = UUID.randomUUID().toString().replace("-", "");
            bill.addProperty("uuid", uuid);
            bill.addProperty("id", uuid);
            bill.addProperty("createBy", J.lng(me, "id", 0));
            bill.addProperty("orgId", J.lng(me, "orgId", 0));
            bill.addProperty("proposer", J.str(me, "nickname", ""));
            bill.addProperty("createdOn", now);
            bill.addProperty("createOn", now);
            bill.addProperty("orderNo", String.format(Locale.ROOT, "%1$tY%1$tm%1$td%2$04d", new Date(now),
                    c.store.table("business").size() + 1));
            c.store.table("business").put(uuid, bill);
        }
        applyBill(c, bill, sent);
        return uuid;
    }

    /** Copies the sent fields in; a submit (billApprovalStatus 1) puts the bill into approval. */
    private static void applyBill(Call c, JsonObject bill, JsonObject sent) throws ApiError {
        int action = J.intv(sent, "billApprovalStatus", 0);
        for (String key : new String[]{"uuid", "uuId", "id", "createBy", "orgId", "proposer", "createdOn",
                "createOn", "orderNo", "billApprovalStatus", "approverId", "flowSteps", "token"}) {
            sent.remove(key);
        }
        J.merge(bill, sent);
        // Each booking a travel application carries gets a number of its own (NewTravelBookDTO.id).
        if (bill.has("travelBooks")) {
            JsonArray books = arr(bill, "travelBooks");
            for (JsonElement e : books) {
                if (e.isJsonObject() && J.lng(e.getAsJsonObject(), "id", 0) <= 0) {
                    e.getAsJsonObject().addProperty("id", J.lng(c.store.table("tripBookIds").insert(new JsonObject()), "id", 0));
                }
            }
            bill.add("travelBooks", books);
        }
        long now = System.currentTimeMillis();
        bill.addProperty("updateOn", now);
        bill.addProperty("updatedOn", now);
        if (action == 1) {
            bill.addProperty("billApprovalStatus", APPROVING);
            bill.addProperty("approverId", firstApprover(c.store, bill));
            bill.add("flowSteps", new JsonArray());
            // The claim's cost records are amortized now (the app's CostStatus 1).
            for (JsonElement e : arr(bill, "billBooks")) {
                JsonObject cost = e.isJsonObject() ? c.store.table("basebills").get(J.str(e.getAsJsonObject(), "id")) : null;
                if (cost != null && J.lng(cost, "createdBy", -1) == J.lng(bill, "createBy", -2)) {
                    cost.addProperty("status", 1);
                }
            }
        } else if (!bill.has("billApprovalStatus")) {
            bill.addProperty("billApprovalStatus", DRAFT);
        }
    }

    /**
     * The first colleague the submitter named in applyUserIds approves; without one, the company's
     * creator, or an admin when the creator submitted the bill.
     */
    private static long firstApprover(Store store, JsonObject bill) {
        long creator = J.lng(bill, "createBy", 0);
        for (String id : J.ids(bill, "applyUserIds")) {
            JsonObject u = id.matches("\\d+") ? store.user(Long.parseLong(id)) : null;
            if (u != null && J.lng(u, "id", 0) != creator && J.lng(u, "orgId", -1) == J.lng(bill, "orgId", -2)) {
                return J.lng(u, "id", 0);
            }
        }
        long fallback = creator;
        for (JsonObject u : store.orgUsers(J.lng(bill, "orgId", 0))) {
            long id = J.lng(u, "id", 0);
            if (J.intv(u, "type", 0) == 2 && id != creator) {
                return id;
            }
            if (J.intv(u, "type", 0) != 0 && id != creator) {
                fallback = id;
            }
        }
        return fallback;
    }

    private static JsonObject ownBill(Call c, String uuid) throws ApiError {
        JsonObject bill = c.store.table("business").get(uuid);
        if (bill == null || J.lng(bill, "createBy", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "单据不存在");
        }
        return bill;
    }

    /** A bill of the user's company that the user made, approves, approved or was told of. */
    private static JsonObject visibleBill(Call c, String uuid) throws ApiError {
        JsonObject bill = c.store.table("business").get(uuid);
        if (bill == null || J.lng(bill, "orgId", -1) != c.orgId()) {
            throw new ApiError(ApiError.NO_DATA, "单据不存在");
        }
        return bill;
    }

    /**
     * The bill types a list of "type" shows: the type itself, or for the bill screen's composite
     * lists 7 the claims (travel 3 and daily 4) and 6 cash advances with repayments (1 and 2).
     */
    static List<Integer> listedTypes(int type) {
        List<Integer> out = new ArrayList<Integer>();
        if (type == 7) {
            out.add(TRAVEL_CLAIM);
            out.add(DAILY_CLAIM);
        } else if (type == 6) {
            out.add(CASH_ADVANCE);
            out.add(REPAYMENT);
        } else {
            out.add(type);
        }
        return out;
    }

    /** The user's own bills: billApprovalStatus 0 gives drafts, 1 the submitted ones. */
    private static Object listOwnBills(Call c) throws ApiError {
        long me = c.userId();
        boolean byAction = !J.empty(c.str("billApprovalStatus"));
        boolean submitted = c.intv("billApprovalStatus", 0) == 1;
        List<Integer> types = J.empty(c.str("type")) ? new ArrayList<Integer>() : listedTypes(c.intv("type", 0));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("business").all()) {
            if (J.lng(b, "createBy", -1) != me) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(J.intv(b, "type", -1))) {
                continue;
            }
            boolean isDraft = J.intv(b, "billApprovalStatus", DRAFT) == DRAFT;
            if (byAction && isDraft == submitted) {
                continue;
            }
            out.add(b);
        }
        return page(c, out);
    }

    /**
     * Approval lists: status -1 the bills the user submitted, 0 those waiting for the user's
     * approval, 1 those the user acted on.
     */
    private static Object listFlowBills(Call c) throws ApiError {
        String me = String.valueOf(c.userId());
        int status = c.intv("status", 0);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("business").all()) {
            int state = J.intv(b, "billApprovalStatus", DRAFT);
            if (state == DRAFT) {
                continue;
            }
            boolean match;
            if (status == -1) {
                match = me.equals(J.str(b, "createBy"));
            } else if (status == 0) {
                match = state == APPROVING && me.equals(J.str(b, "approverId"));
            } else {
                match = false;
                for (JsonElement s : b.has("flowSteps") ? b.getAsJsonArray("flowSteps") : new JsonArray()) {
                    match |= me.equals(J.str(s.getAsJsonObject(), "executorId"));
                }
            }
            if (match && filtered(c, b)) {
                out.add(b);
            }
        }
        return page(c, views(c, filterTypes(c, out)));
    }

    /**
     * The list filter: "userIds" (comma-separated) keeps the bills those users made, "remark" (a
     * keyword) those whose uuid it is or whose number or remark holds it.
     */
    private static boolean filtered(Call c, JsonObject b) {
        List<String> fromUsers = J.ids(c.params, "userIds");
        if (!fromUsers.isEmpty() && !fromUsers.contains(J.str(b, "createBy"))) {
            return false;
        }
        String remark = c.str("remark");
        return J.empty(remark) || J.str(b, "uuid").equals(remark) || J.str(b, "orderNo", "").contains(remark)
                || J.str(b, "remark", "").contains(remark);
    }

    private static List<JsonObject> filterTypes(Call c, List<JsonObject> bills) {
        List<String> types = J.ids(c.params, "types");
        if (types.isEmpty()) {
            return bills;
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : bills) {
            if (types.contains(J.str(b, "type"))) {
                out.add(b);
            }
        }
        return out;
    }

    /** Approve, refuse or pass on (to "receiver") the bill waiting for the user's approval. */
    private static Object approve(Call c) throws ApiError {
        JsonObject bill = visibleBill(c, c.required("billId"));
        long me = c.userId();
        if (J.intv(bill, "billApprovalStatus", DRAFT) != APPROVING || J.lng(bill, "approverId", -1) != me) {
            throw new ApiError(ApiError.NO_PERMISSION, "该单据不在您的审批中");
        }
        int conclusion = c.intv("conclusion", 0);
        long now = System.currentTimeMillis();
        JsonObject step = new JsonObject();
        step.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        step.addProperty("executorId", me);
        step.addProperty("conclusion", conclusion);
        step.addProperty("approval", c.str("approval"));
        step.addProperty("createdOn", now);
        step.addProperty("updatedOn", now);
        step.add("executor", c.store.userView(c.user()));
        if (conclusion == CONCLUSION_AGREE) {
            bill.addProperty("billApprovalStatus", AGREED);
        } else if (conclusion == CONCLUSION_REFUSE) {
            bill.addProperty("billApprovalStatus", REFUSED);
        } else if (conclusion == CONCLUSION_PASS_TO) {
            long receiver = c.lng("receiver", 0);
            JsonObject next = c.store.user(receiver);
            if (next == null || J.lng(next, "orgId", -1) != J.lng(bill, "orgId", -2)) {
                throw new ApiError(ApiError.BAD_PARAMS, "转交人不存在");
            }
            step.addProperty("receiver", String.valueOf(receiver));
            bill.addProperty("approverId", receiver);
        } else {
            throw new ApiError(ApiError.BAD_PARAMS, "审批结论无效");
        }
        if (!bill.has("flowSteps")) {
            bill.add("flowSteps", new JsonArray());
        }
        bill.getAsJsonArray("flowSteps").add(step);
        bill.addProperty("updateOn", now);
        bill.addProperty("updatedOn", now);
        return J.str(bill, "billApprovalStatus");
    }

    // ---- pickers: bills that another bill can be linked to ----

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = J.parse(e.getAsString());
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The user's agreed bills of those types. */
    private static List<JsonObject> agreedOwn(Call c, int... types) throws ApiError {
        long me = c.userId();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("business").all()) {
            int type = J.intv(b, "type", -1);
            boolean typed = false;
            for (int t : types) {
                typed |= t == type;
            }
            if (typed && J.lng(b, "createBy", -1) == me && J.intv(b, "billApprovalStatus", DRAFT) == AGREED) {
                out.add(b);
            }
        }
        return out;
    }

    /** Agreed bills of the type not yet used by a submitted bill that draws on them. */
    private static List<JsonObject> usable(Call c, int type) throws ApiError {
        int[] users = drawnOnBy(type);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : agreedOwn(c, type)) {
            if (usedBy(c.store, b, users).isEmpty()) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * The submitted (in approval or agreed) bills of those types that name this bill: claims and
     * cash advances by businessTripBillId / dailyExpenseBillId, repayments by cashAdvanceBillId,
     * claims by cashAdvanceBills [{id}].
     */
    static List<JsonObject> usedBy(Store store, JsonObject bill, int... types) {
        String uuid = J.str(bill, "uuid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : store.table("business").all()) {
            int state = J.intv(b, "billApprovalStatus", DRAFT);
            int type = J.intv(b, "type", -1);
            boolean typed = false;
            for (int t : types) {
                typed |= t == type;
            }
            if (!typed || b == bill || (state != APPROVING && state != AGREED)) {
                continue;
            }
            boolean names = uuid.equals(J.str(b, "businessTripBillId")) || uuid.equals(J.str(b, "dailyExpenseBillId"))
                    || J.ids(b, "cashAdvanceBillId").contains(uuid);
            for (JsonElement e : arr(b, "cashAdvanceBills")) {
                names |= e.isJsonObject() && uuid.equals(J.str(e.getAsJsonObject(), "id"));
            }
            if (names) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * A bill's detail; an agreed application or cash advance that no submitted bill has drawn on
     * yet can be carried on (billExpenseStatus 1: claim it, draw an advance on it, repay it).
     */
    private static JsonObject withExpenseStatus(Call c, JsonObject b) {
        int type = J.intv(b, "type", -1);
        if (type != TRAVEL_APPLICATION && type != DAILY_APPLICATION && type != CASH_ADVANCE) {
            return b;
        }
        JsonObject v = b.deepCopy();
        v.addProperty("billExpenseStatus", J.intv(b, "billApprovalStatus", DRAFT) == AGREED
                && usedBy(c.store, b, drawnOnBy(type)).isEmpty() ? 1 : 0);
        return v;
    }

    /**
     * A bill's detail: as the lists show it, with its cost records (copyBooks, from billBooks [{id}])
     * and those records grouped by cost category with their sum (bookDatas); a daily-expense
     * application with its budgets by currency, a repayment with its advances' amounts.
     */
    private static JsonObject detail(Call c, JsonObject b) {
        JsonObject v = view(c, b);
        if (J.intv(b, "type", -1) == DAILY_APPLICATION) {
            v.add("formatCostBudgets", formatBudgets(b));
        }
        if (J.intv(b, "type", -1) == REPAYMENT && !b.has("cashAdvances")) {
            JsonArray repaid = new JsonArray();
            for (String id : J.ids(b, "cashAdvanceBillId")) {
                JsonObject advance = c.store.table("business").get(id);
                if (advance != null && J.lng(advance, "createBy", -1) == J.lng(b, "createBy", -2)) {
                    repaid.addAll(arr(advance, "cashAdvances"));
                }
            }
            v.add("cashAdvances", repaid);
        }
        JsonArray copies = new JsonArray();
        JsonArray groups = new JsonArray();
        List<JsonObject> standards = LookupApi.orgRows(c.store, "standards", J.lng(b, "orgId", 0));
        for (JsonElement e : arr(b, "billBooks")) {
            JsonObject cost = e.isJsonObject() ? c.store.table("basebills").get(J.str(e.getAsJsonObject(), "id")) : null;
            if (cost == null) {
                continue;
            }
            copies.add(cost);
            int cate = J.intv(cost, "tempType", 0);
            String name = J.str(cost, "costProjectName", "");
            for (JsonObject s : standards) {
                if (J.empty(name) && J.intv(s, "orgBillProjectId", -1) == cate) {
                    name = J.str(s, "tempName", "");
                }
            }
            JsonObject group = null;
            for (JsonElement g : groups) {
                if (J.intv(g.getAsJsonObject(), "tempType", -1) == cate) {
                    group = g.getAsJsonObject();
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("tempType", cate);
                group.addProperty("name", name);
                group.addProperty("code", J.str(cost, "currencyCode", ""));
                group.addProperty("amount", 0.0);
                group.add("books", new JsonArray());
                groups.add(group);
            }
            group.addProperty("amount", J.dbl(group, "amount", 0) + J.dbl(cost, "amount", 0));
            JsonObject book = new JsonObject();
            book.addProperty("bookId", J.lng(cost, "id", 0));
            book.addProperty("bookTypeName", name);
            book.addProperty("code", J.str(cost, "currencyCode", ""));
            book.addProperty("createTime", J.lng(cost, "createdOn", 0));
            book.addProperty("amount", J.dbl(cost, "amount", 0));
            book.addProperty("tempType", cate);
            book.addProperty("standard", J.str(cost, "standard", ""));
            book.addProperty("ditchType", J.intv(cost, "ditchType", 0));
            group.getAsJsonArray("books").add(book);
        }
        v.add("copyBooks", copies);
        v.add("bookDatas", groups);
        return v;
    }

    /** The bill types that use up a bill of that type: claims an application, also repayments an advance. */
    private static int[] drawnOnBy(int type) {
        if (type == TRAVEL_APPLICATION) {
            return new int[]{TRAVEL_CLAIM};
        }
        if (type == DAILY_APPLICATION) {
            return new int[]{DAILY_CLAIM};
        }
        return new int[]{REPAYMENT, TRAVEL_CLAIM, DAILY_CLAIM};
    }

    /**
     * A bill as the lists show it: with its type name, creator fields, both time spellings and the
     * sums of its cost records by currency (amountDatas [{code, amount}]).
     */
    static JsonObject view(Call c, JsonObject b) {
        JsonObject v = b.deepCopy();
        int type = J.intv(b, "type", -1);
        v.addProperty("typeName", type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
        v.addProperty("createdBy", J.lng(b, "createBy", 0));
        v.addProperty("updatedOn", J.lng(b, "updateOn", 0));
        v.addProperty("createdOn", J.lng(b, "createdOn", 0));
        v.addProperty("createOn", J.lng(b, "createdOn", 0));
        JsonArray sums = new JsonArray();
        for (JsonElement e : arr(b, "billBooks")) {
            JsonObject cost = e.isJsonObject() ? c.store.table("basebills").get(J.str(e.getAsJsonObject(), "id")) : null;
            if (cost == null) {
                continue;
            }
            addToCurrency(sums, J.str(cost, "currencyCode", ""), J.dbl(cost, "amount", 0));
        }
        v.add("amountDatas", sums);
        return v;
    }

    private static List<JsonObject> views(Call c, List<JsonObject> bills) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : bills) {
            out.add(view(c, b));
        }
        return out;
    }

    /** Trip status of a travel application: 0 unsubmitted, 1 in approval, 2 agreed, 3 trip over. */
    private static int tripStatus(JsonObject b) {
        int state = J.intv(b, "billApprovalStatus", DRAFT);
        if (state == APPROVING) {
            return 1;
        }
        if (state == AGREED) {
            long end = Math.max(J.lng(b, "leaveDate", 0), J.lng(b, "startDate", 0));
            return end > 0 && end < System.currentTimeMillis() ? 3 : 2;
        }
        return 0;
    }

    /** The user's travel applications of a trip status (billApprovalStatus), newest first. */
    private static Object tripList(Call c) throws ApiError {
        long me = c.userId();
        int status = c.intv("billApprovalStatus", 0);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("business").all()) {
            if (J.lng(b, "createBy", -1) == me && J.intv(b, "type", -1) == TRAVEL_APPLICATION && tripStatus(b) == status) {
                out.add(tripView(c, b));
            }
        }
        return page(c, out);
    }

    private static JsonObject tripView(Call c, JsonObject b) {
        JsonObject v = view(c, b);
        v.add("beans", arr(b, "travelBooks"));
        JsonArray advances = new JsonArray();
        for (JsonObject adv : usedBy(c.store, b, CASH_ADVANCE)) {
            for (JsonElement e : arr(adv, "cashAdvances")) {
                advances.add(e);
            }
        }
        v.add("cashAdvance", advances);
        v.add("formatCostBudget", formatBudgets(b));
        v.addProperty("billExpenseStatus", J.intv(b, "billApprovalStatus", DRAFT) == AGREED
                && usedBy(c.store, b, TRAVEL_CLAIM).isEmpty() ? 1 : 0);
        return v;
    }

    /** Budgets by currency: [{code, amount, budgetTypes [{costBudgetName, amount}]}]. */
    /** Adds the amount to the sum of its currency in sums [{code, amount}], made where missing; returns that sum. */
    private static JsonObject addToCurrency(JsonArray sums, String code, double amount) {
        JsonObject sum = null;
        for (JsonElement e : sums) {
            if (code.equals(J.str(e.getAsJsonObject(), "code"))) {
                sum = e.getAsJsonObject();
            }
        }
        if (sum == null) {
            sum = new JsonObject();
            sum.addProperty("code", code);
            sum.addProperty("amount", 0.0);
            sums.add(sum);
        }
        sum.addProperty("amount", J.dbl(sum, "amount", 0) + amount);
        return sum;
    }

    private static JsonArray formatBudgets(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(b, "costBudgets")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject budget = e.getAsJsonObject();
            double amount = J.dbl(budget, "amount", 0);
            JsonObject group = addToCurrency(out, J.str(budget, "currency", ""), amount);
            if (!group.has("budgetTypes")) {
                group.add("budgetTypes", new JsonArray());
            }
            JsonObject type = new JsonObject();
            type.addProperty("costBudgetName", J.str(budget, "billProject", ""));
            type.addProperty("amount", amount);
            group.getAsJsonArray("budgetTypes").add(type);
        }
        return out;
    }

    /**
     * A travel application in full: the stored bill with its fellow travellers (passengerBean from
     * passengerUserIds), the cash advance drawn against it, whether a claim used it (ifAll), and
     * for the submitted view its budgets by currency, advances, bookings by kind and whether the
     * viewer approves it now (whetherShenpi).
     */
    private static Object tripDetail(Call c, JsonObject b, boolean submitted) throws ApiError {
        if (J.intv(b, "type", -1) != TRAVEL_APPLICATION) {
            throw new ApiError(ApiError.NO_DATA, "不是出差申请单");
        }
        JsonObject v = tripView(c, b);
        v.addProperty("id", J.str(b, "uuid"));
        v.addProperty("updatedBy", J.lng(b, "createBy", 0));
        JsonArray passengers = new JsonArray();
        for (String id : J.ids(b, "passengerUserIds")) {
            JsonObject u = id.matches("\\d+") ? c.store.user(Long.parseLong(id)) : null;
            if (u != null) {
                JsonObject p = new JsonObject();
                p.addProperty("userId", J.lng(u, "id", 0));
                p.addProperty("passengerName", J.str(u, "nickname", ""));
                p.addProperty("avatar", J.str(u, "avatarSmall", ""));
                passengers.add(p);
            }
        }
        v.add("passengerBean", passengers);
        List<JsonObject> advances = usedBy(c.store, b, CASH_ADVANCE);
        if (!advances.isEmpty() && J.empty(J.str(b, "cashAdvanceBillId"))) {
            v.addProperty("cashAdvanceBillId", J.str(advances.get(0), "uuid"));
        }
        v.addProperty("ifAll", !usedBy(c.store, b, TRAVEL_CLAIM).isEmpty());
        if (submitted) {
            v.add("formatCostBudgets", formatBudgets(b));
            v.add("advances", v.get("cashAdvance"));
            v.add("travelBookbeans", arr(b, "travelBooks"));
            JsonArray byKind = new JsonArray();
            for (JsonElement e : arr(b, "travelBooks")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject book = e.getAsJsonObject();
                JsonObject group = null;
                for (JsonElement g : byKind) {
                    if (J.intv(g.getAsJsonObject(), "tbType", -1) == J.intv(book, "tbType", -2)) {
                        group = g.getAsJsonObject();
                    }
                }
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("tbType", J.intv(book, "tbType", 0));
                    group.add("traveDataLists", new JsonArray());
                    byKind.add(group);
                }
                JsonObject data = new JsonObject();
                data.addProperty("id", J.str(book, "id"));
                data.addProperty("status", J.intv(book, "status", 0));
                data.addProperty("startCity", J.str(book, "startCity"));
                data.addProperty("toCity", J.str(book, "toCity"));
                data.addProperty("updateOn", J.lng(book, "updateOn", J.lng(b, "updateOn", 0)));
                data.addProperty("ifBeyondStandard", J.bool(book, "ifBeyondStandard"));
                group.getAsJsonArray("traveDataLists").add(data);
            }
            v.add("travelBook", byKind);
            v.addProperty("ifTrip", arr(b, "travelBooks").size() > 0);
            v.addProperty("whetherShenpi", J.intv(b, "billApprovalStatus", DRAFT) == APPROVING
                    && J.lng(b, "approverId", -1) == c.userId() ? 1 : 0);
        }
        return v;
    }

    /** Newest first, then the page asked for ("page" from 1, "pageSize"). */
    static JsonArray page(Call c, List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<JsonObject>(items);
        sortNewestFirst(list, "updateOn");
        int pageSize = c.intv("pageSize", 0);
        int page = Math.max(1, c.intv("page", 1));
        if (pageSize > 0) {
            int from = Math.min(list.size(), (page - 1) * pageSize);
            list = list.subList(from, Math.min(list.size(), from + pageSize));
        }
        return J.array(list);
    }

    static void sortNewestFirst(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(J.lng(b, key, 0), J.lng(a, key, 0));
            }
        });
    }
}
