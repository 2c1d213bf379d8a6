/*
 * Shows one work report that arrives as WorkReport JSON under the intent key "report", and lets
 * the user act on it. initListener does all the loading: it sets the title-bar buttons from
 * filterType and status, fills the labels, dates, reader and CC avatars, and builds the attachment
 * URL lists that showSummaryFiles and showPlanFiles then lay out. The text right button opens the
 * draft menu, whose items edit, delete (through the confirm dialog) or submit the report. The
 * image right button creates a group chat for the report and opens it. A successful delete, submit
 * or edit, and also the back action, finish with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.FileNameUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ListViewBuilder;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DraftBoxMenu;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * The activity is its own listener for three things: the delete-confirm dialog, the delete
 * request's response and the draft menu.
 */
public class ReportDetailActivity extends BaseActivity implements DialogInterface.OnClickListener,
		HttpRequest.ResponseCallback<String>, DraftBoxMenu.OnDraftBoxMenuItemClickListener {

	@ViewInject(R.id.tv_summary)
	private TextView summaryView;

	@ViewInject(R.id.tv_plan)
	private TextView planView;

	@ViewInject(R.id.btn_start_date)
	private TextView startDateView;

	@ViewInject(R.id.et_summary)
	private TextView summaryEditView;

	@ViewInject(R.id.et_plan)
	private TextView planEditView;

	@ViewInject(R.id.ll_summary_enclosures)
	private LinearLayout summaryEnclosuresLayout;

	@ViewInject(R.id.ll_plan_enclosures)
	private LinearLayout planEnclosuresLayout;

	@ViewInject(R.id.line_summary_enclosure)
	private View summaryEnclosureLine;

	@ViewInject(R.id.line_plan_enclosure)
	private View planEnclosureLine;

	@ViewInject(R.id.ll_summary_enclosure_image)
	private LinearLayout summaryImageLayout;

	@ViewInject(R.id.ll_plan_enclosure_image)
	private LinearLayout planImageLayout;

	@ViewInject(R.id.btn_cc)
	private TextView ccView;

	@ViewInject(R.id.ll_reader_container)
	private LinearLayout readerContainer;

	@ViewInject(R.id.ll_cc_container)
	private LinearLayout ccContainer;

	/**
	 * The inner report of workReport, shared by display, delete, chat creation and submit.
	 */
	private Report report;
	/**
	 * Resolved from the report's recipient id. It stays null when that id is 0, and canSubmit then
	 * refuses to submit.
	 */
	private User receiver;
	/**
	 * Comma-separated id string from the report, sent back unchanged on submit.
	 */
	private String copyTo;
	/**
	 * Null when the report's timestamp is 0. canSubmit and the date label both depend on that.
	 */
	private Date startDate;
	private Date endDate;
	private User reportUser;

	@ViewInject(R.id.iv_readed)
	private ImageView readedIcon;

	private DraftBoxMenu draftBoxMenu;
	private IOSDialog dialog;
	/**
	 * Read from the intent in initListener. onRightIbClick maps it to the report's wtype.
	 */
	private int filterType;

	/**
	 * Full file URLs built in initListener, and read only by showSummaryFiles and showPlanFiles.
	 */
	private List<String> todayFiles = new ArrayList<String>();
	private List<String> nextFiles = new ArrayList<String>();
	private WorkReport workReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// initListener sets this dialog's message and buttons, so it needs initData to have run
		// first.
		draftBoxMenu = new DraftBoxMenu(self);
		dialog = new IOSDialog(self);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		getRightImageButton().setVisibility(View.VISIBLE);
		dialog.setMessage(R.string.lable_you_sure_delete_report);
		dialog.setNegativeButton(R.string.btn_cancel, null);
		// Only the positive button has a listener, so onClick(DialogInterface, int) runs only on
		// confirm.
		dialog.setPositiveButton(R.string.btn_sure, this);
		filterType = getIntentBundle().getInt("filterType");
		String infoString = getIntentBundle().getString("report");
		// The same bundle is forwarded untouched to CreateWorkReportActivity by the EDIT menu
		// item.
		workReport = JsonUtil.fromJson(infoString, WorkReport.class);
		report = workReport.getReport();
		int status = report.getStatus();
		// 239 and 255 show the chat icon. 287 hides both buttons. 303 shows the text "more" button
		// only for status 0 and the chat icon otherwise. Any other value leaves the image button
		// visible with its default image.
		switch (filterType) {
		case 239:
			getRightButton().setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.VISIBLE);
			getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
			break;
		case 255:
			getRightButton().setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.VISIBLE);
			getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
			break;
		case 287:
			getRightButton().setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.GONE);
			break;
		case 303:
			if(status == 0){
				getRightButton().setVisibility(View.VISIBLE);
				getRightImageButton().setVisibility(View.GONE);
				getRightButton().setText(R.string.btn_more);
			}else{
				getRightButton().setVisibility(View.GONE);
				getRightImageButton().setVisibility(View.VISIBLE);
				getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
			}
			
			break;
		}

		int reportType = report.getType();
		// The author supplies the nickname in the title, and onRightIbClick uses the author to
		// pick the chat partner.
		reportUser = UserManager.getInstance(self).getUserById(report.getUserId());
		String nickname = reportUser.getRemark();
		// Type 1 uses daily labels, 2 weekly and 3 monthly. Any other type falls back to the daily
		// labels.
		switch (reportType) {
		case 1:
			setTitle(getString(R.string.title_so_daily, nickname));
			summaryView.setText(R.string.lable_summary_today);
			planView.setText(R.string.lable_tomorrow_plan);
			break;
		case 2:
			setTitle(getString(R.string.title_so_weekly, nickname));
			summaryView.setText(R.string.lable_summary_week);
			planView.setText(R.string.lable_next_week_plan);
			break;
		case 3:
			setTitle(getString(R.string.title_so_monthly, nickname));
			summaryView.setText(R.string.lable_summary_month);
			planView.setText(R.string.lable_next_month_plan);
			break;
		default:
			setTitle(getString(R.string.title_so_daily, nickname));
			summaryView.setText(R.string.lable_summary_today);
			planView.setText(R.string.lable_tomorrow_plan);
			break;
		}
		if (report != null) {
			long startTime = report.getStartDate();
			long endTime = report.getEndDate();
			// A timestamp of 0 counts as unset, so the Date stays null.
			if (startTime != 0) {
				startDate = new Date(startTime);
			}
			if (endTime != 0) {
				endDate = new Date(endTime);
			}
			summaryEditView.setText(report.getTodaySummary());
			planEditView.setText(report.getNextPlan());
			// A recipient id of 0 means there is no reader, and the reader container keeps its
			// layout visibility.
			int userId = report.getRecientId();
			if (userId != 0) {
				receiver = UserManager.getInstance(self).getUserById(userId);
				List<String> userIds = new ArrayList<String>();
				userIds.add(String.valueOf(receiver.getId()));
				readerContainer.setVisibility(View.VISIBLE);
				showParticipantAvatars(userIds, readerContainer);
			}
			copyTo = report.getCopyTo();
			if (!TextUtils.isEmpty(copyTo)) {
				List<String> userIds = new ArrayList<String>();
				// For "12,15,20" the split gives 3 ids, so the CC label shows a count of 3 and
				// three avatars are drawn.
				userIds.addAll(Arrays.asList(copyTo.split(",")));
				ccView.setText(getString(R.string.lable_total_user, userIds.size()));
				ccContainer.setVisibility(View.VISIBLE);
				showParticipantAvatars(userIds, ccContainer);
			}
			// Daily reports show the start date, and weekly reports show "start to end" only when
			// both dates are set. Monthly and unknown types show the start date in month format.
			switch (reportType) {
			case 1:
				if (startDate != null) {
					startDateView.setText(CommonConfig.dateFormat.format(startDate));
				}
				break;
			case 2:
				if (startDate != null && endDate != null) {
					startDateView.setText(getString(R.string.lable_meeting_time,
							CommonConfig.dateFormat.format(startDate), CommonConfig.dateFormat.format(endDate)));
				}
				break;
			case 3:
				if (startDate != null) {
					startDateView.setText(CommonConfig.monthFormat.format(startDate));
				}
				break;
			default:
				if (startDate != null) {
					startDateView.setText(CommonConfig.monthFormat.format(startDate));
				}
				break;
			}
			switch (reportType) {
			case 1:
				setTitle(getString(R.string.title_so_daily, nickname));
				break;
			case 2:
				setTitle(getString(R.string.title_so_weekly, nickname));
				break;
			case 3:
				setTitle(getString(R.string.title_so_monthly, nickname));
				break;
			default:
				setTitle(getString(R.string.title_so_daily, nickname));
				break;
			}
			// Statuses 0 and 1 hide the read icon, and every other status shows it.
			if (status == 0 || status == 1) {
				readedIcon.setVisibility(View.GONE);
			} else {
				readedIcon.setVisibility(View.VISIBLE);
			}

			// 回显今日文件
			String todayEnclosureString = report.getTodayFiles();
			// For "a.png,,b.pdf" the empty middle entry is skipped, which leaves two URLs.
			if (!TextUtils.isEmpty(todayEnclosureString)) {
				String[] enclosuresArray = todayEnclosureString.split(",");
				for (String itemEnclosurs : enclosuresArray) {
					if (!TextUtils.isEmpty(itemEnclosurs)) {
						String fileUrl = NetworkUtil.buildFileUrl(itemEnclosurs);
						todayFiles.add(fileUrl);
					}
				}
			}
			// 回显明天文件
			String nextEnclosureString = report.getNextFiles();
			if (!TextUtils.isEmpty(nextEnclosureString)) {
				String[] enclosuresArray = nextEnclosureString.split(",");
				for (String itemEnclosurs : enclosuresArray) {
					if (!TextUtils.isEmpty(itemEnclosurs)) {
						String fileUrl = NetworkUtil.buildFileUrl(itemEnclosurs);
						nextFiles.add(fileUrl);
					}
				}
			}
		}

		// These run after both URL lists are filled, since each one splits its list into images
		// and other files.
		showSummaryFiles();
		showPlanFiles();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		draftBoxMenu.setOnMenuItemClickListener(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		// Text button: 239 and 287 act like the chat icon, and 303 drops the draft menu below the
		// button. 255 does nothing here.
		int type = getIntentBundle().getInt("filterType");
		switch (type) {
		case 239:
		case 287:
			onRightIbClick(v);
			break;
		case 303:
			draftBoxMenu.showAsDropDown(v);
			break;
		}
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		UserManager userManager = UserManager.getInstance(self);
		// The report's author picks the partner: when the current user wrote it, the chat is with
		// the receiver, and otherwise with the author.
		String reportUserId = reportUser.getEasemobId();
		User user;
		if (TextUtils.equals(reportUserId, userManager.getCurrentUserId())) {
			user = userManager.getUser(receiver.getEasemobId());
		} else {
			user = userManager.getUser(reportUserId);
		}
		int userStatus = user.getStatus();
		// A partner status of -1 only shows a toast, and no group is created.
		if (userStatus == -1) {
			showToast(R.string.toast_user_not_org_user);
		} else {
			int type = 0;
			// 255 maps to 1, 239 to 2 and 287 to 3, with 0 for anything else. The result is stored
			// on the report before the group request.
			switch (filterType) {
			case 255:
				type = 1;
				break;
			case 239:
				type = 2;

				break;
			case 287:
				type = 3;

				break;
			default:
				break;
			}
			report.setWtype(type);

			showProgress(self, R.string.Is_sending_a_request).show();
			// The group is created for the report's id under the Report affairs type. On success
			// the Group is passed as "object" and its EaseMob id opens a group chat. On failure
			// the progress dialog is only dismissed.
			YodooApi.getInstance(this).createWorkGroup(WorkMessageManager.AffairsType.Report, report.getId(),

					new BaseHttpApi.ResultCallback<Group>() {

						@Override
						public void onSuccess(Group entity) {
							dismissProgress();
							Bundle bundle = new Bundle();
							bundle.putSerializable("object", entity);
							ChatLauncher.startChat(self, bundle, entity.getEasemobId(), EMMessage.ChatType.GroupChat);

						}

						@Override
						public void onFailure(int errCode, String errMsg) {
							dismissProgress();
						}

					});
		}
	}

	/**
	 * 处理返回事件。
	 */
	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK just as delete, submit and edit completion do.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 处理返回按钮点击事件。
	 * 
	 * @param v
	 */
	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * 处理删除按钮点击事件。
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is not checked, because only the positive button reaches here.
		YodooApi.getInstance(self).deleteWorkReport(report.getId(), this);
	}

	@Override
	public void onSuccess(String result) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {

	}

	@Override
	public void onDraftBoxMenuItemClick(View view, DraftBoxMenu.MenuItem item) {
		switch (item) {
		case EDIT:
			Bundle reportBundle = getIntentBundle();
			// Request code 0x8f. onActivityResult finishes this screen on RESULT_OK whatever the
			// code.
			openActivity(CreateWorkReportActivity.class, reportBundle, 0x8f);
			break;
		case DELETE:
			dialog.show();
			break;
		case SUBMIT:
			// Submit sends status 1 and the edited texts trimmed. It keeps the report's file
			// strings, etags, receiver and copyTo as loaded, and sends endDate as 0 when it is
			// null.
			if (!canSubmit()) {
				showToast(R.string.toast_info_uncomplete_first_edit);
				return;
			}
			YodooApi.getInstance(self).saveWorkReport(report.getId(), report.getType(),
					1, startDate.getTime(), endDate == null ? 0 : endDate.getTime(),
					getTrimmedText(summaryEditView), getTrimmedText(planEditView),
					report.getTodayFiles(), report.getNextFiles(),
					receiver.getId(), copyTo,workReport.getTodayEtags(),workReport.getNextEtags(), new BaseHttpApi.ResultCallback<WorkReport>() {

						@Override
						public void onSuccess(WorkReport entity) {
							dismissProgress();
							setResult(RESULT_OK);
							finish();
						}

					});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns RESULT_OK closes this screen too, with OK passed on.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Daily reports (type 1) need a receiver, a non-blank summary and a start date. Other types
	 * also need an end date. The plan text is never required.
	 */
	private boolean canSubmit() {
		if (report.getType() == 1) {
			return receiver != null && !TextUtils.isEmpty(getTrimmedText(summaryEditView)) && startDate != null;
		} else {
			return receiver != null && !TextUtils.isEmpty(getTrimmedText(summaryEditView)) && startDate != null
					&& endDate != null;
		}
	}

	/** 显示填写的总结对应的附件 */
	private void showSummaryFiles() {
		// final because the item listener indexes it. For [x.jpg, y.doc, z.png] the images are
		// [x.jpg, z.png], and position 0 opens y.doc.
		final List<String> otherFiles = new ArrayList<String>();
		List<String> imageFiles = new ArrayList<String>();
		for (String imageUrl : todayFiles) {
			if (FileNameUtils.isImageFile(imageUrl)) {
				imageFiles.add(imageUrl);
			} else {
				otherFiles.add(imageUrl);
			}
		}
		// 非图片文件列表展示
		showEnclosureList(otherFiles, summaryEnclosuresLayout, true,
				new ListViewBuilder.OnItemClickListener() {
					@Override
					public void onClick(View v, int position) {
						Bundle bundle = new Bundle();
						bundle.putString("enclosure", otherFiles.get(position));
						openActivity(EnclosurePreviewActivity.class, bundle);
					}
				});

		// 图片文件，九宫格展示
		if (imageFiles.size() > 0) {
			// The grid gets the screen width minus horizontal padding, for example 1080 − 30 − 30
			// = 1020.
			int contentWidth = screenWidth - summaryImageLayout.getPaddingLeft() - summaryImageLayout.getPaddingRight();
			showImageGrid(imageFiles, summaryImageLayout, contentWidth, false);
		}
		// The divider shows only when both files and images are present.
		if (otherFiles.size() > 0 && imageFiles.size() > 0) {
			summaryEnclosureLine.setVisibility(View.VISIBLE);
		} else {
			summaryEnclosureLine.setVisibility(View.GONE);
		}
	}

	/** 显示填写的计划相关附件 */
	private void showPlanFiles() {
		// Same split as showSummaryFiles, applied to nextFiles and the plan views.
		final List<String> otherFiles = new ArrayList<String>();
		List<String> imageFiles = new ArrayList<String>();
		for (String imageUrl : nextFiles) {
			if (FileNameUtils.isImageFile(imageUrl)) {
				imageFiles.add(imageUrl);
			} else {
				otherFiles.add(imageUrl);
			}
		}
		// 非图片文件列表展示
		showEnclosureList(otherFiles, planEnclosuresLayout, true,
				new ListViewBuilder.OnItemClickListener() {
					@Override
					public void onClick(View v, int position) {
						Bundle bundle = new Bundle();
						bundle.putString("enclosure", otherFiles.get(position));
						openActivity(EnclosurePreviewActivity.class, bundle);
					}
				});

		// 图片文件，九宫格展示
		if (imageFiles.size() > 0) {
			int contentWidth = screenWidth - planImageLayout.getPaddingLeft() - planImageLayout.getPaddingRight();
			showImageGrid(imageFiles, planImageLayout, contentWidth, false);
		}
		if (otherFiles.size() > 0 && imageFiles.size() > 0) {
			planEnclosureLine.setVisibility(View.VISIBLE);
		} else {
			planEnclosureLine.setVisibility(View.GONE);
		}
	}
}
