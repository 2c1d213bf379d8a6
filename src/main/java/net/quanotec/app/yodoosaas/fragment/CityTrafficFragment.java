/*
 * Expense form for local travel. The user picks departure and arrival times through one shared
 * DateTimeDialog, enters origin and destination through text-input dialogs whose results come back
 * to onActivityResult, and picks a vehicle from a VehicleChooseDialog. handleClick records the
 * tapped row in clickedView so onDateSet knows which time field the shared dialog was opened for.
 * bindDetail fills the fields and state from an existing ExpensesDetail. onResetState sends the
 * collected values to BusinessApi.submitLocalTravel, as a new record in CREATE mode or by the
 * bound record's id in EDIT mode. Both dialogs are built in initData, which must run before
 * initListener, initEvents and bindDetail use them.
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
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.StaticData.LocalTravelBean;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.VehicleChooseDialog;

public class CityTrafficFragment extends CostFormFragment implements
        DateTimeDialog.OnDateTimeSetListener,VehicleChooseDialog.VehicleListener {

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

    private DateTimeDialog timeDialog;
    private VehicleChooseDialog vehicleDialog;
    /**
     * Last row passed to handleClick; onDateSet reads its id to decide whether the picked date
     * belongs to departure or arrival.
     */
    private View clickedView;
    /**
     * Departure and arrival instants are null until picked or bound, and are sent as 0 while still
     * null.
     */
    private Date departureDate;
    private Date arrivalDate;
    /**
     * Chosen vehicle; canSubmit requires it to be non-null, and it is passed as-is to
     * submitLocalTravel.
     */
    private LocalTravelBean travelBean;

    /**
     * Record bound by bindDetail; its id identifies the record to update in EDIT mode.
     */
    private ExpensesDetail expensesDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_traffic, container,
                false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        timeDialog = new DateTimeDialog(getBaseActivity());
        vehicleDialog = new VehicleChooseDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        timeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        // Rows respond to taps only when the form is editable, so a read-only form never opens
        // these dialogs.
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
        vehicleDialog.setListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before any dialog opens, because the date callback carries no hint of which row
        // asked for it.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_departure_time:
                timeDialog.setTitle(R.string.title_choose_departure_time);
                timeDialog.setDate(departureDate);
                timeDialog.show();
                break;
            case R.id.ll_origin:
                // Request code 38 marks the origin result in onActivityResult; the current trimmed
                // origin text is passed along with it.
                showDialog(R.string.lable_origin,
                        R.string.hint_please_input_origin,
                        getTrimmedText(originText), null, 38);
                break;
            case R.id.ll_arrival_time:
                timeDialog.setTitle(R.string.title_choose_arrival_time);
                // With no arrival chosen yet, the picker starts at the departure time; otherwise
                // it is given the arrival date, which may still be null.
                if (arrivalDate == null && departureDate != null) {
                    timeDialog.setDate(departureDate);
                } else {
                    timeDialog.setDate(arrivalDate);
                }
                timeDialog.show();
                break;

            case R.id.ll_destination:
                // Request code 39 routes the typed destination back to destinationText in
                // onActivityResult.
                showDialog(R.string.lable_destination,
                        R.string.hint_please_input_destination,
                        getTrimmedText(destinationText), null,
                        39);
                break;
            case R.id.ll_vehicle:
                vehicleDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date maxDate,
                          String maxDays, String maxTime) {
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
    public void onVehicleChosen(int which, LocalTravelBean bean) {
        // A null bean leaves the label text unchanged but still clears travelBean, so canSubmit
        // returns false until a vehicle is chosen again.
        if (bean != null) {
            vehicleText.setText(bean.getName());
        }
        travelBean = bean;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without an intent change nothing.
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

            // Results for 65523 and 65524 carry a ServerAddress under commonAddress, and its
            // display text fills origin or destination respectively.
            case 65523:
                ServerAddress originAdd = (ServerAddress) data.getSerializableExtra("commonAddress");
                originText.setText(originAdd.getShowAddress());
                break;
            case 65524:
                ServerAddress destinationAdd = (ServerAddress) data.getSerializableExtra("commonAddress");
                destinationText.setText(destinationAdd.getShowAddress());
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();
        // Unset times go out as 0, matching bindDetail, which treats a stored time of 0 or less as
        // unset.
        long departure = 0;
        long arrial = 0;
        if (departureDate != null) {
            departure = departureDate.getTime();
        }
        if (arrivalDate != null) {
            arrial = arrivalDate.getTime();
        }

        String origin = getTrimmedText(originText);
        String destination = getTrimmedText(destinationText);

        // The progress dialog is shown before submission, and the response goes to the callback
        // from createExpensesListCallback.
        showProgress(getBaseActivity()).show();
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitLocalTravel(
                    buildRequestJson(), departure, origin, arrial, destination,
                    travelBean, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            // EDIT mode parses the bound record's id into an Integer, so bindDetail must have run
            // before this submission.
            BusinessApi.getInstance(getBaseActivity()).submitLocalTravel(
                    buildRequestJson(), Integer.valueOf(expensesDetail.getId()), departure,
                    origin, arrial, destination, travelBean,
                    createExpensesListCallback());
        }
    }


    @Override
    public void checkAmount() {
        super.checkAmount();
        // Only shows a warning; canSubmit separately reports false while no vehicle is chosen.
        if (travelBean == null) {
            showToast(R.string.toast_please_choose_vehicle);
        }
    }

    @Override
    public boolean canSubmit() {
        return super.canSubmit() && travelBean != null;
    }

    @Override
    public void bindDetail(ExpensesDetail item) {
        super.bindDetail(item);
        this.expensesDetail = item;
        originText.setText(item.getTpStartAddressId());
        destinationText.setText(item.getTpDestinationAddressId());
        long sDate = item.getStartDate();
        long eDate = item.getAbortDate();
        // A timestamp of 0 or less means no time was stored, so the field stays empty and its Date
        // stays null.
        if (sDate > 0) {
            departureDate = new Date(sDate);
            departureTimeText.setText(CommonConfig.minuteFormat
                    .format(departureDate));
        }
        if (eDate > 0) {
            arrivalDate = new Date(eDate);
            arrivalTimeText.setText(CommonConfig.minuteFormat
                    .format(arrivalDate));
        }
        int type = item.getTpTransportType();
        // The stored transport type is mapped back to a vehicle through the dialog's getBean; an
        // unmatched type clears both the label and travelBean.
        LocalTravelBean vbean = vehicleDialog.getBean(type);
        if (vbean != null) {
            vehicleText.setText(vbean.getName());

        } else {
            vehicleText.setText(null);
        }
        travelBean = vbean;
    }

    @Override
    public boolean isValidationEnabled() {
        // Equal times are rejected as well: departure 09:00 and arrival 09:00 show the toast and
        // return false. The check is skipped while either time is unset.
        if (departureDate != null && arrivalDate != null && (departureDate.getTime() >= arrivalDate.getTime())) {
            showToast(R.string.toast_departure_time_max_arrival_time);
            return false;
        }
        return super.isValidationEnabled();
    }

    @Override
    public void onAmountUpdated(double all, double max, Currency currency) {
        super.onAmountUpdated(all, max, currency);
        // Over standard only when a non-zero limit exists and is exceeded: all 120 with max 100 is
        // over, all 100 with max 100 is not, and max 0 never is.
        setOverStandard(max != 0d && all > max);
    }
}
