/*
 * Turns work items shared in chat (schedules, bills, notices, reports) into display data, click
 * actions and outgoing chat messages. A Group carries a numeric type and a JSON payload:
 * typeOfGroup maps the number to AffairsType, and parseEntity deserializes the payload into the
 * matching entity class. typeOfObject recovers the type from an entity's class, so the icon, date,
 * title and click code can switch on it. buildMessage and sendAffairsMessage go the other way,
 * putting an entity's type code and JSON into a text message's attributes. The singleton keeps the
 * Context from its first getInstance call, and bindView acts only when that Context is a
 * BaseActivity.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.UUID;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.NoticeDetailActivity;
import net.quanotec.app.yodoosaas.activity.ReportDetailActivity;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ChatMessageForwarder;
import net.quanotec.app.yodoosaas.util.JsonUtil;

import org.json.JSONObject;

public class WorkMessageManager {

    private static WorkMessageManager instance;

    /**
     * Context of the first getInstance caller, used for resources and managers, and in bindView as
     * the activity that opens detail screens.
     */
    private Context context;

    public static enum AffairsType {
        /**
         * Codes are Schedule 1, Bill 2, Notice 3 and Report 4. The declaration order differs, so
         * ordinal() does not equal getCode().
         */
        Schedule(1), Notice(3), Report(4), Bill(2);

        AffairsType(int value) {
            this.code = value;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }

    public static AffairsType typeOfGroup(Group group) {
        return group == null ? null : typeFromCode(group.getGroupType());
    }

    /**
     * Inverse of getCode. Any code outside 1..4 returns null, which makes parseEntity, and through
     * it the group-based getters, return null or 0.
     */
    public static AffairsType typeFromCode(int code) {
        AffairsType type = null;
        switch (code) {
            case 1:
                type = AffairsType.Schedule;
                break;
            case 2:
                type = AffairsType.Bill;
                break;
            case 3:
                type = AffairsType.Notice;
                break;
            case 4:
                type = AffairsType.Report;
                break;
        }
        return type;
    }

    /**
     * Matches by instanceof in a fixed order, so subclasses of these entity classes map too; null
     * or any other object gives null.
     */
    public static AffairsType typeOfObject(Object entity) {
        AffairsType type = null;
        if (entity != null) {
            if (entity instanceof Schedule) {
                type = AffairsType.Schedule;
            } else if (entity instanceof BusinessBillList) {
                type = AffairsType.Bill;
            } else if (entity instanceof SystemNotice) {
                type = AffairsType.Notice;
            } else if (entity instanceof Report) {
                type = AffairsType.Report;
            }
        }
        return type;
    }

    WorkMessageManager(Context context) {
        this.context = context;
    }

    public static WorkMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkMessageManager(context);
        }
        return instance;
    }

    /**
     * Null when the group is null, its type code is unknown, or its JSON is null or empty.
     */
    public Object buildEntity(Group group) {
        return group == null ? null : parseEntity(typeOfGroup(group), group.getObjectJson());
    }

    public Object parseEntity(AffairsType type, String objectJson) {
        Object result = null;
        // Null or empty JSON short-circuits before any parsing; for other input, the result is
        // whatever JsonUtil.fromJson returns for the chosen class.
        if (type != null && !TextUtils.isEmpty(objectJson)) {
            switch (type) {
                case Schedule:
                    result = parseJson(objectJson, Schedule.class);
                    break;
                case Report:
                    result = parseJson(objectJson, Report.class);
                    break;
                case Notice:
                    result = parseJson(objectJson, SystemNotice.class);
                    break;
                case Bill:
                    result = parseJson(objectJson, BusinessBillList.class);
                    break;
            }
        }
        return result;
    }

    public void bindGroupView(Group group, View view) {
        if (group != null) {
            bindView(buildEntity(group), view);
        }
    }

    /**
     * Installs a click listener on the view's ll_work_chat_content child. Nothing is installed for
     * a null entity, null view, unknown type, or a Context that is not a BaseActivity. The
     * listener captures the entity, so a click acts on the object as it was at bind time.
     */
    public void bindView(Object entity, View view) {
        if (entity == null || view == null || !(context instanceof BaseActivity))
            return;
        final AffairsType type = typeOfObject(entity);
        if (type != null)
            view.findViewById(R.id.ll_work_chat_content).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BaseActivity activity = (BaseActivity) context;
                    switch (type) {
                        case Schedule:
                            Schedule schedule = (Schedule) entity;
                            // Opens the schedule screen with request code 223, passing the
                            // entity's selected time.
                            ActivityUtils.openSchedule(activity, schedule, false, false,
                                    schedule.getSelectedTime(), 223);
                            break;
                        case Report:
                            Report report = (Report) entity;
                            // The report is fetched again by id, and the detail screen opens only
                            // in onSuccess, with the fetched WorkReport serialized back to JSON as
                            // the report extra.
                            YodooApi.getInstance(context).readWorkReport(report.getId(),
                                    new BaseHttpApi.ResultCallback<WorkReport>() {

                                        @Override
                                        public void onSuccess(WorkReport data) {
                                            String param = JsonUtil.toJson(data);
                                            Report report = data.getReport();
                                            // filterType comes from the fetched report's wtype,
                                            // where 1, 2 and 3 each have a value and anything else
                                            // gets 0x012F, while the reportType extra comes from
                                            // getType.
                                            final int reportType = report.getWtype();
                                            final int filterType = reportType == 1 ? 0x00FF : (reportType == 2 ? 0x00EF
                                                    : (reportType == 3 ? 0x011F : 0x012F));
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("filterType", filterType);
                                            bundle.putInt("reportType", report.getType());
                                            bundle.putString("report", param);
                                            activity.openActivity(ReportDetailActivity.class, bundle, 159);
                                        }
                                    });
                            break;
                        case Notice:
                            SystemNotice notice = (SystemNotice) entity;
                            // The status change is made on the local entity before the request;
                            // the detail screen receives the notice returned by queryNoticeById.
                            notice.setStatus(1);
                            YodooApi.getInstance(activity).queryNoticeById(notice.getId(),
                                    new BaseHttpApi.ResultCallback<SystemNotice>() {

                                        @Override
                                        public void onSuccess(SystemNotice notice) {
                                            Bundle param = new Bundle();
                                            param.putSerializable("notice", notice);
                                            activity.openActivity(NoticeDetailActivity.class, param);
                                        }
                                    });
                            break;
                        case Bill:
                            BusinessBillList item = (BusinessBillList) entity;
                            // Bills open through BillCateManager in COMMON look mode, with the
                            // entity as parsed at bind time.
                            BillCateManager billManager = BillCateManager.getInstance(activity);
                            billManager.openDetail(activity, item, BaseBillDetailActivity.LookType.COMMON);
                            break;
                    }
                }
            });
    }

    /**
     * Each group-based getter parses the group's JSON again on every call, then delegates to the
     * entity-based method.
     */
    public int getIconResOfGroup(Group group) {
        return getIconRes(buildEntity(group));
    }

    public String getDateOfGroup(Group group) {
        return getDate(buildEntity(group));
    }

    public String getTitleOfGroup(Group group) {
        return getTitle(buildEntity(group));
    }

    public int getIconRes(Object entity) {
        return getIconResFor(entity, typeOfObject(entity));
    }

    public String getDate(Object entity) {
        return getDateText(entity, typeOfObject(entity));
    }

    public String getTitle(Object entity) {
        return getTitleText(entity, typeOfObject(entity));
    }

    private <E> E parseJson(String json, Class<E> clazz) {
        return JsonUtil.fromJson(json, clazz);
    }

    /**
     * Report type 1 shows the start date, type 2 shows start, the lable_to text and end, and any
     * other type shows the start month. A zero timestamp leaves the result null. For bills the
     * remark is returned instead of a date.
     */
    private String getDateText(Object entity, AffairsType type) {
        String result = null;
        if (entity != null && type != null) {
            switch (type) {
                case Schedule:
                    result = CommonConfig.minuteFormat.format(((Schedule) entity).getStartDate());
                    break;
                case Report:
                    final Report report = (Report) entity;
                    final int reportType = report.getType();
                    final long startTime = report.getStartDate();
                    final long endTime = report.getEndDate();
                    if (reportType == 1) {
                        if (startTime != 0) {
                            result = CommonConfig.dateFormat.format(new Date(startTime));
                        }
                    } else if (reportType == 2) {
                        if (startTime != 0 && endTime != 0) {
                            result = CommonConfig.dateFormat.format(new Date(startTime))
                                    + context.getString(R.string.lable_to)
                                    + CommonConfig.dateFormat.format(new Date(endTime));
                        }
                    } else {
                        if (startTime != 0) {
                            result = CommonConfig.monthFormat.format(new Date(startTime));
                        }
                    }
                    break;
                case Notice:
                    result = CommonConfig.minuteFormat.format(((SystemNotice) entity).getCreateDate());
                    break;
                case Bill:
                    result = ((BusinessBillList) entity).getRemark();
                    break;
            }
        }
        return result;
    }

    /**
     * Returns 0 when the entity or type is null or no branch matches. Reports map type 1 to daily,
     * 2 to weekly and every other type to monthly.
     */
    private int getIconResFor(Object entity, AffairsType type) {
        int result = 0;
        if (entity != null && type != null) {
            switch (type) {
                case Schedule:
                    result = R.drawable.img_work_msg_schedule;
                    break;
                case Report:
                    final Report report = (Report) entity;
                    switch (report.getType()) {
                        case 1:
                            result = R.drawable.img_work_msg_report_daily;
                            break;
                        case 2:
                            result = R.drawable.img_work_msg_report_weekly;
                            break;
                        default:
                            result = R.drawable.img_work_msg_report_monthly;
                            break;
                    }
                    break;
                case Notice:
                    result = R.drawable.img_work_msg_notice;
                    break;
                case Bill:
                    BusinessBillList item = (BusinessBillList) entity;
                    int billType = item.getType();
                    // getCateType must not return null, because a switch on a null enum throws
                    // NullPointerException. Category types not listed below leave 0.
                    BillCateManager.BillCateType itemType = BillCateManager.getInstance(context).getCateType(billType);
                    switch (itemType) {
                        case ADVANCE_REPAYMENT:
                            result = R.drawable.img_work_msg_advance_repayment;
                            break;
                        case CASH_ADVANCE:
                            result = R.drawable.img_work_msg_cash_advance;
                            break;
                        case DAILY_EXPENSES_APPLICATION:
                            result = R.drawable.img_work_msg_daily_cost_application;
                            break;
                        case DAILY_EXPENSES_CLAIM:
                            result = R.drawable.img_work_msg_daily_cost_claim;
                            break;
                        case TRAVEL_APPLICATION:
                            result = R.drawable.img_work_msg_travel_cost_appliction;
                            break;
                        case TRAVEL_EXPENSES_CLAIM:
                            result = R.drawable.img_work_msg_travel_cost_claim;
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Builds the text used as both the list title and the chat message body; null for a null
     * entity or unknown type.
     */
    private String getTitleText(Object entity, AffairsType type) {
        String result = null;
        if (entity != null && type != null) {
            switch (type) {
                case Schedule:
                    Schedule schedule = (Schedule) entity;
                    result = context.getString(R.string.header_schedule) + ":" + schedule.getName();
                    break;
                case Report:
                    final Report report = (Report) entity;
                    final int reportType = report.getType();
                    final int userId = report.getUserId();
                    // The report's author must be known to UserManager, because that user's remark
                    // fills the argument of the category title format chosen by reportType.
                    final User user = UserManager.getInstance(context).getUserById(userId);
                    result = String.format(CommonConfig.CategoryStyles
                            .getCategoryTitle(context, reportType), user.getRemark());
                    break;
                case Notice:
                    SystemNotice notice = (SystemNotice) entity;
                    result = context.getString(R.string.header_notice) + ":" + notice.getTitle();
                    break;
                case Bill:
                    final BusinessBillList item = (BusinessBillList) entity;
                    final String proposer = item.getProposer();
                    // Falls back to the creator's remark from UserManager when proposer is empty.
                    // findCate must find the bill's type for getName to succeed.
                    final String name = TextUtils.isEmpty(proposer) ? UserManager.getInstance(context)
                            .getUserById(item.getCreateBy()).getRemark() : proposer;
                    final int itemType = item.getType();
                    final BillCate billCate = BillCateManager.getInstance(context).findCate(itemType);
                    result = context.getString(R.string.lable_someone_s_someone, name, billCate.getName());
                    break;
            }
        }
        return result;
    }

    /**
     * The remark argument is used as the peer username of a one-to-one Chat conversation.
     * buildMessage already appends the message to that conversation. After a successful send,
     * ChatMessageForwarder is called with the context parameter, which shadows the manager's
     * field. Send errors and progress are ignored.
     */
    public void sendAffairsMessage(final Context context, Object entity, String remark) {
        EMChatManager manager = EMChatManager.getInstance();
        String username = remark;
        EMConversation conversation = manager.getConversationByType(username,
                EMConversation.EMConversationType.Chat);
        final EMMessage message = buildMessage(entity, conversation);
        manager.sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                ChatMessageForwarder.forwardChatMessage(context, message);
            }

            @Override
            public void onError(int arg0, String arg1) {
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

        });
    }

    /**
     * Returns null for a null entity, a group conversation, an unknown type, or any exception
     * while building. Because addMessage runs only after every attribute and the body are set, a
     * failure leaves the conversation untouched. The attributes carry what parseEntity needs to
     * rebuild the entity: the type code under affairsType and the entity's JSON under object.
     */
    public EMMessage buildMessage(Object entity, EMConversation conversation) {
        EMMessage message = null;
        if (entity == null || conversation.isGroup())
            return message;
        final AffairsType type = WorkMessageManager.typeOfObject(entity);

        if (type != null) {
            try {
                final JSONObject object = new JSONObject(JsonUtil.toJson(entity));

                // 全部设置成功后才返回消息
                final EMMessage created = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // Each call draws a fresh random msgId, so building the same entity twice gives
                // two distinct messages.
                created.setAttribute("msgId", UUID.randomUUID().toString());
                created.setAttribute("object", object);
                created.setAttribute("affairsType", type.getCode());
                created.setAttribute("affairsMessage", true);
                // The body is getTitle's result for the entity, the same title text the chat list
                // shows.
                created.addBody(new TextMessageBody(getTitle(entity)));
                created.setReceipt(conversation.getUserName());

                conversation.addMessage(created);
                message = created;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return message;
    }
}
