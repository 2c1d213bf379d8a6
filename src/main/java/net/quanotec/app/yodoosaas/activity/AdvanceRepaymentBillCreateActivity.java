/*
 * Create or edit screen for an advance repayment bill tied to one cash advance bill.
 * cashAdvanceBillId mirrors cashBillAdapter: each load path clears the adapter, adds at most the
 * first bill, stores its id, and sets the id to null and hides the list when nothing was added. A
 * bill can come from the "cash_advance" JSON extra, from ChooseCashAdvanceBillActivity (request
 * 35), from a swipe-delete that empties it, or from loaded bill detail in onSuccess. The remark
 * comes from the long-text editor (request 27). Saving is validated by hasRequiredFields and
 * doSave, then onSaveActionSelected builds an AdvanceRepaymentBill and saves it as new or updates
 * it by uuid.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.CashBillAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.AdvanceRepaymentBill;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.SaveAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 歸還墊付單創建
 *
 */
public class AdvanceRepaymentBillCreateActivity extends
        BaseBillCreateActivity<SaveAdvanceRepaymentBillDetail> implements
        View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator {

    @ViewInject(R.id.lv_advance_bill)
    private SwipeMenuListView billListView;

    @ViewInject(R.id.tv_payment_method)
    private TextView paymentMethodText;

    @ViewInject(R.id.tv_settlement_currency)
    private TextView currencyText;

    @ViewInject(R.id.tv_remark)
    private TextView remarkText;

    /**
     * Holds at most one row, the linked cash advance bill.
     */
    private CashBillAdapter cashBillAdapter;

    /**
     * Id of the single linked cash advance bill. It is null whenever the adapter is empty, and
     * hasRequiredFields fails while it is empty.
     */
    private String cashAdvanceBillId;


    /**
     * Shows the chosen payment type's name. The type value itself is read back through
     * getPaymentType when saving.
     */
    private HttpRequest.ResponseCallback<StaticData.PaymentTypeBean> paymentTypeCallback =
            new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {

        @Override
        public void onSuccess(StaticData.PaymentTypeBean data) {
            paymentMethodText.setText(data.getName());
        }

        @Override
        public void onFailure(int code, String error) {

        }
    };

    /**
     * Receives the chosen currency name in msg.obj. Returning false reports the message as not
     * fully handled.
     */
    private Handler.Callback currencyCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            currencyText.setText((CharSequence) msg.obj);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_repayment_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        cashBillAdapter = new CashBillAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        super.setTitle(R.string.title_advance_repayment);
        super.setBackTitleRes(R.string.back);
        billListView.setAdapter(cashBillAdapter);
        billListView.setVisibility(View.GONE);
        // Defaults to local currency; the value is stored through setCurrencyType and its name is
        // shown.
        int currencyType = CurrencyController.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrencyType(currencyType);
        CurrencyController c = CurrencyController.getInstance(this);
        currencyText.setText(c.getCurrencyName(currencyType));
        // Optional JSON list of claim bills used to preselect the linked bill. Only the first
        // entry is kept.
        String data = getIntentBundle().getString("cash_advance");
        if (!TextUtils.isEmpty(data)) {
            List<ClaimCashAdvanceBill> bills = JsonUtil.fromJson(data, new TypeToken<List<ClaimCashAdvanceBill>>() {
            }.getType());
            setCashAdvanceBills(bills);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        billListView.setOnItemClickListener(this);
        billListView.setMenuCreator(this);
        billListView.setOnMenuItemClickListener(this);
    }

    @Override
    public void onSaveActionSelected(SaveAction saveAction) {
        super.onSaveActionSelected(saveAction);
        // The progress dialog is shown before the request, so it covers both the save and the
        // update call.
        showProgress(this).show();
        StaticData.PaymentTypeBean payType = getPaymentType();
        int currencyType = getCurrencyType();
        AdvanceRepaymentBill advanceRepayment = new AdvanceRepaymentBill();
        // cashAdvanceBillId is assumed set here, since hasRequiredFields and doSave require it.
        advanceRepayment.setCashAdvanceBillId(cashAdvanceBillId);
        advanceRepayment.setCurrencySettleType(currencyType);
        advanceRepayment.setPayType(payType.getEncode());
        advanceRepayment.setRemark(getTrimmedText(remarkText));
        // The chosen save action's value is sent as the bill approval status.
        advanceRepayment.setBillApprovalStatus(saveAction.getValue());
        BusinessApi api = BusinessApi.getInstance(this);
        // With no bill uuid the bill is new and is saved; otherwise the existing bill is updated
        // by its type and uuid.
        if (TextUtils.isEmpty(getBillUuid()))
            api.saveAdvanceRepayment(advanceRepayment, getSaveCallback());
        else
            api.updateAdvanceRepayment(getBillType(), getBillUuid(), advanceRepayment, getSaveCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // 编辑备注
                case 27:
                    String text = getLongEditContent(data);
                    remarkText.setText(text);
                    break;

                // 选择垫付单
                case 35:
                    // The chooser returns a JSON list. The adapter is cleared first, so a new pick
                    // replaces the old one, and only the first bill is kept.
                    String cashAdvanceBillContent = data.getStringExtra("cashAdvanceBill");
                    List<ClaimCashAdvanceBill> cashAdvanceBills = JsonUtil.fromJson(cashAdvanceBillContent, new TypeToken<List<ClaimCashAdvanceBill>>() {
                    }.getType());
                    cashBillAdapter.clear();
                    if (cashAdvanceBills != null && cashAdvanceBills.size() > 0) {
                        ClaimCashAdvanceBill cashAdvanceBill = cashAdvanceBills.get(0);
                        cashAdvanceBillId = cashAdvanceBill.getId();
                        cashBillAdapter.add(cashAdvanceBill);
                    }

                    // Keeps the id and list visibility in step with the adapter when the returned
                    // list was null or empty.
                    if (cashBillAdapter.getCount() == 0) {
                        billListView.setVisibility(View.GONE);
                        cashAdvanceBillId = null;
                    } else
                        billListView.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_payment_method:
                loadPaymentType(paymentTypeCallback);
                break;
            case R.id.ll_settlement_currency:
                loadCurrencies(currencyCallback);
                break;
            case R.id.ll_remark:
                openRemarkEditor(R.string.lable_remark, R.string.hint_please_input_remark_,
                        getTrimmedText(remarkText), 27);
                break;
            case R.id.btn_add_advance_bill:
                // Passes the current bill id as preselected, with single selection and every bill
                // status, so the chooser starts from the existing link.
                ArrayList<String> cashs = new ArrayList<String>();
                if (cashAdvanceBillId != null) {
                    cashs.add(cashAdvanceBillId);
                }
                Bundle args = new Bundle();
                args.putStringArrayList("selectedExpenses", cashs);
                args.putBoolean("signleChecked", true);
                args.putSerializable("billStatus", ChooseCashAdvanceBillActivity.BillStatus.ALL);
                openActivity(ChooseCashAdvanceBillActivity.class, args, 35);
                break;
        }
    }

    /**
     * Each row's swipe menu has one delete item, handled in onMenuItemClick.
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this.self);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean hasRequiredFields() {
        // Adds the payment method, currency, remark and linked bill to the base checks, matching
        // the order doSave reports them.
        return super.hasRequiredFields() && !TextUtils.isEmpty(getTrimmedText(paymentMethodText))
                && !TextUtils.isEmpty(getTrimmedText(currencyText))
                && !TextUtils.isEmpty(getTrimmedText(remarkText))
                && !TextUtils.isEmpty(cashAdvanceBillId);
    }

    @Override
    public void doSave() {
        super.doSave();
        // Only the first missing field is reported, in the order payment method, currency, remark,
        // then bill.
        if (TextUtils.isEmpty(getTrimmedText(paymentMethodText))) {
            showToast(R.string.toast_please_choose_payment_method);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(currencyText))) {
            showToast(R.string.toast_please_choose_settlement_currency);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(remarkText))) {
            showToast(R.string.toast_please_input_remark);
            return;
        }
        if (TextUtils.isEmpty(cashAdvanceBillId)) {
            showToast(R.string.toast_please_add_advance_bill);
            return;
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Removing the only row clears cashAdvanceBillId, so saving is blocked until another bill
        // is chosen. Returning false lets the list handle the click further.
        cashBillAdapter.remove(cashBillAdapter.getItem(position));
        if (cashBillAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else
            billListView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onSuccess(SaveAdvanceRepaymentBillDetail detail) {
        super.onSuccess(detail);
        // The stored encode is resolved to a payment type asynchronously; the name appears only if
        // that call succeeds.
        super.loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {

            @Override
            public void onSuccess(StaticData.PaymentTypeBean data) {
                paymentMethodText.setText(data.getName());
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
        int currencyType = detail.getCurrencySettleType();
        super.setCurrencyType(currencyType);
        CurrencyController c = CurrencyController.getInstance(self);
        currencyText.setText(c.getCurrencyName(currencyType));
        remarkText.setText(detail.getRemark());

        // The saved detail holds a full cash advance bill, so a ClaimCashAdvanceBill row is
        // rebuilt from it, using the cash advance category's name and icon for display.
        SaveCashAdvanceBillDetail cashAdvanceBill = detail.getCashAdvanceBill();
        cashBillAdapter.clear();
        if (cashAdvanceBill != null) {
            cashAdvanceBillId = cashAdvanceBill.getId();
            BillCateManager manager = BillCateManager.getInstance(this);
            BillCate cate = manager.findCate(BillCateManager.BillCateType.CASH_ADVANCE.getCateId());
            ClaimCashAdvanceBill cashAdvanceClaimBill = new ClaimCashAdvanceBill();
            cashAdvanceClaimBill.setUpdatedOn(cashAdvanceBill.getUpdatedOn());
            cashAdvanceClaimBill.setTypeName(cate.getName());
            cashAdvanceClaimBill.setRemark(cashAdvanceBill.getRemark());
            cashAdvanceClaimBill.setId(cashAdvanceBillId);
            cashAdvanceClaimBill.setIcon(cate.getIcon());
            cashBillAdapter.add(cashAdvanceClaimBill);
        }
        if (cashBillAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else
            billListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is opened as a cash advance bill, using the row's id, update time and creator.
        int cateId = BillCateManager.BillCateType.CASH_ADVANCE.getCateId();
        ClaimCashAdvanceBill cashAdvanceBill = (ClaimCashAdvanceBill) parent.getItemAtPosition(position);
        openBillDetail(cateId, cashAdvanceBill.getId(), cashAdvanceBill.getUpdatedOn(),
                cashAdvanceBill.getCreatedBy());
    }

    /**
     * Applies the extra's bill list with the same single-bill and visibility rule as the chooser
     * result.
     */
    private void setCashAdvanceBills(List<ClaimCashAdvanceBill> bills) {
        cashBillAdapter.clear();
        if (bills != null && bills.size() > 0) {
            ClaimCashAdvanceBill cashAdvanceBill = bills.get(0);
            cashAdvanceBillId = cashAdvanceBill.getId();
            cashBillAdapter.add(cashAdvanceBill);
        }
        if (cashBillAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else
            billListView.setVisibility(View.VISIBLE);
    }

}
