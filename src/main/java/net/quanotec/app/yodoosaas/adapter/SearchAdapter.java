/*
 * Renders a mixed search-result list where each SearchData row carries a DataType and a source
 * object whose class depends on that type. getItemViewType maps the type to one of eleven
 * view-type numbers, inflateItemView picks a layout for that number, bindItemView casts the source
 * and fills the row, and getView attaches a click handler that casts it again to open the matching
 * screen. Text set through setSearchText is only forwarded by More rows. The signed-in user's id,
 * read once in the constructor, decides when a report's author is labelled as the current user.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.NoticeDetailActivity;
import net.quanotec.app.yodoosaas.activity.ReportDetailActivity;
import net.quanotec.app.yodoosaas.activity.SearchActivity;
import net.quanotec.app.yodoosaas.activity.SearchDetailActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.TravelTypeController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.SearchData.DataType;
import net.quanotec.app.yodoosaas.entity.SearchReport;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.TravelBook;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.SmileUtils;

public class SearchAdapter extends ArrayAdapter<SearchData> {

	/**
	 * Serves as the context for inflation and resources, and as the activity through which rows
	 * open other screens and show toasts.
	 */
	private BaseActivity activity;
	/**
	 * Stays null until setSearchText is called; a null or empty value is left out of the request a
	 * More row sends.
	 */
	private String searchText;
	/**
	 * Id of the user signed in when the adapter was built; compared with a report's author id so
	 * the report can be labelled as the current user's.
	 */
	private int userId;


	public SearchAdapter(BaseActivity activity) {
		// The resource id given here is not used for inflation, because getView builds every row
		// itself.
		super(activity, 1);
		this.activity = activity;
		UserManager userM = UserManager.getInstance(activity);
		userId = userM.getCurrentUser().getId();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest value getItemViewType returns, which is 10, because ListView
		// keeps one recycle bin per view type.
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		// Any DataType without a case here falls back to 3. That number gets the generic work
		// layout and the default branches in binding and in the click handler.
		int itemViewType;
		switch (getItem(position).getDataType()) {
		case Header:
			itemViewType = 0;
			break;
		case Message:
			itemViewType = 1;
			break;
		case Contact:
			itemViewType = 2;
			break;
		case More:
			itemViewType = 4;
			break;
		case Schedule:
			itemViewType = 5;
			break;
		case Report:
			itemViewType = 6;
			break;
		case Bill:
			itemViewType = 7;
			break;
		case Expenses:
			itemViewType = 8;
			break;
		case Travel:
			itemViewType = 9;
			break;
		case Notice:
			itemViewType = 10;
			break;
		default:
			itemViewType = 3;
			break;
		}
		return itemViewType;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * Inflates a new row on every call. Types 5 to 10 share one child layout and differ only in
	 * how bindItemView fills it.
	 */
	private View inflateItemView(int position) {
		View convertView;
		switch (getItemViewType(position)) {
		case 0:
			convertView = View.inflate(activity, R.layout.view_search_header, null);
			break;

		case 1:
			convertView = View.inflate(activity, R.layout.item_search_message, null);
			break;

		case 2:
			convertView = View.inflate(activity, R.layout.item_search_contact, null);
			break;

		case 4:
			convertView = View.inflate(activity, R.layout.view_check_more, null);
			break;

		case 5:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;
		case 6:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;
		case 7:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;
		case 8:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;
		case 9:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;
		case 10:
			convertView = View.inflate(activity, R.layout.item_search_work_child, null);
			break;

		default:
			convertView = View.inflate(activity, R.layout.item_search_work, null);
			break;
		}
		return convertView;
	}

	private void bindItemView(int position, View convertView) {
		int itemViewType = getItemViewType(position);

		// These views are looked up once for all layouts. A lookup yields null when the row's
		// layout lacks that id, so each case below touches only the views it uses.
		final ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
		TextView nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
		TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
		TextView moreView = (TextView) convertView.findViewById(R.id.tv_more);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);

		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView remarkView = (TextView) convertView.findViewById(R.id.tv_remark);

		/** 设置白色 **/
		convertView.setBackgroundColor(Color.WHITE);

		final SearchData searchData = getItem(position);
		Resources resources = activity.getResources();
		switch (itemViewType) {
		case 0:
			TextView headerView = (TextView) convertView.findViewById(R.id.tv_header);
			// Header and More rows carry their display text directly as a String source.
			headerView.setText((String) getItem(position).getSource());
			convertView.findViewById(R.id.header_line_big).setVisibility(View.GONE);
			headerView.setBackgroundColor(resources.getColor(R.color.def_background));
			break;
		case 1:
			Notice notice = (Notice) searchData.getSource();
			String username = notice.getUsername();
			// The Notice source supplies the avatar name, the group flag and the message time.
			// Nickname and content come from SearchData and are parsed as HTML, and the content is
			// also passed through SmileUtils.
			AvatarLoader.showAvatar(activity, username, avatarView, notice.isGroup());
			nicknameView.setText(Html.fromHtml(searchData.getNickname()));
			contentView.setText(SmileUtils.getSmiledText(activity, Html.fromHtml(searchData.getContent()), 22));
			timeView.setText(DateUtil.formatTime(new Date(notice.getMsgTime())));
			break;

		case 2:
			AvatarLoader.showUserAvatar(activity, (User) searchData.getSource(), avatarView);
			nicknameView.setText(Html.fromHtml(searchData.getNickname()));
			break;

		case 4:
			moreView.setText((String) getItem(position).getSource());
			break;
		case 5:
			Schedule schedule = (Schedule) searchData.getSource();
			remarkView.setText(null);
			nameView.setText(schedule.getName());
			timeView.setText(CommonConfig.minuteFormat.format(schedule.getCreateDate()));
			avatarView.setImageResource(R.drawable.draw_schedule);
			break;
		case 6:
			SearchReport reportInfo = (SearchReport) searchData.getSource();
			Report report = reportInfo.getReport();
			int filterType = reportInfo.getFilterType();
			int type = report.getType();
			// This local shadows the field, so the comparison below reads the signed-in id through
			// this.userId.
			int userId = report.getUserId();
			User user = UserManager.getInstance(getContext()).getUserById(userId);
			boolean isCurrentUser = this.userId == userId;
			// The category title is a format string whose placeholder takes the author's name, for
			// example the "me" label on the current user's own report. The user from the lookup is
			// only dereferenced for other authors.
			String title = CommonConfig.CategoryStyles.getCategoryTitle(getContext(), type);
			String name = isCurrentUser ? getContext().getString(R.string.lable_me) : user.getRemark();
			nameView.setText(String.format(title, name));

			// Each branch below overwrites this creation time, so the row ends up showing the
			// report's period instead.
			timeView.setText(CommonConfig.monthDayTimeFormat.format(report.getCreateDate()));

			long startDate = report.getStartDate();
			long endDate = report.getEndDate();
			// Type 1 shows a single start date, type 2 shows a start-to-end range, and any other
			// type shows the start month. A zero date counts as unset and blanks the time; for a
			// range, either end being zero blanks it.
			if (type == 1) {
				timeView.setText(startDate == 0 ? null : CommonConfig.dateFormat.format(startDate));
				avatarView.setImageResource(R.drawable.btn_daily);
			} else if (type == 2) {
				if (startDate == 0 || endDate == 0) {
					timeView.setText(null);
				} else {
					timeView.setText(CommonConfig.dateFormat.format(startDate));
					timeView.append(getContext().getString(R.string.lable_to));
					timeView.append(CommonConfig.dateFormat.format(endDate));
				}
				avatarView.setImageResource(R.drawable.btn_weekly);
			} else {
				timeView.setText(startDate == 0 ? null : CommonConfig.monthFormat.format(startDate));
				avatarView.setImageResource(R.drawable.btn_monthly);
			}

			// Filter types 287 and 303 show no read-status label; every other filter shows the
			// label for the report's status.
			if (filterType == 287 || filterType == 303) {
				remarkView.setText(null);
			} else {
				remarkView.setText(CommonConfig.ReadedLabels.getLabel(activity, report.getStatus()));
			}
			break;

		case 7:
			BusinessBillList bill = (BusinessBillList) searchData.getSource();
			int billCateId = bill.getType();
			BillCateManager instance = BillCateManager.getInstance(getContext());
			// The bill's type id selects the category that supplies both the icon and the title.
			// The time is the bill's last update, formatted to the minute.
			BillCate billCate = instance.findCate(billCateId);
			Date billDate = new Date(bill.getUpdateOn());
			String dateStr = net.quanotec.app.yodoosaas.constant.CommonConfig.minuteFormat.format(billDate);

			avatarView.setImageResource(billCate.getIcon());
			timeView.setText(dateStr);
			nameView.setText(billCate.getName());
			remarkView.setText(bill.getRemark());
			break;

		case 8:
			ExpensesDetail expens = (ExpensesDetail) searchData.getSource();
			CostCate costCate = CostCateManager.getInstance(getContext()).getCostCateById(expens.getTempType());
			String tempName = expens.getTempName();
			// A null or empty template name falls back to the cost category's name. The icon
			// always comes from the category found by the expense's template type.
			String caseName = TextUtils.isEmpty(tempName) ? costCate.getName() : tempName;

			int icon = costCate.getDrawableTop();
			String time = net.quanotec.app.yodoosaas.constant.CommonConfig.minuteFormat.format(expens.getUpdateOn());

			avatarView.setImageResource(icon);
			timeView.setText(time);
			nameView.setText(caseName);
			remarkView.setText(expens.getRemark());
			break;

		case 9:
			TravelBook travel = (TravelBook) searchData.getSource();
			int type1 = travel.getTbType();
			TravelTypeController travelTypeController = TravelTypeController.getInstance();
			// The icon and the title both come from the travel type through TravelTypeController.
			// The time shown is the trip's start time, not an update time.
			int iconByType = travelTypeController.getIcon(type1);
			String typeName = travelTypeController.getTypeName(type1);
			long startTime = travel.getStartTime();
			String dateStr1 = net.quanotec.app.yodoosaas.constant.CommonConfig.minuteFormat.format(startTime);

			avatarView.setImageResource(iconByType);
			timeView.setText(dateStr1);
			nameView.setText(typeName);
			remarkView.setText(travel.getRemark());
			break;

		case 10:
			SystemNotice systemNotice = (SystemNotice) searchData.getSource();
			String title1 = systemNotice.getTitle();
			long noticeTime = systemNotice.getCreateDate();
			String noticeTimestr = CommonConfig.minuteFormat.format(noticeTime);

			// System notices always use the fixed notice icon and no remark; the time is the
			// notice's creation date.
			nameView.setText(title1);
			avatarView.setImageResource(R.drawable.icon_notice);
			timeView.setText(noticeTimestr);
			remarkView.setText(null);
			break;

		default:
			// Generic rows show HTML nickname and content. For Schedule or Report sources the
			// author is looked up to supply the avatar. For any other type, user2 stays null when
			// it is passed to showUserAvatar.
			nicknameView.setText(Html.fromHtml(searchData.getNickname()));
			contentView.setText(Html.fromHtml(searchData.getContent()));

			DataType dataType = searchData.getDataType();
			UserManager userM = UserManager.getInstance(getContext());
			User user2 = null;
			switch (dataType) {
			case Schedule:
				Schedule schedule2 = (Schedule) searchData.getSource();
				user2 = userM.getUserById(schedule2.getUserId());
				break;
			case Report:
				SearchReport report2 = (SearchReport) searchData.getSource();
				user2 = userM.getUserById(report2.getReport().getUserId());
				break;

			default:
				break;
			}
			AvatarLoader.showUserAvatar(activity, user2, avatarView);
			break;
		}
		// The dividers are set after binding because they depend on where the row sits: the grey
		// line is hidden on the first row, the top line is always hidden, and the bottom line
		// shows only on the last row.
		View lineView = convertView.findViewById(R.id.line_gray);
		if (lineView != null) {
			lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}
		lineView = convertView.findViewById(R.id.line_top);
		if (lineView != null) {
			lineView.setVisibility(View.GONE);
		}
		lineView = convertView.findViewById(R.id.line);
		if (lineView != null) {
			// The cast requires that, in every layout that contains this line, its parent is a
			// LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
			// A row directly under a Header gets a full-width divider; other rows are indented.
			// For example, row 3 under a Header at row 2 gets leftMargin 0, while row 4 gets
			// search_line_margin_left.
			if (position != 0 && getItem(position - 1).getDataType() == DataType.Header) {
				layoutParams.leftMargin = 0;
			} else {
				layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.search_line_margin_left);
			}
			lineView.setLayoutParams(layoutParams);
		}
		lineView = convertView.findViewById(R.id.line_bottom);
		if (lineView != null) {
			lineView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * convertView is discarded and a fresh row is inflated and bound on each call, so no row keeps
	 * state from another one; the lint warning about this is suppressed.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflateItemView(position);
		bindItemView(position, convertView);

		final SearchData item = getItem(position);
		// position and item are captured when the row is bound, and the handler acts on that row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View onclickView) {
				switch (getItemViewType(position)) {
				case 1:
					startChat((Notice) item.getSource());
					break;

				case 2:
					// Opens the contact's profile, keyed by the user's easemobId.
					Bundle args = new Bundle();
					args.putString("easemobId", ((User) item.getSource()).getEasemobId());
					activity.openActivity(UserInfoActivity.class, args);
					break;

				case 4:
					// A More row takes its section from the row directly above it, so it must
					// never sit at position 0. That row's DataType picks the SearchActivity
					// content type, with Work as the fallback.
					DataType dataType = getItem(position - 1).getDataType();
					Bundle b = new Bundle();
					switch (dataType) {
					case Contact:
						b.putSerializable("content_type", SearchActivity.ContentType.Contact);
						break;
					case Message:
						b.putSerializable("content_type", SearchActivity.ContentType.Message);
						break;
					case Schedule:
						b.putSerializable("content_type", SearchActivity.ContentType.Schedule);
						break;
					case Report:
						b.putSerializable("content_type", SearchActivity.ContentType.Report);
						break;
					case Bill:
						b.putSerializable("content_type", SearchActivity.ContentType.Bill);
						break;
					case Expenses:
						b.putSerializable("content_type", SearchActivity.ContentType.Expenses);
						break;
					case Travel:
						b.putSerializable("content_type", SearchActivity.ContentType.Travel);
						break;
					case Notice:
						b.putSerializable("content_type", SearchActivity.ContentType.Notice);
						break;
					default:
						b.putSerializable("content_type", SearchActivity.ContentType.Work);
						break;
					}
					if (!TextUtils.isEmpty(searchText)) {
						b.putString("search_text", searchText);
					}
					b.putBoolean("is_detail", true);
					// The detail search is opened with request code 0 and is always flagged with
					// is_detail.
					activity.openActivity(SearchDetailActivity.class, b, 0);
					break;
				case 5: {
					Schedule schedule = (Schedule) item.getSource();
					// Opens the schedule at its own start date, with the same flags and request
					// code 223 that startChat uses.
					ActivityUtils.openScheduleDetail(activity, schedule, false, false,
							schedule.getStartDate(),
							223);

					break;
				}
				case 6: {
					SearchReport reportInfo = (SearchReport) item.getSource();
					// The whole SearchReport is sent to the detail screen as JSON, and its filter
					// type and report type are also sent as separate ints, with request code 159.
					String json = JsonUtil.toJson(reportInfo);
					Report report = reportInfo.getReport();
					Bundle reportArgs = new Bundle();
					reportArgs.putInt("filterType", reportInfo.getFilterType());
					reportArgs.putInt("reportType", report.getType());
					reportArgs.putString("report", json);
					activity.openActivity(ReportDetailActivity.class, reportArgs, 159);
					break;
				}
				case 7:
					BusinessBillList bill = (BusinessBillList) item.getSource();

					BillCateManager billCateM = BillCateManager.getInstance(activity);
					int type = bill.getBillApprovalStatus();
					// Approval status 0 reopens the bill in the create flow; any other status
					// opens the detail screen with LookType.COMMON.
					if (type == 0) {
						billCateM.openCreateBill(activity, bill);
					} else {
						billCateM.openDetail(activity, bill, BaseBillDetailActivity.LookType.COMMON);
					}
					break;

				case 8:
					ExpensesDetail expens = (ExpensesDetail) item.getSource();
					// Opens the cost form in LOOK mode for this expense's id and template type.
					AppUtils.openCreateCostWithStatus(activity, expens.getId(), expens.getTempType(), CostFormFragment.CostMode.LOOK, null);
					break;

				case 9:
					TravelBook travel = (TravelBook) item.getSource();
					int type1 = travel.getTbType();
					String id = travel.getId();
					int status = travel.getStatus();

					DateUtil.openBookingActivity(activity, type1, id, status);
					break;
				case 10:
					SystemNotice systemNotice = (SystemNotice) item.getSource();
					// The notice is marked with status 1 on the local object before the fetch. The
					// detail screen opens only when noticeCallback receives the server's copy.
					systemNotice.setStatus(1);

					YodooApi.getInstance(activity).queryNoticeById(systemNotice.getId(), noticeCallback);
					break;

				default:
					// Only Schedule and Report sources react here, with the same actions as types
					// 5 and 6; a tap on any other source does nothing.
					DataType dataType1 = item.getDataType();
					switch (dataType1) {
					case Schedule: {
						Schedule schedule = (Schedule) item.getSource();
						ActivityUtils.openScheduleDetail(activity, schedule, false, false,
								schedule.getStartDate(),
								223);
						break;
					}

					case Report: {
						SearchReport reportInfo = (SearchReport) item.getSource();
						String json = JsonUtil.toJson(reportInfo);
						Report report = reportInfo.getReport();
						Bundle reportArgs = new Bundle();
						reportArgs.putInt("filterType", reportInfo.getFilterType());
						reportArgs.putInt("reportType", report.getType());
						reportArgs.putString("report", json);
						activity.openActivity(ReportDetailActivity.class, reportArgs, 159);
						break;
					}
					default:
						break;
					}
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Decides from the conversation's last message what a tap opens. A schedule-carrying message
	 * opens the schedule detail, a chat with oneself is refused with a toast, and anything else
	 * starts a chat.
	 */
	private void startChat(final Notice notice) {

		final String username = notice.getUsername();
		EMConversation conversation = notice.getConversation();
		EMMessage lastMessage = conversation.getLastMessage();
		boolean booleanAttribute = lastMessage.getBooleanAttribute("isSchedule", false);
		String scheduleJson = lastMessage.getStringAttribute("schedule", null);

		// Needs both the isSchedule flag and non-empty schedule JSON; if either is missing, the
		// tap falls through to the chat path.
		if (booleanAttribute && !TextUtils.isEmpty(scheduleJson)) {
			Schedule schedule = JsonUtil.fromJson(scheduleJson, Schedule.class);

			// For example, a ONE_DAY reminder on a message sent at time T opens at T + 86,400,000
			// ms; every other warn value opens at T.
			long startDate = lastMessage.getMsgTime();
			// one-day reminders are shown a day after the message time
			if (schedule.getWarn() == CommonConfig.RemindType.ONE_DAY.getValue()) {
				startDate += 24 * 60 * 60 * 1000L;
			}

			ActivityUtils.openScheduleDetail(activity, schedule, false, false,
					startDate, 223);

			return;
		}
		// The notice's username is compared with the signed-in user's id, so a conversation with
		// oneself never opens.
		if (username.equals(UserManager.getInstance(activity).getCurrentUserId())) {
			activity.showToast(activity.getString(R.string.Cant_chat_with_yourself));

			return;
		}
		// ChatLauncher is called on a new background thread, and the group flag on the notice
		// selects group chat or single chat.
		new Thread(new Runnable() {
			public void run() {
				if (notice.isGroup()) {
					ChatLauncher.startChat(activity, username, EMMessage.ChatType.GroupChat);
				} else {
					ChatLauncher.startChat(activity, username, EMMessage.ChatType.Chat);
				}
			}
		}).start();
	}

	/**
	 * onSuccess opens NoticeDetailActivity with the notice the server returned. onFailure is
	 * empty, so a failed fetch opens nothing.
	 */
	private HttpRequest.ResponseCallback<SystemNotice> noticeCallback = new HttpRequest.ResponseCallback<SystemNotice>() {

		@Override
		public void onSuccess(SystemNotice notice) {
			Bundle args = new Bundle();
			args.putSerializable("notice", notice);
			activity.openActivity(NoticeDetailActivity.class, args);
		}

		@Override
		public void onFailure(int code, String msg) {

		}
	};

}
