/*
 * Builds the create and edit screen for a daily expense claim on top of the shared claim-bill
 * form. Expenses come from intent extras, from the expense picker (request 33) or from a loaded
 * draft in onSuccess. Every one of these paths goes through populateApprovalUsers, which rebuilds
 * both the id-keyed selectedExpenses map and the swipe list adapter. A linked application comes
 * from the intent, the picker (request 34) or the draft, and is mapped to a base application bill
 * before setTravelBill. On save, the selected expense ids become BillBook entries on the built
 * bill, which is created when no bill uuid exists and updated otherwise.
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
import net.quanotec.app.yodoosaas.entity.DailyExpenseBill;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 日常费用报销单
 *
 */
public class DailyExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity<SaveDailyExpensesClaimBillDetail>
        implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * 日常费用
     */
    @ViewInject(R.id.lv_expense) private SwipeMenuListView expenseListView;
    /**
     * Holds the same expenses as selectedExpenses.values(); populateApprovalUsers clears and
     * refills both together, and onMenuItemClick removes an item from both.
     */
    private CashExpenseAdapter expenseAdapter;
    /**
     * Set only in onSuccess from a loaded draft, and passed to the application picker as
     * existsApplicationBill; it stays null for a new claim.
     */
    private RelationDailyExpensesApplicationBill dailyApplication;
    /**
     * 选中的费用
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesList> selectedExpenses = new HashMap<Integer, ExpensesList>();
    /**
     * Rebuilt from selectedExpenses on every save, with only each BillBook's id filled.
     */
    private List<BillBook> billBooks = new ArrayList<BillBook>();
    /**
     * 后台返回的费用
     */
    private List<ExpensesList> copyExpenses = new ArrayList<ExpensesList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_claim_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initListener and populateApprovalUsers both use this adapter, so it must exist before
        // they run.
        expenseAdapter = new CashExpenseAdapter(this);
        expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        super.setTitle(R.string.title_common_cost_reimbursement);
        expenseListView.setAdapter(expenseAdapter);
        // Stays hidden until populateApprovalUsers finds at least one expense.
        expenseListView.setVisibility(View.GONE);
        // 获取传入的费用
        ExpensesList mExpensesList = getIntentBundle().getParcelable("expenses");
        // A single parcelable expense and a JSON list may both be given; because
        // populateApprovalUsers clears first, the JSON list, handled second, replaces the single
        // expense.
        if (mExpensesList != null) {
            List<ExpensesList> mExpensesLists = new ArrayList<ExpensesList>();
            mExpensesLists.add(mExpensesList);
            populateApprovalUsers(mExpensesLists);
        }
        String expensesList = getIntentBundle().getString("expenses_list");
        if (!TextUtils.isEmpty(expensesList)) {
            populateApprovalUsers(JsonUtil.fromJson(expensesList, new TypeToken<List<ExpensesList>>() {
            }.getType()));
        }
        String strjson = getIntentBundle().getString("billapplication");
        if (!TextUtils.isEmpty(strjson)) {
            // The JSON is read as a travel application bill and converted by setApplicationBill
            // into the base form that setTravelBill takes.
            RelationTravelApplicationBill applicationBill = JsonUtil.fromJson(strjson, new TypeToken<RelationTravelApplicationBill>() {
            }.getType());
            setApplicationBill(applicationBill);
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
        // A cancelled picker or a result without data leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case 33: // 添加费用
                // The picker returns the whole chosen list as JSON, so it replaces the current
                // selection rather than adding to it.
                List<ExpensesList> expensesLists = JsonUtil.fromJson(data.getStringExtra("expenses"), new TypeToken<List<ExpensesList>>() {
                }.getType());
                populateApprovalUsers(expensesLists);
                break;
            case 34:// 关联日常费用申请单
                RelationDailyExpensesApplicationBill cashBill = (RelationDailyExpensesApplicationBill) data.getSerializableExtra("dailyApplication");
                // A null result clears the linked application.
                if (cashBill == null) {
                    setTravelBill((RelationBaseApplicationBill) null);
                    return;
                }
                int type = cashBill.getType();
                // The bill's type is looked up in BillCateManager to get the category name, icon
                // and category id shown for the link.
                BillCate subCate = BillCateManager.getInstance(this).findCate(type);
                RelationBaseApplicationBill baseApplicationBill = new RelationBaseApplicationBill();
                baseApplicationBill.setUpdatedOn(cashBill.getUpdateOn());
                baseApplicationBill.setTypeName(subCate.getName());
                baseApplicationBill.setRemark(cashBill.getRemark());
                baseApplicationBill.setId(cashBill.getUuid());
                baseApplicationBill.setType(subCate.getCate());
                baseApplicationBill.setCreatedBy(cashBill.getCreateBy());
                baseApplicationBill.setIcon(subCate.getIcon());
                setTravelBill(baseApplicationBill);
                break;
        }
    }

    @Override
    public void onSaveActionSelected(SaveAction action) {
        super.onSaveActionSelected(action);
        // Only a submit, by a user whose type is 1, with no approvers chosen, is stopped with a
        // toast; a plain save or any other case goes ahead.
        if (action == SaveAction.SAVE_SUBMIT
                && YodooApplication.getInstance().getUserType() == 1
                && (getApprovalUserIds() == null || getApprovalUserIds().size() == 0)
                ) {
            showToast(R.string.toast_check_approval_person);
        } else {
            showProgress(this).show();
            // Cleared first so ids from an earlier save attempt are not sent twice.
            billBooks.clear();
            for (ExpensesList expensesList : selectedExpenses.values()) {
                BillBook billBook = new BillBook();
                billBook.setId(expensesList.getId());
                billBooks.add(billBook);
            }
            DailyExpenseClaimBill bill = (DailyExpenseClaimBill) buildBill();
            bill.setBillBooks(billBooks);
            BusinessApi api = BusinessApi.getInstance(this);
            // No bill uuid means a new claim, so it is created; otherwise the existing bill is
            // updated by its type and uuid.
            if (TextUtils.isEmpty(getBillUuid())) {
                api.saveDailyClaim(bill, getSaveCallback());
            } else {
                api.updateDailyClaim(getBillType(), getBillUuid(), bill, getSaveCallback());
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_add_expense:
                // A uuid in the intent marks an existing bill being edited, and only then are its
                // server-side expenses (copyExpenses) passed as existsExpenses.
                String uuid = getIntentBundle().getString("uuid");
                Bundle expensesBundle = new Bundle();
                if (!TextUtils.isEmpty(uuid)) {
                    expensesBundle.putString("existsExpenses", JsonUtil.toJson(copyExpenses));
                }
                // The ids of the current selections are sent so the picker knows them; its result
                // returns to onActivityResult as request 33.
                ArrayList<Integer> mList = new ArrayList<>();
                for (ExpensesList mExpensesList : selectedExpenses.values()) {
                    mList.add(mExpensesList.getId());
                }
                expensesBundle.putIntegerArrayList("selectedExpenses", mList);
                expensesBundle.putInt("expenses_source", InvoiceConverter.ApplyMode.APPLY.getValue()); //从申请单选择费用
                openActivity(ChooseExpenseActivity.class, expensesBundle, 33);
                break;
            case R.id.ll_add_associated_travel: // 选择日常费用申请单
                Bundle bundle = new Bundle();
                // dailyApplication is null unless a draft was loaded; the result returns as
                // request 34.
                bundle.putSerializable("existsApplicationBill", dailyApplication);
                bundle.putString("selectedApplicationBill", getSelectedBillId());
                openActivity(ChooseDailyApplicationBillActivity.class, bundle, 34);
                break;
        }
    }

    @Override
    public boolean hasRequiredFields() {
        // Adds a rule to the base checks: at least one expense must be selected.
        return super.hasRequiredFields() && selectedExpenses.size() > 0;
    }

    @Override
    public void doSave() {
        // Uses the base hasRequiredFields on purpose, skipping this class's expense check. When the
        // base check fails, the base save runs. When it passes, the only reason this override can
        // block is an empty expense list, so that is what the toast reports.
        if (!super.hasRequiredFields()) {
            super.doSave();
        } else {
            if (selectedExpenses.size() == 0) {
                showToast(R.string.toast_please_add_expenses);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The swiped expense leaves both the adapter and the id map, so the next save no longer
        // sends it.
        ExpensesList expensesList = expenseAdapter.getItem(position);
        expenseAdapter.remove(expensesList);
        selectedExpenses.remove(expensesList.getId());
        if (expenseAdapter.getCount() > 0) {
            expenseListView.setVisibility(View.VISIBLE);
        } else {
            expenseListView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onSuccess(SaveDailyExpensesClaimBillDetail detail) {
        // Fills the form from a loaded draft after the base class has handled the same detail.
        super.onSuccess(detail);
        int apptype = detail.getApprovalType();
        setApprovalEncode(apptype);
        setApprovalMethod(ApprovalMethodManager.getInstance(self).getMethodName(apptype));
        String tallyDepartName = detail.getTallyDepartName();
        // 记账部门
        choosePostDepartment(detail.getTallyDepartId(), tallyDepartName);
        setAccountingDept(tallyDepartName);
        // 记账项目
        String tallyProjectName = detail.getTallyProjectName();
        chooseDepartmentProject(detail.getTallyProjectId(), tallyProjectName);
        setProject(tallyProjectName);
        // Cleared before the asynchronous lookup, so nothing stale shows; on failure the field
        // stays empty.
        setPaymentMethod(null);
        loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess(StaticData.PaymentTypeBean data) {
                setPaymentMethod(data.getName());
            }

            @Override
            public void onFailure(int code, String data) {
            }
        });

        int currencyType = detail.getCurrencySettleType();
        setCurrencyType(currencyType);
        setSettlementCurrency(CurrencyController.getInstance(self).getCurrencyName(currencyType));
        setRemark(detail.getRemark());
        // 收款信息
        setFinalBeneficiary(detail.getReceiver());
        setCardNo(detail.getBankNo());
        setBankAccount(detail.getBankName());
        togglePayeeInfo(true);

        // The draft's expenses become the current selection and are also kept in copyExpenses for
        // the expense picker.
        List<ExpensesList> expensesLists = detail.getCopyBooks();
        populateApprovalUsers(expensesLists);
        setCopyExpenses(expensesLists);
        DailyExpenseBill cashLoanBill = detail.getDailyExpenseBill();
        // The draft's linked daily expense application gets its category name, icon and id, and is
        // also kept as dailyApplication so the application picker receives it.
        if (cashLoanBill != null) {
            int type = BillCateManager.BillCateType.DAILY_EXPENSES_APPLICATION.getCateId();
            BillCate subCate = BillCateManager.getInstance(this).findCate(type);
            cashLoanBill.setTypeName(subCate.getName());
            cashLoanBill.setIcon(subCate.getIcon());
            cashLoanBill.setType(subCate.getCate());
            cashLoanBill.setCreatedBy(cashLoanBill.getCreatedBy());
            RelationDailyExpensesApplicationBill cashApplicationBill = new RelationDailyExpensesApplicationBill();
            cashApplicationBill.setUuid(cashLoanBill.getId());
            cashApplicationBill.setRemark(cashLoanBill.getRemark());
            cashApplicationBill.setType(type);
            cashApplicationBill.setUpdateOn(cashLoanBill.getUpdatedOn());
            dailyApplication = cashApplicationBill;
        }
        setTravelBill(cashLoanBill);
        // 回填冲销信息（即选中多少借款）
        setCashAdvanceBills(detail.getCashAdvanceBills());
        //回填审批人
        loadApprovalUsers(detail.getApplyUserIds(), true);
    }

    /**
     * 填充费用
     *
     * @param expensesLists
     */
    public void populateApprovalUsers(List<ExpensesList> expensesLists) {
        // Replaces and never merges, since both collections are emptied first. Keying by id drops
        // duplicates with the last one kept: ids 5, 7, 5 give two rows. Rows follow HashMap
        // iteration order, not the input order.
        expenseAdapter.clear();
        selectedExpenses.clear();
        if (expensesLists != null) {
            for (ExpensesList expensesList : expensesLists) {
                selectedExpenses.put(expensesList.getId(), expensesList);
            }
            expenseAdapter.addAll(selectedExpenses.values());
        }
        // A null or empty list hides the list view.
        if (expenseAdapter.getCount() == 0) {
            expenseListView.setVisibility(View.GONE);
        } else {
            expenseListView.setVisibility(View.VISIBLE);
        }
    }

    public void setCopyExpenses(List<ExpensesList> expenses) {
        copyExpenses.clear();
        // A null list leaves copyExpenses empty.
        if (expenses != null)
            copyExpenses.addAll(expenses);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ExpensesList item = (ExpensesList) adapterView.getItemAtPosition(position);
        // Opens the cost entry for the tapped expense by its id and its getTempType value.
        openCostEntry(item.getId(), item.getTempType());
    }

    private void setApplicationBill(RelationTravelApplicationBill tbApplication) {
        // Applies the same mapping as request 34 in onActivityResult to a travel application
        // passed in the intent; null clears the link.
        if (tbApplication == null) {
            setTravelBill((RelationBaseApplicationBill) null);
            return;
        }
        int type = tbApplication.getType();
        BillCate subCate = BillCateManager.getInstance(this).findCate(type);
        RelationBaseApplicationBill tbApplicationBill = new RelationBaseApplicationBill();
        tbApplicationBill.setUpdatedOn(tbApplication.getUpdateOn());
        tbApplicationBill.setTypeName(subCate.getName());
        tbApplicationBill.setRemark(tbApplication.getRemark());
        tbApplicationBill.setId(tbApplication.getUuid());
        tbApplicationBill.setType(subCate.getCate());
        tbApplicationBill.setCreatedBy(tbApplication.getCreateBy());
        tbApplicationBill.setIcon(subCate.getIcon());
        setTravelBill(tbApplicationBill);
    }
}
