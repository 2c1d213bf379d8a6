/*
 * Runs the screen for creating or editing a travel application bill. The screen holds a remark,
 * approval and accounting fields kept by the base class, companions, budgets, travel bookings and
 * optional cash-advance details. When the intent bundle carries a "uuid", initListener loads the
 * saved bill and onSuccess fills the fields from it. Budgets and bookings are each held twice:
 * once in a backing list that is sent on save, and once in a list adapter that is displayed, and
 * every add or delete updates both. Bookings come back from TravelAddActivity under request code
 * 82 and companions from the contact picker under code 83. onClick validates input before
 * onSaveActionSelected builds and sends the bill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelAddAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechOneLineEditText;
import net.quanotec.app.yodoosaas.view.TravelBudgetDialog;

/**
 * Acts as its own click, item-click, toggle, swipe-menu-creator and budget-dialog listener, so the
 * callbacks below are wired by passing this in initEvents.
 */
public class TravelApplicationBillCreateActivity extends
        BaseApplicationBillCreateActivity<SaveTravelApplicationBillDetail> implements
        View.OnClickListener, AdapterView.OnItemClickListener, ToggleButton.OnToggleChanged,
        SwipeMenuCreator, TravelBudgetDialog.BudgetListener {

    @ViewInject(R.id.ll_cash_advance)
    private View cashAdvanceLayout;

    @ViewInject(R.id.btn_save)
    private Button saveButton;

    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    @ViewInject(R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;

    @ViewInject(R.id.lv_travel_reservation)
    private SwipeMenuListView travelListView;
    //预算列表
    @ViewInject(R.id.lv_travel_budget)
    private SwipeMenuListView budgetListView;

    /**
     * 同行者
     */
    @ViewInject(R.id.tv_peers_who)
    private TextView peersWhoText;

    @ViewInject(R.id.tv_peers_who_count)
    private TextView peersCountText;

    /**
     * Companions as "chat"-prefixed user ids. onSuccess adds the prefix and onSaveActionSelected
     * strips it again. Null or empty means no companions.
     */
    private String[] passengerChatIds;

    @ViewInject(R.id.tv_yuzhi_lable)
    private TextView thresholdLabel;

    @ViewInject(R.id.et_speech_remark)
    private SpeechOneLineEditText remarkEdit;

    private TravelAddAdapter travelAdapter;

    private TravelBudgetAdapter budgetAdapter;

    private TravelBudgetDialog addBudgetDialog;

    private View currentView;

    /**
     * Backing list sent with the bill. It must stay in step with budgetAdapter, which is what the
     * user sees.
     */
    private List<Budget> budgets = new ArrayList<Budget>();

    /**
     * Taken from the intent's "uuid". When empty, the bill is new and is saved with a null id.
     */
    private String billId;

    /**
     * startCity, startCityCode and startTime hold the destination and end time of the most
     * recently appended booking. They seed the next booking when the user chooses to add another.
     */
    private String startCity;

    private String startCityCode;

    private long startTime;

    /**
     * Backing list of bookings sent with the bill. The adapter is rebuilt from it after every
     * change.
     */
    private List<NewTravelBookDTO> travelBooks = new ArrayList<NewTravelBookDTO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill_new);
    }

    @Override
    public void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        travelAdapter = new TravelAddAdapter(this);
        budgetAdapter = new TravelBudgetAdapter(this);
        // initListener attaches these adapters, so they have to exist before it runs.
        addBudgetDialog = new TravelBudgetDialog(this);
    }


    @Override
    public void initListener(final Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setTitle(R.string.title_travel_application_bill);
        setBackTitleRes(R.string.back);
        thresholdLabel.setTextColor(0xff333333);
        remarkEdit.setFilters(200);
        remarkEdit.setIzBaseActivity(this);
        travelListView.setAdapter(travelAdapter);
        // Both lists start hidden and are shown only once their adapter holds at least one item.
        travelListView.setVisibility(View.GONE);
        budgetListView.setAdapter(budgetAdapter);
        budgetListView.setVisibility(View.GONE);
        billId = getIntentBundle().getString("uuid");
        // With a saved id, a progress dialog is shown and the bill is loaded with this activity as
        // the callback, so onSuccess fills the form. A new bill only sets up an empty
        // approval-user display.
        if (!TextUtils.isEmpty(billId)) {
            showProgress(this).show();
            BusinessApi.getInstance(this).loadSavedTravelBill(billId, this);
        } else {
            showApprovalUsers(null, false);
        }
    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {
        cashAdvanceToggle.setOnToggleChanged(this);
        travelListView.setOnMenuItemClickListener(travelMenuDeleteListener);
        // Both lists share this creator, so each row of either list gets the same single delete
        // item from create.
        travelListView.setMenuCreator(this);
        // Only booking rows open for editing on tap; budget rows can only be swiped and deleted.
        travelListView.setOnItemClickListener(this);
        budgetListView.setOnMenuItemClickListener(budgetMenuDeleteListener);
        budgetListView.setMenuCreator(this);
        addBudgetDialog.setBudgetListener(this);
    }

    @Override
    public void onSuccess(final SaveTravelApplicationBillDetail data) {
        // The base class handles the loaded bill first, then the travel-specific fields are filled
        // here.
        super.onSuccess(data);
        remarkEdit.setText(data.getRemark());
        String passengerUserIdString = data.getPassengerUserIds();
        if (!TextUtils.isEmpty(passengerUserIdString)) {
            // For example, "12,34" becomes ["chat12", "chat34"]. If the string is empty, any
            // existing companions are left untouched.
            String passengerUserIds[] = passengerUserIdString.split(",");
            int len = passengerUserIds.length;
            passengerChatIds = new String[len];
            for (int i = 0; i < len; i++) {
                passengerChatIds[i] = "chat" + passengerUserIds[i];
            }
            updatePeersLabels();
        }
        // 报账事由
        int approvalType = data.getApprovalType();
        setApprovalEncode(approvalType);
        setApprovalMethod(ApprovalMethodManager.getInstance(self).getMethodName(
                approvalType));
        // 报账部门
        String tallyDepartName = data.getTallyDepartName();
        choosePostDepartment(data.getTallyDepartId(), tallyDepartName);
        setAccountingDepartment(tallyDepartName);
        // 部门项目
        String tallyProjectName = data.getTallyProjectName();
        chooseDepartmentProject(data.getTallyProjectId(), tallyProjectName);
        setProject(tallyProjectName);
        // 支付方式
        setPaymentMethod(null);
        // 表单预算
        List<CostBudget> costBudgets = data.getCostBudgets();
        // Both lists are cleared and refilled from the same source so they stay in step. A null
        // list leaves both empty and hides the budget list.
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
        // 差旅预定
        List<NewTravelBookDTO> tarvelLists = data.getTravelBooks();
        if (tarvelLists != null && tarvelLists.size() > 0) {
            // Loaded bookings are appended to travelBooks without clearing it first. The adapter
            // is then rebuilt from the whole list.
            travelBooks.addAll(tarvelLists);
            travelAdapter.clear();
            travelAdapter.addAll(travelBooks);
            updateTravelListVisibility();
        }
        // 申请人
        showApprovalUsers(data.getApplyUserIds(), true);
        // 预支
        if (!data.isIfAdvance()) {
            // The toggle is set programmatically and onToggle is called by hand, so the
            // cash-advance section's visibility matches the loaded state.
            cashAdvanceToggle.setToggle(false);
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
        } else {
            // The payment method name appears only when the lookup succeeds; on failure it stays
            // blank.
            loadPaymentTypeByEncode(data.getPayType(),
                    new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
                        @Override
                        public void onSuccess(final StaticData.PaymentTypeBean data) {
                            setPaymentMethod(data.getName());
                        }

                        @Override
                        public void onFailure(final int errorNo, final String strMsg) {
                        }
                    });
            // The same settle-type code sets both the stored currency type and the displayed
            // currency name.
            int currencySettleType = data.getCurrencySettleType();
            setCurrencyType(currencySettleType);
            setCurrency(CurrencyController.getInstance(self).getCurrencyName(
                    currencySettleType));
            setBeneficiary(data.getReceiver());
            setCardNo(data.getBankNo());
            setBankName(data.getBankName());
            cashAdvanceToggle.setToggle(true);
            onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
        }
    }

    @Override
    public void onFailure(final int errorNo, final String strMsg) {
        super.onFailure(errorNo, strMsg);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                // 添加差旅记录
                case 82:
                    String jsonString = data.getStringExtra("travel_add_book");
                    boolean isAgain = data.getBooleanExtra("isAgain", false);

                    if (!TextUtils.isEmpty(jsonString)) {
                        NewTravelBookDTO travel = JsonUtil.fromJson(jsonString,
                                NewTravelBookDTO.class);
                        String tempUid = travel.getTempUid();

                        // An empty tempUid means a new booking, which is appended and becomes the
                        // starting point for the next one. Otherwise the booking whose tempUid
                        // matches is replaced at the same index, and if none matches, travelBooks
                        // is left unchanged.
                        if (travel != null && !(!TextUtils.isEmpty(tempUid))) {
                            travelBooks.add(travel);
                            startCity = travel.getToCity();
                            startCityCode = travel.getToCityCode();
                            startTime = travel.getEndTime();
                        } else {
                            for (int i = 0; i < travelBooks.size(); i++) {
                                String matchTempUid = travelBooks.get(i).getTempUid();
                                if (tempUid.equals(matchTempUid)) {
                                    travelBooks.remove(i);
                                    travelBooks.add(i, travel);
                                    break;
                                }
                            }
                        }

                        travelAdapter.clear();
                        travelAdapter.addAll(travelBooks);
                        updateTravelListVisibility();
                        // "isAgain" reopens TravelAddActivity under code 82, seeded with the last
                        // appended booking's destination and end time. Editing a booking does not
                        // change those start fields.
                        if (isAgain) {
                            // 以上一段行程的目的地作为下一段的出发地
                            Bundle bundle = new Bundle();
                            bundle.putString("startcity", startCity);
                            bundle.putString("startcityCode", startCityCode);
                            bundle.putLong("startTime", startTime);
                            openActivity(TravelAddActivity.class, bundle, 82);
                        }
                    }
                    break;
                // 选择同行者
                case 83:
                    // The picker result replaces the whole companion array rather than adding to
                    // it.
                    passengerChatIds = ContactPicker.getNewMembers(data);
                    updatePeersLabels();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the remark of the first companion's user record. A count label is added only when
     * there is more than one; for example, three ids pass 3 into the lable_peer_whos_ format.
     */
    private void updatePeersLabels() {
        if (passengerChatIds != null && passengerChatIds.length > 0) {
            UserManager userManager = UserManager.getInstance(this);
            peersWhoText.setText(userManager.getUser(passengerChatIds[0]).getRemark());
            if (passengerChatIds.length == 1) {
                peersCountText.setText(null);
            } else {
                peersCountText.setText(getString(R.string.lable_peer_whos_,
                        passengerChatIds.length));
            }
        } else {
            peersWhoText.setText(null);
            peersCountText.setText(null);
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        currentView = v;
        switch (v.getId()) {
            case R.id.btn_save:
                if (validateInput()) {
                    onSaveActionSelected(SaveAction.SAVE);
                }
                break;
            case R.id.btn_submit:
                if (validateInput()) {
                    // For user type 1, submitting also needs at least one approval user. A plain
                    // save skips this check.
                    if (YodooApplication.getInstance().getUserType() == 1 &&
                            (getApprovalUserNames() == null ||
                                    getApprovalUserNames().size() == 0)) {
                        showToast(R.string.toast_check_approval_person);
                    } else {
                        onSaveActionSelected(SaveAction.SAVE_SUBMIT);
                    }
                }
                break;
            case R.id.btn_add_budget:
                addBudgetDialog.show();
                break;
            case R.id.lay_peers_who:
                // Current companions are passed in as the picker's preselection, and the result
                // returns under code 83.
                ContactPicker.startChooseColleagues(self, R.string.lable_choose_peer_whos,
                        false, null, passengerChatIds, 83);
                break;
            case R.id.tv_add_travel:
                // Opened without a bundle, so no starting city or time is seeded, unlike the
                // "isAgain" path.
                openActivity(TravelAddActivity.class, 82);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveActionSelected(final SaveAction action) {
        super.onSaveActionSelected(action);
        showProgress(this).show();
        setSaveType(action);
        // The base class assembles the shared fields into the bill, and the cast expects that
        // object to be a TravelApplicationBill.
        TravelApplicationBill bill = (TravelApplicationBill) buildBill();
        bill.setRemark(remarkEdit.getContent());
        bill.setCostBudgets(budgets);
        bill.setIfAdvance(cashAdvanceToggle.isToggleOn());
        bill.setTravelBooks(travelBooks);
        // Ids are joined with commas after removing every "chat" substring, so ["chat12",
        // "chat34"] gives "12,34". With no companions, the passenger ids are not set at all.
        if (passengerChatIds != null && passengerChatIds.length > 0) {
            int len = passengerChatIds.length;
            StringBuilder pidSb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    pidSb.append(",");
                }
                pidSb.append(passengerChatIds[i].replaceAll("chat", ""));
            }
            bill.setPassengerUserIds(pidSb.toString());
        }
        bill.setId(TextUtils.isEmpty(billId) ? null : billId);
        // Both buttons are disabled while the request runs, and onSaveFailed turns them back on.
        saveButton.setEnabled(false);
        submitButton.setEnabled(false);
        BusinessApi.getInstance(this).saveTravelApplication(bill, getSaveCallback());
    }

    @Override
    protected void onSaveFailed() {
        super.onSaveFailed();
        saveButton.setEnabled(true);
        submitButton.setEnabled(true);
    }

    /**
     * Checks run in a fixed order, and only the first failing check reports to the user: remark,
     * approval fields, at least one budget, cash-advance details when the toggle is on, then at
     * least one booking.
     */
    private boolean validateInput() {
        boolean pass = false;
        if (TextUtils.isEmpty(remarkEdit.getContent())) {
            showToast(R.string.labale_rq_remark_null);
        } else if (!isApprovalComplete()) {
            showMissingApprovalField();
        } else if (budgets.size() == 0) {
            showToast(R.string.labale_rq_budgetes_null);
        } else if (cashAdvanceToggle.isToggleOn() && !isCashPayment()) { // 预支单验证
            showFirstMissingField();
        } else if (travelBooks.size() == 0) {
            showToast(R.string.lable_travel_isnull);
        } else {
            pass = true;
        }
        return pass;
    }

    @Override
    public void onToggle(final View v, final boolean on) {
        // Only the cash-advance toggle maps to a section; other toggles change nothing.
        View showView = null;
        switch (v.getId()) {
            case R.id.tb_cash_advance:
                showView = cashAdvanceLayout;
                break;
            default:
                break;
        }
        if (showView != null) {
            showView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

// 差旅--start
// ***************************************************************************************

    private SwipeMenuListView.OnMenuItemClickListener travelMenuDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The item taken from the adapter is removed from travelBooks by object, then from the
            // adapter, keeping both lists equal.
            NewTravelBookDTO travel = (NewTravelBookDTO) travelAdapter.getItem(position);
            travelBooks.remove(travel);
            travelAdapter.remove(travel);
            updateTravelListVisibility();
            return false;
        }

    };

    @Override
    public void create(SwipeMenu menu) {
        // Builds one delete item, used by both the booking list and the budget list.
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(self);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(resources.getDimensionPixelSize(R
                .dimen.delete_item_width));
        deleteItem.setTitleColor(0xffffffff);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewTravelBookDTO book = (NewTravelBookDTO) parent.getItemAtPosition(position);
        // Tags the edited entry with a unique temporary id so the result under request
        // code 82 can find and replace it in place rather than append it; the tag is set on the
        // list element while the JSON sent out is built from the adapter item at the same
        // position.
        travelBooks.get(position).setTempUid("tempUid_" + UUID.randomUUID().toString());
        // Reuses the activity's own intent bundle and adds the booking JSON under
        // "travel_add_book", the same key onActivityResult reads back.
        Bundle bundle = getIntentBundle();
        bundle.putString("travel_add_book", JsonUtil.toJson(book));
        openActivity(TravelAddActivity.class, bundle, 82);
    }

    /**
     * Called after every change to the booking adapter, so an empty list is hidden and a non-empty
     * one shown.
     */
    private void updateTravelListVisibility() {
        if (travelAdapter.getCount() == 0) {
            travelListView.setVisibility(View.GONE);
        } else {
            travelListView.setVisibility(View.VISIBLE);
        }
    }

// 差旅--end
// ***************************************************************************************

// 预算--start
// ***************************************************************************************
    private SwipeMenuListView.OnMenuItemClickListener budgetMenuDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Removes the swiped budget from both the adapter and the backing list, then hides the
            // list if it is now empty.
            Budget budget = (Budget) budgetAdapter.getItem(position);
            budgetAdapter.remove(budget);
            budgets.remove(budget);
            if(budgetAdapter.getCount()==0){
                budgetListView.setVisibility(View.GONE);
            }else{
                budgetListView.setVisibility(View.VISIBLE);
            }
            return false;
        }

    };

    @Override
    public void onBudgetSubmit(Budget budget) {
        // The new budget goes into both lists. After adding, the count is at least one, so the
        // list is always shown.
        budgets.add(budget);
        budgetAdapter.add(budget);
        if(budgetAdapter.getCount()==0){
            budgetListView.setVisibility(View.GONE);
        }else{
            budgetListView.setVisibility(View.VISIBLE);
        }
    }

// 预算--end
// ***************************************************************************************
}
