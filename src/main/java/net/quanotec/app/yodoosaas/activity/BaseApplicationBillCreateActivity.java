/*
 * Shared create screen for travel and daily-expense applications. initData finds the form views,
 * and initListener fills in defaults: local currency, the current user as beneficiary and any bank
 * card the application holds. It also picks a per-user preference key from the subclass type. Row
 * clicks start pickers or editors, whose answers come back either through the callback fields at
 * the end of the file or through onActivityResult by request code. buildBill copies the form into
 * a bill of the subclass's type. Chosen approvers are kept as chat-prefixed ids, saved under the
 * preference key after a successful save and reloaded from it for the next new bill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.GridAvatarAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.BaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/**
 * 出差申请单、日费申请单新建基类
 */
public class BaseApplicationBillCreateActivity<T> extends BaseBillCreateActivity<T> implements View.OnClickListener {
    //--------------------------------------------申请单-----------------------------------------------
    /**
     * 审批方式
     */
    private TextView approvalMethodView;
    /**
     * 列账部门
     */
    private TextView accountingDeptView;
    /**
     * 所属项目
     */
    private TextView projectView;
    /**
     * 支付方式
     */
    private TextView paymentMethodView;
    /**
     * 转款货币
     */
    private TextView currencyView;
    /**
     * 最终收款人
     */
    private TextView beneficiaryView;
    /**
     * 银行卡账号
     */
    private TextView cardNoView;
    /**
     * 开户行账号
     */
    private TextView bankAccountView;
    /**
     * 开户行
     */
    private TextView bankNameView;
    /**
     * 银行卡后四位
     */
    private TextView cardEndNoView;
    /**
     * 备注
     */
    private TextView remarkView;
    //--------------------------------------------指定审批人-----------------------------------------------
    /**
     * 指定审批人布局
     */
    private LinearLayout approvalLayout;
    /**
     * 审批人
     */
    private ExpandGridView approvalGrid;
    /**
     * 添加审批人适配器
     */
    private GridAvatarAdapter approvalAdapter;
    /**
     * 审批人List<用户名>
     */
    private List<String> approvalUserNames;
    /**
     * 存储审批人信息
     */
    private PreferenceHelper preferenceStore;
    /**
     * 指定审批人 key
     */
    private String approvalKey;
    /**
     * 用户id
     */
    private int userId;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs after super.initData, so the layout must already be set and contain all these ids;
        // a missing id leaves its field null for the later setters.
        super.initData(savedInstanceState);
        approvalMethodView = (TextView) findViewById(R.id.tv_approval_method);
        accountingDeptView = (TextView) findViewById(R.id.tv_accounting_department);
        projectView = (TextView) findViewById(R.id.tv_for_project);
        paymentMethodView = (TextView) findViewById(R.id.tv_payment_method);
        currencyView = (TextView) findViewById(R.id.tv_settlement_currency);
        beneficiaryView = (TextView) findViewById(R.id.tv_final_beneficiary);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        bankAccountView = (TextView) findViewById(R.id.tv_bank_account);
        bankNameView = (TextView) findViewById(R.id.tv_card_bankname);
        cardEndNoView = (TextView) findViewById(R.id.tv_card_end_no);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        approvalLayout = (LinearLayout) findViewById(R.id.lay_include_open_approval);
        approvalGrid = (ExpandGridView) findViewById(R.id.gridview_open_approval_person);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // New bills start in local currency: the numeric type is stored through setCurrencyType
        // for buildBill, and its display name goes into the currency row.
        int currencyType = CurrencyController.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrencyType(currencyType);
        setCurrency(CurrencyController.getInstance(this).getCurrencyName(currencyType));
        final UserManager userManager = UserManager.getInstance(this);
        final User user = userManager.getCurrentUser();
        // Shows the cached user's nickname at once; the fetch below replaces it with the fetched
        // user's nickname when the request succeeds.
        beneficiaryView.setText(user.getNickname());

        // A bank card held by the application fills the card number and bank rows; with none,
        // those rows stay empty.
        BankCardInfo bankCardInfo = YodooApplication.getInstance().getBankCard();
        if (null != bankCardInfo) {
            setBankName(bankCardInfo.getBankName());
            setCardNo(bankCardInfo.getBankNo());
        }

        userManager.fetchUser(false, userManager.getCurrentUserId(), new BaseHttpApi.ResultCallback<User>() {
            @Override
            public void onSuccess(User entity) {
                beneficiaryView.setText(entity.getNickname());

            }
        });

        preferenceStore = PreferenceHelper.getInstance(this);
        userId = YodooApplication.getInstance().getCurrentUser().getId();
        // The key depends on the subclass and the user id, e.g. user 42 creating a travel
        // application uses travel_apply_42; any other subclass leaves approvalKey null.
        if (this instanceof TravelApplicationBillCreateActivity) {
            approvalKey = "travel_apply_" + userId;
        } else if (this instanceof DailyExpensesApplicationBillCreateActivity) {
            approvalKey = "daily_apply_" + userId;
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return;
        }
        String str = null;
        switch (requestCode) {
            // 27 is the code passed with the remark row click; the long-text editor's result
            // replaces the remark.
            case 27:
                remarkView.setText(getLongEditContent(data));
                break;
            // 28 is the code the beneficiary editor is started with in onClick.
            case 28:
                beneficiaryView.setText(getEditContent(data));
                break;
            // 29 is the card list started in onClick; its result is parsed as JSON into
            // BankCardInfo, and an empty result leaves the card rows unchanged.
            case 29:
                BankCardInfo bankCardInfo = null;
                str = getEditContent(data);
                if (!TextUtils.isEmpty(str)) {
                    bankCardInfo = JsonUtil.fromJson(str, BankCardInfo.class);
                    setCardNo(bankCardInfo.getBankNo());
                    setBankName(bankCardInfo.getBankName());
                }
                break;
            // 30 is the code the bank account editor is started with in onClick.
            case 30:
                bankAccountView.setText(getEditContent(data));
                break;
            // 4097 is also the code given to the approver grid adapter in loadApprovalUsers; the
            // picked members are appended to the current approvers rather than replacing them.
            case 4097:
                String[] userNames = ContactPicker.getNewMembers(data);
                List<String> addAvatars = Arrays.asList(userNames);
                loadApprovalUsers(addAvatars);
                break;

        }
    }

    @Override
    public void onClick(View view) {
        // Rows answered by a callback use the fields at the end of the file; the editors and the
        // card list answer through onActivityResult with the codes handled there.
        switch (view.getId()) {
            case R.id.ll_payment_method:
                this.loadPaymentType(paymentTypeCallback);
                break;
            case R.id.ll_settlement_currency:
                this.loadCurrencies(currencyCallback);
                break;
            case R.id.ll_remark:
                this.openRemarkEditor(R.string.lable_remark, R.string.hint_please_input_remark_, getTrimmedText(remarkView), 27);
                break;
            case R.id.ll_approval_method:
                this.loadApprovalMethod(approvalMethodCallback);
                break;
            case R.id.ll_accounting_department:
                this.loadPostDepartment(departmentCallback);
                break;
            case R.id.ll_for_the_project:
                loadDepartmentProject(projectCallback);
                break;
            case R.id.ll_final_beneficiary:
                // The value 20 is passed to EditLauncher as it is; 28 is the request code matched
                // in onActivityResult.
                EditLauncher.openEditByResIdWithInputType(this, R.string.lable_final_beneficiary, R.string.hint_please_input_final_beneficiary,
                        getTrimmedText(beneficiaryView), null, 20, 28);
                break;
            case R.id.ll_card_no:
                openActivity(BankCardListActivity.class, 29);
                break;
            case R.id.ll_bank_account:
                this.openEdit(R.string.lable_bank_account, R.string.hint_please_input_bank_account,
                        getTrimmedText(bankAccountView), null, 30);
                break;
        }
    }

    public boolean isCashPayment() {
        String cashPayment = getString(R.string.lable_cash_payment);
        String paymentMethod = getTrimmedText(paymentMethodView);
        // Because && binds tighter than ||, the card number and bank account pair is only an
        // alternative to cash. Payment method, currency and beneficiary must always be filled, and
        // a method whose trimmed, upper-cased text matches the cash label passes without any card.
        boolean result = !TextUtils.isEmpty(paymentMethod) && !TextUtils.isEmpty(getTrimmedText(currencyView)) && !TextUtils.isEmpty(getTrimmedText(beneficiaryView))
                && (paymentMethod.toUpperCase().trim().equals(cashPayment.toUpperCase().trim())
                || !TextUtils.isEmpty(getTrimmedText(cardNoView)) && !TextUtils.isEmpty(getTrimmedText(bankAccountView)));
        return result;
    }

    @Override
    public boolean hasRequiredFields() {
        // The project is required only when the approval flow is the PROJECT method; the remark is
        // always required here.
        int approvalFlow = getApprovalEncode();
        boolean result = !TextUtils.isEmpty(getTrimmedText(approvalMethodView))
                && !TextUtils.isEmpty(getTrimmedText(accountingDeptView))
                && (approvalFlow != ApprovalMethodManager.ApprovalMethod.PROJECT.getValue() || !TextUtils.isEmpty(getTrimmedText(projectView)))
                && !TextUtils.isEmpty(getTrimmedText(remarkView));
        return result;
    }

    public void showFirstMissingField() {
        // Reports only the first empty field in the order below and shows nothing when all of them
        // are filled.
        if (TextUtils.isEmpty(getTrimmedText(paymentMethodView))) {
            showToast(R.string.toast_please_choose_payment_method);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(currencyView))) {
            showToast(R.string.toast_please_choose_settlement_currency);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(beneficiaryView))) {
            showToast(R.string.toast_please_input_final_beneficiary);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(cardNoView))) {
            showToast(R.string.lable_select_card);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(bankAccountView))){
            showToast(R.string.toast_please_input_Bank_account);
            return;
        }
    }

    @Override
    public void doSave() {
        // Runs the parent's save step first, then checks the approval fields in the same order as
        // hasRequiredFields and shows a toast for the first empty one.
        super.doSave();
        int approvalFlow = getApprovalEncode();
        if (TextUtils.isEmpty(getTrimmedText(approvalMethodView))) {
            showToast(R.string.toast_please_choose_approval_method);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(accountingDeptView))) {
            showToast(R.string.toast_please_choose_accounting_department);
            return;
        }
        if (approvalFlow == ApprovalMethodManager.ApprovalMethod.PROJECT.getValue() && TextUtils.isEmpty(getTrimmedText(projectView))) {
            showToast(R.string.toast_please_choose_for_the_project);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(remarkView))) {
            showToast(R.string.toast_please_input_remark);
            return;
        }

    }

    public boolean isApprovalComplete() {
        int approvalFlow = getApprovalEncode();
        // Same test as hasRequiredFields without the remark check.
        boolean result = !TextUtils.isEmpty(getTrimmedText(approvalMethodView))
                && !TextUtils.isEmpty(getTrimmedText(accountingDeptView))
                && (approvalFlow != ApprovalMethodManager.ApprovalMethod.PROJECT.getValue() || !TextUtils.isEmpty(getTrimmedText(projectView)));
        return result;
    }

    public void showMissingApprovalField() {
        int approvalFlow = getApprovalEncode();
        // Toast counterpart of isApprovalComplete, checking the fields in the same order.
        if (TextUtils.isEmpty(getTrimmedText(approvalMethodView))) {
            showToast(R.string.toast_please_choose_approval_method);
            return;
        }
        if (TextUtils.isEmpty(getTrimmedText(accountingDeptView))) {
            showToast(R.string.toast_please_choose_accounting_department);
            return;
        }
        if (approvalFlow == ApprovalMethodManager.ApprovalMethod.PROJECT.getValue() && TextUtils.isEmpty(getTrimmedText(projectView))) {
            showToast(R.string.toast_please_choose_for_the_project);
            return;
        }

    }

    public BaseApplicationBill buildBill() {
        BaseApplicationBill bill = null;
        // The bill type follows the concrete subclass; any other subclass gets null and nothing is
        // set.
        if (this instanceof TravelApplicationBillCreateActivity) {
            bill = new TravelApplicationBill();
        } else if (this instanceof DailyExpensesApplicationBillCreateActivity) {
            bill = new DailyExpensesApplicationBill();
        }
        if (null != bill) {
            int approvalFlow = getApprovalEncode();
            // The department is dereferenced below, so one must have been chosen before building;
            // the project and payment type may be absent and are then skipped.
            PostDepartment postDepartment = getPostDepartment();
            DepartmentProject departmentProject = getDepartmentProject();
            StaticData.PaymentTypeBean paymentType = getPaymentType();
            int currencyType = getCurrencyType();

            // getSaveType decides the approval status written to the bill.
            bill.setBillApprovalStatus(getSaveType().getValue());
            bill.setApprovalType(approvalFlow);
            bill.setTallyDepartName(postDepartment.getAllPath());
            bill.setTallyDepartId(postDepartment.getId());
            if (null != departmentProject) {
                bill.setTallyProjectName(departmentProject.getProjectName());
                bill.setTallyProjectId(departmentProject.getId());
            }
            bill.setRemark(getTrimmedText(remarkView));
            if (null != paymentType) {
                bill.setPayType(paymentType.getEncode());
            }
            bill.setCurrencySettleType(currencyType);
            bill.setReceiver(getTrimmedText(beneficiaryView));
            bill.setBankNo(getTrimmedText(cardNoView));
            // The bill's bank name is read from the account row, which setBankName fills with the
            // same text as the bank name row.
            bill.setBankName(getTrimmedText(bankAccountView));

            // Approvers are held as chat-prefixed ids, and every chat is stripped from the joined
            // text, e.g. chat12 and chat34 become 12 and 34; an empty list stores null.
            String userIds = NetworkUtil.joinList(approvalUserNames);
            bill.setApplyUserIds(!TextUtils.isEmpty(userIds)
                    ? userIds.replaceAll("chat", "") : null);
            logError("baseApplication bill userids==" + bill.getApplyUserIds());
        }
        return bill;
    }

    public void setApprovalMethod(String method) {
        approvalMethodView.setText(method);
    }

    public void setAccountingDepartment(String method) {
        accountingDeptView.setText(method);
    }

    public void setProject(String method) {
        projectView.setText(method);
    }

    public void setPaymentMethod(String method) {
        paymentMethodView.setText(method);
    }

    public void setCurrency(String method) {
        currencyView.setText(method);
    }

    public void setRemark(String method) {
        remarkView.setText(method);
    }

    public void setBeneficiary(String method) {
        beneficiaryView.setText(method);
    }

    public void setCardNo(String method) {
        cardNoView.setText(method);
        // Empty numbers and those of up to three characters are shown whole in the last-digits
        // row, and the method returns before the visibility change. From four characters on, only
        // the last four show, e.g. 6222001234 gives 1234.
        if (TextUtils.isEmpty(method) || method.length() <= 3) {
            cardEndNoView.setText(self.getResources().getString(R.string.lable_card_endno, method));
            return;
        }
        cardEndNoView.setText(self.getResources().getString(R.string.lable_card_endno, method.substring(method.length() - 4)));
        cardEndNoView.setVisibility(View.VISIBLE);
    }

    public void setBankName(String method) {
        // Both the account row and the bank name row get the same text.
        bankAccountView.setText(method);
        bankNameView.setText(method);
    }

    /**
     * 设置指定审批人
     *
     * @param approvalUserNames
     */
    private void loadApprovalUsers(List<String> approvalUserNames) {
        // The list is created lazily and only grows here; showApprovalUsers clears it when
        // editing.
        if (null == this.approvalUserNames) {
            this.approvalUserNames = new ArrayList<>();
        }
        if (null != approvalUserNames && approvalUserNames.size() > 0) {
            this.approvalUserNames.addAll(approvalUserNames);
        }
        // A new adapter is built over the whole list on every call, so the grid always shows the
        // full current list.
        approvalAdapter = new GridAvatarAdapter(this, R.layout.item_choose_user_grid, this.approvalUserNames,
                6, 1000, 4097);
        approvalGrid.setAdapter(approvalAdapter);
    }

    public List<String> getApprovalUserNames() {
        return approvalUserNames;
    }

    @Override
    public void handleSaveSuccess(String message) {
        super.handleSaveSuccess(message);
        // After a successful save the current approvers are stored under the per-user key, so the
        // next new bill of that kind starts with them.
        String userNames = NetworkUtil.joinList(getApprovalUserNames());
        preferenceStore.putString(approvalKey, userNames);
        logError(approvalKey + "===" + userNames);

    }

    public void showApprovalUsers(String applyUserIds, boolean isEdit) {
        // Approvers are shown only when the application reports user type 1; for any other type
        // the layout is left as it is and nothing loads.
        if (YodooApplication.getInstance().getUserType() == 1) {
            approvalLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // Editing replaces the list with the bill's comma-separated ids, each given the chat
        // prefix, e.g. 12,34 becomes chat12 and chat34; with no ids the list ends up empty. New
        // bills reload the approvers that handleSaveSuccess stored instead.
        if (isEdit) {
            if (this.approvalUserNames != null) {
                this.approvalUserNames.clear();
            }
            if (!TextUtils.isEmpty(applyUserIds)) {
                String[] strings = applyUserIds.split(",");
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = "chat" + strings[i];
                }
                loadApprovalUsers(Arrays.asList(strings));
            } else {
                loadApprovalUsers((List<String>) null);
            }
        } else {
            loadApprovalUsers(preferenceStore.getStringList(approvalKey));
        }
    }

    // 审批方式选择回调
    private Handler.Callback approvalMethodCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the chosen method's display text; returning false lets the Handler's
            // own handleMessage run as well.
            approvalMethodView.setText((CharSequence) msg.obj);
            return false;
        }
    };

    // 列账部门选择回调
    private HttpRequest.ResponseCallback<PostDepartment> departmentCallback = new HttpRequest.ResponseCallback<PostDepartment>() {

        @Override
        public void onSuccess(PostDepartment response) {
            // A new department clears both the stored project and its row, so a project picked
            // under the previous department is not kept.
            setAccountingDepartment(response.getAllPath());
            setDepartmentProject((DepartmentProject) null);
            setProject(null);
        }

        // Failures leave the form unchanged, here and in the other callbacks below.
        @Override
        public void onFailure(int code, String desc) {

        }
    };
    // 所属项目选择回调
    private HttpRequest.ResponseCallback<DepartmentProject> projectCallback = new HttpRequest.ResponseCallback<DepartmentProject>() {

        @Override
        public void onSuccess(DepartmentProject departmentProject) {
            setProject(departmentProject.getProjectName());
        }

        @Override
        public void onFailure(int code, String desc) {

        }
    };
    // 支付方式选择
    private HttpRequest.ResponseCallback<StaticData.PaymentTypeBean> paymentTypeCallback = new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {

        @Override
        public void onSuccess(StaticData.PaymentTypeBean result) {
            // Only the name is shown here; buildBill reads the payment code from getPaymentType.
            setPaymentMethod(result.getName());
        }

        @Override
        public void onFailure(int code, String desc) {
        }
    };

    // 转款货币回调
    private Handler.Callback currencyCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Shows the picked currency's text; the numeric type used by buildBill comes from
            // getCurrencyType.
            currencyView.setText((CharSequence) msg.obj);
            return false;
        }
    };

}
