/*
 * Wraps the office-workflow server calls behind one shared instance: leave, overtime, approvals,
 * city lookup, flow settings, ride orders and WeChat invoice cards. Each method builds a fresh
 * HttpRequest and attaches the caller's callback. It packs its arguments into a JSONObject, which
 * request.buildParams turns into RequestParams, then posts to a relative path with the Gson Type
 * the reply should be parsed into. The query methods pass their path through requireLogin with the
 * same callback; the two save methods, approve and addWechatInvoices post their path directly.
 * When a callback is given, any exception thrown while building or sending becomes
 * callback.onFailure with code 500 and the matching message from ActivityStack.ErrorMessages.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.activity.GeneralApprovalActivity;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.entity.GeneralApproval;
import net.quanotec.app.yodoosaas.entity.LeaveDetail;
import net.quanotec.app.yodoosaas.entity.LeaveType;
import net.quanotec.app.yodoosaas.entity.OrgFlowSetting;
import net.quanotec.app.yodoosaas.entity.WechatCard;
import net.quanotec.app.yodoosaas.entity.WorkOverTimeDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class OaApi extends BaseHttpApi {

    /**
     * Created lazily by getInstance and then shared by every caller; its inherited context field
     * is overwritten on each getInstance call.
     */
    private static OaApi instance = null;

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     */
    private OaApi(Context context) {
        // Private, so instances come only from getInstance.
        super(context);
    }

    /**
     * 获取OaApi实例
     *
     * @param context
     *            上下文
     * @return OaApi
     */
    public static synchronized OaApi getInstance(Context context) {
        // The method is static synchronized, so it locks on OaApi.class; two threads calling at
        // once still create only one instance.
        if (instance == null) {
            instance = new OaApi(context);
        }
        // Runs on every call, not just the first: the context is repointed to this caller, so
        // requests built afterwards by any holder of the instance use this Context until the next
        // getInstance call.
        instance.context = context;
        return instance;
    }

    /**
     * 获取请假类型
     *
     * @param callback
     *            返回LeaveType的结果回调
     */
    public void getLeaveTypes(HttpRequest.ResponseCallback<List<LeaveType>> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<List<LeaveType>> request = new HttpRequest(context);
            request.setCallback(callback);
            // 不显示菊花
            request.setShowDialog(false);
            // requireLogin receives the callback as well as the path, and its return value is the
            // URL that is actually posted.
            String url = requireLogin("oaleavebill/queryleavetype", callback);
            // An anonymous TypeToken subclass keeps the generic List<LeaveType> type, which a
            // plain class literal would erase, so the reply can be parsed as a typed list.
            Type type = new TypeToken<List<LeaveType>>() {
            }.getType();
            // There are no filter arguments, so an empty RequestParams is posted instead of one
            // built by buildParams.
            RequestParams params = new RequestParams();
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown before or during post end here; with a null callback the failure
            // is only printed.
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 保存请假
     * @param callback
     */
    public void saveLeaveBill(String leaveType, int leaveMethod, String leaveStart, String leaveEnd, String leaveTimeSpanD, String leaveTimeSpanM, String leaveDesc,
                              String docPaths, String applyUserIds, String copyTo, String etags, boolean ifIsExceed, double residueDays, double residueHours, double restDays,
                              double restHours, HttpRequest.ResponseCallback<String> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<String> request = new HttpRequest(context);
            request.setCallback(callback);
            // Fields are sent under the server's names. In org.json a NaN or infinite value in any
            // of the four double fields makes put throw, so residueDays = Double.NaN ends in
            // onFailure(500, ...) without a request.
            JSONObject params = new JSONObject();
            params.put("leaveType", leaveType);
            params.put("leaveMethod", leaveMethod);
            params.put("leaveStart", leaveStart);
            params.put("leaveEnd", leaveEnd);
            params.put("leaveTimeSpanD", leaveTimeSpanD);
            params.put("leaveTimeSpanM", leaveTimeSpanM);
            params.put("leaveDesc", leaveDesc);
            params.put("docPaths", docPaths);
            params.put("applyUserIds", applyUserIds);
            params.put("copyTo", copyTo);
            params.put("etags", etags);
            params.put("ifIsExceed", ifIsExceed);
            params.put("residueDays", residueDays);
            params.put("residueHours", residueHours);
            params.put("restDays", restDays);
            params.put("restHours", restHours);
            // The path is posted without requireLogin and without setShowDialog(false), so
            // HttpRequest's own dialog default applies while saving.
            String url = "oaleavebill/saveleavebill";
            // The reply is requested as a plain String rather than an entity.
            request.post(url, request.buildParams(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 查询请假列表
     *
     * @param applyStatus
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getLeaveList(int applyStatus, int page, int pageSize,
                            HttpRequest.ResponseCallback<List<LeaveDetail>> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<List<LeaveDetail>> request = new HttpRequest(context);
            request.setCallback(callback);
            // 不显示菊花
            request.setShowDialog(false);
            JSONObject json = new JSONObject();
            json.put("applyStatus", applyStatus);
            json.put("page", page);
            json.put("pageSize", pageSize);
            // String.format with no arguments returns requireLogin's result unchanged when it
            // holds no % specifier; one would throw and be reported as 500 by the catch.
            String url = String.format(requireLogin("oaleavebill/queryleavelist", callback));
            Type type = new TypeToken<List<LeaveDetail>>() {
            }.getType();
            // page is passed through as given, so the caller chooses the numbering;
            // SubmittedLeaveFragment starts at 1.
            RequestParams params = request.buildParams(json.toString());
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 查询请假详情
     *
     * @param leaveBillUuid
     * @param callback
     */
    public void loadLeaveDetail(String leaveBillUuid,
                                     HttpRequest.ResponseCallback<LeaveDetail> callback) {
        // Fetches one leave bill by leaveBillUuid and parses the reply as a single LeaveDetail,
        // not a list.
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<LeaveDetail> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("leaveBillUuid", leaveBillUuid);
            String url = String.format(requireLogin("oaleavebill/queryleavedeail", callback));
            RequestParams params = request.buildParams(json.toString());
            // A plain Class is enough here because LeaveDetail is not generic; the list methods
            // need a TypeToken instead.
            Type type = LeaveDetail.class;
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a callback the error is only printed and the method returns.
            if (callback == null) {
                return;
            }
            callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 查询加班列表
     *
     * @param applyStatus
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getOverWorkList(int applyStatus, int page, int pageSize,
                                      HttpRequest.ResponseCallback<List<WorkOverTimeDetail>> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<List<WorkOverTimeDetail>> request = new HttpRequest(context);
            request.setCallback(callback);
            // 不显示菊花
            request.setShowDialog(false);
            JSONObject json = new JSONObject();
            json.put("applyStatus", applyStatus);
            json.put("page", page);
            json.put("pageSize", pageSize);
            String url = String.format(requireLogin("oaoverworktime/queryoverworklist", callback));
            // As in getLeaveList, the TypeToken keeps the element type WorkOverTimeDetail for
            // Gson.
            Type type = new TypeToken<List<WorkOverTimeDetail>>() {
            }.getType();
            RequestParams params = request.buildParams(json.toString());
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 查询加班详情
     * @param overworkBillUuid
     * @param callback
     */
    public void loadOvertimeDetail(String overworkBillUuid, HttpRequest.ResponseCallback<WorkOverTimeDetail> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<WorkOverTimeDetail> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject jo = new JSONObject();
            jo.put("overworkBillUuid", overworkBillUuid);
            // Follows the same single-object pattern as loadLeaveDetail, keyed by overworkBillUuid
            // and parsed as one WorkOverTimeDetail.
            String url = String.format(requireLogin("oaoverworktime/queryoverworkdeail", callback));
            RequestParams params = request.buildParams(jo.toString());
            Type type = WorkOverTimeDetail.class;
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 保存加班
     *
     * @param callback
     */
    public void saveOverWorkBill(String overworkStart, String overworkEnd, String overworkTimespan, String overworkDesc,
                                 boolean ifLegalHoliday, boolean ifWeekend, String overworkType, String applyUserIds, String copyTo,
                                 HttpRequest.ResponseCallback<String> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<String> request = new HttpRequest(context);
            request.setCallback(callback);
            // Like saveLeaveBill, this posts the bare path with the default dialog; the two
            // booleans go into the JSON as booleans, not strings.
            JSONObject params = new JSONObject();
            params.put("overworkStart", overworkStart);
            params.put("overworkEnd", overworkEnd);
            params.put("overworkTimespan", overworkTimespan);
            params.put("overworkDesc", overworkDesc);
            params.put("ifLegalHoliday", ifLegalHoliday);
            params.put("ifWeekend", ifWeekend);
            params.put("overworkType", overworkType);
            params.put("applyUserIds", applyUserIds);
            params.put("copyTo", copyTo);
            String url = "oaoverworktime/saveoverworkbill";
            request.post(url, request.buildParams(params.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 查询审批节点
     *
     * @param uuid
     * @param callback
     */
    public void loadApprovalSteps(String uuid,
                                    HttpRequest.ResponseCallback<List<ApprovalNode>> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<List<ApprovalNode>> request = new HttpRequest(context);
            request.setCallback(callback);
            // The dialog is hidden, as in the list queries.
            request.setShowDialog(false);
            // The same oaleavebill path is used for whatever uuid is passed in.
            String url = String.format(requireLogin("oaleavebill/queryliststep", callback));
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            Type type = new TypeToken<List<ApprovalNode>>() {
            }.getType();
            RequestParams params = request.buildParams(json.toString());
            request.post(url, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 审批
     * @param type
     * @param billId 单据uuid
     * @param conclusion 审批结果
     * @param approval 审批意见
     * @param callback
     */
    public void approve(int type, String billId, int conclusion, String approval, HttpRequest.ResponseCallback<String> callback) {
        // Delegates to the full overload with receiver set to 0.
        approve(type, billId, conclusion, approval, 0, callback);
    }

    /**
     * 审批
     * @param type
     * @param billId 单据uuid
     * @param conclusion 审批结果
     * @param approval 审批意见
     * @param receiver
     * @param callback
     */
    public void approve(int type, String billId, int conclusion, String approval, int receiver, HttpRequest.ResponseCallback<String> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<String> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("billId", billId);
            json.put("conclusion", conclusion);
            json.put("approval", approval);
            // receiver is always sent, and is 0 when the short overload is used.
            json.put("receiver", receiver);
            // 335: 加班, 351: 请假
            if (type == 335) {
                // Posts to the overtime approval path; the reply is read as a String.
                request.post("oaoverworktime/approval/", request.buildParams(json.toString()), String.class);
            } else if (type == 351) {
                // Any type other than 335 or 351 posts nothing and never calls the callback, so
                // the caller gets no reply at all.
                request.post("oaleavebill/approval", request.buildParams(json.toString()), String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 获取审批列表
     * @param callback
     */
    public void getApprovalList(int applyStatus, int page, int pageSize,
                                HttpRequest.ResponseCallback<List<GeneralApproval>> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<List<GeneralApproval>> request = new HttpRequest(context);
            request.setCallback(callback);
            // 不显示菊花
            request.setShowDialog(false);
            String url;
            Type type;
            RequestParams params;
            JSONObject json;
            // STATUS_INFORM selects the copy-to list, which is queried without applyStatus; every
            // other status goes to the approval list with applyStatus sent as the filter.
            if (applyStatus == GeneralApprovalActivity.ApprovalStatus.STATUS_INFORM.getValue()) { // 通知我的
                url = "oaleavebill/querycopytolist";
                json = new JSONObject();
                json.put("page", page);
                json.put("pageSize", pageSize);
                // The path is chosen first and only then passed through requireLogin and format,
                // as in the other queries.
                url = String.format(requireLogin(url, callback));
                params = request.buildParams(json.toString());
                type = new TypeToken<List<GeneralApproval>>() {
                }.getType();
                request.post(url, params, type);
            } else {
                url = "oaleavebill/queryapprovallist";
                json = new JSONObject();
                json.put("applyStatus", applyStatus);
                json.put("page", page);
                json.put("pageSize", pageSize);
                url = String.format(requireLogin(url, callback));
                params = request.buildParams(json.toString());
                type = new TypeToken<List<GeneralApproval>>() {
                }.getType();
                request.post(url, params, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 根据经纬度获取城市
     * @param requestLongitude 经度
     * @param requestLatitude 纬度
     */
    public void getCityByLocation(double requestLongitude, double requestLatitude, HttpRequest.ResponseCallback<CitySortModel> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<CitySortModel> request = new HttpRequest(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            JSONObject json = new JSONObject();
            // Coordinates are sent as JSON numbers; a NaN coordinate makes put throw, and the call
            // ends in onFailure(500, ...).
            json.put("longitude", requestLongitude);
            json.put("latitude", requestLatitude);
            // This path and the ones below start with a slash, unlike the oaleavebill and
            // oaoverworktime paths above.
            String urlPath = String.format(requireLogin("/cities/getCityByLocation", callback));
            RequestParams params = request.buildParams(json.toString());
            // A TypeToken of a non-generic class yields the same Type as CitySortModel.class.
            Type type = new TypeToken<CitySortModel>() {
            }.getType();
            request.post(urlPath, params, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 获取机构流程设置
     * @param callback
     */
    public void getOrgFlowSetting(int type, HttpRequest.ResponseCallback<OrgFlowSetting> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<OrgFlowSetting> request = new HttpRequest(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            JSONObject json = new JSONObject();
            json.put("type", type);
            // The single type field chooses which flow setting is returned, parsed as one
            // OrgFlowSetting.
            String url = String.format(requireLogin("/flow/find/orgFlowSettings", callback));
            RequestParams params = request.buildParams(json.toString());
            Type requestType = new TypeToken<OrgFlowSetting>() {
            }.getType();
            request.post(url, params, requestType);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 获取滴滴订单详情
     * @param orderId
     * @param callback
     */
    public void getDiDiOrder(String orderId, HttpRequest.ResponseCallback<DiDiOrder> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<DiDiOrder> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            // String.format is given one empty argument for the %s in the path; the order id
            // itself travels only in the JSON body.
            String url = String.format(requireLogin("/dd/findDDDetail/%s", callback), "");
            RequestParams params = request.buildParams(json.toString());
            Type type = new TypeToken<DiDiOrder>() {
            }.getType();
            request.post(url, params, type);
        } catch (Exception e) {
            // This catch, like those of the two WeChat methods, does not print the stack trace;
            // the exception is reported only through the callback.
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 获取微信卡券详情
     * @param type
     * @param callback
     */
    public void getWechatCard(String type, HttpRequest.ResponseCallback<WechatCard> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<WechatCard> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            json.put("type", type);
            // The card type is the only field sent, and the reply is parsed as one WechatCard.
            String url = String.format(requireLogin("/ticket/getWXTicketInfo", callback));
            RequestParams params = request.buildParams(json.toString());
            Type requestType = new TypeToken<WechatCard>() {
            }.getType();
            request.post(url, params, requestType);
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    /**
     * 添加微信卡券发票
     * @param invoices
     * @param callback
     */
    public void addWechatInvoices(List<WechatCard> invoices, HttpRequest.ResponseCallback<String> callback) {
        try {
            @SuppressWarnings({"unchecked"})
            HttpRequest<String> request = new HttpRequest(context);
            request.setCallback(callback);
            JSONObject json = new JSONObject();
            // Gson writes the list as JSON text and JSONArray parses it back, so wxInvoiceDtos is
            // nested as an array rather than a quoted string. An empty list sends []; a null list
            // becomes the text null, which JSONArray rejects, ending in onFailure(500, ...).
            json.put("wxInvoiceDtos", new JSONArray(new Gson().toJson(invoices)));
            RequestParams params = request.buildParams(json.toString());
            // Posted without requireLogin; the reply is read as a String.
            request.post("/invoice/addWXInvoices", params, String.class);
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
        }
    }
}
