/*
 * Intercity travel expense form that reuses the city traffic layout. Departure and arrival times
 * are picked in one shared DateTimeDialog, origin and destination are typed in a text dialog, and
 * the vehicle comes from VehicleChooseDialog3. handleClick records the tapped row in clickedView
 * so the single onDateSet callback knows which time to store, and text results return through
 * onActivityResult under request codes 38 and 39. onResetState sends everything to
 * submitOutTravel, creating or updating by mode, while canSubmit refuses as long as no vehicle is
 * chosen.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import net.quanotec.app.yodoosaas.entity.StaticData.OutTravelBean;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.VehicleChooseDialog3;

/**
 * 城际交通：出发、到达时间，出发地、目的地和城际交通工具（必选）。与市内交通同一布局。
 */
public class OutsideTrafficFragment extends CostFormFragment implements
        DateTimeDialog.OnDateTimeSetListener, VehicleChooseDialog3.VehicleSelectListener {

    /**
     * Row containers bound by ViewInject. initListener sets their clickability from isEditable, so
     * a read-only form ignores taps.
     */
    @ViewInject(R.id.ll_departure_time)
    private View departureTimeLayout;
    @ViewInject(R.id.ll_origin)
    private View originLayout;
    @ViewInject(R.id.ll_arrival_time)
    private View arrivalTimeLayout;
    @ViewInject(R.id.ll_destination)
    private View destinationLayout;
    @ViewInject(R.id.ll_vehicle)
    private View vehicleLayout;

    /**
     * Value text views inside the rows. The time texts only show minute-format strings, while
     * departureDate and arrivalDate hold the actual values.
     */
    @ViewInject(R.id.tv_departure_time)
    private TextView departureTimeText;
    @ViewInject(R.id.tv_origin)
    private TextView originText;
    @ViewInject(R.id.tv_arrival_time)
    private TextView arrivalTimeText;
    @ViewInject(R.id.tv_destination)
    private TextView destinationText;
    @ViewInject(R.id.tv_vehicle)
    private TextView vehicleText;

    /**
     * Both dialogs are created in initData. initListener and initEvents dereference them, so they
     * rely on initData having run first.
     */
    private DateTimeDialog timeDialog;
    private VehicleChooseDialog3 vehicleDialog;
    /**
     * Last tapped row. onDateSet reads it to decide whether the picked time is the departure or
     * the arrival.
     */
    private View clickedView;
    /**
     * Null until picked or bound. onResetState sends 0 for a null date.
     */
    private Date departureDate;
    private Date arrivalDate;
    /**
     * Chosen vehicle. Null means none, which makes canSubmit return false.
     */
    private OutTravelBean travelBean;
    /**
     * Detail stored by bindDetail. Its id identifies the record when submitting in EDIT mode.
     */
    private ExpensesDetail expensesDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_traffic, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        timeDialog = new DateTimeDialog(getBaseActivity());
        vehicleDialog = new VehicleChooseDialog3(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        timeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        departureTimeLayout.setClickable(isEditable());
        originLayout.setClickable(isEditable());
        arrivalTimeLayout.setClickable(isEditable());
        destinationLayout.setClickable(isEditable());
        vehicleLayout.setClickable(isEditable());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        timeDialog.setOnDateTimeSetListener(this);
        vehicleDialog.setOnVehicleSelectListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored for every click, including the text and vehicle rows, so onDateSet only acts when
        // the last click was on one of the two time rows.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_departure_time:
                timeDialog.setTitle(R.string.title_choose_departure_time);
                timeDialog.setDate(departureDate);
                timeDialog.show();
                break;
            case R.id.ll_origin:
                // Request code 38 must match the onActivityResult case that writes the origin
                // text; the destination uses 39 in the same way.
                showDialog(R.string.lable_origin, R.string.hint_please_input_origin,
                        getTrimmedText(originText), null, 38);
                break;
            case R.id.ll_arrival_time:
                timeDialog.setTitle(R.string.title_choose_arrival_time);
                // With no arrival chosen yet, the picker starts at the departure time, so the user
                // adjusts from there.
                timeDialog.setDate(arrivalDate == null ? departureDate : arrivalDate);
                timeDialog.show();
                break;
            case R.id.ll_destination:
                showDialog(R.string.lable_destination, R.string.hint_please_input_destination,
                        getTrimmedText(destinationText), null, 39);
                break;
            case R.id.ll_vehicle:
                vehicleDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date maxDate, String maxDays, String maxTime) {
        switch (clickedView.getId()) {
            case R.id.ll_departure_time:
                departureDate = date;
                departureTimeText.setText(CommonConfig.minuteFormat.format(date));
                break;
            case R.id.ll_arrival_time:
                arrivalDate = date;
                arrivalTimeText.setText(CommonConfig.minuteFormat.format(date));
                break;
            default:
                break;
        }
    }

    @Override
    public void onVehicleSelected(int position, OutTravelBean bean) {
        // A null bean clears the text and resets travelBean, which makes canSubmit fail again.
        vehicleText.setText(bean == null ? null : bean.getName());
        travelBean = bean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves both texts unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 38:
                originText.setText(getResultText(data));
                break;
            case 39:
                destinationText.setText(getResultText(data));
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();
        // Unset dates are sent as 0 epoch milliseconds.
        long departure = departureDate == null ? 0 : departureDate.getTime();
        long arrival = arrivalDate == null ? 0 : arrivalDate.getTime();
        String origin = getTrimmedText(originText);
        String destination = getTrimmedText(destinationText);
        showProgress(getBaseActivity()).show();
        // Only CREATE and EDIT send a request. CREATE uses the overload without a record id, and
        // EDIT passes the id of the detail stored by bindDetail.
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitOutTravel(buildRequestJson(), departure,
                    origin, arrival, destination, travelBean, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitOutTravel(buildRequestJson(),
                    expensesDetail.getId(), departure, origin, arrival, destination, travelBean,
                    createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();
        // This only warns about a missing vehicle; canSubmit is what actually refuses submission.
        if (travelBean == null) {
            showToast(R.string.toast_please_choose_vehicle);
        }
    }

    @Override
    public boolean canSubmit() {
        // Submission needs both the base checks and a chosen vehicle.
        return super.canSubmit() && travelBean != null;
    }

    @Override
    public void bindDetail(ExpensesDetail item) {
        super.bindDetail(item);
        this.expensesDetail = item;
        originText.setText(item.getTpStartAddressId());
        destinationText.setText(item.getTpDestinationAddressId());
        // Dates of 0 or less mean not set, so the field and its text keep their previous state.
        if (item.getStartDate() > 0) {
            departureDate = new Date(item.getStartDate());
            departureTimeText.setText(CommonConfig.minuteFormat.format(departureDate));
        }
        if (item.getAbortDate() > 0) {
            arrivalDate = new Date(item.getAbortDate());
            arrivalTimeText.setText(CommonConfig.minuteFormat.format(arrivalDate));
        }
        // Maps the stored transport type back to a dialog option. When that yields null, the
        // vehicle text is cleared and a vehicle must be chosen again.
        travelBean = vehicleDialog.getBeanById(item.getTpTransportType());
        vehicleText.setText(travelBean == null ? null : travelBean.getName());
    }

    @Override
    public boolean isValidationEnabled() {
        // Rejects a departure equal to or later than the arrival; for example, both at 10:00
        // fails. The check is skipped while either time is unset, and base validation runs only if
        // this check passes.
        if (departureDate != null && arrivalDate != null && departureDate.getTime() >= arrivalDate.getTime()) {
            showToast(R.string.toast_departure_time_max_arrival_time);
            return false;
        }
        return super.isValidationEnabled();
    }

    @Override
    public void onAmountUpdated(double all, double max, Currency currency) {
        super.onAmountUpdated(all, max, currency);
        // A max of 0 means no standard. With all 500 and max 400 the entry is over standard; with
        // max 0 it never is.
        setOverStandard(max != 0d && all > max);
    }
}
