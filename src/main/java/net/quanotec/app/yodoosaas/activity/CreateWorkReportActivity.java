/*
 * Lets a user create or edit a daily, weekly or monthly work report: it fills the form from an
 * optional JSON report in the intent, collects the period, summary and plan text, attachments, one
 * recipient and copy recipients, then sends everything through YodooApi.saveWorkReport as a draft
 * or a submission. The integer "reportType" extra selects the date picker mode, labels and which
 * dates are required, and is reread from the intent wherever it is needed. Attachments pass from
 * the attach dialog through camera or file picker to an upload, whose callback adds the returned
 * URL and etag to the summary or plan lists according to pendingView. Both refresh methods redraw
 * the attachment views from those lists, and onReportSubmit joins them into comma-separated
 * strings with etag lists in the same order.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.OSSFiles;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.FileNameUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ListViewBuilder.OnItemClickListener;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.AttachPickDialog;
import net.quanotec.app.yodoosaas.view.AttachPickDialog.AttachPickListener;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog.DateTimeType;
import net.quanotec.app.yodoosaas.view.DateTimeDialog.OnDateTimeSetListener;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.ReportSumitMenu;
import net.quanotec.app.yodoosaas.view.ReportSumitMenu.OnReportSubmitListener;
import net.quanotec.app.yodoosaas.view.ReportSumitMenu.SubmitType;
import net.quanotec.app.yodoosaas.view.SpeechToTextEditText;

/**
 * 新建/编辑工作报告
 */
public class CreateWorkReportActivity extends BaseActivity implements DialogInterface.OnClickListener,
        TextWatcher, View.OnClickListener, ResponseCallback<WorkReport>, OnDateTimeSetListener,
        OnReportSubmitListener, AttachPickListener {

    /**
     * Views for the summary section: its label, editor, list of non-image attachments, image grid
     * and divider; the plan fields below mirror the same layout.
     */
    @ViewInject(R.id.tv_summary)
    private TextView summaryView;
    @ViewInject(R.id.et_summary)
    private SpeechToTextEditText summaryEdit;
    @ViewInject(R.id.ll_summary_enclosures)
    private LinearLayout summaryEnclosures;
    @ViewInject(R.id.ll_summary_enclosure_image)
    private LinearLayout summaryImageContainer;
    @ViewInject(R.id.line_summary)
    private View summaryLine;
    @ViewInject(R.id.tv_plan)
    private TextView planView;
    @ViewInject(R.id.et_plan)
    private SpeechToTextEditText planEdit;
    @ViewInject(R.id.ll_plan_enclosures)
    private LinearLayout planEnclosures;
    @ViewInject(R.id.ll_plan_enclosure_image)
    private LinearLayout planImageContainer;
    @ViewInject(R.id.line_plan)
    private View planLine;
    /**
     * Shows the chosen period, formatted per report type by onDateSet or by initListener when
     * editing.
     */
    @ViewInject(R.id.btn_start_date)
    private TextView startDateView;
    /**
     * Made visible once a recipient exists and filled with that user's avatar by
     * showParticipantAvatars.
     */
    @ViewInject(R.id.ll_reader_container)
    private LinearLayout readerContainer;
    @ViewInject(R.id.btn_cc)
    private TextView ccView;
    @ViewInject(R.id.ll_cc_container)
    private LinearLayout ccContainer;
    @ViewInject(R.id.line_summary_enclosure)
    private View summaryEnclosureLine;
    @ViewInject(R.id.line_plan_enclosure)
    private View planEnclosureLine;
    /**
     * Both buttons are disabled while a save request is running and enabled again only by
     * onFailure.
     */
    @ViewInject(R.id.btn_save_draft)
    private LinearLayout saveDraftButton;
    @ViewInject(R.id.btn_submit)
    private LinearLayout submitButton;

    /**
     * Offers camera or file picking; its choice arrives in onAttachTypeSelected.
     */
    private AttachPickDialog imagePicker;

    /** 日期及时间 */
    private DateTimeDialog dateTimeDialog;
    /** 提交菜单 */
    private ReportSumitMenu submitMenu;
    /** 已选收件人 */
    private User recipient;
    /** 抄送*/
    private String copyTo;
    /** 已选日期 */
    private Date startDate;
    /**
     * Required for weekly, monthly and any other non-daily type; a daily report needs only
     * startDate.
     */
    private Date endDate;

    private IOSDialog exitDialog;

    /**
     * Set by openCamera just before launching the camera with request 4095, then read in
     * onActivityResult to upload the captured image.
     */
    private File cameraFile;

    /**
     * Null for a new report, so onReportSubmit sends a null id; set from the intent's JSON when
     * editing.
     */
    private Report report;

    /**
     * Ids from getEasemobId or buildChatId, or as returned by ContactPicker, passed back to the
     * picker so earlier choices appear in it; copyTo separately holds the numeric user ids sent to
     * the server.
     */
    private String[] readerIds;
    private String[] ccIds;

    /** 用于图片选择器 区分是哪个enclosureContainer点击 */
    private View pendingView;

    /**
     * Attachment URLs in the order they will be joined and sent; the summary and plan lists
     * together may hold at most 10 entries, checked before the picker opens.
     */
    private List<String> summaryFiles = new ArrayList<String>();
    private List<String> planFiles = new ArrayList<String>();
    /**
     * Maps each attachment URL to the etag received at upload or loaded with the report;
     * onReportSubmit looks etags up by URL, so a URL without an entry yields a null etag.
     */
    private Map<String, String> summaryEtags = new HashMap<String, String>();
    private Map<String, String> planEtags = new HashMap<String, String>();

    /**
     * Disables the swipe gesture so this form cannot be left by swiping; leaving goes through the
     * back confirmation dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeGestureEnabled(false);
        setContentView(R.layout.activity_create_work_report);
    }

    /**
     * Creates the dialogs and menu that initListener and initEvents configure, so it must run
     * before them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(self);
        submitMenu = new ReportSumitMenu(self);
        exitDialog = new IOSDialog(self);
        imagePicker = new AttachPickDialog(CreateWorkReportActivity.this);
    }

    /**
     * Sets titles and labels from the report type, limits both editors to 2000 characters and,
     * when the intent carries a report, restores its dates, text, recipient, copy list,
     * attachments and etags into the fields.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);

        exitDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        exitDialog.setPositiveButton(R.string.btn_sure, this);
        exitDialog.setNegativeButton(R.string.btn_cancel, null);

        // Type 1 uses a date picker, 2 a week picker, 3 a month picker; any other value keeps the
        // dialog's default mode but gets the daily labels.
        int reportType = getIntentBundle().getInt("reportType");
        switch (reportType) {
            case 1:
                dateTimeDialog.setMode(DateTimeType.DATE);
                setTitle(R.string.title_create_daily);
                summaryView.setText(R.string.lable_summary_today);
                planView.setText(R.string.lable_tomorrow_plan);
                break;
            case 2:
                dateTimeDialog.setMode(DateTimeType.WEEK);
                setTitle(R.string.title_create_weekly);
                summaryView.setText(R.string.lable_summary_week);
                planView.setText(R.string.lable_next_week_plan);
                break;
            case 3:
                dateTimeDialog.setMode(DateTimeType.MONTH);
                setTitle(R.string.title_create_monthly);
                summaryView.setText(R.string.lable_summary_month);
                planView.setText(R.string.lable_next_month_plan);
                break;
            default:
                setTitle(R.string.title_create_daily);
                summaryView.setText(R.string.lable_summary_today);
                planView.setText(R.string.lable_tomorrow_plan);
                break;
        }

        // 设置输入框限制
        summaryEdit.setIzBaseActivity(this);
        planEdit.setIzBaseActivity(this);
        // Replaces any existing filters on each editor with a single 2000 character limit.
        summaryEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2000) });
        planEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2000) });

        // The hint is built from the section label and the same 2000 limit, so changing the filter
        // length means changing this number too.
        String summaryText = getString(R.string.lable_input_max_number, getTrimmedText(summaryView),
                2000);
        String planText = getString(R.string.lable_input_max_number, getTrimmedText(planView), 2000);

        summaryEdit.setHint(summaryText);
        planEdit.setHint(planText);

        // With no "report" extra no bean is built, nothing below runs and the form stays empty as
        // a new report.
        String jsonStr = getIntentBundle().getString("report");
        WorkReport bean = JsonUtil.fromJson(jsonStr, WorkReport.class);
        if (bean != null) {
            report = bean.getReport();
            long sd = report.getStartDate();
            long ed = report.getEndDate();
            // A stored date of 0 means unset, so the field stays null and validation still asks
            // for a date.
            if (sd != 0) {
                startDate = new Date(sd);
            }
            if (ed != 0) {
                endDate = new Date(ed);
            }
            summaryEdit.setText(report.getTodaySummary());
            planEdit.setText(report.getNextPlan());

            // A recipient id of 0 means none; otherwise the user is looked up locally and becomes
            // both the single reader id and the only avatar shown.
            if (report.getRecientId() != 0) {
                recipient = UserManager.getInstance(self).getUserById(report.getRecientId());
                readerIds = new String[1];
                readerIds[0] = recipient.getEasemobId();

                List<String> ids = new ArrayList<String>();
                ids.add(String.valueOf(recipient.getId()));
                readerContainer.setVisibility(View.VISIBLE);
                showParticipantAvatars(ids, readerContainer);
            }

            // Stored as a comma-separated list of user ids, for example "12,34", which gives two
            // avatars, two chat ids and a count of 2 in ccView.
            copyTo = report.getCopyTo();
            if (!TextUtils.isEmpty(copyTo)) {
                List<String> cc = new ArrayList<String>();
                String[] copies = copyTo.split(",");
                cc.addAll(Arrays.asList(copies));
                int length = copies.length;
                ccIds = new String[length];
                for (int i = 0; i < length; i++) {
                    ccIds[i] = UserManager.getInstance(self).buildChatId(Integer.valueOf(copies[i]));
                }

                ccView.setText(getString(R.string.lable_total_user, copies.length));
                ccContainer.setVisibility(View.VISIBLE);
                showParticipantAvatars(cc, ccContainer);
            }

            // The report's own type only picks the title below; the date label follows the
            // intent's reportType instead.
            int type = report.getType();
            switch (reportType) {
                case 1:
                    // 时间
                    if (startDate != null) {
                        startDateView.setText(CommonConfig.dateFormat.format(startDate));
                    }
                    break;
                case 2:
                    // A weekly label needs both ends of the range; with only one of them set, the
                    // label is left empty.
                    if (startDate != null && endDate != null) {
                        startDateView.setText(getString(R.string.lable_meeting_time, CommonConfig.dateFormat.format(startDate), CommonConfig.dateFormat.format(endDate)));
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

            // When editing, the title names the report's author, taken from the local user's
            // remark, replacing the title set earlier.
            User user = UserManager.getInstance(self).getUserById(report.getUserId());
            String userName = user.getRemark();
            switch (type) {
                case 1:
                    setTitle(getString(R.string.title_so_daily, userName));
                    break;
                case 2:
                    setTitle(getString(R.string.title_so_weekly, userName));
                    break;
                case 3:
                    setTitle(getString(R.string.title_so_monthly, userName));
                    break;
                default:
                    setTitle(getString(R.string.title_so_daily, userName));
                    break;
            }

            // 附件
            String enclosures = report.getTodayFiles();
            String[] enclosureArray;
            // Splits the stored keys on commas, skips empty pieces and turns each key into a full
            // URL; for example "a,,b" gives two entries.
            if (!TextUtils.isEmpty(enclosures)) {
                enclosureArray = enclosures.split(",");
                for (String tmp : enclosureArray) {
                    if (!TextUtils.isEmpty(tmp)) {
                        String url = NetworkUtil.getFileUrl(tmp);
                        summaryFiles.add(url);
                    }
                }
            }

            enclosures = report.getNextFiles();
            if (!TextUtils.isEmpty(enclosures)) {
                enclosureArray = enclosures.split(",");
                for (String tmp : enclosureArray) {
                    if (!TextUtils.isEmpty(tmp)) {
                        String url = NetworkUtil.getFileUrl(tmp);
                        planFiles.add(url);
                    }
                }
            }

            // Pairs the i-th etag with the i-th URL of the matching list, so both lists must be in
            // the same order; an exception such as more etags than files is caught and ends the
            // pairing, keeping the pairs already made.
            try {
                List<OSSFiles> todayEtags = bean.getTodayEtags();
                List<OSSFiles> nextEtags = bean.getNextEtags();
                if (todayEtags != null) {
                    for (int i = 0; i < todayEtags.size(); i++) {
                        summaryEtags.put(summaryFiles.get(i), todayEtags.get(i).getEtag());
                    }
                }
                if (nextEtags != null) {
                    for (int i = 0; i < nextEtags.size(); i++) {
                        planEtags.put(planFiles.get(i), nextEtags.get(i).getEtag());
                    }
                }

            } catch (Exception e) {
            }
        }
        // Runs for new reports too, so empty lists hide the dividers and attachment areas.
        refreshSummaryFiles();
        refreshPlanFiles();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateTimeSetListener(this);
        submitMenu.setOnReportSubmitListener(this);
        summaryEdit.addTextChangedListener(this);
        planEdit.addTextChangedListener(this);
        imagePicker.setListener(this);
    }

    /**
     * Click handler shared by the date row, attachment buttons, reader and copy rows and both
     * action buttons.
     */
    @Override
    public void onClick(View v) {
        // Hides the keyboard and drops editor focus first, so dialogs and pickers open over a
        // settled form.
        hideKeyboard();
        if (summaryEdit.hasFocus()) {
            summaryEdit.clearFocus();
        }
        if (planEdit.hasFocus()) {
            planEdit.clearFocus();
        }

        int id = v.getId();
        switch (id) {
            case R.id.ll_start_date:
                dateTimeDialog.show();
                break;
            case R.id.btn_summary_container:
                // The limit counts both sections together: for example 6 summary files plus 4 plan
                // files already reach 10 and block either button.
                if(summaryFiles.size() +planFiles.size() >= 10){
                    showToast(R.string.toast_choose_file_max_count);
                }else {
                    // Remembering the clicked button lets the upload callback know which section
                    // receives the new file.
                    pendingView = v;
                    imagePicker.show();
                }
                break;
            case R.id.btn_plan_container:
                if(planFiles.size()+summaryFiles.size() >= 10){
                    showToast(R.string.toast_choose_file_max_count);
                }else {
                    pendingView = v;
                    imagePicker.show();
                }
                break;
            case R.id.ll_people_read:
                // Request 111 is handled as the reader choice in onActivityResult; the copy call
                // below passes the same two arrays in the opposite order and uses request 127.
                ContactPicker.startChooseColleagues(self, R.string.title_choose_read_user, true, ccIds,
                        readerIds, 111);
                break;
            case R.id.ll_cc:
                ContactPicker.startChooseColleagues(self, R.string.title_choose_cc, false, readerIds, ccIds,
                        127);
                break;
            case R.id.btn_save_draft:
                // A draft needs only one filled item among recipient, summary, plan, date and copy
                // list.
                if (!hasAnyContent()) {
                    showToast(R.string.toast_please_choose_min_one);
                } else {
                    onReportSubmit(v, SubmitType.SAVE);
                }
                break;
            case R.id.btn_submit:
                // When submission is blocked, exactly one toast names the first missing item,
                // checked in the order date, summary text, recipient, mirroring canSubmit.
                if (!canSubmit()) {
                    boolean hasDate = true;
                    int reportType = getIntentBundle().getInt("reportType");
                    switch (reportType) {
                        case 1:
                            if (startDate == null) {
                                hasDate = false;
                            }
                            break;
                        default:
                            if (startDate == null || endDate == null) {
                                hasDate = false;
                            }
                            break;
                    }
                    if (!hasDate) {
                        showToast(R.string.toast_please_choose_date);
                    } else if (TextUtils.isEmpty(getTrimmedText(summaryEdit))) {
                        showToast(getString(R.string.lable_input_, getTrimmedText(summaryView)));
                    } else if (recipient == null) {
                        showToast(R.string.toast_please_choose_recient);
                    }
                } else {
                    onReportSubmit(v, SubmitType.SUBMIT);
                }
                break;

        }
    }

    /**
     * Handles contact picker results for readers (111) and copy recipients (127), and the camera
     * result (4095) separately.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results are excluded here so that request 4095 reaches the second branch, whose
        // else-if still runs only for RESULT_OK.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode != 4095) {
            String[] idArray = ContactPicker.getNewMembers(data);
            // A null member array is treated as empty, which clears that selection below.
            if (idArray == null) {
                idArray = new String[0];
            }

            switch (requestCode) {
                case 111:
                    readerIds = idArray;

                    List<String> ids = new ArrayList<String>();
                    if (idArray.length > 0) {
                        // Only the first chosen id becomes the recipient; when the array is empty,
                        // recipient keeps its previous value while readerIds is cleared.
                        recipient = UserManager.getInstance(self).getUser(idArray[0]);
                        ids.add(String.valueOf(recipient.getId()));

                        // 默认只有一个收件人
                        readerContainer.setVisibility(View.VISIBLE);
                    }
                    // Called even with an empty list so the avatar row is redrawn.
                    showParticipantAvatars(ids, readerContainer);
                    break;
                case 127:
                    ccIds = idArray;

                    // Converts chat ids into numeric user ids joined by commas; for two users with
                    // ids 12 and 34 the result is "12,34", and an empty selection gives an empty
                    // string.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < idArray.length; i++) {
                        String userId = idArray[i];
                        User user = UserManager.getInstance(self).getUser(userId);
                        builder.append(user.getId());
                        if (i < idArray.length - 1) {
                            builder.append(",");
                        }
                    }
                    copyTo = builder.toString();

                    List<String> cc = new ArrayList<String>();
                    if (!TextUtils.isEmpty(copyTo)) {
                        String[] tmp = copyTo.split(",");
                        cc.addAll(Arrays.asList(tmp));
                    }
                    // With no copy recipients the count text is cleared and the row hidden;
                    // otherwise the count is shown, for example 2 for "12,34".
                    if (cc.size() > 0) {
                        ccView.setText(getString(R.string.lable_total_user, cc.size()));
                        ccContainer.setVisibility(View.VISIBLE);
                    } else {
                        ccView.setText(null);
                        ccContainer.setVisibility(View.GONE);
                    }
                    showParticipantAvatars(cc, ccContainer);
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera result is handled only in this branch, whether or not data is null;
                // the first branch skips request 4095.
                case 4095:
                    if (cameraFile != null && cameraFile.exists()) {
                        String picPath = cameraFile.getAbsolutePath();
                        logError("create WorkReport camer path==" + picPath);
                        uploadFile(picPath);
                    } else {
                        showToast(R.string.toast_no_sdcard);
                    }
                    break;
            }
        }
    }

    /**
     * Stores both dates from the picker, then formats the label: one date for type 1, a start–end
     * range for type 2, a month for type 3 and others.
     */
    @Override
    public void onDateSet(DatePicker view, Date startDate, Date endDate, String date,
                              String time) {
        // The dates are assigned before formatting, so if formatting throws, for example with a
        // null end date in week mode, they stay stored and the exception is only printed.
        try {
            this.startDate = startDate;
            this.endDate = endDate;

            int reportType = getIntentBundle().getInt("reportType");
            switch (reportType) {
                case 1:
                    startDateView.setText(CommonConfig.dateFormat.format(startDate));
                    break;
                case 2:
                    startDateView.setText(getString(R.string.lable_meeting_time, CommonConfig.dateFormat.format(startDate), CommonConfig.dateFormat.format(endDate)));
                    break;
                case 3:
                    startDateView.setText(CommonConfig.monthFormat.format(startDate));
                    break;
                default:
                    startDateView.setText(CommonConfig.monthFormat.format(startDate));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the form to saveWorkReport with isSubmit 1 for SUBMIT and 0 for SAVE; the response
     * returns to this activity's onSuccess or onFailure.
     */
    @Override
    public void onReportSubmit(View v, SubmitType type) {
        int isSubmit = 1;
        switch (type) {
            case SUBMIT:
                isSubmit = 1;
                break;
            case SAVE:
                isSubmit = 0;
                break;
        }

        int reportType = getIntentBundle().getInt("reportType");

        showProgress(self, R.string.Is_sending_a_request).show();

        // 默认新建报告
        Integer id = null;
        // A null id asks for a new report; an edited report sends its existing id.
        if (report != null) {
            id = report.getId();
        }

        // Joins attachment URLs with commas and builds etag lists in the same order; for example
        // two summary URLs give "u1,u2" and two OSSFiles entries whose etags are looked up per
        // URL.
        StringBuilder builder = new StringBuilder();
        List<OSSFiles> todayEtags = new ArrayList<OSSFiles>();
        // 添加上传返回的文件key
        for (int i = 0; i < summaryFiles.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            String url = summaryFiles.get(i);
            builder.append(url);
            OSSFiles files = new OSSFiles();
            files.setEtag(summaryEtags.get(url));
            todayEtags.add(files);
        }

        StringBuilder nextBuilder = new StringBuilder();
        List<OSSFiles> nextEtags = new ArrayList<OSSFiles>();
        for (int i = 0; i < planFiles.size(); i++) {
            if (i != 0) {
                nextBuilder.append(",");
            }
            String url = planFiles.get(i);
            nextBuilder.append(url);
            OSSFiles files = new OSSFiles();
            files.setEtag(planEtags.get(url));
            nextEtags.add(files);
        }

        // Disabling both buttons stops a second request while this one runs.
        saveDraftButton.setEnabled(false);
        submitButton.setEnabled(false);

        // Unset dates are sent as 0 and a missing recipient as id 0, the same values initListener
        // reads as unset.
        YodooApi.getInstance(self).saveWorkReport(id, reportType, isSubmit,
                (startDate == null ? 0 : startDate.getTime()),
                (endDate == null ? 0 : endDate.getTime()), getTrimmedText(summaryEdit),
                getTrimmedText(planEdit), builder.toString(), nextBuilder.toString(), (recipient == null ? 0 : recipient.getId()), copyTo, todayEtags, nextEtags,
                this);
    }

    /**
     * Closes the screen with RESULT_OK after a successful save, whether it was a draft or a
     * submission.
     */
    @Override
    public void onSuccess(WorkReport bean) {
        dismissProgress();
        showToast(R.string.save_success);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Leaves the form as it was and enables both buttons again so the user can retry.
     */
    @Override
    public void onFailure(int errorNo, String strMsg) {
        dismissProgress();
        saveDraftButton.setEnabled(true);
        submitButton.setEnabled(true);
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

    /**
     * Uploads one local file after the base class call, showing progress until
     * summaryUploadCallback dismisses it.
     */
    @Override
    public void uploadFile(String path) {
        super.uploadFile(path);
        showProgress(self, R.string.Is_uploading).show();
        YodooApi.getInstance(CreateWorkReportActivity.this).uploadFile(path, 10, "report", summaryUploadCallback);
    }

    /**
     * Keeps every non-image entry and only those images that are still in files, so images removed
     * in the grid leave the section's list; for example with a.jpg and b.jpg as images and c.pdf
     * not, [a.jpg, b.jpg, c.pdf] with files [b.jpg] becomes [b.jpg, c.pdf].
     */
    @Override
    public void onImagesSelected(ArrayList<String> files, LinearLayout enclosureContainer) {
        super.onImagesSelected(files, enclosureContainer);
        if (enclosureContainer != null && enclosureContainer.getId() == R.id.ll_summary_enclosure_image) {
            List<String> paths = new ArrayList<String>();
            for (String file : summaryFiles) {
                if (FileNameUtils.isImage(file) && files.contains(file)) {
                    paths.add(file);
                } else if (!FileNameUtils.isImage(file)) {
                    paths.add(file);
                }
            }
            summaryFiles.clear();
            summaryFiles.addAll(paths);
            refreshSummaryFiles();
        } else if (enclosureContainer != null && enclosureContainer.getId() == R.id.ll_plan_enclosure_image) {
            List<String> paths = new ArrayList<String>();
            for (String file : planFiles) {
                if (FileNameUtils.isImage(file) && files.contains(file)) {
                    paths.add(file);
                } else if (!FileNameUtils.isImage(file)) {
                    paths.add(file);
                }
            }
            planFiles.clear();
            planFiles.addAll(paths);
            refreshPlanFiles();
        }
    }

    /**
     * Same filtering as the container variant, but the section comes from pendingView: the summary
     * button selects the summary list and any other view the plan list.
     */
    @Override
    public void onImagesSelected(ArrayList<String> files) {
        super.onImagesSelected(files);
        if (pendingView.getId() == R.id.btn_summary_container) {
            List<String> paths = new ArrayList<String>();
            for (String file : summaryFiles) {
                if (FileNameUtils.isImage(file) && files.contains(file)) {
                    paths.add(file);
                } else if (!FileNameUtils.isImage(file)) {
                    paths.add(file);
                }
            }
            summaryFiles.clear();
            summaryFiles.addAll(paths);
            refreshSummaryFiles();
        } else {
            List<String> paths = new ArrayList<String>();
            for (String file : planFiles) {
                if (FileNameUtils.isImage(file) && files.contains(file)) {
                    paths.add(file);
                } else if (!FileNameUtils.isImage(file)) {
                    paths.add(file);
                }
            }
            planFiles.clear();
            planFiles.addAll(paths);
            refreshPlanFiles();
        }
    }

    /**
     * Only the exit dialog's positive button is wired to this listener, and it closes the screen
     * without saving.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == exitDialog) {
            finish();
        }
    }

    /**
     * Back always asks for confirmation first, so unsaved input is not lost by one tap.
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    public void onBackClick(View view) {
        // The title bar's back button goes through the same confirmation.
        onBackPressed();
    }

    /** 判断是否能够提交 */
    private boolean canSubmit() {
        // 如果是日报，日期只需要一个
        // 如果是周报和月报，日期需要两个
        boolean hasDate = true;

        int reportType = getIntentBundle().getInt("reportType");
        switch (reportType) {
            case 1:
                if (startDate == null) {
                    hasDate = false;
                }
                break;
            default:
                if (startDate == null || endDate == null) {
                    hasDate = false;
                }
                break;
        }

        // All three must hold: a recipient, non-blank summary text, and the dates required by the
        // report type.
        return recipient != null && !TextUtils.isEmpty(getTrimmedText(summaryEdit)) && hasDate;
    }

    /** 是否有一项不为空 */
    private boolean hasAnyContent() {
        // 如果是日报，日期只需要一个
        // 如果是周报和月报，日期需要两个
        boolean hasDate = false;

        int reportType = getIntentBundle().getInt("reportType");
        switch (reportType) {
            case 1:
                if (startDate != null) {
                    hasDate = true;
                }
                break;
            default:
                if (startDate != null && endDate != null) {
                    hasDate = true;
                }
                break;
        }

        // Any single item is enough; a weekly report with only startDate set does not count the
        // date.
        return recipient != null || !TextUtils.isEmpty(getTrimmedText(summaryEdit))
                || !TextUtils.isEmpty(getTrimmedText(planEdit)) || hasDate || !TextUtils.isEmpty(copyTo);
    }

    /**
     * Redraws the summary attachments from summaryFiles: non-image entries in a list, image
     * entries in a grid, with dividers shown only where content exists.
     */
    private void refreshSummaryFiles() {
        if (summaryFiles.size() > 0) {
            summaryLine.setVisibility(View.VISIBLE);
        } else {
            summaryLine.setVisibility(View.GONE);
        }

        final List<String> remoteFiles = new ArrayList<String>();
        final List<String> localFiles = new ArrayList<String>();
        for (String file : summaryFiles) {
            if (FileNameUtils.isImage(file)) {
                localFiles.add(file);
            } else {
                remoteFiles.add(file);
            }
        }
        // Clicking a list entry removes that URL from summaryFiles and redraws; its etag stays in
        // the map but is no longer looked up, because onReportSubmit only reads etags for listed
        // URLs.
        super.showEnclosureList(remoteFiles, summaryEnclosures, false, new OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                summaryFiles.remove(remoteFiles.get(position));
                refreshSummaryFiles();
            }
        });
        if (localFiles.size() > 0) {
            summaryImageContainer.setVisibility(View.VISIBLE);
            // The grid width is the screen width minus the container's horizontal padding.
            int width = screenWidth - summaryImageContainer.getPaddingLeft()
                    - summaryImageContainer.getPaddingRight();
            super.showImageGrid(localFiles, summaryImageContainer, width, true);
        } else {
            summaryImageContainer.setVisibility(View.GONE);
        }
        // The separator between list and grid appears only when both kinds of attachment are
        // present.
        if (remoteFiles.size() > 0 && localFiles.size() > 0) {
            summaryEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            summaryEnclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * Same rendering as refreshSummaryFiles, applied to planFiles and the plan views.
     */
    private void refreshPlanFiles() {
        if (planFiles.size() > 0) {
            planLine.setVisibility(View.VISIBLE);
        } else {
            planLine.setVisibility(View.GONE);
        }

        final List<String> remoteFiles = new ArrayList<String>();
        final List<String> localFiles = new ArrayList<String>();
        for (String file : planFiles) {
            if (FileNameUtils.isImage(file)) {
                localFiles.add(file);
            } else {
                remoteFiles.add(file);
            }
        }

        super.showEnclosureList(remoteFiles, planEnclosures, false, new OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                planFiles.remove(remoteFiles.get(position));
                refreshPlanFiles();
            }
        });
        if (localFiles.size() > 0) {
            planImageContainer.setVisibility(View.VISIBLE);
            int width = screenWidth - planImageContainer.getPaddingLeft() - planImageContainer.getPaddingRight();
            super.showImageGrid(localFiles, planImageContainer, width, true);
        } else {
            planImageContainer.setVisibility(View.GONE);
        }

        if (remoteFiles.size() > 0 && localFiles.size() > 0) {
            planEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            planEnclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * Resolved when the activity object is created; empty when PhoneUtils finds no card path,
     * which openCamera reports with a toast.
     */
    private String picDir = PhoneUtils.getSdCardPath();

    /**
     * Starts the camera writing into a new timestamped PNG in picDir, or requests camera
     * permission when it is not granted.
     */
    private void openCamera() {
        // 0 is PackageManager.PERMISSION_GRANTED, so this is true only when the camera permission
        // is already held.
        boolean openCamera = ((getPackageManager().checkPermission(Manifest.permission.CAMERA,
                getPackageName())) == 0) ? true : false;
        if (openCamera) {
            if (TextUtils.isEmpty(picDir)) {
                showToast(R.string.toast_no_sdcard);
            } else {
                File fileTemp = new File(picDir + "/fileTemp/");
                if (!fileTemp.exists()) {
                    fileTemp.mkdir();
                }
                // The name uses the current time in milliseconds, so each capture gets its own
                // file.
                cameraFile = new File(picDir, System.currentTimeMillis() + ".png");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    uri = Uri.fromFile(cameraFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The result returns to onActivityResult with request 4095, which uploads
                // cameraFile if it exists.
                startActivityForResult(intent, 4095);
            }
        } else {
            // The permission request reuses code 4095; a toast appears only when the helper
            // returns false.
            if (!NetworkUtil.checkAndRequestPermissions(this, 4095, new String[] { Manifest.permission.CAMERA })) {
                showToast(getString(R.string.sign_toast_please_start_pic));
            }
        }
    }

    /**
     * Storage permission is checked first for both choices; type 4098 then needs camera permission
     * before openCamera, and 4099 opens the file picker.
     */
    @Override
    public void onAttachTypeSelected(int type) {
        if (checkStoragePermission()) {
            if (type == 4098) {
                // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
                if (NetworkUtil.checkAndRequestPermissions(this, 51, new String[] { Manifest.permission.CAMERA })) {
                    openCamera();
                }
            } else if (type == 4099) {
                NetworkUtil.openFilePicker(self);
            }
        }
    }

    /**
     * Returns true when storage write permission is held or the helper reports it as available;
     * otherwise shows a toast and returns false.
     */
    public boolean checkStoragePermission() {
        boolean isOpen = ((getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName())) == 0) ? true : false;
        if (isOpen || NetworkUtil.checkAndRequestPermissions(this, 62, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
            return true;
        } else {
            showToast(getString(R.string.sign_toast_please_read_file));
        }
        return false;
    }

    /**
     * Receives every upload started by uploadFile and adds the returned URL and etag to the
     * section chosen by pendingView.
     */
    private ResponseCallback<PostFile> summaryUploadCallback = new ResponseCallback<PostFile>() {

        @Override
        public void onSuccess(PostFile data) {
            String path = data.getUrl();
            // Any pendingView other than the summary button sends the file to the plan section.
            if (pendingView.getId() == R.id.btn_summary_container) {
                summaryFiles.add(path);
                summaryEtags.put(path, data.getEtag());
                // The list and etag are updated here, while redrawing the views is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummaryFiles();
                    }
                });
            } else {
                planFiles.add(path);
                planEtags.put(path, data.getEtag());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlanFiles();
                    }
                });
            }
            // The progress dialog is dismissed on both success and failure; a failed upload adds
            // nothing to either list.
            dismissProgress();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dismissProgress();
        }

    };

    private ResponseCallback<PostFile> planUploadCallback = new ResponseCallback<PostFile>() {

        @Override
        public void onSuccess(PostFile data) {
            String path = data.getUrl();
            if (pendingView.getId() == R.id.btn_summary_container) {
                summaryFiles.add(path);
                refreshSummaryFiles();
            } else {
                planFiles.add(path);
                refreshPlanFiles();
            }
            dismissProgress();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dismissProgress();
        }

    };
}
