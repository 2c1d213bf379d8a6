/*
 * Edits a team-building expense on top of CostFormFragment, adding a date, a head count and a
 * participant text. Edits come back through onActivityResult: request code 0 carries the
 * participant text and 65535 the head count, and a new head count triggers a fresh over-standard
 * check. onAmountUpdated caches the total and the per-person limit, so that check can rerun later
 * without new amounts. onResetState sends the fields through submitConstruction. In edit mode that
 * call uses the id of the detail stored by bindDetail, so bindDetail must run before it.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * @desc : 团建费用
 */
public class TeamBuildingFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

    @ViewInject(R.id.ll_date)
    private View dateLayout;
    @ViewInject(R.id.ll_total_people)
    private View totalPeopleLayout;
    @ViewInject(R.id.ll_participant)
    private View participantLayout;

    @ViewInject(R.id.tv_date)
    private TextView dateText;
    @ViewInject(R.id.tv_total_people)
    private TextView totalPeopleText;
    @ViewInject(R.id.tv_participant)
    private TextView participantText;

    private DateTimeDialog dateDialog;

    private Date date;

    private ExpensesDetail expense;

    /**
     * Caches from the last onAmountUpdated, replayed when only the head count changes.
     */
    private double perPersonLimit;
    private double totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_building_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);

        dateLayout.setClickable(isEditable());
        totalPeopleLayout.setClickable(isEditable());
        // Participant stays tappable even when the form is read-only, so the text can still be
        // viewed in full.
        participantLayout.setClickable(true);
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
            case 0: {//参会人员
                participantText.setText(getResultText(data));
                break;
            }

            case 65535: {
                String total = getResultText(data);
                // A head count that parses to zero, such as "0" or "0.0", is refused with a toast
                // and the old value is kept. Any other value is stored and the limit check reruns.
                if (!TextUtils.isEmpty(total) && 0 == Double.valueOf(total)) {
                    showToast(R.string.toast_total_people_is_0);
                } else {
                    totalPeopleText.setText(total);
                    // assign rate
                    onAmountUpdated(totalAmount, perPersonLimit, null);
                }
                break;
            }
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        expense = detail;

        long constructionDate = detail.getTcConstructionDate();
        if (constructionDate > 0) {
            // Without a positive construction date, the date field keeps its earlier value, which
            // is null on a fresh form.
            date = new Date(constructionDate);
            // Bound dates are shown with minuteFormat, while dates picked in onDateSet use
            // dateFormat.
            dateText.setText(CommonConfig.minuteFormat.format(date));
        }

        // A stored count of 0 shows as "0". onActivityResult would refuse that value if it were
        // typed in.
        totalPeopleText.setText(String.valueOf(detail.getTcConstructionUserCount()));
        participantText.setText(detail.getTcConstructionParticipant());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.ll_date: {
                // date
                dateDialog.setTitle(R.string.title_choose_date);
                dateDialog.setDate(date);
                dateDialog.show();
                break;
            }

            case R.id.ll_total_people: {
                // total people
                showDialog(R.string.title_total_people, R.string.hint_please_input_total_people,
                        getTrimmedText(totalPeopleText), InputType.TYPE_CLASS_NUMBER, 65535);
                break;
            }

            case R.id.ll_participant: {
                // participant
                if (isEditable()) {
                    showDialog(R.string.title_participant, R.string.hint_please_input_participant,
                            getTrimmedText(participantText), null, 0);
                } else {
                    // Read-only forms open a viewer instead of the edit dialog, so the text cannot
                    // change.
                    EditLauncher.openReadOnlyEdit(getBaseActivity(), R.string.title_participant,
                            R.string.hint_please_input_participant, getTrimmedText(participantText));
                }

                break;
            }
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();

        String toopleStr = getTrimmedText(totalPeopleText);

        String participant = getTrimmedText(participantText);
        // With no date picked, 0 is sent as the time.
        long time = 0;
        if (null != date) {
            time = date.getTime();
        }
        // show dialog
        showProgress(getBaseActivity()).show();

        // Only CREATE and EDIT send a request. EDIT reuses the id of the expense from bindDetail.
        if (getMode() == CostMode.CREATE) {
            // create
            BusinessApi.getInstance(getBaseActivity()).submitConstruction(buildRequestJson(),
                    toopleStr, time, participant, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            // edit
            BusinessApi.getInstance(getBaseActivity()).submitConstruction(buildRequestJson(),
                    expense.getId(), toopleStr, time, participant, createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();

        // Only warns. canSubmit is what blocks a submit without a head count.
        if (TextUtils.isEmpty(getTrimmedText(totalPeopleText))) {
            showToast(R.string.toast_please_set_total_people);
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date dateTo, String startTime, String endTime) {
        // The field is assigned explicitly because the parameter has the same name.
        this.date = date;
        dateText.setText(CommonConfig.dateFormat.format(date));
    }

    @Override
    public boolean canSubmit() {
        String toopleStr = getTrimmedText(totalPeopleText);
        return super.canSubmit() && !TextUtils.isEmpty(toopleStr);
    }


    @Override
    public void onAmountUpdated(double totalAmount, double perPersonLimit, Currency currency) {
        super.onAmountUpdated(totalAmount, perPersonLimit, currency);
        this.perPersonLimit = perPersonLimit;
        this.totalAmount = totalAmount;

        String totalPeopleStr = getTrimmedText(totalPeopleText);
        double totalPeople = 0;

        if (!TextUtils.isEmpty(totalPeopleStr)) {
            // Double.valueOf throws on text that does not parse as a number.
            totalPeople = Double.valueOf(totalPeopleStr);
        }
        // The limit display receives the head count, which is 0 when none is set.
        setRateLimit(totalPeople);
        // Over standard means the average per person exceeds the limit. For example, 1000 across 4
        // people is 250, which is over a limit of 200. A limit of 0 or a head count of 0 never
        // counts as over, and that also avoids dividing by zero.
        boolean isOver = perPersonLimit != 0 && totalPeople != 0
                && (totalAmount / totalPeople) > perPersonLimit;
        setOverStandard(isOver);
    }
}
