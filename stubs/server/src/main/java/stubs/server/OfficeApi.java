package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app server's office paths: work reports (create, update, draft box, lists
 * by who wrote them and who reads them, read, delete); company notices (published as company
 * set-up, Server.addRecord("notices", ...)) with who of the company has read them; leave and
 * overtime bills with their approval steps (the approvers the applicant names, in order; each
 * agrees, rejects or passes the step on to a colleague). Who a bill or report concerns is told
 * through MessageApi.
 */
final class OfficeApi {
    private OfficeApi() {
    }

    /** Report status: 0 a draft, 1 submitted. */
    private static final int SUBMITTED = 1;

    static void register(Server.Routes r) {
        r.add("oaleavebill/queryleavetype", OfficeApi::leaveTypes);
        r.add("oaleavebill/saveleavebill", c -> saveApplyBill(c, LEAVES));
        r.add("oaoverworktime/saveoverworkbill", c -> saveApplyBill(c, OVERTIMES));
        r.add("oaleavebill/queryleavelist", c -> BillApi.page(c, ownApplyBills(c, LEAVES)));
        r.add("oaoverworktime/queryoverworklist", c -> BillApi.page(c, ownApplyBills(c, OVERTIMES)));
        r.add("oaleavebill/queryleavedeail", c -> applyBillView(applyBill(c, LEAVES, c.required("leaveBillUuid"))));
        r.add("oaoverworktime/queryoverworkdeail", c -> applyBillView(applyBill(c, OVERTIMES, c.required("overworkBillUuid"))));
        // The app asks the steps of either kind of bill through the leave path.
        r.add("oaleavebill/queryliststep", c -> {
            String uuid = c.required("uuid");
            JsonObject b = applyBill(c, c.store.table(LEAVES).get(uuid) != null ? LEAVES : OVERTIMES, uuid);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject step : steps(b)) {
                JsonObject v = step.deepCopy();
                JsonObject executor = c.store.user(J.lng(step, "executorId", 0));
                if (executor != null) {
                    v.add("executor", c.store.userView(executor));
                }
                out.add(v);
            }
            return J.array(out);
        });
        r.add("oaleavebill/approval", c -> approveApplyBill(c, LEAVES));
        r.add("oaoverworktime/approval", c -> approveApplyBill(c, OVERTIMES));
        r.add("users/notices/noticeList", c -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject n : c.store.table("notices").all()) {
                if (J.lng(n, "orgId", 0) == c.orgId()) {
                    out.add(noticeView(c, n));
                }
            }
            return BillApi.page(c, out);
        });
        // Opening a notice marks it read by the user.
        r.add("users/notices/queryNoticeById", c -> {
            JsonObject n = notice(c);
            JsonObject reads = J.obj(n, "reads");
            if (reads == null) {
                reads = new JsonObject();
                n.add("reads", reads);
            }
            reads.addProperty(String.valueOf(c.userId()), System.currentTimeMillis());
            return noticeView(c, n);
        });
        // The company's users, each with status 1 once read, else 0.
        r.add("users/notices/noticeUserlist", c -> {
            JsonObject n = notice(c);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : c.store.orgUsers(c.orgId())) {
                JsonObject v = new JsonObject();
                v.addProperty("userId", J.lng(u, "id", 0));
                v.addProperty("status", J.obj(n, "reads") != null && J.obj(n, "reads").has(J.str(u, "id")) ? 1 : 0);
                out.add(v);
            }
            return J.array(out);
        });
        r.add("workreports/createWorkreport", c -> saveReport(c, null, J.obj(c.params, "report")));
        r.add("workreports/updateWorkreport", c -> {
            JsonObject stored = ownReport(c, c.required("workId"));
            JsonObject data = J.obj(c.params, "reportData");
            return saveReport(c, stored, data == null ? null : J.obj(data, "report"));
        });
        r.add("workreports/readWorkreports", c -> {
            JsonObject w = visibleReport(c, c.required("workId"));
            JsonObject reads = J.obj(w, "reads");
            if (reads == null) {
                reads = new JsonObject();
                w.add("reads", reads);
            }
            reads.addProperty(String.valueOf(c.userId()), System.currentTimeMillis());
            return reportView(w);
        });
        r.add("workreports/deleteWorkreport", c -> {
            JsonObject w = ownReport(c, c.required("workId"));
            c.store.table("workreports").remove(J.str(w, "id"));
            tellReaders(c, w, false);
            return "";
        });
        // type 1: what I wrote, drafts (status 0) or submitted (status 1); 2: submitted to me;
        // 3: copied to me. fUserId picks one author, wType a kind (0 daily, 1 weekly, 2 monthly).
        r.add("users/workreports", c -> {
            String me = String.valueOf(c.userId());
            int type = c.intv("type", 1);
            long author = c.lng("fUserId", 0);
            int kind = c.intv("wType", -1);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject w : c.store.table("workreports").all()) {
                boolean submitted = J.intv(w, "status", 0) == SUBMITTED;
                boolean match;
                switch (type) {
                    case 1:
                        match = me.equals(J.str(w, "userId")) && J.intv(w, "status", 0) == c.intv("status", 0);
                        break;
                    case 2:
                        match = submitted && me.equals(J.str(w, "recientId"));
                        break;
                    default:
                        match = submitted && J.ids(w, "copyTo").contains(me);
                        break;
                }
                if (match && (author <= 0 || author == J.lng(w, "userId", 0))
                        && (kind < 0 || kind + 1 == J.intv(w, "type", 0))) {
                    out.add(reportView(w));
                }
            }
            return BillApi.page(c, out);
        });
    }

    private static Object saveReport(Call c, JsonObject stored, JsonObject report) throws ApiError {
        if (report == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 report");
        }
        JsonObject w = stored == null ? new JsonObject() : stored;
        boolean wasSubmitted = J.intv(w, "status", 0) == SUBMITTED;
        for (String key : report.keySet()) {
            if (!"id".equals(key)) {
                w.add(key, report.get(key));
            }
        }
        for (String key : new String[]{"todayEtags", "nextEtags"}) {
            JsonElement etags = c.params.has(key) ? c.params.get(key) : J.obj(c.params, "reportData") == null
                    ? null : J.obj(c.params, "reportData").get(key);
            if (etags != null) {
                w.add(key, etags);
            }
        }
        w.addProperty("userId", c.userId());
        w.addProperty("orgId", c.orgId());
        long now = System.currentTimeMillis();
        if (stored == null) {
            w.addProperty("createDate", now);
            c.store.table("workreports").insert(w);
        }
        w.addProperty("updateOn", now);
        if (!wasSubmitted && J.intv(w, "status", 0) == SUBMITTED) {
            tellReaders(c, w, true);
        }
        return reportView(w);
    }

    private static final String[][] REPORT_KINDS = {{"日报", "daily"}, {"周报", "weekly"}, {"月报", "monthly"}};

    /**
     * The report's reader and the colleagues it is copied to are told it was submitted (work
     * message "05", secondKey "01" the reader, "02" copied; category 9 + its type), or, once it is
     * deleted, that is taken back.
     */
    private static void tellReaders(Call c, JsonObject w, boolean submitted) throws ApiError {
        String id = J.str(w, "id");
        String[] kind = REPORT_KINDS[Math.max(0, Math.min(2, J.intv(w, "type", 1) - 1))];
        String name = J.str(c.user(), "nickname");
        List<String> readers = new ArrayList<String>();
        readers.add(J.str(w, "recientId"));
        readers.addAll(J.ids(w, "copyTo"));
        for (int i = 0; i < readers.size(); i++) {
            if (J.empty(readers.get(i))) {
                continue;
            }
            long reader = Long.parseLong(readers.get(i));
            String second = i == 0 ? "01" : "02";
            if (!submitted) {
                MessageApi.withdraw(c.store, reader, "05/" + second + "/" + id);
            } else if (i == 0) {
                MessageApi.tell(c.store, reader, "05", second, id, 9 + J.intv(w, "type", 1),
                        name + "提交了" + kind[0], name + " submitted a " + kind[1] + " report to you", c.userId());
            } else {
                MessageApi.tell(c.store, reader, "05", second, id, 9 + J.intv(w, "type", 1),
                        name + "的" + kind[0] + "抄送给您", name + "'s " + kind[1] + " report is copied to you", c.userId());
            }
        }
    }

    private static JsonObject ownReport(Call c, String id) throws ApiError {
        JsonObject w = c.store.table("workreports").get(id);
        if (w == null) {
            throw new ApiError(ApiError.NO_DATA, "工作汇报不存在");
        }
        if (J.lng(w, "userId", 0) != c.userId()) {
            throw new ApiError(ApiError.NO_PERMISSION, "不是汇报人");
        }
        return w;
    }

    static JsonObject visibleReport(Call c, String id) throws ApiError {
        JsonObject w = c.store.table("workreports").get(id);
        if (w == null) {
            throw new ApiError(ApiError.NO_DATA, "工作汇报不存在");
        }
        String me = String.valueOf(c.userId());
        if (!me.equals(J.str(w, "userId")) && !me.equals(J.str(w, "recientId")) && !J.ids(w, "copyTo").contains(me)) {
            throw new ApiError(ApiError.NO_PERMISSION, "无权查看");
        }
        return w;
    }

    private static JsonObject notice(Call c) throws ApiError {
        JsonObject n = c.store.table("notices").get(c.required("noticeId"));
        if (n == null || J.lng(n, "orgId", 0) != c.orgId()) {
            throw new ApiError(ApiError.NO_DATA, "公告不存在");
        }
        return n;
    }

    /** The notice with its count of company users who have not read it and the user's own status. */
    static JsonObject noticeView(Call c, JsonObject n) throws ApiError {
        JsonObject v = n.deepCopy();
        JsonObject reads = J.obj(n, "reads");
        v.remove("reads");
        int unread = 0;
        for (JsonObject u : c.store.orgUsers(c.orgId())) {
            if (reads == null || !reads.has(J.str(u, "id"))) {
                unread++;
            }
        }
        v.addProperty("unreadUsers", unread);
        v.addProperty("status", reads != null && reads.has(String.valueOf(c.userId())) ? 1 : 0);
        if (!v.has("createDate")) {
            v.addProperty("createDate", J.lng(n, "updateOn", 0));
        }
        return v;
    }

    /** What the app reads of a report: {report, todayEtags, nextEtags}. */
    static JsonObject reportView(JsonObject w) {
        JsonObject report = w.deepCopy();
        report.remove("todayEtags");
        report.remove("nextEtags");
        report.remove("reads");
        JsonObject v = new JsonObject();
        v.add("report", report);
        v.add("todayEtags", w.has("todayEtags") ? w.get("todayEtags") : null);
        v.add("nextEtags", w.has("nextEtags") ? w.get("nextEtags") : null);
        return v;
    }

    private static final String LEAVES = "leavebills";
    private static final String OVERTIMES = "overworkbills";
    /** Bill applyStatus as the lists show it (leave_status_value): 1 in approval, 2 agreed, 3 rejected. */
    private static final int APPLY_APPROVING = 1;
    private static final int APPLY_AGREED = 2;
    private static final int APPLY_REJECTED = 3;
    /** OaApi.approve conclusions: 1 agree, 2 reject, 3 pass the step to the receiver. */
    private static final int AGREE = 1;
    private static final int REJECT = 2;
    private static final int PASS_TO = 3;
    /** Hours of one leave day, and the yearly hours of each leave type. */
    private static final double DAY_HOURS = 8;
    private static final String[][] LEAVE_TYPES = {{"年假", "40"}, {"事假", "80"}, {"病假", "80"}};

    /** The leave types with the user's remaining (rest) and used (residue) hours this year. */
    private static Object leaveTypes(Call c) throws ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String[] t : LEAVE_TYPES) {
            double used = 0;
            for (JsonObject b : c.store.table(LEAVES).all()) {
                if (J.lng(b, "userId", 0) == c.userId() && t[0].equals(J.str(b, "leaveType"))
                        && J.intv(b, "applyStatus", 0) != APPLY_REJECTED) {
                    used += J.dbl(b, "leaveTimeSpanM", 0);
                }
            }
            double rest = Math.max(0, Double.parseDouble(t[1]) - used);
            JsonObject v = new JsonObject();
            v.addProperty("typeName", t[0]);
            v.addProperty("restHours", rest);
            v.addProperty("restDays", Math.floor(rest / DAY_HOURS * 10) / 10);
            v.addProperty("residueHours", used);
            v.addProperty("residueDays", Math.floor(used / DAY_HOURS * 10) / 10);
            v.addProperty("exceedSubmit", false);
            out.add(v);
        }
        return J.array(out);
    }

    /** A new bill in approval: its first approver holds it; one open step per approver named. */
    private static Object saveApplyBill(Call c, String table) throws ApiError {
        List<String> approvers = J.ids(c.params, "applyUserIds");
        if (approvers.isEmpty()) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少审批人");
        }
        JsonObject b = c.params.deepCopy();
        b.remove("token");
        b.addProperty("uuid", java.util.UUID.randomUUID().toString());
        b.addProperty("userId", c.userId());
        b.addProperty("orgId", c.orgId());
        b.addProperty("userName", J.str(c.user(), "nickname"));
        b.addProperty("applyStatus", APPLY_APPROVING);
        b.addProperty("executorId", Long.parseLong(approvers.get(0)));
        b.addProperty("submitDate", System.currentTimeMillis());
        com.google.gson.JsonArray steps = new com.google.gson.JsonArray();
        for (String a : approvers) {
            steps.add(openStep(Long.parseLong(a)));
        }
        b.add("steps", steps);
        c.store.table(table).put(J.str(b, "uuid"), b);
        tellApprover(c.store, b, table);
        return "";
    }

    /** The bill status the approval work message names while a bill is in approval. */
    private static final String IN_APPROVAL = "01";

    /** The bill's current approver is asked for the approval (work message "01", category 6 leave / 7 overtime). */
    private static void tellApprover(Store s, JsonObject b, String table) {
        boolean leave = LEAVES.equals(table);
        String name = J.str(b, "userName");
        MessageApi.tell(s, J.lng(b, "executorId", 0), MessageApi.APPROVAL, IN_APPROVAL, J.str(b, "uuid"), leave ? 6 : 7,
                name + "的" + (leave ? "请假单" : "加班单") + "待您审批",
                name + "'s " + (leave ? "leave" : "overtime") + " request awaits your approval", J.lng(b, "userId", 0));
    }

    /** The applicant is told the approval ended (work message "02", secondKey "01" agreed, "02" rejected). */
    private static void tellApplicant(Store s, JsonObject b, String table, long approver) {
        boolean leave = LEAVES.equals(table);
        boolean agreed = J.intv(b, "applyStatus", 0) == APPLY_AGREED;
        MessageApi.tell(s, J.lng(b, "userId", 0), "02", agreed ? "01" : "02", J.str(b, "uuid"), leave ? 6 : 7,
                "您的" + (leave ? "请假单" : "加班单") + (agreed ? "已通过审批" : "被驳回"),
                "Your " + (leave ? "leave" : "overtime") + " request was " + (agreed ? "approved" : "rejected"), approver);
    }

    private static JsonObject openStep(long executorId) {
        JsonObject step = new JsonObject();
        step.addProperty("executorId", executorId);
        step.addProperty("conclusion", -1);
        step.addProperty("createdOn", System.currentTimeMillis());
        return step;
    }

    /** The user's own bills: applyStatus 0 asks those in approval, else those whose approval ended. */
    private static List<JsonObject> ownApplyBills(Call c, String table) throws ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        boolean ended = c.intv("applyStatus", 0) != 0;
        for (JsonObject b : c.store.table(table).all()) {
            if (J.lng(b, "userId", 0) == c.userId() && (J.intv(b, "applyStatus", 0) != APPLY_APPROVING) == ended) {
                out.add(applyBillView(b));
            }
        }
        return out;
    }

    /** A bill its applicant, one of its approvers or a copied colleague may see. */
    private static JsonObject applyBill(Call c, String table, String uuid) throws ApiError {
        JsonObject b = c.store.table(table).get(uuid);
        if (b == null) {
            throw new ApiError(ApiError.NO_DATA, "单据不存在");
        }
        String me = String.valueOf(c.userId());
        boolean approver = false;
        for (JsonObject step : steps(b)) {
            approver |= me.equals(J.str(step, "executorId"));
        }
        if (!me.equals(J.str(b, "userId")) && !approver && !J.ids(b, "copyTo").contains(me)) {
            throw new ApiError(ApiError.NO_PERMISSION, "无权查看");
        }
        return b;
    }

    /** The bill as the app reads it: without its steps. */
    private static JsonObject applyBillView(JsonObject b) {
        JsonObject v = b.deepCopy();
        v.remove("steps");
        return v;
    }

    /** The bill's steps, numbered in order. */
    private static List<JsonObject> steps(JsonObject b) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        int i = 0;
        for (JsonElement e : b.getAsJsonArray("steps")) {
            JsonObject step = e.getAsJsonObject();
            step.addProperty("stepId", ++i);
            step.addProperty("id", J.str(b, "uuid") + "-" + i);
            out.add(step);
        }
        return out;
    }

    /** The current approver concludes the open step: agree (the next approver follows), reject, or pass on. */
    private static Object approveApplyBill(Call c, String table) throws ApiError {
        JsonObject b = applyBill(c, table, c.required("billId"));
        if (J.lng(b, "executorId", 0) != c.userId() || J.intv(b, "applyStatus", 0) != APPLY_APPROVING) {
            throw new ApiError(ApiError.NO_PERMISSION, "不是当前审批人");
        }
        List<JsonObject> steps = steps(b);
        int open = 0;
        while (J.intv(steps.get(open), "conclusion", -1) != -1) {
            open++;
        }
        JsonObject step = steps.get(open);
        int conclusion = c.intv("conclusion", AGREE);
        step.addProperty("conclusion", conclusion);
        step.addProperty("approval", c.str("approval"));
        step.addProperty("updatedOn", System.currentTimeMillis());
        MessageApi.withdraw(c.store, c.userId(), MessageApi.APPROVAL + "/" + IN_APPROVAL + "/" + J.str(b, "uuid"));
        if (conclusion == REJECT) {
            b.addProperty("applyStatus", APPLY_REJECTED);
            tellApplicant(c.store, b, table, c.userId());
        } else if (conclusion == PASS_TO) {
            long receiver = c.lng("receiver", 0);
            if (c.store.user(receiver) == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "转交人不存在");
            }
            step.addProperty("receiver", String.valueOf(receiver));
            com.google.gson.JsonArray all = new com.google.gson.JsonArray();
            for (int i = 0; i < steps.size(); i++) {
                all.add(steps.get(i));
                if (i == open) {
                    all.add(openStep(receiver));
                }
            }
            b.add("steps", all);
            b.addProperty("executorId", receiver);
            tellApprover(c.store, b, table);
        } else if (open == steps.size() - 1) {
            b.addProperty("applyStatus", APPLY_AGREED);
            b.addProperty("executorId", 0);
            tellApplicant(c.store, b, table, c.userId());
        } else {
            b.addProperty("executorId", J.lng(steps.get(open + 1), "executorId", 0));
            tellApprover(c.store, b, table);
        }
        return "";
    }

}
