/*
 * Expense form for a meeting. Subject, venue and participating departments are entered through
 * text-input dialogs that report back to onActivityResult under request codes 244, 245 and 246,
 * and start and end times come from one shared DateTimeDialog. handleClick stores the tapped row
 * in clickedView so onDateSet can route the picked date to the right field. bindDetail loads an
 * existing ExpensesDetail into the fields, and onResetState submits them through
 * BusinessApi.submitMeeting, creating a record in CREATE mode or updating the bound one by id in
 * EDIT mode. initData must run before initListener and initEvents, which configure the dialog it
 * creates.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class ConferenceFragment extends CostFormFragment implements
        DateTimeDialog.OnDateTimeSetListener {

    /******************主题、地点、参与部门********************/

    @ViewInject(R.id.ll_conference_project)
    private View conferenceProjectLayout;
    @ViewInject(R.id.ll_holding_place)
    private View holdingPlaceLayout;
    @ViewInject(R.id.ll_participants_department)
    private View participantsDepartmentLayout;

    @ViewInject(R.id.tv_conference_project)
    private TextView conferenceProjectText;
    @ViewInject(R.id.tv_holding_place)
    private TextView holdingPlaceText;
    @ViewInject(R.id.tv_participants_department)
    private TextView participantsDepartmentText;

    /****************开始时间 至该时间****************/

    @ViewInject(R.id.ll_starting_time)
    private View startingTimeLayout;
    @ViewInject(R.id.ll_up_to_the_time)
    private View upToTheTimeLayout;

    @ViewInject(R.id.tv_starting_time)
    private TextView startingTimeText;
    @ViewInject(R.id.tv_up_to_the_time)
    private TextView upToTheTimeText;

    /**
     * Row last passed to handleClick; onDateSet uses its id to decide which time the picked date
     * fills.
     */
    private View clickedView;
    private DateTimeDialog timeDialog;
    /**
     * Start and end instants are null until picked or bound; a null value is submitted as 0.
     */
    private Date startingDate;
    private Date upToTheDate;

    /**
     * Record bound by bindDetail, whose id is needed for an EDIT-mode submission.
     */
    private ExpensesDetail expensesDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coferemce, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The single dialog serves both time rows; clickedView tells them apart when it reports
        // back.
        timeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        timeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Each row is tappable only when the form is editable, so read-only forms open no dialogs.
        conferenceProjectLayout.setClickable(isEditable());
        holdingPlaceLayout.setClickable(isEditable());
        participantsDepartmentLayout.setClickable(isEditable());
        startingTimeLayout.setClickable(isEditable());
        upToTheTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        timeDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data leave every field unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Each code matches the one handleClick passes to showDialog for that row, so each
            // text lands back in its own field.
            case 244:
                conferenceProjectText.setText(getResultText(data));
                break;
            case 245:
                holdingPlaceText.setText(getResultText(data));
                break;
            case 246:
                participantsDepartmentText.setText(getResultText(data));
                break;

        }
    }

    @Override
    public void bindDetail(ExpensesDetail item) {
        super.bindDetail(item);
        this.expensesDetail = item;

        // The venue text is read from the record's meeting-address field.
        holdingPlaceText.setText(item.getMcMeetingAddressId());

        long sDate = item.getStartDate();
        long eDate = item.getAbortDate();
        // A stored time of 0 or less counts as unset and leaves both the text and the Date
        // untouched.
        if (sDate > 0) {
            startingDate = new Date(sDate);
            startingTimeText.setText(CommonConfig.minuteFormat
                    .format(startingDate));
        }
        if (eDate > 0) {
            upToTheDate = new Date(eDate);
            upToTheTimeText.setText(CommonConfig.minuteFormat
                    .format(upToTheDate));
        }
        conferenceProjectText.setText(item.getMcMeetingName());
        participantsDepartmentText.setText(item.getMcJoinPersonOrDeps());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored first so the later date callback can tell which time row opened the dialog.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_conference_project:
                // The current trimmed text is passed with request code 244, whose result
                // onActivityResult writes back to the subject.
                showDialog(R.string.lable_conference_project,
                        R.string.hint_please_input_conference_project,
                        getTrimmedText(conferenceProjectText), null,
                        244);
                break;
            case R.id.ll_holding_place:
                showDialog(R.string.lable_holding_place,
                        R.string.hint_please_input_holding_place,
                        getTrimmedText(holdingPlaceText), null,
                        245);
                break;
            case R.id.ll_participants_department:
                showDialog(R.string.lable_participants_department,
                        R.string.hint_please_input_participants_department,
                        getTrimmedText(participantsDepartmentText), null,
                        246);
                break;
            case R.id.ll_starting_time:
                timeDialog.setTitle(R.string.lable_starting_time);
                timeDialog.setDate(startingDate);
                timeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                timeDialog.setTitle(R.string.lable_up_to_the_time);
                // When no end time exists yet but a start does, the picker opens at the start
                // time; otherwise it gets the end time, which may be null.
                if (upToTheDate == null && startingDate != null) {
                    timeDialog.setDate(startingDate);
                } else {
                    timeDialog.setDate(upToTheDate);
                }
                timeDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date maxDate,
                          String maxDays, String maxTime) {
        // Formatted once up front; only the starting and up-to rows store it, and any other
        // clicked row stores nothing.
        String time = CommonConfig.minuteFormat.format(date);
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startingDate = date;
                startingTimeText.setText(time);
                break;
            case R.id.ll_up_to_the_time:
                upToTheDate = date;
                upToTheTimeText.setText(time);
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();
        // Text fields are read trimmed, and times still unset are sent as 0.
        String holdingPlace = getTrimmedText(holdingPlaceText);
        long startTime = 0;
        long endTime = 0;

        if (startingDate != null)
            startTime = startingDate.getTime();
        if (upToTheDate != null)
            endTime = upToTheDate.getTime();

        // The progress dialog is shown before submission; the response goes to the callback from
        // createExpensesListCallback.
        showProgress(getBaseActivity()).show();
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitMeeting(
                    buildRequestJson(),
                    getTrimmedText(conferenceProjectText), holdingPlace,
                    getTrimmedText(participantsDepartmentText), startTime,
                    endTime, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            // EDIT mode converts the bound record's id with Integer.valueOf, so bindDetail must
            // have run before this.
            BusinessApi.getInstance(getBaseActivity()).submitMeeting(
                    buildRequestJson(),
                    Integer.valueOf(expensesDetail.getId()),
                    getTrimmedText(conferenceProjectText),
                    holdingPlace,
                    getTrimmedText(participantsDepartmentText),
                    startTime, endTime,
                    createExpensesListCallback());
        }
    }


    @Override
    public void checkAmount() {
        super.checkAmount();
        // Warns only about the first missing item, subject before departments; the venue is
        // checked neither here nor in canSubmit.
        if (TextUtils.isEmpty(getTrimmedText(conferenceProjectText)))
            showToast(R.string.hint_please_input_conference_project);
        else if (TextUtils.isEmpty(getTrimmedText(participantsDepartmentText)))
            showToast(R.string.toast_please_set_participants_department);
    }

    @Override
    public boolean canSubmit() {
        // Submission also needs a non-empty subject and department text after trimming.
        return super.canSubmit()
                && !TextUtils.isEmpty(getTrimmedText(conferenceProjectText))
                && !TextUtils.isEmpty(getTrimmedText(participantsDepartmentText));
    }

    @Override
    public boolean isValidationEnabled() {
        // Equal times count as invalid: start 14:00 and end 14:00 show the toast and return false.
        // The check is skipped unless both times are set.
        if (startingDate != null && upToTheDate != null && (startingDate.getTime() >= upToTheDate.getTime())) {
            showToast(R.string.toast_starting_time_max_up_to_time);
            return false;
        }
        return super.isValidationEnabled();
    }

    @Override
    public void onAmountUpdated(double all, double max, Currency currency) {
        super.onAmountUpdated(all, max, currency);
        // Flags over standard only for a non-zero limit that is exceeded: all 300 with max 250 is
        // over, all 250 with max 250 is not, and max 0 never is.
        setOverStandard(max != 0d && all > max);
    }
}
