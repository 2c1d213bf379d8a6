/*
 * Creates or edits a cash advance bill on top of the shared claim bill form, adding a list of
 * advance amounts in chosen currencies and an optional link to an application bill. Amounts come
 * from a CurrencyDialog and are kept in two parallel collections: the list adapter for display and
 * advanceInfos for the request. Every add, remove and reload updates both of them together. A
 * linked bill is chosen through ChooseApplicationBillActivity with request code 34 and comes back
 * in onActivityResult. When an existing bill loads, onSuccess fills the form, the amounts and the
 * link from the server detail, and onSaveActionSelected builds the request and creates or updates
 * the bill depending on whether a bill uuid exists.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashAdvanceAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CurrencyDialog;

public class CashAdvanceBillCreateActivity extends BaseClaimBillCreateActivity<SaveCashAdvanceBillDetail> implements SwipeMenuListView.OnMenuItemClickListener, CurrencyDialog.CurrencyListener {
    @ViewInject(R.id.lv_advance_info)
    private SwipeMenuListView advanceListView;
    /**
     * Display copy of the advance entries; its contents must stay in step with advanceInfos, which
     * is what gets sent.
     */
    private CashAdvanceAdapter advanceAdapter;

    private CurrencyDialog advanceInfoDialog;
    /**
     * Entries attached to the request in onSaveActionSelected; the list starts empty, and
     * hasRequiredFields needs at least one entry.
     */
    private List<AdvanceInfo> advanceInfos = new ArrayList<>();
    /**
     * Set only in onSuccess from the loaded bill, and handed to the chooser under
     * "existsApplicationBill"; onActivityResult does not change it.
     */
    private RelationApplicationBill relatedApplicationBill;         //已关联的申请单对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        advanceAdapter = new CashAdvanceAdapter(this);
        advanceInfoDialog = new CurrencyDialog(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        super.setTitle(R.string.title_cash_advance);
        advanceListView.setAdapter(advanceAdapter);
        // The list stays hidden until the first amount is added or a loaded bill brings entries.
        advanceListView.setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        advanceListView.setOnMenuItemClickListener(this);
        advanceInfoDialog.setCurrencyListener(this);
        advanceListView.setMenuCreator(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // 34 is the request code onClick uses when opening ChooseApplicationBillActivity;
                // a null "applicationBill" extra clears the current link.
                case 34:
                    RelationApplicationBill applicationBill = (RelationApplicationBill) data
                            .getSerializableExtra("applicationBill");
                    if (applicationBill == null) {
                        setTravelBill((RelationBaseApplicationBill) null);
                    } else {
                        // The returned bill's type is a category id, and that category supplies
                        // the display name, icon and category code of the
                        // RelationBaseApplicationBill shown in the form.
                        int cateId = applicationBill.getType();
                        BillCateManager cateManager = BillCateManager.getInstance(this);
                        BillCate cate = cateManager.findCate(cateId);

                        RelationBaseApplicationBill baseBill = new RelationBaseApplicationBill();
                        baseBill.setUpdatedOn(applicationBill.getUpdateOn());
                        baseBill.setTypeName(cate.getName());
                        baseBill.setRemark(applicationBill.getRemark());
                        baseBill.setId(applicationBill.getUuid());
                        baseBill.setType(cate.getCate());
                        baseBill.setCreatedBy(applicationBill.getCreateBy());
                        baseBill.setIcon(cate.getIcon());

                        setTravelBill(baseBill);
                        // The category of the newly chosen bill decides which link field buildBill
                        // fills.
                        BillCateManager.BillCateType billCateType = cateManager.getCateType(cateId);
                        setBillCategoryType(billCateType);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSaveActionSelected(BaseBillCreateActivity.SaveAction saveAction) {
        super.onSaveActionSelected(saveAction);
        // 校验审批人是否为空
        if (saveAction == BaseBillCreateActivity.SaveAction.SAVE_SUBMIT
                && YodooApplication.getInstance().getUserType() == 1
                && (getApprovalUserIds() == null || getApprovalUserIds().size() == 0)) {
            showToast(R.string.toast_check_approval_person);
        } else {
            showProgress(this).show();

            // buildBill returns the base-class bill cast here to CashAdvanceBill; the advance
            // entries live only in this class, so they are attached to the request here.
            CashAdvanceBill requestBill = (CashAdvanceBill) buildBill();
            requestBill.setCashAdvances(advanceInfos);

            BusinessApi businessApi = BusinessApi.getInstance(this);
            String billUuid = getBillUuid();
            // An empty uuid means the bill has never been saved, so it is created. Otherwise the
            // existing bill is updated, with its approval status taken from the chosen save
            // action's value.
            if (TextUtils.isEmpty(billUuid)) {
                businessApi.saveCashAdvance(requestBill, getSaveCallback());
            } else {
                requestBill.setBillApprovalStatus(saveAction.getValue());
                businessApi.updateCashAdvance(getBillType(), getBillUuid(), requestBill, getSaveCallback());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_advance_info:
                advanceInfoDialog.show();
                break;
            case R.id.ll_add_associated_travel:
                Bundle args = new Bundle();
                args.putSerializable("existsApplicationBill", relatedApplicationBill);
                args.putString("selectedApplicationBill", getSelectedBillId());
                openActivity(ChooseApplicationBillActivity.class, args, 34);
                break;
        }
    }

    @Override
    public boolean hasRequiredFields() {
        // A bill counts as complete only when the base fields are filled and at least one advance
        // amount exists.
        return super.hasRequiredFields() && advanceInfos.size() > 0;
    }

    @Override
    public void doSave() {
        // If base fields are missing, the base doSave handles it; when they are all present, the
        // only gap this method reports is an empty advance list.
        if (!super.hasRequiredFields()) {
            super.doSave();
        } else if (advanceInfos.size() == 0) {
            showToast(R.string.toast_please_add_advance_info);
        }
    }

    @Override
    public void onCurrencyConfirmed(Currency currency, double amount) {
        // A zero amount is refused with a toast. Any other value is formatted with
        // CommonConfig.amountFormat and parsed back, so the stored amount matches what that format
        // keeps.
        if (amount == 0) {
            showToast(R.string.toast_amount_min_0);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
            AdvanceInfo advanceInfo = new AdvanceInfo();

            String advanceStr = CommonConfig.amountFormat.format(amount);
            // If parsing fails, amountDouble stays 0 and the check below drops the entry without a
            // message. The same happens when the formatted text reads back as zero.
            double amountDouble = 0;
            try {
                amountDouble = new DecimalFormat().parse(advanceStr).doubleValue();
            } catch (ParseException e) {
                logError("double类型转换失败：" + advanceStr + e);
            }

            if (amountDouble != 0) {
                advanceInfo.setAmount(amountDouble);
                advanceInfo.setCurrency(currency.getCode());
                advanceInfo.setCurrencyId(currency.getId());
                // The adapter and advanceInfos receive the same object, so a later removal by
                // reference finds it in both.
                advanceAdapter.add(advanceInfo);
                advanceInfos.add(advanceInfo);
            }
        }
    }

    /**
     * SwipeMenuListView 左侧滑动事件
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The item is looked up by list position in the adapter, then removed by identity from
        // both collections; the list is hidden once it becomes empty.
        AdvanceInfo advanceInfo = advanceAdapter.getItem(position);
        advanceAdapter.remove(advanceInfo);
        advanceInfos.remove(advanceInfo);
        if (advanceAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onSuccess(SaveCashAdvanceBillDetail detail) {
        super.onSuccess(detail);
        // The detail stores approval type, department, project, payment type and currency as codes
        // or ids. Each is set on the form and also turned into a display name through the matching
        // manager or controller.
        int approvalType = detail.getApprovalType();
        super.setApprovalEncode(approvalType);
        ApprovalMethodManager manager = ApprovalMethodManager.getInstance(self);
        super.setApprovalMethod(manager.getMethodName(approvalType));

        String deptName = detail.getTallyDepartName();
        super.choosePostDepartment(detail.getTallyDepartId(), deptName);
        super.setAccountingDept(deptName);

        String projectName = detail.getTallyProjectName();
        super.chooseDepartmentProject(detail.getTallyProjectId(), projectName);
        super.setProject(projectName);

        // The payment method is cleared first and filled only when the asynchronous lookup by
        // payType succeeds; on failure the field stays empty.
        super.setPaymentMethod(null);
        super.loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess(StaticData.PaymentTypeBean data) {
                setPaymentMethod(data.getName());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
        });

        int currencySettleType = detail.getCurrencySettleType();
        super.setCurrencyType(currencySettleType);
        String settlementCurrency = CurrencyController.getInstance(self).getCurrencyName(currencySettleType);
        super.setSettlementCurrency(settlementCurrency);
        super.setRemark(detail.getRemark());

        super.setFinalBeneficiary(detail.getReceiver());
        super.setCardNo(detail.getBankNo());
        super.setBankAccount(detail.getBankName());
        super.togglePayeeInfo(true);

        List<CashAdvance> cashAdvances = detail.getCashAdvances();
        // Both collections are cleared before reloading so a repeated load does not duplicate
        // entries; a null list from the server leaves them empty and hides the list.
        advanceAdapter.clear();
        advanceInfos.clear();
        if (cashAdvances != null) {
            advanceAdapter.addAll(cashAdvances);
            advanceInfos.addAll(cashAdvances);
        }
        if (advanceAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        // The link prefers the daily-expense application and falls back to the business-trip one
        // only when that is null, and the category id follows whichever was found. For example, a
        // detail with only getBusinessTripBill() set is labelled with TRAVEL_APPLICATION's name,
        // icon and code.
        RelationBaseApplicationBill applicationBill = detail.getDailyExpenseBill();
        int applicationBillType = BillCateManager.BillCateType.DAILY_EXPENSES_APPLICATION.getCateId();
        if (applicationBill == null) {
            applicationBill = detail.getBusinessTripBill();
            applicationBillType = BillCateManager.BillCateType.TRAVEL_APPLICATION.getCateId();
        }
        if (applicationBill != null) {
            BillCate cate = BillCateManager.getInstance(this).findCate(applicationBillType);
            applicationBill.setTypeName(cate.getName());
            applicationBill.setIcon(cate.getIcon());
            applicationBill.setType(cate.getCate());
            applicationBill.setCreatedBy(applicationBill.getCreatedBy());

            // relatedApplicationBill copies the link into the RelationApplicationBill type that
            // onClick passes to the chooser; if neither bill is present, the field keeps its
            // previous value.
            relatedApplicationBill = new RelationApplicationBill();
            relatedApplicationBill.setUuid(applicationBill.getId());
            relatedApplicationBill.setRemark(applicationBill.getRemark());
            relatedApplicationBill.setType(applicationBillType);
            relatedApplicationBill.setTypeName(applicationBill.getTypeName());
            relatedApplicationBill.setUpdateOn(applicationBill.getUpdatedOn());
        }
        // setTravelBill is called even when both bills are null, which clears any link shown in
        // the form.
        setTravelBill(applicationBill);
        loadApprovalUsers(detail.getApplyUserIds(), true);
    }
}
