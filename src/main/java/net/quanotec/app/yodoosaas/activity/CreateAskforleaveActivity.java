/*
 * Drives one leave request through three modes taken from the intent bundle: creating a new
 * request, viewing a submitted one, or approving it. In create mode it starts with the chosen
 * day's 09:00–18:00 range and the user's cached approver and copy-to IDs, and it fetches the leave
 * types whose rest hours drive validation. It then collects attachments by compressing and
 * uploading files, and submits everything through OaApi.saveLeaveBill. In view and approve modes
 * it loads the stored request into read-only fields, and the approve path sends a pass or reject
 * verdict with an opinion text. The parallel path and ETag lists and the single confirmation
 * dialog are shared across these steps and must stay in step with each other.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.GridAvatarAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.ApprovalAction;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.OperationType;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.LeaveDetail;
import net.quanotec.app.yodoosaas.entity.LeaveType;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ImageUtils2;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenuInput;
import net.quanotec.app.yodoosaas.view.BottomMenuInput.InputConfirmListener;
import net.quanotec.app.yodoosaas.view.BottomMenuTwo;
import net.quanotec.app.yodoosaas.view.BottomMenuTwo.TwoItemClickListener;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog.DateTimeSetListener;
import net.quanotec.app.yodoosaas.view.DateTimeDialog.DateTimeType;
import net.quanotec.app.yodoosaas.view.ExpandGridView;
import net.quanotec.app.yodoosaas.view.FileEnclosureDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.SelectListMenu;
import net.quanotec.app.yodoosaas.view.SelectListMenu.SingleChoiceListener;
import net.quanotec.app.yodoosaas.view.SpeechToTextEditText;

/**
 * 创建请假单
 */
public class CreateAskforleaveActivity extends BaseActivity implements
        DialogInterface.OnClickListener,
        View.OnClickListener, View.OnTouchListener,
        InputConfirmListener, TwoItemClickListener, DateTimeSetListener,
        SingleChoiceListener, PhotoPickDialog.SaveListener{

    @ViewInject(R.id.btn_save) private Button mSaveButton;
    @ViewInject(R.id.btn_query_status) private Button mQueryStatusButton;// 查询审批状态
    @ViewInject(R.id.btn_askforleave_approve) private Button mAproveButton;// 申请单审批按钮
    @ViewInject(R.id.img_clean) private ImageView cleanImage;
    @ViewInject(R.id.lay_create_workask_passto) private LinearLayout passToLayout;
    /**
     * Read-only copy-to grid filled from a loaded request; copyGridView below is the editable one
     * used while creating.
     */
    @ViewInject(R.id.gridview_detail_workask_copy) private ExpandGridView copyToGridView;
    @ViewInject(R.id.tv_askleave_restdays) private TextView restDaysText;
    @ViewInject(R.id.tv_askleave_residuedays) private TextView residueDaysText;
    @ViewInject(R.id.gridview_create_askforleave) private ExpandGridView approveGridView;
    @ViewInject(R.id.gridview_create_askforleave_copy) private ExpandGridView copyGridView;

	/**
	 * One picker serves both the start and end rows; pickingViewId records which row opened it so
	 * onDateSet knows which value to update.
	 */
	private DateTimeDialog dateTimeDialog;
    private SelectListMenu typeMenu;

    private GridAvatarAdapter approveAdapter;
    /**
     * Approver IDs as the grid adapter holds them, possibly prefixed with "chat"; submitLeave
     * strips that prefix before sending and caches the unstripped form.
     */
    private List<String> approveIds;
    private GridAvatarAdapter copyAdapter;
    private List<String> copyToIds;
    private FileEnclosureDialog attachMenu;

	/**
	 * Mode read from the intent extra "aflStatus"; it decides which widgets show and whether
	 * attachment edits and back-press confirmation apply.
	 */
	private OperationType status;
    /**
     * createTime and createBy are filled only by detailCallback and are forwarded to the
     * approval-status screen; before the detail loads they hold 0.
     */
    private long createTime;
    private int createBy;
    private String detailId;
    /**
     * Compressed copy made by onSave for large images; the upload callbacks delete it whether the
     * upload succeeds or fails.
     */
    private File tempFile;
    private Progress progressDialog;

    /**
     * Two-item menu whose positions 1 and 2 open opinionDialog for a pass or reject verdict
     * respectively.
     */
    private BottomMenuTwo dialog;
    private BottomMenuInput opinionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeGestureEnabled(false);
        setContentView(R.layout.activity_create_askforleave);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(self);
        typeMenu = new SelectListMenu(self);
        attachMenu = new FileEnclosureDialog(this);
        sureDialog = new IOSDialog(self);
        dialog = new BottomMenuTwo(self);
        opinionDialog = new BottomMenuInput(self);
        // Preference store keyed per user ("leave_approveids_<id>" and "leave_copytoid_<id>") so
        // the last approvers and copy-to users are preselected on the next new request.
        leaveCache = PreferenceHelper.getInstance(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_askfor_title);
        setBackTitleRes(R.string.back);

        sureDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        sureDialog.setPositiveButton(R.string.btn_sure, this);
        sureDialog.setNegativeButton(R.string.btn_cancel, null);

        // The bundle is dereferenced directly, so this screen needs intent extras; if "aflStatus"
        // is absent, status is null and none of the mode branches below run.
        Bundle bundle = getIntentBundle();
        detailId = bundle.getString("detail_id");
        status = (OperationType) bundle.getSerializable("aflStatus");

        // View and approve modes share one read-only layout; only the bottom button differs, and
        // detailCallback may swap it again once the request's executor is known.
        if (status == OperationType.QUERY || status == OperationType.APPROVE) {// 请假单查询页面
            approveCopyLayout.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            ((View) causeQueryEdit.getParent()).setVisibility(View.VISIBLE);
            causeEdit.setVisibility(View.GONE);

            setEditable(false);

            if (status == OperationType.QUERY) {
                mQueryStatusButton.setVisibility(View.VISIBLE);
                mAproveButton.setVisibility(View.GONE);
            }else if (status == OperationType.APPROVE) {
                mQueryStatusButton.setVisibility(View.GONE);
                mAproveButton.setVisibility(View.VISIBLE);
            }

            // The progress dialog cannot be dismissed by touching outside it and stays up until
            // detailCallback reports success or failure.
            progressDialog = showProgress(this, R.string.is_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            OaApi.getInstance(this).loadLeaveDetail(detailId, detailCallback);
        } else if (status == OperationType.CREATE){// 请假单新建页面
            nameLayout.setVisibility(View.GONE);
            mQueryStatusButton.setVisibility(View.GONE);
            mAproveButton.setVisibility(View.GONE);
            ((View) causeQueryEdit.getParent()).setVisibility(View.GONE);

            // Create mode hides the copy-to display row and shows the editable approver and
            // copy-to section instead.
            approveCopyLayout.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.VISIBLE);
            causeEdit.setVisibility(View.VISIBLE);
            passToLayout.setVisibility(View.GONE);

            setEditable(true);
        }

        // Default range is 09:00 to 18:00 on the day passed as "selectedTime" (now if absent);
        // only startDate, endDate and the picker's initial date are set, not the start and end
        // text views.
        if (status == OperationType.CREATE) {// 初始化
            dateTimeDialog.setType(DateTimeType.DATE_TIME);

            long selectedTime = getSelectedTime();// 初始化时间
            dateTimeDialog.setDate(new Date(selectedTime));// 默认是当前天的9:00-18:00
            String date = NetworkUtil.formatDate(new Date(selectedTime));
            String startTime = date.concat(" 09").concat(":00");
            String endTime = date.concat(" 18").concat(":00");

            startDate = NetworkUtil.parseDateTime(startTime);
            endDate = NetworkUtil.parseDate(endTime);

            causeEdit.setIzBaseActivity(this);

            // Restores the cached lists before any picker result arrives, so later picks from
            // onActivityResult are appended after them.
            int id = YodooApplication.getInstance().getCurrentUser().getId();
            String approveids = "leave_approveids_" + id;
            String copytoId = "leave_copytoid_" + id;
            List<String> cachedApproverIds = leaveCache.getStringList(approveids);
            List<String> cachedCopyToIds = leaveCache.getStringList(copytoId);
            addChooseUsers(cachedApproverIds, 4097);
            addChooseUsers(cachedCopyToIds, 4098);

            // Restricts the duration field, which validateInput and onClick later parse with
            // Double.valueOf.
            NetworkUtil.limitDecimal(longTimeEdit, 1);

            // Leave types arrive asynchronously; until leaveTypeCallback runs, restHours is 0 and
            // exceedSubmit is false.
            OaApi.getInstance(this).getLeaveTypes(leaveTypeCallback);
        }


        // Restores the camera output path saved in onSaveInstanceState, so a photo taken before
        // the activity was recreated can still be handled.
        if (attachMenu != null && savedInstanceState != null) {
            attachMenu.restoreCameraFile(savedInstanceState);
        }
    }

    /**
     * Only clickability and enabled state change, so the rows still show their values but cannot
     * open pickers or accept edits.
     */
    private void setEditable(boolean b) {
        typeLayout.setClickable(b);
        startLayout.setClickable(b);
        endLayout.setClickable(b);
        longTimeEdit.setEnabled(b);
        causeEdit.setEnabled(b);
        fileButton.setClickable(b);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Wires this activity as the listener for every dialog and menu it created in initData.
        dateTimeDialog.setOnDateTimeSetListener(this);
        typeMenu.setSingleChoiceListener(this);
        // The touch listener on the approver grid leaves its delete mode when the user taps the
        // grid; see onTouch.
        approveGridView.setOnTouchListener(this);

        dialog.setItemClickListener(this);
        opinionDialog.setInputListener(this);

        cleanImage.setOnClickListener(this);

        longTimeEdit.addTextChangedListener(longTimeWatcher);
        attachMenu.setCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog's permission handling runs only when every requested permission was granted;
        // any denial just shows a toast.
        if (NetworkUtil.isAllGranted(grantResults)) {
            if (attachMenu != null) {
                attachMenu.handlePermissionResult(requestCode, grantResults);
            }
        } else {
            showToast(R.string.toast_not_permission);
        }
    }

    // Activity recreation by the os, for instance due to a screen rotation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera output path before the base class writes its own state, so initListener
        // can restore it after recreation.
        if (attachMenu != null) {
            attachMenu.saveCameraFile(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:// 保存请假单
                // Submitting goes through validateInput first. For example, with restHours 16 and
                // exceedSubmit true, a duration of 20 passes validation but lands here, so the
                // user must confirm before submitLeave(true) runs.
                if (validateInput()) {
                    Double longtime = Double.valueOf(longTimeEdit.getText().toString());
                    if (longtime > restHours && exceedSubmit) {// 超过剩余时间且允许超时提交
                        // sureDialog is shared with exit confirmation; this flag makes its
                        // positive button submit instead of finishing.
                        exceedConfirmed = true;
                        sureDialog.setMessage(R.string.toast_askleave_day_time_exceed);
                        sureDialog.show();
                    }else {
                        submitLeave(false);
                    }
                }
                break;
            case R.id.rl_askfor_type:
                typeMenu.show();
                break;
            case R.id.rl_create_askforleave_start:
                // Remembered so that onDateSet, which receives only the picked date, can tell
                // which row to update.
                pickingViewId = v.getId();
                // Reopening the picker starts from the current value rather than the picker's last
                // date.
                if (startDate != null) {
                    dateTimeDialog.setDate(startDate);
                }

                dateTimeDialog.show();
                break;
            case R.id.rl_create_askforleave_end:
                pickingViewId = v.getId();
                if (endDate != null) {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.img_clean:
                // Clearing the text also hides this clear icon through longTimeWatcher.
                longTimeEdit.setText("");
                longTimeEdit.setHint(getString(R.string.toast_longtime));
                break;
            case R.id.btn_create_askforleave_file:
                // Caps attachments at six; the check runs before permission is requested, so
                // nothing opens once the limit is reached.
                if (docPaths.size() >= 6) {
                    showToast(R.string.toast_choose_file_six_count);
                    return;
                }
                // The attachment dialog opens only if checkWritePermission returns true; otherwise
                // the permission result handled in onRequestPermissionsResult decides what
                // happens.
                if (attachMenu != null && attachMenu.checkWritePermission()) {
                    attachMenu.show();
                }
                break;
            case R.id.btn_query_status:// 审批状态
                Bundle bundleQuery = null;
                // Reuses the incoming bundle when present, so detail_id and aflStatus travel along
                // with the added creator and time values.
                if (getIntentBundle() == null) {
                    bundleQuery = new Bundle();
                } else {
                    bundleQuery = getIntentBundle();
                }

                bundleQuery.putInt("create_by", createBy);
                bundleQuery.putLong("create_time", createTime);
                bundleQuery.putString("bills_type_title", getString(R.string.lable_askfor_title));
                openActivity(WorkApproveStatusActivity.class, bundleQuery);
                break;
            case R.id.btn_askforleave_approve:// 申请单审批
                Bundle bundle = null;
                if (getIntentBundle() == null) {
                    bundle = new Bundle();
                } else {
                    bundle = getIntentBundle();
                }

                bundle.putString("bills_type_title", getString(R.string.btn_approval));
                // Bill type 351 is the same code sent with approve() in onInputConfirm.
                bundle.putInt("bills_type", 351);
                bundle.putInt("create_by", createBy);
                bundle.putLong("create_time", createTime);
                // Request code 4099 lets onActivityResult close this screen once the approval
                // screen returns RESULT_OK.
                openActivity(WorkApproveStatusActivity.class, bundle, 4099);
                break;
        }
    }

    private void submitLeave(boolean isExceedOpen) {
        // docPaths and docEtags are joined index by index, so the two lists must have the same
        // length; each upload success adds one entry to both.
        StringBuilder picBuilder = new StringBuilder();
        StringBuilder eTagBuilder = new StringBuilder();
        for (int i = 0; i < docPaths.size(); i++) {
            picBuilder.append(docPaths.get(i));
            eTagBuilder.append(docEtags.get(i));
            if (i < docPaths.size() - 1) {
                picBuilder.append(",");
                eTagBuilder.append(",");
            }
        }

        // Builds two strings in one pass: the stripped form for the request and the raw form for
        // the cache. For example, ["chat12","chat34"] becomes "12,34" to send and "chat12,chat34"
        // to cache.
        StringBuilder approveidsBuilder = new StringBuilder();
        StringBuilder builder2 = new StringBuilder();
        UserManager.getInstance(this);
        for (int i = 0; i < approveIds.size(); i++) {
            if (i != 0) {
                approveidsBuilder.append(",");
                builder2.append(",");
            }
            String str = approveIds.get(i);
            builder2.append(str);
            // replaceAll removes every occurrence of "chat", not just a leading one.
            str = str.replaceAll("chat", "");
            approveidsBuilder.append(str);
        }

        int id = YodooApplication.getInstance().getCurrentUser().getId();
        String approveids = "leave_approveids_" + id;
        // validateInput guarantees at least one approver, so this always stores a non-empty list.
        leaveCache.saveString(approveids, builder2.toString());// 个人的审批人

        StringBuilder copyidBuilder = new StringBuilder();
        StringBuilder strBuilder = new StringBuilder();
        // The copy-to cache is written only when the list is non-empty, so clearing all copy-to
        // users leaves the earlier cached list in place.
        if (copyToIds != null && copyToIds.size() > 0) {
            for (int i = 0; i < copyToIds.size(); i++) {
                String str = copyToIds.get(i);
                if (i != 0) {
                    copyidBuilder.append(",");
                    strBuilder.append(",");
                }
                strBuilder.append(str);
                str = str.replaceAll("chat", "");
                copyidBuilder.append(str);
            }

            String copytoId = "leave_copytoid_" + id;
            leaveCache.saveString(copytoId, strBuilder.toString());
        }

        // The save button stays disabled while the request is in flight to stop double submission,
        // and only the failure path enables it again.
        progressDialog = showProgress(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        mSaveButton.setEnabled(false);

        // The rest and residue values sent here are those of the leave type chosen last, either
        // the default from leaveTypeCallback or the one picked in onItemSelected.
        OaApi.getInstance(this).saveLeaveBill(
                getTrimmedText(typeText), 0,
                getTrimmedText(startText), getTrimmedText(endText),
                null, longTimeEdit.getText().toString(),
                causeEdit.getText().toString(), picBuilder.toString(), approveidsBuilder.toString(),
                copyidBuilder.toString(), eTagBuilder.toString(), isExceedOpen,
                residueDays, residueHours, restDays, restHours,
                new BaseHttpApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String t) {
                        // On success the caller gets RESULT_OK so it can refresh its own list.
                        super.onSuccess(t);
                        progressDialog.dismiss();
                        showToast(R.string.toast_askforleave_success);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Re-enables saving so the user can retry after the base callback reports
                        // the error.
                        progressDialog.dismiss();
                        mSaveButton.setEnabled(true);
                        super.onFailure(errorNo, strMsg);
                    }
                }
        );
    }

    // IOS style dialog "Are you sure you want to cancel edit？" open this for user
    private IOSDialog sureDialog;
    private boolean exceedConfirmed;// 提交申请单，是否请假超过时间
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reaches here; the negative button has no listener and just
        // closes the dialog.
        if (dialog == sureDialog) {
            if (exceedConfirmed) {
                submitLeave(true);
            }else {
                finish();// exit
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (status == OperationType.CREATE) {// 新增请假单退出
            // Resets the flag, since an earlier exceed confirmation that was cancelled would
            // otherwise make the exit dialog submit the request.
            exceedConfirmed = false;
            sureDialog.setMessage(R.string.lable_you_sure_cancel_edit);
            sureDialog.show();// ask if you sure to exit
        } else {// 请假单查询，审批退出
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Defaults to the current time when the caller did not pass a day.
     */
    private long getSelectedTime() {
        Bundle bundle = getIntentBundle();
        return bundle.getLong("selectedTime", new Date().getTime());
    }



    /**
     * startDate and endDate start as now, so validateInput can compare them even before any date
     * is picked.
     */
    private int pickingViewId;
    private Date startDate = new Date(), endDate = new Date();
    @Override
    public void onDateSet(DatePicker dp, Date selectedDate, Date contextDate,
                  String amPm, String h) {
        // Start changes may also move the end; end changes never touch the start, so an end
        // earlier than the start is caught only by validateInput.
        switch (pickingViewId) {
            case R.id.rl_create_askforleave_start:
                String startStr = CommonConfig.minuteFormat.format(selectedDate);
                dateTimeDialog.setType(DateTimeType.DATE_TIME);
                startText.setText(startStr);
                startDate = selectedDate;
                // For example, with end 10:00 and a newly picked start 14:00, the end is reset to
                // 14:00; the range is then 0 minutes, which validateInput rejects because it needs
                // at least 10.
                if (endDate == null || endDate.getTime() < startDate.getTime()) {
                    endDate = startDate;// 开始时间大于结束时间，重置
                    endText.setText(startStr);
                }
                break;
            case R.id.rl_create_askforleave_end:
                String endStr = CommonConfig.minuteFormat.format(selectedDate);
                dateTimeDialog.setType(DateTimeType.DATE_TIME);
                endText.setText(endStr);
                endDate = selectedDate;
                break;
        }

    }

    @Override
    public void onItemSelected(SelectListMenu menu, int position) {
        // The menu's items were built from leaveTypes in the same order, so position indexes both.
        String str = menu.getItem(position);
        if (menu == typeMenu) {
            typeText.setText(str);

            // The type name is shown even when no matching LeaveType exists; in that case the rest
            // and residue values keep their previous contents.
            if (leaveTypes == null || leaveTypes.size() <= position)
                return;

            LeaveType leaveType = leaveTypes.get(position);

            restHours = leaveType.getRestHours();
            restDays = leaveType.getRestDays();

            residueDays = leaveType.getResidueDays();
            residueHours = leaveType.getResidueHours();

            restDaysText.setText(getString(R.string.value_askleave_day_time, restDays, restHours));
            residueDaysText.setText(getString(R.string.value_askleave_day_time, residueDays, residueHours));

            exceedSubmit = leaveType.isExceedSubmit();
        }
    }

    /**
     * Parallel lists: uploaded file URL and its ETag at the same index; every add, remove and
     * filter must touch both.
     */
    private List<String> docPaths = new ArrayList<String>();
    private List<String> docEtags = new ArrayList<String>();
    @ViewInject(R.id.line_summary_enclosure) private View enclosureLine;
    @ViewInject(R.id.ll_summary_enclosure_image) private LinearLayout imageLayout;
    @ViewInject(R.id.lay_askforleave_approve_copy) private LinearLayout approveCopyLayout;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // approveAdapter is created only in create mode, but the approver grid is visible
                // only there. The first tap while in edit mode just leaves edit mode and consumes
                // the event.
                if (approveAdapter.editMode) {
                    approveAdapter.editMode = false;
                    approveAdapter.notifyDataSetChanged();
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logError("requestCode===" + requestCode + "==resultCode==" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The attachment dialog sees every result first, including camera and file picks, before
        // the contact picker codes are checked.
        attachMenu.handleActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                // 4097 is the approver list and 4098 the copy-to list; the same codes are passed
                // to addChooseUsers and the grid adapters.
                case 4097:
                    String[] pickedId = ContactPicker.getNewMembers(data);
                    List<String> idList = Arrays.asList(pickedId);
                    addChooseUsers(idList, 4097);
                    break;
                case 4098:
                    String[] idsArray = ContactPicker.getNewMembers(data);
                    List<String> idsList = Arrays.asList(idsArray);
                    addChooseUsers(idsList, 4098);
                    break;
            }
        } else if (resultCode == RESULT_OK && requestCode == 4099) {
            // This closes the screen after a successful approval returns from the 4099 request.
            finish();
        }
    }

    /**
     * New IDs are appended with addAll, which does not skip IDs already in the list. The adapter
     * is rebuilt each time so the grid shows the whole list.
     */
    private void addChooseUsers(List<String> idList, int requestType) {
        if (requestType == 4097) {
            if (approveIds == null) {
                approveIds = new ArrayList<>();
            }
            if (idList != null && idList.size() > 0) {
                approveIds.addAll(idList);
            }

            approveAdapter = new GridAvatarAdapter(this, R.layout.item_choose_user_grid, approveIds,
                    6, 1000, 4097);

            approveGridView.setAdapter(approveAdapter);
        } else if (requestType == 4098){
            if (copyToIds == null) {
                copyToIds = new ArrayList<String>();
            }
            if (idList != null && idList.size() > 0) {
                copyToIds.addAll(idList);
            }

            copyAdapter = new GridAvatarAdapter(this, R.layout.item_choose_user_grid, copyToIds,
                    6, 1000, 4098);
            copyGridView.setAdapter(copyAdapter);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast; only the last
     * branch returns true, and every other path falls through to return false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getTrimmedText(typeText))){
            showToast(R.string.toast_askforleave_type);
        } else if (TextUtils.isEmpty(getTrimmedText(startText))) {
            showToast(R.string.toast_askforleave_startdate);
        } else if (TextUtils.isEmpty(getTrimmedText(endText))) {
            showToast(R.string.toast_askforleave_enddate);
        }else if (NetworkUtil.minutesBetween(startDate, endDate) < 10) {
            showToast(R.string.toast_starttime_max_endtime);
        }else if (TextUtils.isEmpty(longTimeEdit.getText().toString())
                || ".".equals(longTimeEdit.getText().toString())) {
            showToast(R.string.toast_longtime);
        }else if (Double.valueOf(longTimeEdit.getText().toString()) == 0) {
            showToast(R.string.toast_asklength);
        }else if (Double.valueOf(longTimeEdit.getText().toString()) > restHours
                && !exceedSubmit) {// 请假时间不够
            // The duration is compared with restHours, not restDays; going over is blocked only
            // when the leave type forbids exceeding.
            showToast(R.string.toast_askleave_day_time, new Object[]{restDays, restHours});
        }else if (NetworkUtil.hasSpecialChars(causeEdit.getText().toString())) {// 匹配特殊字符
            showToast(R.string.label_input_special);
        }else if (approveIds == null ||approveIds.size() == 0) {
            showToast(R.string.toast_min_approve);

            return false;
        }else {
            return true;
        }

        return false;
    }

    /**
     * Fills the read-only form from the server record. The duration field is filled from
     * getLeaveTimeSpanM, and its clear icon is hidden again after the watcher showed it.
     */
    private ResponseCallback<LeaveDetail> detailCallback = new ResponseCallback<LeaveDetail>() {
        @Override
        public void onSuccess(LeaveDetail data) {
            progressDialog.dismiss();

            nameText.setText(data.getUserName());
            startText.setText(data.getLeaveStart());
            endText.setText(data.getLeaveEnd());
            longTimeEdit.setText(data.getLeaveTimeSpanM());
            cleanImage.setVisibility(View.GONE);
            causeQueryEdit.setText(data.getLeaveDesc());
            typeText.setText(data.getLeaveType());

            restDaysText.setText(getString(R.string.value_askleave_day_time, data.getRestDays(), data.getRestHours()));
            residueDaysText.setText(getString(R.string.value_askleave_day_time, data.getResidueDays(), data.getResidueHours()));

            // Both balance rows turn red when the stored request went over the balance.
            if (data.isIfIsExceed()){// 超过请假时间
                restDaysText.setTextColor(ContextCompat.getColor(CreateAskforleaveActivity.this,
                        R.color.red));
                residueDaysText.setTextColor(ContextCompat.getColor(CreateAskforleaveActivity.this,
                        R.color.red));
            }

            createTime = data.getSubmitDate();
            createBy = data.getUserId();

            // The bottom button is chosen by who the current executor is, not by the mode passed
            // in; the executor sees approve, everyone else sees status.
            if (YodooApplication.getInstance().getCurrentUser().getId() == data.getExecutorId()) {
                mAproveButton.setVisibility(View.VISIBLE);
                mQueryStatusButton.setVisibility(View.GONE);
            } else {
                mQueryStatusButton.setVisibility(View.VISIBLE);
                mAproveButton.setVisibility(View.GONE);
            }

            // Loaded paths are added without ETags; the attachment edit handlers return early in
            // these modes, so the lists are never indexed together here.
            String picPath = data.getDocPaths();// 附件
            if (!TextUtils.isEmpty(picPath)) {
                String[] picPaths = picPath.split(",");
                docPaths.addAll(Arrays.asList(picPaths));

                refreshDocViews();
            }

            // Stored copy-to IDs are plain, so each is given the "chat" prefix to match the form
            // the grid adapter holds in create mode.
            String copyTo = data.getCopyTo();// 抄送给
            if (!TextUtils.isEmpty(copyTo)) {
                passToLayout.setVisibility(View.VISIBLE);
                if (copyToIds == null) {
                    copyToIds = new ArrayList<String>();
                }

                copyToIds.clear();
                String[] idsArray = copyTo.split(",");

                for (String id : idsArray) {
                    copyToIds.add("chat" + id);
                }

                copyAdapter = new GridAvatarAdapter(CreateAskforleaveActivity.this,
                        R.layout.item_choose_user_grid, copyToIds, 6,
                        1000,
                        4098);
                // Locked so the shown copy-to users cannot be edited on a submitted request.
                copyAdapter.setLocked(true);
                copyToGridView.setAdapter(copyAdapter);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            progressDialog.dismiss();
        }
    };

    private TextWatcher longTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon only while the duration field has text.
            cleanImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onSave(String result) {
        logError("path==" + result);
        showProgress(self, R.string.Is_uploading).show();

        try {// 大于2M的图片先压缩再上传
            File originFile = new File(result);
            // Files over 2 MB (2 × 1024 × 1024 = 2,097,152 bytes) are compressed at quality 30
            // into the tempImage folder first; smaller or missing files are uploaded as they are.
            if (originFile.exists() && originFile.length() > 2 * 1024 * 1024) {
                String tempPath = ImageUtils2.saveCompressedImage(result, PhoneUtils.getRootDir() + "/tempImage/", 30);
                tempFile = new File(tempPath);

                // If compression produced no file, the original path is uploaded with the same
                // arguments as the small-file branch.
                if (tempFile.exists()) {
                    YodooApi.getInstance(this).uploadFile(tempPath, 2, "leave", uploadCallback2);
                }else {
                    YodooApi.getInstance(this).uploadFile(result,
                            10, "leave", uploadCallback2);
                }
            } else {
                YodooApi.getInstance(this).uploadFile(result,
                        10, "leave", uploadCallback2);
            }
        } catch (Exception e) {
            // Any failure while checking or compressing falls back to uploading the original file.
            YodooApi.getInstance(this).uploadFile(result,
                    10, "leave", uploadCallback2);
        }
    }

    /**
     * Each success appends one URL and one ETag, which keeps docPaths and docEtags the same
     * length.
     */
    private ResponseCallback<PostFile> uploadCallback2 = new ResponseCallback<PostFile>() {

        @Override
        public void onSuccess(PostFile data) {
            String picPath = data.getUrl();
            docPaths.add(picPath);
            docEtags.add(data.getEtag());

            dismissProgress();
            // The refresh is posted with runOnUiThread, so the view changes run on the main thread
            // whichever thread delivers this callback.
            runOnUiThread(refreshDocsTask);

            try {
                // The compressed copy is removed once it is uploaded; errors while deleting are
                // ignored.
                if (tempFile != null && tempFile.exists()) {// 删除压缩的图片，
                    tempFile.delete();
                }
            } catch (Exception e) {}
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dismissProgress();
            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {}
        }
    };

    Runnable refreshDocsTask = new Runnable() {
        @Override
        public void run() {
            refreshDocViews();
        }
    };

    @Override
    public void onImagesSelected(ArrayList<String> paths) {// 编辑结束，取图片paths
        super.onImagesSelected(paths);
        // In view and approve modes, docEtags is never filled, so filtering here would index past
        // its end.
        if (status == OperationType.QUERY || status == OperationType.APPROVE) {
            return;
        }
        List<String> list = new ArrayList<String>();
        List<String> etags = new ArrayList<String>();
        // Keeps only the entries still in the returned paths and carries their ETags along by
        // index. For example, with docPaths [a,b,c] and paths [a,c], both lists drop index 1.
        for (int i = 0; i < docPaths.size(); i++) {
            String string = docPaths.get(i);
            if (paths.contains(string)) {
                list.add(string);
                etags.add(docEtags.get(i));
            }
        }
        docPaths.clear();
        docPaths.addAll(list);
        docEtags.clear();
        docEtags.addAll(etags);
        refreshDocViews();
    }

    /**
     * Rebuilds the attachment strip from docPaths. An empty list hides both the separator line and
     * the image grid.
     */
    private void refreshDocViews() {// 附件修改后的刷新
        if (docPaths.size() > 0) {// 判断是否显示文件一栏
            enclosureLine.setVisibility(View.VISIBLE);
        } else {
            enclosureLine.setVisibility(View.GONE);
        }

        // Works from a copy, so the grid is built from a list that later changes to docPaths do
        // not affect.
        List<String> origins = new ArrayList<String>();
        for (String docPath : docPaths) {
            origins.add(docPath);
        }

        if (origins.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);

            // The grid gets the screen width minus the layout's horizontal padding; for example,
            // 1080 with 24 on each side gives 1032.
            int screenWidth1 = screenWidth;
            screenWidth1 -= imageLayout.getPaddingLeft() + imageLayout.getPaddingRight();
            super.showImageGrid(origins, imageLayout, screenWidth1, false);
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageLongClick(final int position) {// 附件的删除
        // Deleting attachments is possible only while creating a request.
        if (status == OperationType.QUERY || status == OperationType.APPROVE) {
            return;
        }
        super.onImageLongClick(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[] { getResources().getString(R.string.leble_delete_img) };
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the same index from both lists to keep paths and ETags paired.
                docPaths.remove(position);
                docEtags.remove(position);
                refreshDocViews();
            }
        });
        builder.show();
    }

    private HttpRequest.ResponseCallback<PostFile> uploadWithPreviewCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile data) {
            String picPath = data.getUrl();
            logError("PostFile url ==" + picPath);
            docPaths.add(picPath);
            refreshDocViews();
            dismissProgress();
            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dismissProgress();
            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Balances of the selected leave type: restHours gates validation and the exceed check, and
     * all four are sent with the request.
     */
    private double restHours;
    private double restDays;
    private double residueHours;
    private double residueDays;

    private boolean exceedSubmit;// 该假期类型是否允许超过剩余时间提交
    /**
     * Holds the fetched types in menu order, so onItemSelected can map a menu position back to its
     * LeaveType.
     */
    private List<LeaveType> leaveTypes = new ArrayList<LeaveType>();

    HttpRequest.ResponseCallback<List<LeaveType>> leaveTypeCallback = new HttpRequest.ResponseCallback<List<LeaveType>>() {
        @Override
        public void onSuccess(List<LeaveType> data) {
            // An empty or missing result leaves the type row empty, which validateInput then
            // rejects.
            if (data == null || data.isEmpty()) return;
            // The first type becomes the default selection, and its balances load just as a menu
            // pick in onItemSelected would load them.
            LeaveType type = data.get(0);
            typeText.setText(type.getTypeName());

            restHours = type.getRestHours();
            restDays = type.getRestDays();

            residueDays = type.getResidueDays();
            residueHours = type.getResidueHours();

            restDaysText.setText(getString(R.string.value_askleave_day_time, restDays, restHours));
            residueDaysText.setText(getString(R.string.value_askleave_day_time, residueDays, residueHours));

            exceedSubmit = type.isExceedSubmit();

            // Menu labels are built in the same order as data, keeping menu positions aligned with
            // leaveTypes.
            String[] items = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                LeaveType leaveType = data.get(i);
                items[i] = leaveType.getTypeName();
            }

            typeMenu.setCallbackEnabled(false);
            typeMenu.setItemsArray(items);
            typeMenu.setDefaultSelected(true);

            // Cleared before adding, so a repeated fetch replaces the list instead of doubling it.
            leaveTypes.clear();
            leaveTypes.addAll(data);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
        }
    };

    @Override
    public void onItemClick(View v, int position) {
        // Position 1 opens the opinion input for a pass and position 2 for a reject; any other
        // position does nothing.
        if (position == 1) {
            opinionDialog.showWithAction(v, ApprovalAction.PASS.getValue());
        } else if (position == 2) {
            opinionDialog.showWithAction(v, ApprovalAction.REJECT.getValue());
        }
    }

    @Override
    public void onInputConfirm(View v, int action, int actionValue, String text) {
        // action 1 is a cancel and sends nothing; only action 2 submits the verdict with the
        // entered text.
        if (action == 1) {// cancel

        } else if (action == 2) {// sure
            if (actionValue == ApprovalAction.PASS.getValue()) {// 同意
                // Uses bill type 351 and the detail_id from the intent, the same code given to the
                // approval-status screen.
                OaApi.getInstance(this).approve(351, detailId,
                        ApprovalAction.PASS.getValue(), text, approveCallback);
            } else if (actionValue == ApprovalAction.REJECT.getValue()) {// 拒绝
                OaApi.getInstance(this).approve(351, detailId,
                        ApprovalAction.REJECT.getValue(), text, approveCallback);
            }
        }
    }

    /**
     * A successful verdict closes this screen; a failure leaves it open with nothing shown by this
     * callback.
     */
    private ResponseCallback<String> approveCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String data) {
            showToast(R.string.toast_approval_success);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {

        }
    };

    @ViewInject(R.id.lay_create_askforleave_name) private LinearLayout nameLayout;
    @ViewInject(R.id.tv_create_askforleave_name) private TextView nameText;
    @ViewInject(R.id.rl_askfor_type) private RelativeLayout typeLayout;
    @ViewInject(R.id.tv_create_askfor_type) private TextView typeText;
    @ViewInject(R.id.rl_create_askforleave_start) private RelativeLayout startLayout;
    @ViewInject(R.id.tv_create_askforleave_start) private TextView startText;
    @ViewInject(R.id.rl_create_askforleave_end) private RelativeLayout endLayout;
    @ViewInject(R.id.tv_create_askforleave_end) private TextView endText;
    @ViewInject(R.id.et_create_askforleave_longtime) private EditText longTimeEdit;
    @ViewInject(R.id.et_create_askforleave_cause) private SpeechToTextEditText causeEdit;
    @ViewInject(R.id.et_create_askforleave_cause_query) private EditText causeQueryEdit;
    @ViewInject(R.id.btn_create_askforleave_file) private Button fileButton;

    private PreferenceHelper leaveCache;
}
