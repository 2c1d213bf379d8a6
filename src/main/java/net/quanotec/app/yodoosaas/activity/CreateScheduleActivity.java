/*
 * Drives a form for creating a new calendar schedule or editing an existing one, holding the
 * chosen values in fields and sending them to YodooApi. initData builds the dialogs and menus, and
 * initListener configures them. initListener also fills default times and, when the intent bundle
 * carries a "schedule" JSON, copies that schedule into both the labels and the state fields. Row
 * clicks open dialogs or child activities, and onActivityResult and the dialog callbacks write
 * their results back into the same fields. Save validates the form, truncates the dates and then
 * takes one of two paths: create mode calls createSchedule directly, while edit mode goes through
 * operationDialog and onOperationSelected to updateScheduleWithSure. A successful response sets
 * RESULT_OK and closes the activity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.CommonConfig.AllDayFlag;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RemindType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatEndType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatFlag;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatUnit;
import net.quanotec.app.yodoosaas.constant.CommonConfig.Visibility;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.EditDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.ScheduleEditDialog;
import net.quanotec.app.yodoosaas.view.ScheduleOperationDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * 新增，编辑日程Activity
 */
public class CreateScheduleActivity extends BaseActivity implements DialogInterface.OnClickListener, TextWatcher,
		View.OnClickListener, ToggleButton.OnToggleChanged, HttpRequest.ResponseCallback<Schedule>,
		DateTimeDialog.OnDateTimeSetListener, ScheduleOperationDialog.ScheduleOperationListener,
		SelectListMenu.SingleChoiceListener {

	/** 请求码 */
	private static final int REQ_SELECT_JOIN_USER = 127;
	/**
	 * Each code tags one child launch so onActivityResult can route its result;
	 * REQ_SELECT_JOIN_USER shares a branch with REQ_SELECT_JOIN_USER2, and the two open-user codes
	 * share another.
	 */
	private static final int REQ_SELECT_EVERY_TIME = 175;
	private static final int REQ_SELECT_ADDRESS = 191;
	private static final int REQ_SELECT_OPEN_USER = 239;
	private static final int REQ_SELECT_SCHEDULE_DETAIL = 4084;
	/**
	 * Used when participants already exist, so the result comes back from JoinUserActivity rather
	 * than straight from the contact picker; both land in the same branch.
	 */
	private static final int REQ_SELECT_JOIN_USER2 = 4085;
	private static final int REQ_SCHEDULE_FILE = 4086;
	private static final int REQ_SELECT_OPEN_USER2 = 4087;

	/**
	 * Set to the running activity in onCreate.
	 */
	public static CreateScheduleActivity instance;

	/** 标题 */
	@ViewInject(R.id.et_title)
	private EditText titleInput;
	/** 全天开关 */
	@ViewInject(R.id.tb_all_day)
	private ToggleButton allDayToggle;
	/** 日程开始时间 */
	@ViewInject(R.id.tv_start)
	private TextView startText;
	/** 日程结束时间 */
	@ViewInject(R.id.tv_end)
	private TextView endText;
	/** 提醒 */
	@ViewInject(R.id.tv_notify)
	private TextView notifyText;
	/** 参与人 */
	@ViewInject(R.id.tv_participants)
	private TextView participantsText;
	/** 日程地点 */
	@ViewInject(R.id.tv_address)
	private TextView addressText;
	/** 日程内容 */
	@ViewInject(R.id.tv_schedule_detail)
	private TextView detailText;
	/** 附件 */
	@ViewInject(R.id.tv_enclosure)
	private TextView enclosureText;
	/** 公开度 */
	@ViewInject(R.id.tv_open_degree)
	private TextView openDegreeText;
	/** 保存按钮 */
	@ViewInject(R.id.btn_save)
	private Button saveButton;
	/**
	 * Row for picking specific viewers; onItemSelected shows it and its divider line only when the
	 * visibility menu selects index 2 (ASSIGNER), and hides both for indexes 0 and 1.
	 */
	@ViewInject(R.id.ll_designated)
	private LinearLayout designatedLayout;
	@ViewInject(R.id.line_designated)
	private View designatedLine;
	/**
	 * Shows the first viewer's remark with the total viewer count, formatted through
	 * lable_participants_count.
	 */
	@ViewInject(R.id.tv_designated)
	private TextView designatedText;

	/**
	 * Human-readable repeat summary, built in initListener from a loaded schedule or taken from
	 * the "repaetSet" extra RepeatSetActivity returns; Save refuses to proceed while it contains
	 * the never-end label.
	 */
	@ViewInject(R.id.tv_repeat)
	private TextView repeatText;

	/** 重复时间单位 */
	private RepeatUnit repeatType = RepeatUnit.A_DAY;
	/** 重复结束类型 */
	private RepeatEndType endType = RepeatEndType.NEVER;
	/** 重复结束值 */
	private String endValue = "1";
	/** 重复间隔 */
	private int repeatHz = 1;
	/** 日程全天标识 全天/非全天 */
	private AllDayFlag allDayType = AllDayFlag.NOT_ALL_DAY;
	/** 日程开始时间 */
	private Date startDate = new Date();
	/** 日程结束时间 */
	private Date endDate = new Date();
	/** 参与人ids */
	private String participantIds;
	/** 是否重复 */
	private RepeatFlag repeatMode = RepeatFlag.NOT_REPEAT;
	/** 公开度标识 */
	private Visibility openType = Visibility.NOT_PUBLIC;
	/** 所指定可见人 */
	private String seeUserIds;
	/** 提醒 */
	private RemindType warnType2 = RemindType.NONE;
	/** etag */
	private String etag;
	/**
	 * Comma-separated attachment ids sent with the save request; fileList holds the same ids split
	 * apart and only decides whether the attachment row shows the look label.
	 */
	private String fileIds;
	private List<String> fileList = new ArrayList<String>();

	/** 重复方式 */
	private String repeatValue;

	/**
	 * Kept only on the create path; the update path shows a progress view through showProgress
	 * without storing it here.
	 */
	private Progress progressDialog;
	private UserManager userDao;
	private DateTimeDialog dateTimeDialog;
	private IOSDialog cancelDialog;
	private SelectListMenu notifyMenu, openDegreeMenu;
	private EditDialog detailDialog, addressDialog;
	private ScheduleEditDialog scheduleEditDialog;

	/**
	 * In edit mode Save shows this dialog so the user picks an update scope, which arrives in
	 * onOperationSelected.
	 */
	private ScheduleOperationDialog operationDialog;
	/**
	 * Non-null only when the intent bundle carried a "schedule" JSON; this null test separates
	 * create mode from edit mode throughout the class.
	 */
	private Schedule schedule;
	/**
	 * Chat ids returned by the contact picker for participants, kept so JoinUserActivity can list
	 * them as unconfirmed when reopened.
	 */
	private String[] selectedUsers;
	/**
	 * Holds R.id.rl_start or R.id.rl_end; while it is still zero, onDateSet falls into its default
	 * branch and changes nothing.
	 */
	private int pickerTargetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Turns swipe gestures off before setting the layout, then exposes this activity through
		// the static instance field.
		super.onCreate(savedInstanceState);
		setSwipeGestureEnabled(false);
		setContentView(R.layout.activity_create_schedule);
		instance = this;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Only constructs helpers here; initListener and every click handler dereference these
		// objects, so they must exist before the form is configured.
		dateTimeDialog = new DateTimeDialog(self);
		notifyMenu = new SelectListMenu(self);
		openDegreeMenu = new SelectListMenu(self);
		detailDialog = new EditDialog(self);
		addressDialog = new EditDialog(self);
		scheduleEditDialog = new ScheduleEditDialog(self);
		userDao = UserManager.getInstance(self);
		cancelDialog = new IOSDialog(self);
		operationDialog = new ScheduleOperationDialog(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_create_schedule);
		setBackTitleRes(R.string.back);

		cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
		cancelDialog.setPositiveButton(R.string.btn_sure, this);
		cancelDialog.setNegativeButton(R.string.btn_cancel, null);

		operationDialog.setTitle(R.string.title_update_schedule);
		operationDialog.setCurrentText(R.string.btn_update_current);
		operationDialog.setCurrentAfterText(R.string.btn_update_current_after);

		// Save starts enabled; it is disabled only while a create request is in flight.
		saveButton.setEnabled(true);

		// The time comes from the intent bundle or falls back to now; the default end is one hour
		// later, e.g. a selected 09:30 gives 09:30 to 10:30.
		long selectedTime = getSelectedTime();
		dateTimeDialog.setDate(new Date(selectedTime));
		startDate = new Date(selectedTime);
		endDate = new Date(selectedTime + AlarmManager.INTERVAL_HOUR);
		String startDateStr = CommonConfig.minuteFormat.format(startDate);
		String endDateStr = CommonConfig.minuteFormat.format(endDate);
		startText.setText(startDateStr);
		endText.setText(endDateStr);

		// Item order in these arrays must match the index switches in onItemSelected and the index
		// mappings in the edit branch below.
		notifyMenu.setItemsFromResource(R.array.notifies);
		notifyMenu.setDefaultSelected(true);

		openDegreeMenu.setItemsFromResource(R.array.open_degrees);
		openDegreeMenu.setDefaultSelected(true);

		// Both edit dialogs route their positive button to onClick(DialogInterface), which copies
		// the typed text into the matching label.
		detailDialog.setNegativeButton(R.string.btn_cancel, null);
		detailDialog.setPositiveButton(R.string.btn_sure, this);

		addressDialog.setNegativeButton(R.string.btn_cancel, null);
		addressDialog.setPositiveButton(R.string.btn_sure, this);

		// 初始化编辑
		schedule = JsonUtil.fromJson(getIntentBundle().getString("schedule"), Schedule.class);
		// When no schedule JSON is present, the default times above stay and the form remains in
		// create mode.
		if (schedule != null) {
			setTitle(R.string.title_edit_schedule);
			titleInput.setText(schedule.getName());
			// Places the cursor after the loaded title.
			titleInput.setSelection(getTrimmedText(titleInput).length());

			// Loaded times replace the defaults; onToggle then rewrites both time labels in the
			// day-only or minute format that matches the all-day flag.
			startDate = new Date(schedule.getStartDate());
			endDate = new Date(schedule.getEndDate());
			if (schedule.getAllDay() == AllDayFlag.ALL_DAY.getValue()) {
				allDayToggle.setToggle(true);
				onToggle(allDayToggle, true);
			} else {
				allDayToggle.setToggle(false);
				onToggle(allDayToggle, false);
			}

			// 重复
			if (schedule.isRepeat() == RepeatFlag.NOT_REPEAT.getValue()) {
				repeatMode = RepeatFlag.NOT_REPEAT;
				repeatText.setText(null);
				repeatText.setHint(R.string.lable_not_repeat);
			} else {
				repeatText.setHint(null);
				repeatMode = RepeatFlag.REPEAT;
				// repeatHz is the interval inserted into the a_weeks format strings; e.g. interval
				// 2 with a weekly unit formats units[1] with 2.
				repeatHz = schedule.getRepeatHz();
				repeatValue = schedule.getRepeatValue();

				// The a_weeks entries are indexed day, week, month, year (0 to 3); any repeat type
				// that is not day, week or month is treated as yearly.
				String[] units = getResources().getStringArray(R.array.a_weeks);
				int type = schedule.getRepeatType();

				// 每天
				if (type == RepeatUnit.A_DAY.getValue()) {
					repeatType = RepeatUnit.A_DAY;
					repeatText.setText(String.format(units[0], repeatHz));
					// 每周
				} else if (type == RepeatUnit.A_WEEK.getValue()) {
					repeatType = RepeatUnit.A_WEEK;
					repeatText.setText(String.format(units[1], repeatHz));

					// repeatValue lists 1-based weekday numbers separated by commas, each mapped
					// to weeks[n-1]; e.g. "1,3" appends the first and third entries, the first
					// after a full-width comma and later ones after an enumeration comma.
					String[] str = getResources().getStringArray(R.array.weeks);
					String value = schedule.getRepeatValue();
					if (!TextUtils.isEmpty(value)) {
						String[] item = value.split(",");
						int[] weeks = new int[item.length];
						for (int i = 0; i < item.length; i++) {
							weeks[i] = Integer.valueOf(item[i]);
							repeatText.append(i == 0 ? "，" : "、");
							repeatText.append(str[weeks[i] - 1]);
						}
					}
					// 每月
				} else if (type == RepeatUnit.A_MONTH.getValue()) {
					repeatType = RepeatUnit.A_MONTH;
					repeatText.setText(String.format(units[2], repeatHz));
					// 每年
				} else {
					repeatType = RepeatUnit.A_YEAR;
					repeatText.setText(String.format(units[3], repeatHz));
				}

				// When the stored end value is empty, a count defaults to "1" and an end date
				// defaults to the current time in fullDateTimeFormat.
				type = schedule.getEndType();
				String value = schedule.getEndValue();
				if (type == RepeatEndType.NEVER.getValue()) {
					endType = RepeatEndType.NEVER;
				} else if (type == RepeatEndType.COUNT.getValue()) {
					endType = RepeatEndType.COUNT;
					endValue = TextUtils.isEmpty(value) ? "1" : value;
				} else {
					endType = RepeatEndType.DATE;
					endValue = TextUtils.isEmpty(value) ? CommonConfig.fullDateTimeFormat.format(new Date()) : value;
				}

				if (schedule.isRepeat() != RepeatFlag.NOT_REPEAT.getValue()) {
					// Appends the end rule to the summary: the never-end text, the total count, or
					// the end date reformatted to minute precision; if that date fails to parse,
					// the raw stored value is shown.
					String text;
					if (type == RepeatEndType.NEVER.getValue()) {
						text = getString(R.string.lable_never_end);
					} else if (type == RepeatEndType.COUNT.getValue()) {
						text = getString(R.string.lable_total_count, schedule.getEndValue());
					} else {
						try {
							// This local endDate shadows the field, so the schedule's start and
							// end fields are not touched here.
							Date endDate = CommonConfig.fullDateTimeFormat.parse(schedule.getEndValue());
							text = getString(R.string.lable_end_, CommonConfig.minuteFormat.format(endDate));
						} catch (ParseException e) {
							text = value;
							e.printStackTrace();
						}
					}
					repeatText.append("，" + text);
				}
			}

			// Maps the stored reminder value to a menu index matching the switch in
			// onItemSelected; an unrecognized value selects index 0, no reminder.
			int warn = schedule.getWarn();
			if (warn == RemindType.FIVE_MINUTES.getValue()) {
				notifyMenu.setSelectedIndex(1);
			} else if (warn == RemindType.TEN_MINUTES.getValue()) {
				notifyMenu.setSelectedIndex(2);
			} else if (warn == RemindType.HALF_HOUR.getValue()) {
				notifyMenu.setSelectedIndex(3);
			} else if (warn == RemindType.ONE_HOUR.getValue()) {
				notifyMenu.setSelectedIndex(4);
			} else if (warn == RemindType.TWO_HOUR.getValue()) {
				notifyMenu.setSelectedIndex(5);
			} else if (warn == RemindType.ONE_DAY.getValue()) {
				notifyMenu.setSelectedIndex(6);
			} else {
				notifyMenu.setSelectedIndex(0);
			}

			// Every participant id goes into participantIds, but only the first three names are
			// shown; e.g. five participants give five ids, names "A,B,C", and the count 5 through
			// lable_participants_count.
			List<ScheduleUser> scheduleUsers = schedule.getScheduleUsers();
			if (scheduleUsers != null && scheduleUsers.size() > 0) {
				UserManager userManager = UserManager.getInstance(self);
				int count = scheduleUsers.size();
				// 最多显示3个
				int maxCount = count > 3 ? 3 : count;

				StringBuilder ids = new StringBuilder();
				StringBuilder names = new StringBuilder();
				for (int i = 0; i < count; i++) {
					int userId = scheduleUsers.get(i).getUserId();
					// 构造用户id
					if (i != 0) {
						ids.append(",");
					}
					ids.append(userId);

					// 构造用户名称
					if (i < maxCount) {
						// getUserById may return null for an unknown participant, whose name is
						// then left blank.
						User participant = userManager.getUserById(userId);
						names.append(participant == null ? "" : participant.getRemark());
					}
					// Commas go only between shown names, so no comma follows the third name.
					if (i < maxCount - 1) {
						names.append(",");
					}
				}

				participantIds = ids.toString();
				// 重新设置参与人文本
				if (count > 3) {
					participantsText.setText(getString(R.string.lable_participants_count, names, count));
				} else {
					participantsText.setText(names);
				}
			} else {
				participantsText.setText(null);
			}

			// Only the first viewer's remark is looked up; the label pairs it with the total
			// number of viewer ids.
			seeUserIds = schedule.getSeeUsers();
			if (!TextUtils.isEmpty(seeUserIds)) {
				String[] item = seeUserIds.split(",");
				if (item.length > 0) {
					UserManager userManager = UserManager.getInstance(self);
					User user = userManager.getUserById(Integer.valueOf(item[0]));
					String name = user.getRemark();
					designatedText.setText(getString(R.string.lable_participants_count, name, item.length));
				}
			}

			// The etag is kept alongside the file ids because both are passed to EnclosureActivity
			// and to the save calls.
			fileIds = schedule.getFiles();
			etag = schedule.getEtag();
			if (!TextUtils.isEmpty(fileIds)) {
				String[] item = fileIds.split(",");
				Collections.addAll(fileList, item);
			}

			if (fileList.size() > 0) {
				enclosureText.setText(R.string.lable_look);
			} else {
				enclosureText.setText(null);
			}

			addressText.setText(schedule.getAddress());
			detailText.setText(schedule.getContent());

			// Maps visibility to a menu index: 0 not public, 1 all workmates, and any other value
			// the designated-viewer option at index 2.
			int open = schedule.getOpen();
			if (open == Visibility.NOT_PUBLIC.getValue()) {
				openDegreeMenu.setSelectedIndex(0);
			} else if (open == Visibility.ALL_WORKMATES.getValue()) {
				openDegreeMenu.setSelectedIndex(1);
			} else {// 指定可见人
				openDegreeMenu.setSelectedIndex(2);
			}
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		dateTimeDialog.setListener(this);
		notifyMenu.setSingleChoiceListener(this);
		openDegreeMenu.setSingleChoiceListener(this);
		allDayToggle.setOnToggleChanged(this);
		titleInput.addTextChangedListener(this);
		operationDialog.setListener(this);
	}

	@Override
	public void onResume() {
		// Moving focus to the title bar view and hiding the keyboard stops the title field from
		// taking focus and raising the keyboard on return.
		super.onResume();

		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.requestFocus();
			hideKeyboard();
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any row opens a dialog or another screen.
		hideKeyboard();
		Bundle b;
		switch (v.getId()) {
		case R.id.rl_start:// 日程开始时间
			// This records which field the shared date-time dialog is editing, so onDateSet
			// knows whether to update the start or the end.
			pickerTargetId = v.getId();
			// The dialog is seeded with the current value so it opens on the date being edited.
			if (startDate != null) {
				dateTimeDialog.setDate(startDate);
			}
			dateTimeDialog.show();
			break;
		case R.id.rl_end:// 日程结束时间
			pickerTargetId = v.getId();
			if (endDate != null) {
				dateTimeDialog.setDate(endDate);
			}
			dateTimeDialog.show();
			break;
		case R.id.rl_open_degree:// 公开度
			openDegreeMenu.show();
			break;
		case R.id.rl_notify:// 提醒
			notifyMenu.show();
			break;
		// With no participants yet the contact picker opens directly; otherwise JoinUserActivity
		// receives the promoter's chat id and the members grouped by status.
		case R.id.rl_participants:// 参与人
			if (TextUtils.isEmpty(participantIds)) {
				ContactPicker.startChooseColleagues(self, R.string.title_choose_join_user, REQ_SELECT_JOIN_USER);
			} else {
				UserManager userManager = UserManager.getInstance(self);
				b = new Bundle();
				// The promoter is the current user in create mode and the schedule's owner in edit
				// mode.
				String promoter = schedule == null ? userManager.getCurrentUser().getEasemobId() : userManager
						.getUserById(schedule.getUserId()).getEasemobId();
				b.putString("promoter", promoter);

				if (schedule == null) {
					// In create mode nobody has responded yet, so every picked user is sent as
					// unconfirmed.
					b.putStringArray("unconfirm", selectedUsers);
				} else {
					String[] unconfirmUsers = null, confirmedUsers = null, refusedUsers = null;

					// 成员转化成环信账号
					List<ScheduleUser> people = schedule.getScheduleUsers();
					if (people != null) {
						List<String> unconfirmed = new ArrayList<String>();
						List<String> confirmed = new ArrayList<String>();
						List<String> refused = new ArrayList<String>();
						for (ScheduleUser scheduleUser : people) {
							int userId = scheduleUser.getUserId();
							// Status 0 means unconfirmed, 1 confirmed, and any other value is
							// grouped as refused.
							int status = scheduleUser.getStatus();
							String userChatId = userManager.buildChatId(userId);
							if (status == 0) {
								unconfirmed.add(userChatId);
							} else if (status == 1) {
								confirmed.add(userChatId);
							} else {
								refused.add(userChatId);
							}
						}

						// Users picked in this session but absent from the saved schedule are
						// added as unconfirmed; the contains checks keep anyone from appearing
						// twice.
						if (selectedUsers != null) {
							for (String userChatId : selectedUsers) {
								if (!unconfirmed.contains(userChatId) && !confirmed.contains(userChatId)
										&& !refused.contains(userChatId)) {
									unconfirmed.add(userChatId);
								}
							}
						}

						// Typed arrays are needed for putStringArray; when the schedule has no
						// user list, all three extras stay null.
						unconfirmUsers = new String[unconfirmed.size()];
						unconfirmUsers = unconfirmed.toArray(unconfirmUsers);
						confirmedUsers = new String[confirmed.size()];
						confirmedUsers = confirmed.toArray(confirmedUsers);
						refusedUsers = new String[refused.size()];
						refusedUsers = refused.toArray(refusedUsers);
					}
					b.putStringArray("unconfirm", unconfirmUsers);
					b.putStringArray("confirmed", confirmedUsers);
					b.putStringArray("refused", refusedUsers);
				}

				openActivity(JoinUserActivity.class, b, REQ_SELECT_JOIN_USER2);
			}
			break;
		case R.id.rl_schedule_detail:// 日程内容
			// The editor's maximum length comes from the schedule_detail integer resource.
			EditLauncher.openLongContentEditor(this, R.string.title_schedule_detail,
					R.string.hint_please_input_schedule_detail, getTrimmedText(detailText),
					getResources().getInteger(R.integer.schedule_detail), EditLongContentActivity.EditStatus.EDIT,
					REQ_SELECT_SCHEDULE_DETAIL);
			break;
		case R.id.rl_enclosure:
			b = new Bundle();
			b.putString("scheduleFile", fileIds);
			b.putString("etags", etag);
			openActivity(EnclosureActivity.class, b, REQ_SCHEDULE_FILE);
			break;
		case R.id.rl_all_day:
			// Tapping anywhere on the row flips the switch.
			allDayToggle.toggle();
			break;
		case R.id.btn_save:
			// A repeat summary containing the never-end text blocks saving before any other
			// validation runs.
			if (!TextUtils.isEmpty(getTrimmedText(repeatText))
					&& getTrimmedText(repeatText).contains(getResources().getString(R.string.lable_never_end))) {
				showToast(R.string.toast_never_disabled);
			} else if (isFormValid()) {
				// The title is checked for special characters before the detail, and the first
				// failure shows its own toast.
				if (NetworkUtil.hasSpecialCharacters(getTrimmedText(titleInput))) {
					showToast(R.string.label_input_title_special);
				} else if (NetworkUtil.hasSpecialCharacters(getTrimmedText(detailText))) {
					showToast(R.string.label_input_schedule_detail_special);
				} else {
					try {
						// 把秒和毫秒清0
						if (allDayType == AllDayFlag.ALL_DAY) {
							startDate = CommonConfig.dateFormat.parse(CommonConfig.dateFormat.format(startDate));
							endDate = CommonConfig.dateFormat.parse(CommonConfig.dateFormat.format(endDate));
						} else {
							startDate = CommonConfig.minuteFormat.parse(CommonConfig.minuteFormat.format(startDate));
							endDate = CommonConfig.minuteFormat.parse(CommonConfig.minuteFormat.format(endDate));
						}
						// An all-day schedule may start and end on the same day, whereas a timed
						// one needs its end strictly after its start.
						if (allDayType == AllDayFlag.ALL_DAY) {
							if (startDate.getTime() > endDate.getTime()) {
								showToast(R.string.start_date_connt_max_end_date);
								return;
							}
						} else {
							if (startDate.getTime() >= endDate.getTime()) {
								showToast(R.string.start_date_connt_max_end_date);
								return;
							}
						}
					} catch (ParseException e) {
						// On a parse failure the dates keep their untruncated values and saving
						// continues.
						e.printStackTrace();
					}
					// Edit mode defers the request: the scope dialog's choice leads to
					// onOperationSelected, which sends the update.
					if (schedule != null) {
						operationDialog.show();
						return;
					}
					progressDialog = showProgress(self, R.string.Is_sending_a_request);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// Disabling Save stops a second create request; onSuccess and onFailure enable
					// it again.
					saveButton.setEnabled(false);
					YodooApi.getInstance(self).createSchedule(getTrimmedText(titleInput), startDate.getTime(),
							endDate.getTime(), allDayType, repeatMode, repeatType, repeatValue, endType, endValue,
							getTrimmedText(addressText), getTrimmedText(detailText), fileIds, openType, "",
							participantIds, repeatHz, warnType2, seeUserIds, etag, this);
				}
			} else {
				// Names the first missing field, in the same order isFormValid checks them.
				if (TextUtils.isEmpty(getTrimmedText(titleInput))) {
					showToast(R.string.toast_please_choose_title);
				} else if (TextUtils.isEmpty(getTrimmedText(startText))) {
					showToast(R.string.toast_please_choose_start_date);
				} else if (TextUtils.isEmpty(getTrimmedText(endText))) {
					showToast(R.string.toast_please_choose_end_date);
				} else if (openType == Visibility.ASSIGNER && TextUtils.isEmpty(seeUserIds)) {
					showToast(R.string.toast_please_choose_assigner);
				}
			}
			break;
		case R.id.ll_repeat:
		case R.id.rl_frequency:// 重复
			// In create mode the current repeat fields are packed into a fresh Schedule so
			// RepeatSetActivity opens on them; in edit mode the loaded schedule, kept in step by
			// onActivityResult, is sent instead.
			b = getIntentBundle();
			if (schedule == null) {
				Schedule newSchedule = new Schedule();
				newSchedule.setRepeatType(repeatType.getValue());
				newSchedule.setRepeatHz(repeatHz);
				newSchedule.setEndType(endType.getValue());
				newSchedule.setEndValue(String.valueOf(endValue));
				newSchedule.setRepeatValue(repeatValue);
				newSchedule.setRepeat(repeatMode.getValue());
				b.putString("schedule", JsonUtil.toJson(newSchedule));
			} else {
				b.putString("schedule", JsonUtil.toJson(schedule));
			}
			openActivity(RepeatSetActivity.class, b, REQ_SELECT_EVERY_TIME);
			break;
		case R.id.ll_designated:
			// With no viewers yet the contact picker opens; otherwise SeeUserActivity shows the
			// current viewer ids with editing allowed.
			if (TextUtils.isEmpty(seeUserIds)) {
				ContactPicker.startChooseColleagues(self, R.string.title_choose_open_user, REQ_SELECT_OPEN_USER);
			} else {
				UserManager userManager = UserManager.getInstance(self);
				b = new Bundle();
				String promoter = schedule == null ? userManager.getCurrentUser().getEasemobId() : userManager
						.getUserById(schedule.getUserId()).getEasemobId();
				b.putString("promoter", promoter);
				b.putBoolean("canEdit", true);
				b.putString("seeUsers", seeUserIds);
				openActivity(SeeUserActivity.class, b, REQ_SELECT_OPEN_USER2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date curentDate, String dateStr, String timeStr) {
		// 是否全天
		boolean allDay = allDayToggle.isToggleOn();
		String allDateText, calendarText;
		switch (pickerTargetId) {
		case R.id.rl_start:// 日程开始时间
			if (allDay) {
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE);
				allDateText = CommonConfig.dateFormat.format(date);
				startText.setText(allDateText);
			} else {
				calendarText = CommonConfig.minuteFormat.format(date);
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE_TIME);
				startText.setText(calendarText);
			}
			startDate = date;
			// 结束时间早于开始时间时与开始时间对齐
			if (endDate == null || endDate.getTime() < startDate.getTime()) {
				// After this assignment endDate refers to the same Date object as startDate.
				endDate = startDate;
			}
			break;
		case R.id.rl_end:// 日程结束时间
			if (allDay) {
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE);
				allDateText = CommonConfig.dateFormat.format(date);
				endText.setText(allDateText);
			} else {
				calendarText = CommonConfig.minuteFormat.format(date);
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE_TIME);
				endText.setText(calendarText);
			}
			// An end before the start is accepted here; the time checks under btn_save reject that
			// ordering.
			endDate = date;
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(SelectListMenu menu, int position) {
		// Indexes follow R.array.notifies and match the mapping used when a schedule is loaded.
		if (menu == notifyMenu) {
			notifyText.setText(menu.getSelectedItem());
			switch (position) {
			case 0:
				warnType2 = RemindType.NONE;
				break;
			case 1:
				warnType2 = RemindType.FIVE_MINUTES;
				break;
			case 2:
				warnType2 = RemindType.TEN_MINUTES;
				break;
			case 3:
				warnType2 = RemindType.HALF_HOUR;
				break;
			case 4:
				warnType2 = RemindType.ONE_HOUR;
				break;
			case 5:
				warnType2 = RemindType.TWO_HOUR;
				break;
			case 6:
				warnType2 = RemindType.ONE_DAY;
				break;
			default:
				break;
			}
		} else {
			// Any menu other than notifyMenu is handled as the visibility menu.
			openDegreeText.setText(menu.getSelectedItem());
			switch (position) {
			case 0:
				openType = Visibility.NOT_PUBLIC;
				designatedLayout.setVisibility(View.GONE);
				designatedLine.setVisibility(View.GONE);
				break;
			case 1:
				openType = Visibility.ALL_WORKMATES;
				designatedLayout.setVisibility(View.GONE);
				designatedLine.setVisibility(View.GONE);
				break;
			case 2:
				openType = Visibility.ASSIGNER;
				designatedLayout.setVisibility(View.VISIBLE);
				designatedLine.setVisibility(View.VISIBLE);
				// In create mode the picker opens immediately, preselecting existing viewers
				// converted from user ids to chat ids; in edit mode nothing opens until
				// ll_designated is tapped.
				if (schedule == null) {
					String[] temp = null;
					if (!TextUtils.isEmpty(seeUserIds)) {
						String[] content = seeUserIds.split(",");
						temp = new String[content.length];
						for (int i = 0; i < content.length; i++) {
							String userId = content[i];
							User u = UserManager.getInstance(self).getUserById(Integer.valueOf(userId));
							temp[i] = u.getEasemobId();
						}
					}
					ContactPicker.startChooseColleagues(self, R.string.title_choose_open_user, false, null, temp, REQ_SELECT_OPEN_USER);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onToggle(View toggle, boolean on) {
		// Switching all-day changes only the display format and picker type; startDate and endDate
		// keep their time of day until Save truncates them.
		switch (toggle.getId()) {
		case R.id.tb_all_day:
			allDayType = on ? AllDayFlag.ALL_DAY : AllDayFlag.NOT_ALL_DAY;
			if (on) {
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE);
				startText.setText(CommonConfig.dateFormat.format(startDate));
				endText.setText(CommonConfig.dateFormat.format(endDate));
			} else {
				dateTimeDialog.setType(DateTimeDialog.PickerType.DATE_TIME);
				startText.setText(CommonConfig.minuteFormat.format(startDate));
				endText.setText(CommonConfig.minuteFormat.format(endDate));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without data or without RESULT_OK are ignored, so cancelling a child screen
		// leaves the form unchanged.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_SELECT_EVERY_TIME:
				repeatType = (RepeatUnit) data.getSerializableExtra("repeatType");
				repeatValue = data.getStringExtra("repeatValue");
				endType = (RepeatEndType) data.getSerializableExtra("endType");
				endValue = data.getStringExtra("endValue");
				// repeatHz falls back to its current value when the extra is missing.
				repeatHz = data.getIntExtra("repeatHz", repeatHz);
				repeatMode = (RepeatFlag) data.getSerializableExtra("repeat");

				if (repeatMode == RepeatFlag.NOT_REPEAT) {
					repeatText.setText(null);
					repeatText.setHint(R.string.lable_not_repeat);
				} else {
					String repeatSet = data.getStringExtra("repaetSet");
					repeatText.setText(repeatSet);
					repeatText.setHint(null);
				}

				// The repeat settings are mirrored into the loaded schedule so reopening
				// RepeatSetActivity in edit mode starts from the latest choice.
				if (schedule != null) {
					schedule.setRepeatType(repeatType.getValue());
					schedule.setRepeatHz(repeatHz);
					int newendType = endType.getValue();
					schedule.setEndType(newendType);
					schedule.setEndValue(String.valueOf(endValue));
					schedule.setRepeatValue(repeatValue);
					schedule.setRepeat(repeatMode.getValue());
				}
				break;
			case REQ_SELECT_OPEN_USER:
			case REQ_SELECT_OPEN_USER2:
				// Converts the picker's chat ids into user ids through userDao.getUser; a null or
				// empty result sets seeUserIds to "", which makes isFormValid fail while
				// visibility is ASSIGNER.
				String[] r = ContactPicker.getNewMembers(data);
				StringBuffer content = new StringBuffer();
				StringBuffer ids = new StringBuffer();
				if (r != null) {
					for (int i = 0; i < r.length; i++) {
						String userId = r[i];
						User u = userDao.getUser(userId);
						ids.append(u.getId());
						content.append(u.getRemark());
						if (i < r.length - 1) {
							content.append(",");
							ids.append(",");
						}
					}
				}
				seeUserIds = ids.toString();
				if (r != null && r.length > 0) {
					UserManager userManager = UserManager.getInstance(self);
					String userfirst = userManager.getUser(r[0]).getRemark();
					designatedText.setText(getString(R.string.lable_participants_count, userfirst, r.length));
				} else {
					designatedText.setText(null);
				}
				break;
			case REQ_SCHEDULE_FILE:
				fileIds = data.getStringExtra("scheduleFile");
				etag = data.getStringExtra("etags");
				// fileList is rebuilt only when ids come back; the label then reflects its size.
				if (!TextUtils.isEmpty(fileIds)) {
					fileList.clear();
					String[] item = fileIds.split(",");
					Collections.addAll(fileList, item);
				}
				if (fileList.size() > 0) {
					enclosureText.setText(R.string.lable_look);
				} else {
					enclosureText.setText(null);
				}
				break;
			case REQ_SELECT_SCHEDULE_DETAIL:
				String newText = EditLauncher.getLongContentValue(data);
				detailText.setText(newText);
				break;
			case REQ_SELECT_ADDRESS:
				addressText.setText(data.getStringExtra("address"));
				break;
			case REQ_SELECT_JOIN_USER:
			case REQ_SELECT_JOIN_USER2:
				// 选择的参与人
				selectedUsers = ContactPicker.getNewMembers(data);
				content = new StringBuffer();
				ids = new StringBuffer();

				if (selectedUsers != null) {
					int len = selectedUsers.length;
					// 最多显示3个
					int maxCount = len > 3 ? 3 : len;

					for (int i = 0; i < len; i++) {
						String userId = selectedUsers[i];
						User u = userDao.getUser(userId);
						String temp = u.getId() + "";
						ids.append(temp);
						if (i < len - 1) {
							ids.append(",");
						}
						if (i < maxCount) {
							content.append(u.getRemark());
						}
						if (i < maxCount - 1) {
							content.append(",");
						}
					}
				}

				participantIds = ids.toString();

				if (selectedUsers != null && selectedUsers.length > 0) {
					int count = selectedUsers.length;
					if (count > 3) {
						participantsText.setText(getString(R.string.lable_participants_count, content.toString(), count));
					} else {
						participantsText.setText(content.toString());
					}
				} else {
					participantsText.setText(null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shared positive-button handler; the dialogs are told apart by identity, and only
		// cancelDialog closes the activity.
		if (dialog == detailDialog) {
			detailText.setText(detailDialog.getText());
		} else if (dialog == addressDialog) {
			addressText.setText(addressDialog.getText());
		} else if (dialog == cancelDialog) {
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onSuccess(Schedule result) {
		dismissProgress();
		saveButton.setEnabled(true);
		dismissProgressDialog();
		// RESULT_OK tells the launching screen that a schedule was saved.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(int errCode, String errMsg) {
		// Save is enabled again so the user can retry with the form still filled.
		dismissProgress();
		saveButton.setEnabled(true);
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		// Dismissal is skipped while the activity is finishing.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/** 是否所有必填项都完成了 */
	private boolean isFormValid() {
		// Title, start and end must be non-blank, and designated viewers are required only when
		// visibility is ASSIGNER.
		return !TextUtils.isEmpty(getTrimmedText(titleInput)) && !TextUtils.isEmpty(getTrimmedText(startText))
				&& !TextUtils.isEmpty(getTrimmedText(endText))
				&& (openType != Visibility.ASSIGNER || !TextUtils.isEmpty(seeUserIds));
	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation; the activity closes only through the dialog's
		// positive button.
		cancelDialog.show();
	}

	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onOperationSelected(ScheduleOperationDialog dialog, final ScheduleDetailActivity.UpdateScope scope) {

		// Sends the update with the chosen scope, the bundle's selected time and the schedule id;
		// a RESEND choice sets the reconfirm flag.
		ScheduleEditDialog.OnOptionSelectedListener listener = new ScheduleEditDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(ScheduleEditDialog.ReconfirmChoice choice) {
				showProgress(self, R.string.Is_sending_a_request).show();
				int id = schedule.getId();
				YodooApi.getInstance(self).updateScheduleWithSure(scope, getSelectedTime(), id,
						getTrimmedText(titleInput), startDate.getTime(), endDate.getTime(), allDayType, repeatMode,
						repeatType, repeatValue, endType, endValue, getTrimmedText(addressText),
						getTrimmedText(detailText), fileIds, openType, "", participantIds, repeatHz, warnType2,
						seeUserIds, choice == ScheduleEditDialog.ReconfirmChoice.RESEND, etag,
						CreateScheduleActivity.this);
			}
		};

		// 如果日程地点，标题，开始结束都没变
		if (getTrimmedText(titleInput).equals(schedule.getName())
				&& getTrimmedText(addressText).equals(schedule.getAddress())
				&& startDate.getTime() == schedule.getStartDate() && endDate.getTime() == schedule.getEndDate()) {
			listener.onOptionSelected(ScheduleEditDialog.ReconfirmChoice.NO_NEED);
		} else {
			scheduleEditDialog.setOptionListener(listener);
			scheduleEditDialog.show();
		}
	}

	/**
	 * 获取当前选择时间
	 */
	private long getSelectedTime() {
		// Falls back to the current time when the launching screen passed no selectedTime.
		return getIntentBundle().getLong("selectedTime", new Date().getTime());
	}

}
