/*
 * Creates or edits a travel expense claim on top of BaseClaimBillCreateActivity. The chosen
 * expenses live in selectedExpenses, keyed by id, and populateApprovalUsers rebuilds both that map
 * and the swipe list from every source: intent extras at start-up, the ChooseExpenseActivity
 * result (request 33), the expenses loaded for a chosen travel application (request 34) and the
 * saved bill detail in onSuccess. Expenses fetched for a travel application are tagged with its
 * id, so later loads and removeExpensesByTravelId can tell them apart from those picked by hand.
 * Saving turns the selection into BillBook ids and then creates or updates the claim, depending on
 * whether a bill uuid exists.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashExpenseAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.BillBook;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessTripBill;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 差旅报销单
 * (创建/编辑页面)
 */
public class TravelExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity<SaveTravelExpensesClaimBillDetail> implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Keyed by expense id, so the same expense added twice is kept once; HashMap order is not
     * preserved, so the displayed order may differ from the order it was given.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesList> selectedExpenses = new HashMap<Integer, ExpensesList>();
    /**
     * Reused on every save and cleared first; each BillBook carries only the expense id.
     */
    private List<BillBook> bookList = new ArrayList<BillBook>();

    @ViewInject(R.id.lv_expense)
    private SwipeMenuListView expenseListView;

    private CashExpenseAdapter expenseAdapter;

    /**
     * The expenses the loaded bill already contains; they are sent to the chooser as
     * "existsExpenses" only when editing.
     */
    private List<ExpensesList> existingExpenses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_claim_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        expenseAdapter = new CashExpenseAdapter(this);
        // Looks the list view up again after initData; initListener then attaches the adapter
        // created here.
        expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        super.setTitle(R.string.title_travel_cost_reimbursement);
        expenseListView.setAdapter(expenseAdapter);

        // Starts hidden; populateApprovalUsers shows it only once there is at least one expense.
        expenseListView.setVisibility(View.GONE);

        Bundle bundle = getIntentBundle();
        // A single "expenses" parcelable is handled first. If "expenses_list" is also present, its
        // call replaces this selection, because populateApprovalUsers clears the map each time.
        ExpensesList result = bundle.getParcelable("expenses");
        if (result != null) {
            List<ExpensesList> expensesLists = new ArrayList<>();
            expensesLists.add(result);
            populateApprovalUsers(expensesLists);
        }

        String str = getIntentBundle().getString("expenses_list");

        if (!TextUtils.isEmpty(str)) {
            List<ExpensesList> expensesList = JsonUtil.fromJson(str, new TypeToken<List<ExpensesList>>() {
            }.getType());
            populateApprovalUsers(expensesList);
        }

        String billString = getIntentBundle().getString("billapplication");
        if (!TextUtils.isEmpty(billString)) {
            // A linked travel application passed as JSON only sets the displayed bill; unlike
            // request 34, no expenses are loaded for it.
            RelationTravelApplicationBill challengeBill = JsonUtil.fromJson(billString,
                    new TypeToken<RelationTravelApplicationBill>() {
                    }.getType());
            setTravelApplication(challengeBill);
        }

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);

        expenseListView.setMenuCreator(this);
        expenseListView.setOnMenuItemClickListener(this);
        expenseListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {

            String json;
            RelationTravelApplicationBill applicationBill;
            switch (requestCode) {

                // The returned list replaces the whole selection, so the chooser has to return the
                // complete set; the current picks are sent to it as "expensesTempids".
                case 33:
                    json = data.getStringExtra("expenses");
                    List<ExpensesList> expensesList = JsonUtil.fromJson(json, new TypeToken<List<ExpensesList>>() {
                    }.getType());

                    populateApprovalUsers(expensesList);

                    break;

                case 34:
                    // 用户选中了关联的出差申请后
                    applicationBill = (RelationTravelApplicationBill) data.getSerializableExtra("applicationBill");

                    // A null result clears the linked bill. Otherwise the bill is built from its
                    // category in the same way as setTravelApplication, and then the trip's
                    // expenses are fetched.
                    if (applicationBill == null) {
                        setTravelBill(null);
                    } else {
                        int type = applicationBill.getType();
                        BillCate billCate = BillCateManager.getInstance(this).findCate(type);
                        RelationBaseApplicationBill base = new RelationBaseApplicationBill();
                        base.setUpdatedOn(applicationBill.getUpdateOn());
                        base.setTypeName(billCate.getName());
                        base.setRemark(applicationBill.getRemark());
                        base.setId(applicationBill.getUuid());
                        base.setType(billCate.getCate());
                        base.setCreatedBy(applicationBill.getCreateBy());
                        base.setIcon(billCate.getIcon());
                        setTravelBill(base);

                        showProgress(this).show();
                        // travelId must be set before the request, because expensesCallback tags
                        // every fetched expense with it.
                        travelId = applicationBill.getUuid();
                        BusinessApi.getInstance(this).loadBillsByTrip(travelId, expensesCallback);
                    }

            }
        }
    }

    @Override
    public void onSaveActionSelected(SaveAction action) {
        super.onSaveActionSelected(action);

        /*提交审核时，如果未选择审批人则提示*/
        if (action == SaveAction.SAVE_SUBMIT) {
            // For user type 1, submitting without approvers stops here with a toast, before the
            // progress dialog is shown.
            if (YodooApplication.getInstance().getUserType() == 1) {
                if (getApprovalUserIds() == null || getApprovalUserIds().size() == 0) {
                    showToast(R.string.toast_check_approval_person);
                    return;
                }
            }
        }
        showProgress(this).show();
        bookList.clear();
        for (ExpensesList expenses : selectedExpenses.values()) {
            BillBook book = new BillBook();
            book.setId(expenses.getId());
            bookList.add(book);
        }

        TravelExpenseClaimBill bill = (TravelExpenseClaimBill) buildBill();
        bill.setBillBooks(bookList);

        BusinessApi api = BusinessApi.getInstance(this);
        // An empty bill uuid means a new claim; otherwise the existing claim is updated under its
        // bill type.
        if (TextUtils.isEmpty(getBillUuid())) {
            api.saveTravelClaim(bill, getSaveCallback());
        } else {
            api.updateTravelClaim(getBillType(), getBillUuid(), bill, getSaveCallback());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_expense:
                // A "uuid" in the intent marks edit mode; only then are the bill's existing
                // expenses passed to the chooser.
                String uuid = getIntentBundle().getString("uuid");
                Bundle bundle = new Bundle();

                if (!TextUtils.isEmpty(uuid)) {
                    String exitsExpenses = JsonUtil.toJson(existingExpenses);
                    bundle.putString("existsExpenses", exitsExpenses);
                }

                ArrayList<Integer> selectedExpenseList = new ArrayList<Integer>();
                List<ExpensesList> expensesList = new ArrayList<ExpensesList>();
                for (ExpensesList expensesList1 : selectedExpenses.values()) {
                    selectedExpenseList.add(expensesList1.getId());
                    expensesList.add(expensesList1);
                }

                bundle.putIntegerArrayList("selectedExpenses", selectedExpenseList);

                if (expensesList != null && expensesList.size() > 0) {
                    String json = JsonUtil.toJson(expensesList);
                    bundle.putString("expensesTempids", json);
                }

                // The chooser is told that the expenses are for an application, and its result
                // comes back as request 33.
                bundle.putInt("expenses_source", InvoiceConverter.ApplyMode.APPLY.getValue());
                openActivity(ChooseExpenseActivity.class, bundle, 33);
                break;
            case R.id.ll_add_associated_travel:
                Bundle argument = new Bundle();
                // Passes the current application bill, which may be null, and the selected bill
                // id, so the chooser can mark them; its result comes back as request 34.
                argument.putSerializable("existsApplicationBill", travelApplicationBill);
                argument.putString("selectedApplicationBill", getSelectedBillId());
                openActivity(ChooseTravelApplicationBillActivity.class, argument, 34);
                break;
        }
    }

    @Override
    public boolean hasRequiredFields() {
        // Adds a rule to the base class: at least one selected expense is required.
        return super.hasRequiredFields() && selectedExpenses.size() > 0;
    }

    @Override
    public void doSave() {
        // When base fields are missing, the base handler runs. When they are present but no
        // expense is selected, the user is asked to add expenses.
        if (!super.hasRequiredFields()) {
            super.doSave();
        } else if (selectedExpenses.size() == 0) {
            showToast(R.string.toast_please_add_expenses);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // A swipe-menu action removes that expense from both the adapter and the map, then hides
        // the list once it becomes empty.
        ExpensesList expenses = expenseAdapter.getItem(position);
        expenseAdapter.remove(expenses);
        selectedExpenses.remove(expenses.getId());

        if (expenseAdapter.getCount() > 0) {
            expenseListView.setVisibility(View.VISIBLE);
        } else {
            expenseListView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onSuccess(SaveTravelExpensesClaimBillDetail detail) {
        super.onSuccess(detail);
        //审批方式
        int approvalType = detail.getApprovalType();
        setApprovalEncode(approvalType);
        String approvalMethod = ApprovalMethodManager.getInstance(self).getMethodName(approvalType);
        setApprovalMethod(approvalMethod);
        //过帐门店
        String departName = detail.getTallyDepartName();
        choosePostDepartment(detail.getTallyDepartId(), departName);
        setAccountingDept(departName);
        //费用方向
        String departProjectName = detail.getTallyProjectName();
        chooseDepartmentProject(detail.getTallyProjectId(), departProjectName);
        setProject(departProjectName);
        //付款方式
        setPaymentMethod(null);
        //获取支付方式的名称
        loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess(StaticData.PaymentTypeBean bean) {
                setPaymentMethod(bean.getName());
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        //币别
        int currencySettleType = detail.getCurrencySettleType();
        setCurrencyType(currencySettleType);
        String refCurrencyName = CurrencyController.getInstance(self).getCurrencyName(currencySettleType);
        setSettlementCurrency(refCurrencyName);
        //备注
        String remark = detail.getRemark();
        setRemark(remark);
        //实际收款人
        setFinalBeneficiary(detail.getReceiver());
        //银行卡号
        setCardNo(detail.getBankNo());
        //开户银行
        setBankAccount(detail.getBankName());
        togglePayeeInfo(true);

        // The saved expenses become the current selection and are also kept as existingExpenses
        // for the chooser.
        List<ExpensesList> expensesList = detail.getCopyBooks();
        populateApprovalUsers(expensesList);

        setExistingExpenses(expensesList);

        BusinessTripBill businessTripBill = detail.getBusinessTripBill();
        // The linked trip is labelled with the travel application category and mirrored into
        // travelApplicationBill, so the chooser can show it as the existing one. setTravelBill is
        // called even when the trip is null, which clears it.
        if (businessTripBill != null) {
            // 出差申请ID
            int billType = BillCateManager.BillCateType.TRAVEL_APPLICATION.getCateId();
            BillCate billCate = BillCateManager.getInstance(this).findCate(billType);
            businessTripBill.setTypeName(billCate.getName());
            businessTripBill.setIcon(billCate.getIcon());
            businessTripBill.setType(billCate.getCate());
            businessTripBill.setCreatedBy(businessTripBill.getCreatedBy());

            travelApplicationBill = new RelationTravelApplicationBill();
            travelApplicationBill.setUuid(businessTripBill.getId());
            travelApplicationBill.setRemark(businessTripBill.getRemark());
            travelApplicationBill.setType(billType);
            travelApplicationBill.setUpdateOn(businessTripBill.getUpdatedOn());
        }
        setTravelBill(businessTripBill);

        setCashAdvanceBills((Collection) detail.getCashAdvanceBills());
        //审批人
        String userIds = detail.getApplyUserIds();
        loadApprovalUsers(userIds, true);
    }

    /**
     * Replaces the expense selection: it clears the adapter and the map, then re-keys the given
     * list by id. For example, ids [5, 7, 5] give two entries. A null list leaves the selection
     * empty, and the list view is shown only when the adapter has items.
     */
    public void populateApprovalUsers(List<ExpensesList> expenses) {
        expenseAdapter.clear();

        selectedExpenses.clear();
        if (expenses != null) {
            for (ExpensesList result : expenses) {
                selectedExpenses.put(result.getId(), result);
            }
            expenseAdapter.addAll(selectedExpenses.values());
        }

        if (expenseAdapter.getCount() == 0) {
            expenseListView.setVisibility(View.GONE);
        } else {
            expenseListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the entries into this activity's own list, so a null argument simply empties it.
     */
    public void setExistingExpenses(List<ExpensesList> existingExpenses) {
        this.existingExpenses.clear();
        if (existingExpenses != null) {
            this.existingExpenses.addAll(existingExpenses);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the cost entry for the tapped expense, using its id and temp type.
        ExpensesList expenses = (ExpensesList) parent.getItemAtPosition(position);
        openCostEntry(expenses.getId(), expenses.getTempType());
    }

    /**
     * 选中的出差申请单
     */
    private RelationTravelApplicationBill travelApplicationBill;
    private String travelId;

    /**
     * Only sets the displayed bill; it neither stores travelApplicationBill or travelId nor loads
     * expenses.
     */
    private void setTravelApplication(RelationTravelApplicationBill applicationBill) {
        if (applicationBill == null) {
            setTravelBill(null);
        } else {
            int type = applicationBill.getType();
            BillCate billCate = BillCateManager.getInstance(this).findCate(type);
            RelationBaseApplicationBill base = new RelationBaseApplicationBill();
            base.setUpdatedOn(applicationBill.getUpdateOn());
            base.setTypeName(billCate.getName());
            base.setRemark(applicationBill.getRemark());
            base.setId(applicationBill.getUuid());
            base.setType(billCate.getCate());
            base.setCreatedBy(applicationBill.getCreateBy());
            base.setIcon(billCate.getIcon());
            setTravelBill(base);
        }
    }

    /**
     * Keeps the expenses picked by hand (those with no trip tag) and drops the ones tagged by an
     * earlier trip, then appends the fetched ones tagged with travelId. For example, a selection
     * of {A untagged, B tagged with an old trip} plus fetched [C] becomes [A, C].
     */
    HttpRequest.ResponseCallback<List<ExpensesList>> expensesCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> data) {
            dismissProgress();
            List<ExpensesList> newList = new ArrayList<>();
            newList.clear();
            //先添加手动选过的费用报销单
            if (TravelExpensesClaimBillCreateActivity.this.selectedExpenses != null && TravelExpensesClaimBillCreateActivity.this.selectedExpenses.size() > 0) {
                for (ExpensesList list : TravelExpensesClaimBillCreateActivity.this.selectedExpenses.values()) {
                    if (TextUtils.isEmpty(list.getTempTravelid())) {
                        newList.add(list);
                    }
                }
            }
            if (data != null && data.size() > 0) {
                for (ExpensesList list : data) {
                    list.setTempTravelid(travelId);
                    newList.add(list);
                }
            }
            TravelExpensesClaimBillCreateActivity.this.populateApprovalUsers(newList);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
        }
    };

    //移除与此出差单关联的费用报销单
    public void removeExpensesByTravelId(String travelId) {
        if (TravelExpensesClaimBillCreateActivity.this.selectedExpenses != null && TravelExpensesClaimBillCreateActivity.this.selectedExpenses.size() > 0) {
            List<ExpensesList> newList = new ArrayList<>();
            for (ExpensesList list : TravelExpensesClaimBillCreateActivity.this.selectedExpenses.values()) {
                String travelId_temp = list.getTempTravelid();
                if (TextUtils.isEmpty(travelId_temp) || !travelId_temp.equals(travelId)) {
                    newList.add(list);
                }
            }
            TravelExpensesClaimBillCreateActivity.this.populateApprovalUsers(newList);
        }
    }
}
