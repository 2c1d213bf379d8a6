/*
 * Drives a travel application form where the user picks departure and destination cities, two
 * dates, a trip-day count, cost budgets, optional linked travel reservations and an optional cash
 * advance, then saves or updates the bill through BusinessApi. The form state lives in fields: the
 * dates, city names and codes, the budgets list and the reservation map. Dialogs, onActivityResult
 * and the swipe-menu listeners write that state, and onSaveActionSelected copies it into a
 * TravelApplicationBill. hasRequiredFields decides whether the form may be saved, and doSave
 * reports the first failed check. When an existing bill loads, onSuccess refills every field and
 * panel from the saved detail.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelReservationAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.TravelBudgetDialog;

/**
 * 差旅申请
 */
public class TravelApplicationBillCreateActivityOld extends BaseApplicationBillCreateActivity<SaveTravelApplicationBillDetail> implements
        View.OnClickListener, AdapterView.OnItemClickListener, ToggleButton.OnToggleChanged, SwipeMenuCreator,
        CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateTimeSetListener, TravelBudgetDialog.BudgetListener {
    
    /**
     * Turning this toggle on or off shows or hides reservationLayout through onToggle; its state
     * also decides whether reservations are sent on save.
     */
    @ViewInject(R.id.tb_add_travel_reservation)
    private ToggleButton reservationToggle;
    /**
     * When on, the cash advance panel is shown, and hasRequiredFields also demands
     * isCashPayment().
     */
    @ViewInject(R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;
    @ViewInject(R.id.ll_add_travel_reservation)
    private View reservationLayout;
    @ViewInject(R.id.ll_cash_advance)
    private View cashAdvanceLayout;
    @ViewInject(R.id.lv_travel_reservation)
    private SwipeMenuListView reservationListView;
    @ViewInject(R.id.lv_travel_budget)
    private SwipeMenuListView budgetListView;
    @ViewInject(R.id.btn_departure_time)
    private Button departureTimeButton;
    @ViewInject(R.id.btn_return_time)
    private Button returnTimeButton;
    @ViewInject(R.id.btn_departure_place)
    private Button departurePlaceButton;
    @ViewInject(R.id.btn_termini)
    private Button terminiButton;
    @ViewInject(R.id.tv_business_days)
    private TextView businessDaysView;
    
    private TravelReservationAdapter reservationAdapter;
    private TravelBudgetAdapter budgetAdapter;
    private TravelBudgetDialog budgetDialog;
    private CommonAddressDialog addressDialog;
    private DateTimeDialog dateTimeDialog;
    /**
     * City codes are kept beside the button text because the bill needs both the display name and
     * the code for each end of the trip.
     */
    private String evectionCityCode;
    private String startCityCode;
    
    /**
     * Both dates stay null until picked or loaded, which is why hasRequiredFields and doSave check
     * them before comparing.
     */
    private Date departureDate;
    private Date returnDate;
    
    private String startCityName;
    private String evectionCityName;
    /**
     * Set on every click and read later by onDateSet and onAddressSelected, so a shared dialog
     * knows which button opened it.
     */
    private View clickedView;
    
    /**
     * The budgets that are saved with the bill; it is kept in step with budgetAdapter on add,
     * delete and load.
     */
    private List<Budget> budgets = new ArrayList<Budget>();
    /**
     * Keyed by reservation id, so adding the same reservation twice keeps one entry; its values
     * become the travel book on save.
     */
    private Map<String, TravelReserve> reservationMap = new HashMap<String, TravelReserve>();
    /**
     * Sent as JSON to the reservation chooser when the bill already has a uuid.
     */
    private List<TravelReserve> existingReservations = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill);
    }
    
    /**
     * Creates the adapters and dialogs that initListener and initEvents then use, so it has to run
     * before them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        reservationAdapter = new TravelReservationAdapter(this);
        budgetAdapter = new TravelBudgetAdapter(this);
        dateTimeDialog = new DateTimeDialog(this);
        budgetDialog = new TravelBudgetDialog(this);
        addressDialog = new CommonAddressDialog(this);
    }
    
    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setTitle(R.string.title_travel_application_bill);
        setBackTitleRes(R.string.back);
        
        // Both lists start hidden and become visible only once they hold at least one item.
        reservationListView.setAdapter(reservationAdapter);
        reservationListView.setVisibility(View.GONE);
        budgetListView.setAdapter(budgetAdapter);
        budgetListView.setVisibility(View.GONE);
        
        // The single date dialog serves both departure and return, in date-only mode.
        dateTimeDialog.setDateType(DateTimeDialog.DateTimeType.DATE);
        
        // A reservation passed in by the caller preloads the list and switches the reservation
        // toggle on through setReservations.
        TravelReserve reserve = getIntentBundle().getParcelable("travelReserve");
        if (reserve != null) {
            List<TravelReserve> travelReserves = new ArrayList<>();
            travelReserves.add(reserve);
            setReservations(travelReserves);
        }
    }
    
    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        // One listener object handles both toggles; onToggle tells them apart by view id.
        reservationToggle.setOnToggleChanged(this);
        cashAdvanceToggle.setOnToggleChanged(this);
        reservationListView.setOnMenuItemClickListener(reservationMenuListener);
        // Both lists share the same menu creator, so each row gets the single delete item built in
        // create.
        reservationListView.setMenuCreator(this);
        reservationListView.setOnItemClickListener(this);
        budgetListView.setOnMenuItemClickListener(budgetMenuListener);
        budgetListView.setMenuCreator(this);
        
        dateTimeDialog.setOnDateTimeSetListener(this);
        budgetDialog.setBudgetListener(this);
        addressDialog.setAddressListener(this);
    }
    
    /**
     * The swipe menu has one item, delete, so index is not checked; any click removes the row.
     */
    private SwipeMenuListView.OnMenuItemClickListener reservationMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {
        
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The reservation is removed from the map as well as the adapter, because the map, not
            // the adapter, feeds the saved travel book.
            TravelReserve reserve = (TravelReserve) reservationAdapter.getItem(position);
            reservationAdapter.remove(reserve);
            reservationMap.remove(reserve.getId());
            // Once the last row is deleted the list hides, but the reservation toggle itself stays
            // as it is.
            if (reservationAdapter.getCount() == 0) {
                reservationListView.setVisibility(View.GONE);
            } else {
                reservationListView.setVisibility(View.VISIBLE);
            }
            // Returning false is the value handed back to SwipeMenuListView after the delete has
            // already been done here.
            return false;
        }
    };
    
    private SwipeMenuListView.OnMenuItemClickListener budgetMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The budget is removed from both the adapter and the budgets list. The budgets list
            // is the one that is saved and checked by hasRequiredFields, so leaving it out of step would
            // submit a deleted budget.
            Budget budget = (Budget) budgetAdapter.getItem(position);
            budgetAdapter.remove(budget);
            budgets.remove(budget);
            if (budgetAdapter.getCount() == 0) {
                budgetListView.setVisibility(View.GONE);
            } else {
                budgetListView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent are ignored. Request codes 31, 65523,
        // 65524 and 40 match the codes passed to the number editor and openActivity in onClick.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // A value of "0" is rejected with a toast and the previous day count stays, for
                // example entering 0 keeps "3"; empty text is written through and later fails
                // hasRequiredFields.
                case 31:
                    String result = getEditContent(data);
                    if (!TextUtils.isEmpty(result) && Double.valueOf(result) == 0) {
                        showToast(R.string.toast_travel_days_0_error);
                    } else {
                        businessDaysView.setText(result);
                    }
                    break;
                case 65523:
                    // The city chooser returns both a display name and a code, stored as the
                    // departure pair.
                    startCityName = data.getStringExtra("name");
                    startCityCode = data.getStringExtra("code");
                    departurePlaceButton.setText(startCityName);
                    break;
                case 65524:
                    // Same as above but for the destination pair.
                    evectionCityName = data.getStringExtra("name");
                    evectionCityCode = data.getStringExtra("code");
                    terminiButton.setText(evectionCityName);
                    break;
                case 40:
                    // The chooser returns the full selection as a JSON list, and setReservations
                    // replaces the current set with it instead of merging.
                    List<TravelReserve> reserves = (List<TravelReserve>) JsonUtil.fromJson(data.getStringExtra("travelReserve"),
                            new TypeToken<List<TravelReserve>>() {}.getType());
                    setReservations(reserves);
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onSaveActionSelected(BaseBillCreateActivity.SaveAction action) {
        super.onSaveActionSelected(action);
        // departureDate and returnDate are used without a null check here. This relies on the save
        // action being reached only after hasRequiredFields has passed.
        showProgress(this).show();
        // buildBill fills the fields shared by all bills; the travel-specific fields are added
        // here.
        TravelApplicationBill bill = (TravelApplicationBill) buildBill();
        bill.setStartDate(departureDate.getTime());
        bill.setLeaveDate(returnDate.getTime());
        bill.setStartAddressCity(startCityName);
        bill.setEvectionCity(evectionCityName);
        bill.setStartAddressCode(startCityCode);
        bill.setEvectionCityCode(evectionCityCode);
        // Integer.valueOf rejects decimal text such as "1.5", even though hasRequiredFields parses the
        // same field as a double.
        bill.setEvectionDayNumber(Integer.valueOf(getTrimmedText(businessDaysView)));
        bill.setCostBudgets(budgets);
        bill.setIfAdvance(cashAdvanceToggle.isToggleOn());
        // Each selected reservation id is wrapped as a WriteOffCashAdvanceBill; with the toggle
        // off an empty list is sent, even if reservations are still in the map.
        List<WriteOffCashAdvanceBill> advanceBills = new ArrayList<WriteOffCashAdvanceBill>();
        if (reservationToggle != null && reservationToggle.isToggleOn()) {
            for (TravelReserve reserve : reservationMap.values()) {
                advanceBills.add(new WriteOffCashAdvanceBill(reserve.getId()));
            }
        }
        bill.setTravelBook(advanceBills);
        // No uuid means a new bill, so save is called; otherwise the existing bill is updated
        // under its type and uuid.
        if (TextUtils.isEmpty(getBillUuid())) {
            BusinessApi.getInstance(this).saveTravelApplication(bill, getSaveCallback());
        } else {
            BusinessApi.getInstance(this).updateTravelApplication(getBillType(), getBillUuid(), bill, getSaveCallback());
        }
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stored before the switch so callbacks from the shared date and address dialogs can route
        // their result to this view.
        clickedView = view;
        switch (view.getId()) {
            case R.id.ib_switch:// 交换出发地、目的地
                // Swaps both the codes and the names, so the pairs stay matched after the
                // exchange.
                String startCityCodeTmp = startCityCode;
                startCityCode = evectionCityCode;
                evectionCityCode = startCityCodeTmp;
                // The old departure name is read from the button text, not from startCityName, and
                // becomes the new destination name.
                String startCityTmp = getTrimmedText(departurePlaceButton);
                startCityName = evectionCityName;
                evectionCityName = startCityTmp;
                departurePlaceButton.setText(startCityName);
                terminiButton.setText(evectionCityName);
                break;
            case R.id.btn_departure_place:
                openActivity(ChooseCityActivity.class, 65523);
                break;
            case R.id.btn_termini:
                openActivity(ChooseCityActivity.class, 65524);
                break;
            case R.id.btn_departure_time:
                // The dialog opens on the date already chosen for this button, or on its own
                // default when that date is null.
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();
                break;
            case R.id.btn_return_time:
                dateTimeDialog.setDate(returnDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_business_days:
                // The day editor allows numeric input only, with a maximum length of 2, and
                // returns under request code 31.
                EditLauncher.openEditByResIdWithInputType(this, R.string.lable_business_days, R.string.hint_please_input_business_days,
                        getTrimmedText(businessDaysView), InputType.TYPE_CLASS_NUMBER, 2, 31);
                break;
            case R.id.btn_add_budget:
                budgetDialog.show();
                break;
            case R.id.ll_travel_reservation:
                // The ids of the reservations already selected are passed so the chooser can mark
                // them.
                ArrayList<String> travelReserveIds = new ArrayList<>();
                for (TravelReserve reserve : reservationMap.values()) {
                    travelReserveIds.add(reserve.getId());
                }
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(getIntentBundle().getString("uuid"))) {
                    bundle.putString("existsTravelReserves", JsonUtil.toJson(existingReservations));
                }
                bundle.putStringArrayList("selectedTravelReserve", travelReserveIds);
                openActivity(ChooseTravelReserveActivity.class, bundle, 40);
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean hasRequiredFields() {
        String daysTxt = getTrimmedText(businessDaysView);
        // Empty text counts as 0 days so the last comparison can run; for other text the number
        // editor limits input to digits.
        double days = TextUtils.isEmpty(daysTxt) ? 0 : Double.valueOf(daysTxt);
        // The && chain short-circuits, so the null checks on both dates run before either getTime
        // is called.
        return super.hasRequiredFields()
                && !TextUtils.isEmpty(getTrimmedText(businessDaysView))
                && !TextUtils.isEmpty(getTrimmedText(departurePlaceButton))
                && !TextUtils.isEmpty(getTrimmedText(terminiButton))
                && departureDate != null
                && returnDate != null
                && budgets.size() > 0
                && (!cashAdvanceToggle.isToggleOn() || isCashPayment()) && returnDate.getTime() >= departureDate.getTime()
                && days <= NetworkUtil.daysBetween(departureDate, returnDate);
    }
    
    @Override
    public void doSave() {
        // When the base form is invalid, the base class reports that first. Otherwise the checks
        // below run in the same order as hasRequiredFields, and the first failing one shows its message.
        if (!super.hasRequiredFields()) {
            super.doSave();
        } else {
            String daysTxt = getTrimmedText(businessDaysView);
            double days = TextUtils.isEmpty(daysTxt) ? 0 : Double.valueOf(daysTxt);
            if (TextUtils.isEmpty(getTrimmedText(businessDaysView))) {
                showToast(R.string.toast_please_set_business_days);
            } else if (TextUtils.isEmpty(getTrimmedText(departurePlaceButton))) {
                showToast(R.string.toast_please_choose_departure_city);
            } else if (TextUtils.isEmpty(getTrimmedText(terminiButton))) {
                showToast(R.string.toast_please_choose_return_city);
            } else if (departureDate == null) {
                showToast(R.string.toast_please_choose_departure_time);
            } else if (returnDate == null) {
                showToast(R.string.toast_please_choose_return_time);
            } else if (budgets.size() == 0) {
                showToast(R.string.toast_please_add_travel_budget);
            } else if (cashAdvanceToggle.isToggleOn() && !isCashPayment()) {
                // For an incomplete cash payment the base class names the missing field instead of
                // showing a fixed toast.
                showFirstMissingField();
            } else if (departureDate.getTime() > returnDate.getTime()) { // 不能说出发地时间大于终点日期
                showToast(R.string.toast_departure_time_max_end_time);
            } else if (days > NetworkUtil.daysBetween(departureDate, returnDate)) {
                showToast(R.string.toast_travel_days_error);
            }
        }
    }
    
    @Override
    public void onToggle(View view, boolean on) {
        // Only the two toggles are mapped to panels; any other view id leaves all visibility
        // unchanged.
        View vie = null;
        switch (view.getId()) {
            case R.id.tb_cash_advance:
                vie = cashAdvanceLayout;
                break;
            case R.id.tb_add_travel_reservation:
                vie = reservationLayout;
                break;
            default:
                break;
        }
        if (vie != null) {
            vie.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }
    
    /** 以下是滑动菜单代码 */
    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        // One red delete item is built per menu, with its width read from the dimension resources.
        SwipeMenuItem deleteItem = new SwipeMenuItem(self);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }
    
    @Override
    public void onDateSet(DatePicker view, Date datetime, Date maxDatetime, String tag, String dialogTag) {
        // The date text is formatted once and then written to whichever button opened the dialog.
        String timeTxt = CommonConfig.dateFormat.format(datetime);
        // The target is chosen from clickedView, so a date set after another view was clicked is
        // dropped by the default branch.
        switch (clickedView.getId()) {
            case R.id.btn_departure_time:
                departureDate = datetime;
                departureTimeButton.setText(timeTxt);
                break;
            case R.id.btn_return_time:
                returnDate = datetime;
                returnTimeButton.setText(timeTxt);
                break;
            default:
                break;
        }
    }
    
    /** 预算提交 */
    @Override
    public void onBudgetSubmit(Budget budget) {
        // Appended to both lists so the saved budgets and the displayed rows match.
        budgets.add(budget);
        budgetAdapter.add(budget);
        if (budgetAdapter.getCount() == 0) {
            budgetListView.setVisibility(View.GONE);
        } else {
            budgetListView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onAddressSelected(Dialog dialog, String currentAddress) {
        // The selected city fills the name, code and button for departure or destination,
        // depending on which button was clicked last.
        City selectedCity = addressDialog.getSelectedCity();
        switch (clickedView.getId()) {
            case R.id.btn_departure_place:
                startCityName = selectedCity.getCityName();
                startCityCode = selectedCity.getCode();
                departurePlaceButton.setText(selectedCity.getCityName());
                break;
            case R.id.btn_termini:
                evectionCityName = selectedCity.getCityName();
                evectionCityCode = selectedCity.getCode();
                terminiButton.setText(selectedCity.getCityName());
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onSuccess(SaveTravelApplicationBillDetail detail) {
        super.onSuccess(detail);
        // The approval type is stored as its code and shown by the name ApprovalMethodManager
        // gives for it.
        int approvalType = detail.getApprovalType();
        setApprovalEncode(approvalType);
        setApprovalMethod(ApprovalMethodManager.getInstance(self).getMethodName(approvalType));
        
        String departmentName = detail.getTallyDepartName();
        // The accounting department and project are both selected by id and shown by name.
        choosePostDepartment(detail.getTallyDepartId(), departmentName);
        setAccountingDepartment(departmentName);
        
        String projectName = detail.getTallyProjectName();
        chooseDepartmentProject(detail.getTallyProjectId(), projectName);
        setProject(projectName);
        
        // The payment method is cleared first; when the bill has an advance it is filled later by
        // the asynchronous lookup.
        setPaymentMethod(null);
        setRemark(detail.getRemark());
        
        // Cleared and refilled together so loading never leaves rows from an earlier state. Adding
        // CostBudget items to the Budget list compiles only because CostBudget is a Budget.
        List<CostBudget> costBudgets = detail.getCostBudgets();
        budgetAdapter.clear();
        budgets.clear();
        if (costBudgets != null) {
            budgetAdapter.addAll(costBudgets);
            budgets.addAll(costBudgets);
        }
        if (budgetAdapter.getCount() == 0) {
            budgetListView.setVisibility(View.GONE);
        } else {
            budgetListView.setVisibility(View.VISIBLE);
        }
        
        // The saved dates are epoch milliseconds, the same form onSaveActionSelected writes with
        // getTime.
        departureDate = new Date(detail.getStartDate());
        returnDate = new Date(detail.getLeaveDate());
        departureTimeButton.setText(CommonConfig.dateFormat.format(departureDate));
        returnTimeButton.setText(CommonConfig.dateFormat.format(returnDate));
        startCityName = detail.getStartAddressCity();
        evectionCityName = detail.getEvectionCity();
        startCityCode = detail.getStartAddressCode();
        evectionCityCode = detail.getEvectionCityCode();
        departurePlaceButton.setText(startCityName);
        terminiButton.setText(evectionCityName);
        // The saved integer day count is shown as text, for example 3 becomes "3", so
        // hasRequiredFields can parse it back.
        businessDaysView.setText(String.valueOf(detail.getEvectionDayNumber()));
        
        if (!detail.isIfAdvance()) {
            cashAdvanceToggle.setToggle(false);
            // setToggle on its own does not change panel visibility here. Calling onToggle() explicitly
            // makes the panel follow the toggle state.
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
        } else {
            // Only the payment type name is filled by this call; on failure the method stays blank
            // and a later save would fail the cash payment check.
            loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
                @Override
                public void onSuccess(StaticData.PaymentTypeBean data) {
                    setPaymentMethod(data.getName());
                }
                
                @Override
                public void onFailure(int errorNo, String strMsg) {
                
                }
            });
            
            // The currency is stored as its settle type and shown by the name CurrencyController
            // gives for it.
            int currencySettleType = detail.getCurrencySettleType();
            setCurrencyType(currencySettleType);
            setCurrency(CurrencyController.getInstance(self).getCurrencyName(currencySettleType));
            setBeneficiary(detail.getReceiver());
            setCardNo(detail.getBankNo());
            setBankName(detail.getBankName());
            cashAdvanceToggle.setToggle(true);
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap opens the booking screen for the reservation's type, id and status.
        TravelReserve reserve = (TravelReserve) adapterView.getItemAtPosition(i);
        int businessType = reserve.getTbType();
        String businessCode = reserve.getId();
        int condition = reserve.getStatus();
        DateUtil.openBookingActivity(self, businessType, businessCode, condition);
    }
    
    private void setReservations(List<TravelReserve> travelReserves) {
        // Both containers are cleared first, so each call replaces the whole set; a null list
        // leaves it empty.
        reservationMap.clear();
        reservationAdapter.clear();
        if (travelReserves != null) {
            for (TravelReserve reserve : travelReserves) {
                // Entries with the same id overwrite each other, so ids A, A, B give two rows, in
                // the map's iteration order.
                reservationMap.put(reserve.getId(), reserve);
            }
            reservationAdapter.addAll(reservationMap.values());
        }
        // The toggle follows the result: no reservations turns it off, any turns it on.
        if (reservationAdapter.getCount() == 0) {
            reservationListView.setVisibility(View.GONE);
            reservationToggle.setToggle(false);
        } else {
            reservationListView.setVisibility(View.VISIBLE);
            reservationToggle.setToggle(true);
        }
        // setToggle is followed by onToggle so the reservation panel matches the new toggle state.
        onToggle(reservationToggle, reservationToggle.isToggleOn());
    }
    
}
