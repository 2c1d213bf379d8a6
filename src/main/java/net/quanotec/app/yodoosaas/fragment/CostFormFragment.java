/*
 * Drives an abstract expense-entry form hosted by CreateCostActivity, covering amount and
 * currency, reimbursement standard, VAT details, a linked invoice and photo attachments. initData
 * binds views and builds dialogs, initListener sets initial state and, when viewing or editing,
 * loads the saved expense, and initEvents wires the dialog callbacks. Setters such as setMode,
 * setExpensesId and setCostType must run before initListener, because it reads those fields. Each
 * amount or currency change leads to computeStandard, which finds a BillStandard in
 * ExpenseController, updates the standard label and calls the subclass hooks onAmountChanged and
 * onStandardUpdated. buildRequestJson collects the form for saving, and onExpensesSaved chooses
 * the next screen from saveType.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.ChooseInvoiceActivity;
import net.quanotec.app.yodoosaas.activity.CreateCostActivity;
import net.quanotec.app.yodoosaas.activity.DiDiOrderDetailActivity;
import net.quanotec.app.yodoosaas.activity.EditLongContentActivity;
import net.quanotec.app.yodoosaas.activity.FlightDetailActivity;
import net.quanotec.app.yodoosaas.activity.HotelDetailActivity;
import net.quanotec.app.yodoosaas.activity.InvoiceMsgActivity;
import net.quanotec.app.yodoosaas.activity.InvoiceUnOpenActivity;
import net.quanotec.app.yodoosaas.activity.SupplierActivity;
import net.quanotec.app.yodoosaas.activity.TrainDetailActivity;
import net.quanotec.app.yodoosaas.adapter.InvoiceChooseAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.CostCateManager.CostType;
import net.quanotec.app.yodoosaas.controller.CurrencyCache;
import net.quanotec.app.yodoosaas.controller.ExpenseController;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.CameraEnclosureDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.ExpenseCateDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;
import net.quanotec.app.yodoosaas.view.VehicleChooseDialog2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements its own listeners: the toggle shows or hides the VAT block, the swipe menu removes
 * the linked invoice, and VehicleChooseDialog2 is reused as a picker for the tax-rate percentage.
 */
public abstract class CostFormFragment extends BaseFragment implements ToggleButton.OnToggleChanged,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, VehicleChooseDialog2.OnVehicleChosenListener {

    public static final SparseArray<ServerAddress> serverAddresses = new SparseArray<ServerAddress>();
    /**
     * Request codes that onActivityResult routes on; they must differ from each other and from the
     * literal 4088 handled in the same switch.
     */
    private static final int REQUEST_EDIT_TXT_RATE_AMOUNT = 0x3f;
    private static final int REQUEST_EDIT_INVOICE_NUM = 0x40;
    private static final int REQUEST_SELECT_INVOICE = 0x51;
    private static final int REQUEST_SELECT_BS = 0xfff5;
    private static final int REQUEST_EDIT_REMARK = 0xfff2;
    private ScrollView scrollView;
    private LinearLayout ctripLayout;
    /**
     * Attachment list shared by the upload callbacks, setFiles, removeFiles, renderImageGrid and
     * buildRequestJson; getFiles returns this same list, not a copy.
     */
    private List<PostFile> files = new ArrayList<PostFile>();
    /**
     * Maps each rendered file's url, or its local path when it has no url, to its PostFile so
     * removeFiles can turn path strings back into entries.
     */
    private Map<String, PostFile> fileCache = new HashMap<>();
    private View amountLayout;
    private View invoiceRow;
    private View enclosuresLayout;
    private TextView enclosureHint;
    private TextView costRemindText;
    private View costRemindLayout;
    private LinearLayout standardLayout;
    private LinearLayout costBaseInvoiceLayout;
    private TextView standardText;
    private TextView standardNameText;
    private View exceedStandardView;
    private RelativeLayout txtRateLayout;
    private ToggleButton txtRateToggle;
    private TextView txtRatePercentage;
    private View txtRateContainer;
    private View txtRateOneView;
    private View txtRateAmountView;
    private View txtRateInvoiceNumView;
    private View txtRatePaydateView;
    private View txtRateBsView;
    private TextView supplierText;
    private TextView txtRateAmountText;
    private TextView txtRateInvoiceNumText;
    private TextView txtRatePaydateText;
    private TextView txtRateBsText;
    private VehicleChooseDialog2 txtRateDialog;
    private List<String> txtRates;
    private View invoiceLine;
    private View invoiceLayout;
    private TextView amountText;
    private ImageView invoiceArrow;
    private CurrencyAmountDialog amountDialog;
    private LinearLayout invoiceContainer;
    private CameraEnclosureDialog enclosureDialog;
    private LinearLayout enclosuresContainer;
    private DateTimeDialog dateTimeDialog;
    private TextView exchangeTimeText;
    private LayoutAnimationController layoutAnimation;
    private ExpenseCateDialog reimburseDialog;
    private IOSDialog deleteDialog;
    /**
     * Handles the result of loadExpenseDetail issued in initListener: it may downgrade the mode,
     * then binds the detail and refreshes the standard display.
     */
    private HttpRequest.ResponseCallback<ExpensesDetail> expensesDetailCallback = new HttpRequest.ResponseCallback<ExpensesDetail>() {
        @Override
        public void onSuccess(ExpensesDetail expensesDetail) {
            dismissProgress();
            if (getContext() != null && expensesDetail != null) {
                int status = expensesDetail.getStatus();
                CreateCostActivity activity = (CreateCostActivity) getActivity();
                if (activity != null) {
                    Button button = activity.getEditButton();
                    // The status check runs only while the mode is EDIT; status 0 keeps editing
                    // with the edit button shown, status 1 switches to read-only SINGLE_LOOK, and
                    // any other status leaves the mode as it is.
                    if (button != null && CostFormFragment.this.getMode() == CostMode.EDIT) {
                        if (status == 0) {
                            button.setVisibility(View.VISIBLE);
                            mode = CostMode.EDIT;
                        } else if (status == 1) {
                            button.setVisibility(View.GONE);
                            mode = CostMode.SINGLE_LOOK;
                        }
                        if (savedState == null) {
                            savedState = new Bundle();
                        }
                        // initListener reads this flag and skips its reload branch when it is
                        // true, so re-running initListener below does not call loadExpenseDetail
                        // again and re-enter this callback.
                        savedState.putBoolean("refreshExpensesStatus", true);
                        // initListener runs again only after a switch to read-only, so that
                        // initViewState makes the rows non-clickable for the new mode.
                        if (mode != CostMode.EDIT) {
                            initListener(savedState);
                        }
                    }
                }
                CostFormFragment.this.expensesDetail = expensesDetail;
                bindDetail(expensesDetail);
                // Editable forms recompute the standard from local rules with the current plan
                // index, while read-only forms show the server's stored ifBeyondStandard flag
                // unchanged.
                if (isEditable()) {
                    double standardAmount = computeStandard(standardIndex);
                    onAmountUpdated(amount, standardAmount, null);
                    onStandardUpdated(standardAmount);
                } else {
                    exceedStandardView.setVisibility(expensesDetail.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        public void onFailure(int status, String message) {
            dismissProgress();
            // A failed load closes the host activity, because the form cannot be shown without the
            // detail; any exception from finishActivity is only printed.
            try {
                finishActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Last plan index passed to computeStandard; every later recomputation reuses it, and it
     * starts at 0.
     */
    private int standardIndex;
    /**
     * Fires while the user is still typing in the amount dialog: it stores the currency and
     * recomputes the standard from the dialog's live amount, but leaves the confirmed amount field
     * unchanged.
     */
    private CurrencyAmountDialog.OnInputChangeListener currencyCallback = new CurrencyAmountDialog.OnInputChangeListener() {

        @Override
        public void onInputChanged(Currency currency, CharSequence content, CharSequence filtered) {
            CostFormFragment.this.currency = currency;
            double amount = amountDialog.getAmount();
            double standardAmount = computeStandard(standardIndex);
            onAmountUpdated(amount, standardAmount, currency);
            onStandardUpdated(standardAmount);
        }

    };
    /**
     * Confirm handler of the amount dialog, also called from standardCallback with the invoice
     * total. A null currency discards the input, including the amount. A zero amount clears the
     * text and skips the onAmountChanged hook. Otherwise the text shows the coloured formatted
     * amount, a space and the currency code.
     */
    private CurrencyAmountDialog.OnAmountConfirmListener amountCallback = new CurrencyAmountDialog.OnAmountConfirmListener() {
        @Override
        public void onConfirm(Currency currency, double amount) {
            CostFormFragment.this.currency = currency;
            if (CostFormFragment.this.currency != null) {
                CostFormFragment.this.amount = amount;
                if (amount == 0) {
                    amountText.setText(null);
                } else {
                    String amountString = CommonConfig.amountFormat.format(amount);
                    SpannableString spannable = new SpannableString(amountString);
                    spannable.setSpan(new ForegroundColorSpan(0xffed68e9), 0, amountString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountText.setText(spannable);
                    amountText.append(" " + CostFormFragment.this.currency.getCode());
                    onAmountChanged();
                }
            }
        }
    };
    /**
     * Receives the path of a photo taken or picked in the enclosure dialog; with no network it
     * only shows a toast.
     */
    private PhotoPickDialog.SaveListener enclosureCallback = new PhotoPickDialog.SaveListener() {

        @Override
        public void onSave(String filePath) {
            logError("附件路径--->" + filePath);
            if (!NetworkUtil.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
            } else {
                if (!NetworkUtil.isNetworkAvailable(getBaseActivity())) {
                    // Builds a PostFile from the local file's size, name and path with no url, so
                    // renderImageGrid later caches it and loads it by local path.
                    File file = new File(filePath);
                    PostFile bean = new PostFile();
                    bean.setLength(file.length());
                    bean.setFileName(file.getName());
                    bean.setLocalPath(file.getPath());
                    // Duplicates, as judged by PostFile.equals, are not added a second time.
                    if (!files.contains(bean)) {
                        files.add(bean);
                    }
                    int fsize = files.size();
                    updateEnclosureHint(fsize);
                    renderFilesWhenDrawn(enclosuresContainer, files);
                } else {
                    // Shows progress, then uploads the file with YodooApi.uploadFile;
                    // uploadCallback adds the server's PostFile to the list.
                    showProgress(getBaseActivity(), R.string.Is_uploading).show();
                    YodooApi.getInstance(getBaseActivity()).uploadFile(filePath, 10, "pay", uploadCallback);
                }
            }
        }
    };
    /**
     * Upload result: the returned file joins the list and the hint and grid are refreshed; the
     * size is captured as a final value for the posted Runnable.
     */
    private HttpRequest.ResponseCallback<PostFile> uploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile responseBean) {
            // When the fragment is detached there is no context, and the result is dropped,
            // including the dismissProgress call.
            if (getContext() != null) {
                dismissProgress();
                if (!files.contains(responseBean)) {
                    files.add(responseBean);
                }
                final int fsize = files.size();
                // The UI refresh is posted rather than run at once, so the grid rebuild happens in
                // a later pass on the fragment's handler.
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateEnclosureHint(fsize);
                        renderFilesWhenDrawn(enclosuresContainer, files);
                    }
                });

            }
        }

        @Override
        public void onFailure(int status, String message) {
            dismissProgress();
        }
    };
    /**
     * Same handling as uploadCallback, except that the hint and grid are refreshed inline.
     */
    private HttpRequest.ResponseCallback<PostFile> ossCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile responseBean) {
            if (getContext() != null) {
                dismissProgress();
                if (!files.contains(responseBean)) {
                    files.add(responseBean);
                }
                int fsize = files.size();
                updateEnclosureHint(fsize);
                renderFilesWhenDrawn(enclosuresContainer, files);
            }
        }

        @Override
        public void onFailure(int status, String error) {
            dismissProgress();
        }

    };
    /**
     * Stores the chosen date as dealDate and writes the same formatted value into both the
     * exchange-time row and the VAT pay-date row.
     */
    private DateTimeDialog.OnDateTimeSetListener dateCallback = new DateTimeDialog.OnDateTimeSetListener() {

        @Override
        public void onDateSet(DatePicker dial, Date date, Date all, String allStr, String timeStr) {
            dealDate = date;
            exchangeTimeText.setText(CommonConfig.minuteFormat.format(date));
            txtRatePaydateText.setText(CommonConfig.minuteFormat.format(date));
        }
    };
    /**
     * Confirmed currency and amount; canSubmit and buildRequestJson read these fields, not the
     * text views.
     */
    private Currency currency;
    private double amount;
    /**
     * Latest standard stored by onAmountUpdated through the one-argument setter; sent as
     * standardAmount in the request JSON.
     */
    private double standardAmount;
    private Date dealDate;
    private Supplier supplier;
    // 进销项部分成员变量
    private LinearLayout invoiceBillLayout;
    /**
     * Clicking the invoice selector opens the chooser only when the Sys_Resource_Invoice_Check
     * setting flag is true.
     */
    private LinearLayout invoiceSelectLayout;
    private TextView invoiceSelectText;
    private SwipeMenuListView invoiceList;
    private InvoiceChooseAdapter invoiceAdapter;
    /**
     * Invoice linked to this expense, shown as the single row of invoiceList;
     * isInvoiceWithinAmount and standardCallback compare its summary amount with the form.
     */
    private InvoiceMsg invoice;
    /**
     * Set only from the saved detail in bindDetail and passed to ChooseInvoiceActivity as the
     * current selection.
     */
    private InvoiceMsg selectedInvoice;
    /**
     * Only decides whether showStandard colours the standard amount.
     */
    private boolean overStandard;
    /**
     * Opens InvoiceMsgActivity with the fetched invoice converted to JSON and invoice_status set
     * to false.
     */
    private HttpRequest.ResponseCallback<InvoiceMsg> invoiceDetailCallback = new HttpRequest.ResponseCallback<InvoiceMsg>() {

        @Override
        public void onSuccess(InvoiceMsg invoiceMsg) {
            dismissProgress();
            Bundle bundle = new Bundle();
            String invoiceString = JsonUtil.toJson(InvoiceConverter.convertInvoice(invoiceMsg));
            bundle.putString("invoiceItem", invoiceString);
            bundle.putBoolean("invoice_status", false);
            openActivity(InvoiceMsgActivity.class, bundle);
        }

        @Override
        public void onFailure(int status, String error) {
            dismissProgress();
        }
    };
    /**
     * Runs after an invoice is chosen and the CNY currency is resolved: it forces the amount to
     * the invoice total, locks the currency list and sets the over-standard marker.
     */
    HttpRequest.ResponseCallback<Currency> standardCallback = new HttpRequest.ResponseCallback<Currency>() {

        @Override
        public void onSuccess(Currency currency) {
            amountCallback.onConfirm(currency, invoice.getInvoiceSummaryAmount());
            double standardAmount = computeStandard(standardIndex);
            amountDialog.setListEnabled(false);
            // A positive rateLimit divides the invoice total before the comparison. For example,
            // with a total of 1100, rateLimit 1.1 and standard 1000, 1000 > 1000 is false and the
            // marker stays hidden; with a total of 1200, 1090.9 > 1000 and it is shown.
            if (rateLimit > 0) {
                exceedStandardView.setVisibility(standardAmount > 0 && (invoice.getInvoiceSummaryAmount() / rateLimit) > standardAmount ? View.VISIBLE
                        : View.GONE);
            } else {
                exceedStandardView.setVisibility(standardAmount > 0 && invoice.getInvoiceSummaryAmount() > standardAmount ? View.VISIBLE
                        : View.GONE);
            }
        }

        @Override
        public void onFailure(int status, String error) {
            showToast(error);
        }
    };
    // 用车订单
    private LinearLayout billLayout;
    /**
     * Ticket identifiers copied from the saved detail; openTicketDetail uses ticketId and tbType,
     * and ditchType decides which source row is visible.
     */
    private int ticketId = 0;
    private int ditchType;
    private int tbType = 0;
    /**
     * Divisor applied to the invoice total in standardCallback; 0 means the total is compared as
     * it is.
     */
    private double rateLimit = 0;
    /**
     * Opens DiDiOrderDetailActivity with the fetched order under the extra key didiOrder.
     */
    private HttpRequest.ResponseCallback<DiDiOrder> didiOrderCallback = new HttpRequest.ResponseCallback<DiDiOrder>() {
        @Override
        public void onSuccess(DiDiOrder responseBean) {
            dismissProgress();
            Intent intent = new Intent(getActivity(), DiDiOrderDetailActivity.class);
            intent.putExtra("didiOrder", responseBean);
            startActivity(intent);
        }

        @Override
        public void onFailure(int status, String error) {
            dismissProgress();
        }
    };
    /**
     * Filled only by bindDetail and used for the DiDi order lookup; setOrderId writes orderKey
     * instead, which is passed to loadExpenseDetail.
     */
    private String orderId;
    private CostType costType;

    /**
     * Null until setMode is called; isEditable returns true for null, because null equals neither
     * LOOK nor SINGLE_LOOK.
     */
    private CostMode mode;
    private int expensesId;
    private int billId;
    private int localId;
    private ExpensesDetail expensesDetail;
    private CreateCostActivity.SaveType saveType;
    /**
     * Bundle last given to initListener; expensesDetailCallback may create it and adds the refresh
     * flag to it.
     */
    private Bundle savedState;
    private String orderKey;

    /**
     * Binds every view by id and creates the dialogs and adapter; initListener and initEvents
     * dereference these fields, so this method must run first.
     */
    @Override
    public void initData(Bundle savedState) {
        amountLayout = findView(R.id.ll_amount);
        invoiceRow = findView(R.id.rl_invoice);
        enclosuresLayout = findView(R.id.ll_upload_enclosures);
        costRemindLayout = findView(R.id.ll_cost_remind);
        invoiceContainer = (LinearLayout) findView(R.id.ll_invoice_container);
        enclosuresContainer = (LinearLayout) findView(R.id.ll_enclosures);
        invoiceArrow = (ImageView) findView(R.id.iv_invoice_arrow);
        standardLayout = (LinearLayout) findView(R.id.lay_clsim_cost_stands);
        standardText = (TextView) findView(R.id.tv_reimbursement_standard);
        enclosureHint = (TextView) findView(R.id.tv_enclosure_propmt);
        costRemindText = (TextView) findView(R.id.tv_cost_remind);
        exchangeTimeText = (TextView) findView(R.id.tv_exchange_hour);
        supplierText = (TextView) findView(R.id.tv_supplier);
        amountText = (TextView) findView(R.id.tv_amount);
        standardNameText = (TextView) findView(R.id.tv_standard_name);
        exceedStandardView = findView(R.id.tv_exceed_standard);
        scrollView = (ScrollView) findView(R.id.sv_parent);
        invoiceLine = findView(R.id.line_invoice);
        invoiceLayout = findView(R.id.ll_invoice);
        // 进销项页面
        costBaseInvoiceLayout = (LinearLayout) findView(R.id.lay_cost_base_invoice);
        txtRateToggle = (ToggleButton) findView(R.id.tb_const_base_data_txtrate);
        txtRateContainer = findView(R.id.ll_txtrate_container);
        txtRateOneView = findView(R.id.ll_txtrate_one);
        txtRatePercentage = (TextView) findView(R.id.tv_txtrate_percentage);
        txtRateAmountView = findView(R.id.ll_txtrate_amount);
        txtRateAmountText = (TextView) findView(R.id.tv_txtrate_amount);
        txtRateInvoiceNumView = findView(R.id.ll_txtrate_invoice_num);
        txtRateInvoiceNumText = (TextView) findView(R.id.tv_txtrate_invoice_num);
        txtRatePaydateView = findView(R.id.ll_txtrate_paydate);
        txtRatePaydateText = (TextView) findView(R.id.tv_txtrate_paydate);
        txtRateBsView = findView(R.id.ll_txtrate_bs);
        txtRateBsText = (TextView) findView(R.id.tv_txtrate_bs);
        txtRateLayout = (RelativeLayout) findView(R.id.rela_cost_base_data_txtrate);
        invoiceBillLayout = (LinearLayout) findView(R.id.lay_invoice_bill);
        invoiceSelectLayout = (LinearLayout) findView(R.id.lay_invoice_select);
        invoiceSelectText = (TextView) findView(R.id.tv_invoice_select);
        invoiceList = (SwipeMenuListView) findView(R.id.lv_invoice_item);
        invoiceAdapter = new InvoiceChooseAdapter(getBaseActivity());
        invoiceSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                Map<String, Boolean> settingFlags = YodooApplication.getInstance().getSettingFlags();
                // The unboxed Boolean must be true to open ChooseInvoiceActivity for a result;
                // otherwise InvoiceUnOpenActivity opens with the my-invoice title.
                if (settingFlags != null && settingFlags.size() > 0
                        && settingFlags.containsKey("Sys_Resource_Invoice_Check")
                        && settingFlags.get("Sys_Resource_Invoice_Check")) {
                    if (null != invoice) {
                        bundle.putInt("invoiceID", invoice.getId());
                    }
                    if (null != selectedInvoice) {
                        bundle.putString("invoiceItem", JsonUtil.toJson(selectedInvoice));
                    }
                    openActivity(ChooseInvoiceActivity.class, bundle, REQUEST_SELECT_INVOICE);
                } else {
                    bundle.putString("title", getString(R.string.lable_myinvoice));
                    openActivity(InvoiceUnOpenActivity.class, bundle);
                }
            }
        });
        ctripLayout = (LinearLayout) findView(R.id.lay_ctrip_resourcefor);
        billLayout = (LinearLayout) findView(R.id.lay_bill_resourcefor);
        enclosureDialog = new CameraEnclosureDialog(getBaseActivity());
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        amountDialog = new CurrencyAmountDialog(getBaseActivity());
        layoutAnimation = createSlideAnimation();
        reimburseDialog = new ExpenseCateDialog(getBaseActivity());
    }

    /**
     * Sets the initial form state. In view or edit modes it starts the detail load, unless the
     * saved state carries refreshExpensesStatus.
     */
    @Override
    public void initListener(Bundle savedState) {
        this.savedState = savedState;
        // Restores a pending camera file saved by onSaveInstanceState, so a photo taken across
        // recreation is not lost.
        if (enclosureDialog != null && savedState != null) {
            enclosureDialog.restoreCameraFile(savedState);
        }
        invoiceList.setAdapter(invoiceAdapter);

        // Hides the invoice divider and block on each call, whatever argument is passed.
        hideInvoiceSections(true);
        // Made clickable here, then set again by initViewState according to isEditable.
        setAmountClickable(true);

        View v = getView();
        if (v != null) {
            v.setBackground(getBaseActivity().getContentView().getBackground());
        }
        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
        if (costRemindText != null) {
            costRemindText.setHint(R.string.hint_unsetting);
        }
        // 税率
        if (txtRates == null) {
            txtRates = new ArrayList<String>();
            txtRates.add("3%");
            txtRates.add("6%");
            txtRates.add("11%");
            txtRates.add("13%");
            txtRates.add("17%");
        }
        // Matches the VAT container to the toggle's current state by hand, because the toggle
        // listener is only registered later in initEvents.
        onToggle(txtRateToggle, txtRateToggle.isToggleOn());
        initViewState();
        Bundle bundle = getIntentBundle();
        // A costType given through setCostType takes precedence over the intent extra.
        if (costType == null && bundle != null) {
            costType = (CostType) bundle.getSerializable("costType");
        }
        if (standardNameText != null && costType != null) {
            int id = CostCateManager.getInstance(getBaseActivity())
                    .getStandardLabelRes(costType);
            standardNameText.setText(id);
        }
        // Also recomputes the standard, because setOverStandard ends with computeStandard.
        setOverStandard(false);
        boolean refresh = false;
        if (savedState != null) {
            refresh = savedState.getBoolean("refreshExpensesStatus");
        }
        if (!refresh) {
            if ((getMode() == CostMode.LOOK
                    || getMode() == CostMode.EDIT
                    || getMode() == CostMode.SINGLE_LOOK) && invoiceRow != null) {// 查看费用
                // Each rl_invoice click flips the invoice container open or closed with an arrow
                // animation.
                handleClick(invoiceRow);
                showProgress(getBaseActivity()).show();
                BusinessApi.getInstance(getBaseActivity()).loadExpenseDetail(expensesId, localId, billId,
                        orderKey, expensesDetailCallback);
            } else {
                updateEnclosureHint(0);
                renderFilesWhenDrawn(enclosuresContainer, files);
            }
            // Hides the VAT row in every case; the intent flag relal_txtrate sets the invoice
            // selector's visibility, which the category check below overrides whenever costType is
            // known.
            boolean shouldShowTxtRate = !getIntentBundle().getBoolean("relal_txtrate");
            txtRateLayout.setVisibility(View.GONE);
            invoiceSelectLayout.setVisibility(shouldShowTxtRate ? View.GONE : View.VISIBLE);
            if (costType != null) {
                ExpenseController controller = ExpenseController.getInstance(getBaseActivity());
                boolean isCostEnabled = controller.isCategoryEnabled(costType.getId());
                invoiceSelectLayout.setVisibility(isCostEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Empty hook for subclasses, called with the newly computed standard after each recomputation.
     */
    public void onStandardUpdated(double amount) {

    }

    /**
     * Connects the dialogs, the toggle and the invoice list to this fragment; a tap on an invoice
     * row fetches its details for invoiceDetailCallback.
     */
    @Override
    public void initEvents(Bundle savedState) {
        enclosureDialog.setCallback(enclosureCallback);
        dateTimeDialog.setOnDateTimeSetListener(dateCallback);
        amountDialog.setOnAmountConfirmListener(amountCallback);
        amountDialog.setOnInputChangeListener(currencyCallback);
        txtRateToggle.setOnToggleChanged(this);
        invoiceList.setMenuCreator(this);
        invoiceList.setOnMenuItemClickListener(this);
        invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                InvoiceMsg invoice = (InvoiceMsg) arg0.getItemAtPosition(arg2);
                showProgress(getActivity(), R.string.is_loading).show();
                YodooApi.getInstance(getActivity()).queryInvoiceDetail(invoice.getId(),
                        invoiceDetailCallback);
            }
        });
    }

    /**
     * Saves the enclosure dialog's camera file into the outgoing state, which initListener later
     * restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (enclosureDialog != null) {
            enclosureDialog.saveCameraFile(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The enclosure dialog sees every result first; only OK results with data then reach the
     * switch on the request code.
     */
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        enclosureDialog.handleActivityResult(arg0, arg1, arg2);
        if (arg2 != null && arg1 == Activity.RESULT_OK) {
            switch (arg0) {
                case REQUEST_EDIT_TXT_RATE_AMOUNT:
                    String text = getResultText(arg2);
                    if (TextUtils.isEmpty(text)) {
                        txtRateAmountText.setText("");
                    } else {
                        // Double.valueOf throws on text that is not numeric; the amount editor is
                        // opened with decimal number input.
                        String amountString = CommonConfig.amountFormat.format(Double.valueOf(text));
                        SpannableString spannable = new SpannableString(amountString);
                        spannable.setSpan(new ForegroundColorSpan(0xffed68e9), 0, amountString.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txtRateAmountText.setText(spannable);
                    }
                    break;
                case REQUEST_EDIT_INVOICE_NUM:
                    txtRateInvoiceNumText.setText(getResultText(arg2));
                    break;
                case REQUEST_SELECT_INVOICE:
                    String invoiceString = arg2.getStringExtra("invoiceItem");
                    if (!TextUtils.isEmpty(invoiceString)) {
                        invoice = JsonUtil.fromJson(invoiceString, InvoiceMsg.class);
                        showInvoice(invoice, false);
                    }
                    break;
                case REQUEST_SELECT_BS:
                    // The chosen supplier's name fills both the supplier row and the VAT supplier
                    // row.
                    supplier = (Supplier) arg2.getSerializableExtra("supplier");
                    supplierText.setText(supplier.getName());
                    txtRateBsText.setText(supplier.getName());
                    break;
                case REQUEST_EDIT_REMARK: {
                    String remark = EditLauncher.getLongContentValue(arg2);
                    costRemindText.setText(remark);
                }
                break;
                // The PATHS list is passed to removeFiles, which keeps only the files whose cached
                // path or url appears in it.
                case 4088: {
                    ArrayList<String> paths = arg2.getStringArrayListExtra("PATHS");
                    removeFiles(paths);
                }
                break;

            }
        }
    }

    /**
     * Opens the shared text editor screen; the result comes back through onActivityResult and is
     * read with getResultText.
     */
    public void showDialog(int titleRes, int hint, String content, Integer inputType, int maxLength) {
        EditLauncher.openEditWithInputType(getBaseActivity(), titleRes, hint, content, inputType, maxLength);
    }

    public void showDialogWithIcon(int titleRes, int hint, String content, Integer inputType, int maxLengthRes, int id) {
        showActivityDialog(getBaseActivity(), titleRes, hint, content, inputType, maxLengthRes, id);

    }

    /**
     * The context argument is used only to resolve the title and hint strings; the editor is
     * always launched from getBaseActivity.
     */
    public void showActivityDialog(QuanotecBaseActivity context, int titleRes, int hint, String content, Integer inputType, int maxLengthRes, int id) {
        EditLauncher.openEditActivity(getBaseActivity(), context.getString(titleRes), context.getString(hint), content, inputType, false, maxLengthRes, id);
    }

    public String getResultText(Intent intent) {
        return EditLauncher.getContent(intent);

    }

    /**
     * 隐藏进销项
     */
    public void hideInvoiceSections(boolean isModify) {
        invoiceLine.setVisibility(View.GONE);
        invoiceLayout.setVisibility(View.GONE);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onResetState() {
    }

    /**
     * Fills the form from a saved expense: ticket and source info, amount, currency, VAT fields,
     * attachments, remark, standard and linked invoice.
     */
    public void bindDetail(ExpensesDetail detail) {
        ditchType = detail.getDitchType();
        ticketId = detail.getTicketId();
        // 1：火车票 2：机票 3：酒店
        tbType = detail.getTbType();
        orderId = detail.getOrderId();
        // Only one source row can be visible, chosen by ditchType: the travel ticket row for CTRIP
        // or the ride-order row for DD.
        ctripLayout.setVisibility(ditchType == InvoiceConverter.TravelType2.CTRIP.getValue() ? View.VISIBLE
                : View.GONE);
        billLayout.setVisibility(ditchType == InvoiceConverter.TravelType2.DD.getValue() ? View.VISIBLE : View.GONE);

        // A saved draft opened in LOOK mode shows the activity's right-hand button.
        if (detail.getStatus() == CreateCostActivity.SaveType.SAVE.getValue() && getMode() == CostMode.LOOK) {
            getBaseActivity().getRightButton().setVisibility(View.VISIBLE);
        }
        amount = detail.getAmount();
        final int currencyId = detail.getCurrency();
        CurrencyCache cache = CurrencyCache.getInstance(getBaseActivity());
        // The currency is resolved asynchronously, so the amount text stays empty until this
        // callback runs; it is skipped if the fragment has been detached.
        cache.getCurrencyById(currencyId, new BaseHttpApi.ResultCallback<Currency>() {

            @Override
            public void onSuccess(Currency currency) {
                if (getContext() != null) {
                    CostFormFragment.this.currency = currency;
                    onAmountChanged(CostFormFragment.this.currency, amount);
                }
            }
        });
        setAmountClickable(isEditable());
        if (txtRateToggle != null) {
            if (detail.isIfVatInvoice()) {
                // setToggleOn() is called only when the entry is a VAT invoice. The toggle is never turned
                // off here.
                txtRateToggle.setToggleOn();
            }
            txtRateContainer.setVisibility(detail.isIfVatInvoice() ? View.VISIBLE : View.GONE);
        }

        if (txtRatePercentage != null) {
            String taxRate = detail.getTaxRate();
            if (!TextUtils.isEmpty(taxRate)) {
                txtRatePercentage.setText(taxRate);
            }
        }

        if (txtRateAmountText != null) {
            double amount = detail.getTaxRateAmount();
            // A zero tax amount is treated as unset and shows the hint "-" instead of a number.
            if (amount != 0) {
                String amountString = CommonConfig.amountFormat.format(amount);
                SpannableString spannable = new SpannableString(amountString);
                spannable.setSpan(new ForegroundColorSpan(0xffed68e9), 0, amountString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtRateAmountText.setText(spannable);
            } else {
                txtRateAmountText.setHint("-");
            }
        }

        if (txtRateInvoiceNumText != null) {
            String invoiceNumber = detail.getInvoiceNumber();
            if (!TextUtils.isEmpty(invoiceNumber)) {
                txtRateInvoiceNumText.setText(invoiceNumber);
            }
        }

        if (txtRatePaydateText != null) {
            long time = detail.getDealDate();
            // A deal date of 0 is treated as unset and clears the pay-date text.
            if (time != 0) {
                dealDate = new Date(time);
                txtRatePaydateText.setText(CommonConfig.minuteFormat.format(dealDate));
            } else {
                txtRatePaydateText.setText(null);
            }
        }
        setFiles(detail.getFiles());
        renderFilesWhenDrawn(enclosuresContainer, files);
        costRemindText.setText(detail.getRemark());
        // Outside EDIT the server's stored standard and currency code are shown; in EDIT
        // expensesDetailCallback recomputes the standard afterwards.
        if (getMode() != CostMode.EDIT) {
            setStandardAmount(detail.getStandardAmount(), detail.getCurrencyCode(), null);
        }
        invoice = detail.getInvoiceDto();
        selectedInvoice = detail.getInvoiceDto();
        // Passing true shows the invoice without the CNY lookup, so the saved amount is not
        // replaced by the invoice total.
        showInvoice(invoice, true);
    }

    /**
     * Request code 51 is the camera permission request from handleClick and renderImageGrid; once
     * granted, the enclosure dialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = NetworkUtil.isPermissionGranted(grantResults);
        if (!isAllGranted) {
            showToast(R.string.toast_not_permission);
            return;
        } else if (requestCode == 51) {
            enclosureDialog.show();
        }
    }

    /**
     * Dispatches form-row clicks by view id; ids that are not listed are ignored.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ll_amount:
                amountDialog.setSelectedCurrency(currency);
                amountDialog.setAmount(amount);
                amountDialog.showAtView(v);
                break;
            case R.id.ll_txtrate_one:
                if (txtRateDialog == null) {
                    // The dialog is created lazily with the current percentage preselected;
                    // onItemChosen clears it, so the next open starts from the new value.
                    txtRateDialog = new VehicleChooseDialog2(getActivity(), txtRates,
                            txtRatePercentage.getText().toString());
                }
                txtRateDialog.setListener(this);
                txtRateDialog.show();
                break;
            case R.id.ll_txtrate_amount:
                String amount = getTrimmedText(txtRateAmountText);
                // Strips grouping commas so a formatted value such as 1,234.50 reaches the editor
                // as 1234.50; empty text becomes null.
                amount = !TextUtils.isEmpty(amount) ? amount.replaceAll(",", "") : null;
                EditLauncher.openAmountEdit(getBaseActivity(), R.string.label_txt_rate_amount, R.string.hint_txt_rate_amount,
                        amount, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 0, REQUEST_EDIT_TXT_RATE_AMOUNT);
                break;
            case R.id.ll_txtrate_invoice_num:
                EditLauncher.openEditByResIdWithInputType(getBaseActivity(), R.string.label_txt_rate_invoice_no, R.string.hint_txt_rate_no, getTrimmedText(txtRateInvoiceNumText), InputType.TYPE_CLASS_NUMBER, 20, REQUEST_EDIT_INVOICE_NUM);
                break;
            case R.id.ll_txtrate_paydate:
                dateTimeDialog.setTitle(R.string.title_choose_exchange_time);
                dateTimeDialog.setDate(dealDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_txtrate_bs:
                openActivity(SupplierActivity.class, REQUEST_SELECT_BS);
                break;
            case R.id.rl_invoice:
                if (invoiceContainer != null && invoiceArrow != null) {
                    int visibility = invoiceContainer.getVisibility();
                    Animation animation;
                    invoiceArrow.clearAnimation();
                    if (visibility == View.VISIBLE) {
                        animation = AnimationUtils.loadAnimation(getBaseActivity(),
                                R.anim.arrow_rotate_close);
                        invoiceArrow.startAnimation(animation);
                        invoiceContainer.setVisibility(View.GONE);
                    } else {
                        animation = AnimationUtils.loadAnimation(getBaseActivity(),
                                R.anim.arrow_rotate_open);
                        invoiceArrow.startAnimation(animation);
                        invoiceContainer.setVisibility(View.VISIBLE);
                        invoiceContainer.setLayoutAnimation(layoutAnimation);
                    }
                }
                break;
            case R.id.ll_exchange_hour:
                dateTimeDialog.setTitle(R.string.title_choose_exchange_time);
                dateTimeDialog.setDate(dealDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_supplier:
                openActivity(SupplierActivity.class, REQUEST_SELECT_BS);
                break;
            case R.id.ll_upload_enclosures:
                // When permission is not yet granted the dialog is not shown here, and
                // onRequestPermissionsResult opens it once request 51 is granted.
                if (NetworkUtil.requestPermissionIfNeeded(getBaseActivity(), 51, new String[]{Manifest.permission.CAMERA})) {
                    enclosureDialog.show();
                }
                break;
            case R.id.ll_cost_remind:
                // The remark editor opens read-only when the form is not editable, with its length
                // limit taken from an integer resource.
                EditLauncher.openLongContentEditor(getBaseActivity(), R.string.title_cost_remind, R.string.hint_please_input_cost_remind, getTrimmedText(
                        costRemindText), getResources().getInteger(R.integer.expenses_bill_remark), isEditable() ? EditLongContentActivity.EditStatus.EDIT : EditLongContentActivity.EditStatus.SINGLE_LOOK, REQUEST_EDIT_REMARK);
                break;
            case R.id.tv_log_ctrip_detail:
                logError("====" + getDitchType());
                openTicketDetail();
                break;
            case R.id.lay_bill_resourcefor:
                // The DiDi order can be fetched only when bindDetail supplied an orderId;
                // otherwise an error toast is shown.
                if (!TextUtils.isEmpty(orderId)) {
                    showProgress(getActivity()).show();
                    OaApi.getInstance(getActivity()).getDiDiOrder(orderId, didiOrderCallback);
                } else {
                    showToast(R.string.toast_dd_error);
                }
                break;
        }
    }

    /**
     * Only the VAT toggle is handled; it shows or hides the VAT detail container.
     */
    @Override
    public void onToggle(View view, boolean on) {
        switch (view.getId()) {
            case R.id.tb_const_base_data_txtrate:
                if (txtRateContainer != null) {
                    txtRateContainer.setVisibility(on ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    public List<PostFile> getFiles() {
        return files;
    }

    public String getRemark() {
        return getTrimmedText(costRemindText);
    }

    public double getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Date getDealDate() {
        return dealDate;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    /**
     * Encodes the VAT toggle as 1 or 0 for the request JSON and hasMissingTxtRate.
     */
    public int getVatInvoiceFlag() {
        return txtRateToggle.isToggleOn() ? 1 : 0;
    }

    public String getTaxRate() {
        return getTrimmedText(txtRatePercentage);
    }

    public String getTaxRateAmount() {
        return getTrimmedText(txtRateAmountText);
    }

    public String getInvoiceNumber() {
        return getTrimmedText(txtRateInvoiceNumText);
    }

    public void setCostType(CostType costType) {
        this.costType = costType;
    }

    public CostMode getMode() {
        return mode;
    }

    public void setMode(CostMode mode) {
        this.mode = mode;
    }

    /**
     * Stores into orderKey, the key sent with loadExpenseDetail, not into orderId.
     */
    public void setOrderId(String orderId) {
        this.orderKey = orderId;
    }

    public void setExpensesId(int expensesId) {
        this.expensesId = expensesId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setSaveType(CreateCostActivity.SaveType saveType) {
        this.saveType = saveType;
    }

    /**
     * 获取当前标准金额
     */
    public double getStandardAmountNow() {
        return standardAmount;
    }

    public void setStandardAmount(double standardAmount) {
        this.standardAmount = standardAmount;
    }

    /**
     * Clears the attachments, deal date, amount and currency without refreshing any views, and
     * leaves the standard and invoice as they were.
     */
    public void resetForm() {
        files.clear();
        dealDate = null;
        amount = 0;
        currency = null;
    }

    /**
     * Requires a currency, a non-zero amount and an invoice total not below the amount; for
     * example, amount 500 with an invoice total of 400 fails.
     */
    public boolean canSubmit() {
        return getCurrency() != null && getAmount() != 0 && isInvoiceWithinAmount();
    }

    /**
     * Returns an empty JSONObject when canSubmit is false, so callers must check canSubmit first.
     * Any exception while filling it is printed, and the keys already added are kept.
     */
    public JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        if (canSubmit()) {
            try {
                double amount = getAmount();
                int vatInvoiceFlag = getVatInvoiceFlag();
                String taxRate = getTaxRate();
                String taxRateAmount = getTaxRateAmount();
                String invoiceNumber = getInvoiceNumber();
                Date dealDate = getDealDate();
                Supplier supplier = getSupplier();
                String remark = getRemark();
                int currencyId = getCurrency().getId();
                List<PostFile> files = getFiles();
                // 新建时没有id
                if (getMode() != CostMode.CREATE) {
                    // New expenses have no server id or local id, so both keys are sent only
                    // outside CREATE.
                    json.put("id", expensesId);
                    json.put("_id", localId);
                }
                json.put("amount", amount);
                json.put("currency", currencyId);
                json.put("currencyCode", currency.getCode());
                json.put("remark", remark);
                // The over-standard flag is read from the marker's visibility, so it reflects the
                // last display update.
                json.put("ifBeyondStandard", exceedStandardView != null && exceedStandardView.getVisibility() == View.VISIBLE);
                json.put("ifVatInvoice", vatInvoiceFlag);
                json.put("taxRate", taxRate);
                if (!TextUtils.isEmpty(taxRateAmount)) {
                    // Grouping commas from the formatted text are removed before parsing the tax
                    // amount.
                    json.put("taxRateAmount", Double.valueOf(taxRateAmount.replaceAll(",", "")));
                }
                json.put("invoiceNumber", invoiceNumber);

                if (dealDate != null) {
                    json.put("dealDate", dealDate.getTime());
                }

                if (supplier != null) {
                    json.put("supplierId", supplier.getId());
                }
                json.put("standardAmount", getStandardAmountNow());
                json.put("invoiceId", invoice == null ? 0
                        : invoice.getId());

                if (null != files && files.size() > 0) {
                    String string = JsonUtil.toJson(files);
                    json.put("files", new JSONArray(string));
                } else {
                    json.put("files", new JSONArray());
                }
                // A null costType throws here; the catch keeps the JSON without costProjectName.
                json.put("costProjectName", ExpensesController.getInstance(getBaseActivity()).getCostProjectName(
                        costType.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Only LOOK and SINGLE_LOOK are read-only; CREATE, EDIT and a null mode count as editable.
     */
    public boolean isEditable() {
        return getMode() != CostMode.LOOK && getMode() != CostMode.SINGLE_LOOK;
    }

    /**
     * Builds a fresh save callback; success is handled only while the fragment is still attached,
     * and failures go to onRequestError.
     */
    public HttpRequest.ResponseCallback<ExpensesList> createExpensesListCallback() {
        return new HttpRequest.ResponseCallback<ExpensesList>() {
            @Override
            public void onSuccess(ExpensesList responseBean) {
                if (getContext() != null) {
                    onExpensesSaved(responseBean);
                }
            }

            @Override
            public void onFailure(int status, String error) {
                onRequestError(status, error);
            }
        };
    }

    /**
     * CREATE saves raise the category's usage count. REIMBUSE opens the reimbursement dialog and
     * keeps the screen, which needs the network and a response. Every other save type finishes the
     * activity, and SAVE_RECODE first reopens the form in CREATE mode.
     */
    public void onExpensesSaved(ExpensesList responseBean) {
        dismissProgress();
        if (getMode() == CostMode.CREATE) {
            CostCateManager manager = CostCateManager.getInstance(getBaseActivity());
            manager.incrementUserCount(costType);
            showToast(R.string.toast_create_success);
        } else if (getMode() == CostMode.EDIT) {
            showToast(R.string.toast_update_success);
        }

        if (saveType == CreateCostActivity.SaveType.REIMBUSE) {
            if (NetworkUtil.isNetworkAvailable(getBaseActivity()) && responseBean != null) {
                reimburseDialog.setExpenses(responseBean);
                reimburseDialog.show();
            } else {
                showToast(R.string.toast_not_net_connt_claim);
            }
        } else {
            if (saveType == CreateCostActivity.SaveType.SAVE_RECODE) {
                // 再记录一笔
                Bundle bundle = getBaseActivity().getIntentBundle();
                bundle.putSerializable("costStatus", CostMode.CREATE);
                // Bill ids are removed so the reopened form is not tied to the previous bill.
                bundle.remove("billId");
                bundle.remove("billLocalId");
                openActivity(CreateCostActivity.class, bundle);
            }
            finishActivity();
        }

    }

    public void onRequestError(int status, String errorMessage) {
        dismissProgress();
        // The incoming message is replaced by the one looked up for the status code; an empty
        // lookup falls back to the generic network toast.
        errorMessage = ActivityStack.ErrorMessages
                .getMessage(status);

        if (TextUtils.isEmpty(errorMessage)) {
            showToast(R.string.quanotec_toast_net_exception);
        } else {
            showToast(errorMessage);
        }
    }

    /**
     * Re-renders the stored amount with the new currency and recomputes the standard.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
        setAmount(amount);
    }

    /**
     * Rendering goes through the private onAmountChanged, which recomputes the standard when the
     * amount is non-zero.
     */
    public void setAmount(double amount) {
        this.amount = amount;
        onAmountChanged(currency, amount);
    }

    public void setAmountClickable(boolean clickable) {
        amountLayout.setClickable(clickable);
    }

    /**
     * Always true here; subclasses may override it.
     */
    public boolean isValidationEnabled() {
        return true;
    }

    /**
     * Only shows toasts: a missing total amount, or an invoice total smaller than the amount. It
     * does not block submission.
     */
    public void checkAmount() {
        if (getCurrency() != null && getAmount() != 0) {
            if (invoice != null && invoice.getInvoiceSummaryAmount() < getAmount()) {
                showToast(R.string.lable_invoice_invoiceSummaryAmount);
            }
        } else {
            showToast(R.string.toast_please_input_total_amount);
        }
    }

    /**
     * Counts as missing only when the VAT toggle is on and the rate, tax amount or invoice number
     * is empty.
     */
    public boolean hasMissingTxtRate() {
        String invoiceNumber = getInvoiceNumber();
        return getVatInvoiceFlag() == 1 && (TextUtils.isEmpty(getTaxRate()) || TextUtils.isEmpty(getTaxRateAmount())
                || TextUtils.isEmpty(invoiceNumber));
    }

    /**
     * Shows a toast only for the first empty field, checked in the order rate, amount, invoice
     * number.
     */
    public void showTxtRateErrors() {
        if (TextUtils.isEmpty(getTaxRate())) {
            showToast(R.string.error_txt_rate);
        } else if (TextUtils.isEmpty(getTaxRateAmount())) {
            showToast(R.string.error_txt_rate_amount);
        } else if (TextUtils.isEmpty(getInvoiceNumber())) {
            showToast(R.string.error_txt_invoice_num);
        }
    }

    public void onAmountChanged() {

    }

    /**
     * Only standardText is null-checked; standardLayout must also be bound, or this throws.
     */
    public void clearStandard() {
        if (standardText != null) {
            standardText.setHint(R.string.lable_none);
            standardText.setText(R.string.lable_none_standard);
            standardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 处理金额大于标准的情况显示样式
     */
    public void showStandard(double amount, String currency, String name) {
        // Shows the standard row as the currency code, the amount (coloured when overStandard is
        // set) and an optional category name.
        if (standardLayout != null) {
            standardLayout.setVisibility(View.VISIBLE);
        }
        if (standardText != null) {
            String amountString = CommonConfig.amountFormat.format(amount);
            SpannableString spannable = new SpannableString(amountString);
            spannable.setSpan(new ForegroundColorSpan(0xffed68e9), 0, amountString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            standardText.setText(currency);
            standardText.append(" ");
            standardText.append(!overStandard ? amountString : spannable);
            if (!TextUtils.isEmpty(name)) {
                standardText.append(" ");
                standardText.append(name);
            }
        }
    }

    /**
     * Recomputes the standard with the stored plan index and returns it; the standard label is
     * also updated as a side effect.
     */
    public double getStandardAmountNowValue() {
        return computeStandard(standardIndex);
    }

    /**
     * 计算标准
     */
    public double computeStandard(int planIndex) {
        this.standardIndex = planIndex;
        if (currency == null) {
            setStandardAmount(0, null, null);
            return 0;
        }
        int categoryType = CostCateManager.getInstance(getBaseActivity()).getCategoryType(costType);
        ExpenseController controller = ExpenseController.getInstance(getBaseActivity());
        Map<Integer, Map<String, BillStandard>> standardMap = controller.getStandardMap();
        if (standardMap == null || !standardMap.containsKey(categoryType)) {
            setStandardAmount(0, null, null);
            return 0;
        }

        Map<String, BillStandard> standardMap2 = standardMap.get(categoryType);
        if (standardMap2 == null) {
            setStandardAmount(0, null, null);
            return 0;
        }

        String key = ExpenseController.buildStandardKey(currency.getCode(), planIndex);
        if (!standardMap2.containsKey(key)) {// 二级规则无法获取
            key = ExpenseController.buildStandardKey(currency.getCode(), 0);
            if (!standardMap2.containsKey(key)) {// 一级规则无法获取
                setStandardAmount(0, null, null);
                return 0;
            }
        }
        BillStandard billStandard = standardMap2.get(key);
        double amount = billStandard.getAmount();
        String typeName = controller.getCostTypeName(categoryType);
        setStandardAmount(amount, billStandard.getCurrency(), typeName);
        return amount;
    }

    /**
     * Recomputes the standard after the flag changes, so showStandard redraws the amount with the
     * matching colour.
     */
    public void setOverStandard(boolean overStandard) {
        this.overStandard = overStandard;
        if (exceedStandardView != null) {
            exceedStandardView.setVisibility(overStandard ? View.VISIBLE : View.GONE);
        }
        computeStandard(standardIndex);
    }

    /**
     * Only logs and stores standardAmount into the field that buildRequestJson sends; callers pass
     * the value from computeStandard.
     */
    public void onAmountUpdated(double amount, double standardAmount, Currency currency) {
        logError("currency=" + currency + "=amount=" + amount + "=standardAmount=" + standardAmount);
        setStandardAmount(standardAmount);

    }

    /**
     * 设置标准，金额为0或币种为空时显示无标准
     */
    private void setStandardAmount(double standardAmount, String currency, String name) {
        if (standardAmount == 0 || TextUtils.isEmpty(currency)) {
            clearStandard();
        } else {
            showStandard(standardAmount, currency, name);
        }
    }

    /**
     * A zero amount clears the text and skips the standard recomputation; otherwise the coloured
     * amount and code are shown and the hooks are called with the new standard.
     */
    private void onAmountChanged(Currency currency, double amount) {
        if (amountText != null) {
            if (amount == 0) {
                amountText.setText(null);
            } else {
                String amountString = CommonConfig.amountFormat.format(amount);
                SpannableString spannable = new SpannableString(amountString);
                spannable.setSpan(new ForegroundColorSpan(0xffed68e9), 0, amountString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountText.setText(spannable);
                if (currency != null) {
                    amountText.append(" " + currency.getCode());
                }
                double standardAmount = computeStandard(standardIndex);
                onAmountUpdated(amount, standardAmount, currency);
                onStandardUpdated(standardAmount);
            }
        }
    }

    /**
     * Replaces the list's contents in place, so references to the same list held elsewhere see the
     * change.
     */
    private void setFiles(List<PostFile> files2) {
        files.clear();
        if (files2 != null) {
            files.addAll(files2);
        }
        int fileSize = files.size();
        updateEnclosureHint(fileSize);
    }

    /**
     * 初始化界面可见性配置
     */
    private void initViewState() {
        if (txtRateOneView != null) {
            txtRateOneView.setClickable(isEditable());
        }
        if (txtRateAmountView != null) {
            txtRateAmountView.setClickable(isEditable());
        }
        if (txtRateInvoiceNumView != null) {
            txtRateInvoiceNumView.setClickable(isEditable());
        }
        if (txtRatePaydateView != null) {
            txtRatePaydateView.setClickable(isEditable());
        }
        if (txtRateBsView != null) {
            txtRateBsView.setClickable(isEditable());
        }
        if (invoiceSelectLayout != null) {
            invoiceSelectLayout.setClickable(isEditable());
        }
        if (amountLayout != null) {
            amountLayout.setClickable(isEditable());
        }
        if (amountText != null) {
            amountText.setHint(R.string.hint_required);
        }
        if (standardText != null) {
            standardText.setVisibility(View.VISIBLE);
            standardText.setHint(R.string.lable_none);
            standardText.setText(R.string.lable_none_standard);
        }
        if (getMode() == CostMode.CREATE) {
            CurrencyCache cache = CurrencyCache.getInstance(getBaseActivity());

            // New forms default to CNY asynchronously and recompute the standard; the amount is
            // left untouched.
            cache.getCurrencyByCode("CNY", new BaseHttpApi.ResultCallback<Currency>() {

                @Override
                public void onSuccess(Currency currency) {
                    if (getContext() != null) {
                        CostFormFragment.this.currency = currency;
                        double standardAmount = computeStandard(standardIndex);
                        onStandardUpdated(standardAmount);
                    }
                }
            });
        }
        // View and edit modes run the rl_invoice click handler, flipping the invoice container's
        // visibility.
        if (getMode() == CostMode.LOOK
                || getMode() == CostMode.EDIT
                || getMode() == CostMode.SINGLE_LOOK) {// 查看费用
            if (invoiceRow != null) {
                handleClick(invoiceRow);
            }
        }
    }

    /**
     * Children slide in from the top one after another; a delay of 0.5 starts each child half an
     * animation duration after the previous one.
     */
    private LayoutAnimationController createSlideAnimation() {
        final Animation slide = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_from_top);
        LayoutAnimationController controller = new LayoutAnimationController(slide);

        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Defers renderImageGrid until the next pre-draw, when the container has a measured width to
     * size the tiles. Each call adds one more listener, and the drawn flag makes each listener
     * render only once while still letting drawing proceed.
     */
    private void renderFilesWhenDrawn(final LinearLayout gridLayout, final List<PostFile> fileBeans) {
        gridLayout.invalidate();
        ViewTreeObserver vto = gridLayout.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean drawn = false;

            @Override
            public boolean onPreDraw() {
                if (!drawn) {
                    drawn = true;
                    renderImageGrid(gridLayout, fileBeans);
                }
                return drawn;
            }
        });
    }

    /**
     * The hint is formatted with the limit of 6, the current count and 6 again. In editable modes
     * fileSize >= 0 is always true, so the container stays visible; read-only forms hide it when
     * there are no files.
     */
    private void updateEnclosureHint(int fileSize) {
        enclosureHint.setText(getString(R.string.hint_only_six_pictures, 6,
                fileSize, 6));
        if (isEditable() ? fileSize >= 0 : fileSize != 0) {
            enclosuresContainer.setVisibility(View.VISIBLE);
        } else {
            enclosuresContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the given paths: each path found in fileCache is kept, in the order
     * of the path list, and unknown paths are dropped.
     */
    private void removeFiles(List<String> arg2) {
        if (arg2 != null) {
            List<PostFile> deleteFiles = new ArrayList<>();
            for (String s : arg2) {
                PostFile fileBean = fileCache.get(s);
                if (fileBean != null) {
                    deleteFiles.add(fileBean);
                }
            }
            setFiles(deleteFiles);
            renderFilesWhenDrawn(enclosuresContainer, files);
        }
    }

    /**
     * Lays out tiles in rows of three, adding an upload tile when fewer than 6 files exist and the
     * form is editable. For example, 4 files give 5 tiles, so viewCount is 2: the first row holds
     * 3 tiles and the second holds 5 % 3 = 2.
     */
    private void renderImageGrid(final LinearLayout gridLayout, final List<PostFile> fileBeans) {
        int imageCount = fileBeans.size();
        // The paths array holds one entry per real file, indexed like the files; the upload tile
        // has no entry.
        final String paths[] = new String[imageCount];
        List<PostFile> displayFiles = new ArrayList<PostFile>(fileBeans);
        if (imageCount < 6 && isEditable()) {
            PostFile addFileBean = new PostFile();
            addFileBean.setLocalPath("AddEnclosure");
            addFileBean.setUrl("AddEnclosure");
            displayFiles.add(addFileBean);
        }
        int displaySize = displayFiles.size();
        int line = 3;
        DisplayImageOptions options = buildDisplayOptions(0, R.drawable.default_image);
        gridLayout.removeAllViews();
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
        // Three tiles and two gaps must fit in the padded width, so each square tile is a third of
        // what remains after the two spacings.
        int availableWidth = gridLayout.getMeasuredWidth() - gridLayout.getPaddingLeft() - gridLayout.getPaddingRight() - 2 * verticalSpacing;
        int imageWidth = availableWidth / 3;
        int viewCount = (displaySize / line) + (displaySize % line > 0 ? 1 : 0);
        for (int i = 0; i < viewCount; i++) {// 每行一个横向的父布局

            LinearLayout innerLayout = new LinearLayout(getBaseActivity());
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);// 父布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.topMargin = verticalSpacing;// 行之间的边距
            }
            gridLayout.addView(innerLayout, params);
            // Full rows hold three tiles and the last row holds the remainder; with 6 tiles the
            // second row computes 6 - 6 = 0, which still gives 3.
            int count = displaySize - (i + 1) * line >= 0 ? line : displaySize % line;
            for (int j = 0; j < count; j++) {// 给每个横布局里面填充子View
                final int index = i * line + j;
                // 给横向的父布局里面添加子View
                View view = View.inflate(getBaseActivity(), R.layout.item_more_image, null);
                View check = view.findViewById(android.support.design.R.id.checkbox);
                check.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                // 设置背景
                imageView.setBackgroundResource(R.drawable.selector_expense_add_enclosure);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                if (j != 0) {
                    imageParams.leftMargin = verticalSpacing;
                }
                innerLayout.addView(view, imageParams);
                PostFile fileBean = displayFiles.get(index);
                final String url = fileBean.getUrl();
                final String localPath = fileBean.getLocalPath();
                // The marker value AddEnclosure on the extra tile identifies the upload button.
                if (!TextUtils.isEmpty(localPath) && localPath.equals("AddEnclosure")) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.img_upload);
                } else {
                    if (TextUtils.isEmpty(url)) {
                        // Cache keys match the strings placed in paths, so the path lists from the
                        // delete dialog and preview can be mapped back to files.
                        fileCache.put(localPath, fileBean);
                    } else {
                        fileCache.put(url, fileBean);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    try {
                        // Local files are loaded through a file Uri; display errors are ignored,
                        // so the tile keeps its background.
                        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(url) ? Uri.fromFile(
                                new File(localPath)).toString() : url, imageView, options);
                    } catch (Exception e) {
                    }

                    paths[index] = TextUtils.isEmpty(url) ? localPath : url;
                    // 长按删除
                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {
                            if (deleteDialog == null) {
                                deleteDialog = new IOSDialog(getBaseActivity());
                            }
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Removes the pressed file's path from a copy of the array and
                                    // keeps the rest through removeFiles.
                                    List<String> list = new ArrayList<String>(Arrays.asList(paths));
                                    list.remove(index);
                                    removeFiles(list);
                                }
                            };
                            deleteDialog.setMessage(R.string.lable_you_sure_delete_enclosure);
                            deleteDialog.setPositiveButton(R.string.btn_sure, listener);
                            deleteDialog.setNegativeButton(R.string.btn_cancel, null);
                            deleteDialog.show();
                            return false;
                        }
                    });
                }
                // The upload tile requests camera permission and opens the enclosure dialog; other
                // tiles open the photo preview at their index, allowing deletion only when
                // editable.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!TextUtils.isEmpty(localPath) && localPath.equals("AddEnclosure")) {
                            if (NetworkUtil.requestPermissionIfNeeded(getBaseActivity(), 51, new String[]{Manifest.permission.CAMERA})) {
                                enclosureDialog.show();
                            }
                        } else {
                            getBaseActivity().previewPhotos(paths, index, isEditable());
                        }
                    }
                });
            }
        }
        // 重新绘制布局
        gridLayout.invalidate();
    }

    /**
     * Writes the picked rate and drops the dialog, so handleClick recreates it with this value
     * preselected.
     */
    @Override
    public void onItemChosen(int position, String name) {
        txtRatePercentage.setText(name);
        txtRateDialog = null;
    }

    // SwipeMenuCreator
    @Override
    public void create(SwipeMenu menu) {

        // Offers the delete action only when the form is editable; read-only lists get an empty
        // menu.
        Resources resources = getResources();

        SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        if (isEditable()) {
            menu.addMenuItem(deleteItem);
        }
    }

    // 进销项代码
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // 删除单据
        invoiceAdapter.remove(invoice);
        invoiceList.setVisibility(View.GONE);
        invoice = null;
        // 删除金额对应的超额
        exceedStandardView.setVisibility(View.GONE);
        currency = null;
        amount = 0.0;
        setCurrency(currency);
        amountDialog.setListEnabled(true);
        return false;
    }

    /**
     * 更新进销项页面
     */
    private void showInvoice(InvoiceMsg invoice, boolean detail) {
        if (invoice != null) {
            invoiceList.setVisibility(View.VISIBLE);
            invoiceAdapter.clear();
            invoiceAdapter.add(invoice);
            invoiceAdapter.notifyDataSetChanged();
            if (invoice.getInvoiceSummaryAmount() > 0 && !detail) {
                CurrencyCache cache = CurrencyCache.getInstance(getBaseActivity());
                cache.getCurrencyByCode("CNY", standardCallback);
            }
            amountDialog.setListEnabled(false);
        }
    }

    /**
     * 判断发票金额是否不小于费用金额
     */
    private boolean isInvoiceWithinAmount() {
        return invoice == null || invoice.getInvoiceSummaryAmount() >= getAmount();
    }

    /*跳转到火车票、机票或酒店详情*/
    protected void openTicketDetail() {
        // Adds the ticket id to the activity's own intent bundle and opens the train, flight or
        // hotel screen; other tbType values open nothing.
        Bundle bundle = getIntentBundle();
        bundle.putInt("ticketBeanID", getTicketId());
        if (tbType == 1) {
            openActivity(TrainDetailActivity.class, bundle);
        } else if (tbType == 2) {
            openActivity(FlightDetailActivity.class, bundle);
        } else if (tbType == 3) {
            openActivity(HotelDetailActivity.class, bundle);
        }
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getDitchType() {
        return ditchType;
    }

    /**
     * Sets the divisor that standardCallback applies to the invoice total before comparing it with
     * the standard.
     */
    public void setRateLimit(double standard) {
        this.rateLimit = standard;
    }

    /**
     * CREATE and EDIT are editable; LOOK and SINGLE_LOOK are read-only, and LOOK with a saved
     * draft also shows the activity's right-hand button.
     */
    public enum CostMode {
        CREATE, LOOK, EDIT, SINGLE_LOOK
    }

}
