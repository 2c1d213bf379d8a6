/*
 * Edits a training expense on top of CostFormFragment, with project, organization, place,
 * department, and start and end times. Text fields are edited through showDialog with their own
 * request codes: 247 project, 248 organization, 38 place, 250 department. onActivityResult writes
 * each answer back to its field, and code 249 instead reads a ServerAddress into the place field.
 * One DateTimeDialog serves both times. handleClick records the tapped row so that onDateSet knows
 * which time to set. onResetState sends everything through submitTraining, using the id of the
 * detail stored by bindDetail when in edit mode.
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

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * @desc : 培训费用
 */
public class TrainingExpenseFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

    @ViewInject(R.id.ll_training_project)
    private View projectLayout;
    @ViewInject(R.id.ll_training_organization)
    private View organizationLayout;
    @ViewInject(R.id.ll_training_place)
    private View placeLayout;
    @ViewInject(R.id.ll_to_participate_in_personnel_department)
    private View departmentLayout;
    @ViewInject(R.id.ll_starting_time)
    private View startTimeLayout;
    @ViewInject(R.id.ll_up_to_the_time)
    private View endTimeLayout;

    @ViewInject(R.id.tv_training_project)
    private TextView projectText;
    @ViewInject(R.id.tv_training_organization)
    private TextView organizationText;
    @ViewInject(R.id.tv_training_place)
    private TextView placeText;
    @ViewInject(R.id.tv_to_participate_in_personnel_department)
    private TextView departmentText;
    @ViewInject(R.id.tv_starting_time)
    private TextView startTimeText;
    @ViewInject(R.id.tv_up_to_the_time)
    private TextView endTimeText;

    // last clicked row, decides which time the dialog result belongs to
    private View clickedView;

    private DateTimeDialog dateDialog;

    private Date startDate;
    private Date endDate;

    private ExpensesDetail expense;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_expense, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Date and time are picked together, and both are shown with minuteFormat.
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);

        projectLayout.setClickable(isEditable());
        organizationLayout.setClickable(isEditable());
        placeLayout.setClickable(isEditable());
        departmentLayout.setClickable(isEditable());
        // Both time rows follow the editable state, so read-only forms cannot open the picker.
        startTimeLayout.setClickable(isEditable());
        endTimeLayout.setClickable(isEditable());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        dateDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (null == data) {
            return;
        }

        switch (requestCode) {
            // Both 38 and 249 fill the place field. 38 carries free text, and 249 carries an
            // address object under "commonAddress".
            case 38:
                placeText.setText(getResultText(data));
                break;
            case 247:
                projectText.setText(getResultText(data));
                break;
            case 248:
                organizationText.setText(getResultText(data));
                break;
            case 249: {
                ServerAddress address = (ServerAddress) data.getSerializableExtra("commonAddress");
                placeText.setText(address.getShowAddress());
                break;
            }
            case 250:
                departmentText.setText(getResultText(data));
                break;
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        expense = detail;

        // The place field is filled from the stored address id value.
        placeText.setText(detail.getTcTrainAddressId());
        long start = detail.getStartDate();
        long abort = detail.getAbortDate();
        // A zero or negative timestamp means no time was stored, so the Date stays null and the
        // field is left as it is.
        if (start > 0) {
            startDate = new Date(start);
            startTimeText.setText(CommonConfig.minuteFormat.format(startDate));
        }
        if (abort > 0) {
            endDate = new Date(abort);
            endTimeText.setText(CommonConfig.minuteFormat.format(endDate));
        }
        projectText.setText(detail.getTcTrainName());
        organizationText.setText(detail.getTcTrainCompany());
        departmentText.setText(detail.getTcJoinPersons());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before the switch so the dialog result can be matched to the row that opened it.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_starting_time: {
                dateDialog.setTitle(R.string.lable_starting_time);
                dateDialog.setDate(startDate);
                dateDialog.show();
                break;
            }

            case R.id.ll_up_to_the_time: {
                dateDialog.setTitle(R.string.lable_up_to_the_time);
                // without an end time yet, start the picker at the start time
                if (null == endDate && null != startDate) {
                    dateDialog.setDate(startDate);
                } else {
                    // This covers an existing end time and the case where neither time is set yet,
                    // in which case null is passed.
                    dateDialog.setDate(endDate);
                }
                dateDialog.show();
                break;
            }

            case R.id.ll_training_project: {
                showDialog(R.string.lable_training_project, R.string.hint_please_input_training_project,
                        getTrimmedText(projectText), null, 247);
                break;
            }

            case R.id.ll_training_organization: {
                showDialog(R.string.lable_training_organization, R.string.hint_please_input_training_organization,
                        getTrimmedText(organizationText), null, 248);
                break;
            }

            case R.id.ll_training_place: {
                showDialog(R.string.lable_training_place, R.string.hint_please_input_training_place,
                        getTrimmedText(placeText), null, 38);
                break;
            }

            case R.id.ll_to_participate_in_personnel_department: {
                showDialog(R.string.lable_to_participate_in_personnel_department,
                        R.string.hint_please_input_to_participate_in_personnel_department,
                        getTrimmedText(departmentText), null, 250);
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date dateTo, String startTime, String endTime) {
        String text = CommonConfig.minuteFormat.format(date);
        // Any other clicked row leaves both times as they are.
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startDate = date;
                startTimeText.setText(text);
                break;
            case R.id.ll_up_to_the_time:
                endDate = date;
                endTimeText.setText(text);
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();

        String place = getTrimmedText(placeText);
        // A missing time is sent as 0, just as bindDetail reads 0 as unset.
        long startTime = 0;
        if (null != startDate) {
            startTime = startDate.getTime();
        }
        long endTime = 0;
        if (null != endDate) {
            endTime = endDate.getTime();
        }
        // show dialog
        showProgress(getBaseActivity()).show();

        // Only CREATE and EDIT send a request. EDIT uses the id of the expense bound in
        // bindDetail.
        if (getMode() == CostMode.CREATE) {
            // create
            BusinessApi.getInstance(getBaseActivity()).submitTraining(buildRequestJson(),
                    getTrimmedText(projectText), getTrimmedText(organizationText), place,
                    getTrimmedText(departmentText), startTime, endTime, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            // edit
            BusinessApi.getInstance(getBaseActivity()).submitTraining(buildRequestJson(),
                    expense.getId(), getTrimmedText(projectText), getTrimmedText(organizationText), place,
                    getTrimmedText(departmentText), startTime, endTime, createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();

        // Shows at most one toast: the project is checked before the department.
        if (TextUtils.isEmpty(getTrimmedText(projectText))) {
            showToast(R.string.hint_please_input_training_project);
        } else if (TextUtils.isEmpty(getTrimmedText(departmentText))) {
            showToast(R.string.toast_please_set_join_member_department);
        }
    }

    @Override
    public boolean canSubmit() {
        // Project and department are both required on top of the base checks. Place, organization
        // and the times are optional here.
        return super.canSubmit() && !TextUtils.isEmpty(getTrimmedText(projectText))
                && !TextUtils.isEmpty(getTrimmedText(departmentText));
    }

    @Override
    public boolean isValidationEnabled() {
        boolean valid;
        // the start time has to be before the end time
        if (null != startDate && null != endDate && startDate.getTime() >= endDate.getTime()) {
            showToast(R.string.toast_starting_time_max_up_to_time);
            valid = false;
        } else {
            valid = super.isValidationEnabled();
        }
        return valid;
    }

    @Override
    public void onAmountUpdated(double totalAmount, double limitAmount, Currency currency) {
        super.onAmountUpdated(totalAmount, limitAmount, currency);
        // A limit of 0 turns the check off. Otherwise the expense is over standard when its total
        // exceeds the limit, for example 500 against 400. Unlike the team-building form, there is
        // no per-person division.
        setOverStandard(limitAmount != 0 && totalAmount > limitAmount);
    }
}
