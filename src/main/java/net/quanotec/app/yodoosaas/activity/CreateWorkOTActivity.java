/*
 * Runs the form for an overtime bill in one of three modes read from the launching bundle. In
 * CREATE mode the user picks start and end times, a duration, a reason, two yes/no holiday flags,
 * an accounting type, approvers and copy recipients, and the bill is posted through
 * OaApi.saveOverWorkBill. QUERY and APPROVE lock the fields and fill them from
 * OaApi.loadOvertimeDetail. initData builds the dialogs and menus, initListener sets up the screen
 * for the mode, and initEvents attaches the listeners. Picked times pass through onDateSet into
 * startDate, endDate and an auto-filled duration, and picked contacts return through
 * onActivityResult under request codes 4097 for approvers and 4098 for copy recipients.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.GridAvatarAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.WorkOverTimeDetail;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenuInput;
import net.quanotec.app.yodoosaas.view.BottomMenuTwo;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.ExpandGridView;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.SelectListMenu;
import net.quanotec.app.yodoosaas.view.SpeechToTextEditText;

/**
 * The activity implements the click, touch, dialog, menu and date callbacks itself, so this one
 * instance is handed to its views, dialogs and menus as their listener. Handlers tell their
 * sources apart by view id, or by comparing the dialog or menu reference.
 */
public class CreateWorkOTActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        View.OnTouchListener, BottomMenuInput.InputConfirmListener, BottomMenuTwo.TwoItemClickListener,
        DateTimeDialog.OnDateTimeSetListener, SelectListMenu.SingleChoiceListener {

    /**
     * Approver avatar grid; its touches go to onTouch, and loadUserGrid gives it a new adapter
     * whenever the approver list changes.
     */
    @ViewInject(R.id.gridview_create_workot)
    private ExpandGridView gridView;
    /**
     * Copy-recipient grid used while creating; the read-only copy list of a loaded bill goes to
     * copyDetailGrid instead.
     */
    @ViewInject(R.id.gridview_create_workot_copy)
    private ExpandGridView copyGridView;

    @ViewInject(R.id.btn_save)
    private Button saveButton;
    @ViewInject(R.id.btn_query_status)
    private Button queryStatusButton;
    @ViewInject(R.id.btn_workot_approve)
    private Button approveButton;
    /**
     * Clear button for the duration field; longtimeWatcher shows it only while that field has
     * text.
     */
    @ViewInject(R.id.img_clean)
    private ImageView cleanImage;
    /** 审批人网格的适配器 */
    private GridAvatarAdapter approveAdapter;
    /** 抄送人网格的适配器 */
    private GridAvatarAdapter copyAdapter;

    /** 审批人列表 */
    private List<String> approveIds;
    /** 抄送人列表 */
    private List<String> copyToIds;
    /**
     * Wrapper for copyDetailGrid; create mode hides it, and detailCallback shows it only when the
     * loaded bill has copy recipients.
     */
    @ViewInject(R.id.lay_create_workot_passto)
    private LinearLayout passToLayout;
    @ViewInject(R.id.gridview_detail_workot_copy)
    private ExpandGridView copyDetailGrid;
    /**
     * Approve/reject menu; its item clicks arrive in onItemClick, which opens bottomMenuInput with
     * the matching action value.
     */
    private BottomMenuTwo bottomMenuTwo;
    private BottomMenuInput bottomMenuInput;
    /** 退出页面 */
    private IOSDialog exitDialog;
    /** 时间选择器 */
    private DateTimeDialog dateDialog;
    /**
     * Both dates start at the current time; in create mode initListener replaces them with the
     * selected time and one minute later, and onDateSet overwrites them on each pick.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();
    /** 选择的时间ID */
    private int pickedViewId;

    /** 配置文件，用于读取及存储审批人及抄送人ID */
    private PreferenceHelper prefs;
    /** 提交日期 */
    private long submitDate;
    /** 创建人ID */
    private int creatorId;
    // 工作加班单单据ID
    private String detailId;
    @ViewInject(R.id.lay_create_workot_name)
    private LinearLayout nameLayout;
    @ViewInject(R.id.tv_create_workot_name)
    private TextView nameText;
    @ViewInject(R.id.rl_create_workot_start)
    private RelativeLayout startLayout;
    @ViewInject(R.id.tv_create_workot_start)
    private TextView startText;
    @ViewInject(R.id.rl_create_workot_end)
    private RelativeLayout endLayout;
    @ViewInject(R.id.et_create_workot_longtime)
    private EditText longtimeEdit;
    @ViewInject(R.id.tv_create_workot_end)
    private TextView endText;
    @ViewInject(R.id.et_create_workot_cause)
    private SpeechToTextEditText causeEdit;
    @ViewInject(R.id.et_create_workot_query)
    private EditText queryEdit;
    @ViewInject(R.id.rl_legalholiday)
    private RelativeLayout legalHolidayLayout;
    @ViewInject(R.id.tv_create_workot_legalholiday)
    private TextView legalHolidayText;
    @ViewInject(R.id.rl_doubleholidays)
    private RelativeLayout doubleHolidayLayout;
    @ViewInject(R.id.tv_doubleholidays)
    private TextView doubleHolidayText;
    @ViewInject(R.id.rl_accounting)
    private RelativeLayout accountingLayout;
    @ViewInject(R.id.tv_accounting)
    private TextView accountingText;
    @ViewInject(R.id.lay_workot_approve_copy)
    private LinearLayout approveCopyLayout;
    /** 法定假日选择器 */
    private SelectListMenu legalHolidayMenu;
    /** 双休选择器 */
    private SelectListMenu doubleHolidayMenu;
    /** 核算 选择器 */
    private SelectListMenu accountingMenu;
    /**
     * Set by onItemSelected to true only when index 1 of the yes/no menu is picked, and sent
     * unchanged with the saved bill; it stays false until the user chooses.
     */
    private boolean passLegalHoliday;
    private boolean passDoubleHoliday;
    /**
     * Shared by the load request and the save request; each assigns a new dialog before sending,
     * and the matching callback dismisses it on success and on failure.
     */
    private Progress progressDialog;
    /**
     * Mode read from the bundle under "wotStatus"; it decides the layout in initListener and
     * whether back asks for confirmation.
     */
    private InvoiceConverter.AccessType wotStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeGestureEnabled(false);
        setContentView(R.layout.activity_create_workovertime);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Creates the dialogs and menus that initListener and initEvents later configure; both of
        // those dereference these fields, so this has to run before them.
        dateDialog = new DateTimeDialog(self);
        legalHolidayMenu = new SelectListMenu(self);
        doubleHolidayMenu = new SelectListMenu(self);
        accountingMenu = new SelectListMenu(self);
        exitDialog = new IOSDialog(self);
        bottomMenuTwo = new BottomMenuTwo(self);
        bottomMenuInput = new BottomMenuInput(self);
        prefs = PreferenceHelper.getInstance(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        setTitle(R.string.lable_create_workovertime_title);
        setBackTitleRes(R.string.back);
        exitDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        exitDialog.setPositiveButton(R.string.btn_sure, this);
        exitDialog.setNegativeButton(R.string.btn_cancel, null);
        // detailId is used later both to load the bill and in the approve calls.
        Bundle bundle = getIntentBundle();
        detailId = bundle.getString("detail_id");
        wotStatus = (InvoiceConverter.AccessType) bundle.getSerializable("wotStatus");
        // Read-only modes hide the editing widgets, show the submitter name and description, then
        // fetch the bill. The button picked here is only provisional, since detailCallback picks
        // again by comparing the current user with the bill's executor.
        if (wotStatus == InvoiceConverter.AccessType.QUERY || wotStatus == InvoiceConverter.AccessType.APPROVE) {
            approveCopyLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            causeEdit.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            ((View) queryEdit.getParent()).setVisibility(View.VISIBLE);
            setEditable(false);
            if (wotStatus == InvoiceConverter.AccessType.QUERY) {
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            } else if (wotStatus == InvoiceConverter.AccessType.APPROVE) {
                queryStatusButton.setVisibility(View.GONE);
                approveButton.setVisibility(View.VISIBLE);
            }

            // The progress dialog cannot be dismissed by an outside touch; detailCallback
            // dismisses it whether loading succeeds or fails.
            progressDialog = showProgress(this, R.string.is_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            OaApi.getInstance(this)
                    .loadOvertimeDetail(detailId, detailCallback);
        } else if (wotStatus == InvoiceConverter.AccessType.CREATE) {
            nameLayout.setVisibility(View.GONE);
            queryStatusButton.setVisibility(View.GONE);
            approveButton.setVisibility(View.GONE);
            ((View) queryEdit.getParent()).setVisibility(View.GONE);
            causeEdit.setVisibility(View.VISIBLE);
            approveCopyLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            // The copy-recipient detail block is used only for loaded bills.
            passToLayout.setVisibility(View.GONE);
            setEditable(true);
        }
        // When wotStatus matches none of the three modes, neither branch runs and every view keeps
        // the visibility the layout gives it.
        if (this.wotStatus == InvoiceConverter.AccessType.CREATE) {
            // Example: a selectedTime of 1,000,000 ms gives startDate 1,000,000 and endDate
            // 1,060,000, 60,000 ms later, so the untouched pair never has its end before its
            // start.
            long time = getSelectedTime();
            dateDialog.setDate(new Date(time));
            startDate = new Date(time);
            endDate = new Date(time + 1 * 60 * 1000);
            causeEdit.setIzBaseActivity(this);
            // 初始化法定假日选择
            String[] yesOrno = getResources().getStringArray(R.array.work_create_select_menu);
            legalHolidayMenu.setTitleVisible(false);
            legalHolidayMenu.setItemsArray(yesOrno);
            legalHolidayMenu.setCancelVisible(true);
            // 初始化双休选择
            doubleHolidayMenu.setTitleVisible(false);
            doubleHolidayMenu.setItemsArray(yesOrno);
            doubleHolidayMenu.setCancelVisible(true);
            // 核算方式
            String[] accounting = getResources().getStringArray(R.array.work_create_menu_accounting);
            accountingMenu.setTitleVisible(false);
            accountingMenu.setItemsArray(accounting);
            accountingMenu.setCancelVisible(true);

            // Approver and copy lists are restored from per-user preference keys, the same keys
            // the save branch of onClick writes. These calls also build both grid adapters, and
            // onTouch later reads approveAdapter.
            int userId = YodooApplication.getInstance().getCurrentUser().getId();
            List<String> approve = prefs.getList("work_ot_approveids_" + userId);
            List<String> copy = prefs.getList("work_ot_copytoid_" + userId);
            loadUserGrid(approve, 4097);
            loadUserGrid(copy, 4098);
            // The limit is applied only in create mode, the only mode in which the duration can be
            // typed.
            NetworkUtil.setDecimalLimit(longtimeEdit, 1);
        }
    }

    /**
     * 设置输入框可编辑
     */
    private void setEditable(boolean clickable) {
        // Switching off the row layouts blocks their taps, which onClick would otherwise route to
        // the date picker and the three menus.
        startLayout.setClickable(clickable);
        endLayout.setClickable(clickable);
        longtimeEdit.setEnabled(clickable);
        causeEdit.setEnabled(clickable);
        legalHolidayLayout.setClickable(clickable);
        doubleHolidayLayout.setClickable(clickable);
        accountingLayout.setClickable(clickable);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Wires the date dialog, the three menus and both bottom menus built in initData; the exit
        // dialog gets its listener in initListener instead.
        dateDialog.setOnDateTimeSetListener(this);
        legalHolidayMenu.setSingleChoiceListener(this);
        doubleHolidayMenu.setSingleChoiceListener(this);
        accountingMenu.setSingleChoiceListener(this);
        // Both grids share onTouch, which reads only the approver adapter's edit mode.
        gridView.setOnTouchListener(this);
        copyGridView.setOnTouchListener(this);
        bottomMenuTwo.setOnItemClickListener(this);
        bottomMenuInput.setOnInputConfirmListener(this);

        cleanImage.setOnClickListener(this);
        longtimeEdit.addTextChangedListener(longtimeWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 保存
        case R.id.btn_save:
            // Nothing is sent unless validation passes; each failed check has already shown its
            // own toast.
            if (validateInput()) {
                // The typed duration may not exceed the hours between start and end. Validation
                // has already guaranteed a non-empty value; text that is not a number is rejected
                // here.
                double longtime;
                try {
                    longtime = Double.valueOf(longtimeEdit.getText()
                            .toString());
                } catch (NumberFormatException e) {
                    showToast(R.string.toast_workot_unlongtime);
                    break;
                }
                // The check is a strict greater-than against
                // NetworkUtil.getHoursBetween(startDate, endDate). If that returns 4.0, a typed 5
                // is refused with the duration toast and nothing is sent, while a typed 4 is
                // accepted.
                if (longtime > NetworkUtil.getHoursBetween(startDate, endDate)) {
                    showToast(R.string.toast_workot_longtime);
                } else {
                    UserManager.getInstance(this);
                    StringBuilder extApproverids = new StringBuilder();
                    StringBuilder save_approveIds = new StringBuilder();
                    // One pass builds two comma-joined strings: the raw ids for preferences, and
                    // the ids with every "chat" removed for the server. Example:
                    // ["chat12","chat34"] gives "chat12,chat34" and "12,34". validateInput has
                    // already ensured there is at least one approver.
                    for (int i = 0; i < approveIds.size(); i++) {
                        String contact = approveIds.get(i);
                        if (i != 0) {
                            save_approveIds.append(",");
                            extApproverids.append(",");
                        }
                        save_approveIds.append(contact);
                        extApproverids.append(String.valueOf(contact.replaceAll("chat", "")));
                    }

                    int userId = YodooApplication.getInstance().getCurrentUser().getId();
                    // Approvers are stored before the request is sent, so they are remembered even
                    // if the save then fails.
                    prefs.putString("work_ot_approveids_" + userId, save_approveIds.toString());

                    StringBuilder extCopyids = new StringBuilder();
                    StringBuilder save_copyIds = new StringBuilder();
                    // Copy recipients are stored only when there is at least one, so an empty list
                    // leaves the earlier preference as it was; extCopyids is then sent as an empty
                    // string.
                    if (copyToIds != null && copyToIds.size() > 0) {
                        for (int i = 0; i < copyToIds.size(); i++) {
                            String contact = copyToIds.get(i);
                            if (i != 0) {
                                extCopyids.append(",");
                                save_copyIds.append(",");
                            }
                            save_copyIds.append(contact);
                            extCopyids.append(String.valueOf(contact.replaceAll("chat", "")));
                        }

                        prefs.putString("work_ot_copytoid_" + userId, save_copyIds.toString());
                    }

                    progressDialog = showProgress(this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Disabled while the request runs, so a second tap cannot send the bill twice;
                    // only onFailure enables it again, because success closes the page.
                    saveButton.setEnabled(false);
                    // Times and accounting type are sent as the displayed, trimmed text, not taken
                    // from the Date fields.
                    OaApi.getInstance(this)
                            .saveOverWorkBill(
                                    getTrimmedText(startText),
                                    getTrimmedText(endText),
                                    longtimeEdit.getText()
                                            .toString(),
                                    causeEdit.getText().toString(),
                                    passLegalHoliday,
                                    passDoubleHoliday,
                                    getTrimmedText(accountingText),
                                    extApproverids.toString(),
                                    extCopyids.toString(),
                                    new BaseHttpApi.ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            super.onSuccess(result);
                                            progressDialog.dismiss();
                                            showToast(R.string.toast_askforleave_success);
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(int errorNo, String errorMessage) {
                                            super.onFailure(errorNo, errorMessage);
                                            progressDialog.dismiss();
                                            saveButton.setEnabled(true);
                                        }
                                    });
                }
            }
            break;

        case R.id.img_clean: // 重置时间
            // Setting the text to empty fires longtimeWatcher, which hides this button.
            longtimeEdit.setText("");
            longtimeEdit.setHint(getString(R.string.toast_workot_unlongtime));
            break;
        case R.id.btn_query_status: // 查看审批状态
            Bundle bundle;
            // The launching bundle is reused when there is one, so detail_id and wotStatus go
            // along with it. creatorId and submitDate stay zero until detailCallback has filled
            // them.
            if (getIntentBundle() == null) {
                bundle = new Bundle();
            } else {
                bundle = getIntentBundle();
            }
            bundle.putInt("create_by", creatorId);
            bundle.putLong("create_time", submitDate);
            bundle.putString("bills_type_title", getString(R.string.lable_create_workovertime_title));
            openActivity(WorkApproveStatusActivity.class, bundle);
            break;
        case R.id.rl_create_workot_start: // 开始时间
            // Records which row opened the shared date dialog, because onDateSet uses pickedViewId
            // to decide whether to write the start or the end.
            pickedViewId = v.getId();
            if (startDate != null) {
                dateDialog.setDate(startDate);
            }
            dateDialog.show();
            break;
        case R.id.rl_create_workot_end: // 截止时间
            pickedViewId = v.getId();
            if (endDate != null) {
                dateDialog.setDate(endDate);
            }
            dateDialog.show();
            break;
        case R.id.rl_legalholiday: // 法定假日加班
            legalHolidayMenu.show();
            break;
        case R.id.rl_doubleholidays: // 双休日加班
            doubleHolidayMenu.show();
            break;
        case R.id.rl_accounting: // 核算方式，传当前汉字
            accountingMenu.show();
            break;
        case R.id.btn_workot_approve:
            // Reuses the bundle the same way as the status query, adding bill type 335 and request
            // code 4099; onActivityResult closes this page when that screen returns RESULT_OK.
            Bundle bund = getIntentBundle() == null ? new Bundle() : getIntentBundle();
            bund.putString("bills_type_title", getString(R.string.btn_approval));
            bund.putInt("bills_type", 335);
            bund.putInt("create_by", creatorId);
            bund.putLong("create_time", submitDate);
            openActivity(WorkApproveStatusActivity.class, bund, 4099);
            break;

        default:
            break;
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exit dialog's positive button reaches this handler, since its negative button
        // was given no listener.
        if (dialog == exitDialog) { // 退出
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a create form asks for confirmation before closing; the read-only modes close
        // directly.
        if (wotStatus == InvoiceConverter.AccessType.CREATE) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        // The title-bar back button follows the same path as the hardware back key.
        onBackPressed();
    }
    
    private long getSelectedTime() {
        // Uses the current time when the launcher sent no "selectedTime".
        return getIntentBundle().getLong("selectedTime", new Date().getTime());
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String minutes, String days) {
        String format = null;
        String value = null;

        switch (pickedViewId) {
        case R.id.rl_create_workot_start: // 选择 开始时间
            format = CommonConfig.minuteFormat.format(date);
            // The dialog's type is set back after each pick, so the next opening shows both date
            // and time again.
            dateDialog.setType(DateTimeDialog.DateTimeType.DATE_TIME);
            startText.setText(format);
            this.startDate = date;
            // Moves the end up to the start when it is earlier. This runs before the duration below
            // is computed, so that duration uses the moved end, and a shown end text follows it.
            if (this.endDate == null || this.endDate.getTime() < this.startDate.getTime()) {
                this.endDate = this.startDate;
                if (!TextUtils.isEmpty(getTrimmedText(endText))) {
                    endText.setText(format);
                }
            }
            if (!TextUtils.isEmpty(getTrimmedText(endText))) {
                value = String.valueOf(NetworkUtil.getHoursBetween(this.startDate, this.endDate));
                longtimeEdit.setText(value);
                // The cursor goes before the last character of the new text; for "2.0", length 3,
                // that is index 2, just before the "0".
                longtimeEdit.setSelection(value.length() - 1);
                cleanImage.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.rl_create_workot_end: // 选择 结束时间 
            format = CommonConfig.minuteFormat.format(date);
            dateDialog.setType(DateTimeDialog.DateTimeType.DATE_TIME);
            endText.setText(format);
            // Unlike the start branch, an end earlier than the start is kept here; the compareTime
            // check in validateInput catches that pair at save time.
            this.endDate = date;
            if (!TextUtils.isEmpty(getTrimmedText(startText))) {
                value = String.valueOf(NetworkUtil.getHoursBetween(this.startDate, this.endDate));
                longtimeEdit.setText(value);
                longtimeEdit.setSelection(value.length() - 1);
                cleanImage.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemSelected(SelectListMenu menu, int positon) {
        // positon是选中的Index
        String item = menu.getItem(positon);
        // All three menus share this listener, so they are told apart by reference.
        if (menu == accountingMenu) {
            accountingText.setText(item);
        } else if (menu == legalHolidayMenu) {
            // Index 1 of the shared yes/no array sets the flag and any other index clears it, so a
            // later pick overwrites an earlier one.
            passLegalHoliday = positon == 1;
            legalHolidayText.setText(item);
        } else if (menu == doubleHolidayMenu) {
            passDoubleHoliday = positon == 1;
            doubleHolidayText.setText(item);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // On a touch-down in either grid, if the approver grid is in edit mode it leaves that
            // mode and the event is consumed, so the tap does not also reach a grid item.
            // Otherwise false lets the grid handle the touch as usual.
            if (approveAdapter.editMode) {
                approveAdapter.editMode = false;
                approveAdapter.notifyDataSetChanged();
                result = true;
            }
            break;
        default:
            break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results need both RESULT_OK and a data intent; the new members are added to the
        // current list, not put in its place.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                case 4097:
                    loadUserGrid(Arrays.asList(ContactPicker.getNewMembers(data)),
                            4097);
                    break;
                case 4098:
                    loadUserGrid(Arrays.asList(ContactPicker.getNewMembers(data)),
                            4098);
                    break;
                }
            }
        }
        // Checked outside the data test, so the approval screen can close this page even when it
        // returns no intent.
        if (resultCode == RESULT_OK && requestCode == 4099) {
            finish();
        }
    }

    /**
     * 抽取到这个方法的目的是为了给审批人陈列和抄送人陈列的adapter赋值
     */
    private void loadUserGrid(List<String> contacts, int requestCode) {
        // Each call keeps the list, adds the new ids and builds a new adapter over the same list
        // object, so the grid shows everything picked so far. Null or empty input only rebuilds
        // the adapter, and repeated ids are not filtered out. Example: ["chat1"] plus a picked
        // ["chat2"] gives ["chat1","chat2"].
        if (requestCode == 4097) {
            if (approveIds == null) {
                approveIds = new ArrayList<String>();
            }
            if (contacts != null && contacts.size() > 0) {
                approveIds.addAll(contacts);
            }
            approveAdapter = new GridAvatarAdapter(this,
                    R.layout.item_choose_user_grid,
                    approveIds,
                    6,
                    1000,
                    4097);
            gridView.setAdapter(approveAdapter);
        } else if (requestCode == 4098) {
            if (copyToIds == null) {
                copyToIds = new ArrayList<String>();
            }
            if (contacts != null && contacts.size() > 0) {
                copyToIds.addAll(contacts);
            }
            copyAdapter = new GridAvatarAdapter(this,
                    R.layout.item_choose_user_grid,
                    copyToIds,
                    6,
                    1000,
                    4098);
            copyGridView.setAdapter(copyAdapter);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so when several fields are
     * missing only the first message appears. A true result means start, end, duration, cause and
     * accounting text are non-empty and there is at least one approver, which the save branch
     * relies on.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getTrimmedText(startText))) {
            showToast(R.string.toast_askforleave_startdate);
            return false;
        }
        if (TextUtils.isEmpty(getTrimmedText(endText))) {
            showToast(R.string.toast_askforleave_enddate);
            return false;
        }
        // Compares the Date fields, not the displayed text.
        if (NetworkUtil.compareTime(startDate, endDate) < 0) {
            showToast(R.string.toast_enddate_before_startdate);
            return false;
        }
        if (TextUtils.isEmpty(longtimeEdit.getText()
                .toString())) {
            showToast(R.string.toast_workot_unlongtime);
            return false;
        }
        if (TextUtils.isEmpty(causeEdit.getText()
                .toString())) {
            showToast(R.string.toast_workot_cause);
            return false;
        }
        if (NetworkUtil.containsSpecialChars(causeEdit.getText()
                .toString())) {
            showToast(R.string.label_input_special);
            return false;
        }
        if (TextUtils.isEmpty(getTrimmedText(accountingText))) {
            showToast(R.string.toast_workot_accounting);
            return false;
        }
        if (approveIds == null || approveIds.size() == 0) {
            showToast(R.string.toast_min_approve);
            return false;
        }
        return true;
    }

    /**
     * Fills the read-only form from the loaded bill: the two holiday flags are shown as yes/no
     * strings and the accounting type as the returned text.
     */
    private HttpRequest.ResponseCallback<WorkOverTimeDetail> detailCallback = new HttpRequest.ResponseCallback<WorkOverTimeDetail>() {

        @Override
        public void onSuccess(WorkOverTimeDetail response) {
            progressDialog.dismiss();
            nameText.setText(response.getUserName());
            startText.setText(response.getOverworkStart());
            endText.setText(response.getOverworkEnd());
            longtimeEdit.setText(response.getOverworkTimespan());

            cleanImage.setVisibility(View.GONE);

            submitDate = response.getSubmitDate();
            creatorId = response.getUserId();

            queryEdit.setText(response.getOverworkDesc());
            legalHolidayText.setText(response.isIfLegalHoliday() ? R.string.btn_yes
                    : R.string.btn_no);
            doubleHolidayText.setText(response.isIfWeekend() ? R.string.btn_yes
                    : R.string.btn_no);
            accountingText.setText(response.getOverworkType());
            // The approve button appears only for the bill's current executor; this replaces the
            // choice initListener made from wotStatus.
            if (YodooApplication.getInstance().getCurrentUser().getId() == response.getExecutorId()) {
                // 当前用户是审批人
                approveButton.setVisibility(View.VISIBLE);
                queryStatusButton.setVisibility(View.GONE);
            } else {
                // 当前用户不是审批人
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            }
            // 抄送人
            String copyTo = response.getCopyTo();
            if (!TextUtils.isEmpty(copyTo)) {
                passToLayout.setVisibility(View.VISIBLE);
                // Each id in the comma-separated copyTo string gets the "chat" prefix, the form
                // the create flow keeps before stripping it for the server. Example: "5,7" becomes
                // ["chat5","chat7"]. Clearing the list first keeps a repeated load from
                // duplicating entries.
                if (copyToIds == null) {
                    copyToIds = new ArrayList<>();
                }
                copyToIds.clear();
                for (String copy : copyTo.split(",")) {
                	copyToIds.add("chat" + copy);
                }

                copyAdapter = new GridAvatarAdapter(CreateWorkOTActivity.this,
                        R.layout.item_choose_user_grid,
                        copyToIds,
                        6,
                        1000,
                        4097);
                // Locked so the shown recipients cannot be changed.
                copyAdapter.setLocked(true);
                copyDetailGrid.setAdapter(copyAdapter);
            }
        }

        @Override
        public void onFailure(int errorNo, String errorMessage) {
            // After a failed load the dialog closes, no message is shown and the fields stay
            // empty.
            progressDialog.dismiss();
        }

    };

    /** 根据加班时长显示或隐藏清除按钮的监听器 */
    private TextWatcher longtimeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires for typed text and for setText alike, so automatic fills from onDateSet also
            // show the button; detailCallback hides it again right after its own setText.
            cleanImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onItemClick(View v, int position) {
        // Positions 1 and 2 map to pass and reject; any other position does nothing.
        switch (position) {
        case 1: // 通过
            bottomMenuInput.showWithAction(v, InvoiceConverter.ApprovalAction.PASS.getValue());
            break;
        case 2: // 拒绝
            bottomMenuInput.showWithAction(v, InvoiceConverter.ApprovalAction.REJECT.getValue());
            break;
        }
    }

    @Override
    public void onInputConfirm(View v, int type, int status, String content) {
        // Only input type 2 is handled. The chosen action returns as status and is sent, with the
        // entered text, under bill type 335 and the detailId from the bundle.
        switch (type) {
        case 2:
            if (status == InvoiceConverter.ApprovalAction.PASS.getValue()) {
                OaApi.getInstance(this)
                        .approve(335, detailId, InvoiceConverter.ApprovalAction.PASS.getValue(), content, approveCallback);
            } else if (status == InvoiceConverter.ApprovalAction.REJECT.getValue()) {
                OaApi.getInstance(this)
                        .approve(335, detailId, InvoiceConverter.ApprovalAction.REJECT.getValue(), content, approveCallback);
            }
            break;
        }
    }

    private HttpRequest.ResponseCallback<String> approveCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String response) {
            // A successful approval shows a toast and closes the page.
            showToast(R.string.toast_approval_success);
            finish();
        }

        // A failed approval leaves the page open and shows the error message.
        @Override
        public void onFailure(int errorNo, String errorMessage) {
            showToast(errorMessage);
        }

    };
}
