/*
 * A cost form for business entertainment that adds a date, a total head count and a participants
 * text to the inherited form. bindDetail fills these fields from an existing ExpensesDetail. Taps
 * open a date dialog or a text input whose result comes back through onActivityResult under
 * request code 65535 for the head count and 0 for participants. onResetState sends everything with
 * submitReception, and the detail id is included in EDIT mode. Every amount update recomputes
 * whether the spend per person goes over the per-person limit.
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

public class BusinessEntertainmentFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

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
    private DateTimeDialog dateTimeDialog;
    /**
     * selectedDate stays null until a detail with a positive date is bound or the user picks one.
     * onResetState then sends 0 as the date.
     */
    private Date selectedDate;
    /**
     * This is set by bindDetail, and its id is what an EDIT submission sends, so a detail must be
     * bound before editing.
     */
    private ExpensesDetail expenseDetail;
    /**
     * The last limit and total are cached so that a changed head count can rerun onAmountUpdated
     * without new amounts.
     */
    private double perPersonLimit;
    private double totalAmount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_entertainment, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
        dateLayout.setClickable(isEditable());
        totalPeopleLayout.setClickable(isEditable());
        // Participants stay tappable even when the form is not editable, so handleClick can open a
        // read-only view.
        participantLayout.setClickable(true);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        dateTimeDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String text;
        switch (requestCode) {
            case 0: //与会人
                text = getResultText(data);
                participantText.setText(text);
                break;
            // This request code matches the one passed to showDialog for the head count in
            // handleClick.
            case 65535: //参与人数
                text = getResultText(data);
                // A value equal to zero is refused with a toast and the previous count is kept;
                // for example, "0" and "00" both parse to 0.
                if (!TextUtils.isEmpty(text) && Double.valueOf(text) == 0) {
                    showToast(R.string.toast_total_people_is_0);
                    return;
                }
                totalPeopleText.setText(text);
                // The cached total and limit are reused, with a null currency, so the
                // over-standard flag follows the new head count.
                onAmountUpdated(totalAmount, perPersonLimit, null);
                break;
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        expenseDetail = detail;
        long dateMillis = detail.getBeDate();
        // Only a positive timestamp is shown; 0 leaves the date text and selectedDate untouched.
        if (dateMillis > 0) {
            selectedDate = new Date(dateMillis);
            dateText.setText(CommonConfig.minuteFormat.format(selectedDate));
        }
        totalPeopleText.setText(String.valueOf(detail.getBePersons()));
        participantText.setText(detail.getBeJoinPersons());
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        switch (view.getId()) {
            case R.id.ll_date:
                dateTimeDialog.setTitle(R.string.title_choose_date);
                dateTimeDialog.setDate(selectedDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_total_people:
                // The head count input is numeric only, and its result returns under 65535.
                showDialog(R.string.title_total_people, R.string.hint_please_input_total_people, getTrimmedText(totalPeopleText), InputType.TYPE_CLASS_NUMBER, 65535);
                break;
            case R.id.ll_participant:
                if (isEditable()) {
                    // Editable participants open free-text input under request code 0; otherwise
                    // the text is shown read-only.
                    showDialog(R.string.title_participant, R.string.hint_please_input_participant, getTrimmedText(participantText), null, 0);
                } else {
                    EditLauncher.openReadOnlyEdit(getBaseActivity(), R.string.title_participant, R.string.hint_please_input_participant, getTrimmedText(participantText));
                }
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();
        // If no date was picked, 0 is sent as the date.
        long date = 0;
        if (selectedDate != null) {
            date = selectedDate.getTime();
        }
        String people = getTrimmedText(totalPeopleText);
        String joinPersons = getTrimmedText(participantText);
        showProgress(getBaseActivity()).show();
        // Creating sends no id, and editing sends the bound detail's id. Both use the same list
        // callback.
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitReception(buildRequestJson(), date, people, joinPersons, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitReception(buildRequestJson(), expenseDetail.getId(), date, people, joinPersons, createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();
        // After the inherited check, a missing head count adds its own toast.
        if (TextUtils.isEmpty(getTrimmedText(totalPeopleText))) {
            showToast(R.string.toast_please_set_total_people);
        }
    }

    @Override
    public void onDateSet(DatePicker picker, Date date, Date time, String dateText, String timeText) {
        // The picked date is kept for submission and for preselecting the date the next time the
        // dialog opens.
        selectedDate = date;
        this.dateText.setText(CommonConfig.dateFormat.format(date));
    }

    @Override
    public boolean canSubmit() {
        String people = getTrimmedText(totalPeopleText);
        // A form with an empty head count cannot be submitted, whatever the inherited check
        // returns.
        return super.canSubmit() && !TextUtils.isEmpty(people);
    }

    @Override
    public void onAmountUpdated(double totalAmount, double perPersonalLimit, Currency standardCurrency) {
        super.onAmountUpdated(totalAmount, perPersonalLimit, standardCurrency);
        perPersonLimit = perPersonalLimit;
        this.totalAmount = totalAmount;
        String people = getTrimmedText(totalPeopleText);
        // An empty count is treated as 0, which turns off the over-standard check below.
        double totalPeople = TextUtils.isEmpty(people) ? 0 : Double.valueOf(people);
        setRateLimit(totalPeople);
        // Spend per person is total divided by head count. For example, 600 over 4 people is 150,
        // and with a limit of 100 this is over standard. A zero limit or zero people always yields
        // false and also prevents division by zero.
        boolean overStandard = perPersonalLimit != 0 && totalPeople != 0 && totalAmount / totalPeople > perPersonalLimit;
        setOverStandard(overStandard);
    }
}
