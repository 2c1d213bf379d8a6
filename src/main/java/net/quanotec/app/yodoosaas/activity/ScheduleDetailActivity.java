/*
 * Shows one schedule (a meeting) in detail and lets the current user act on it: confirm or refuse
 * it, quit or cancel it, change its reminder, list participants and visible users, open
 * attachments and start a chat. The schedule passed as JSON in the intent is shown at once through
 * showSchedule. Every onResume then queries the server again, and loadCallback redraws all fields,
 * rebuilds participantsMap and sets infoLoaded. Dialog choices flow into onOperationSelected or
 * onClick(DialogInterface, int), which call YodooApi; successful results set RESULT_OK and close
 * the screen. The scope picked in an operation dialog is kept in operationCallback, so a later
 * confirmation dialog can pass it on.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UnreadConversationCache;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.FileNameUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ListViewBuilder;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.ScheduleOperationDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * The activity is itself the listener for its dialogs, its menu and the quit request, so several
 * callbacks below tell their source apart by comparing object identity.
 */
public class ScheduleDetailActivity extends BaseActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, HttpRequest.ResponseCallback<String>, ScheduleOperationDialog.OnScheduleOperationListener,
        SelectListMenu.OnSingleChoiceListener {

    /**
     * 操作范围
     */
    public enum UpdateScope {
        /**
         * 本次
         */
        Currtent, /**
         * 本次及以后
         */
        CurrentAfter
    }

    /**
     * 会议名称
     */
    @ViewInject(R.id.tv_content) private TextView contentText;
    /**
     * 会议时间
     */
    @ViewInject(R.id.tv_time) private TextView timeText;
    /**
     * 会议地址
     */
    @ViewInject(R.id.tv_address) private TextView addressText;
    /**
     * 会议摘要
     */
    @ViewInject(R.id.tv_abstract) private TextView abstractText;
    /**
     * 时间冲突
     */
    @ViewInject(R.id.tv_time_conflict) private TextView conflictText;
    /**
     * 修改提醒
     */
    @ViewInject(R.id.tv_modify_remind) private TextView modifyRemindText;
    /**
     * 退出参会
     */
    @ViewInject(R.id.tv_exit_schedule) private TextView exitScheduleText;
    /**
     * 参会人员
     */
    @ViewInject(R.id.ll_participants) private LinearLayout participantsLayout;
    /**
     * 附件列表
     */
    @ViewInject(R.id.ll_enclosures) private LinearLayout enclosuresLayout;
    /**
     * 公开分布
     */
    @ViewInject(R.id.ll_opens) private LinearLayout opensLayout;
    /**
     * 参会人员
     */
    @ViewInject(R.id.tv_participants) private TextView participantsText;
    /**
     * 会议提醒
     */
    @ViewInject(R.id.tv_notify) private TextView notifyText;
    /**
     * 会议重复
     */
    @ViewInject(R.id.tv_repeat) private TextView repeatText;
    /**
     * 公开分布
     */
    @ViewInject(R.id.tv_opens) private TextView opensText;
    /**
     * 其他操作布局
     */
    @ViewInject(R.id.ll_other) private View otherLayout;
    /**
     * 未确认布局
     */
    @ViewInject(R.id.ll_unconfirm) private View unconfirmLayout;
    /**
     * 公开分布
     */
    @ViewInject(R.id.btn_opens) private View opensButton;
    /**
     * 时间冲突
     */
    @ViewInject(R.id.rl_conflict) private View conflictLayout;
    /**
     * 图片附件列表
     */
    @ViewInject(R.id.ll_enclosure_image) private LinearLayout enclosureImageLayout;
    /**
     * 附件分隔线
     */
    @ViewInject(R.id.line_enclosure) private View enclosureLine;
    /**
     * 数据是否加载完成
     */
    private boolean infoLoaded;
    /**
     * 当前显示的日程
     */
    private Schedule schedule;
    /**
     * 取消或退出日程的确认对话框
     */
    private IOSDialog cancelDialog;
    /**
     * 是否从用户日程转入
     */
    private boolean fromUserSchedule;
    /**
     * 是否从冲突转入的
     */
    private boolean fromConflict;
    /**
     * 提醒选择菜单
     */
    private SelectListMenu warnMenu;
    /**
     * 未处理的时候忽略会议
     */
    private IOSDialog refuseDialog;
    /**
     * 未处理的时候确认会议
     */
    private IOSDialog confirmDialog;
    /**
     * 退出或者取消参会时的会议修改对话框
     */
    private ScheduleOperationDialog exitDialog;
    /**
     * 修改时间、地点的对话框
     */
    private ScheduleOperationDialog updateDialog;
    /**
     * 操作对话框中选中的范围
     */
    private UpdateScope operationCallback;
    /**
     * 是否是日程创建者
     */
    private boolean isOwner;
    /**
     * 参会人员map
     */
    private Map<Integer, List<String>> participantsMap = new HashMap<Integer, List<String>>();

    /**
     * Only inflates the layout. The dialogs are built in initData, and initListener relies on them
     * already existing when it configures updateDialog and calls showSchedule.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
    }

    /**
     * Creates the dialogs and the reminder menu once. showSchedule only reconfigures them, so
     * these must exist before the first schedule is shown.
     */
    @Override public void initData(Bundle savedInstanceState) {
        cancelDialog = new IOSDialog(self);
        warnMenu = new SelectListMenu(self);
        refuseDialog = new IOSDialog(this);
        confirmDialog = new IOSDialog(this);
        exitDialog = new ScheduleOperationDialog(this);
        updateDialog = new ScheduleOperationDialog(this);
    }

    /**
     * Besides the title bar, this shows the schedule from the intent right away, so the schedule
     * field is set before onResume needs its id for the server query.
     */
    @Override public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_schedule_detail);
        setBackTitleRes(R.string.back);
        getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
        updateDialog.setTitle(R.string.title_update_schedule);
        updateDialog.setCurrentText(R.string.btn_update_current);
        updateDialog.setCurrentAfterText(R.string.btn_update_current_after);

        // 提醒不需要展示取消按钮
        warnMenu.setShowCancel(false);

        // This local shadows the field; showSchedule is what stores it into this.schedule.
        Schedule schedule = JsonUtil.fromJson(getIntentBundle().getString("schedule"), Schedule.class);
        showSchedule(schedule);
    }

    /**
     * exitDialog and updateDialog share one listener; onOperationSelected checks which dialog
     * fired to decide between quitting and updating.
     */
    @Override public void initEvents(Bundle savedInstanceState) {
        warnMenu.setOnSingleChoiceListener(this); // 设置提醒变更监听器
        exitDialog.setOnOperationListener(this); // 设置会议退出的时候的，监听器修改是否包含以后的监听器
        updateDialog.setOnOperationListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {

            // The conflict row is clickable only when loadCallback found a conflict. It opens the
            // conflict screen with request code 65, and a result code of 65 coming back makes
            // onActivityResult forward it and close this screen.
            case R.id.rl_conflict: {
                Bundle bundle = new Bundle();
                bundle.putInt("scheduleId", schedule.getId());
                openActivity(ConflictActivity.class, bundle, 65);
            }
                break;
            case R.id.ll_schedule_detail:

                // Opens the full schedule content in the long-content screen in read-only
                // SINGLE_LOOK mode.
                EditLauncher.openLongContentEditor(this, R.string.title_schedule_detail, R.string.hint_please_input_schedule_detail,
                        schedule.getContent(), 0, EditLongContentActivity.EditStatus.SINGLE_LOOK, 4084);

                break;
            // Refusing and confirming go through a confirmation dialog first; the server call
            // happens in onClick(DialogInterface, int) once its sure button is pressed.
            case R.id.btn_refused: // 不参加
                refuseDialog.show();
                break;
            case R.id.btn_confirm: // 参加
                confirmDialog.show();
                break;
            case R.id.btn_participants: // 参与人员
                UserManager userManager = UserManager.getInstance(self);
                String[] unconfirm = null;
                String[] confirmed = null;
                String[] refused = null;

                // The three arrays stay null when the schedule has no user list. Otherwise they
                // come from the chat-id lists that loadCallback stored under keys 0, 1 and 2.
                if (schedule.getScheduleUsers() != null) {
                    List<String> unconfirmList = participantsMap.get(0);
                    List<String> confirmedList = participantsMap.get(1);
                    List<String> refusedList = participantsMap.get(2);

                    // Each list holds chat ids built with buildChatId, grouped by status: key 0
                    // unconfirmed, key 1 confirmed, key 2 all other statuses.
                    unconfirm = unconfirmList.toArray(new String[unconfirmList.size()]);
                    confirmed = confirmedList.toArray(new String[confirmedList.size()]);
                    refused = refusedList.toArray(new String[refusedList.size()]);
                }

                // The owner is passed separately as promoter, because the lists hold only users
                // from the schedule's user list.
                User owner = userManager.getUserById(schedule.getUserId());

                Bundle bundle = new Bundle();
                bundle.putString("promoter", owner.getEasemobId());
                bundle.putStringArray("unconfirm", unconfirm);
                bundle.putStringArray("confirmed", confirmed);
                bundle.putStringArray("refused", refused);
                bundle.putBoolean("canEdit", false);
                // canEdit is false, so the participant screen is opened for viewing only.
                openActivity(JoinUserActivity.class, bundle, 4085);
                break;
            case R.id.btn_opens:
                // 公开人员，不可以编辑的指定查看人员

                userManager = UserManager.getInstance(self);
                // The seeUsers value is passed as it is, a comma-separated id string of the same
                // kind loadCallback splits to draw avatars.
                String seeUsers = schedule.getSeeUsers();

                bundle = new Bundle();

                User promoter = userManager.getUserById(schedule.getUserId());

                bundle.putString("promoter", promoter.getEasemobId());
                bundle.putBoolean("canEdit", false);
                bundle.putString("seeUsers", seeUsers);

                openActivity(SeeUserActivity.class, bundle, 4087);
                break;
            case R.id.btn_modify_remind: // 只有在参会人员才能点击修改提醒
                // The owner gets the full edit screen with the schedule as JSON and a time that
                // falls back to now. Everyone else can only change their reminder through
                // warnMenu, whose choice arrives in onItemSelected.
                if (isOwner) { // 如果是日程创建者
                    bundle = new Bundle();
                    bundle.putString("schedule", JsonUtil.toJson(schedule));
                    bundle.putLong("selectedTime", getSelectedTimeOrNow());
                    openActivity(CreateScheduleActivity.class, bundle, 95);
                } else {
                    warnMenu.show();
                }
                break;
            case R.id.btn_exit_schedule: // 退出日程
                // Choosing a scope in this dialog leads to onOperationSelected, which then asks
                // for final confirmation in cancelDialog.
                exitDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * Chat is allowed only after a load has filled participantsMap. Only unconfirmed and confirmed
     * chat ids are collected, so people who refused are never counted as chat partners.
     */
    @Override public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        if (!infoLoaded) {
            return;
        }
        // 开始聊天
        List<String> users = new ArrayList<String>(); // 获取与会人员的环信标识
        users.addAll(participantsMap.get(0)); // 未确认的与会人员
        users.addAll(participantsMap.get(1)); // 已确认的与会人员

        // With no eligible participant nothing happens, not even a message.
        if (users.isEmpty()) { // 参与人员过少，不创建组
        } else if (users.size() == 1) {
            // 只有一个参与人员
            UserManager userManager = UserManager.getInstance(self);

            User user = null;

            // The owner checks the single participant, while a participant checks the owner. In
            // both cases the chat is still opened through startGroupChat; this lookup only blocks
            // it when the user has status -1.
            if (isOwner) { // 是日程主持人，与参会人员开始单聊
                user = userManager.getUser(users.get(0));
            } else { // 是参与人员，与日程主持人开始单聊
                user = userManager.getUser(userManager.buildChatId(schedule.getUserId()));
            }

            if (user.getStatus() == -1) { // 不是机构用户
                showToast(R.string.toast_user_not_org_user);
            } else {
                // Debug output only; it formats the selected time, which is 0 (the epoch) when
                // none was passed.
                logDebug("sing chat time=" + CommonConfig.minuteFormat.format(new Date(getSelectedTime())));
                startGroupChat();
            }
        } else {
            startGroupChat();
        }
    }

    /**
     * 创建日程关联的群聊并进入聊天
     */
    private void startGroupChat() {
        // Asks GroupManager for the group tied to this schedule id and the selected time, which is
        // 0 when none was passed. The progress dialog stays up until either callback dismisses it.
        GroupManager groupManager = GroupManager.getInstance(self);

        showProgress(self, R.string.Is_sending_a_request).show();
        groupManager.getScheduleGroup(schedule.getId(), getSelectedTime(), new HttpRequest.ResponseCallback<Group>() {

            @Override public void onSuccess(Group group) {
                dismissProgress();
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", group);

                // The group is passed as a serializable under "object" and the chat opens on the
                // group's own chat id as a group chat.
                ChatLauncher.startChat(self, bundle, group.getEasemobId(), EMMessage.ChatType.GroupChat);
            }

            @Override public void onFailure(int errorCode, String msg) {
                showToast(R.string.toast_create_schedule_group_failure);
                dismissProgress();
            }
        });
    }

    /**
     * Re-querying on every resume makes changes made in child screens (edit, conflict,
     * participants) show up on return. The result goes to loadCallback.
     */
    @Override public void onResume() {
        super.onResume();

        // 如果是从会议冲突中进入的，则加载的数据的选中时间是会议开始时间
        long time = fromConflict ? schedule.getStartDate() : getSelectedTime();
        YodooApi.getInstance(self).querySchedule(schedule.getId(), time, loadCallback);
    }

    /**
     * The chosen scope is stored first, because the quit path sends it only later from
     * onClick(DialogInterface, int).
     */
    @Override public void onOperationSelected(ScheduleOperationDialog dialog, UpdateScope updateScope) {
        operationCallback = updateScope;

        // A quit or cancel is confirmed once more through cancelDialog. An update goes out at once
        // with the schedule already changed in memory, for example its warn value set in
        // onItemSelected. A null callback is passed here, so no result is handled for updates.
        if (dialog == exitDialog) { // 点击的是退出会议
            cancelDialog.show();
        } else {
            // 点击的是修改会议时间、地点、提醒、议题、关联
            YodooApi
                    .getInstance(self)
                    .updateScheduleFromDetail(operationCallback, getSelectedTimeOrNow(), schedule, null);
        }
    }

    /**
     * 加载会议信息的回调
     */
    private HttpRequest.ResponseCallback<Schedule> loadCallback = new HttpRequest.ResponseCallback<Schedule>() {

        // showSchedule replaces the field with the server copy and rebuilds flags and dialog
        // texts. After that, ScheduleDetailActivity.this.schedule and the parameter refer to the
        // same object.
        @Override
        public void onSuccess(Schedule schedule) {
            showSchedule(schedule);
            contentText.setText(ScheduleDetailActivity.this.schedule.getName());
            timeText.setSelected(true);

            Resources res = getResources();

            // All-day schedules show start and end as dates only; others use minute precision,
            // both with the same label format.
            if (schedule.getAllDay() == CommonConfig.AllDayFlag.ALL_DAY.getValue()) {
                String startDate = CommonConfig.dateFormat.format(new Date(ScheduleDetailActivity.this.schedule.getStartDate()));
                String endDate = CommonConfig.dateFormat.format(new Date(ScheduleDetailActivity.this.schedule.getEndDate()));
                timeText.setText(getString(R.string.lable_meeting_time, startDate, endDate));
            } else {
                String startDate = CommonConfig.minuteFormat.format(new Date(ScheduleDetailActivity.this.schedule.getStartDate()));
                String endDate = CommonConfig.minuteFormat.format(new Date(ScheduleDetailActivity.this.schedule.getEndDate()));
                timeText.setText(getString(R.string.lable_meeting_time, startDate, endDate));
            }

            addressText.setText(ScheduleDetailActivity.this.schedule.getAddress());

            String content = ScheduleDetailActivity.this.schedule.getContent();

            // The abstract row is hidden when the content is null or empty.
            if (TextUtils.isEmpty(content)) {
                abstractText.setVisibility(View.GONE);
            } else {
                abstractText.setVisibility(View.VISIBLE);
            }
            abstractText.setText(content);

            // 时间冲突
            boolean conflict = ScheduleDetailActivity.this.schedule.isConflict();
            // The conflict row stays in place but is clickable only when it has something to show,
            // which matches the handler in onClick.
            conflictText.setVisibility(conflict ? View.VISIBLE : View.GONE); // 显示已冲突
            conflictLayout.setClickable(conflict);

            // 会议提醒
            int warn = ScheduleDetailActivity.this.schedule.getWarn();

            // Maps the stored warn value to a menu index in the same order onItemSelected maps
            // back: five minutes is 1 up to one day at 6. Any other value, including NONE, selects
            // 0; for example TEN_MINUTES gives index 2.
            if (warn == CommonConfig.RemindType.FIVE_MINUTES.getValue()) {
                warnMenu.setSelection(1);
            } else if (warn == CommonConfig.RemindType.TEN_MINUTES.getValue()) {
                warnMenu.setSelection(2);
            } else if (warn == CommonConfig.RemindType.HALF_HOUR.getValue()) {
                warnMenu.setSelection(3);
            } else if (warn == CommonConfig.RemindType.ONE_HOUR.getValue()) {
                warnMenu.setSelection(4);
            } else if (warn == CommonConfig.RemindType.TWO_HOUR.getValue()) {
                warnMenu.setSelection(5);
            } else if (warn == CommonConfig.RemindType.ONE_DAY.getValue()) {
                warnMenu.setSelection(6);
            } else {
                warnMenu.setSelection(0);
            }

            // 附件列表
            String cids = schedule.getFiles();
            // 获取到文件的cid
            List<String> cidList = new ArrayList<String>();

            // files is a comma-separated cid list. For example "a,b" yields two entries, and empty
            // pieces from "a,,b" are dropped by the isEmpty check in the loop below.
            if (!TextUtils.isEmpty(cids)) {
                String[] strs = cids.split(",");
                cidList.addAll(Arrays.asList(strs));
            }

            // 定义附件列表和附件图片列表
            final List<String> otherFiles = new ArrayList<String>();
            List<String> imageFiles = new ArrayList<String>();

            // 拼接远程资源的地址
            for (String cid : cidList) {
                if (!TextUtils.isEmpty(cid)) {
                    String url = NetworkUtil.getFileUrl(cid);

                    // Files are sorted by the URL that getFileUrl builds from the cid; images go
                    // to the grid and everything else to the clickable list.
                    if (FileNameUtils.isImage(url)) { // 如果是图片格式
                        imageFiles.add(url);
                    } else {
                        otherFiles.add(url);
                    }
                }
            }

            // otherFiles is final so the click listener can capture it; a click previews the URL
            // at the clicked position.
            showEnclosureList(otherFiles, enclosuresLayout, true, new ListViewBuilder.OnItemClickListener() {

                @Override
                public void onClick(View convertView, int position) {
                    Bundle bundle = new Bundle();

                    bundle.putString("enclosure", otherFiles.get(position)); // 参数要求文件路径变量名为enclosure
                    openActivity(EnclosurePreviewActivity.class, bundle);
                }
            });

            // 展示附件列表
            if (imageFiles.size() > 0) {
                enclosureImageLayout.setVisibility(View.VISIBLE);
                // Grid items span the screen width minus the image layout's left and right
                // padding.
                int itemWidth = screenWidth - enclosureImageLayout.getPaddingLeft() - enclosureImageLayout.getPaddingRight();
                // 显示图片列表
                showImageGrid(imageFiles, enclosureImageLayout, itemWidth, false);
            } else {
                enclosureImageLayout.setVisibility(View.GONE);
            }

            // The divider appears only when both an image grid and a file list are shown.
            if (imageFiles.size() > 0 && otherFiles.size() > 0) {
                enclosureLine.setVisibility(View.VISIBLE);
            } else {
                enclosureLine.setVisibility(View.GONE);
            }

            // 显示提示
            String[] notifies = res.getStringArray(R.array.notifies);

            // Uses the same index mapping as the menu selection above, so R.array.notifies needs
            // at least seven entries, with entry 0 meaning no reminder.
            if (warn == CommonConfig.RemindType.FIVE_MINUTES.getValue()) {
                notifyText.setText(notifies[1]);
            } else if (warn == CommonConfig.RemindType.TEN_MINUTES.getValue()) {
                notifyText.setText(notifies[2]);
            } else if (warn == CommonConfig.RemindType.HALF_HOUR.getValue()) {
                notifyText.setText(notifies[3]);
            } else if (warn == CommonConfig.RemindType.ONE_HOUR.getValue()) {
                notifyText.setText(notifies[4]);
            } else if (warn == CommonConfig.RemindType.TWO_HOUR.getValue()) {
                notifyText.setText(notifies[5]);
            } else if (warn == CommonConfig.RemindType.ONE_DAY.getValue()) {
                notifyText.setText(notifies[6]);
            } else {
                notifyText.setText(notifies[0]);
            }

            if (schedule.isRepeat() == CommonConfig.RepeatFlag.NOT_REPEAT.getValue()) { // 不重复
                repeatText.setText(R.string.lable_not_repeat);
            } else {
                String[] repeats = res.getStringArray(R.array.a_weeks);

                int repeatType = schedule.getRepeatType();
                int repeatHz = schedule.getRepeatHz();
                int endType = schedule.getEndType();

                String endStr = null;

                // The end text is "never", a total count, or, for any other end type, an end
                // value, and it is appended after the repeat text.
                if (endType == CommonConfig.RepeatEndType.NEVER.getValue()) {
                    endStr = getString(R.string.lable_never_end);
                } else if (endType == CommonConfig.RepeatEndType.COUNT.getValue()) {
                    endStr = getString(R.string.lable_total_count, schedule.getEndValue());
                } else {
                    endStr = getString(R.string.lable_end_, schedule.getEndValue());
                }

                // R.array.a_weeks holds format strings indexed 0 for days, 1 for weeks, 2 for
                // months and 3 for any other unit, each filled with repeatHz.
                if (repeatType == CommonConfig.RepeatUnit.A_DAY.getValue()) {
                    repeatText.setText(String.format(repeats[0], repeatHz));
                } else if (repeatType == CommonConfig.RepeatUnit.A_WEEK.getValue()) {
                    repeatText.setText(String.format(repeats[1], repeatHz));
                    String[] weeks = res.getStringArray(R.array.weeks);

                    // repeatValue holds 1-based weekday numbers separated by commas, each of which
                    // must parse as an integer within R.array.weeks. For example "1,3" appends "，"
                    // plus weeks[0], then "、" plus weeks[2].
                    String weekNum = schedule.getRepeatValue();

                    if (!TextUtils.isEmpty(weekNum)) {

                        String[] values = weekNum.split(",");

                        int[] week = new int[values.length];

                        for (int i = 0; i < values.length; i++) {
                            week[i] = Integer.valueOf(values[i]);
                            repeatText.append(i == 0 ? "，" : "、");
                            repeatText.append(weeks[week[i] - 1]);
                        }

                    }

                } else if (repeatType == CommonConfig.RepeatUnit.A_MONTH.getValue()) {
                    repeatText.setText(String.format(repeats[2], repeatHz));
                } else {
                    repeatText.setText(String.format(repeats[3], repeatHz));
                }

                repeatText.append("，" + endStr);
            }

            // 获取可以查询主持人信息
            UserManager userManager = UserManager.getInstance(self);

            // 用户信息
            List<ScheduleUser> scheduleUsers = ScheduleDetailActivity.this.schedule.getScheduleUsers();

            // 初始化map
            List<String> unconfirm = new ArrayList<String>();
            List<String> confirmed = new ArrayList<String>();
            List<String> refused = new ArrayList<String>();

            // Buckets each listed user by status: 0 is unconfirmed, 1 confirmed, and any other
            // value refused. The stored value is the chat id built from the user id, not the user
            // object.
            if (scheduleUsers != null) {
                for (ScheduleUser scheduleUser : scheduleUsers) {
                    int status = scheduleUser.getStatus();
                    int userId = scheduleUser.getUserId();

                    String chatId = userManager.buildChatId(userId);
                    User user = userManager.getUserById(userId);
                    // Non-organisation users are skipped and left out of all three lists.
                    if (user.getId() < 0) {
                        // 非机构用户
                        continue;
                    }
                    // 在参与人员
                    if (status == 0) {
                        unconfirm.add(chatId);
                    } else if (status == 1) {
                        confirmed.add(chatId);
                    } else {
                        refused.add(chatId);
                    }
                }
            }

            // 在1、未确认 2、已确认内部的人员，才可以开始群聊
            // 1、是主持人，与参与人员开始群聊
            // 2、非主持人，仅与主持人员开始单聊
            // 3、在已拒绝内部，不允许开始群聊和单聊

            // 填充map
            participantsMap.put(0, unconfirm);
            // These three keys are what the participants click and the chat button read. Each load
            // replaces all three lists.
            participantsMap.put(1, confirmed);
            participantsMap.put(2, refused);

            // isCreater starts true only for the owner; the loop below also sets it for a current
            // user found in the user list.
            int currId = userManager.getCurrentUser().getId();
            int ownerId = schedule.getUserId();
            User promoter = userManager.getUserById(ownerId);
            boolean isCreater = false;

            if (currId == ownerId) {
                isCreater = true;
            }

            List<ScheduleUser> users = schedule.getScheduleUsers();
            List<String> userIds = new ArrayList<String>(); // 参与人员id
            // The owner always leads both the id list and the name text, before any listed user.
            userIds.add(String.valueOf(ownerId));
            StringBuilder participantsBuilder = new StringBuilder(promoter.getRemark());

            int count = users == null ? 0 : users.size();

            if (users != null && count > 0) { // 存在参与人员

                participantsBuilder.append(","); // 第一个逗号

                // At most two listed users are named after the owner. Only indexes 0 and 1
                // qualify, so a skipped user at those positions means fewer names are shown. For
                // example, owner A with org users B, C and D gives "A,B,C" and an id list of 4.
                count = count > 2 ? 2 : count;

                for (int i = 0; i < users.size(); i++) {
                    ScheduleUser scheduleUser = users.get(i);
                    int id = scheduleUser.getUserId();
                    User user = userManager.getUserById(id);

                    if (user.getId() > 0) {
                        userIds.add(Integer.toString(id));
                        if (i < count) {
                            if (i != 0) {
                                participantsBuilder.append(","); // , 号
                            }
                            participantsBuilder.append(user.getRemark());
                        }
                    }

                    // 当前用户是创建者或参与人员
                    if (!isCreater && currId == id) {

                        isCreater = true;
                    }

                }
            }

            // 显示聊天按钮
            boolean hide = true;

            // The chat button shows only for the owner or a listed user, when someone is still
            // unconfirmed or confirmed, and when the refused list does not contain the current
            // user id.
            if (isCreater && (unconfirm.size() + confirmed.size() > 0)
                    && !refused.contains(userManager.getCurrentUserId())) { // 未确认和已确认中人员大于0个，并且当前用户未拒绝

                hide = false; // 让其显示
            }

            getRightImageButton().setVisibility(hide ? View.GONE : View.VISIBLE);

            // count now means all people in userIds, owner included. Above 3 the label adds the
            // total; in the example above it shows "A,B,C" with 4.
            count = userIds.size();
            if (!TextUtils.isEmpty(participantsBuilder)) {

                if (count > 3) {
                    participantsText.setText(getString(R.string.lable_participants_count, participantsBuilder, count));
                } else {
                    participantsText.setText(participantsBuilder);
                }

            } else {
                participantsText.setText(null);
            }

            // 显示用户头像
            showParticipantAvatars(userIds, participantsLayout);

            // userIds always holds the owner id, so count is at least 1 at this point.
            if (count > 0) {
                participantsLayout.setVisibility(View.VISIBLE);

            } else {
                participantsLayout.setVisibility(View.GONE);
            }

            // 显示用户
            String seeUsers = schedule.getSeeUsers();
            List<String> seeUserIds = new ArrayList<String>();

            int open = schedule.getOpen();

            // Only the assigned-viewers mode with a non-empty list shows the viewer row. It is
            // summarized as the first viewer's remark plus the total number of viewers, and the
            // arrow marks the button as clickable.
            if (open == CommonConfig.Visibility.ASSIGNER.getValue() && !TextUtils.isEmpty(seeUsers)) { // 指定人可查看
                // 指定查看者
                String[] strs = seeUsers.split(",");
                seeUserIds.addAll(Arrays.asList(strs));
                opensLayout.setVisibility(View.VISIBLE);
                opensButton.setClickable(true);
                opensText.setCompoundDrawables(null, null, DrawableUtil.getDrawable(self, R.drawable.draw_arrow_gray_right), null);
                User user = userManager.getUserById(Integer.valueOf(strs[0]));
                opensText.setText(getString(R.string.lable_designated_, user.getRemark(), Integer.valueOf(seeUserIds.size()))); // 显示

            } else {
                // For other modes the row is hidden and not clickable. The text is options[0] for
                // not public and options[1] for any other value.
                opensLayout.setVisibility(View.GONE);
                opensButton.setClickable(false);
                opensText.setCompoundDrawables(null, null, null, null);

                final String[] options = res.getStringArray(R.array.open_degrees);

                if (open == CommonConfig.Visibility.NOT_PUBLIC.getValue()) {
                    opensText.setText(options[0]);

                } else { // 公开
                    opensText.setText(options[1]);
                }
            }

            // In the non-assigned case seeUserIds is empty, so the viewer avatars are drawn from
            // an empty list.
            showParticipantAvatars(seeUserIds, opensLayout);

            // 是否显示其他操作布局
            int st = schedule.getStatus();

            // Action rows appear only for people in userIds who did not come from the user's
            // schedule list or from a conflict. Status 0 shows confirm and refuse, status 1 shows
            // the other actions, and any other status shows neither.
            if (userIds.contains(String.valueOf(currId)) && !fromUserSchedule && !fromConflict) {
                if (st == 0) {

                    unconfirmLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.GONE);
                } else if (st == 1) {

                    unconfirmLayout.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.VISIBLE);
                } else {
                    unconfirmLayout.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.GONE);
                }
            } else {
                unconfirmLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.GONE);
            }

            // Set last, after participantsMap is filled; onRightIbClick and onItemSelected check
            // it before acting.
            infoLoaded = true;
        }

        @Override public void onFailure(int statusCode, String errorMsg) {
            // For other codes a known message from ActivityStack.ErrorMessages is shown, or a
            // generic network message when none exists, and the screen stays open.
            if (statusCode == 1004) { // 日程被删除，则直接退出
                showToast(R.string.toast_schedule_canceled);
                finish();
            } else {
                String msg = ActivityStack.ErrorMessages.getMessage(statusCode);

                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.quanotec_toast_net_exception);
                }

                showToast(msg);
            }
        }
    };

    /**
     * 修改结果回调
     */
    private HttpRequest.ResponseCallback<String> finishCallback = new HttpRequest.ResponseCallback<String>() {

        // Used for confirm and refuse; success closes the screen with RESULT_OK so the caller can
        // refresh.
        @Override public void onSuccess(String t) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override public void onFailure(int errorNo, String strMsg) {

        }
    };

    /**
     * This is the callback given to quitSchedule; success closes the screen with RESULT_OK, the
     * same as finishCallback.
     */
    @Override public void onSuccess(String t) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override public void onFailure(int errorNo, String strMsg) {

    }

    /**
     * Only buttons registered with this listener reach here, which are the sure or exit buttons;
     * every cancel button was given a null listener.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        YodooApi api = YodooApi.getInstance(self);
        int cid = schedule.getId();

        if (dialog == cancelDialog) { // 是否是退出参会
            // operationCallback holds the scope chosen earlier in exitDialog. The time falls back
            // to now when no time was passed in.
            api.quitSchedule(operationCallback, getSelectedTimeOrNow(), cid, this);

        } else if (dialog == refuseDialog) { // 忽略参会
            // Refusing is sent as ConflictState.CONFLICT and confirming as ConflictState.CONFIRM,
            // both for this schedule id.
            api.confirmSchedule(CommonConfig.ConflictState.CONFLICT, cid, finishCallback);
        } else if (dialog == confirmDialog) { // 确认参会
            api.confirmSchedule(CommonConfig.ConflictState.CONFIRM, cid, finishCallback);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 65 from any child is passed up with its data and closes this screen,
        // whatever the request code was.
        if (resultCode == 65) { // 与冲突处理页面
            setResult(65, data);

            finish();
        } else if (resultCode == Activity.RESULT_OK) { // 正常处理

            // Of the OK results, only request 95 (the owner's edit screen) closes this screen;
            // other OK results wait for the reload in onResume.
            switch (requestCode) {
                case 95:
                    setResult(Activity.RESULT_OK);
                    finish();

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The text updates at once, but the server only hears of the change after a load, through
     * updateDialog. That dialog asks for a scope and then onOperationSelected sends the modified
     * schedule.
     */
    @Override public void onItemSelected(SelectListMenu menu, int position) { // warnMenu;
        // 会议提醒
        notifyText.setText(menu.getSelectedText());
        CommonConfig.RemindType remind = CommonConfig.RemindType.NONE;

        switch (position) {
            case 0:
                remind = CommonConfig.RemindType.NONE;
                break;
            case 1:
                remind = CommonConfig.RemindType.FIVE_MINUTES;
                break;
            case 2:
                remind = CommonConfig.RemindType.TEN_MINUTES;
                break;
            case 3:
                remind = CommonConfig.RemindType.HALF_HOUR;
                break;
            case 4:
                remind = CommonConfig.RemindType.ONE_HOUR;
                break;
            case 5:
                remind = CommonConfig.RemindType.TWO_HOUR;
                break;
            case 6:
                remind = CommonConfig.RemindType.ONE_DAY;
                break;

            // Unknown positions keep the NONE reminder set above.
            default:
                break;
        }

        // The infoLoaded check keeps selections made before the first load from changing the
        // schedule or opening the scope dialog.
        if (infoLoaded) { // 数据加载完成
            schedule.setWarn(remind.getValue());
            updateDialog.show();
        }
    }

    /**
     * 获取用户选择的时间，如果用户未选择则返回当前时间
     * 
     * @return 选择的时间或当前时间
     */
    private long getSelectedTimeOrNow() {
        // A value of 0 means no time was passed, and it is replaced by the current time in epoch
        // milliseconds.
        long time = getSelectedTime();

        if (time == 0) {
            time = new Date().getTime();
        }

        return time;
    }

    /**
     * 获取用户选择的时间
     * 
     * @return 用户未选择返回0，否则返回选择的时间
     */
    private long getSelectedTime() {
        // Reads the "selectedTime" extra, defaulting to 0 when the caller did not set it.
        return getIntentBundle().getLong("selectedTime", 0L);
    }

    /**
     * 显示装载好schedule的信息
     * 
     * @param schedule 要显示的日程
     */
    private void showSchedule(Schedule schedule) {
        // Used both for the intent copy and for each server copy, so everything below is
        // recomputed on every load.
        this.schedule = schedule;

        UserManager userManager = UserManager.getInstance(self);

        // When opened from a notification, all messages in the one-to-one conversation with the
        // owner are marked read and removed from the unread cache.
        if (AppController.getInstance().isFromNotification()) { // 标记与创建者的会话为已读
            String userName = userManager.getUserById(this.schedule.getUserId()).getEasemobId();
            EMConversation conversation = EMChatManager.getInstance().getConversationByType(userName,
                    EMConversation.EMConversationType.Chat);
            conversation.markAllMessagesAsRead(); // 设置当前会话所有消息均为已读
            UnreadConversationCache.getInstance(this).removeUnread(userName);
        }

        // Both flags are read again from the intent on each call; they decide whether the action
        // rows may show.
        fromUserSchedule = getIntentBundle().getBoolean("userSchedule");
        fromConflict = getIntentBundle().getBoolean("fromConflict");

        // Ownership is decided by comparing the schedule's user id with the current user's id.
        isOwner = this.schedule.getUserId() == userManager.getCurrentUser().getId();

        // The owner cancels the whole schedule and gets a title and a sure button; others only get
        // an exit message and an exit button.
        if (isOwner) {
            cancelDialog.setTitle(R.string.lable_confirm_cancel_schedule);
            cancelDialog.setMessage(R.string.lable_cancel_schedule_prompt);
            cancelDialog.setRightButton(R.string.btn_sure, this);

        } else {
            cancelDialog.setMessage(R.string.lable_confirm_exit_schedule);
            cancelDialog.setRightButton(R.string.btn_exit, this);
        }
        cancelDialog.setLeftButton(R.string.btn_cancel, null);
        cancelDialog.setRightButtonTextColor(R.color.color_delete_button_text);

        // 设置按钮名称
        exitScheduleText.setText(isOwner ? R.string.btn_cancel_schedule : R.string.btn_exit_schedule);
        modifyRemindText.setText(isOwner ? R.string.btn_edit_detail : R.string.btn_modify_remind);

        // 设置提醒
        warnMenu.setItemsFromResource(R.array.notifies);
        warnMenu.setSingleChoice(true);

        // 注册拒绝和确认会议的监听器
        refuseDialog.setMessage(R.string.lable_refused_schedule);
        // In these two dialogs the sure button is on the left and cancel on the right, the reverse
        // of cancelDialog.
        refuseDialog.setLeftButton(R.string.btn_sure, this);
        refuseDialog.setRightButton(R.string.btn_cancel, null);

        confirmDialog.setMessage(R.string.lable_confirm_schedule);
        confirmDialog.setLeftButton(R.string.btn_sure, this);
        confirmDialog.setRightButton(R.string.btn_cancel, null);

        // exitDialog wording follows ownership in the same way as cancelDialog: cancel for the
        // owner, exit for everyone else.
        exitDialog.setTitle(isOwner ? R.string.title_cancel_schedule : R.string.title_exit_schedule);
        exitDialog.setCurrentText(isOwner ? R.string.btn_cancel_current : R.string.btn_exit_current);
        exitDialog.setCurrentAfterText(isOwner ? R.string.btn_cancel_current_after : R.string.btn_exit_current_after);
    }
}
